/*
 * Shows a logged-in user a two-column grid of packages fetched from the server for the "main_id"
 * extra, and opens a package detail screen when a card is tapped. onCreate checks the session
 * first, then builds the toolbar, progress dialog and grid, starts the fetch and attaches the
 * click listener. The fetch callback appends parsed Packages to servicePackagesList, the same list
 * the adapter was built on, and then notifies the adapter, so the grid fills in after the response
 * arrives. The tap handler reads the package id and name back from the tapped card's text views
 * rather than from the list.
 */
package cysaza.homesalonapp.serviceFrag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.AllPackageAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.Packages;
import cysaza.homesalonapp.packagesFrag.AllServiceProPackagesDetails;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class ServicePackages extends ActionBarActivity {
    private static String TAG = ServicePackages.class.getSimpleName();
    RecyclerView sRecyclerView;
    RecyclerView.Adapter sAdapter;
    RecyclerView.LayoutManager sLayoutManager;
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;
    /**
     * Backing list shared with the adapter; it starts empty and only the fetch callback appends to
     * it, so the adapter must keep this same instance for notifyDataSetChanged to show the new
     * items.
     */
    private List<Packages> servicePackagesList = new ArrayList<Packages>();
    /**
     * Copied from the launching intent in onCreate; main_id, main_mobile and current_day are
     * passed on unchanged to the detail screen, and main_id also selects which packages are
     * fetched.
     */
    String main_id, main_mobile, current_day, es_user_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // Without a session, local user and cart data are cleared and the login screen is shown;
        // the return stops the rest of setup, so no toolbar, grid or request is created.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        // Creating Toolbar object
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Setting toolbar
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar; its press arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        main_id = getIntent().getStringExtra("main_id");
        main_mobile = getIntent().getStringExtra("main_mobile");
        current_day = getIntent().getStringExtra("current_day");
        es_user_name = getIntent().getStringExtra("es_user_name");

        // Title is built from the intent extra, e.g. "Studio" gives "Studio Of Packages"; an
        // absent extra comes back as null and is concatenated as the text "null".
        getSupportActionBar().setTitle(es_user_name+" Of Packages");

        // Non-cancelable dialog shown while the package request runs; the user cannot dismiss it
        // with back, so every response path has to hide it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        sRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        sRecyclerView.setHasFixedSize(true);
        // Two columns per row, filled left to right, so packages 0 and 1 share the first row.
        sLayoutManager = new GridLayoutManager(this, 2);
        sRecyclerView.setLayoutManager(sLayoutManager);
        sAdapter = new AllPackageAdapter(this, servicePackagesList);
        sRecyclerView.setNestedScrollingEnabled(false);
        sRecyclerView.setAdapter(sAdapter);

        // The adapter is attached before the request is queued, so the response can populate and
        // notify it whenever it arrives.
        makeJsonServicePackageListArrayRequest();

        sRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent i = new Intent(getApplicationContext(), AllServiceProPackagesDetails.class);
                        // Id and name come from the tapped card's views, so AllPackageAdapter has
                        // to bind them into views with the ids package_id and package_name; a card
                        // without them would throw a NullPointerException here.
                        String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                        String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();

                        // The detail screen receives the three intent values this screen was
                        // started with plus the tapped package's id and name.
                        i.putExtra("main_id", main_id);
                        i.putExtra("main_mobile", main_mobile);
                        i.putExtra("current_day", current_day);
                        i.putExtra("package_id",package_id);
                        i.putExtra("package_name",package_name);
                        startActivity(i);
                    }
                })
        );
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if it is still up when the activity is destroyed, e.g. when the
        // user leaves before the response arrives; pDialog is null when onCreate returned early
        // after logout, hence the null check.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Guarded by isShowing so repeated calls do not show the dialog twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded by isShowing so it can be called from several paths without dismissing an already
     * hidden dialog.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Fetches the package list for main_id, parses it into Packages objects and refreshes the
     * grid; called once from onCreate.
     */
    private void makeJsonServicePackageListArrayRequest(){
        showpDialog();
        JsonArrayRequest jsonServicePackageListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_service_pro_service.php?service_id=" + main_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog, leaving the grid empty with
                        // no message.
                        if (response!=null && response.length()>0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            try {
                                // Expected shape: the first array element holds a "service_pro"
                                // array whose first element holds the "packages" array; only that
                                // first provider's packages are shown, and any missing level
                                // throws JSONException.
                                JSONObject jsonSPObj = response.getJSONObject(0);
                                JSONArray jsonSPArr = jsonSPObj.getJSONArray("service_pro");
                                JSONObject jsonServiceProObj = jsonSPArr.getJSONObject(0);
                                JSONArray jsonPackArray = jsonServiceProObj.getJSONArray("packages");
                                for (int i = 0; i < jsonPackArray.length(); i++) {
                                    JSONObject jsonServicePackObj = jsonPackArray.getJSONObject(i);
                                    Packages packages = new Packages();
                                    // Each field is set only when the key exists and is not JSON
                                    // null, so an absent field leaves that Packages property at
                                    // its default.
                                    if (jsonServicePackObj.has("package_id") && !jsonServicePackObj.isNull("package_id")) {
                                        packages.setPackage_id(jsonServicePackObj.getString("package_id"));
                                    }
                                    if (jsonServicePackObj.has("image") && !jsonServicePackObj.isNull("image")) {
                                        String imageUrl = jsonServicePackObj.getString("image");
                                        // Every whitespace character becomes %20 so the URL can be
                                        // loaded, e.g. "img/hair spa.jpg" becomes
                                        // "img/hair%20spa.jpg"; other characters are left as they
                                        // are.
                                        String replaceURLImage = imageUrl.replaceAll("\\s", "%20");
                                        packages.setPackage_image(replaceURLImage);
                                    }
                                    if (jsonServicePackObj.has("discount_price") && !jsonServicePackObj.isNull("discount_price")) {
                                        String price = jsonServicePackObj.getString("discount_price");
                                        // Stored preformatted for display with the rupee sign,
                                        // e.g. "499" becomes "₹ 499".
                                        String Package_price = "₹ " + price;
                                        packages.setPackage_price(Package_price);
                                    }
                                    if (jsonServicePackObj.has("package_name") && !jsonServicePackObj.isNull("package_name")) {
                                        packages.setPackage_name(jsonServicePackObj.getString("package_name"));
                                    }
                                    if (jsonServicePackObj.has("package_for") && !jsonServicePackObj.isNull("package_for")) {
                                        String service_for = jsonServicePackObj.getString("package_for");
                                        // Stored with its label prefixed, e.g. "Women" becomes
                                        // "Package For : Women".
                                        String p_for = "Package For : " + service_for;
                                        packages.setPackage_for(p_for);
                                    }
                                    if (jsonServicePackObj.has("name") && !jsonServicePackObj.isNull("name")) {
                                        String salon = jsonServicePackObj.getString("name");
                                        // Stored with its label prefixed, so the adapter can
                                        // display it as is.
                                        String s_provider = "Salon Name : " + salon;
                                        packages.setPackage_salon_name(s_provider);
                                    }
                                    // adding package to the packages list
                                    servicePackagesList.add(packages);
                                }
                            } catch (JSONException e) {
                                // A parse error stops the loop, but packages added before it stay
                                // in the list and the adapter is still notified below, so the grid
                                // can show a partial list alongside the error toast.
                                e.printStackTrace();
                                Toast.makeText(ServicePackages.this,
                                        "Error: " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            sAdapter.notifyDataSetChanged();
                        }else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure hides the dialog and shows the raw Volley message; the
                // list stays empty.
                hidepDialog();
                Toast.makeText(ServicePackages.this,
                        "VolleyError: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
        // 500000 ms timeout with zero retries, so a slow server keeps the dialog up for a long
        // time but the request is sent only once.
        jsonServicePackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue from AppController; Volley delivers callbacks on the main
        // thread, which is why they can touch the dialog and adapter directly.
        AppController.getInstance().addToRequestQueue(jsonServicePackageListArrayRequest);
    }

    /**
     * Clears the session flag, stored user rows and cart items before opening login, and finishes
     * so back navigation cannot return here.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(ServicePackages.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        // The toolbar up arrow acts like the back button; other items fall through to the default
        // handling.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
            flag = true;
        }else{
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
