/*
 * Runs a watch-assembly screen. onCreate decodes the back, back-with-digits and front plate
 * bitmaps, builds a BaseView over them inside the preview frame, and wires each toolbar button
 * either to a BaseView tool or to an info dialog chosen from the assets by locale. onStart
 * restores BaseView state from this activity's private preferences and onPause saves it there;
 * onResume registers the accelerometer, whose jolts become shocks on the parts. The reset and rate
 * buttons share the actionToDo field: each sets it before showing an InfoFragment confirmation,
 * and onDialogPositiveClick acts on it and then clears it.
 */
package de.obtarex.watchmaker3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Receives yes/no results from InfoFragment confirmations; the DialogInterface click callback
 * below has an empty body.
 */
public class MainActivity extends Activity implements DialogInterface.OnClickListener,SensorEventListener, InfoFragment.OnFragmentInteractionListener {

    public static String TAG = "Watchmaker:MainActivity";


    /**
     * Set to true in onResume and false in onPause, and public static so other classes can read
     * it; it starts as true before the first resume.
     */
    public static boolean isActive = true;
    /**
     * Set in onCreate to the current instance so the anonymous listeners can pass it to Functions
     * as the dialog host.
     */
    private static Activity mainActivity ;


    private ImageView plate;
    /**
     * Static, so it holds whichever BaseView the most recent onCreate built.
     */
    private static  BaseView baseView;
    /**
     * Tool that was active before the hint tool took over, restored when the hint is closed; 0
     * means nothing was stored.
     */
    private int lastTool;

    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private DisplayMetrics metrics;

    /**
     * Per-axis change between two accelerometer samples that counts as a jolt, and also the
     * divisor for shock strength: a change of 15 gives 15 / 10 = 1.5.
     */
    private int activate_shock = 10;
    /**
     * Hosts the BaseView and is the view that flipPlate rotates.
     */
    private FrameLayout preview = null;

    private Bitmap backBitmap;
    private Bitmap backBitmapWithDigits;
    private Bitmap frontBitmap;

    private int withTestButtons = 0;

    /**
     * Previous accelerometer sample; starting at 0 makes the first delta equal the raw reading, so
     * a device lying still reads about 9.8 on one axis and stays below the threshold of 10.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private float deltaX = 0;
    private float deltaY = 0;
    private float deltaZ = 0;
    private float vibrateThreshold = 5;

    /**
     * Makes the "Loading" toast appear only on the first details click of this activity instance.
     */
    private boolean firstInfo = true;
    /**
     * Toggled halfway through each flipPlate animation, when the shown side changes.
     */
    private boolean showingFront = false;

    /**
     * Pending confirmation action: 0 none, 1 reset, 2 open the store page.
     */
    private int actionToDo;

    private int activeInfoIcon;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // Window features must be requested before setContentView adds content, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        String release = Build.VERSION.RELEASE;
        int sdk_version = Build.VERSION.SDK_INT;
        Log.d(TAG, "Android SDK: " + sdk_version + " (" + release +")");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        preview = (FrameLayout) findViewById(R.id.camera_preview);

        // The bitmaps are decoded first because the BaseView constructor takes them as arguments.
        frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vorne_grundplatine);
        plate = (ImageView) findViewById(R.id.plateView);

        backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hinten_grundplatine);
        backBitmapWithDigits = BitmapFactory.decodeResource(getResources(), R.drawable.hinten_grundplatine_mit_ziff);
        // The plate starts out showing the back side without digits.
        plate.setImageDrawable(new BitmapDrawable(getResources(), backBitmap));

        baseView = new BaseView(getApplicationContext(),this, plate, backBitmap, frontBitmap, backBitmapWithDigits);
        preview.addView(baseView);

        // Display size is read once here; the find button reads it again at click time.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        baseView.setDesktop((RelativeLayout) findViewById(R.id.desktopPanel));

        // Slider for background transparency
        SeekBar seek = (SeekBar) findViewById(R.id.seekBar);
        // Every slider change goes straight to the stack opacity and redraws, so the view follows
        // the thumb while it is dragged.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                baseView.setStackOpacity(seek.getProgress());
                baseView.invalidate();
            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ((ImageButton) findViewById(R.id.imageButtonInfo)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Info is ignored while parts are playing.
                if (!baseView.isPlaying) {
                    baseView.hideHint();

                    Locale currentLocale = getResources().getConfiguration().locale;
                    try {
                        // Only German keeps its own code; every other language maps to "US", so a
                        // French locale ("fr" -> "FR") asks for info_US.html.
                        String language = currentLocale.getLanguage().toUpperCase();
                        language = (language.contentEquals("DE")) ? language : "US";
                        String fileName = "info_" + language + ".html";
                        String fileToShow = fileName;
                        // Lists the root of the assets folder; if the localized file is not there,
                        // the German page is shown instead.
                        List<String> assetFiles = Arrays.asList(getResources().getAssets().list(""));

                        if (!assetFiles.contains(fileName)) {
                            fileToShow = "info_DE.html";
                        }
                        Functions.showTextView(mainActivity, getString(R.string.anleitung_titel), fileToShow, false, baseView);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        final ImageButton hintImageButton = (ImageButton) findViewById(R.id.imageButtonHint);
        hintImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton hintImageButton = (ImageButton) findViewById(R.id.imageButtonHint);
                // The button toggles: it closes a visible hint and restores the earlier tool,
                // otherwise it starts a hint.
                if (baseView.isShowingHint()) {
                    baseView.hideHint();
                    // Falls back to SELECT when no earlier tool was stored (0) or it was the hint
                    // tool itself, which would otherwise reopen hint mode.
                    if (lastTool == baseView.HINT || lastTool == 0)
                        baseView.setTool(BaseView.SELECT);
                    else
                        baseView.setTool(lastTool);
                } else {
                    // A hint starts only if one is available, the button's tag is absent or a
                    // positive Integer (a tag of 0 blocks it), and nothing is playing.
                    if (baseView.checkHint() > baseView.HINT_NOT_AVAILABLE && (hintImageButton.getTag() == null || (Integer) hintImageButton.getTag() > 0) && !baseView.isPlaying) {
                        // The current tool is saved before switching so that closing the hint can
                        // restore it and giveHint knows what it replaced.
                        lastTool = baseView.getTool();
                        baseView.setTool(baseView.HINT);
                        baseView.giveHint(false, lastTool);
                    }
                }
            }
        });

        final ImageButton detailsImageButton = (ImageButton) findViewById(R.id.imageButtonDetails);
        detailsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                baseView.hideHint();
                // Nothing happens unless the selected element has info.
                if (baseView.elementHasInfo()) {
                    ImageButton detailsImageButton = (ImageButton) findViewById(R.id.imageButtonDetails);
                    detailsImageButton.setImageResource(R.drawable.info_selected);
                    detailsImageButton.postInvalidate();
                    baseView.invalidate();

                    if (firstInfo) {
                        Toast.makeText(getBaseContext(), "Loading", Toast.LENGTH_SHORT).show();
                        firstInfo = false;
                    }


                    // show the info delayed so the selected icon is drawn first
                    Handler timerHandler = new Handler();
                    // The runnable checks isPlaying and elementHasInfo again, because playback or
                    // the selection may change during the delay.
                    Runnable timerRunnable = new Runnable() {
                        @Override
                        public void run() {

                            if (!baseView.isPlaying && baseView.elementHasInfo()) {
                                // Any pending reset or rate action is dropped when an info page
                                // opens.
                                actionToDo = 0;
                                Locale currentLocale = getResources().getConfiguration().locale;
                                String lang = currentLocale.getLanguage().toUpperCase();
                                boolean isDefaultLang = lang.contentEquals("DE");
                                try {
                                    lang = !isDefaultLang ? "US" : lang;
                                    // Page names are built from the selected element: for element
                                    // X and an English locale this gives info/info_X_US.html.
                                    String baseName = "info_" + baseView.getSelectedName() + "_";
                                    // Basic elements show a .webp image named after the element
                                    // under the titel_basic title; if that string resource is
                                    // missing, nothing is shown.
                                    if (baseView.isBasic) {
                                        int title_id = getResources().getIdentifier("titel_basic", "string", getPackageName());
                                        if (title_id > 0) {
                                            String filename = baseView.getSelectedName() + ".webp";
                                            String title = getString(title_id);
                                            Functions.showBasicTextView(mainActivity, filename, title, false, baseView);
                                        }
                                    } else {
                                        String fileName = baseName + lang + ".html";

                                        String fileToShow = "info/" + fileName;
                                        // getIdentifier returns 0 when no titel_<element> string
                                        // exists, which triggers the general title below; if that
                                        // is also missing, no dialog opens.
                                        int title_id = getResources().getIdentifier("titel_" + baseView.getSelectedName(), "string", getPackageName());
                                        List<String> assetFiles = Arrays.asList(getResources().getAssets().list("info"));

                                        // A missing page is replaced by the German not-found page,
                                        // whatever the locale.
                                        if (!assetFiles.contains(fileName)) {
                                            fileToShow = "info/info_not_found_DE.html";
                                        }

                                        if (title_id <= 0) {
                                            title_id = getResources().getIdentifier("titel_info_allgemein", "string", getPackageName());
                                        }
                                        if (title_id > 0) {
                                            String title = getString(title_id);
                                            Functions.showTextView(mainActivity, title, fileToShow, false, baseView);
                                        }
                                    }

                                    // The icon goes back to unselected only after a dialog path
                                    // has run; if listing the assets throws, this is skipped and
                                    // the icon stays selected.
                                    ImageButton detailsImageButton = (ImageButton) findViewById(R.id.imageButtonDetails);
                                    detailsImageButton.setImageResource(R.drawable.info_unselected);
                                    detailsImageButton.postInvalidate();
                                    baseView.invalidate();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    timerHandler.postAtTime(timerRunnable, System.currentTimeMillis() + 100);
                    // The Handler was made on the clicking UI thread, so after 100 ms the runnable
                    // runs on the main looper and may touch views.
                    timerHandler.postDelayed(timerRunnable, 100);

                }
            }
        });

        ((ImageButton) findViewById(R.id.werkButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the description of the movement side currently facing up; it is ignored
                // while playing.
                if (!baseView.isPlaying) {
                    Locale currentLocale = getResources().getConfiguration().locale;

                    try {
                        baseView.hideHint();
                        String language = currentLocale.getLanguage().toUpperCase();
                        // The side is part of the file name, so the back and the front each have
                        // their own page, e.g. info_vorne_DE.html.
                        String side = baseView.showsBack() ? "hinten" : "vorne";
                        language = (language.contentEquals("DE")) ? language : "US";
                        String fileName = "info_" + side + "_" + language + ".html";
                        String fileToShow = fileName;
                        List<String> assetFiles = Arrays.asList(getResources().getAssets().list(""));

                        // A missing localized page falls back to the US page for the same side,
                        // unlike the info button, which falls back to German.
                        if (!assetFiles.contains(fileName))
                            fileToShow = "info_" + side + "_US.html";

                        Functions.showTextView(mainActivity, getString(R.string.werk_titel), fileToShow, true, baseView);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        });


        ((ImageButton) findViewById(R.id.rateButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the pending action so that a positive answer opens the store page.
                actionToDo = 2;
                baseView.hideHint();
                FragmentManager fm = getFragmentManager();
                Functions.showInitText(getApplicationContext(), fm, R.string.rate_titel, R.string.rate_text, R.string.ja, R.string.nein);

            }
        });

        final ImageButton crackButton = (ImageButton) findViewById(R.id.fallButton);

        // findViewById returns null when the layout has no view with this id, so the listener is
        // attached only when the button exists.
        if (crackButton != null) {
            crackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                        // Toggles the "wackeln" preference between YES and NO, defaulting to YES;
                        // onSensorChanged reads the same key to decide whether jolts shake the
                        // parts.
                        String wackeln = prefs.getString("wackeln", "YES");
                        prefs.edit().putString("wackeln", wackeln.equals("YES") ? "NO" : "YES").apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        ((ImageButton) findViewById(R.id.imageButtonPlay)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tool is read before hideHint and setTool change it, so playAll and stopAll
                // receive the tool the user had before.
                int activeTool = baseView.getTool();
                baseView.hideHint();
                // Three cases: start when something can play and nothing is playing, stop when
                // playing under the PLAY tool, otherwise show a message, e.g. while real time is
                // running.
                if (baseView.someElementsToPlay() && !baseView.isPlaying) {

                    baseView.setTool(baseView.PLAY);

                    baseView.playAll(activeTool, false, false);
                } else if (baseView.isPlaying && baseView.getTool() == baseView.PLAY) {
                    baseView.stopAll(activeTool);
                } else {
                    baseView.showMessage(R.string.kein_play);
                }

            }
        });

        ((ImageButton) findViewById(R.id.imageButtonRealTime)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The whole click is ignored when checkRealTime reports that real time cannot run
                // on the current side.
                if (baseView.checkRealTime(false)) {
                    ImageButton realtimeImageButton = (ImageButton) findViewById(R.id.imageButtonRealTime);
                    int activeTool = baseView.getTool();

                    if (baseView.someElementsToPlay() && !baseView.isPlaying) {
                        realtimeImageButton.setImageResource(R.drawable.realtime_selected);
                        baseView.hideHint();
                        baseView.setTool(baseView.REALTIME);
                        baseView.playAll(activeTool, true, false);
                    } else if (baseView.isPlaying && baseView.getTool() == baseView.REALTIME) {
                        baseView.hideHint();
                        baseView.setTool(BaseView.SELECT);
                        baseView.stopAll(0);
                        realtimeImageButton.setImageResource(R.drawable.realtime_unselected);
                    } else {
                        baseView.showMessage(R.string.kein_play);
                    }
                }
            }
        });


        ((ImageButton) findViewById(R.id.imageButtonScrewdriver)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int activeTool = baseView.getTool();
                // The screwdriver can't be used while playing; the tool that was active before is
                // passed to play.
                if (!baseView.isPlaying) {
                    baseView.hideHint();
                    baseView.setTool(baseView.SCREWDRIVER);
                    baseView.play(true, activeTool, 361, false);
                }
            }
        });

        final ImageButton moveImageButton = (ImageButton) findViewById(R.id.imageButtonMove);
        moveImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!baseView.isPlaying) {
                    baseView.hideHint();
                    baseView.setTool(baseView.MOVE);
                }
            }
        });

        final ImageButton selectNextImageButton = (ImageButton) findViewById(R.id.imageButtonSelectNext);
        selectNextImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!baseView.isPlaying) {
                    baseView.hideHint();
                    baseView.setTool(baseView.SELECTNEXT);
                    // The tool is set before selectNextElement, so the selection step runs with
                    // SELECTNEXT active.
                    baseView.selectNextElement();
                }
            }
        });


        final ImageButton tweezerImageButton = (ImageButton) findViewById(R.id.imageButtonTweezer);
        tweezerImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!baseView.isPlaying) {
                    baseView.hideHint();
                    baseView.setTool(baseView.TWEEZER);
                }
            }
        });

        final ImageButton rotateImageButton = (ImageButton) findViewById(R.id.imageButtonRotate);
        rotateImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!baseView.isPlaying) {
                    baseView.hideHint();
                    baseView.setTool(baseView.ROTATE);
                }
            }
        });

        ((ImageButton) findViewById(R.id.imageButtonFlip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!baseView.isPlaying) {
                    // flipPlate only schedules the animation, so SELECT is set and the view
                    // redrawn here before the side actually changes at the animation's halfway
                    // point.
                    flipPlate();
                    baseView.setTool(BaseView.SELECT);
                    baseView.invalidate();

                }


            }
        });

        final ImageButton useStackImageButton = (ImageButton) findViewById(R.id.imageButtonLayers);
        useStackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout seekLayout1 = (LinearLayout) findViewById(R.id.seekLayout);
                ImageButton useStackImageButton1 = (ImageButton) findViewById(R.id.imageButtonLayers);

                // The slider panel's visibility is the toggle state: showing it applies the slider
                // value, hiding it sets the opacity back to 100.
                if (seekLayout1.getVisibility() == View.INVISIBLE) {
                    useStackImageButton1.setImageResource(R.drawable.layers_selected);
                    baseView.setStackOpacity(seek.getProgress());
                    seekLayout1.setVisibility(View.VISIBLE);
                    // Raises the slider panel above its siblings in the parent so it is drawn on
                    // top and can be touched.
                    seekLayout1.bringToFront();
                    baseView.invalidate();
                } else {
                    useStackImageButton1.setImageResource(R.drawable.layers_unselected);
                    baseView.setStackOpacity(100);
                    seekLayout1.setVisibility(View.INVISIBLE);
                    baseView.invalidate();
                }


            }
        });

        final ImageButton resetImageButton = (ImageButton) findViewById(R.id.imageButtonReset);

        resetImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!baseView.isPlaying) {
                    baseView.hideHint();
                    baseView.invalidate();

                    // Marks the pending action so that a positive answer resets the board through
                    // onDialogPositiveClick.
                    actionToDo = 1;
                    FragmentManager fm = getFragmentManager();
                    Functions.showInitText(getApplicationContext(), fm, R.string.reset_titel, R.string.reset_text, R.string.ja, R.string.nein);


                }
            }

        });


        ImageButton findImageButton = (ImageButton) findViewById(R.id.imageButtonFind);

        findImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // The display size is read at click time, so it matches the current orientation.
                baseView.findAll(metrics.widthPixels, metrics.heightPixels, true, true);

            }
        });


        // The find button is hidden right after its handler is attached, so the handler runs only
        // if something makes the button visible again.
        findImageButton.setVisibility(View.INVISIBLE);


    }



    protected void showWebView(String title, String data) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(title);

        WebView wv = new WebView(this);
        wv.loadUrl("file:///android_asset/" + data);


        builder.setView(wv);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Runs after onCreate and on each return to the foreground, loading the state that onPause
     * stored in the same private preferences.
     */
    protected void onStart() {
        super.onStart();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        baseView.restoreState(prefs, editor);

    }



    /**
     * The accelerometer is registered only if the device has one. Real-time play resumes
     * automatically when available once the part views exist; otherwise its icon is shown as
     * disabled.
     */
    protected void onResume() {
        super.onResume();
        isActive = true;

        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        ImageButton realTimeButton = (ImageButton) findViewById(R.id.imageButtonRealTime);
        // Before the first layout there are no part views yet; onLayout then starts real time.
        if (realTimeButton != null) {
            if (baseView.layoutSet && baseView.checkRealTime(false)) {
                realTimeButton.setImageResource(R.drawable.realtime_selected);
                baseView.setTool(baseView.REALTIME);
                baseView.playAll(0, true, false);
            } else {
                realTimeButton.setImageResource(R.drawable.realtime_disabled);
            }
        }
    }

    /**
     * Unregisters the listener so no sensor callbacks arrive while paused, then gives saveState an
     * editor for the preferences that onStart restores from.
     */
    protected void onPause() {
        super.onPause();
        isActive = false;
        if (accelerometerSensor != null)
            sensorManager.unregisterListener(this);

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        baseView.saveState(editor);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onClick(DialogInterface dialog, int whichButton) {

    }




    /**
     * Jolts are measured as the change between consecutive samples: x going from 0.5 to 12 gives
     * deltaX 11.5 > 10, a shock of x strength 1.15, with y strength deltaY / 10.
     */
    public void onSensorChanged(SensorEvent event) {
        deltaX = Math.abs(lastX - event.values[0]);
        deltaY = Math.abs(lastY - event.values[1]);
        deltaZ = Math.abs(lastZ - event.values[2]);
        // The current reading is stored before the next event, so each delta always compares two
        // neighbouring samples.
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
        // A jolt on any axis shakes the loose parts, unless shaking is switched off ("wackeln").
        boolean wackeln = getPreferences(Context.MODE_PRIVATE).getString("wackeln", "YES").equals("YES");
        if (wackeln && !baseView.isPlaying && (deltaX > activate_shock || deltaY > activate_shock || deltaZ > activate_shock)) {
            // A jolt on z can trigger the shock, but only the scaled x and y deltas are passed on.
            baseView.shock(true, deltaX / activate_shock, deltaY / activate_shock, false);
        }
    }

    public void showFinishMessage() {

    }

    /**
     * Acts on the action stored when the confirmation was shown: 1 resets the board through the
     * preferences, 2 opens the store page.
     */
    @Override
    public void onDialogPositiveClick(InfoFragment dialogFragment) {

        if (actionToDo == 1) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            baseView.reset(prefs, editor);
        } else if (actionToDo == 2) {
            // The market scheme is handled by an installed store app; the flags keep it out of
            // this app's history and open it as its own task.
            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            rateAppIntent.addFlags(flags);

            try {
                startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                // Without a store app, ActivityNotFoundException leads to the same page through a
                // web URL.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        // Cleared so that a later, unrelated confirmation cannot repeat this action.
        actionToDo = 0;
    }

    @Override
    public void onDialogNegativeClick(InfoFragment dialogFragment) {

    }


    /**
     * Schedules 18 steps on the main looper, 20 ms apart: steps 0-16 tilt the preview by step * 10
     * degrees (0 to 160), and step 17 at 340 ms sets the rotation back to 0.
     */
    public void flipPlate() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // rotate the plate in steps; at half turn the side is switched
        for (int i = 0; i < 18; i++) {
            final int step = i;
            if (step < 17) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        preview.setRotationX(step * 10);
                        // Step 9 runs at 180 ms with the plate tilted 90 degrees and seen edge-on,
                        // so the side swap and the real-time icon update happen while the plate is
                        // hidden.
                        if (step == 9) {
                            showingFront = !showingFront;
                            baseView.flip(false);
                            ImageButton realtimeImageButton = (ImageButton) findViewById(R.id.imageButtonRealTime);
                            if (baseView.checkRealTime(false))
                                realtimeImageButton.setImageResource(R.drawable.realtime_unselected);
                            else
                                realtimeImageButton.setImageResource(R.drawable.realtime_disabled);
                        }
                        baseView.invalidate();
                    }
                }, 20 * step);

            } else {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        preview.setRotationX(0);
                        baseView.invalidate();
                    }
                }, 20 * step);

            }
        }
    }

    /**
     * Turns an image source such as "gear.png" into the drawable resource "gear" for Html
     * rendering; every ".png" in the name is removed, and null comes back when no resource
     * matches.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            String fileName = source.replace(".png", "");
            int drawable_id = getResources().getIdentifier(fileName, "drawable", getPackageName());
            if (drawable_id > 0) {
                Drawable drawable = getResources().getDrawable(drawable_id);
                // Html needs bounds set on each drawable, so the image is sized to its intrinsic
                // width and height.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
            return null;

        }


    }
}
