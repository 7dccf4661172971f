/*
 * Shows one watch part as an image that can shrink while it sits outside the plate and can draw a
 * coloured outline around itself. setXY stores the part's position as its larger absolute
 * coordinate and whether it is lost. onDraw then picks a scale from that distance, the desk edges
 * and the view's normalized size, and draws the outline when drawLine or isHintElement is set.
 */
package de.obtarex.watchmaker3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

public class PartImageView extends AppCompatImageView {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean drawLine = false;
    public boolean isHintElement = false;
    private int element = -1;
    /**
     * Desk edges and viewposition share the normalized units that setXY receives and
     * baseView.get_bitmap_size_norm returns, so onDraw compares them directly.
     */
    float plate_width, desk_right_norm, desk_bottom_norm, viewposition;
    BaseView baseView;
    String name;
    public boolean lost;

    public PartImageView(Context context, BaseView baseView, float plate_width_norm, float desk_right_norm, float desk_bottom_norm) {
        super(context);
        this.plate_width = plate_width_norm;
        this.desk_right_norm = desk_right_norm;
        this.desk_bottom_norm = desk_bottom_norm;
        this.baseView = baseView;
    }

    public void setElement(int element) {
        this.element = element;
    }

    public int getElement() {
        return this.element;
    }

    public void setXY(float x, float y, String name, boolean lost) {

        // Draw non lost elements small to bale off
        viewposition = (float)Math.max(Math.abs(x), Math.abs(y));

        this.name = name;
        this.lost = lost;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only parts that are not lost, lie past 1.0 and whose normalized width plus height exceed
        // 1.25 are considered for shrinking.
        if (!lost && viewposition > 1.0f && baseView.get_bitmap_size_norm(this.getWidth()) + baseView.get_bitmap_size_norm(this.getHeight()) > 1.25f) {
            // Biggest elements on desk tend to bale off toward lower right corner
            float desk_edge = Math.max(desk_bottom_norm, desk_right_norm);

            if (baseView.get_bitmap_size_norm(this.getHeight()) > 0.2f && baseView.get_bitmap_size_norm(this.getWidth()) > 0.2f) {
                // The factor falls as the part moves out and never drops below 0.3; with
                // viewposition 1.1 and desk_edge 1.5 it is 0.9 * 1.4 / 1.5 = 0.84.
                float scaleFactor = (float) Math.max(0.3f, (1.0f-(viewposition-1.0f)) * (desk_edge-(viewposition-1.0f))/desk_edge);

                setScaleX(scaleFactor);
                setScaleY(scaleFactor);
            } else {
                // setScaleX and setScaleY stay on the view between draws, so every branch that
                // does not shrink must restore 1.0.
                setScaleX(1.0f);
                setScaleY(1.0f);
            }
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }

        if (drawLine || isHintElement) {
            // Draw box around the image
            paint.setStrokeWidth(2);
            // Hint elements are drawn green with a thicker 3 px stroke and take precedence over
            // the red 2 px outline.
            if (isHintElement) {
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(3);
            } else {
                paint.setColor(Color.RED);
            }
            canvas.drawLine(        0,         0, this.getWidth(),          0, paint);
            canvas.drawLine(        0,         0,         0, this.getHeight(), paint);
            canvas.drawLine(        0, this.getHeight(), this.getWidth(), this.getHeight(), paint);
            canvas.drawLine(this.getWidth(),         0, this.getWidth(), this.getHeight(), paint);
        }

    }

}
