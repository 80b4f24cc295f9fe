/*
 * Stateless static helpers grouped in nested classes. screenshot draws a view into a bitmap,
 * optionally skipping the drawing of chosen child views and rescaling the result. gallery writes a
 * bitmap as JPEG into an album under the public Pictures folder, asks the media scanner to index
 * it and confirms with a dialog. layout adds up child offsets to give a view's position relative
 * to a chosen ancestor.
 */
package com.jallevan.lovemeter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class U {

    public static class screenshot {

        /**
         * A null view or one with zero width or height, such as one not laid out yet, gives null;
         * ARGB_8888 keeps transparency in the capture.
         */
        public static Bitmap takeViewScreenShot(View v) {

            if (v != null) {

                int width = v.getWidth(), height = v.getHeight();

                if (width == 0 || height == 0) {
                    return null;
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);

                // Renders the view and its children as they look now into the new bitmap.
                v.draw(c);

                return bitmap;

            }

            return null;

        }

        public static Bitmap takeScreenShotWithoutElements(View v, Integer[] elementsIds) {
            // Passing 0 for both sizes means the capture is returned unscaled.
            return takeScreenShotWithoutElements(v, elementsIds, 0, 0);
        }

        /**
         * Rescales only when both sizes are nonzero, so 0 by 300 keeps the original size; when it
         * does, the full-size capture is recycled and only the scaled bitmap is valid.
         */
        public static Bitmap takeScreenShotWithoutElements(View v, Integer[] elementsIds, int newWidth, int newHeight) {

            View[] tempEls = new View[elementsIds.length];

            for (int i = 0; i < elementsIds.length; i++) {
                View invisible = v.findViewById(elementsIds[i]);
                tempEls[i] = invisible;
                // Each element is found under v and marked willNotDraw for the duration of the
                // capture.
                invisible.setWillNotDraw(true);
            }

            Bitmap result = takeViewScreenShot(v);

            if (newWidth != 0 && newHeight != 0) {
                Bitmap rescaled = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
                result.recycle();
                result = rescaled;
            }

            // The flags are cleared after the capture; without this the elements would stay
            // undrawn on screen.
            for (int i = 0; i < tempEls.length; i++) {
                tempEls[i].setWillNotDraw(false);
            }

            return result;

        }

    }
    public static class gallery {

        /**
         * Resolves the album name and message from string resources, then delegates to the String
         * overload.
         */
        public static void saveImageToGallery(Context ctx, int albumId, int messageId, Bitmap img) {

            String albumName = ctx.getString(albumId);
            String message = ctx.getString(messageId);

            saveImageToGallery(ctx, albumName, message, img);

        }
        public static void saveImageToGallery(Context ctx, String albumName, String message, Bitmap img){
            // A null bitmap writes nothing and shows no message.
            if (img != null) {
                String root = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();
                File myDir = new File(root + "/" + albumName + "/");
                myDir.mkdirs();

                // The name is "t_" plus the current milliseconds, so two saves in the same
                // millisecond target one file and the second overwrites it.
                String mPath = "t_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

                File imageFile = new File(myDir, mPath);

                OutputStream fout;
                try {
                    fout = new FileOutputStream(imageFile);
                    // Written as JPEG at quality 80, then flushed and closed before the scan
                    // request.
                    img.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                    fout.flush();
                    fout.close();

                    // The scanner broadcast lets gallery apps list the new file.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(imageFile);
                    mediaScanIntent.setData(contentUri);
                    ctx.sendBroadcast(mediaScanIntent);

                    // The confirmation dialog shows only after a successful write. IO errors are
                    // logged and told with a toast.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
                    builder1.setMessage(message);
                    builder1.setCancelable(true);

                    // The OK button only cancels the dialog.
                    builder1.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, R.string.err_save_img, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, R.string.err_save_img, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    public static class layout {

        /**
         * Adds getLeft of the view and of each ancestor until the direct parent has parentId; for
         * a view at left 10 inside a parent at left 30 whose own parent has parentId, the result
         * is 10 + 30 = 40. The caller passes the id of an actual ancestor.
         */
        public static int getRelativeLeft(View myView, int parentId) {
            View parent = ((View)myView.getParent());
            if (parent.getId() == parentId){
                return myView.getLeft();
            }
            else
                return myView.getLeft() + getRelativeLeft((View) myView.getParent(), parentId);
        }

        /**
         * Same walk as getRelativeLeft, summing getTop values instead.
         */
        public static int getRelativeTop(View myView, int parentId) {
            View parent = ((View)myView.getParent());
            if (parent.getId() == parentId){
                return myView.getTop();
            }
            else
                return myView.getTop() + getRelativeTop((View) myView.getParent(), parentId);
        }

    }
}
