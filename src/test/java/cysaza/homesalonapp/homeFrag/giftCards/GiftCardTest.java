package cysaza.homesalonapp.homeFrag.giftCards;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.payUMoney.sdk.PayUmoneyStandInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.CheckoutSteps;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;

@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

    /** Opens Gift Cards from the main screen and taps the card's book area once. */
    private static GiftCardsActivity tapCard(String card) {
        StartMainActivity main = main("customer@example.com");
        main.findViewById(R.id.giftCards).performClick();
        GiftCardsActivity cards = next(main, GiftCardsActivity.class);
        RecyclerView list = rows(cards, R.id.recyclerView_by_giftCards, 4);
        // The card is found by its shown name rather than by position, so the list order does not
        // matter.
        touch(row(list, find(list, R.id.gift_name, card)).findViewById(R.id.relative_gift_book));
        return cards;
    }

    @Test
    public void buyTwoGiftCardsWithCash() {
        GiftCardsActivity cards = tapCard("Spa Escape");
        BookGiftCard count = next(cards, BookGiftCard.class);
        // A second started Intent would mean the touch opened the booking screen twice.
        assertNull("one tap opens one booking screen", shadowOf(cards).getNextStartedActivity());
        assertEquals("Spa Escape", text(count.getWindow().getDecorView(), R.id.cal_package_name));
        // The count starts at 1; one increase makes it 2.
        count.findViewById(R.id.cal_increase).performClick();
        assertEquals("2", text(count.getWindow().getDecorView(), R.id.cal_count));
        count.findViewById(R.id.cart_next).performClick();

        // no tax and no coupon on a gift card; the form is filled from the profile
        BookGiftCardNext checkout = next(count, BookGiftCardNext.class);
        // Both lookups return null because the gift card checkout has no tax field and no coupon
        // field at all.
        assertNull(checkout.findViewById(R.id.getServiceTax));
        assertNull(checkout.findViewById(R.id.cal_input_apply_code));
        Spinner city = (Spinner) checkout.findViewById(R.id.spinner_input_city);
        // The form is filled only after the profile's mobile number and the city list have loaded,
        // so fillForm does not have its values overwritten.
        Backend.waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.input_mobile).length() > 0 && city.getAdapter() != null);
        CheckoutSteps.fillForm(checkout, "Spa gifts");
        CheckoutSteps.bookWithCash(checkout);

        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        String row = CheckoutSteps.myOrdersRow(checkout, done, "Spa gifts");
        // Two Spa Escape cards come to ₹ 5000, with no tax added.
        assertTrue(row, row.contains("\u20B9 5000"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aCardsTotalHasTwoDecimalsUnderACommaLocale() {
        Backend.logIn("customer@example.com");
        // The extras provide the card directly, with a price of 999.9, so the test does not depend
        // on the card list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookGiftCard.class)
                .putExtra("cartGiftId", "2").putExtra("cartGiftName", "Spa Escape").putExtra("cartGiftPrice", "999.9")
                .putExtra("cartGiftImage", "http://salon-backend.example/administrator/images/gift_card/gift_spa.png");
        BookGiftCard count = Robolectric.buildActivity(BookGiftCard.class, open).setup().get();
        count.findViewById(R.id.cal_increase).performClick();
        count.findViewById(R.id.cal_increase).performClick();
        // Two increases take the count from 1 to 3: 3 × 999.9 = 2999.7, shown with a dot even
        // though the locale uses a comma.
        assertEquals("\u20B9 2999.7", text(count.getWindow().getDecorView(), R.id.cal_total));
        count.findViewById(R.id.cart_next).performClick();
        // The same dotted total is passed on as the "total_price" extra.
        assertEquals("2999.7", shadowOf(count).getNextStartedActivity().getStringExtra("total_price"));
    }

    @Test
    public void aFailedPaymentWithoutItsResultIsRecordedAsFailed() {
        BookGiftCard count = next(tapCard("Pamper Her"), BookGiftCard.class);
        count.findViewById(R.id.cart_next).performClick();
        BookGiftCardNext checkout = next(count, BookGiftCardNext.class);
        Spinner city = (Spinner) checkout.findViewById(R.id.spinner_input_city);
        Backend.waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.input_mobile).length() > 0 && city.getAdapter() != null);
        CheckoutSteps.fillForm(checkout, "Declined gift");
        // The next PayUmoney run fails and returns no result data.
        PayUmoneyStandInActivity.setNextFailed(null);
        CheckoutSteps.payWithPayUmoney(checkout);
        Dialog failed = CheckoutSteps.waitForDialog("Payment Failed");
        // The order is still written, and My Orders shows it with the fail status.
        assertTrue(CheckoutSteps.myOrdersRow(checkout, failed, "Declined gift").contains("payumoney (fail)"));
    }
}
