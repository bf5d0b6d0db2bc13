/*
 * Checks the "add service" path for membership packages. Ticking the checkbox and booking puts the
 * free package in the cart as a zero-priced meb_card_package row and opens the salon list instead
 * of a checkout. The test then goes from a salon to one of its packages and its details, and adds
 * that package next to the free row. Both screens and the assertions read the cart through
 * SQLiteCartHandler, so they all see the same rows. A second test destroys a salon's package
 * screen while its request is still pending and checks that the loading dialog goes away with it.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.AddtoCartNext;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.packagesFrag.AllServiceProPackagesDetails;
import cysaza.homesalonapp.serviceFrag.ServicePackages;

@RunWith(RobolectricTestRunner.class)
public class AddServiceTest {

    @Test
    public void aFreePackageWithAddServiceThenASalonsPackageBesideIt() {
        MemberShipPackagesActivity packages = MemberShipPackageTest.packagesOf("plus@example.com");
        RecyclerView list = rows(packages, R.id.recyclerView_by_membershipPackages, 2);
        View spa = row(list, find(list, R.id.memberPack_name, "Platinum Spa Day"));
        spa.findViewById(R.id.checkbox_addService).performClick();
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);   // the free package's total under a comma locale
        try {
            touch(spa.findViewById(R.id.relative_memberPack_book));
            // The booking is decided after a server check, so the test waits until a screen has
            // been started.
            Backend.waitFor(() -> shadowOf(packages).peekNextStartedActivity() != null);
        } finally {
            java.util.Locale.setDefault(locale);
        }
        ServiceActivity salons = next(packages, ServiceActivity.class);

        // the free row alone lifts the cart's 500 minimum
        SQLiteCartHandler cart = new SQLiteCartHandler(salons);
        List<AddProduct> rows = cart.getAllProducts();
        assertEquals(1, rows.size());
        assertEquals("55", rows.get(0).getPackage_id());
        assertEquals("meb_card_package", rows.get(0).getUser_category());
        // The free package is stored with a price of "0.0", written with a dot under the German
        // locale as well.
        assertEquals("0.0", rows.get(0).getPackage_price());
        assertEquals(0f, rows.get(0).getTotal_amount(), 0f);
        // the cart holds one membership package: a second one with "add service" is not added
        View glam = row(list, find(list, R.id.memberPack_name, "Platinum Glam"));
        glam.findViewById(R.id.checkbox_addService).performClick();
        // Booking a second card package with add service still leads to the salon list but leaves
        // the cart unchanged.
        touch(glam.findViewById(R.id.relative_memberPack_book));
        Backend.waitFor(() -> shadowOf(packages).peekNextStartedActivity() != null);
        next(packages, ServiceActivity.class);
        assertEquals(1, cart.getAllProducts().size());
        assertEquals("55", cart.getAllProducts().get(0).getPackage_id());
        // A cart screen built on its own, holding only the free row, must still move on to
        // AddtoCartNext.
        AddToCart free = Robolectric.setupActivity(AddToCart.class);
        free.findViewById(R.id.cart_next).performClick();
        next(free, AddtoCartNext.class);

        // the salons, one salon's packages, a package's details, and into the cart beside the free row
        RecyclerView providers = rows(salons, R.id.recyclerView_by_expert_list, 3);
        tapRow(providers, find(providers, R.id.es_user_name, "Glow Studio"));
        ServicePackages glow = next(salons, ServicePackages.class);
        assertEquals("Glow Studio Of Packages", glow.getSupportActionBar().getTitle());
        // The salon's id 302 is passed on as "main_id", and later becomes the cart row's main id.
        assertEquals("302", glow.getIntent().getStringExtra("main_id"));
        RecyclerView own = rows(glow, R.id.recyclerView_by_all_packages, 5);
        tapRow(own, find(own, R.id.package_name, "Glow Clean-up Express"));
        AllServiceProPackagesDetails details = next(glow, AllServiceProPackagesDetails.class);
        TextView price = (TextView) details.findViewById(R.id.discount_price);
        // The book button is used only after the price has loaded, so the cart row gets a real
        // amount.
        Backend.waitFor(() -> price.length() > 0);
        details.findViewById(R.id.user_book_cart).performClick();
        AddToCart both = next(details, AddToCart.class);

        rows = cart.getAllProducts();
        assertEquals(2, rows.size());
        // The new row comes second, after the free row, and carries the salon's id.
        assertEquals("1113", rows.get(1).getPackage_id());
        assertEquals("package", rows.get(1).getUser_category());
        assertEquals("302", rows.get(1).getMain_id());
        both.findViewById(R.id.cart_next).performClick();
        // The free row adds 0, so the 800.0 total is the salon package alone.
        assertEquals("800.0", next(both, AddtoCartNext.class).getIntent().getStringExtra("total_price"));
    }

    @Test
    public void leavingASalonsPackagesWhileTheyLoadTakesTheDialogAlong() {
        Backend.logIn("plus@example.com");
        Backend.cutOff(true, () -> { // the request stays pending while the screen goes
            // Setup sends the package request, which cutOff holds pending.
            ActivityController<ServicePackages> glow = Robolectric.buildActivity(ServicePackages.class,
                    new Intent().putExtra("main_id", "302")).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Going through pause, stop and destroy in order mirrors leaving the screen.
            glow.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // cutOff takes a block that returns a value; null is returned because nothing is
            // needed here.
            return null;
        });
    }
}
