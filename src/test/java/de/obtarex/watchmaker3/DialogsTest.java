/*
 * Checks the dialogs that the toolbar and the game open on a MainActivity driven by Host: the
 * manual, the movement page for each side, the details of a selected part and the finish page.
 * Each test starts the activity, runs its opening, acts through Host clicks, taps and drags, and
 * then reads the title of the latest showing dialog and the HTML given to its WebView.
 */
package de.obtarex.watchmaker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Compares the title with the string resource and checks that the WebView page contains the
     * text; the page itself is the failure message, so a miss prints what was shown. Host.dialog
     * returns null when no dialog is showing, and the lookups here then throw.
     */
    private static void assertDialog(Host host, int title, String text) {
        AlertDialog dialog = Host.dialog();
        assertEquals(host.activity.getString(title), Host.title(dialog));
        assertTrue(Host.page(dialog), Host.page(dialog).contains(text));
    }

    @Test
    public void theManualFallsBackToTheGermanPageWithTheAppNameFilledIn() {
        Host host = Host.start();
        host.click(R.id.imageButtonInfo);
        assertDialog(host, R.string.anleitung_titel, "Die Taschenuhr liegt zerlegt");
        assertDialog(host, R.string.anleitung_titel, host.activity.getString(R.string.app_name_basic) + " 0.1");
    }

    @Test
    public void theMovementPageFollowsTheSideShown() {
        Host host = Host.start();
        host.click(R.id.werkButton);
        assertDialog(host, R.string.werk_titel, "The back of the movement");
        host.click(R.id.imageButtonFlip);
        // The flip is animated; a second of looper time lets it end before the button is pressed
        // again, so the page follows the side then shown.
        host.run(Duration.ofSeconds(1));
        host.click(R.id.werkButton);
        assertDialog(host, R.string.werk_titel, "The front of the movement");
    }

    @Test
    public void detailsShowThePartsImageAndText() {
        Host host = Host.start();
        BaseView view = host.baseView;
        // part stays -1 until a tap selects a part that has info; the part < 0 test stops the loop
        // at the first such part.
        int part = -1;
        for (int e = 0; e < view.elements.length && part < 0; e++) {
            if (view.has_info[e] && host.tapOn(e)) part = e;
        }
        host.click(R.id.imageButtonDetails);
        host.run(Duration.ofMillis(300));
        // The details page refers to the part's image asset by the part's name.
        assertDialog(host, R.string.titel_basic, "file:///android_asset/info/" + view.names[part] + ".webp");
        assertDialog(host, R.string.titel_basic, "its own place and its own angle on the plate. <br><br>");
    }

    @Test
    public void settingTheLastPartOpensTheFinishPageOnce() {
        Host host = Host.start();
        BaseView view = host.baseView;
        // assemble sets every part on both sides; then this one back part is unset and moved to
        // (1.2, 0) in plate units, and a draw lets onDraw see the change before the tap.
        host.assemble();
        int last = Elements.findElement(true, R.drawable.hinten_feinregulierung);
        view.element_ok[last] = false;
        view.actual_points[last][0] = 1.2f;
        view.actual_points[last][1] = 0f;
        host.draw();
        assertTrue(host.tapOn(last));
        host.drag(1.2f, 0f, view.target_points[last][0], view.target_points[last][1]);
        // Three seconds of looper time pass before the set part and the finish page are checked.
        host.run(Duration.ofSeconds(3));
        assertTrue(view.element_ok[last]);
        assertDialog(host, R.string.titel_finished, "The watch is complete");
        AlertDialog finish = Host.dialog();
        finish.dismiss();
        // The part still lies on its target, so the next draws set it again; the finish page must
        // not open a second time.
        view.element_ok[last] = false;
        host.draw();
        host.run(Duration.ofSeconds(3));
        assertTrue(Host.dialog() == null);
    }
}
