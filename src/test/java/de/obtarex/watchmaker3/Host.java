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

    static void save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
