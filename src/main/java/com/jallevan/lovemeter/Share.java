package com.jallevan.lovemeter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the result image to the gallery, or sends it with the share text to Instagram, VK or any
 * app the system chooser offers.
 */
public class Share {

	public enum ShareType { SAVE, INSTA, SHARE, VK }

	/**
	 * VK is started for a result under this code; it must not clash with CAM_REQUEST,
	 * GAL_REQUEST or REQUEST_WRITE.
	 */
	public static final int VK_REQUEST = 5170;
	public static final String INSTA_PACKAGE = "com.instagram.android";
	public static final String VK_PACKAGE = "com.vkontakte.android";

	private final SceneControllerActivity mActivity;

	public Share(SceneControllerActivity activity) {
		mActivity = activity;
	}

	public void shareButtons(Bitmap bmp, ShareType type, String text) {
		if (type == ShareType.SAVE) {
			U.gallery.saveImageToGallery(mActivity, R.string.album_name, R.string.image_saved, bmp);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The receiving app may read the image through FileProvider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			intent.putExtra(Intent.EXTRA_STREAM, saveToCache(bmp));
			switch (type) {
				case INSTA:
					intent.setPackage(INSTA_PACKAGE);
					mActivity.startActivity(intent);
					break;
				case VK:
					intent.setPackage(VK_PACKAGE);
					mActivity.startActivityForResult(intent, VK_REQUEST);
					break;
				default:
					mActivity.startActivity(Intent.createChooser(intent, null));
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns 0 when the result is VK's and is consumed here, 1 for any other request code.
	 */
	public int activityResultVK(int requestCode, int resultCode, Intent data) {
		return (requestCode == VK_REQUEST) ? 0 : 1;
	}

	/**
	 * Writes the image as a JPEG under the cache folder named in res/xml/share_paths.xml and
	 * returns its content URI.
	 */
	private Uri saveToCache(Bitmap bmp) throws IOException {
		File dir = new File(mActivity.getCacheDir(), "share");
		dir.mkdirs();
		File file = new File(dir, "share.jpg");
		OutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
	}
}
