/*
 * Edits the profiles of a newly registered customer, expert and service provider, and checks that
 * each change shows up on the profile of the main screen. openEdit taps the profile's edit button,
 * builds the edit screen from the intent started for a result, and waits for the name field to
 * load. saveAndReturn saves, checks the result code and returned id, and hands that result to the
 * main screen with receiveResult. The customer's uploaded photo is also fetched back from the
 * profile endpoint, and the provider's save runs with its photos lost to check that the other
 * fields still arrive.
 */
package cysaza.homesalonapp.profileFrag;

import static cysaza.homesalonapp.fragment.ProfileFragmentTest.losePhotos;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.openProfile;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.pickPhoto;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.register;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.login_register.SQLiteHandler;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * All three roles get the same address, so each profile's address text can be expected to
     * start with "9 Sea View, Colaba".
     */
    private static void fillAddress(Activity edit) {
        set(edit, R.id.add_eaddress, "9 Sea View");
        set(edit, R.id.add_earea, "Colaba");
        set(edit, R.id.add_ecity, "Mumbai");
        set(edit, R.id.add_estate, "Maharashtra");
        set(edit, R.id.add_ezipCode, "400005");
    }

    /** Taps the profile's edit button and starts the screen it asks for, once its form is filled in. */
    private static <T extends Activity> T openEdit(StartMainActivity main, Class<T> screen, Intent[] started) {
        main.findViewById(R.id.profile_edit_button).performClick();
        // started is a one-element array so the caller also keeps the request intent, which
        // saveAndReturn must pass back to the main screen.
        started[0] = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        T edit = Robolectric.buildActivity(screen, started[0]).setup().get();
        // The test types only after the name field is non-empty, that is, once the current profile
        // has been loaded into the form.
        Backend.waitFor(() -> text(edit, R.id.add_ename).length() > 0);
        return edit;
    }

    /** Saves, checks the result the screen returns, and hands it back to the main screen. */
    private static void saveAndReturn(StartMainActivity main, Activity edit, Intent started, int code, String key) {
        edit.findViewById(R.id.btn_edit_profile).performClick();
        Backend.waitFor(edit::isFinishing);
        assertEquals(code, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // The returned intent carries the user id under a role-specific key, and it must equal the
        // "post" value of the stored user row.
        assertEquals(new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("post"), result.getStringExtra(key));
        // Delivers the original request intent, the code and the result data to the main screen as
        // the edit screen's result.
        shadowOf(main).receiveResult(started, code, result);
    }

    @Test
    public void eachProfileIsEditedAndTheProfileShowsTheChange() throws Exception {
        Intent[] started = new Intent[1];
        StartMainActivity main = openProfile(register("customer"));
        assertEquals("PLEASE  COMPLETE EDIT PROFILE", text(main, R.id.profile_user_address));
        CustomerEditProfile customer = openEdit(main, CustomerEditProfile.class, started);
        fillAddress(customer);
        set(customer, R.id.add_earea, "");
        customer.findViewById(R.id.btn_edit_profile).performClick();
        assertNotNull(((EditText) customer.findViewById(R.id.add_earea)).getError());
        assertTrue(ShadowToast.showedToast("No Image Selected."));
        assertEquals("Fill Up the Filed", ShadowToast.getTextOfLatestToast());
        assertFalse(customer.isFinishing());

        pickPhoto(customer);
        set(customer, R.id.add_earea, "Colaba");
        // Each edit screen returns its own result code: 101 for customer, 102 for expert and 103
        // for service provider.
        saveAndReturn(main, customer, started[0], 101, "customerID");
        Backend.waitFor(() -> text(main, R.id.profile_user_address).startsWith("9 Sea View, Colaba"));
        // the picked photo reached the backend as an image it serves back
        String id = new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("post");
        JSONObject profile;
        // The profile endpoint answers with a JSON array; its first object carries the image URL
        // that is fetched next.
        try (InputStream in = new URL("https://salon-api.example/json/profile.php?client_id=" + id + "&type=customer").openStream()) {
            profile = new JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONObject(0);
        }
        try (InputStream in = new URL(profile.getString("image")).openStream()) {
            byte[] image = in.readAllBytes();
            // The image body must exceed 100 bytes and begin with the bytes 0xFF and 0xD8.
            assertTrue(image.length > 100 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8);
        }

        StartMainActivity expertMain = openProfile(register("expert"));
        ExpertEditProfile expert = openEdit(expertMain, ExpertEditProfile.class, started);
        fillAddress(expert);
        set(expert, R.id.add_eabout, "Threading and brows.");
        ((Spinner) expert.findViewById(R.id.spinner_mon_start)).setSelection(6);
        ((Spinner) expert.findViewById(R.id.spinner_mon_end)).setSelection(12);
        pickPhoto(expert);
        saveAndReturn(expertMain, expert, started[0], 102, "expertID");
        Backend.waitFor(() -> text(expertMain, R.id.profile_about).equals("Threading and brows."));
        Spinner hours = (Spinner) expertMain.findViewById(R.id.user_spinner_time);
        Backend.waitFor(() -> hours.getAdapter() != null && "Monday:\n\n12:00 PM to 06:00 PM".equals(hours.getAdapter().getItem(0)));

        StartMainActivity salonMain = openProfile(register("service_provider"));
        ServiceProEditProfile salon = openEdit(salonMain, ServiceProEditProfile.class, started);
        fillAddress(salon);
        set(salon, R.id.add_salon_ename, "Fresh Looks");
        ((Spinner) salon.findViewById(R.id.spinner_mon_start)).setSelection(6);
        pickPhoto(salon);
        // Dropping the picked photos makes encoding fail, but the save still finishes with code
        // 103 and shows the encoding toast.
        losePhotos(salon);
        saveAndReturn(salonMain, salon, started[0], 103, "serviceProID");
        assertTrue(ShadowToast.showedToast("Something Wrong while encoding photos"));
        Backend.waitFor(() -> text(salonMain, R.id.profile_salon_name).equals("Fresh Looks"));
        // The salon type comes from registration and is not changed by this edit.
        assertEquals("(Skin)", text(salonMain, R.id.profile_salon_type));
        Spinner salonHours = (Spinner) salonMain.findViewById(R.id.user_spinner_time);
        Backend.waitFor(() -> salonHours.getAdapter() != null && ((String) salonHours.getAdapter().getItem(0)).startsWith("Monday:\n\n12:00 PM to "));
    }
}
