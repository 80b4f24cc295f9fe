/*
 * Checks three helpers on bare views built from the application context: TextView45deg's turned
 * drawing, U.screenshot's capture with chosen views left out and rescaled, and U.layout's offsets
 * of a view within an ancestor found by id.
 */
package com.jallevan.lovemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void thePercentageIsDrawnTurned19Degrees() {
        // The angle checked is 19 degrees, read back from the canvas matrix after onDraw as atan2
        // of its y-skew over its x-scale.
        TextView45deg percentage = new TextView45deg(context);
        percentage.setText("77%");
        percentage.layout(0, 0, 100, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        percentage.onDraw(canvas);
        float[] m = new float[9];
        canvas.getMatrix().getValues(m);
        assertEquals(19, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 1e-3);
    }

    @Test
    public void aScreenshotLeavesOutTheListedViewsAndIsRescaled() {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.WHITE);
        ImageView hidden = new ImageView(context);
        hidden.setId(7);
        hidden.setImageDrawable(new ColorDrawable(Color.RED));
        root.addView(hidden);
        // Both views are laid out by hand over the same 40 by 20 area, so without exclusions the
        // red image covers the centre pixel.
        root.layout(0, 0, 40, 20);
        hidden.layout(0, 0, 40, 20);

        assertEquals(Color.RED, U.screenshot.takeViewScreenShot(root).getPixel(20, 10));
        // Leaving out the view with id 7 and rescaling to 20 by 10 halves each side; the centre
        // pixel (10, 5) of the result must show the white background.
        Bitmap shot = U.screenshot.takeScreenShotWithoutElements(root, new Integer[]{7}, 20, 10);
        assertEquals(20, shot.getWidth());
        assertEquals(Color.WHITE, shot.getPixel(10, 5));
        // After the capture the left-out view must draw again.
        assertFalse(hidden.willNotDraw());
    }

    @Test
    public void aViewIsPlacedRelativeToItsAncestor() {
        FrameLayout outer = new FrameLayout(context);
        outer.setId(1);
        FrameLayout middle = new FrameLayout(context);
        View inner = new View(context);
        outer.addView(middle);
        middle.addView(inner);
        // Worked example: inner's left 10 plus middle's left 30 gives 40, and inner's top 7 plus
        // middle's top 5 gives 12, both measured from outer, the ancestor with id 1.
        middle.layout(30, 5, 90, 55);
        inner.layout(10, 7, 20, 17);
        assertEquals(40, U.layout.getRelativeLeft(inner, 1));
        assertEquals(12, U.layout.getRelativeTop(inner, 1));
    }
}
