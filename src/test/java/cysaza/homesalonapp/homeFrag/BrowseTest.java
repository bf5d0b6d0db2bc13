package cysaza.homesalonapp.homeFrag;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void browseCategoriesToServicesAndAddOneToTheCart() {
        StartMainActivity main = main("new@example.com");
        // The first main category is Hair; at least 5 categories must load before the tap.
        tapRow(rows(main, R.id.recyclerView_by_service_main_category, 5), 0);
        ServiceSubCategory sub = next(main, ServiceSubCategory.class);
        assertEquals("Hair", sub.getSupportActionBar().getTitle());
        tapRow(rows(sub, R.id.recyclerView_by_all_packages, 3), 0);
        UpdateServiceSubCategoryPackages services = next(sub, UpdateServiceSubCategoryPackages.class);
        assertEquals("Haircuts", services.getSupportActionBar().getTitle());
        RecyclerView list = rows(services, R.id.recyclerView_by_all_packages, 10);
        assertEquals(10, list.getAdapter().getItemCount());

        // the end of a page asks for the next one, and past the last one the list says so
        list.scrollBy(0, 100000);
        // The second page brings the list from 10 to 12 rows.
        rows(services, R.id.recyclerView_by_all_packages, 12);
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> "Sorry! No More Data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getItemCount());
        // after that, coming back to the end asks for no more pages
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        assertFalse("a page was asked for", ShadowDialog.getLatestDialog().isShowing());

        // Head Shave (512, 300) twice, the first time under a comma locale: one cart row of two
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma. Adding under it must still store the
        // price as a number that later adds of the same service merge with.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            touch(row(list, 11).findViewById(R.id.relative_book_cart));
            next(services, AddToCart.class);
        } finally {
            java.util.Locale.setDefault(locale);
        }
        touch(row(list, 11).findViewById(R.id.relative_book_cart));
        next(services, AddToCart.class);
        SQLiteCartHandler cart = new SQLiteCartHandler(services);
        List<AddProduct> rows = cart.getAllProducts();
        assertEquals(1, rows.size());
        assertEquals("512", rows.get(0).getPackage_id());
        assertEquals("service", rows.get(0).getUser_category());
        assertEquals(2, rows.get(0).getCount_person());
        // Two persons at 300 each: 2 * 300 = 600.
        assertEquals(600f, rows.get(0).getTotal_amount(), 0.01);

        // back on the list, the cart badge shows the cart's item
        back(services);
        // The static cartList holds the cart's single row once the list screen is back.
        assertEquals(1, AddToCart.cartList.size());
        Toolbar bar = (Toolbar) services.findViewById(R.id.app_bar);
        assertTrue(badgeShown(((BitmapDrawable) bar.getMenu().findItem(R.id.testAction).getIcon()).getBitmap()));

        // a package in the cart with the id of service 501 keeps that service out
        cart.addAllProduct(new AddProduct("501", "Some package", "1000", "", "package", "301", 1, 1000f));
        touch(row(list, 0).findViewById(R.id.relative_book_cart));
        assertEquals("You can't add this item in cart", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cart.getAllProducts().size());
        assertEquals("package", cart.getAllProducts().get(1).getUser_category());
    }

    /**
     * Whether the cart icon shows the badge: the icon is drawn from counter_menuitem_layout, whose
     * count panel (with its own background) is drawn only when the count is not 0.
     */
    private static boolean badgeShown(Bitmap icon) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // "background:" marks. For example, "a background: b background:" splits into 3 pieces,
        // meaning 2 marks.
        return shadowOf(icon).getDescription().split("background:", -1).length - 1 == 2;
    }
}
