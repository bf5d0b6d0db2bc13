/*
 * Walks the packages tab of the main screen as a new customer. Each of the three segments shows
 * one of linear_homeA, B or C, lists rows, opens a detail screen and opens a see-more list. The
 * detail screens differ in how they show working hours and in what they hand on. Book now passes
 * user_category and main_id in the BookOrder intent, while add to cart writes an AddProduct row to
 * the local cart. The other tests page the all-expert-packages list through a dropped connection
 * to its end, and tap add to cart before any details arrive.
 */
package cysaza.homesalonapp.packagesFrag;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.book_order.BookOrder;

@RunWith(RobolectricTestRunner.class)
public class PackagesTabTest {

    @Test
    public void segmentsSeeMoreListsAndTheThreeKindsOfDetail() {
        StartMainActivity main = tab(main("new@example.com"), 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_homeA).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_homeB).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_homeC).getVisibility());
        RecyclerView admin = rows(main, R.id.recyclerView_by_admin, 6);
        assertEquals(6, admin.getAdapter().getItemCount());

        // admin: no working hours, a website link, book now as a package with no one assigned
        tapRow(admin, 0);
        // Admin detail screens hide linearC, the working-hours block, and show linearD, the
        // website block.
        AllAdminPackagesDetails adminDetail = next(main, AllAdminPackagesDetails.class);
        rows(adminDetail, R.id.recyclerView_user_services, 1);
        assertEquals(View.GONE, adminDetail.findViewById(R.id.linearC).getVisibility());
        assertEquals(View.VISIBLE, adminDetail.findViewById(R.id.linearD).getVisibility());
        adminDetail.findViewById(R.id.user_book_order).performClick();
        Intent book = next(adminDetail, BookOrder.class).getIntent();
        assertEquals("package", book.getStringExtra("user_category"));
        assertEquals("", book.getStringExtra("main_id"));
        main.findViewById(R.id.admin_see_more).performClick();
        assertEquals("GlamDoor Packages", next(main, AllAdminPackages.class).getSupportActionBar().getTitle());

        // salons: open every day at Glow Studio (302); add to cart as a package assigned to it
        main.findViewById(R.id.servicePro_segment).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.linear_homeA).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_homeB).getVisibility());
        RecyclerView salons = rows(tab(main, 1), R.id.recyclerView_by_service_pro, 6);
        // The salon row is picked by the value 302 in its main_id view rather than by position, so
        // list order does not matter.
        tapRow(salons, find(salons, R.id.main_id, "302"));
        AllServiceProPackagesDetails salonDetail = next(main, AllServiceProPackagesDetails.class);
        rows(salonDetail, R.id.recyclerView_user_services, 1);
        assertEquals("Open Now", text(salonDetail.getWindow().getDecorView(), R.id.work_title));
        assertEquals("11:00 AM To 09:00 PM", text(salonDetail.getWindow().getDecorView(), R.id.work_time));
        salonDetail.findViewById(R.id.user_book_cart).performClick();
        next(salonDetail, AddToCart.class);
        // The cart is expected to start empty for this new user, so the first row is the product
        // just added.
        AddProduct added = new SQLiteCartHandler(main).getAllProducts().get(0);
        assertEquals("package", added.getUser_category());
        assertEquals("302", added.getMain_id());
        main.findViewById(R.id.service_pro_see_more).performClick();
        // The see-more list holds ten salon packages, against six rows in the segment.
        assertEquals(10, rows(next(main, AllServiceProPackages.class), R.id.recyclerView_by_all_packages, 10).getAdapter().getItemCount());

        // experts: Dev Patel (212) is closed every day; book now as an expert package
        main.findViewById(R.id.expert_segment).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_homeC).getVisibility());
        main.findViewById(R.id.expert_see_more).performClick();
        AllExpertPackages experts = next(main, AllExpertPackages.class);
        RecyclerView all = rows(experts, R.id.recyclerView_by_all_packages, 10);
        // A large scroll reaches the end of the first page. The next check expects eleven rows, so
        // at least one row was added by the following page.
        all.scrollBy(0, 100000);
        rows(experts, R.id.recyclerView_by_all_packages, 11);
        tapRow(all, find(all, R.id.main_id, "212"));
        AllExpertPackagesDetails expertDetail = next(experts, AllExpertPackagesDetails.class);
        rows(expertDetail, R.id.recyclerView_user_services, 1);
        // A closed expert shows "Closed Now" and hides the time line entirely, while an open salon
        // shows both.
        assertEquals("Closed Now", text(expertDetail.getWindow().getDecorView(), R.id.work_title));
        assertEquals(View.GONE, expertDetail.findViewById(R.id.work_time).getVisibility());
        expertDetail.findViewById(R.id.user_book_order).performClick();
        book = next(expertDetail, BookOrder.class).getIntent();
        assertEquals("expert", book.getStringExtra("user_category"));
        assertEquals("212", book.getStringExtra("main_id"));
        // The discount price is handed on to BookOrder as a string alongside the category and
        // owner id.
        assertEquals("800", book.getStringExtra("discount_price"));
    }

    @Test
    public void expertPackagesAskOnePageAtATimeAgainAfterAFailureAndNoneAfterTheEnd() {
        Backend.logIn("new@example.com");
        AllExpertPackages experts = Robolectric.setupActivity(AllExpertPackages.class);
        RecyclerView all = rows(experts, R.id.recyclerView_by_all_packages, 10);
        // cutOff takes a block that returns a value, hence the null return. Inside the block, the
        // failed page load is detected by the volly_errors view becoming visible.
        Backend.cutOff(false, () -> { // no connection for page 1
            all.scrollBy(0, 100000);
            Backend.waitFor(() -> experts.findViewById(R.id.volly_errors).getVisibility() == View.VISIBLE);
            return null;
        });
        layout(experts);
        all.scrollBy(0, 100000); // page 1 again
        // This nudge comes while the retried page is still loading. The later check that every
        // package name is distinct shows the page was not requested twice.
        all.scrollBy(0, -1);
        all.scrollBy(0, 1); // while it is on its way: nothing
        rows(experts, R.id.recyclerView_by_all_packages, 11);
        all.scrollBy(0, 100000);
        Backend.waitFor(() -> "Sorry! No More Data".equals(ShadowToast.getTextOfLatestToast()));
        java.util.Set<String> names = new java.util.HashSet<>();   // each page once
        // Each row's package name goes into a set, so a page loaded twice would leave the set
        // smaller than the item count.
        for (int i = 0; i < all.getAdapter().getItemCount(); i++) names.add(text(row(all, i), R.id.package_name));
        assertEquals(all.getAdapter().getItemCount(), names.size());
        layout(experts);
        // After the "No More Data" toast, another nudge must not bring up a showing dialog, which
        // is the loading indicator checked below.
        all.scrollBy(0, -1);
        all.scrollBy(0, 1); // after the end: nothing
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addToCartBeforeTheDetailsHaveLoadedDoesNothing() {
        Backend.logIn("new@example.com");
        // Only package_id and current_day are set, and the details are never waited for, so each
        // tap below comes before any package data exists.
        Intent intent = new Intent().putExtra("package_id", "1113").putExtra("current_day", "");
        for (Class<? extends Activity> type : List.of(AllAdminPackagesDetails.class,
                AllExpertPackagesDetails.class, AllServiceProPackagesDetails.class)) {
            // Each detail screen is built fresh from the same intent. No next started activity
            // means its cart tap was ignored.
            Activity details = Robolectric.buildActivity(type, intent).setup().get();
            details.findViewById(R.id.user_book_cart).performClick();
            assertNull(shadowOf(details).getNextStartedActivity());
        }
    }
}
