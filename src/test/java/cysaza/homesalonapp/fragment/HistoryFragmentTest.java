/*
 * Robolectric tests for the History tab, which shows a different RecyclerView for each kind of
 * account: customer, expert or service provider. ordersOf opens the main screen on that tab for a
 * seeded account and checks that the list for that kind is visible. The tests then wait for rows
 * by their text, since orders load asynchronously. They cover the no-orders message, the masking
 * of mobile numbers on past orders, and the switch to the login screen when the session was ended
 * before the tab is shown.
 */
package cysaza.homesalonapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.Screens;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.login_register.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private static RecyclerView ordersOf(String email, int listId) {
        StartMainActivity main = Screens.mainOnTab(email, "History");
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    @Test
    public void aCustomerSeesTheirOrdersOrTheNoOrderMessage() {
        RecyclerView list = ordersOf("customer@example.com", R.id.recyclerView_order_customer);
        // Rows are found by text, and the wait lasts until the order's reply has filled the list.
        Backend.waitFor(() -> Screens.row(list, "Party makeup at home") != null);
        String row = Screens.texts(Screens.row(list, "Party makeup at home"));
        // A customer row shows the date, the time in parentheses and a rupee amount.
        assertTrue(row, row.contains("Date : ") && row.contains("(11 : 00 AM)") && row.contains("₹ "));

        StartMainActivity main = Screens.mainOnTab("new@example.com", "History");
        TextView message = (TextView) main.findViewById(R.id.default_error);
        Backend.waitFor(() -> message.getText().length() > 0);
        // An account without orders gets the message and an empty adapter.
        assertEquals("No Any Order Generate", message.getText().toString());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView_order_customer)).getAdapter().getItemCount());
    }

    @Test
    public void anExpertAndAServiceProviderSeeTheirOrdersWithPastMobilesMasked() {
        RecyclerView expert = ordersOf("expert@example.com", R.id.recyclerView_order_expert);
        Backend.waitFor(() -> Screens.row(expert, "(Priya's Party Makeup)") != null && Screens.row(expert, "(Priya's Facial at Home)") != null);
        // the party makeup was 20 days ago: only the first two digits; the facial is in 5 days: the full number
        String past = Screens.texts(Screens.row(expert, "(Priya's Party Makeup)"));
        String coming = Screens.texts(Screens.row(expert, "(Priya's Facial at Home)"));
        // The mask keeps the first two digits and puts stars in place of the rest: a ten-digit
        // number gives 98 followed by eight stars.
        assertTrue(past, past.contains("MO : 98********") && past.contains("Ananya Rao"));
        assertTrue(coming, coming.contains("MO : 9876543210"));

        RecyclerView salon = ordersOf("salon@example.com", R.id.recyclerView_order_servicePro);
        Backend.waitFor(() -> Screens.row(salon, "(Ritu's Signature Cut & Style)") != null);
        // The service provider's list holds only its own orders and none of the expert's.
        assertFalse(Screens.texts(salon).contains("Priya's"));
        assertNotNull(Screens.row(salon, "MO : 9876543210"));
    }

    @Test
    public void aPastOrderOfACustomerWithAOneDigitMobileShowsThatDigit() throws Exception {
        // Sets up directly on the backend a customer with a one-digit mobile and an order three
        // days in the past, so that the number is shorter than the part the mask keeps.
        String id = new JSONObject(ProfileFragmentTest.post("add_customer", "customer_name", "Short Mobile", "phone_no", "9",
                "email", "one-digit@fresh.example", "password", Backend.PASSWORD)).getString("client_id");
        ProfileFragmentTest.post("add_order", "cust_id", id, "package_type", "expert", "package_id", "1211", "qty", "1",
                "order_date", LocalDate.now().minusDays(3).toString(), "order_name", "Short mobile");
        RecyclerView orders = ordersOf("aarav@example.com", R.id.recyclerView_order_expert);
        Backend.waitFor(() -> Screens.row(orders, "Short Mobile") != null);
        // With one digit the row shows that digit followed by eight stars.
        assertNotNull(Screens.row(orders, "MO : 9********"));
    }

    @Test
    public void aSessionLoggedOutElsewhereOpensTheLoginScreenOnTheHistoryTab() {
        StartMainActivity main = Screens.mainOnTab("customer@example.com", "Home");
        // Clearing the login flag after the main screen is up acts as a logout done elsewhere;
        // switching to tab 3, History, must then start LoginActivity.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        Screens.tab(main, 3);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
