/*
 * Draws a TextView's content rotated 19 degrees clockwise about the view's center. Every
 * constructor centers the gravity so the text sits on the pivot, and onDraw turns the canvas
 * before the normal text drawing, leaving measuring and layout unchanged.
 */
package com.jallevan.lovemeter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extension of certain TextView. Helps to show percents value rotated around its center
 */

public class TextView45deg extends TextView {

    public TextView45deg(Context context) {
        super(context);
        this.setGravity(Gravity.CENTER);
    }

    public TextView45deg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.CENTER);
    }

    public TextView45deg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas){
        // Rotating before super.onDraw turns everything it draws, while the view's bounds stay
        // upright, so long text can be cut off at the corners.
        canvas.rotate(19,getWidth()/2, getHeight()/2);
        super.onDraw(canvas);
    }

}
