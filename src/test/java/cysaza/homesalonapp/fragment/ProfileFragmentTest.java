/*
 * Robolectric tests for the Profile tab, together with static helpers that other tests call.
 * openProfile logs an account in and lands on the Profile page. register and post create data
 * directly on the backend over HTTP. pickPhoto answers an edit screen's gallery request with a
 * PNG, and losePhotos removes the cached copies of picked photos. The tests check what each kind
 * of account's profile shows and hides, and that a session ended elsewhere sends the Profile tab
 * to login. The serial counter is shared by register and pickPhoto, so emails, phone numbers and
 * content URIs do not repeat within a run.
 */
package cysaza.homesalonapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.Screens;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.login_register.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /** Logs in with a seeded account, opens the main screen on its Profile tab and waits for the profile. */
    public static StartMainActivity openProfile(String email) {
        // The stored login flag is cleared first, so the main screen starts from the session that
        // logIn sets up for this email.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        StartMainActivity main = Robolectric.buildActivity(StartMainActivity.class, Backend.logIn(email)).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        // The Profile page is found by its title; setCurrentItem with false switches at once,
        // without animating.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Profile".equals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i, false);
        }
        // An @ in the email field shows that the profile reply has filled the screen.
        Backend.waitFor(() -> text(main, R.id.profile_user_email).contains("@"));
        return main;
    }

    /**
     * Seeded from the clock modulo 100,000,000 so that runs started at different times use
     * different emails. It stays under nine digits, which %09d pads: a serial of 12345 gives the
     * phone number 7000012345.
     */
    private static long serial = System.currentTimeMillis() % 100_000_000L;

    /** Registers a new account of this type (customer, expert, service_provider) on the stand-in; returns its email. */
    public static String register(String type) {
        String n = String.valueOf(++serial), email = type + n + "@fresh.example";
        // Picks the name field for the kind of account: customer_name, expert_name, or owner_name
        // for a service provider.
        String name = type.equals("customer") ? "customer_name" : type.equals("expert") ? "expert_name" : "owner_name";
        // A service provider is posted to add_service_provider and any other kind to add_ followed
        // by the kind. The serial is incremented before both the email and the phone number use
        // it.
        post(type.equals("service_provider") ? "add_service_provider" : "add_" + type, name, "Fresh " + type,
                "salon_type", "2", "phone_no", "7" + String.format("%09d", serial), "email", email, "password", Backend.PASSWORD);
        return email;
    }

    /** POSTs a form straight to the backend stand-in (test setup) and returns the reply. */
    public static String post(String endpoint, String... form) {
        Backend.server();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://salon-api.example/json/" + endpoint + ".php").openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // form is read as name and value pairs, so it must have an even length.
            for (int i = 0; i < form.length; i += 2) {
                // Names and values are URL-encoded as UTF-8 and joined with = and &, as in an HTML
                // form body.
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            // The body is written and its stream closed before the reply is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError, so callers fail the test without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** A 2x2 PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");

    /**
     * Taps the photo button of an edit screen and answers the gallery with a PNG from the content
     * resolver; the first time in a test the screen asks for the storage permission, which is granted.
     */
    public static void pickPhoto(Activity screen) {
        String read = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        // Each call uses a new content URI, so no earlier registered stream is read again.
        Uri photo = Uri.parse("content://media/external/images/media/" + (++serial));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        // Permission is checked before the tap because granting it below changes the answer for
        // later calls in the same test.
        boolean granted = screen.checkSelfPermission(read) == PackageManager.PERMISSION_GRANTED;
        screen.findViewById(R.id.ivGallery).performClick();
        if (!granted) {
            // Without permission the first request started is the permission prompt with request
            // code 123; once the permission is granted, the result is passed back to the screen by
            // hand.
            assertEquals(123, shadowOf(screen).getNextStartedActivityForResult().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
            screen.onRequestPermissionsResult(123, new String[]{read}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery intent is answered with RESULT_OK and the registered URI as data, so the
        // screen reads the PNG registered above.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Deletes the files that picked photos were copied to, as when a picked file can no longer be read. */
    public static void losePhotos(Activity screen) {
        // Only cache files whose names start with photo_ are deleted.
        for (File copy : screen.getCacheDir().listFiles((dir, name) -> name.startsWith("photo_"))) copy.delete();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindOfUserSeesTheirOwnProfile() {
        StartMainActivity main = openProfile("customer@example.com");
        assertEquals("Ananya Rao", text(main, R.id.profile_user_name));
        assertEquals("12 Palm Grove, Hill Road, Bandra, Mumbai, Maharashtra (400050).", text(main, R.id.profile_user_address));
        // The mobile number is shown in groups of 2, 3 and 5 digits.
        assertEquals("98 765 43210", text(main, R.id.profile_user_mobile));
        assertEquals(View.GONE, main.findViewById(R.id.layout_all_time).getVisibility());
        // A customer profile hides both the hours block and the floating button.
        assertEquals(View.GONE, main.findViewById(R.id.fab_frame_layout).getVisibility());

        main = openProfile("expert@example.com");
        assertEquals("Priya Sharma", text(main, R.id.profile_user_name));
        assertTrue(text(main, R.id.profile_about).startsWith("Celebrity makeup artist"));
        Spinner hours = (Spinner) main.findViewById(R.id.user_spinner_time);
        Backend.waitFor(() -> hours.getAdapter() != null);
        assertEquals(7, hours.getAdapter().getCount());
        assertEquals("Monday:\n\n10:00 AM to 07:00 PM", hours.getAdapter().getItem(0));
        // Seven entries run from Monday to Sunday, and a closed day reads "closed to closed".
        assertEquals("Sunday:\n\nclosed to closed", hours.getAdapter().getItem(6));
        assertEquals(View.GONE, main.findViewById(R.id.profile_salon_name).getVisibility());
        // An expert profile hides the salon name and shows the floating button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_frame_layout).getVisibility());

        main = openProfile("salon@example.com");
        assertEquals("Ritu Malhotra", text(main, R.id.profile_user_name));
        assertEquals("Ritu's Beauty Parlour", text(main, R.id.profile_salon_name));
        // The salon type is shown in parentheses.
        assertEquals("(Hair)", text(main, R.id.profile_salon_type));
        assertEquals("Family salon for hair and beauty since 2009.", text(main, R.id.profile_about));
    }

    @Test
    public void aSessionLoggedOutElsewhereOpensTheLoginScreenOnTheProfileTab() {
        StartMainActivity main = Screens.mainOnTab("customer@example.com", "Home");
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        // Tab 4 is Profile; with the session ended, switching to it must start LoginActivity.
        Screens.tab(main, 4);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
