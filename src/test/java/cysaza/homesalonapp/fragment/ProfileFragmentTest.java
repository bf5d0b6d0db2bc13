package cysaza.homesalonapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.login_register.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /** Logs in with a seeded account, opens the main screen on its Profile tab and waits for the profile. */
    public static StartMainActivity openProfile(String email) {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        StartMainActivity main = Robolectric.buildActivity(StartMainActivity.class, Backend.logIn(email)).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Profile".equals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i, false);
        }
        Backend.waitFor(() -> text(main, R.id.profile_user_email).contains("@"));
        return main;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindOfUserSeesTheirOwnProfile() {
        StartMainActivity main = openProfile("customer@example.com");
        assertEquals("Ananya Rao", text(main, R.id.profile_user_name));
        assertEquals("12 Palm Grove, Hill Road, Bandra, Mumbai, Maharashtra (400050).", text(main, R.id.profile_user_address));
        assertEquals("98 765 43210", text(main, R.id.profile_user_mobile));
        assertEquals(View.GONE, main.findViewById(R.id.layout_all_time).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab_frame_layout).getVisibility());

        main = openProfile("expert@example.com");
        assertEquals("Priya Sharma", text(main, R.id.profile_user_name));
        assertTrue(text(main, R.id.profile_about).startsWith("Celebrity makeup artist"));
        Spinner hours = (Spinner) main.findViewById(R.id.user_spinner_time);
        Backend.waitFor(() -> hours.getAdapter() != null);
        assertEquals(7, hours.getAdapter().getCount());
        assertEquals("Monday:\n\n10:00 AM to 07:00 PM", hours.getAdapter().getItem(0));
        assertEquals("Sunday:\n\nclosed to closed", hours.getAdapter().getItem(6));
        assertEquals(View.GONE, main.findViewById(R.id.profile_salon_name).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_frame_layout).getVisibility());

        main = openProfile("salon@example.com");
        assertEquals("Ritu Malhotra", text(main, R.id.profile_user_name));
        assertEquals("Ritu's Beauty Parlour", text(main, R.id.profile_salon_name));
        assertEquals("(Hair)", text(main, R.id.profile_salon_type));
        assertEquals("Family salon for hair and beauty since 2009.", text(main, R.id.profile_about));
    }
}
