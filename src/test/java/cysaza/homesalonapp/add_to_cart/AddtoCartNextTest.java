/*
 * Robolectric tests for the checkout screen reached from the cart. Each test seeds the SQLite cart
 * with one 1500 service, opens the cart screen and taps Next. It then builds the checkout activity
 * from the intent the cart screen started and drives it with the CheckoutSteps helpers. What the
 * screen accepted or refused is read from ShadowToast, so the assertions depend on exact toast
 * texts and on the order in which toasts appear. The cart table persists through the application
 * context, so checkout() empties it before adding the item and the totals always start from 1500.
 */
package cysaza.homesalonapp.add_to_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.payUMoney.sdk.PayUmoneyStandInActivity;

import java.util.Calendar;

import org.junit.Before;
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
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.sub_menu.TermsConditions;

@RunWith(RobolectricTestRunner.class)
public class AddtoCartNextTest {

    /**
     * Handle on the cart table that the cart and checkout screens read; tests use it both to seed
     * the cart and to see whether an order emptied it.
     */
    private SQLiteCartHandler cart;

    @Before
    public void logIn() {
        // Logging in before each test gives the checkout an account whose profile fills in the
        // name, address, zip code and city.
        Backend.logIn("customer@example.com");
        cart = new SQLiteCartHandler(RuntimeEnvironment.getApplication());
    }

    /** Priya's facial (1500) in the cart, then Next from the cart screen. */
    private AddtoCartNext checkout() {
        // Clearing first keeps the cart at exactly one line, so every total below is derived from
        // 1500.
        cart.deleteAllProducts();
        cart.addAllProduct(new AddProduct("1202", "Priya's Facial at Home", "1500", AddToCartTest.NO_IMAGE, "expert", "201", 1, 1500f));
        AddToCart screen = Robolectric.setupActivity(AddToCart.class);
        screen.findViewById(R.id.cart_next).performClick();
        // The checkout is built from the intent the cart screen actually started, so it receives
        // the extras the cart passed rather than extras made up by the test.
        AddtoCartNext next = Robolectric.buildActivity(AddtoCartNext.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Waits until the tax and profile replies have filled the screen; reading the totals
        // earlier would see the screen before they load.
        CheckoutSteps.waitLoaded(next);
        return next;
    }

    /**
     * Types a code and taps apply, then waits for the latest toast text to differ from the one
     * seen just after the tap. Two codes in a row that give the same message would therefore not
     * be told apart, which is why each refused code below has its own message.
     */
    private static void apply(AddtoCartNext checkout, String code) {
        ((EditText) checkout.findViewById(R.id.cal_input_apply_code)).setText(code);
        checkout.findViewById(R.id.cal_apply_code).performClick();
        String before = ShadowToast.getTextOfLatestToast();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before));
    }

    @Test
    public void cashOnServiceWithTheOtpPlacesTheCartOrder() {
        AddtoCartNext checkout = checkout();
        // 18% tax from list_service_tax.php; the form is prefilled from the profile
        assertEquals("₹ 1500.0", Screens.text(checkout, R.id.getTotalPrice));
        // 270 is 18 percent of 1500, and the grand total adds the two: 1500 + 270 = 1770, printed
        // with one decimal.
        assertEquals("₹ 270.0", Screens.text(checkout, R.id.getServiceTax));
        assertEquals("₹ 1770.0", Screens.text(checkout, R.id.getGrandTotal));
        assertEquals("Ananya Rao", Screens.text(checkout, R.id.input_name));
        assertEquals("12 Palm Grove, Hill Road, Bandra", Screens.text(checkout, R.id.input_address));
        assertEquals("400050", Screens.text(checkout, R.id.input_zipcode));
        assertEquals("Mumbai", ((Spinner) checkout.findViewById(R.id.spinner_input_city)).getSelectedItem());

        CheckoutSteps.fillForm(checkout, "Facial before the party");
        // Books with cash on service, with CheckoutSteps handling the OTP step; the success dialog
        // must follow, and the cart must then be empty because the order covered all of it.
        CheckoutSteps.bookWithCash(checkout);
        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        assertTrue(cart.getAllProducts().isEmpty());
        String row = CheckoutSteps.myOrdersRow(checkout, done, "Facial before the party");
        // The My Orders row carries the payment method with its status and the grand total
        // including tax.
        assertTrue(row, row.contains("cash on service (success)") && row.contains("₹ 1770.0"));
    }

    @Test
    public void bookingNeedsTermsAPaymentChoiceEveryFieldAndATimeTwoHoursAheadToday() {
        AddtoCartNext checkout = checkout();
        // The checks run in a fixed order: terms first, then the payment method, then time and
        // fields, so each click here clears one hurdle to reach the next message.
        checkout.findViewById(R.id.btn_book_order).performClick();
        assertEquals("Please Select Terms and Conditions", ShadowToast.getTextOfLatestToast());
        checkout.findViewById(R.id.checkbox_terms_conditions).performClick();
        checkout.findViewById(R.id.btn_book_order).performClick();
        assertEquals("Please Select Payment Method", ShadowToast.getTextOfLatestToast());

        // no order name and no time: refused before any OTP is sent
        checkout.findViewById(R.id.cash_on_service).performClick();
        checkout.findViewById(R.id.btn_book_order).performClick();
        // One click raises two toasts, the time message and then the field message, so the earlier
        // one is checked with showedToast and the later one as the latest.
        assertTrue(ShadowToast.showedToast("Please Select Time"));
        assertEquals("Fill Up the Filed", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) checkout.findViewById(R.id.order_name)).getError());

        // the date is still today: a time one hour ahead is refused
        ((EditText) checkout.findViewById(R.id.order_name)).setText("Too soon");
        // The time is built from the current hour of the day the test runs; the date field is
        // still today.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The modulo wraps 23 to 0, so at 23:xx the chosen time is 00:00, which is earlier the
        // same day and is still refused.
        CheckoutSteps.pickTime(checkout, (hour + 1) % 24, 0);
        // A refused time is written into the time field as a message instead of a time, and
        // booking then asks for a correct time.
        assertEquals("Can't set previous time", Screens.text(checkout, R.id.select_time));
        checkout.findViewById(R.id.btn_book_order).performClick();
        assertTrue(ShadowToast.showedToast("Please Select Correct Time"));
        // Three hours ahead fits in the same day only while hour + 3 is at most 23, so the
        // accepted-time check is skipped from 21:00 on; an accepted time ends in AM or PM.
        if (hour < 21) {
            CheckoutSteps.pickTime(checkout, hour + 3, 0);
            assertTrue(Screens.text(checkout, R.id.select_time).endsWith("M"));
        }
    }

    @Test
    public void couponsChangeTheTotalsOrSayWhyNot() {
        AddtoCartNext checkout = checkout();
        apply(checkout, "FLAT100");
        assertEquals("Your Discount is ₹ 100", ShadowToast.getTextOfLatestToast());
        assertEquals("₹ 100", Screens.text(checkout, R.id.getDiscount));
        // FLAT100 subtracts a fixed 100 from the taxed total: 1770 - 100 = 1670. The discount
        // itself is shown without decimals.
        assertEquals("₹ 1670.0", Screens.text(checkout, R.id.getGrandTotal));
        apply(checkout, "SAVE10");   // 10% of 1770
        assertEquals("₹ 177.0", Screens.text(checkout, R.id.getDiscount));
        // The percentage is taken from 1770, not from 1670, so a second coupon replaces the first
        // rather than stacking: 1770 - 177 = 1593.
        assertEquals("₹ 1593.0", Screens.text(checkout, R.id.getGrandTotal));

        // Each pair holds a code and its exact refusal message. The code is also used as the
        // assertion label, so a failure names the code that went wrong.
        String[][] refused = {{"NOPE", "This Coupon code does't valid \n Please enter valid Coupon code"},
                {"OLD20", "This Coupon code expired"}, {"USEDUP", "This Coupon code limit over"},
                {"BIG500", "Your total price is low"}};
        for (String[] code : refused) {
            apply(checkout, code[0]);
            assertEquals(code[0], code[1], ShadowToast.getTextOfLatestToast());
        }
        // Refused codes leave the last accepted discount in place, so the total stays at 1593.
        assertEquals("₹ 1593.0", Screens.text(checkout, R.id.getGrandTotal));
    }

    @Test
    public void payUmoneyIsUnpaidUnlessTheTestSetsTheOutcome() {
        AddtoCartNext checkout = checkout();
        CheckoutSteps.fillForm(checkout, "Unpaid facial");
        CheckoutSteps.payWithPayUmoney(checkout);
        // With no outcome set, the payment activity comes back cancelled; confirming the dialog
        // raises the cancel toast, and the cart keeps its item.
        CheckoutSteps.waitForDialog("Payment Cancelled").findViewById(android.R.id.button1).performClick();
        assertEquals("Transaction Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart.getAllProducts().size());
        // The next attempt returns without a login, which the checkout reports as not completed.
        PayUmoneyStandInActivity.setNextBackWithoutLogin();
        CheckoutSteps.payWithPayUmoney(checkout);
        CheckoutSteps.waitForDialog("Payment Not Completed");

        // A paid outcome with a transaction id completes the order, empties the cart and records
        // the order as payumoney with success.
        PayUmoneyStandInActivity.setNextPaid("PAYU-77");
        CheckoutSteps.payWithPayUmoney(checkout);
        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        assertTrue(cart.getAllProducts().isEmpty());
        assertTrue(CheckoutSteps.myOrdersRow(checkout, done, "Unpaid facial").contains("payumoney (success)"));

        // A fresh checkout() is needed because the paid order emptied the cart; the helper seeds
        // the cart again.
        checkout = checkout();
        CheckoutSteps.fillForm(checkout, "Declined facial");
        PayUmoneyStandInActivity.setNextFailed("failure");
        CheckoutSteps.payWithPayUmoney(checkout);
        Dialog failed = CheckoutSteps.waitForDialog("Payment Failed");
        assertEquals("Your Payment UnSuccessfully", ShadowToast.getTextOfLatestToast());
        // A failed payment still records the order, with the payumoney method marked as fail.
        assertTrue(CheckoutSteps.myOrdersRow(checkout, failed, "Declined facial").contains("payumoney (fail)"));
    }

    @Test
    public void aCouponBeforeTheTaxHasComeAsksForTheTaxFirst() {
        // The steps are done by hand instead of through checkout() so that the checkout can be
        // opened inside the cut-off block without waiting for it to load.
        cart.deleteAllProducts();
        cart.addAllProduct(new AddProduct("1202", "Priya's Facial at Home", "1500", AddToCartTest.NO_IMAGE, "expert", "201", 1, 1500f));
        AddToCart screen = Robolectric.setupActivity(AddToCart.class);
        screen.findViewById(R.id.cart_next).performClick();
        // no connection while the checkout loads: neither the tax nor the profile comes in
        AddtoCartNext checkout = Backend.cutOff(false, () -> {
            // Counting toasts from before the build lets the block return only after two new
            // toasts, one for each failed load.
            int before = ShadowToast.shownToastCount();
            AddtoCartNext opened = Robolectric.buildActivity(AddtoCartNext.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            Backend.waitFor(() -> ShadowToast.shownToastCount() >= before + 2);
            return opened;
        });
        ((EditText) checkout.findViewById(R.id.cal_input_apply_code)).setText("FLAT100");
        checkout.findViewById(R.id.cal_apply_code).performClick();
        // With the tax missing, applying the coupon first fetches the tax, so the grand total
        // becomes 1770 and no discount is taken yet.
        Backend.waitFor(() -> Screens.text(checkout, R.id.getGrandTotal).equals("₹ 1770.0"));
        apply(checkout, "FLAT100");
        // The second apply finds the tax in place and subtracts the coupon: 1770 - 100 = 1670.
        assertEquals("₹ 1670.0", Screens.text(checkout, R.id.getGrandTotal));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        AddtoCartNext checkout = checkout();
        checkout.findViewById(R.id.text_terms_conditions).performClick();
        // Tapping the terms text starts TermsConditions, which is built from the started intent so
        // that its page can be inspected.
        TermsConditions terms = Robolectric.buildActivity(TermsConditions.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
        assertTrue(Screens.text(terms, R.id.terms_text).contains("OTP"));
        shadowOf(terms).clickMenuItem(android.R.id.home);
        // The home button in the action bar finishes the terms screen.
        assertTrue(terms.isFinishing());
    }
}
