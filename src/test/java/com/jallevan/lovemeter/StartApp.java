/*
 * Starts the app from the package manager's launch intent, so the launcher activity declared in
 * the manifest is the one run, rather than a class named in the test.
 */
package com.jallevan.lovemeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as Android's launcher does, taps Start, and saves a screenshot of each screen
 * under target/. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launch intent's component names the launcher class, which is loaded by name and
        // started with that same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jallevan.lovemeter");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity app = Robolectric.buildActivity(launcher, launch).setup().get();
        // Five seconds of main-looper time let work posted there run before the first screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        save(app, "target/start-screen.png");

        // Start is found through the activity's own view tree, not through a scene fragment.
        app.findViewById(R.id.but_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(app, "target/game-scene.png");
        assertEquals(1, ((SceneControllerActivity) app).mCurrentSceneIndex);
    }

    /**
     * Draws the whole decor view with U.screenshot and writes it as a lossless PNG to a path
     * relative to the working directory; an existing file is overwritten, and the directory must
     * already exist or FileOutputStream throws.
     */
    private static void save(Activity app, String path) throws Exception {
        View screen = app.getWindow().getDecorView();
        Bitmap shot = U.screenshot.takeViewScreenShot(screen);
        try (OutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
