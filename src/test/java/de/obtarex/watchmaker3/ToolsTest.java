/*
 * Checks the desk tools on the back side after the opening: selecting and clearing with taps,
 * setting parts in their turn, rotating, the tweezer's nudges, the screwdriver, stepping to the
 * next part and the hint. A fresh Host is started before each test; parts are found on the back by
 * their drawable and worked through Host taps, drags and toolbar clicks, after which BaseView's
 * fields and the latest toast are checked.
 */
package de.obtarex.watchmaker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Both are set anew by start before each test.
     */
    private Host host;
    private BaseView view;

    @Before
    public void start() {
        host = Host.start();
        view = host.baseView;
    }

    /**
     * The part's index on the back side.
     */
    private int part(int drawable) {
        return Elements.findElement(true, drawable);
    }

    private void assertMessage(int text) {
        assertEquals(host.activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * False when tapOn can't select the part, otherwise it is dragged onto its target point.
     */
    private boolean moveToTarget(int e) {
        return host.moveTo(e, view.target_points[e][0], view.target_points[e][1]);
    }

    /** A point on the desk that no part can be picked at. */
    private float[] emptySpot() {
        // Scans a grid from -1.2 to 1.2 across and -0.6 to 0.6 down, in steps of 0.1 plate units,
        // and returns the first point where no part can be picked.
        for (float x = -1.2f; x <= 1.2f; x += 0.1f) {
            for (float y = -0.6f; y <= 0.6f; y += 0.1f) {
                boolean free = true;
                for (int k = 0; k < view.elements.length; k++) free &= !host.picks(k, x, y);
                if (free) return new float[]{x, y};
            }
        }
        throw new AssertionError("no empty spot on the desk");
    }

    @Test
    public void aTapSelectsAPartAndATapOnTheEmptyDeskClearsIt() {
        int wheel = part(R.drawable.hinten_zahnrad_1);
        assertTrue(host.tapOn(wheel));
        // Selecting a part switches the tool to MOVE; a tap on the empty desk clears the selection
        // to -1 and goes back to SELECT.
        assertEquals(view.MOVE, view.getTool());
        float[] spot = emptySpot();
        host.tap(spot[0], spot[1]);
        assertEquals(-1, view.selected);
        assertEquals(BaseView.SELECT, view.getTool());
    }

    @Test
    public void movingSetsAPartOnlyWhenItsTurnHasComeAndLostPartsComeBack() throws Exception {
        int wheel1 = part(R.drawable.hinten_zahnrad_1), wheel2 = part(R.drawable.hinten_zahnrad_2);
        // wheel1 may be set first, and setting it shows the position_ok toast.
        assertTrue(moveToTarget(wheel1));
        assertTrue(view.element_ok[wheel1]);
        assertMessage(R.string.position_ok);

        int jewel = part(R.drawable.hinten_unruhstein);
        // The jewel's turn has not come: it is refused with teil_noch_nicht_hier and left
        // move_a_bit_amount short of its target on x.
        assertTrue(moveToTarget(jewel));
        assertFalse(view.element_ok[jewel]);
        assertMessage(R.string.teil_noch_nicht_hier);
        assertEquals(view.target_points[jewel][0] - view.move_a_bit_amount, view.actual_points[jewel][0], 1e-4f);

        assertTrue(moveToTarget(wheel2));
        assertTrue(view.element_ok[wheel2]);
        // Once wheel2 is set too, wheel1 is held fast: the move is refused with teil_fest and it
        // stays exactly on its target.
        assertTrue(host.moveTo(wheel1, 0.5f, 0.5f));
        assertMessage(R.string.teil_fest);
        assertEquals(view.target_points[wheel1][0], view.actual_points[wheel1][0], 0f);

        int pin = part(R.drawable.hinten_platinen_stift_1);
        // The pin is dragged 0.5 past the desk's right edge.
        assertTrue(host.moveTo(pin, view.desk_right_norm + 0.5f, 0f));
        assertTrue(view.actual_points[pin][0] > view.desk_right_norm);
        float[] spot = emptySpot();
        host.tap(spot[0], spot[1]);
        Thread.sleep(150);
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        // After the selection is cleared and the sides are flipped there and back, the pin lies
        // inside the desk again.
        assertTrue(view.actual_points_back[pin][0] < view.desk_right_norm);
    }

    @Test
    public void rotatingTurnsThePartByTheDragAndSetsItAtItsAngle() {
        int pin = part(R.drawable.hinten_platinen_stift_1);
        assertTrue(moveToTarget(pin));
        assertFalse(view.element_ok[pin]);
        host.click(R.id.imageButtonRotate);
        assertEquals(view.ROTATE, view.getTool());
        // turn is the angle still to go, folded into -180 to 180; dividing it by rotate_fast gives
        // a drag that turns the part exactly onto its target angle. Example: 350 against a target
        // of 10 gives 340, folded to -20.
        float turn = view.actual_angles[pin] - view.target_angles[pin];
        if (turn > 180) turn -= 360;
        if (turn < -180) turn += 360;
        float dx = turn / view.rotate_fast;
        host.drag(0f, 0f, dx, 0f);
        assertTrue(view.element_ok[pin]);
        assertEquals(view.target_angles[pin], view.actual_angles[pin], 0.01f);
    }

    @Test
    public void theTweezerNudgesTheSelectedPartTowardsTheEdgeTapped() {
        int wheel = part(R.drawable.hinten_zahnrad_1);
        assertTrue(host.tapOn(wheel));
        host.click(R.id.imageButtonTweezer);
        // Each tap at an edge nudges the selected part one tweezer_offset towards it: left once
        // and right twice leave x one step right of where it began, and up then down bring y back.
        float x = view.actual_points[wheel][0], y = view.actual_points[wheel][1], step = view.tweezer_offset;
        host.tap(-1.2f, 0f);
        assertEquals(x - step, view.actual_points[wheel][0], 1e-6f);
        host.tap(1.2f, 0f);
        host.tap(1.2f, 0f);
        assertEquals(x + step, view.actual_points[wheel][0], 1e-6f);
        host.tap(0f, -0.8f);
        assertEquals(y - step, view.actual_points[wheel][1], 1e-6f);
        host.tap(0f, 0.8f);
        assertEquals(y, view.actual_points[wheel][1], 1e-6f);
    }

    @Test
    public void theScrewdriverTurnsASetScrewInAndOutAndRefusesOtherParts() {
        int screw = part(R.drawable.hinten_gesperrfeder_schraube);
        // A screw on its target is set; the screwdriver then turns it in within three seconds, and
        // with the screw selected again a second use turns it out.
        assertTrue(moveToTarget(screw));
        assertTrue(view.element_ok[screw]);
        host.click(R.id.imageButtonScrewdriver);
        host.run(Duration.ofSeconds(3));
        assertTrue(view.screw_locked[screw]);
        assertTrue(host.tapOn(screw));
        host.click(R.id.imageButtonScrewdriver);
        host.run(Duration.ofSeconds(3));
        assertFalse(view.screw_locked[screw]);

        // A part that is not a screw gets the no_screwdriver toast.
        assertTrue(host.tapOn(part(R.drawable.hinten_zahnrad_1)));
        host.click(R.id.imageButtonScrewdriver);
        assertMessage(R.string.no_screwdriver);
    }

    @Test
    public void selectNextStepsThroughThePartsByDistance() {
        int wheel = part(R.drawable.hinten_zahnrad_1);
        assertTrue(host.tapOn(wheel));
        // Each press selects another part; the first is the movable part nearest the wheel and the
        // second is no nearer.
        host.click(R.id.imageButtonSelectNext);
        int first = view.selected;
        host.click(R.id.imageButtonSelectNext);
        int second = view.selected;
        assertNotEquals(first, second);
        for (int e = 0; e < view.elements.length; e++) {
            if (!view.is_static[e] && e != wheel) assertTrue(view.names[e], distance(wheel, first) <= distance(wheel, e));
        }
        assertTrue(distance(wheel, first) <= distance(wheel, second));
    }

    /**
     * The distance is |dx| + |dy| in plate units.
     */
    private float distance(int a, int b) {
        return Math.abs(view.actual_points[a][0] - view.actual_points[b][0]) + Math.abs(view.actual_points[a][1] - view.actual_points[b][1]);
    }

    @Test
    public void theHintMarksAPartAndItsPlaceAndASecondPressGivesTheToolBack() {
        assertTrue(host.tapOn(part(R.drawable.hinten_zahnrad_1)));
        // The hint marks a part in hint_element and shows v_hint_move; the second press hides it
        // and gives back MOVE, the tool the selected wheel had.
        host.click(R.id.imageButtonHint);
        assertEquals(view.HINT, view.getTool());
        assertTrue(view.isShowingHint() && view.hint_element >= 0);
        assertEquals(View.VISIBLE, view.v_hint_move.getVisibility());
        host.click(R.id.imageButtonHint);
        assertFalse(view.isShowingHint());
        assertEquals(View.INVISIBLE, view.v_hint_move.getVisibility());
        assertEquals(view.MOVE, view.getTool());
    }
}
