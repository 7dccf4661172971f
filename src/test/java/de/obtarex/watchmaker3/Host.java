package de.obtarex.watchmaker3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's host on Robolectric: starts the real MainActivity as a device would, runs the main
 * looper, and draws the window as a display does (BaseView.onDraw runs only when it is drawn).
 */
final class Host {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final BaseView baseView;

    private Host(ActivityController<MainActivity> controller) {
        this.controller = controller;
        // Robolectric's media player knows no media until told; an hour outlasts any run.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        controller.setup();
        activity = controller.get();
        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        baseView = (BaseView) preview.getChildAt(preview.getChildCount() - 1);
        draw();
    }

    /** Creates, starts, resumes and shows MainActivity, then runs the opening to its dialog. */
    static Host start() {
        return start(Robolectric.buildActivity(MainActivity.class));
    }

    static Host start(ActivityController<MainActivity> controller) {
        Host host = new Host(controller);
        host.run(Duration.ofSeconds(8));
        return host;
    }

    /** Runs the main looper on for the given time, drawing a frame after each slice. */
    void run(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
        }
    }

    /** Draws the window once, as a display would. */
    Bitmap draw() {
        return draw(activity.getWindow().getDecorView());
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Clicks a toolbar button and runs the looper until it is idle. */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        draw();
    }

    /** A short tap on the desk at a point in plate units. */
    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        draw();
    }

    /** A one-finger drag on the desk between two points in plate units. */
    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        draw();
        touch(MotionEvent.ACTION_UP, toX, toY);
        draw();
    }

    /**
     * Taps part e where no part drawn above it is within reach (beside it if need be), else first
     * drags the parts that lie on it towards the middle of the desk, as a user would; true when e
     * is then selected.
     */
    boolean tapOn(int e) {
        BaseView v = baseView;
        float[][] points = v.actual_points;
        float[] offsets = {0, 0.019f, -0.019f, 0.038f, -0.038f, 0.057f, -0.057f, 0.076f, -0.076f, 0.095f, -0.095f};
        for (float dx : offsets) {
            for (float dy : offsets) {
                float x = points[e][0] + dx, y = points[e][1] + dy;
                boolean free = true;
                for (int k = e + 1; k < points.length; k++) free &= !picks(k, x, y);
                if (free) {
                    tap(x, y);
                    return v.selected == e;
                }
            }
        }
        float x = points[e][0], y = points[e][1];
        for (int k = points.length - 1; k > e; k--) {
            if (picks(k, x, y) && tapOn(k)) drag(x, y, x / 2, y / 2);
        }
        tap(x, y);
        return v.selected == e;
    }

    /** True when a tap at (x, y) would pick part k, as the touch listener asks Functions.checkSelect. */
    boolean picks(int k, float x, float y) {
        BaseView v = baseView;
        return Functions.checkSelect(v.tool, v.is_static[k], x, y, v.scale, v.actual_points, v.actual_angles, k, v.bitmaps,
                v.select_tolerance, v.desk_left_norm, v.desk_top_norm, v.desk_right_norm, v.desk_bottom_norm);
    }

    /** Selects part e with a tap and drags it to (x, y) in plate units; false when e can't be reached. */
    boolean moveTo(int e, float x, float y) {
        if (!tapOn(e)) return false;
        drag(baseView.actual_points[e][0], baseView.actual_points[e][1], x, y);
        return true;
    }

    /** Puts every part of both sides on its target, set and screwed in, as a finished game. */
    void assemble() {
        BaseView v = baseView;
        assemble(v.actual_points_back, v.actual_angles_back, v.target_points_back, v.target_angles_back, v.element_ok_back, v.screw_locked_back, v.can_screw_back);
        assemble(v.actual_points_front, v.actual_angles_front, v.target_points_front, v.target_angles_front, v.element_ok_front, v.screw_locked_front, v.can_screw_front);
        draw();
    }

    private static void assemble(float[][] points, float[] angles, float[][] targets, float[] targetAngles, boolean[] ok, boolean[] locked, boolean[] screw) {
        for (int e = 0; e < points.length; e++) {
            points[e][0] = targets[e][0];
            points[e][1] = targets[e][1];
            if (targetAngles[e] >= 0) angles[e] = targetAngles[e];
            ok[e] = true;
            locked[e] = screw[e];
        }
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, baseView.x_norm_to_real(x), baseView.y_norm_to_real(y), 0);
        baseView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The status line as BaseView.onDraw writes it on the canvas. */
    String statusLine() {
        StringBuilder text = new StringBuilder();
        Bitmap bitmap = Bitmap.createBitmap(baseView.getWidth(), baseView.getHeight(), Bitmap.Config.ARGB_8888);
        baseView.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String line, float x, float y, Paint paint) {
                text.append(line);
            }
        });
        return text.toString();
    }

    /** The dialog shown last, or null when none is showing. */
    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static CharSequence title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle();
    }

    /** The page that a dialog's WebView (inside its ScrollView) was given. */
    static String page(AlertDialog dialog) {
        WebView webView = (WebView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    static void save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
