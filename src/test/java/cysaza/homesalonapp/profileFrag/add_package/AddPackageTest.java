/*
 * Walks the add-package flow for a service provider and an expert: the profile's add button, the
 * services picker, both calendar pickers and the final save. The owner's packages are then read
 * back from the packages endpoint. The provider first gets four packages seeded through post, so
 * the form adds the fifth, and after that the add button only shows the limit toast. start and
 * addPackage share an Intent[1] holder so the intent started for a result can be handed back with
 * receiveResult.
 */
package cysaza.homesalonapp.profileFrag.add_package;

import static cysaza.homesalonapp.fragment.ProfileFragmentTest.losePhotos;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.openProfile;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.pickPhoto;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.post;
import static cysaza.homesalonapp.fragment.ProfileFragmentTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import cysaza.homesalonapp.profileFrag.add_package.small_list_service.AddServices;
import cysaza.homesalonapp.profileFrag.view_package.ViewExpertPackage;
import cysaza.homesalonapp.profileFrag.view_package.ViewServicePackage;

@RunWith(RobolectricTestRunner.class)
public class AddPackageTest {

    /**
     * The exact toast expected when the add button is tapped once the package limit is reached.
     */
    private static final String LIMIT = "No More Package Create\nBecause package limit over";

    /** Starts the screen the running activity asked for with this request code, and returns it with its intent. */
    private static <T extends Activity> T start(Activity from, Class<? extends T> screen, Intent[] started) {
        // Takes the next activity started for a result, checks its class, and builds that screen
        // from the same intent.
        started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // A wait on a condition that is true from the start; it follows each selection so that the
        // selection's effects are in place before the next step.
        Backend.waitFor(() -> true);
    }

    /** Fills the add-package form of a logged-in provider or expert and saves it. */
    private static void addPackage(StartMainActivity main, Class<? extends Activity> screen, int serviceLimit) {
        main.findViewById(R.id.addPackage).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(screen, open).setup().get();

        // A first save with nothing filled is expected to show both the image and service toasts
        // and keep the screen open.
        add.findViewById(R.id.btn_add_package).performClick();
        assertTrue(ShadowToast.showedToast("No Image Selected."));
        assertTrue(ShadowToast.showedToast("No Service Selected."));
        assertFalse(add.isFinishing());

        pickPhoto(add);
        ((EditText) add.findViewById(R.id.add_package_name)).setText("Fresh Glow " + serviceLimit);
        ((EditText) add.findViewById(R.id.add_package_price)).setText("2000");
        add.findViewById(R.id.female_package).performClick();

        Intent[] started = new Intent[1];
        // Tapping done in the services picker without adding anything returns a result that still
        // counts as no service selected.
        add.findViewById(R.id.relative_add_circle).performClick();
        AddServices none = start(add, AddServices.class, started);
        none.findViewById(R.id.btn_done).performClick();
        shadowOf(add).receiveResult(started[0], 101, shadowOf(none).getResultIntent());
        // Earlier toasts are cleared so that showedToast below sees only this save's toasts.
        ShadowToast.reset();
        add.findViewById(R.id.btn_add_package).performClick();
        assertTrue(ShadowToast.showedToast("No Service Selected."));
        assertFalse(add.isFinishing());

        add.findViewById(R.id.relative_add_circle).performClick();
        AddServices services = start(add, AddServices.class, started);
        Backend.waitFor(() -> services.findViewById(R.id.linear_add_services).getVisibility() == View.VISIBLE);
        // i runs from 0 to serviceLimit inclusive, one more add than the limit. For limit 7 that
        // is eight taps: the last one shows "No More Select Service", and exactly 7 services are
        // listed afterwards.
        for (int i = 0; i <= serviceLimit; i++) {
            select(services, R.id.spinner_services, i);
            services.findViewById(R.id.btn_add_service).performClick();
        }
        assertEquals("No More Select Service", ShadowToast.getTextOfLatestToast());
        services.findViewById(R.id.btn_done).performClick();
        shadowOf(add).receiveResult(started[0], 101, shadowOf(services).getResultIntent());
        Backend.waitFor(() -> true);
        assertEquals(serviceLimit, ((RecyclerView) add.findViewById(R.id.recyclerView_showServices)).getAdapter().getItemCount());

        // With price 2000 and a 10 percent discount, the saved package is expected to read amount
        // "10%" and discount_price "1800", since 2000 minus 200 is 1800.
        select(add, R.id.spinner_add_discount, 1);
        select(add, R.id.spinner_add_discount_type, 2);
        ((EditText) add.findViewById(R.id.add_amount_percentage)).setText("10");
        select(add, R.id.spinner_add_display_range, 1);
        // The second number of each pair only selects the expected picker: 102 for
        // StartCalendarActivity, 103 for EndCalendarActivity. Tapping circle_button accepts the
        // picker's date, which the test expects to be today for both fields.
        for (int[] date : new int[][]{{R.id.add_start_date, 102}, {R.id.add_end_date, 103}}) {
            add.findViewById(date[0]).performClick();
            Class<? extends Activity> picker = date[1] == 102 ? StartCalendarActivity.class : EndCalendarActivity.class;
            Activity calendar = start(add, picker, started);
            calendar.findViewById(R.id.circle_button).performClick();
            shadowOf(add).receiveResult(started[0], shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        }

        // Only the expert path drops its photos before saving, so only it shows the encoding
        // toast. Both paths still show the success toast and open the matching package list
        // screen.
        boolean expert = screen == AddExpertPackage.class;
        if (expert) losePhotos(add);
        add.findViewById(R.id.btn_add_package).performClick();
        Backend.waitFor(add::isFinishing);
        assertEquals(expert, ShadowToast.showedToast("Something Wrong while encoding photos"));
        assertEquals("Your Package Create Successfully", ShadowToast.getTextOfLatestToast());
        Class<?> list = screen == AddServicePackage.class ? ViewServicePackage.class : ViewExpertPackage.class;
        assertEquals(list.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    /** The owner's packages as the backend stand-in lists them. */
    private static JSONArray ownPackages(String type) throws Exception {
        // The owner id is the "post" value of the stored user row, the same value the profile
        // uses.
        String id = new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("post");
        try (InputStream in = new URL("https://salon-api.example/json/packages.php?client_id=" + id + "&type=" + type).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void providerAndExpertAddPackagesUpToTheFifth() throws Exception {
        // Today is formatted as yyyy-MM-dd, the form that start_date and end_date are compared
        // against.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        String provider = register("service_provider");
        StartMainActivity main = openProfile(provider);
        String id = new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("post");
        // Four packages are seeded directly, each with a name, a price and one service id, so the
        // package saved through the form becomes the fifth.
        for (int i = 1; i <= 4; i++) {
            post("add_packages", "service_pro_id", id, "package_name", "Seeded " + i, "price", "500", "service_id[0]", "501");
        }
        main = openProfile(provider);
        addPackage(main, AddServicePackage.class, 7);
        JSONArray packages = ownPackages("service_provider");
        assertEquals(5, packages.length());
        // Each list entry is itself an array whose first object is the package; index 4 is the
        // fifth, the one the form added.
        JSONObject added = packages.getJSONArray(4).getJSONObject(0);
        assertEquals("Fresh Glow 7", added.getString("package_name"));
        assertEquals("Female", added.getString("package_for"));
        assertEquals(7, added.getJSONArray("services").length());
        assertEquals("10%", added.getString("amount"));
        assertEquals("1800", added.getString("discount_price"));
        assertEquals(today, added.getString("start_date"));
        assertEquals(today, added.getString("end_date"));
        assertTrue(added.getString("image").endsWith(".jpg"));

        StartMainActivity fifth = openProfile(provider);
        // The tap is repeated inside the wait condition, so the check passes as soon as any tap
        // shows the limit toast.
        Backend.waitFor(() -> {
            fifth.findViewById(R.id.addPackage).performClick();
            return LIMIT.equals(ShadowToast.getTextOfLatestToast());
        });

        // The expert has no seeded packages, so its only package sits at index 0 and holds the
        // expert's limit of 5 services.
        addPackage(openProfile(register("expert")), AddExpertPackage.class, 5);
        assertEquals(5, ownPackages("expert").getJSONArray(0).getJSONObject(0).getJSONArray("services").length());
        assertEquals("calls sent in plain http", java.util.List.of(), Backend.server().plainCalls());
    }
}
