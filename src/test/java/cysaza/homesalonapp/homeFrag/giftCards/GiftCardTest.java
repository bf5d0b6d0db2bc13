package cysaza.homesalonapp.homeFrag.giftCards;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.CheckoutSteps;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;

@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

    @Test
    public void buyTwoGiftCardsWithCash() {
        StartMainActivity main = main("customer@example.com");
        main.findViewById(R.id.giftCards).performClick();
        GiftCardsActivity cards = next(main, GiftCardsActivity.class);
        RecyclerView list = rows(cards, R.id.recyclerView_by_giftCards, 4);
        int spa = find(list, R.id.gift_name, "Spa Escape");
        touch(row(list, spa).findViewById(R.id.relative_gift_book));

        BookGiftCard count = next(cards, BookGiftCard.class);
        assertEquals("Spa Escape", text(count.getWindow().getDecorView(), R.id.cal_package_name));
        count.findViewById(R.id.cal_increase).performClick();
        assertEquals("2", text(count.getWindow().getDecorView(), R.id.cal_count));
        count.findViewById(R.id.cart_next).performClick();

        // no tax and no coupon on a gift card; the form is filled from the profile
        BookGiftCardNext checkout = next(count, BookGiftCardNext.class);
        assertNull(checkout.findViewById(R.id.getServiceTax));
        assertNull(checkout.findViewById(R.id.cal_input_apply_code));
        Spinner city = (Spinner) checkout.findViewById(R.id.spinner_input_city);
        Backend.waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.input_mobile).length() > 0 && city.getAdapter() != null);
        CheckoutSteps.fillForm(checkout, "Spa gifts");
        CheckoutSteps.bookWithCash(checkout);

        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        String row = CheckoutSteps.myOrdersRow(checkout, done, "Spa gifts");
        assertTrue(row, row.contains("\u20B9 5000"));
    }
}
