package cysaza.homesalonapp.homeFrag.memberShipCards;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.CheckoutSteps;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberShipCardTest {

    @Test
    public void buyAMembershipCardWithTaxAndBecomeACardHolder() {
        StartMainActivity main = main("customer@example.com");
        View cards = main.findViewById(R.id.membershipCards), packages = main.findViewById(R.id.membershipPackages);
        Backend.waitFor(() -> packages.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, cards.getVisibility());
        cards.performClick();
        MemberShipCardsActivity list = next(main, MemberShipCardsActivity.class);
        RecyclerView rows = rows(list, R.id.recyclerView_by_membershipCards, 3);
        touch(row(rows, find(rows, R.id.membership_name, "Gold")).findViewById(R.id.relative_membership_book));

        // Gold costs 4999; 18 % tax is added and there is no coupon
        BookMemberShipNext checkout = next(list, BookMemberShipNext.class);
        assertNull(checkout.findViewById(R.id.cal_input_apply_code));
        CheckoutSteps.waitLoaded(checkout);
        View screen = checkout.getWindow().getDecorView();
        assertTrue(text(screen, R.id.getServiceTax), text(screen, R.id.getServiceTax).contains("899.82"));
        assertTrue(text(screen, R.id.getGrandTotal), text(screen, R.id.getGrandTotal).contains("5898.82"));
        assertEquals(View.GONE, checkout.findViewById(R.id.relative_discount).getVisibility());
        CheckoutSteps.fillForm(checkout, "Gold card");
        CheckoutSteps.bookWithCash(checkout);
        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        assertTrue(CheckoutSteps.myOrdersRow(checkout, done, "Gold card").contains("5898.82"));

        // the home screen now offers the card's packages instead of cards
        StartMainActivity again = org.robolectric.Robolectric.setupActivity(StartMainActivity.class);
        View nowCards = again.findViewById(R.id.membershipCards);
        Backend.waitFor(() -> nowCards.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.membershipPackages).getVisibility());
    }
}
