/*
 * Checks the state after the opening: every movable part lies off its target by more than
 * position_tolerance and is not set, neither side has all its movable parts on the diagonals, the
 * start dialog is showing, and the status line starts with nothing set.
 */
package de.obtarex.watchmaker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theOpeningScattersThePartsAndOpensTheStartDialog() {
        Host host = Host.start();
        BaseView view = host.baseView;
        for (int e = 0; e < view.elements.length; e++) {
            if (!view.is_static[e]) {
                // off is the larger of the x and y distances, so a part that is close on one axis
                // but far on the other still counts as off.
                float off = Math.max(Math.abs(view.actual_points[e][0] - view.target_points[e][0]),
                        Math.abs(view.actual_points[e][1] - view.target_points[e][1]));
                assertTrue(view.names[e] + " is still on its target", off > view.position_tolerance && !view.element_ok[e]);
            }
        }
        assertFalse("back parts all on the diagonals", onDiagonals(view.actual_points_back, view.is_static_back));
        assertFalse("front parts all on the diagonals", onDiagonals(view.actual_points_front, view.is_static_front));
        AlertDialog dialog = Host.dialog();
        assertNotNull(dialog);
        assertEquals(host.activity.getString(R.string.init_titel), Host.title(dialog));
        assertTrue(host.statusLine(), host.statusLine().startsWith("0 / 33 (0 / "));
    }

    /**
     * True only when every movable part has |x| equal to |y| within 0.01, that is, lies on y = x
     * or y = -x; the first part off them returns false. Example: (0.3, -0.305) is on, (0.3, 0.1)
     * is not.
     */
    private static boolean onDiagonals(float[][] points, boolean[] isStatic) {
        for (int e = 0; e < points.length; e++) {
            if (!isStatic[e] && Math.abs(Math.abs(points[e][0]) - Math.abs(points[e][1])) > 0.01f) return false;
        }
        return true;
    }
}
