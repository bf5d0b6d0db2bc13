package cysaza.homesalonapp.homeFrag;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.packagesFrag.AllExpertPackagesDetails;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void aBannerOpensItsPackages() {
        StartMainActivity main = main("customer@example.com");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Backend.waitFor(() -> pager.getChildCount() >= 2);
        View her = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.banner_id)).getText().toString().endsWith("for=female&")) her = page;
        }
        her.findViewById(R.id.banner_image).performClick();
        BannerPackages packages = next(main, BannerPackages.class);
        RecyclerView list = rows(packages, R.id.recyclerView_by_all_packages, 1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals("Package For : Female", ((TextView) row(list, i).findViewById(R.id.package_for)).getText().toString());
        }
        String name = ((TextView) row(list, 0).findViewById(R.id.package_name)).getText().toString();
        tapRow(list, 0);
        AllExpertPackagesDetails details = next(packages, AllExpertPackagesDetails.class);
        assertEquals(name, details.getSupportActionBar().getTitle());
        TextView by = (TextView) details.findViewById(R.id.user_name);
        Backend.waitFor(() -> by.length() > 0);
        assertTrue(by.getText().toString().startsWith("By "));
    }
}
