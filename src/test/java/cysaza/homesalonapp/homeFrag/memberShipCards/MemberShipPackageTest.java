/*
 * Books free membership packages for card holders. packagesOf logs in, waits until the home screen
 * has switched to the packages entry, and opens the card's package list. Booking a package runs a
 * server check before starting MemberShipPackagesNext with a total of "0.0", and the checkout is
 * completed with CheckoutSteps. One test books once and is refused a second time within the
 * period; the other records a failed PayUmoney payment.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.payUMoney.sdk.PayUmoneyStandInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.CheckoutSteps;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberShipPackageTest {

    /** Logs in a card holder and opens their card's packages from the home screen's menu. */
    static MemberShipPackagesActivity packagesOf(String email) {
        StartMainActivity main = main(email);
        View cards = main.findViewById(R.id.membershipCards);
        // Clicking before the cards entry is hidden would mean the membership state had not yet
        // loaded.
        Backend.waitFor(() -> cards.getVisibility() == View.GONE);
        main.findViewById(R.id.membershipPackages).performClick();
        return next(main, MemberShipPackagesActivity.class);
    }

    @Test
    public void bookAFreeMembershipPackageOnceInThePeriod() {
        MemberShipPackagesActivity packages = packagesOf("vip@example.com");
        RecyclerView list = rows(packages, R.id.recyclerView_by_membershipPackages, 2);
        // The vip card offers exactly two packages.
        assertEquals(2, list.getAdapter().getItemCount());
        View hand = row(list, find(list, R.id.memberPack_name, "Silver Hand Care"));
        assertTrue(text(hand, R.id.memberPack_service_name).contains("Classic Manicure"));
        touch(hand.findViewById(R.id.relative_memberPack_book));
        // Booking is decided by a server check, so the test waits for a started screen before
        // reading it.
        Backend.waitFor(() -> shadowOf(packages).peekNextStartedActivity() != null);

        MemberShipPackagesNext checkout = next(packages, MemberShipPackagesNext.class);
        Intent in = checkout.getIntent();
        // A free package reaches the checkout with a total of "0.0" and its package id, 52.
        assertEquals("0.0", in.getStringExtra("total_price"));
        assertEquals("52", in.getStringExtra("package_id"));
        Spinner city = (Spinner) checkout.findViewById(R.id.spinner_input_city);
        // The form is filled only after the profile's mobile and the city list have loaded, so
        // fillForm's values are not overwritten.
        Backend.waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.input_mobile).length() > 0 && city.getAdapter() != null);
        ((EditText) checkout.findViewById(R.id.input_mobile)).setText(CheckoutSteps.PHONE);
        CheckoutSteps.fillForm(checkout, "Free hand care");
        CheckoutSteps.bookWithCash(checkout);
        Dialog done = CheckoutSteps.waitForDialog("Payment Successful");
        assertTrue(CheckoutSteps.myOrdersRow(checkout, done, "Free hand care").contains("\u20B9 0"));

        // a second package of the card within 15 days is refused
        while (shadowOf(packages).getNextStartedActivity() != null) {
            // screens started on the way (calendar, My Orders) are not looked at again
        }
        // Earlier started screens have been drained, so the null check below sees only what this
        // touch starts.
        touch(row(list, 0).findViewById(R.id.relative_memberPack_book));
        String refused = "Already book membership package.\nYou can book next month or after 15 days.";
        // Any package of the same card is refused; the refusal comes as a toast once the server
        // answers.
        Backend.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(packages).getNextStartedActivity());
    }

    @Test
    public void aFailedPaymentWithoutItsResultIsRecordedAsFailed() {
        MemberShipPackagesActivity packages = packagesOf("plus@example.com");
        RecyclerView list = rows(packages, R.id.recyclerView_by_membershipPackages, 2);
        touch(row(list, find(list, R.id.memberPack_name, "Platinum Glam")).findViewById(R.id.relative_memberPack_book));
        Backend.waitFor(() -> shadowOf(packages).peekNextStartedActivity() != null);
        MemberShipPackagesNext checkout = next(packages, MemberShipPackagesNext.class);
        Spinner city = (Spinner) checkout.findViewById(R.id.spinner_input_city);
        Backend.waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.input_mobile).length() > 0 && city.getAdapter() != null);
        CheckoutSteps.fillForm(checkout, "Declined glam");
        // The next PayUmoney run fails and returns no result data.
        PayUmoneyStandInActivity.setNextFailed(null);
        CheckoutSteps.payWithPayUmoney(checkout);
        Dialog failed = CheckoutSteps.waitForDialog("Payment Failed");
        // The free package's failed payment still appears in My Orders with the fail status.
        assertTrue(CheckoutSteps.myOrdersRow(checkout, failed, "Declined glam").contains("payumoney (fail)"));
    }
}
