/*
 * Robolectric tests that check the launcher list's three entries in order, the screen a tapped
 * entry starts, and that Up on each screen starts the launcher with CLEAR_TOP and finishes the
 * screen. Each test builds its activity through setupActivity, so onCreate, onStart and onResume
 * have run before any assertion. The test then reads what was started from the activity shadow's
 * queue.
 */
package com.mivorio.dev604137.app599506;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheScreensAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The list is taken as the first child of the content frame, so the test expects the
        // launcher to set a bare ListView as its content view.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(3, list.getCount());
        assertEquals(activity.getString(R.string.Gallery137960_activity_title), list.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.Custompage604762_activity_title), list.getItemAtPosition(1));
        assertEquals(activity.getString(R.string.Custompage604763_activity_title), list.getItemAtPosition(2));

        // Tapping position 0 must start the gallery screen, the entry whose title is asserted
        // first above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Gallery137960.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upOnEachScreenReturnsToTheLauncher() {
        for (Class<? extends MivorioActivity> screen :
                java.util.List.of(Gallery137960.class, Custompage604762.class, Custompage604763.class)) {
            MivorioActivity activity = Robolectric.setupActivity(screen);
            ActionBar actionBar = activity.getSupportActionBar();
            assertTrue(actionBar.isShowing());
            assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // android.R.id.home is the id of the action bar's Up button, and the handler must
            // report it as consumed.
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
    }
}
