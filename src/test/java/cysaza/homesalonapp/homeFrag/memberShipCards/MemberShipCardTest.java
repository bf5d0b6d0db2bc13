/*
 * Covers buying a membership card and what follows from it. tapCard logs in and touches a card's
 * Buy, after which BookMemberShipNext adds 18 % tax to the card price and has no coupon field.
 * Paying in cash turns the customer into a card holder, so the home screen swaps the cards entry
 * for the packages entry. Other tests check the tax under a German locale, a failed PayUmoney
 * payment, a checkout that loaded with no connection, and a logged-out start.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.payUMoney.sdk.PayUmoneyStandInActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.CheckoutSteps;
import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberShipCardTest {

    @Test
    public void buyAMembershipCardWithTaxAndBecomeACardHolder() {
        StartMainActivity main = main("customer@example.com");
        View cards = main.findViewById(R.id.membershipCards), packages = main.findViewById(R.id.membershipPackages);
        // The packages entry turning GONE shows the membership state has loaded; only then is the
        // cards entry's visibility meaningful.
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
        // 4999 × 0.18 = 899.82 tax, so 4999 + 899.82 = 5898.82 in all.
        assertTrue(text(screen, R.id.getServiceTax), text(screen, R.id.getServiceTax).contains("899.82"));
        assertTrue(text(screen, R.id.getGrandTotal), text(screen, R.id.getGrandTotal).contains("5898.82"));
        // With no coupon, the discount row stays hidden.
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

    /** Logs in, opens the card list and taps the card's Buy: the card list. */
    private static MemberShipCardsActivity tapCard(String email, String card) {
        Backend.logIn(email);
        MemberShipCardsActivity list = Robolectric.setupActivity(MemberShipCardsActivity.class);
        // The card is found by name among the three cards listed.
        RecyclerView rows = rows(list, R.id.recyclerView_by_membershipCards, 3);
        touch(row(rows, find(rows, R.id.membership_name, card)).findViewById(R.id.relative_membership_book));
        return list;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theTaxIsAddedUnderACommaLocale() {
        BookMemberShipNext checkout = next(tapCard("customer@example.com", "Gold"), BookMemberShipNext.class);
        CheckoutSteps.waitLoaded(checkout);
        // The German locale must not change the tax's amount or its dot separator.
        assertTrue(text(checkout, R.id.getServiceTax), text(checkout, R.id.getServiceTax).contains("899.82"));
        assertTrue(text(checkout, R.id.getGrandTotal), text(checkout, R.id.getGrandTotal).contains("5898.82"));
    }

    @Test
    public void aFailedPaymentWithoutItsResultIsRecordedAsFailed() {
        BookMemberShipNext checkout = next(tapCard("customer@example.com", "Silver"), BookMemberShipNext.class);
        CheckoutSteps.waitLoaded(checkout);
        CheckoutSteps.fillForm(checkout, "Declined card");
        // The next PayUmoney run fails and returns no result data, yet the order is written as
        // failed.
        PayUmoneyStandInActivity.setNextFailed(null);
        CheckoutSteps.payWithPayUmoney(checkout);
        Dialog failed = CheckoutSteps.waitForDialog("Payment Failed");
        assertTrue(CheckoutSteps.myOrdersRow(checkout, failed, "Declined card").contains("payumoney (fail)"));
    }

    @Test
    public void payingOnlineWaitsForTheTotalWithTax() {
        MemberShipCardsActivity list = tapCard("customer@example.com", "Gold");
        // no connection while the checkout loads: neither the tax nor the profile comes in
        BookMemberShipNext checkout = Backend.cutOff(false, () -> {
            // The toast count taken before opening lets the wait below pick out the two new toasts
            // for the failed tax and profile loads.
            int before = ShadowToast.shownToastCount();
            BookMemberShipNext opened = next(list, BookMemberShipNext.class);
            Backend.waitFor(() -> ShadowToast.shownToastCount() >= before + 2);
            return opened;
        });
        ((EditText) checkout.findViewById(R.id.input_name)).setText("Ananya Rao");
        ((EditText) checkout.findViewById(R.id.input_mobile)).setText(CheckoutSteps.PHONE);
        ((EditText) checkout.findViewById(R.id.input_address)).setText("12 Palm Grove, Hill Road, Bandra");
        ((EditText) checkout.findViewById(R.id.input_zipcode)).setText("400050");
        // The profile never arrived, so the fields above were typed in and fillForm completes the
        // rest.
        CheckoutSteps.fillForm(checkout, "Gold card");
        checkout.findViewById(R.id.pay_u_money).performClick();
        checkout.findViewById(R.id.btn_book_order).performClick();
        // Without the tax reply there is no total to send, so booking online only shows the retry
        // toast.
        assertEquals("While Some Error\nPlease Retry", ShadowToast.getTextOfLatestToast());
        // The PayUmoney dialog must not open with an incomplete amount.
        assertNotEquals("Pay with PayUmoney", CheckoutSteps.dialogTitle());
    }

    @Test
    public void openedLoggedOutTheCardsScreenOnlyOpensTheLogin() {
        // No user is logged in when the screen starts.
        Backend.server();
        MemberShipCardsActivity cards = Robolectric.setupActivity(MemberShipCardsActivity.class);
        // The screen finishes at once after starting LoginActivity, and shows no dialog.
        assertTrue(cards.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
