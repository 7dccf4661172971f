/*
 * Checks the toolbar buttons on a running game: play and stop with the ticking sound, the flip
 * between back and front, the layer slider, reset with its question and the replayed opening, the
 * store page, a question dialog restored by the system, and real time on a finished watch. Each
 * test starts MainActivity through Host, sets parts by writing their positions and drawing,
 * presses buttons, and then checks BaseView's fields, the views' animations, rotations and alpha,
 * the media players Robolectric made, toasts and window flags.
 */
package de.obtarex.watchmaker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    /** The back's parts that must be set for the watch to tick. */
    private static final int[] TICKING_PARTS = {R.drawable.hinten_anker, R.drawable.hinten_ankerrad, R.drawable.hinten_unruh, R.drawable.hinten_federhaus};

    /**
     * Reads back the drawable resource the button's image was made from, so a test can tell
     * play_unselected from stop.
     */
    private static int image(Host host, int button) {
        return shadowOf(((ImageButton) host.activity.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    /** Sets part e of the side shown on its target, as the snap in onDraw does. */
    private static void place(Host host, int drawable) {
        BaseView view = host.baseView;
        // The part is looked up on the side shown; the draw lets onDraw find it on its target, and
        // the assert names the part when it was not set.
        int e = Elements.findElement(view.showsBack(), drawable);
        view.actual_points[e][0] = view.target_points[e][0];
        view.actual_points[e][1] = view.target_points[e][1];
        // A negative target angle is skipped, and the part keeps its angle.
        if (view.target_angles[e] >= 0) view.actual_angles[e] = view.target_angles[e];
        host.draw();
        assertTrue(view.names[e], view.element_ok[e]);
    }

    @Test
    public void playRunsTheSetPartsWithTheirTickingAndAPressStopsThem() {
        // The listener is set before the start, so every MediaPlayer the app creates is recorded,
        // the ticking one included.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Host host = Host.start();
        BaseView view = host.baseView;
        for (int part : TICKING_PARTS) {
            place(host, part);
        }
        // The last player made by the time the four parts are set is taken as the ticking sound.
        MediaPlayer ticking = players.get(players.size() - 1);
        int barrel = Elements.findElement(true, R.drawable.hinten_federhaus);

        // With the four parts set, play animates the barrel, starts the ticking and swaps the
        // image for stop; a second press undoes all three.
        host.click(R.id.imageButtonPlay);
        assertTrue(view.isPlaying);
        assertNotNull(view.views[barrel].getAnimation());
        assertTrue(ticking.isPlaying());
        assertEquals(R.drawable.stop, image(host, R.id.imageButtonPlay));

        host.click(R.id.imageButtonPlay);
        assertFalse(view.isPlaying);
        assertNull(view.views[barrel].getAnimation());
        assertFalse(ticking.isPlaying());
        assertEquals(R.drawable.play_unselected, image(host, R.id.imageButtonPlay));

        // After the flip to the front, play is refused with the kein_play toast and nothing runs.
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        host.click(R.id.imageButtonPlay);
        assertFalse(view.isPlaying);
        assertEquals(host.activity.getString(R.string.kein_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGameStartedAgainTicksWhenItsFourPartsAreSetAfterAStopWithoutThem() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A first game runs its opening and is destroyed, so the game under test is one started
        // again in a new activity.
        Host.start().controller.pause().stop().destroy();
        Host host = Host.start();
        // Only one wheel is set, not the four ticking parts, when play and stop are pressed.
        place(host, R.drawable.hinten_zahnrad_1);
        host.click(R.id.imageButtonPlay);
        MediaPlayer ticking = players.get(players.size() - 1);
        // As on a device, a call that the player's state does not allow puts it in its error state.
        shadowOf(ticking).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        host.click(R.id.imageButtonPlay);
        for (int part : TICKING_PARTS) {
            place(host, part);
        }
        // The same player, which went through that play and stop with its states emulated, must
        // now be playing.
        host.click(R.id.imageButtonPlay);
        assertTrue(ticking.isPlaying());
    }

    @Test
    public void flipShowsTheOtherSideAndFlipsBack() {
        Host host = Host.start();
        BaseView view = host.baseView;
        ImageView plate = host.activity.findViewById(R.id.plateView);
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        assertFalse(view.showsBack());
        // Front view 6 and back view 11 serve as samples of each side; the plate's bitmap is
        // compared by identity with frontbm and bm.
        assertEquals(View.VISIBLE, view.views_front[6].getVisibility());
        assertEquals(View.INVISIBLE, view.views_back[11].getVisibility());
        assertTrue(((BitmapDrawable) plate.getDrawable()).getBitmap() == view.frontbm);
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        assertTrue(view.showsBack());
        assertEquals(View.INVISIBLE, view.views_front[6].getVisibility());
        assertEquals(View.VISIBLE, view.views_back[11].getVisibility());
        assertTrue(((BitmapDrawable) plate.getDrawable()).getBitmap() == view.bm);
    }

    @Test
    public void theLayerSliderFadesPartsByTheirLayer() {
        Host host = Host.start();
        BaseView view = host.baseView;
        // low and high are two back parts; low is expected to stay opaque at the level set below,
        // high to fade.
        int low = Elements.findElement(true, R.drawable.hinten_zahnrad_1), high = Elements.findElement(true, R.drawable.hinten_unruhkloben);
        host.click(R.id.imageButtonLayers);
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.seekLayout).getVisibility());
        ((SeekBar) host.activity.findViewById(R.id.seekBar)).setProgress(70);
        host.draw();
        assertEquals(1f, view.views[low].getAlpha(), 0.001f);
        assertEquals((20 - (view.stack_order[high] - 70)) * 5 / 100f, view.views[high].getAlpha(), 0.001f);
        // Closing the slider hides it and gives the parts full alpha again.
        host.click(R.id.imageButtonLayers);
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.seekLayout).getVisibility());
        assertEquals(1f, view.views[high].getAlpha(), 0.001f);
    }

    @Test
    public void resetAsksFirstThenPutsEverythingBackAndReplaysTheOpening() {
        Host host = Host.start();
        BaseView view = host.baseView;
        place(host, R.drawable.hinten_zahnrad_1);
        int wheel = Elements.findElement(true, R.drawable.hinten_zahnrad_1);

        host.click(R.id.imageButtonReset);
        AlertDialog ask = Host.dialog();
        assertEquals(host.activity.getString(R.string.reset_titel), Host.title(ask));
        // No keeps the set wheel and starts nothing.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(Duration.ofMillis(500));
        assertTrue(view.element_ok[wheel]);
        assertFalse(view.isPlaying);

        host.click(R.id.imageButtonReset);
        ask = Host.dialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes starts play; the looper runs one task at a time, at most 10, so the parts are
        // checked on their targets before the opening moves them.
        for (int i = 0; i < 10 && !view.isPlaying; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(view.isPlaying);
        for (int e = 0; e < view.elements.length; e++) {
            assertEquals(view.names[e], view.target_points[e][0], view.actual_points[e][0], 0f);
        }
        // Once reset, the stored back state holds no true.
        assertFalse(host.activity.getPreferences(Context.MODE_PRIVATE).getString("ok_back", "").contains("true"));
        // Eight seconds replay the opening, which scatters the wheel again and opens a new start
        // dialog instead of the reset question.
        host.run(Duration.ofSeconds(8));
        assertFalse(view.element_ok[wheel]);
        AlertDialog opening = Host.dialog();
        assertNotSame(ask, opening);
        assertEquals(host.activity.getString(R.string.init_titel), Host.title(opening));
    }

    @Test
    public void rateAsksFirstThenOpensTheStorePage() {
        Host host = Host.start();
        host.click(R.id.rateButton);
        AlertDialog ask = Host.dialog();
        assertEquals(host.activity.getString(R.string.rate_titel), Host.title(ask));
        // Yes starts an ACTION_VIEW intent with the market URI for this app's id; Robolectric
        // records it and starts nothing.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofMillis(500));
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
    }

    @Test
    public void aConfirmDialogThatTheSystemRestoresShowsItsOwnTextAndButtons() {
        Host host = Host.start();
        // The start dialog is closed first, so the reset question is the dialog showing when the
        // state is saved.
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.click(R.id.imageButtonReset);
        Bundle state = new Bundle();
        // The bundle is saved before the destroy and handed to the new activity's setup.
        host.controller.saveInstanceState(state);
        host.controller.pause().stop().destroy();
        // The system restores it in a new process, where no dialog has been made yet.
        InfoFragment.newInstance(null, 0, 0, 0, 0);

        // The new activity must show the question again with its title, message and the ja and
        // nein buttons, all read from its own strings.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = Host.dialog();
        assertEquals(restored.getString(R.string.reset_titel), Host.title(ask));
        assertEquals(restored.getString(R.string.reset_text), shadowOf(ask).getMessage());
        assertEquals(restored.getString(R.string.ja), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(restored.getString(R.string.nein), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void realTimeShowsTheCurrentTimeOnTheFinishedWatch() throws Exception {
        Host host = Host.start();
        BaseView view = host.baseView;
        // Real time is tried on the front of an assembled watch, where its button starts
        // unselected.
        host.assemble();
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        assertEquals(R.drawable.realtime_unselected, image(host, R.id.imageButtonRealTime));
        int trieb = Elements.findElement(false, R.drawable.vorne_trieb);
        // The trieb angle and the wall time are kept to bound below how far the part turned.
        float triebAngle = view.actual_angles_front[trieb];
        long started = System.currentTimeMillis();

        host.click(R.id.imageButtonRealTime);
        // Real time starts play, selects its button and keeps the screen on.
        host.run(Duration.ofMillis(400));
        assertTrue(view.isPlaying);
        assertEquals(R.drawable.realtime_selected, image(host, R.id.imageButtonRealTime));
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Calendar now = Calendar.getInstance();
        // The expected minute hand is 6 degrees per minute and 0.1 per second, plus 90. Example:
        // 12 minutes 30 seconds gives 72 + 3 + 90 = 165 degrees; the 1 degree of slack covers the
        // time between the two readings.
        float minutes = now.get(Calendar.MINUTE) * 6f + 0.1f * now.get(Calendar.SECOND) + 90;
        assertEquals(minutes, view.views_front[view.minutenzeiger].getRotation(), 1f);
        float seconds = view.views_front[view.sekundenzeiger].getRotation();
        // A real sleep, since the hands follow the wall clock and not the looper; a second later
        // the second hand must have turned more than 3 degrees.
        Thread.sleep(1100);
        host.run(Duration.ofMillis(400));
        assertTrue(Math.abs(view.views_front[view.sekundenzeiger].getRotation() - seconds) > 3f);

        // A press held for 400 ms on the desk switches real time off with the switch_off toast and
        // clears the keep-screen-on flag.
        host.touch(MotionEvent.ACTION_DOWN, 0f, 0f);
        Thread.sleep(400);
        host.touch(MotionEvent.ACTION_UP, 0f, 0f);
        assertEquals(host.activity.getString(R.string.switch_off), ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A press on the button now stops play and unselects the button.
        host.click(R.id.imageButtonRealTime);
        assertFalse(view.isPlaying);
        assertEquals(R.drawable.realtime_unselected, image(host, R.id.imageButtonRealTime));
        // The stored angle follows the 20 times slower turn of real time.
        float turned = ((view.actual_angles_front[trieb] - triebAngle) % 360 + 360) % 360;
        // The bound is the elapsed ms / 283 * rotation_speed_front / 20. Example: 20 s elapsed at
        // a speed of 1 gives 20000 / 283 / 20, about 3.5 degrees.
        assertTrue(turned > 1f && turned < (System.currentTimeMillis() - started) / 283f * view.rotation_speed_front[trieb] / 20);
    }

    @Test
    public void aFinishedGameLeftOnTheFrontStartsAgainInRealTime() {
        Host host = Host.start();
        host.assemble();
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        // A finished game is left showing the front when its activity is destroyed.
        host.controller.pause().stop().destroy();

        Host again = Host.start();
        BaseView view = again.baseView;
        assertFalse(view.showsBack());
        // The new activity starts real time by itself, with the button selected and the screen
        // kept on.
        assertTrue(view.isPlaying);
        assertEquals(R.drawable.realtime_selected, image(again, R.id.imageButtonRealTime));
        assertTrue((again.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Calendar now = Calendar.getInstance();
        // The hour hand is half a degree per minute of the 12-hour clock, plus 90. Example: 3:20
        // gives (180 + 20) * 0.5 + 90 = 190 degrees.
        float hours = (now.get(Calendar.HOUR) * 60 + now.get(Calendar.MINUTE)) * 0.5f + 90;
        assertEquals(hours, view.views_front[view.stundenzeiger].getRotation(), 1f);
        assertEquals(now.get(Calendar.MINUTE) * 6f + 0.1f * now.get(Calendar.SECOND) + 90, view.views_front[view.minutenzeiger].getRotation(), 1f);
    }
}
