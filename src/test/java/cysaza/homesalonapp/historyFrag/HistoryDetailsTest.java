/*
 * Drives the order history screens under Robolectric against the test backend: a customer's My
 * Orders list, one order's details, and the redirect when no one is logged in. The first test goes
 * from a list row to a tap to the started Intent, then builds HistoryDetails from that same
 * Intent, so the "rankID" extra is what links the two screens. The second test creates its own
 * customer and orders through ProfileFragmentTest.post and opens the details with a hand-built
 * Intent. Server data arrives asynchronously, so each read of it waits on a view that fills only
 * once the reply is shown.
 */
package cysaza.homesalonapp.historyFrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONObject;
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
import cysaza.homesalonapp.fragment.ProfileFragmentTest;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.sub_menu.HistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsTest {

    @Test
    public void tappingAnOrderInMyOrdersOpensItsDetails() {
        Backend.logIn("customer@example.com");
        HistoryActivity orders = Robolectric.setupActivity(HistoryActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView_order_customer);
        // The list is empty right after setup, so rows are looked up only once the adapter reports
        // at least one.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        String row = Screens.texts(Screens.row(list, "Weekend pampering"));
        assertTrue(row, row.contains("payumoney (success)"));

        // Tapping does not switch screens by itself; the test reads the Intent the list activity
        // tried to start and checks its target and "rankID" extra.
        Screens.tap(list, Screens.row(list, "Weekend pampering"));
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals(HistoryDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("7310002", open.getStringExtra("rankID"));

        // The details screen is built from the captured Intent, so it loads exactly the order that
        // was tapped.
        HistoryDetails details = Robolectric.buildActivity(HistoryDetails.class, open).setup().get();
        TextView total = (TextView) details.findViewById(R.id.grand_total);
        // The grand total is the last value to be filled, and the other fields are read only after
        // it is non-empty.
        Backend.waitFor(() -> total.getText().length() > 0);
        assertEquals("Date : " + LocalDate.now().plusDays(5), Screens.text(details, R.id.booking_date));
        assertEquals("Time : 05 : 30 PM", Screens.text(details, R.id.booking_time));
        assertEquals("Ananya Rao", Screens.text(details, R.id.bill_name));
        assertEquals("98 765 43210", Screens.text(details, R.id.bill_mobile));
        // Ritu's cut 1200 + Priya's facial 1500 + two haircuts of 500 = 3700, tax 18% = 666
        assertEquals("₹ 666", Screens.text(details, R.id.service_tax));
        // The total is the 3700 subtotal plus the 666 tax: 3700 + 666 = 4366.
        assertEquals("₹ 4366", total.getText().toString());
        RecyclerView lines = (RecyclerView) details.findViewById(R.id.recyclerView_by_order_details);
        // The two identical haircuts share one line priced "₹ 500 * 2" and totalling ₹ 1000, so
        // the order shows three lines.
        assertEquals(3, lines.getAdapter().getItemCount());
        String haircut = Screens.texts(Screens.row(lines, "Women's Haircut"));
        assertTrue(haircut, haircut.contains("₹ 500 * 2") && haircut.contains("₹ 1000"));

        // back from My Orders goes to the main screen
        orders.onBackPressed();
        assertEquals(StartMainActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTwoDigitMobileShowsOnPastTodaysAndUpcomingOrders() throws Exception {
        // The new customer's client_id, taken from the JSON reply, is the cust_id of every order
        // added below.
        String id = new JSONObject(ProfileFragmentTest.post("add_customer", "customer_name", "Short Mobile", "phone_no", "98",
                "email", "two-digits@fresh.example", "password", Backend.PASSWORD)).getString("client_id");
        Backend.logIn("two-digits@fresh.example");
        // An order 3 days in the past expects the two digits followed by eight asterisks; today's
        // and the upcoming order expect the bare "98".
        String[][] cases = {{"-3", "98********"}, {"0", "98"}, {"3", "98"}};   // days from today, mobile shown
        for (String[] c : cases) {
            // Each pass books package 1003 dated the case's offset from today, and the returned
            // ran_Id opens that order's details.
            String ran = new JSONObject(ProfileFragmentTest.post("add_order", "cust_id", id, "package_type", "package",
                    "package_id", "1003", "qty", "1", "order_date", LocalDate.now().plusDays(Integer.parseInt(c[0])).toString(),
                    "order_name", "Spa weekend")).getString("ran_Id");
            HistoryDetails details = Robolectric.buildActivity(HistoryDetails.class, new Intent().putExtra("rankID", ran)).setup().get();
            RecyclerView lines = (RecyclerView) details.findViewById(R.id.recyclerView_by_order_details);
            // The mobile fields are checked only after the detail rows arrive, so they hold the
            // loaded order's values.
            Backend.waitFor(() -> lines.getAdapter().getItemCount() > 0);
            assertEquals(c[1], Screens.text(details, R.id.ser_mobile));
            assertEquals(c[1], Screens.text(details, R.id.bill_mobile));
        }
    }

    @Test
    public void myOrdersOpensTheLoginScreenForALoggedOutSession() {
        // The session flag is cleared before the screen is built, so its start-up sees a
        // logged-out user and starts LoginActivity.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        HistoryActivity orders = Robolectric.setupActivity(HistoryActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }
}
