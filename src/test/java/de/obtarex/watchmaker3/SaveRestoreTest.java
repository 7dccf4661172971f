/*
 * Checks that a game comes back whole in a new MainActivity after the first one is destroyed: a
 * back screw that is set and screwed in, the front side shown, the parts' visibility, a front
 * part's position, the status line and the state_saved entry in the activity's preferences.
 */
package de.obtarex.watchmaker3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {

    @Test
    public void aGameLeftOnTheFrontComesBackWholeInANewActivity() {
        Host host = Host.start();
        BaseView view = host.baseView;
        // The screw is put straight on its target and tapped, so it is selected when the
        // screwdriver turns it in.
        int screw = Elements.findElement(true, R.drawable.hinten_gesperrfeder_schraube);
        float x = view.target_points[screw][0], y = view.target_points[screw][1];
        view.actual_points[screw][0] = x;
        view.actual_points[screw][1] = y;
        host.draw();
        host.tap(x, y);
        host.click(R.id.imageButtonScrewdriver);
        host.run(Duration.ofSeconds(3));
        assertTrue(view.element_ok_back[screw] && view.screw_locked_back[screw]);
        host.click(R.id.imageButtonFlip);
        host.run(Duration.ofSeconds(1));
        assertFalse(view.showsBack());
        // The state must outlast this destroy, since the next Host.start builds a new activity
        // that has only what was stored.
        host.controller.pause().stop().destroy();

        Host again = Host.start();
        BaseView restored = again.baseView;
        assertFalse(restored.showsBack());
        int trieb = Elements.findElement(false, R.drawable.vorne_trieb);
        assertEquals(View.VISIBLE, restored.views_front[trieb].getVisibility());
        // The front is shown, so the back's screw view is hidden even though the screw is kept set
        // and locked.
        assertEquals(View.INVISIBLE, restored.views_back[screw].getVisibility());
        assertTrue(restored.element_ok_back[screw]);
        assertTrue(restored.screw_locked_back[screw]);
        assertEquals(view.actual_points_front[trieb][0], restored.actual_points_front[trieb][0], 1e-6f);
        // The count in brackets reads 1 here, where the opening alone leaves it at 0, so the one
        // screw set on the back was kept.
        assertTrue(again.statusLine(), again.statusLine().startsWith("0 / 23 (1 / "));
        assertEquals("OK", again.activity.getPreferences(Context.MODE_PRIVATE).getString("state_saved", "NOTOK"));
    }
}
