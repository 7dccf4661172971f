/*
 * Runs the watch animation for the model held by BaseView. playAll copies references to BaseView's
 * per-element arrays and sets isPlaying. It starts the ticker sound and schedules repeating
 * Handler runnables for case-opener moves, real-time hands and anchor-wheel steps. It then starts
 * one animation per placed element that has a nonzero speed. Angles written by listeners and
 * timers land in BaseView's own actual_angles array. stopAll undoes all of this: it clears the
 * keep-screen-on flag, pauses the sound, removes the Handler callbacks and cancels the animations.
 */
package de.obtarex.watchmaker3;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Calendar;

class Player {
    /**
     * These arrays are null until playAll passes its isPlaying check and fills them; they then
     * share BaseView's arrays, so any write here changes BaseView's data.
     */
    private PartImageView[] views;
    private Bitmap[] bitmaps;
    private float[] actual_angles;
    private float[] target_angles_step;
    private int[] rotation_speed, rotation_angle;
    private boolean[] element_ok;
    private float[][] actual_points;
    private boolean showsBack;
    private BaseView baseView;


    // Animationen
    private RotateAnimation rotate_hinten_gesperr, rotate_aufzugraste_hinten, rotate_aufzugraste_vorne, rotate_hebel_1_hinten, rotate_hebel_1_vorne, rotate_hebel_6_vorne;
    private ObjectAnimator objectAnimationStundenzeiger, objectAnimationMinutenzeiger, objectAnimationSekundenzeiger, objectAnimationGesperrHinten, objectAnimationRad_1_vorne, objectAnimationDatumsring;
    private TranslateAnimation translate_krone_hinten, translate_schiebetrieb_hinten, translate_krone_vorne, translate_kronrad_2_vorne, translate_gehaeuseoeffner_vorne;

    /**
     * When true, the next playAnkerrad call puts the anchor wheel back to 5 degrees before it
     * steps.
     */
    private boolean initAnkerrad = true;
    private boolean diverseIsPlaying = false;
    private final Handler handler = new Handler();  // Used for DIVERSE animation
    private final Handler handlerAnkerrad = new Handler();  // Used for ANKERRAD animation
    private final Handler handlerDatumsrad = new Handler();
    private final Handler handlerSekundentakt = new Handler();
    /**
     * Index of the anchor wheel, -1 until first found; once it is non-negative it is not looked up
     * again, even if the shown side changes.
     */
    private int ankerrad = -1;
    private int datumsrad = -1;
    Runnable runTimer= null;

    private MediaPlayer mp;  // For Ticker sound

    /**
     * Creation errors are only logged, so mp can be left null or unconfigured; playTicker wraps
     * every use of it in its own catch.
     */
    Player(BaseView baseView) {
        try {
            mp = MediaPlayer.create(baseView.activity_, R.raw.ticken);
            mp.setLooping(true);
        } catch (Exception e) {
            Log.d("wmmediaplayer", "Error creating " + e.toString());
            e.printStackTrace();
        }

        this.baseView = baseView;
    }

    void playAll(boolean ignore_element_flag, boolean realtime) {

        // The keep-screen-on flag is set before the isPlaying guard, so a repeated real-time call
        // still sets it; stopAll clears it.
        if (realtime) {
            baseView.activity_.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // A second call while already playing starts nothing, which avoids duplicate runnables and
        // animations.
        if (baseView.isPlaying) {
            return;
        }

        String[] names = baseView.names;
        rotation_speed = baseView.rotation_speed;
        element_ok = baseView.element_ok;
        actual_angles = baseView.actual_angles;
        actual_points = baseView.actual_points;
        target_angles_step = baseView.target_angles_step;
        rotation_angle = baseView.rotation_angle;
        views = baseView.views;
        bitmaps = baseView.bitmaps;
        // The side is taken once here; later playAnkerrad and playDiverse calls use this value
        // until the next playAll.
        showsBack = baseView.showsBack();
        baseView.isPlaying = true;

        final Runnable runDiverse = new Runnable() {
            @Override
            public void run() {
                playDiverse(false, realtime);
                // playDiverse runs before this repost, so the removeCallbacksAndMessages in its
                // stop branch does not end the loop, and runs alternate between starting and
                // clearing the case-opener move.
                handler.postDelayed(this, Math.min(4000, (int) (Math.random() * 10)* 1000 ));  // Start 2 sec. nach dem Öffnen, danach alle 0 bis 4 sec.
            }
        };

        handler.postDelayed(runDiverse, 2000);

        if (realtime) {
            runTimer = new Runnable() {
                @Override
                public void run() {
                    Calendar cal = Calendar.getInstance();
                    // Calendar.HOUR counts 0 to 11; at 3:30:15.500 the hands come to 3*30+15 =
                    // 105, 30*6+1.5 = 181.5 and 15*6+3 = 93 degrees.
                    int current_hour_swiss = cal.get(Calendar.HOUR);
                    int current_minutes = cal.get(Calendar.MINUTE);
                    int current_seconds = cal.get(Calendar.SECOND);
                    int current_millis = cal.get(Calendar.MILLISECOND);

                    float stundenzeiger = (float)(current_hour_swiss * 30 + 0.5*current_minutes);
                    float minutenzeiger = (float)(current_minutes * 6.0 + 0.1*current_seconds);
                    float sekundenzeiger = (float)(current_seconds * 6.0 + 6.0 * current_millis/1000);

                    // A negative result is treated as "hand not in the model", and those hands are
                    // skipped below.
                    int element_stundenzeiger = Elements.findElement(false, R.drawable.vorne_stundenzeiger);
                    int element_minutenzeiger = Elements.findElement(false, R.drawable.vorne_minutenzeiger);
                    int element_sekundenzeiger = Elements.findElement(false, R.drawable.vorne_sekundenzeiger);

                    // The hands are on the front; the views field keeps the side that stopAll
                    // clears.
                    PartImageView[] views = baseView.views_front;
                    if (views != null && views[element_stundenzeiger] != null) {
                        if (element_stundenzeiger >= 0) {
                            views[element_stundenzeiger].setRotation(stundenzeiger + 90);
                            actual_angles[element_stundenzeiger] = views[element_stundenzeiger].getRotation();
                        }
                        if (element_minutenzeiger >= 0) {
                            views[element_minutenzeiger].setRotation(minutenzeiger + 90);
                            actual_angles[element_minutenzeiger] = views[element_minutenzeiger].getRotation();
                        }
                        if (element_sekundenzeiger >= 0) {
                            views[element_sekundenzeiger].setRotation(sekundenzeiger + 90);
                            actual_angles[element_sekundenzeiger] = views[element_sekundenzeiger].getRotation();
                        }
                        // The repost happens only while views_front exists, so the timer ends by
                        // itself if that array is null; 333 ms gives about three updates per
                        // second.
                        handlerSekundentakt.postDelayed(this, 333);
                    }
                }
            };

            handlerSekundentakt.post(runTimer);
        }

        // Initiieren
        if (ankerrad < 0)
            ankerrad = Elements.findElement(showsBack, R.drawable.hinten_ankerrad);

        playTicker(ignore_element_flag);

        // Ankerrad schrittweise animieren, wenn es eingesetzt wurde.
        if (showsBack && ankerrad >= 0 && ankerrad<element_ok.length && element_ok[ankerrad]) {
            initAnkerrad = true;
            views[ankerrad].setRotation(5.0f);
            rotation_angle[ankerrad] = 5;
            final Runnable runAnkerrad = new Runnable() {
                @Override
                public void run() {
                    playAnkerrad(false);
                    handlerAnkerrad.postDelayed(this, 200);
                }
            };
            handlerAnkerrad.post(runAnkerrad);
        }

        // Only elements with a nonzero speed are animated, and only if they are placed unless
        // ignore_element_flag forces all of them.
        for (int i=0; i<views.length; i++) {
            if (rotation_speed[i] != 0 && (ignore_element_flag || element_ok[i])) {
                ImageView view = views[i];
                boolean isUnruh = (i == Elements.findElement(showsBack, R.drawable.hinten_unruh)) ;
                boolean isUnruhSpirale = (i == Elements.findElement(showsBack, R.drawable.hinten_unruhspirale));
                int from, to, repeatmode;
                // A nonzero rotation_angle makes the element swing back and forth symmetrically,
                // for example 30 gives -15 to +15 with REVERSE; zero means full turns from 0 to
                // 360.
                if (rotation_angle[i] != 0) {
                    from = (int) (-0.5 * rotation_angle[i]);
                    to = (int) (+0.5 * rotation_angle[i]);
                    repeatmode = RotateAnimation.REVERSE;
                } else {
                    from = 0;
                    to = 360;
                    repeatmode = -1;
                }
                // The balance spring pulses to 110 % and back around its centre, 280 ms each way.
                if (isUnruhSpirale) {
                    Animation anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, baseView.getCenterPointOfElement(i)[0], baseView.getCenterPointOfElement(i)[1]);
                    anim.setDuration(280);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    view.startAnimation(anim);
                } else if (i == Elements.findElement(showsBack, R.drawable.hinten_gesperr) && element_ok[Elements.findElement(showsBack, R.drawable.hinten_schnecke)]) {
                    rotate_hinten_gesperr = new RotateAnimation(0, -2, baseView.getCenterPointOfElement(i)[0] - bitmaps[i].getWidth() / 10.0f, baseView.getCenterPointOfElement(i)[1] - bitmaps[i].getHeight() / 2.0f) ;
                    rotate_hinten_gesperr.setDuration(250);
                    rotate_hinten_gesperr.setRepeatCount(Animation.INFINITE);
                    if (!realtime) {
                        views[i].startAnimation(rotate_hinten_gesperr);
                    }
                } else if (i == Elements.findElement(showsBack, R.drawable.vorne_stundenzeiger)) {
                    final int ae = i;
                    // The hand turns one full circle from its stored angle. The duration is 100000
                    // / |speed| ms in integer maths, for example speed 50 gives 2000 ms per turn.
                    objectAnimationStundenzeiger = ObjectAnimator.ofFloat(view,"rotation",actual_angles[i], actual_angles[i] + 360);
                    objectAnimationStundenzeiger.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimationStundenzeiger.setInterpolator(new LinearInterpolator());
                    objectAnimationStundenzeiger.setDuration(100000 / Math.abs(rotation_speed[i]));
                    objectAnimationStundenzeiger.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // ObjectAnimator.cancel also fires onAnimationEnd, so stopAll's cancel
                            // stores the hand's final rotation for the next start.
                            actual_angles[ae] = views[ae].getRotation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    // In real-time mode runTimer sets the hands directly, so the animator is only
                    // prepared.
                    if (!realtime) {
                        objectAnimationStundenzeiger.start();
                    }
                } else if (i == Elements.findElement(showsBack, R.drawable.vorne_minutenzeiger)) {
                    final int ae = i;
                    // Same set-up as the hour hand: one turn from the stored angle, with the end
                    // angle written back.
                    objectAnimationMinutenzeiger = ObjectAnimator.ofFloat(view,"rotation",actual_angles[i], actual_angles[i] + 360);
                    objectAnimationMinutenzeiger.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimationMinutenzeiger.setInterpolator(new LinearInterpolator());
                    objectAnimationMinutenzeiger.setDuration(100000 / Math.abs(rotation_speed[i]));
                    objectAnimationMinutenzeiger.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actual_angles[ae] = views[ae].getRotation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    if (!realtime) {
                        objectAnimationMinutenzeiger.start();
                    }
                } else if (i == Elements.findElement(showsBack, R.drawable.vorne_sekundenzeiger)) {
                    final int ae = i;
                    // Same set-up as the hour hand: one turn from the stored angle, with the end
                    // angle written back.
                    objectAnimationSekundenzeiger = ObjectAnimator.ofFloat(view,"rotation",actual_angles[i], actual_angles[i] + 360);
                    objectAnimationSekundenzeiger.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimationSekundenzeiger.setInterpolator(new LinearInterpolator());
                    objectAnimationSekundenzeiger.setDuration(100000 / Math.abs(rotation_speed[i]));
                    objectAnimationSekundenzeiger.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actual_angles[ae] = views[ae].getRotation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    if (!realtime) {
                        objectAnimationSekundenzeiger.start();
                    }
                } else if ( rotation_speed[i] != 9999 /* nicht animieren */ ) {
                    if (views != null && views[i] != null && views[i].getVisibility() == View.VISIBLE) {
                        // Multiplying by the sign of the speed makes negative speeds turn the
                        // other way, for example 0 to -360.
                        RotateAnimation anim = new RotateAnimation(from, to * Math.signum(rotation_speed[i]), baseView.getCenterPointOfElement(i)[0], baseView.getCenterPointOfElement(i)[1]);
                        if (realtime) {
                            // Real time stretches each cycle 20 times, so speed 10 gives 10000 ms
                            // normally and 200000 ms here.
                            anim.setDuration(100000 / Math.abs(rotation_speed[i] ) * 20) ;
                        } else {
                            anim.setDuration(100000 / Math.abs(rotation_speed[i] ));
                        }
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(repeatmode);
                        // fillAfter keeps the last frame applied after the animation ends instead
                        // of snapping back.
                        anim.setFillAfter(true);
                        final int speed = rotation_speed[i];
                        final int angle = rotation_angle[i];
                        final int el = i;
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            // Each listener keeps its own start time, so elements track their
                            // running time separately.
                            long startTime;

                            @Override
                            public void onAnimationStart(Animation animation) {
                                startTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (angle == 0) {
                                    // Calculate rotation angle only if animation is not falling back to angle between -max and +max. For example ankerrad
                                    long endTime = System.currentTimeMillis();
                                    long duration = endTime - startTime;
                                    // Example: 2830 ms at speed 10 gives 100°, and 5° in
                                    // realtime, which turns 20 times slower. Java's % keeps the
                                    // sign, so negative speeds can store negative angles.
                                    float rotation = duration / 283.0f * speed / (realtime ? 20 : 1);
                                    actual_angles[el] = (actual_angles[el] + rotation) % 360;
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });

                        // The balance keeps Animation's default accelerate-decelerate
                        // interpolator, so it slows at each end of its swing; all other parts turn
                        // at a constant rate.
                        if (!isUnruh) {
                            anim.setInterpolator(new LinearInterpolator());
                        }
                        if (view != null) {
                            view.startAnimation(anim);
                        }
                    }
                }
            }
        }
    }

    private void playAnkerrad(boolean stop) {
        // Each step adds 15 degrees, so 200 ms steps give 75 degrees per second, and the loop
        // keeps the angle within 0 to 360. Stopping clears every callback on handlerAnkerrad,
        // including runDatumsrad, but only when the anchor wheel's side and placement conditions
        // hold.
        if (showsBack && ankerrad >= 0 && ankerrad<element_ok.length && element_ok[ankerrad]) {
            if (initAnkerrad) {
                views[ankerrad].setRotation(5.0f);
                rotation_angle[ankerrad] = 5;
                initAnkerrad = false;
            }
            if (stop) {
                handlerAnkerrad.removeCallbacksAndMessages(null);
            } else {
                views[ankerrad].setRotation(views[ankerrad].getRotation() + 15 );
                while (views[ankerrad].getRotation() > 360) {
                    views[ankerrad].setRotation(views[ankerrad].getRotation() - 360);
                }
                views[ankerrad].invalidate();
            }
        }
    }

    private void playTicker(boolean ignore_condition) {
        // Play ticker sound
        int tickers[] = new int[4];
        // The indices always come from the back side, whichever side is showing, because the four
        // parts that justify a tick all sit there.
        tickers[0] = Elements.findElement(true, R.drawable.hinten_anker);
        tickers[1] = Elements.findElement(true, R.drawable.hinten_ankerrad);
        tickers[2] = Elements.findElement(true, R.drawable.hinten_unruh);
        tickers[3] = Elements.findElement(true, R.drawable.hinten_federhaus);
        boolean play_tickers = true;
        // With ignore_condition the loop never runs and the sound always plays; otherwise one
        // missing or unplaced part silences it.
        for (int i = 0; play_tickers && !ignore_condition && i < 4; i++) {
            if (tickers[i] < 0 || tickers[i] >= baseView.element_ok_back.length || !baseView.element_ok_back[tickers[i]] ) {
                play_tickers = false;
            }
        }
        if (play_tickers) {
            try {
                // A failed seek is only logged, so start is still tried; any other failure, such
                // as a null mp, is caught outside.
                try {
                    mp.seekTo(0);
                } catch (IllegalStateException e) {
                    Log.d("wmmediaplayer", "Error Seek to 0 " + e.toString());
                    e.printStackTrace();
                }
                mp.start();
            } catch (Exception e) {
                Log.d("wmmediaplayer", "Error Start " + e.toString());
                e.printStackTrace();
            }
        }
    }

    private void playDatumsrad(boolean stop) {
        // Stoppt das Datumsrad, wenn es auf der Vorderseite eingesetzt ist
        if (!showsBack && datumsrad >= 0 && datumsrad<element_ok.length && element_ok[datumsrad]) {
            // Stopping removes runDatumsrad from handlerDatumsrad and cancels the date-ring
            // animator; errors are only printed.
            if (stop) {
                try {
                    if (handlerDatumsrad != null) {
                        handlerDatumsrad.removeCallbacks(runDatumsrad);
                    }
                    if (objectAnimationDatumsring != null) {
                        objectAnimationDatumsring.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (baseView.isPlaying) {
            }
        }
    }

    /**
     * The runnable reposts itself on handlerAnkerrad every 750 ms, so playAnkerrad(true) also
     * removes it.
     */
    final Runnable runDatumsrad = new Runnable() {
        @Override
        public void run() {
            playDatumsrad(false);
            handlerAnkerrad.postDelayed(this, 750);
        }
    };

    private void playDiverse(boolean stop, boolean realtime) {
        try {
            // The case opener is always looked up on the front side.
            int gehaeuseDeckel = Elements.findElement(false, R.drawable.vorne_gehaeuseoeffner);

            // While a move is running, or when asked to stop, the call clears the opener's
            // animation and every pending callback on handler. This is also how alternate
            // runDiverse calls end the previous move.
            if (diverseIsPlaying || stop) {
                if (!showsBack && gehaeuseDeckel >= 0) {
                    views[gehaeuseDeckel].clearAnimation();
                }
                diverseIsPlaying = false;
                handler.removeCallbacksAndMessages(null);
            } else if (!realtime) {
                if (!showsBack) {
                    if (gehaeuseDeckel >= 0 && baseView.element_ok_front[gehaeuseDeckel]) {
                        if (translate_gehaeuseoeffner_vorne == null) {
                            // The animation is built once and reused. It moves x from the stored
                            // point to one pixel further and y from the stored point to -10 over 1
                            // s, holding the end position.
                            translate_gehaeuseoeffner_vorne = new TranslateAnimation(actual_points[gehaeuseDeckel][0], 1 + actual_points[gehaeuseDeckel][0], actual_points[gehaeuseDeckel][1], -10);
                            translate_gehaeuseoeffner_vorne.setDuration(1000);
                            translate_gehaeuseoeffner_vorne.setFillAfter(true);
                        }
                        views[gehaeuseDeckel].startAnimation(translate_gehaeuseoeffner_vorne);
                    }
                }
                diverseIsPlaying = true;
            }
        } catch (Exception e) {
            Log.d("Animation/PlayDiverse", "Exception " + e.toString());
        }
    }

    void stopAll() {
        // Returns early when nothing is playing or playAll never filled the arrays.
        if (!baseView.isPlaying || views == null) {
            return;
        }

        baseView.activity_.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only a started player may pause; pausing one that never started puts it in its error
        // state.
        if (mp != null && mp.isPlaying()) mp.pause();

        // Handlers stop before view animations are cleared. playAnkerrad and playDatumsrad only
        // clear theirs when their side and placement conditions hold.
        playDiverse(true, false);
        playAnkerrad(true);
        playDatumsrad(true);

        handlerSekundentakt.removeCallbacksAndMessages(null);

        // Speeds are read again from BaseView; elements with speed 0 were never given a view
        // animation.
        rotation_speed = baseView.rotation_speed;
        for (int i=0; i<views.length; i++) {
            if (rotation_speed[i] != 0) {
                views[i].clearAnimation();
            }
        }

        // Cancelling fires the end listeners, which write the hands' current rotation into
        // actual_angles so the next playAll resumes from there.
        if (objectAnimationStundenzeiger != null)
            objectAnimationStundenzeiger.cancel();
        if (objectAnimationGesperrHinten != null)
            objectAnimationGesperrHinten.cancel();
        if (objectAnimationRad_1_vorne != null)
            objectAnimationRad_1_vorne.cancel();
        if (objectAnimationMinutenzeiger != null)
            objectAnimationMinutenzeiger.cancel();
        if (objectAnimationSekundenzeiger != null)
            objectAnimationSekundenzeiger.cancel();
        if (objectAnimationDatumsring != null)
            objectAnimationDatumsring.cancel();
    }
}
