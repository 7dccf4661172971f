/*
 * Provides static helpers for a screw-placing view and its info dialogs. checkSelect decides
 * whether a tap hits a screw by testing it against a square tolerance. That tolerance widens when
 * the screw lies off the desk, or near the desk's right or bottom edge. showBasicTextView and
 * showTextView build HTML, either inline or from an asset file with placeholder tokens, and show
 * it in a WebView inside a ScrollView inside an AlertDialog. showInitText replaces any fragment
 * tagged "dialog" with a new InfoFragment. showFinished uses a stored flag so that its delayed
 * showTextView call is scheduled only on the first call.
 */
package de.obtarex.watchmaker3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TableRow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The class extends Activity, but every member shown is static; the inheritance is what lets
 * showFinished use MODE_PRIVATE without qualification.
 */
public class Functions extends Activity {

    /**
     * Überprüft, ob das Tappen eine Schraube getroffen hat.
     * 
     */
    public static boolean checkSelect(int tool, boolean isStatic, float tapx, float tapy,
                                      float scale, float[][] points, float[] angles, int element, Bitmap[] bitmaps,
                                      float toleranz, float deskLeft, float deskTop, float deskRight, float deskBottom) {
        // fest eingebaute Elemente werden nicht ausgewählt:
        if (isStatic) {
            return false;
            // wenn sie irgendwo in der Luft hängt, oder an den möglichen
            // Rändern:
        }
        else if (points[element][0] < deskLeft || points[element][0] > deskRight
                || points[element][1] < deskTop || points[element][1] > deskBottom) {
            // Only one widening applies. A screw outside the range deskLeft..deskRight or
            // deskTop..deskBottom gets three times the tolerance, and the edge test below is then
            // skipped, so the factor never stacks to six.
            toleranz *= 3;
        }
        // Schraube z.B. an einem Rand
        else if (Math.abs(Math.abs(points[element][0]) - deskRight) < toleranz
                || Math.abs(Math.abs(points[element][1]) - deskBottom) < toleranz) {
            // Inside the range but closer than the tolerance to deskRight or deskBottom doubles
            // it. With toleranz 10, a screw at x = deskRight - 5 is hit by taps less than 20 units
            // away on each axis.
            toleranz *= 2;
        }
        // The hit area is a square reaching toleranz to each side, tested with strict comparisons:
        // with toleranz 10, a tap 9 units off on both axes hits, while a tap exactly 10 off on
        // either axis misses. Only points[element] is read, so element must index a row with at
        // least two entries.
        if (Math.abs(tapx - points[element][0]) < toleranz
                && Math.abs(tapy - points[element][1]) < toleranz)
            return true;
        else
            return false;
    }



    /**
     * Öffnet bzw. aktiviert ein Dialog mit einem Hinweistext.
     *
     * Dieser Dialog ist auf die Größe des Hauptschirms anpassbar.
     */
    public static void showBasicTextView(final Activity activity, final String bild, String titel, boolean korrigiereGroesse,
                                         final BaseView view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titel);
        AssetManager assetManager = activity.getAssets();
        try {
            // view must be non-null; a NullPointerException here is caught by the outer catch, so
            // no dialog appears.
            String app_name = (view.isBasic) ? activity.getString(R.string.app_name_basic)
                    : activity.getString(R.string.app_name_pro);
            String version = "";
            try {
                // A failed lookup is only printed, and the method carries on.
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String homepage = activity.getString(R.string.homepage);

            String res = Functions.getResolution(activity.getApplicationContext());
            res = res.substring(0, 2);

            // angepasste Darstellung von originalgroßen Grafiken:
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // prozent is xdpi divided by 30 as float text, used as the max-width percentage for
            // imgleftreal; xdpi 320 gives "10.666667".
            String prozent = dm.xdpi / 30 + "";
            String style = "<style>.imgleftreal{max-height:auto;max-width:" + prozent + "%;}</style>";
            String body = "<body>";

            // A missing or undecodable asset yields width 0, which also passes the test below.
            float breite = getBitmapWidthFromAsset(activity.getApplicationContext(), bild);
            // The width is scaled by xdpi/density and then divided by 1100; for example, width
            // 400, xdpi 320 and density 2 give 400 * 160 / 1100 ≈ 58.18, which is below 150.
            breite *= dm.xdpi / dm.density;
            breite /= 1100;
            // Only below 150 does the style switch to a fixed pixel width and the body get the
            // captioned image from getRealImage; otherwise the percentage style stays and no such
            // image is added.
            if (breite < 150) {
                style = "<style>.imgleftreal{width:" + breite + "px;}</style>";
                body = "<body>\n" + getRealImage(bild, activity);
            }

            // The style block lands after </head>. The text comes from the string resource named
            // content_basic, looked up by name, with each LINEBREAK turned into two line breaks.
            // If that name is missing, getString throws and the outer catch ends the method
            // without a dialog.
            String inhalt = "<head>"
                    + "    <link href=\"file:///android_asset/style.css\" type=\"text/css\" rel=\"stylesheet\"/>" + "</head>"
                    + style + body + "<img class=\"imgright\" src=\"file:///android_asset/info/" + bild + "\">"
                    + activity.getString(
                    activity.getResources().getIdentifier("content_basic", "string", activity.getPackageName()))
                    .replace("LINEBREAK", "<br><br>") + "</body>";
            WebView wv = new WebView(activity.getApplicationContext());
            // Every link tap is handed to an ACTION_VIEW intent, and returning true keeps the
            // WebView from loading the page itself.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    // ruft einen Browser auf
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The WebView was built on the application context rather than the activity,
                    // and starting an activity from a non-activity context needs this flag.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(i);
                    return true;
                }
            });
            wv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
            wv.setPadding(5, 0, 0, 0);
            wv.setPadding(20, 20, 20, 20);
            wv.loadDataWithBaseURL(null, inhalt, "text/html", "utf-8", null);
            final ScrollView sv = new ScrollView(activity);
            sv.addView(wv);

            builder.setView(sv);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Displays the AlertDialog on the screen
            if (korrigiereGroesse)
                try {
                    // The size is set after show() because the dialog's window is only laid out
                    // once shown; it matches the view's current size, and any exception is only
                    // printed.
                    builder.show().getWindow().setLayout(view.getWidth(), view.getHeight());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            else
                builder.show();
        }
        catch (Exception e1) {
            // Any failure in building or showing the dialog is only printed, and no dialog is
            // shown.
            e1.printStackTrace();
        }
    }

    /**
     * Öffnet bzw. aktiviert ein Dialog mit einem Hinweistext.
     *
     * Dieser Dialog ist auf die Größe des Hauptschirms anpassbar.
     */
    public static void showTextView(final Activity activity, String titel, final String datei, boolean korrigiereGroesse,
                                    final BaseView view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titel);
        AssetManager assetManager = activity.getAssets();
        try {
            String app_name;
            String pk;
            // Only IOException is caught below, so a null view throws out of this method to the
            // caller, unlike in showBasicTextView.
            if (view.isBasic) {
                app_name = activity.getString(R.string.app_name_basic);
                // pk is what replaces @appID@ in the asset text.
                pk = "de.obtarex.watchmaker3";
            }
            else {
                app_name = activity.getString(R.string.app_name_pro);
                pk = "de.obtarex.watchmakerpro3";
            }
            String version = "";
            try {
                version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String homepage = activity.getString(R.string.homepage);
            // datei is resolved from the asset root, while images are looked up under info/.
            InputStream is = assetManager.open(datei);
            InputStreamReader isR = new InputStreamReader(is);
            BufferedReader r = new BufferedReader(isR);
            StringBuilder total = new StringBuilder();
            String line = r.readLine();
            String link = "<br><br>"
                    + "<a href=\"http://play.google.com/store/apps/details?id=de.obtarex.watchmakerpro\">"
                    + activity.getString(R.string.app_name_pro) + "</a>";
            String gegenstueckText = "<br><br>" + "...<br><br><i>"
                    + activity.getString(R.string.hint_pro_version) + "</i>" + link + "</body>";

            String res = Functions.getResolution(activity.getApplicationContext());
            res = res.substring(0, 2);

            // angepasste Darstellung von originalgroßen Grafiken:
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            String prozent = dm.xdpi / 30 + "";
            String style = "<style>.imgleftreal{max-height:auto;max-width:" + prozent + "%;}</style>";
            String body = "<body>";

            // Lines are appended without separators, so line breaks in the asset vanish and
            // neighbouring lines join directly. A line that is exactly "#proversion#" is dropped.
            while (line != null) {
                if (!line.equals("#proversion#"))
                    if (line.startsWith("#imgreal:")) {
                        // Drops the 9-character prefix "#imgreal:", so "#imgreal:gear.png" gives
                        // "gear.png".
                        String bild = line.substring(9);
                        float breite = getBitmapWidthFromAsset(activity.getApplicationContext(), bild);
                        breite *= dm.xdpi / dm.density;
                        breite /= 1100;
                        // Unlike showBasicTextView, there is no width threshold here; the fixed
                        // pixel width always applies.
                        style = "<style>.imgleftreal{width:" + breite + "px;}</style>";
                        body = "<body>\n" + getRealImage(bild, activity);
                    }
                    else
                        total.append(line.replace("@appname@", app_name)
                                .replace("src=\"", "src=\"file:///android_asset/info/").replace("</head>", style + "</head>")
                                .replace("@appID@", pk).replace("<body>", body)
                                .replace("@version@", version).replace("@resolution@", res)
                                .replace("@homepage@", homepage));
                line = r.readLine();
            }
            r.close();
            WebView wv = new WebView(activity.getApplicationContext());
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    // ruft einen Browser auf
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(i);
                    return true;
                }
            });
            wv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
            wv.setPadding(5, 0, 0, 0);
            wv.setPadding(20, 20, 20, 20);
            // The asset path is given as the base URL, so any relative references left in the HTML
            // resolve against it.
            wv.loadDataWithBaseURL(datei, total.toString(), "text/html", "utf-8", null);
            final ScrollView sv = new ScrollView(activity);
            sv.addView(wv);

            builder.setView(sv);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            // Displays the AlertDialog on the screen
            if (korrigiereGroesse)
                try {
                    builder.show().getWindow().setLayout(view.getWidth(), view.getHeight());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            else
                builder.show();
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /** liefert den Code für ein Bild in Originalgröße */
    private static String getRealImage(String bild, Activity a) {
        // The imgleftreal class links the image to the style rule set by the callers; a caption
        // and two line breaks follow.
        return "<img class=\"imgleftreal\" src=\"file:///android_asset/info/" + bild
                + "\"><br><span class=\"bildunterschrift\">" + a.getString(R.string.originalgroesse)
                + "</span><br><br>";
    }

    /** gibt die Breite des übergebenen Bildes zurück */
    public static int getBitmapWidthFromAsset(Context c, String bild) {
        AssetManager assetManager = c.getAssets();
        Bitmap image = null;
        // try-with-resources closes the stream, and a missing asset is swallowed, so either a
        // missing file or an undecodable image gives a width of 0.
        try (InputStream stream = assetManager.open("info/" + bild)) {
            image = BitmapFactory.decodeStream(stream);
        }
        catch (IOException e) {
        }
        return image != null ? image.getWidth() : 0;
    }

    /** Liefert die derzeitige Auflösung zurück */
    private static String getResolution(final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        // The density buckets are half-open ranges: 159 gives "ldpi", 160 to 239 "mdpi", 320
        // "xhdpi", 480 "xxhdpi", and 640 or more gives "----".
        if (density < 160)
            return "ldpi";
        else if (density < 240)
            return "mdpi";
        else if (density < 320)
            return "hdpi";
        else if (density < 480)
            return "xhdpi";
        else if (density < 640)
            return "xxhdpi";
        else
            return "----";
    }

    /**
     * Zeigt einen Hinweisdialog an.
     *
     * @param activity zum Landesspezifischen, bzw. Versionsunabhängiger
     *                 Anpassung
     */
    public static void showInitText(final Context activity, FragmentManager manager, int title_string, int content_string,
                                    int ok_string, int no_string) {
        final FragmentTransaction ft = manager.beginTransaction();
        // Any earlier dialog with the same tag is removed in the same transaction, so only one
        // stays on screen.
        Fragment prev = manager.findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        // Putting the transaction on the back stack lets Back pop the new dialog and restore a
        // removed predecessor.
        ft.addToBackStack(null);

        // The context given here is replaced with the host activity in InfoFragment.onAttach.
        InfoFragment infoDialog = InfoFragment.newInstance(activity, title_string, content_string, ok_string, no_string);
        try {
            // show() both adds the fragment and commits the transaction; when isActive is false
            // nothing is committed, so the earlier dialog is not removed either.
            if (MainActivity.isActive)
                infoDialog.show(ft, "dialog");
        }
        catch (IllegalStateException e) {
            // The exception is only logged, and the dialog is not shown.
            Log.d("Functions", "Caught illegal state exception");
        }
        catch (Exception e1) {
            Log.d("Functions", "Caught general exception");
        }
    }

    /**
     * Zeigt einmalig, zeitverzögert den Abschlusstext an.
     */
    public static void showFinished(final Activity activity, final BaseView view) {

        // getPreferences is scoped to the calling activity's class, so each activity keeps its own
        // flag.
        final SharedPreferences sp = activity.getPreferences(MODE_PRIVATE);
        String ans = "";

        ans = sp.getString("finish_shown", "NO");
        // Any stored value other than "NO" counts as already shown.
        if (ans == null || ans.equals("NO")) {
            // The flag is committed before the delay, so if the activity goes away within the 2
            // seconds, the text is never shown.
            sp.edit().putString("finish_shown", "YES").commit();
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String lang = activity.getResources().getConfiguration().locale.getLanguage().toUpperCase();
                    // Only German gives finished_pro_DE.html; every other language falls back to
                    // finished_pro_US.html.
                    if (!lang.contentEquals("DE"))
                        lang = "US";
                    String log = "finished_" + "pro" + "_" + lang + ".html";
                    // With korrigiereGroesse false, view is only read for its isBasic flag.
                    Functions.showTextView(activity, activity.getString(R.string.titel_finished), log,
                            false, view);

                }
            }, 2000);
        }
    }
}
