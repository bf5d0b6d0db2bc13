/*
 * Exercises the AddToCart screen over the SQLite cart table. Each test logs in, empties the table
 * and inserts products directly, then opens the screen to read its totals and rows or to tap its
 * buttons. Row lookups go through Screens.row, which scrolls the list until a row's texts contain
 * the given name. The tests cover the count buttons and totals, the delete confirmation, the 500
 * minimum before checkout, a zero-priced membership package, and counts kept across a rebind under
 * a comma-decimal locale.
 */
package cysaza.homesalonapp.add_to_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.Screens;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;

@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

    /** the image the catalogue screens store for a service without a picture */
    public static final String NO_IMAGE = "http://shop.example/administrator/images/services/";

    /**
     * Handle on the cart table, opened after login; it seeds rows and reads back what the screen
     * wrote.
     */
    private SQLiteCartHandler cart;

    @Before
    public void logInWithAnEmptyCart() {
        Backend.logIn("customer@example.com");
        cart = new SQLiteCartHandler(RuntimeEnvironment.getApplication());
        // Starting from an empty table keeps the row counts and totals checked below exact.
        cart.deleteAllProducts();
    }

    @Test
    public void theCartCountsDeletesWithConfirmationAndGoesOnToCheckoutFrom500() {
        cart.addAllProduct(new AddProduct("502", "Men's Haircut", "300", NO_IMAGE, "service", "", 1, 300f));
        cart.addAllProduct(new AddProduct("1202", "Priya's Facial at Home", "1500", NO_IMAGE, "expert", "201", 1, 1500f));
        AddToCart screen = Robolectric.setupActivity(AddToCart.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_by_add_to_cart);
        assertEquals(2, list.getAdapter().getItemCount());
        // One haircut at 300 plus one facial at 1500 gives 1800.0.
        assertEquals("₹ 1800.0", Screens.text(screen, R.id.all_total));

        View haircut = Screens.row(list, "Men's Haircut");
        // Raising the haircut count to 2 makes its row 300 * 2 = 600.0 and the grand total 600 +
        // 1500 = 2100.0.
        haircut.findViewById(R.id.cal_max).performClick();
        assertEquals("2", Screens.text(haircut, R.id.cart_package_count));
        assertEquals("₹ 300 * 2", Screens.text(haircut, R.id.cart_package_price));
        assertEquals("₹ 600.0", Screens.text(haircut, R.id.cart_package_total));
        assertEquals("₹ 2100.0", Screens.text(screen, R.id.all_total));
        // Two taps down from 2 leave 1, not 0, so the count stops at 1 and the total returns to
        // 1800.0.
        haircut.findViewById(R.id.cal_min).performClick();
        haircut.findViewById(R.id.cal_min).performClick();
        assertEquals("1", Screens.text(haircut, R.id.cart_package_count));
        assertEquals("₹ 1800.0", Screens.text(screen, R.id.all_total));

        // delete asks first: "no" keeps the row, OK deletes it and reopens the cart
        Screens.row(list, "Priya's Facial").findViewById(R.id.text_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this item?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // button2 is the dialog's negative button; both rows must still be in the table.
        ask.findViewById(android.R.id.button2).performClick();
        assertEquals(2, cart.getAllProducts().size());
        Screens.row(list, "Priya's Facial").findViewById(R.id.text_delete).performClick();
        // The positive button deletes the row, and the screen finishes and starts itself again;
        // that intent is captured to rebuild it.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(1, cart.getAllProducts().size());
        assertTrue(screen.isFinishing());
        Intent reopened = shadowOf(screen).getNextStartedActivity();

        // 300 is below the 500 minimum; two haircuts make 600
        screen = Robolectric.buildActivity(AddToCart.class, reopened).setup().get();
        // Only the 300 haircut remains after the delete.
        assertEquals("₹ 300.0", Screens.text(screen, R.id.all_total));
        screen.findViewById(R.id.cart_next).performClick();
        // Next below 500 only shows this toast and starts no screen.
        assertEquals("Minimum amount is should be 500", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        list = (RecyclerView) screen.findViewById(R.id.recyclerView_by_add_to_cart);
        // A second haircut makes 600, which passes the minimum; the checkout intent carries the
        // total as the string "600.0".
        Screens.row(list, "Men's Haircut").findViewById(R.id.cal_max).performClick();
        screen.findViewById(R.id.cart_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddtoCartNext.class.getName(), next.getComponent().getClassName());
        assertEquals("600.0", next.getStringExtra("total_price"));

        // With an emptied table, the screen must show the empty message and hide the next bar.
        cart.deleteAllProducts();
        screen = Robolectric.setupActivity(AddToCart.class);
        assertEquals("No item in cart", Screens.text(screen, R.id.volly_errors));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_cart_next).getVisibility());
    }

    @Test
    public void aFreeMembershipPackageLiftsTheMinimumAndHasNoCountButtons() {
        // A membership package priced "0.0": its row hides the count controls, and next still
        // opens checkout although the total is below 500.
        cart.addAllProduct(new AddProduct("53", "Gold Hair Spa", "0.0", NO_IMAGE, "meb_card_package", "", 1, 0f));
        AddToCart screen = Robolectric.setupActivity(AddToCart.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_by_add_to_cart);
        assertEquals(View.GONE, Screens.row(list, "Gold Hair Spa").findViewById(R.id.relativeUpDownPrice).getVisibility());
        screen.findViewById(R.id.cart_next).performClick();
        assertEquals(AddtoCartNext.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChangedCountSurvivesARebindAndFractionsWorkUnderACommaLocale() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, yet the totals below must keep the
        // point, as in "249.5".
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            cart.addAllProduct(new AddProduct("502", "Men's Haircut", "249.5", NO_IMAGE, "service", "", 1, 249.5f));
            AddToCart screen = Robolectric.setupActivity(AddToCart.class);
            assertEquals("₹ 249.5", Screens.text(screen, R.id.all_total));
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView_by_add_to_cart);
            Screens.row(list, 0).findViewById(R.id.cal_max).performClick();
            // The rebind redraws row 0 from the adapter's data, so the 2 shown afterwards must
            // come from what the tap recorded, not from the old view.
            list.getAdapter().notifyItemChanged(0);
            View row = Screens.row(list, 0);
            assertEquals("2", Screens.text(row, R.id.cart_package_count));
            row.findViewById(R.id.cal_max).performClick();
            // The third tap stores count 3 in the table, and 3 * 249.5 = 748.5 is the total shown.
            assertEquals(3, cart.getAllProducts().get(0).getCount_person());
            assertEquals("₹ 748.5", Screens.text(screen, R.id.all_total));
        } finally {
            // The previous default locale is restored even when an assertion fails, so later tests
            // run under it.
            java.util.Locale.setDefault(locale);
        }
    }
}
