/*
 * Launches SceneControllerActivity through Play and checks the app-level flow: the scenes and flip
 * animations built at launch, the start-screen reveal, the once-a-day Wazz ad rule kept by SFun,
 * the ad poll after a stop, the Start and More buttons, scene wrap-around with ads on flips, and
 * Back and Menu handling. Wazz state is read through the static
 * SceneControllerActivity.wazzAdvertising, whose isAdReady() is true only after loadAd(true) and
 * false again after showAd(). Ad loads are posted to the main looper, so each test advances it
 * with Play.idle before checking.
 */
package com.jallevan.lovemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launchAddsTheThreeScenesAndTheFlipAnimations() {
        SceneControllerActivity app = Play.launch();
        assertTrue(app.mSceneList[0] instanceof FragmentStartScene);
        assertTrue(app.mSceneList[1] instanceof FragmentGameScene);
        assertTrue(app.mSceneList[2] instanceof FragmentEndScene);
        // Each of the three scene fragments is expected in its own child of the flipper, with the
        // start scene at index 0 shown first.
        assertEquals(3, app.mSceneFlipper.getChildCount());
        assertEquals(0, app.mSceneFlipper.getDisplayedChild());
        assertEquals(4, app.mFlipAnims.size());
    }

    @Test
    public void theRevealShowsStartAndMoreAndTheWazzAdOnceADay() {
        SceneControllerActivity app = Play.launch();
        // Play.launch idles the looper for 0 ms, which runs work already queued there; after it
        // the loading view must be hidden and the title and both buttons visible.
        assertEquals(View.INVISIBLE, Play.view(app, 0, R.id.loading).getVisibility());
        for (int id : new int[]{R.id.startscreen, R.id.but_start, R.id.but_more}) {
            assertEquals(View.VISIBLE, Play.view(app, 0, id).getVisibility());
        }
        // A fresh launch has no stored show time, so the Wazz ad must already be loaded and ready.
        assertTrue(SceneControllerActivity.wazzAdvertising.isAdReady());
        // A second of looper time lets the periodic check run; showAd() clears the ready flag, so
        // false here means the ad was shown.
        Play.idle(1000);
        assertFalse("the poll shows the Wazz ad", SceneControllerActivity.wazzAdvertising.isAdReady());

        // The relaunch runs in the same test and so reads the same "sfun" preferences; the
        // assertion expects it to find the ad already shown today and load nothing.
        Play.launch();
        assertFalse("a second launch that day loads none", SceneControllerActivity.wazzAdvertising.isAdReady());
    }

    @Test
    public void theWazzAdIsDueAgainAfterADay() {
        SFun sFun = new SFun(Play.launch());
        // Worked example: WAZZ_AD_INTERVAL is 86 400 000 ms, so a show time one minute short of a
        // day gives about 86 340 000 ms elapsed, not above the interval, and no ad is due.
        sFun.setVar("wazzad_showtime", String.valueOf(System.currentTimeMillis() - SFun.WAZZ_AD_INTERVAL + 60000));
        assertFalse(sFun.checkWazzAdShow());
        // One minute past a day gives about 86 460 000 ms elapsed, above the interval; the minute
        // of margin keeps both checks clear of the boundary and of the milliseconds between calls.
        sFun.setVar("wazzad_showtime", String.valueOf(System.currentTimeMillis() - SFun.WAZZ_AD_INTERVAL - 60000));
        assertTrue(sFun.checkWazzAdShow());
    }

    @Test
    public void stopDropsTheWazzPoll() {
        ActivityController<SceneControllerActivity> controller =
                Robolectric.buildActivity(SceneControllerActivity.class).setup();
        // After pause and stop, two seconds of looper time must leave the loaded ad unshown, so
        // the periodic check must not run once the activity has stopped.
        controller.pause().stop();
        Play.idle(2000);
        assertTrue(SceneControllerActivity.wazzAdvertising.isAdReady());
    }

    @Test
    public void moreOpensTheStoreAndStartShowsTheGame() {
        SceneControllerActivity app = Play.launch();
        Play.tap(app, 0, R.id.but_more);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.more_apps_url), store.getDataString());

        Play.tap(app, 0, R.id.but_start);
        // Start flips forward from scene 0 to the game scene; the stored index and the flipper's
        // displayed child must agree.
        assertEquals(1, app.mCurrentSceneIndex);
        assertEquals(1, app.mSceneFlipper.getDisplayedChild());
    }

    @Test
    public void flipsWrapAroundAndEveryOtherFlipShowsAnAd() {
        SceneControllerActivity app = Play.launch();
        ((FragmentGameScene) app.mSceneList[1]).who = app.getString(R.string.male);
        // The interstitial sits in a private field of the ad loader, read by reflection; its
        // isLoaded() goes false only when show() runs, so it records whether an ad was shown.
        InterstitialAd interstitial = ReflectionHelpers.getField(app.mAdLoader, "mInterstitial");
        assertTrue(interstitial.isLoaded());

        // Going back from scene 0 wraps to the last scene, index 2.
        app.showPreviousScene();
        assertEquals(2, app.mCurrentSceneIndex);
        // Flip 1 shows the Wazz ad still ready from launch, while the interstitial stays loaded.
        assertFalse("the 1st flip shows the ready Wazz ad", SceneControllerActivity.wazzAdvertising.isAdReady());
        assertTrue(interstitial.isLoaded());

        app.showNextScene();
        // Forward from index 2 wraps to 0.
        assertEquals(0, app.mCurrentSceneIndex);
        assertTrue("the 2nd flip shows none", interstitial.isLoaded());

        app.showNextScene();
        assertFalse("the 3rd flip shows the interstitial", interstitial.isLoaded());
    }

    @Test
    public void backStepsBackThenFinishesOnTheStartSceneAndMenuIsSwallowed() {
        SceneControllerActivity app = Play.launch();
        Play.tap(app, 0, R.id.but_start);
        // Back from the game scene steps to the start scene instead of closing the app.
        app.onBackPressed();
        assertEquals(0, app.mCurrentSceneIndex);
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
        // True from onKeyDown means the Menu key is consumed.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }
}
