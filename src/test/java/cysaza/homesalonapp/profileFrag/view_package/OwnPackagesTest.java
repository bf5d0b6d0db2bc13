/*
 * Checks end to end that a service provider, and then an expert, can list, edit and delete their
 * own packages. Each screen is built from the intent the previous screen started, and the test
 * then waits until its list holds the expected number of rows. Rows are driven with raw touch
 * events on their edit and delete areas. Every change is checked by fetching the owner's packages
 * from the backend as JSON, keyed by the logged-in user's stored id.
 */
package cysaza.homesalonapp.profileFrag.view_package;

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
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.login_register.SQLiteHandler;

@RunWith(RobolectricTestRunner.class)
public class OwnPackagesTest {

    /**
     * Reads the id that the local user table keeps under the key "post"; it is sent as
     * service_pro_id or expert_id when posting and as client_id when fetching.
     */
    private static String clientId() {
        return new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("post");
    }

    /** The owner's packages as the backend stand-in lists them. */
    private static JSONArray ownPackages(String type) throws Exception {
        // Callers read a package as getJSONArray(0).getJSONObject(0), so the reply's entries are
        // themselves arrays whose first object is a package.
        try (InputStream in = new URL("https://salon-api.example/json/packages.php?client_id=" + clientId() + "&type=" + type).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Starts the activity the screen started last and waits until its package list is filled. */
    private static <T extends Activity> T openList(Activity from, Class<T> list, int rows) {
        // getNextStartedActivity takes the oldest started intent off Robolectric's queue, so each
        // call checks the next screen the given activity opened, and the class check fails at once
        // if that activity opened something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(list.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(list, intent).setup().get();
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recyclerView_view_package);
        // Waiting for the exact count rather than a minimum also catches a list that shows more
        // packages than the backend should hold.
        Backend.waitFor(() -> recycler.getAdapter().getItemCount() == rows);
        return screen;
    }

    private static View row(Activity list, int position) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView_view_package);
        recycler.scrollToPosition(position);
        Backend.waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends these touch events to the row at one of its areas, as a finger does. */
    private static void touch(View row, int id, int... actions) {
        View area = row.findViewById(id);
        for (int action : actions) {
            // Each event lands one pixel inside the area's top-left corner, using the area's
            // position within its parent, and goes to the whole row, so the row's own touch
            // handling decides what the touch means.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, area.getLeft() + 1, area.getTop() + 1, 0));
        }
    }

    private static void tap(View row, int id) {
        touch(row, id, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** A finger put down on the row's edit or delete area that then scrolls the list opens nothing. */
    private static void scrollFrom(Activity list, View row) {
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int id : new int[]{R.id.relative_btn_edit, R.id.relative_btn_delete}) {
            // ACTION_CANCEL is what a row receives when its list takes over the gesture for
            // scrolling; after it, neither area may finish the list or show a dialog.
            touch(row, id, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL);
        }
        assertFalse(list.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void providerAndExpertViewEditAndDeleteOwnPackages() throws Exception {
        StartMainActivity main = openProfile(register("service_provider"));
        for (String name : new String[]{"Keep Me", "Drop Me"}) {
            post("add_packages", "service_pro_id", clientId(), "package_name", name, "price", "2000", "package_for", "All",
                    "discount", "yes", "Discount_type", "amount", "amount", "300", "display_range", "no",
                    "service_id[0]", "501", "service_id[1]", "502");
        }
        main.findViewById(R.id.viewPackage).performClick();
        ViewServicePackage list = openList(main, ViewServicePackage.class, 2);
        View first = row(list, 0);
        assertEquals("Keep Me", ((TextView) first.findViewById(R.id.package_name)).getText().toString());
        // The shown price is the price minus the amount discount: 2000 - 300 = 1700, after the
        // rupee sign.
        assertEquals("\u20B9 1700", ((TextView) first.findViewById(R.id.package_price)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.linear_servi).getVisibility());
        first.findViewById(R.id.btn_view_service).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.linear_servi).getVisibility());
        assertTrue(((TextView) first.findViewById(R.id.service_name)).getText().toString().contains("Women's Haircut"));

        scrollFrom(list, first);
        tap(first, R.id.relative_btn_edit);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(EditServicePackage.class.getName(), open.getComponent().getClassName());
        EditServicePackage edit = Robolectric.buildActivity(EditServicePackage.class, open).setup().get();
        EditText price = (EditText) edit.findViewById(R.id.add_package_price);
        // The edit screen fills its fields from the backend after it opens, so the test waits
        // until the price appears.
        Backend.waitFor(() -> price.getText().length() > 0);
        assertEquals("300", ((EditText) edit.findViewById(R.id.add_amount_rupees)).getText().toString());
        Backend.waitFor(() -> true);
        // There are two rows, one for each of the two services (501 and 502) posted with every
        // package.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.recyclerView_showServices)).getChildCount());
        pickPhoto(edit);
        // A photo is picked and its file is then taken away, so encoding fails; the asserts below
        // show that the edit is still saved after that failure toast.
        losePhotos(edit);
        price.setText("2500");
        edit.findViewById(R.id.btn_edit_package).performClick();
        Backend.waitFor(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("Something Wrong while encoding photos"));
        assertEquals("Your Package Edit Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject edited = ownPackages("service_provider").getJSONArray(0).getJSONObject(0);
        assertEquals("2500", edited.getString("price"));
        // The 300 amount discount is kept and applied to the new price: 2500 - 300 = 2200.
        assertEquals("2200", edited.getString("discount_price"));
        assertEquals(2, edited.getJSONArray("services").length());

        // After saving, the edit screen opens the package list again, and the list still holds
        // both packages.
        list = openList(edit, ViewServicePackage.class, 2);
        tap(row(list, 1), R.id.relative_btn_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button2 is the negative button of the confirm dialog.
        confirm.findViewById(android.R.id.button2).performClick();
        int[] turns = {0};
        // The condition becomes true only once the dialog is gone and it has been checked more
        // than ten times, which gives a wrongly sent delete time to reach the backend before the
        // count is read.
        Backend.waitFor(() -> !confirm.isShowing() && ++turns[0] > 10);
        assertEquals(2, ownPackages("service_provider").length());
        assertFalse(list.isFinishing());

        tap(row(list, 1), R.id.relative_btn_delete);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Confirming with button1 deletes the second package and finishes the list, which then
        // starts a new list that shows only the first package.
        Backend.waitFor(list::isFinishing);
        assertEquals("Package Delete Successfully", ShadowToast.getTextOfLatestToast());
        JSONArray left = ownPackages("service_provider");
        assertEquals(1, left.length());
        assertEquals("Keep Me", left.getJSONArray(0).getJSONObject(0).getString("package_name"));
        openList(list, ViewServicePackage.class, 1);

        // clientId() is read after this registration, so the expert package is posted under the
        // newly registered user.
        main = openProfile(register("expert"));
        post("add_expert_packages", "expert_id", clientId(), "package_name", "Home Facial", "price", "1200",
                "discount", "no", "display_range", "no", "service_id[0]", "541");
        main.findViewById(R.id.viewPackage).performClick();
        ViewExpertPackage experts = openList(main, ViewExpertPackage.class, 1);
        scrollFrom(experts, row(experts, 0));
        tap(row(experts, 0), R.id.relative_btn_edit);
        EditExpertPackage editExpert = Robolectric.buildActivity(EditExpertPackage.class, shadowOf(experts).getNextStartedActivity()).setup().get();
        EditText name = (EditText) editExpert.findViewById(R.id.add_package_name);
        Backend.waitFor(() -> name.getText().length() > 0);
        Backend.waitFor(() -> true);
        assertEquals(1, ((RecyclerView) editExpert.findViewById(R.id.recyclerView_showServices)).getChildCount());
        // Toasts from the provider part are cleared, so the photo-encoding check below can only
        // match a toast from this edit.
        ShadowToast.reset();
        pickPhoto(editExpert);
        losePhotos(editExpert);
        name.setText("Home Facial Deluxe");
        editExpert.findViewById(R.id.btn_edit_package).performClick();
        Backend.waitFor(editExpert::isFinishing);
        assertTrue(ShadowToast.showedToast("Something Wrong while encoding photos"));
        JSONObject expertPackage = ownPackages("expert").getJSONArray(0).getJSONObject(0);
        assertEquals("Home Facial Deluxe", expertPackage.getString("package_name"));
        // The edit kept the package's single service, 541, which the backend names Fruit Facial.
        assertEquals("Fruit Facial", expertPackage.getJSONArray("services").getJSONObject(0).getString("service_name"));

        experts = openList(editExpert, ViewExpertPackage.class, 1);
        tap(row(experts, 0), R.id.relative_btn_delete);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Backend.waitFor(experts::isFinishing);
        assertEquals(0, ownPackages("expert").length());
    }
}
