/*
 * Opens the game scene from the start screen and checks how the two lovers' photos and sexes are
 * gathered: the photo chooser with its camera and gallery requests, preview rotation, the enabling
 * of the sex buttons, the OK button and the timed analysis that leads to the end scene. Results
 * are fed in by calling onActivityResult on the activity with CAM_REQUEST or GAL_REQUEST, as the
 * camera or gallery would. Failing results are checked through the err_capture_img toast.
 */
package com.jallevan.lovemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameSceneTest {

    private SceneControllerActivity app;
    private FragmentGameScene game;

    @Before
    public void openTheGameScene() {
        app = Play.launch();
        Play.tap(app, 0, R.id.but_start);
        game = (FragmentGameScene) app.mSceneList[1];
    }

    @Test
    public void aPhotoAndASexForEachLoverLeadThroughTheAnalysisToTheEndScene() {
        // Tapping a photo slot opens the chooser panel mRoot2 and at once starts the camera for a
        // result.
        Play.tap(app, 1, R.id.choose_foto_1);
        assertEquals(View.VISIBLE, game.mRoot2.getVisibility());
        ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Back while the chooser is open closes it and keeps the game scene.
        app.onBackPressed();
        assertEquals("back closes the chooser", View.GONE, game.mRoot2.getVisibility());
        assertEquals(1, app.mCurrentSceneIndex);

        // A lover's sex buttons stay disabled until that lover has a photo; the photo confirmed
        // with OK in takePhoto becomes the lover's image.
        assertFalse(game.maleView1.isEnabled());
        Play.takePhoto(app, R.id.choose_foto_1);
        assertNotNull(game.photo1);
        assertSame(game.photo1, ((BitmapDrawable) game.lover1.getDrawable()).getBitmap());
        assertTrue(game.maleView1.isEnabled());
        // Only the first lover's buttons are enabled; the second's wait for its own photo.
        assertFalse(game.maleView2.isEnabled());

        Play.takePhoto(app, R.id.choose_foto_2);
        Play.tap(app, 1, R.id.male_1);
        // OK stays hidden until both lovers have a sex, so one choice is not enough.
        assertEquals(View.GONE, game.buttonOk.getVisibility());
        Play.tap(app, 1, R.id.female_2);
        assertEquals(View.VISIBLE, game.buttonOk.getVisibility());

        // OK opens the analysis panel mRoot3.
        Play.tap(app, 1, R.id.but_ok);
        assertEquals(View.VISIBLE, game.mRoot3.getVisibility());
        app.onBackPressed();
        assertEquals("back is blocked during the analysis", 1, app.mCurrentSceneIndex);
        // Three seconds of looper time let the analysis finish and flip to the end scene.
        Play.idle(3000);
        assertEquals(2, app.mCurrentSceneIndex);
    }

    @Test
    public void afterARoundAndBackTheSexButtonsWaitForNewPhotos() {
        // After a full round, Back returns to the game scene, where all four sex buttons must be
        // disabled again until new photos arrive.
        Play.playRound(app);
        app.onBackPressed();
        assertEquals(1, app.mCurrentSceneIndex);
        for (ImageView sex : new ImageView[]{game.maleView1, game.femaleView1, game.maleView2, game.femaleView2}) {
            assertFalse(sex.isEnabled());
        }

        // A second round replaces the photos; the end scene must hold the current photo2, and that
        // bitmap must still be usable, not recycled.
        Play.playRound(app);
        FragmentEndScene end = (FragmentEndScene) app.mSceneList[2];
        Bitmap shown = ((BitmapDrawable) end.lover2.getDrawable()).getBitmap();
        assertSame(game.photo2, shown);
        assertFalse(shown.isRecycled());
    }

    @Test
    public void rotateTurnsThePreviewByQuarterTurnsBackToTheStart() {
        Play.tap(app, 1, R.id.choose_foto_1);
        // One rotation is tapped before the camera result arrives; the matrix taken after the
        // result is the baseline for the turns that follow.
        Play.tap(app, 1, R.id.but_rotate);
        app.onActivityResult(FragmentGameScene.CAM_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        Matrix unturned = new Matrix(game.photoPreview.getImageMatrix());

        // A quarter turn leaves a zero x-scale and a non-zero x-skew, the shape of a 90 or 270
        // degree rotation matrix.
        Play.tap(app, 1, R.id.but_rotate);
        float[] turned = new float[9];
        game.photoPreview.getImageMatrix().getValues(turned);
        assertEquals(0, turned[Matrix.MSCALE_X], 1e-4);
        assertNotEquals(0, turned[Matrix.MSKEW_X], 1e-4);

        // These three taps make four quarter turns, 360 degrees, which must give back exactly the
        // baseline matrix.
        Play.tap(app, 1, R.id.but_rotate);
        Play.tap(app, 1, R.id.but_rotate);
        Play.tap(app, 1, R.id.but_rotate);
        assertEquals(unturned, game.photoPreview.getImageMatrix());
    }

    @Test
    public void aGalleryPickIsDecodedAndUnusableResultsShowTheError() throws Exception {
        Play.tap(app, 1, R.id.choose_foto_1);
        // The gallery button starts a pick for a result under GAL_REQUEST.
        Play.tap(app, 1, R.id.but_gallery);
        assertEquals(FragmentGameScene.GAL_REQUEST, shadowOf(app).getNextStartedActivityForResult().requestCode);
        // A 30 by 20 PNG is registered as the content behind a media URI, so the gallery result is
        // decoded from that stream and the preview must hold a bitmap 30 pixels wide.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        app.onActivityResult(FragmentGameScene.GAL_REQUEST, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(30, ((BitmapDrawable) game.photoPreview.getDrawable()).getBitmap().getWidth());

        // Three failing results must each raise this toast: a camera result with no "data" extra,
        // a file URI that does not exist, and three bytes that are no image. ShadowToast.reset()
        // between them keeps an earlier toast from passing a later check.
        String error = app.getString(R.string.err_capture_img);
        app.onActivityResult(FragmentGameScene.CAM_REQUEST, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        assertEquals("no bitmap", error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        app.onActivityResult(FragmentGameScene.GAL_REQUEST, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/no/such/photo.jpg"))));
        assertEquals("unreadable", error, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        app.onActivityResult(FragmentGameScene.GAL_REQUEST, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("undecodable", error, ShadowToast.getTextOfLatestToast());
    }
}
