/*
 * Shows a paged list of service-provider packages fetched as JSON and opens a details screen for a
 * tapped row. onCreate checks the session, sets up the toolbar, progress dialog and RecyclerView
 * over servicePackagesList, then asks for page 0. Scroll listeners ask for the next page when the
 * last row is fully visible. Each response appends parsed Packages to the shared list, refreshes
 * the adapter and advances trackCount, while an "error" entry sets noMoreData and stops loading.
 * The showing state of the progress dialog is the only marker of a pending request, and getData
 * checks it before sending.
 */
package cysaza.homesalonapp.packagesFrag;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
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
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class AllServiceProPackages extends ActionBarActivity {

    /**
     * Tag for both Log and VolleyLog output.
     */
    private static String TAG = AllServiceProPackages.class.getSimpleName();
    /**
     * Besides showing progress, whether this dialog is showing tells getData that a request is
     * pending, so it must be created before the first getData call.
     */
    private ProgressDialog pDialog;
    /**
     * Passed to the adapter when it is created and appended to by each response before
     * notifyDataSetChanged. The field is never reassigned.
     */
    private List<Packages> servicePackagesList = new ArrayList<Packages>();
    private SQLiteHandler db;
    private SessionManager session;
    private Toolbar toolbar;
    private SQLiteCartHandler db_cart;
    private TextView volly_error;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    /**
     * Stays null until a response holds an "error" entry. Once set, getData sends nothing more for
     * the life of this activity.
     */
    String noMoreData;
    RecyclerView sRecyclerView;
    RecyclerView.Adapter sAdapter;
    RecyclerView.LayoutManager sLayoutManager;
    /**
     * Next page number to ask for. It starts at 0 and rises only after a non-empty response, so a
     * failed or empty response leaves it unchanged and the same page is asked for again.
     */
    private int trackCount = 0;

    /**
     * NewApi is suppressed because setOnScrollChangeListener needs API 23, and that call sits
     * behind the SDK_INT check below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_packages);

        // Both database handlers are created before the login check because logoutUser uses them.
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // A user who is not logged in is sent to the login screen and this activity is finished.
        if (!session.isLoggedIn()) {
            logoutUser();
            // Returning here skips the rest of setup, so pDialog stays null and onDestroy has to
            // check for that.
            return;
        }

        cd = new ConnectionDetector(this);

        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Display the back button
        getSupportActionBar().setHomeButtonEnabled(true); //Display the button
        getSupportActionBar().setTitle("Service Provider Packages"); //Display the title

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while a request is pending; dismissing it
        // early would let getData send a second request for the same page.
        pDialog.setCancelable(false);


        sRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        sRecyclerView.setHasFixedSize(true);
        sLayoutManager = new LinearLayoutManager(this);
        sRecyclerView.setLayoutManager(sLayoutManager);
        sAdapter = new AllPackageAdapter(this, servicePackagesList);
        sRecyclerView.setNestedScrollingEnabled(false);
        sRecyclerView.setAdapter(sAdapter);

        // The handler reads its values from TextViews inside the tapped row, so the adapter's row
        // layout must contain these ids; position is not used.
        sRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Only connectivity is checked here; no request is sent, the details activity
                // loads its own data from the extras.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(AllServiceProPackages.this,
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    // Sending the selected package's details to the next activity
                    Intent i = new Intent(getApplicationContext(), AllServiceProPackagesDetails.class);
                    // Get the result of views
                    String main_id = ((TextView) view.findViewById(R.id.main_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.main_mobile)).getText().toString();
                    String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.current_day)).getText().toString();
                    String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();
                    // Start new activity
                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("package_id", package_id);
                    i.putExtra("current_day", current_day);
                    i.putExtra("package_name", package_name);
                    startActivity(i);
                }
            }
        }));


        // First load, with trackCount still 0.
        getData();
        // API 22 and lower get a scroll listener on the RecyclerView; newer versions use the View
        // scroll-change callback. Both load the next page once the last row is fully visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // This can fire on every scroll step while the last row stays fully visible;
                    // getData sends nothing while a page is pending or after the end.
                    if (isLastItemDisplaying(recyclerView)) {
                        getData();
                    }
                }
            });
        } else {
            sRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, final int scrollX, final int scrollY, int oldScrollX, int oldScrollY) {
                    // Uses the field rather than v; both refer to the same RecyclerView.
                    if (isLastItemDisplaying(sRecyclerView)) {
                        getData();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // pDialog is null when onCreate returned early through logoutUser; dismissing avoids
        // leaving the dialog's window attached to a destroyed activity.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The checks keep show and dismiss from being called twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Called from both the success and error paths, sometimes twice for one failure; the isShowing
     * check makes the repeat harmless.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The parameter shadows the field: the URL uses the parameter, while the success path
     * increments the field through AllServiceProPackages.this.
     */
    private void makeJsonServicePackageListArrayRequest(int trackCount) {

        showpDialog();

        // The page number goes into the "trackload" query parameter; the first call in onCreate
        // sends 0, and each later scroll-triggered call sends the next page not yet received.
        JsonArrayRequest jsonServicePackageListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_service_pro_packages.php?type=service_pro&trackload=" + String.valueOf(trackCount),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // A null or empty array only hides the dialog; trackCount and noMoreData
                        // stay as they are, so the next scroll to the end asks for the same page.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());

                            hidepDialog();

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);

                                    // A new object is built for each entry but added to the list
                                    // only in the else branch, so the end-marker entry adds no
                                    // row.
                                    Packages packages = new Packages();

                                    // The server marks the end of the list with an "error" entry
                                    if (obj.has("error") && !obj.isNull("error")) {
                                        // Later entries in the same array are still parsed and
                                        // added after the marker is seen.
                                        noMoreData = obj.getString("error");
                                        Toast.makeText(AllServiceProPackages.this, "Sorry! No More Data",
                                                Toast.LENGTH_SHORT).show();
                                    } else {

                                        if (obj.has("service_id") && !obj.isNull("service_id")) {
                                            String main_id = obj.getString("service_id");
                                            packages.setMain_id(main_id);
                                        }

                                        if (obj.has("mobile_no") && !obj.isNull("mobile_no")) {
                                            String main_mobile = obj.getString("mobile_no");
                                            packages.setMain_mobile(main_mobile);
                                        }

                                        if (obj.has("package_id") && !obj.isNull("package_id")) {
                                            String package_id = obj.getString("package_id");
                                            packages.setPackage_id(package_id);
                                        }

                                        if (obj.has("curunt_day") && !obj.isNull("curunt_day")) {
                                            String current_day = obj.getString("curunt_day");
                                            packages.setCurrent_day(current_day);
                                        }

                                        if (obj.has("image") && !obj.isNull("image")) {
                                            // Whitespace is percent-encoded for use in a URL; for
                                            // example "new pack.jpg" becomes "new%20pack.jpg".
                                            String image = obj.getString("image").replaceAll("\\s", "%20");
                                            packages.setPackage_image(image);
                                        }

                                        // This block runs when either field is present; a missing
                                        // one takes the other's value.
                                        if ((obj.has("price") && !obj.isNull("price")) || (obj.has("discount_price") && !obj.isNull("discount_price"))) {
                                            // With price "500" and discount_price "400" the
                                            // strings are "₹ 500" and "₹ 400", and both are set.
                                            // With only price "500", both become "₹ 500", they are
                                            // equal, and only the discount price is set, so a
                                            // single price is shown.
                                            String package_price = "\u20B9 " + obj.optString("price", obj.optString("discount_price"));
                                            String package_discount_price = "\u20B9 " + obj.optString("discount_price", obj.optString("price"));
                                            if (package_price.equals(package_discount_price)) {
                                                packages.setPackage_discount_price(package_discount_price);
                                            } else {
                                                packages.setPackage_price(package_price);
                                                packages.setPackage_discount_price(package_discount_price);
                                            }
                                        }

                                        if (obj.has("package_name") && !obj.isNull("package_name")) {
                                            String package_name = obj.getString("package_name");
                                            packages.setPackage_name(package_name);
                                        }

                                        if (obj.has("package_for") && !obj.isNull("package_for")) {
                                            String package_for = "Package For : " + obj.getString("package_for");
                                            packages.setPackage_for(package_for);
                                        }

                                        if (obj.has("salon_name") && !obj.isNull("salon_name")) {
                                            String package_salon_name = "Salon : " + obj.getString("salon_name");
                                            packages.setPackage_salon_name(package_salon_name);
                                        }
                                        // Rows are appended in server order after those of earlier
                                        // pages.
                                        servicePackagesList.add(packages);
                                    }

                                } catch (JSONException e) {
                                    // A JSONException affects only the current entry; the loop
                                    // goes on with the rest and the page still counts as received.
                                    e.printStackTrace();
                                    Toast.makeText(AllServiceProPackages.this, "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // The whole data set is refreshed once after the loop. trackCount
                            // advances even when the page held only the end marker, which has no
                            // effect because noMoreData then blocks further requests.
                            sAdapter.notifyDataSetChanged();
                            AllServiceProPackages.this.trackCount++;
                        } else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // Timeout of 500000 ms with zero retries: a slow request fails once after the timeout and
        // goes to the error listener without being sent again.
        jsonServicePackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy
                (500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonServicePackageListArrayRequest);
    }

    // Loads the next page; the page counter advances when it arrives
    private void getData() {
        // A failed page is asked for again on the next scroll. Nothing is sent while a page is
        // pending (its dialog shows) or after the end.
        if (noMoreData == null && !pDialog.isShowing())
            makeJsonServicePackageListArrayRequest(trackCount);
    }

    /**
     * Returns true only when the adapter has rows and the last one is completely visible. With 10
     * rows, a last completely visible position of 9 gives true, while 8, or NO_POSITION during
     * layout, gives false. The cast matches the LinearLayoutManager set in onCreate.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * Shows the error message in the volly_errors TextView, which is made visible and stays
     * visible after later successful pages. Order matters: in Volley, NoConnectionError is a
     * subclass of NetworkError, so it must be tested before the NetworkError branch to get the
     * timeout message.
     */
    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {
            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // Any other error type is logged and shown in a toast instead of the TextView.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     */
    private void logoutUser() {
        // Clears the login flag, the users table and the cart table before moving to login. finish
        // removes this activity so Back does not return to it.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(AllServiceProPackages.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The toolbar's home arrow acts like the Back key and the event counts as handled; other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == android.R.id.home){
            super.onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
