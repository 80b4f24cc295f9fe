package com.jallevan.lovemeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Uses the app as a person does: launch, tap, take photos, play a round. */
class Play {

    static SceneControllerActivity launch() {
        SceneControllerActivity app = Robolectric.buildActivity(SceneControllerActivity.class).setup().get();
        idle(0);
        return app;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View view(SceneControllerActivity app, int scene, int id) {
        return app.mSceneList[scene].findViewById(id);
    }

    static void tap(SceneControllerActivity app, int scene, int id) {
        view(app, scene, id).performClick();
        idle(0);
    }

    /** Opens a lover's slot, answers the camera with a photo and confirms it with OK. */
    static void takePhoto(SceneControllerActivity app, int slot) {
        tap(app, 1, slot);
        assertEquals(FragmentGameScene.CAM_REQUEST, shadowOf(app).getNextStartedActivityForResult().requestCode);
        app.onActivityResult(FragmentGameScene.CAM_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        idle(0);
        tap(app, 1, R.id.but_ok1);
    }

    /** From the game scene: two photos, a sex for each, OK and the analysis, to the end scene. */
    static void playRound(SceneControllerActivity app) {
        takePhoto(app, R.id.choose_foto_1);
        takePhoto(app, R.id.choose_foto_2);
        tap(app, 1, R.id.male_1);
        tap(app, 1, R.id.female_2);
        tap(app, 1, R.id.but_ok);
        idle(3000);
    }
}
