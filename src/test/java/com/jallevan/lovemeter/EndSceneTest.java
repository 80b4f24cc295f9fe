/*
 * Plays one full round before each test and then checks the end scene: the two photos and the
 * percentage it shows, the share text built from them, saving the result image to the public
 * Pictures album behind the write-storage permission, and sending it through Share to Instagram,
 * VK and the system chooser. The setup leaves the activity on scene 2 with game and end pointing
 * at their fragments, read through package-visible fields. Native graphics mode makes images
 * really encode and decode, so the tests can check the width of each saved or shared JPEG.
 */
package com.jallevan.lovemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndSceneTest {

    /**
     * Passed both to onRequestPermissionsResult and to grantPermissions.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SceneControllerActivity app;
    private FragmentGameScene game;
    private FragmentEndScene end;

    @Before
    public void playARound() {
        app = Play.launch();
        Play.tap(app, 0, R.id.but_start);
        Play.playRound(app);
        game = (FragmentGameScene) app.mSceneList[1];
        end = (FragmentEndScene) app.mSceneList[2];
    }

    @Test
    public void theEndSceneShowsBothPhotosAPercentageAndTheShareText() {
        assertEquals(2, app.mCurrentSceneIndex);
        assertSame(game.photo1, ((BitmapDrawable) end.lover1.getDrawable()).getBitmap());
        assertSame(game.photo2, ((BitmapDrawable) end.lover2.getDrawable()).getBitmap());
        assertEquals(end.lovePercentage + "%", end.lovePercentageView.getText().toString());
        // playRound gives the second lover the female button, so the share text must carry that
        // string along with the shown percentage.
        assertEquals("My love for this " + app.getString(R.string.female) + " is " + end.lovePercentage
                + "%! Check yours: " + app.getString(R.string.share_url), end.mShareText);

        // Each onSceneShow(false) yields a new percentage; over 200 draws every value must fall in
        // 0 to 40 or 61 to 100, never 41 to 60, and both ranges must turn up at least once.
        boolean low = false, high = false;
        for (int i = 0; i < 200; i++) {
            end.onSceneShow(false);
            int p = end.lovePercentage;
            assertTrue(p + "%", (p >= 0 && p <= 40) || (p >= 61 && p <= 100));
            low |= p <= 40;
            high |= p >= 61;
        }
        assertTrue(low && high);
    }

    @Test
    public void saveWritesTheImageToTheAlbumOnceWritingIsGranted() throws Exception {
        // Without the permission held, Save asks for it under request code 2.
        Play.tap(app, 2, R.id.but_save);
        assertEquals(2, shadowOf(app).getLastRequestedPermission().requestCode);
        // A denial must show the permission_notgranted toast and leave the album missing or empty.
        app.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        // The album is the album_name folder under the public Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.album_name));
        assertTrue(album.list() == null || album.list().length == 0);

        // A grant answered under the same request code completes the pending save, giving the
        // first image.
        app.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSaved(album, 1);

        // Once the permission is held, a later tap saves at once without asking, giving a second
        // image.
        shadowOf(app.getApplication()).grantPermissions(WRITE);
        Play.tap(app, 2, R.id.but_save);
        assertSaved(album, 2);
    }

    /**
     * count is the number of images expected in the album; each save also broadcasts a
     * media-scanner intent, so the count-th broadcast belongs to the latest save and points at its
     * file.
     */
    private void assertSaved(File album, int count) throws Exception {
        assertEquals(count, album.list().length);
        Intent scan = shadowOf(app.getApplication()).getBroadcastIntents().get(count - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File image = new File(scan.getData().getPath());
        assertEquals(album, image.getParentFile());
        assertTrue(image.getName(), image.getName().matches("t_\\d+\\.jpg"));
        try (InputStream in = new BufferedInputStream(new FileInputStream(image))) {
            // The saved image must decode to 720 pixels wide, the same width assertSent checks for
            // shared images.
            assertEquals(720, BitmapFactory.decodeStream(in).getWidth());
        }
        // A dialog, not a toast, confirms the save with the image_saved text.
        assertEquals(app.getString(R.string.image_saved),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareButtonsSendTheImageAndTheTextToEachTarget() throws Exception {
        // Instagram is reached by package through a plain startActivity, so the next started
        // activity is the send intent itself.
        Play.tap(app, 2, R.id.but_insta);
        Intent insta = shadowOf(app).getNextStartedActivity();
        assertSent(insta, Share.INSTA_PACKAGE);

        // Both buttons go through the system chooser, which wraps the send intent under
        // EXTRA_INTENT with no package set.
        for (int button : new int[]{R.id.but_tw, R.id.but_othere}) {
            Play.tap(app, 2, button);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertSent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
        }

        // VK is started for a result, so it is read from the for-result queue together with its
        // request code.
        Play.tap(app, 2, R.id.but_vk);
        ShadowActivity.IntentForResult vk = shadowOf(app).getNextStartedActivityForResult();
        assertSent(vk.intent, Share.VK_PACKAGE);
        // activityResultVK gives 0 for VK's own request code and 1 for any other, here the
        // camera's.
        assertEquals(0, app.mSharer.activityResultVK(vk.requestCode, Activity.RESULT_OK, null));
        assertEquals(1, app.mSharer.activityResultVK(FragmentGameScene.CAM_REQUEST, Activity.RESULT_OK, null));

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // matches, which Share turns into the app_not_installed toast.
        shadowOf(app.getApplication()).checkActivities(true);
        Play.tap(app, 2, R.id.but_insta);
        assertEquals(app.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * toPackage is null for the chooser's inner intent. The image must arrive as a content URI
     * that the app's own ContentResolver can open through the FileProvider, and it must decode to
     * 720 pixels wide.
     */
    private void assertSent(Intent send, String toPackage) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(toPackage, send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertEquals(end.mShareText, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        try (InputStream in = new BufferedInputStream(app.getContentResolver().openInputStream(image))) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertNotNull(sent);
            assertEquals(720, sent.getWidth());
        }
    }
}
