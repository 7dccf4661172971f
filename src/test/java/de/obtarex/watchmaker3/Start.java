/*
 * Runs the app through its opening and reports what it shows instead of asserting anything. It
 * saves a PNG of the window, prints the desk size, where each movable part lies, the status line
 * and the start dialog's title, message and positive button, and saves that dialog as a PNG too.
 */
package de.obtarex.watchmaker3;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: the real MainActivity on a landscape screen through the opening, with a screenshot
 * of the window and one of the start dialog. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        BaseView view = host.baseView;
        // The path is relative to the working directory; Host.save creates the folders when they
        // are missing.
        File shots = new File("target/screenshots");
        Host.save(host.draw(), new File(shots, "start.png"));
        System.out.println("MainActivity started on a " + view.getWidth() + " x " + view.getHeight() + " px desk");
        System.out.println("the watch ran, the parts scattered and the train crossed; parts of the back:");
        for (int e = 0; e < view.elements.length; e++) {
            if (!view.is_static[e]) {
                // Positions are in plate units, printed with three decimals.
                System.out.printf("  %-36s at (%6.3f, %6.3f)%n", view.names[e], view.actual_points[e][0], view.actual_points[e][1]);
            }
        }
        System.out.println("status line: " + host.statusLine());
        AlertDialog dialog = Host.dialog();
        // With no dialog showing, the run prints a note instead of failing.
        if (dialog != null) {
            CharSequence text = ((TextView) dialog.findViewById(android.R.id.message)).getText();
            System.out.println("dialog: " + Host.title(dialog) + ": " + text
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            // The dialog has its own window, so it is drawn apart from the activity's window.
            Host.save(Host.draw(dialog.getWindow().getDecorView()), new File(shots, "start-dialog.png"));
        } else {
            System.out.println("no dialog is open");
        }
        System.out.println("screenshots: " + shots.getAbsolutePath());
    }
}
