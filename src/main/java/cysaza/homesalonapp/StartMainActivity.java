/*
 * Hosts the main screen for a logged-in user as five swipeable tabs and handles the options menu.
 * onCreate checks the session first. Without a login it runs logoutUser and returns before any tab
 * is built, which sends the user to LoginActivity, and that activity in turn forwards a logged-in
 * user back here. addTab fills the tabs and titles lists in matching order, and the inner
 * TabsAdapter reads them by position. logoutUser clears the session, the stored user, the cart
 * table and the in-memory cart before the login screen opens.
 */
package cysaza.homesalonapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.fragment.ExpertFragment;
import cysaza.homesalonapp.fragment.HistoryFragment;
import cysaza.homesalonapp.fragment.HomeFragment;
import cysaza.homesalonapp.fragment.PackagesFragment;
import cysaza.homesalonapp.fragment.ProfileFragment;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.sub_menu.ContactUs;
import cysaza.homesalonapp.sub_menu.our_team.OurTeam;

public class StartMainActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    /**
     * Parallel lists: the fragment at index i has its tab title at the same index i in titles.
     */
    private final List<Fragment> tabs = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Returning here keeps a logged-out user from building tabs whose fragments would run
        // without a stored user.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        // Call order fixes page order: Home is position 0 and Profile is position 4.
        addTab(HomeFragment.newInstance(), "Home");
        addTab(PackagesFragment.newInstance(), "Packages");
        addTab(ExpertFragment.newInstance(), "Experts");
        addTab(HistoryFragment.newInstance(), "History");
        addTab(ProfileFragment.newInstance(), "Profile");

        ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
    }

    private void addTab(Fragment fragment, String title) {
        tabs.add(fragment);
        titles.add(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_contact_us:
                startActivity(new Intent(StartMainActivity.this, ContactUs.class));
                return true;
            case R.id.action_our_team:
                startActivity(new Intent(StartMainActivity.this, OurTeam.class));
                return true;
            case R.id.action_logout:
                logoutUser();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also used when onCreate finds no session, so it must work before any tab exists; it touches
     * only the session and the databases.
     */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();
        // The cart lives both in the SQLite table and in the static AddToCart.cartList, so both
        // are emptied.
        AddToCart.cartList.clear();
        // Launching the login activity
        Intent intent = new Intent(StartMainActivity.this, LoginActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back on the login screen does not
        // return to the logged-out tabs.
        finish();
    }

    /**
     * Inner class so it can read the activity's tabs and titles lists directly; getCount, getItem
     * and getPageTitle all index the same positions.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is already attached for that
            // position, so the stored instance is used for the first creation.
            return tabs.get(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
