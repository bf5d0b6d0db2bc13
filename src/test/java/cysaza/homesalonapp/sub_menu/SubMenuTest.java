/*
 * Opens two screens from the main screen's options menu as a logged-in customer and checks them.
 * The contact form is pre-filled from the profile, refuses an empty message and records a sent one
 * on the backend. The team pager fills from the backend, turns on its own and stops turning once
 * its activity is destroyed.
 */
package cysaza.homesalonapp.sub_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.sub_menu.our_team.OurTeam;

@RunWith(RobolectricTestRunner.class)
public class SubMenuTest {

    /**
     * Clicks the menu item on a freshly set up main screen and returns the intent it started, so
     * each test builds its screen as the app would start it.
     */
    private static Intent fromMainMenu(int item) {
        Backend.logIn("customer@example.com");
        StartMainActivity main = Robolectric.setupActivity(StartMainActivity.class);
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void contactUsSendsTheMessageWithTheProfileNameAndEmail() {
        ContactUs activity = Robolectric.buildActivity(ContactUs.class, fromMainMenu(R.id.action_contact_us)).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.input_name);
        EditText email = (EditText) activity.findViewById(R.id.input_email);
        Backend.waitFor(() -> email.getText().length() > 0);
        assertEquals("customer@example.com", email.getText().toString());
        assertTrue(name.getText().length() > 0);

        activity.findViewById(R.id.btn_send_now).performClick();
        // With no description, the send button only marks the field with an error and the screen
        // stays open.
        assertNotNull(((EditText) activity.findViewById(R.id.input_description)).getError());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.input_description)).setText("Please call me about a bridal booking.");
        activity.findViewById(R.id.btn_send_now).performClick();
        Backend.waitFor(activity::isFinishing);
        // The newest recorded message is taken, so messages stored by earlier sends do not matter.
        Map<String, String> kept = Backend.server().contactMessages().get(Backend.server().contactMessages().size() - 1);
        assertEquals("Please call me about a bridal booking.", kept.get("msg"));
        assertEquals("customer@example.com", kept.get("contact_email"));
    }

    @Test
    public void ourTeamShowsTheTeamInThePager() {
        ActivityController<OurTeam> team = Robolectric.buildActivity(OurTeam.class, fromMainMenu(R.id.action_our_team)).setup();
        ViewPager pager = (ViewPager) team.get().findViewById(R.id.pager);
        // Both the adapter count and an attached page are awaited, because the first page's views
        // are read right after.
        Backend.waitFor(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        TextView name = (TextView) pager.getChildAt(0).findViewById(R.id.our_team_name);
        assertTrue(name.getText().length() > 0);

        // the pager turns every three seconds until the screen is closed
        Backend.waitFor(() -> pager.getCurrentItem() == 1);
        team.pause().stop().destroy();
        // 3.5 seconds is more than one three-second turn, so a timer still running after destroy
        // would have moved the pager past item 1.
        long tick = System.currentTimeMillis() + 3500;
        Backend.waitFor(() -> System.currentTimeMillis() > tick);
        assertEquals(1, pager.getCurrentItem());
    }
}
