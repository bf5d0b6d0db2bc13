package cysaza.homesalonapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.OrderScreens;
import cysaza.homesalonapp.StartMainActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private static RecyclerView ordersOf(String email, int listId) {
        StartMainActivity main = OrderScreens.mainOnTab(email, "History");
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    @Test
    public void aCustomerSeesTheirOrdersOrTheNoOrderMessage() {
        RecyclerView list = ordersOf("customer@example.com", R.id.recyclerView_order_customer);
        Backend.waitFor(() -> OrderScreens.row(list, "Party makeup at home") != null);
        String row = OrderScreens.texts(OrderScreens.row(list, "Party makeup at home"));
        assertTrue(row, row.contains("Date : ") && row.contains("(11 : 00 AM)") && row.contains("₹ "));

        StartMainActivity main = OrderScreens.mainOnTab("new@example.com", "History");
        TextView message = (TextView) main.findViewById(R.id.default_error);
        Backend.waitFor(() -> message.getText().length() > 0);
        assertEquals("No Any Order Generate", message.getText().toString());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView_order_customer)).getAdapter().getItemCount());
    }

    @Test
    public void anExpertAndAServiceProviderSeeTheirOrdersWithPastMobilesMasked() {
        RecyclerView expert = ordersOf("expert@example.com", R.id.recyclerView_order_expert);
        Backend.waitFor(() -> OrderScreens.row(expert, "(Priya's Party Makeup)") != null && OrderScreens.row(expert, "(Priya's Facial at Home)") != null);
        // the party makeup was 20 days ago: only the first two digits; the facial is in 5 days: the full number
        String past = OrderScreens.texts(OrderScreens.row(expert, "(Priya's Party Makeup)"));
        String coming = OrderScreens.texts(OrderScreens.row(expert, "(Priya's Facial at Home)"));
        assertTrue(past, past.contains("MO : 98********") && past.contains("Ananya Rao"));
        assertTrue(coming, coming.contains("MO : 9876543210"));

        RecyclerView salon = ordersOf("salon@example.com", R.id.recyclerView_order_servicePro);
        Backend.waitFor(() -> OrderScreens.row(salon, "(Ritu's Signature Cut & Style)") != null);
        assertFalse(OrderScreens.texts(salon).contains("Priya's"));
        assertNotNull(OrderScreens.row(salon, "MO : 9876543210"));
    }
}
