/*
 * Opens the home screen's banners and checks the package lists they lead to. The helper finds a
 * banner page by the end of the link stored in its hidden banner_id text, clicks its image, and
 * returns the BannerPackages screen that opens. One test follows a filtered banner to a package's
 * details. The other pages through a longer list until the backend runs out and checks that no
 * further page is requested.
 */
package cysaza.homesalonapp.homeFrag;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.packagesFrag.AllExpertPackagesDetails;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** Taps the home banner whose link ends so, and opens its packages. */
    private static BannerPackages banner(StartMainActivity main, String linkEnd) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The pager creates its pages asynchronously; the scan below starts only after at least
        // two exist.
        Backend.waitFor(() -> pager.getChildCount() >= 2);
        View banner = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // If several pages match, the last one wins; the caller must pass a suffix that some
            // page has, because banner stays null otherwise.
            if (((TextView) page.findViewById(R.id.banner_id)).getText().toString().endsWith(linkEnd)) banner = page;
        }
        banner.findViewById(R.id.banner_image).performClick();
        return next(main, BannerPackages.class);
    }

    @Test
    public void aBannerOpensItsPackages() {
        StartMainActivity main = main("customer@example.com");
        BannerPackages packages = banner(main, "for=female&");
        RecyclerView list = rows(packages, R.id.recyclerView_by_all_packages, 1);
        // Every row, not just the first, must carry the filter the link names.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals("Package For : Female", ((TextView) row(list, i).findViewById(R.id.package_for)).getText().toString());
        }
        String name = ((TextView) row(list, 0).findViewById(R.id.package_name)).getText().toString();
        tapRow(list, 0);
        AllExpertPackagesDetails details = next(packages, AllExpertPackagesDetails.class);
        // The details screen takes the tapped row's package name as its title.
        assertEquals(name, details.getSupportActionBar().getTitle());
        TextView by = (TextView) details.findViewById(R.id.user_name);
        Backend.waitFor(() -> by.length() > 0);
        assertTrue(by.getText().toString().startsWith("By "));
    }

    @Test
    public void theBannerListIsPagedAndStopsAtItsEnd() {
        BannerPackages packages = banner(main("customer@example.com"), "packages.php?");
        // The first page holds 10 rows; scrolling to the end then brings the next page, for 14 in
        // all.
        RecyclerView list = rows(packages, R.id.recyclerView_by_all_packages, 10);
        list.scrollBy(0, 100000);
        rows(packages, R.id.recyclerView_by_all_packages, 14);
        list.scrollBy(0, 100000);
        Backend.waitFor(() -> "Sorry! No More Data".equals(ShadowToast.getTextOfLatestToast()));
        // after that, coming back to the end asks for no more pages
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        assertFalse("a page was asked for", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(14, list.getAdapter().getItemCount());
    }
}
