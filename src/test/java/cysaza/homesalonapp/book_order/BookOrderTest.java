/*
 * Robolectric tests for booking a single package directly, without going through the cart. bookNow
 * builds the intent a package detail screen sends. BookOrder counts the quantity and the total,
 * and the intent it starts on Next is fed to BookCartNext, which loads the tax and takes payment
 * through CheckoutSteps. The tests check that the cart table is left untouched, that a total below
 * 500 is refused, that the count stops at 1, and that a fractional price still works when the
 * default locale writes decimals with a comma.
 */
package cysaza.homesalonapp.book_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.CheckoutSteps;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.Screens;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;

@RunWith(RobolectricTestRunner.class)
public class BookOrderTest {

    /** BookOrder as a package detail screen opens it, for Priya's party makeup (2500 after discount). */
    private static Intent bookNow(String price) {
        // Every extra is a string, including the price, which lets the tests pass low or
        // fractional prices as text.
        return new Intent(RuntimeEnvironment.getApplication(), BookOrder.class).putExtra("main_id", "201")
                .putExtra("package_id", "1201").putExtra("discount_price", price).putExtra("package_name", "Priya's Party Makeup")
                .putExtra("package_image", "http://salon-api.example/administrator/images/packages/pkg_priya_party.png")
                .putExtra("user_category", "expert");
    }

    @Test
    public void aSinglePackageIsCountedAndBookedWithoutTouchingTheCart() {
        Backend.logIn("customer@example.com");
        SQLiteCartHandler cart = new SQLiteCartHandler(RuntimeEnvironment.getApplication());
        cart.deleteAllProducts();
        // An unrelated cart line is seeded so the test can show that booking one package leaves
        // the cart alone.
        cart.addAllProduct(new AddProduct("502", "Men's Haircut", "300", "", "service", "", 1, 300f));

        BookOrder book = Robolectric.buildActivity(BookOrder.class, bookNow("2500")).setup().get();
        assertEquals("₹ 2500.0", Screens.text(book, R.id.all_total));
        book.findViewById(R.id.cal_increase).performClick();
        assertEquals("2", Screens.text(book, R.id.cal_count));
        // The price line shows the unit price times the count, and the total is their product:
        // 2500 × 2 = 5000.0.
        assertEquals("₹ 2500 * 2", Screens.text(book, R.id.cal_price));
        assertEquals("₹ 5000.0", Screens.text(book, R.id.all_total));
        book.findViewById(R.id.cart_next).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        // The total and the count travel to the checkout as strings in the started intent.
        assertEquals("5000.0", next.getStringExtra("total_price"));
        assertEquals("2", next.getStringExtra("cal_count"));

        BookCartNext checkout = Robolectric.buildActivity(BookCartNext.class, next).setup().get();
        CheckoutSteps.waitLoaded(checkout);
        // Tax is 18 percent of the doubled total: 5000 × 0.18 = 900, so the grand total is 5900.
        assertEquals("₹ 900.0", Screens.text(checkout, R.id.getServiceTax));
        assertEquals("₹ 5900.0", Screens.text(checkout, R.id.getGrandTotal));
        CheckoutSteps.fillForm(checkout, "Party makeup for two");
        CheckoutSteps.bookWithCash(checkout);
        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        // After the booking the cart still holds only the seeded line.
        assertEquals(1, cart.getAllProducts().size());
        String row = CheckoutSteps.myOrdersRow(checkout, done, "Party makeup for two");
        assertTrue(row, row.contains("₹ 5900.0") && row.contains("cash on service (success)"));
        // plainCalls lists any request the screens made without https; it must be empty.
        assertEquals("calls sent in plain http", java.util.List.of(), Backend.server().plainCalls());
    }

    @Test
    public void bookNowRefusesBelow500StopsTheCountAt1AndAsksBeforeRemoving() {
        Backend.logIn("customer@example.com");
        BookOrder book = Robolectric.buildActivity(BookOrder.class, bookNow("450")).setup().get();
        // Decreasing at a count of 1 leaves the count at 1.
        book.findViewById(R.id.cal_decrease).performClick();
        assertEquals("1", Screens.text(book, R.id.cal_count));
        book.findViewById(R.id.cart_next).performClick();
        // A total of 450 is under the 500 minimum, so Next shows a toast and starts no activity.
        assertEquals("Minimum amount is should be 500", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivity());
        book.findViewById(R.id.cal_increase).performClick();
        book.findViewById(R.id.cart_next).performClick();
        // Two at 450 make 900, which passes the minimum.
        assertEquals("900.0", shadowOf(book).getNextStartedActivity().getStringExtra("total_price"));

        book.findViewById(R.id.text_delete).performClick();
        // Delete asks for confirmation first; the positive button of that dialog closes the
        // screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(book.isFinishing());
    }

    @Test
    public void aFractionalPriceIsBookedUnderACommaLocaleAndPaidOnlineOnce() {
        Backend.logIn("customer@example.com");
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale formats decimals with a comma. Setting it as the JVM-wide default
        // checks that a price string with a point still books and that amounts still print with a
        // point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            BookOrder book = Robolectric.buildActivity(BookOrder.class, bookNow("2499.5")).setup().get();
            assertEquals("₹ 2499.5", Screens.text(book, R.id.all_total));
            book.findViewById(R.id.cart_next).performClick();
            BookCartNext checkout = Robolectric.buildActivity(BookCartNext.class, shadowOf(book).getNextStartedActivity()).setup().get();
            CheckoutSteps.waitLoaded(checkout);
            // 18 percent of the fractional price: 2499.5 × 0.18 = 449.91.
            assertEquals("₹ 449.91", Screens.text(checkout, R.id.getServiceTax));
            CheckoutSteps.fillForm(checkout, "Makeup paid online");
            CheckoutSteps.payWithPayUmoney(checkout);
            // No payment outcome is set, so the single online attempt comes back cancelled.
            CheckoutSteps.waitForDialog("Payment Cancelled");
        } finally {
            // The default is restored in finally because it is global and would otherwise leak
            // into later tests.
            java.util.Locale.setDefault(locale);
        }
    }
}
