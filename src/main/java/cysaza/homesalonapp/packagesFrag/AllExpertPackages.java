/*
 * Shows a paged list of expert packages for a logged-in user: each page comes as a JSON array over
 * Volley, is parsed into Packages objects, and is appended to the list behind a RecyclerView.
 * onCreate checks the session, builds the toolbar, progress dialog and list, and asks for the
 * first page through getData. Scroll listeners ask for another page whenever the last row is fully
 * visible. getData and the response callback share three pieces of state: the dialog's showing
 * flag marks a pending request, trackCount is the page index, and noMoreData, once set by an end
 * marker, stops further requests. Tapping a row reads ids from the row's views and opens the
 * detail activity with them as extras, if a connection is present.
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

public class AllExpertPackages extends ActionBarActivity {

    private Toolbar toolbar;

    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private ProgressDialog pDialog;

    private static String TAG = AllExpertPackages.class.getSimpleName();
    /**
     * Responses append parsed packages to this list and then notify the adapter that was built
     * with it, so the list only grows and earlier pages stay on screen.
     */
    private List<Packages> expertPackagesList = new ArrayList<Packages>();
    /**
     * Made visible with a message when a request fails; nothing in this class hides it again.
     */
    private TextView volly_error;

    /**
     * Checked on each row tap, not before page requests.
     */
    ConnectionDetector cd;

    RecyclerView eRecyclerView;
    RecyclerView.LayoutManager eLayoutManager;
    RecyclerView.Adapter eAdapter;

    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Zero-based page index sent as the trackload query value. For example, the first request
     * sends trackload=0, and once that page arrives the next scroll sends trackload=1.
     */
    private int trackCount = 0;
    /**
     * Stays null until the server sends an end marker; after that getData sends nothing more for
     * the life of this activity.
     */
    String noMoreData;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);

        // The three handlers are created before the login check because logoutUser needs all of
        // them to clear the session, user and cart data.
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // logoutUser calls finish, and onCreate stops there.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        cd = new ConnectionDetector(this);

        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Expert Packages");

        // Not cancelable, so the user cannot dismiss it while a page is loading. Its showing state
        // also serves as the "request pending" flag in getData.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        eRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(this);
        eRecyclerView.setLayoutManager(eLayoutManager);
        eAdapter = new AllPackageAdapter(this, expertPackagesList);
        // With nested scrolling off, the list handles its own scrolling, which drives the
        // last-item checks below.
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);

        //On Touch Listener
        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(AllExpertPackages.this,
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);

                } else {
                    // Start intent of detail activity
                    Intent i = new Intent(getApplicationContext(), AllExpertPackagesDetails.class);

                    // Values are read back from the TextViews of the tapped row rather than from
                    // expertPackagesList, so each extra is exactly the text the adapter put in
                    // that row.
                    String main_id = ((TextView) view.findViewById(R.id.main_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.main_mobile)).getText().toString();
                    String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.current_day)).getText().toString();
                    String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();

                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("package_id", package_id);
                    i.putExtra("current_day", current_day);
                    i.putExtra("package_name", package_name);
                    startActivity(i);
                }
            }
        }));

        // The first page is requested here. The scroll checks cannot start it, because
        // isLastItemDisplaying returns false while the list is empty.
        getData();
        // API level 22 and below use the RecyclerView scroll listener; newer levels use the View
        // scroll-change listener. Both paths apply the same last-item check before loading more.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            eRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Fires on every scroll event while the last row is fully visible; getData
                    // sends nothing while a page is pending or after the end.
                    if (isLastItemDisplaying(recyclerView)) {
                        getData();
                    }
                }
            });
        } else {
            eRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Uses the field instead of v because the listener is attached to
                    // eRecyclerView itself.
                    if (isLastItemDisplaying(eRecyclerView)) {
                        getData();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the logged-out path, where onCreate returns before pDialog is
        // created but onDestroy still runs after finish.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    private void showpDialog() {
        // The guards make show and hide idempotent, so a dialog is not stacked or dismissed when
        // it is not showing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Method to make json array request where response starts with [
     */

    private void makeJsonExpertPackageListArrayRequest(int trackCount) {
        // Showing the dialog first makes getData refuse further calls until one of the callbacks
        // hides it.
        showpDialog();

        // The trackCount parameter shadows the field here, so the URL uses the value getData
        // passed in.
        JsonArrayRequest jsonExpertPackageListArrayRequest = new JsonArrayRequest("https://homesalon.example/json/list_expert_packages.php?trackload=" + String.valueOf(trackCount),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A null or empty array hides the dialog without advancing trackCount or
                        // setting noMoreData, so the next scroll to the end asks for the same page
                        // again.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {

                                // Each element is parsed in its own try, so a malformed element
                                // shows an error toast and is skipped while the rest of the page
                                // is still added.
                                try {

                                    JSONObject object = response.getJSONObject(i);

                                    // Any key that is absent or null leaves the matching field
                                    // unset, and the package is still added.
                                    Packages packages = new Packages();

                                    // An object with a non-null "error" key marks the end of the
                                    // data. It shows a toast, keeps its message in noMoreData (which
                                    // stops getData), and is not added to the list.
                                    if (object.has("error") && !object.isNull("error")) {
                                        noMoreData = object.getString("error");
                                        Toast.makeText(AllExpertPackages.this, "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                                    } else {

                                        if (object.has("expert_id") && !object.isNull("expert_id")) {
                                            packages.setMain_id(object.getString("expert_id"));
                                        }
                                        if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                                            packages.setMain_mobile(object.getString("mobile_no"));
                                        }
                                        if (object.has("package_id") && !object.isNull("package_id")) {
                                            packages.setPackage_id(object.getString("package_id"));
                                        }
                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            packages.setCurrent_day(object.getString("curunt_day"));
                                        }
                                        if (object.has("image") && !object.isNull("image")) {
                                            String url = object.getString("image");
                                            // Replace all whitespace from a URL
                                            String image = url.replaceAll("\\s", "%20");

                                            packages.setPackage_image(image);
                                        }
                                        // Either key being present enters this block; a missing one
                                        // takes the other's value.
                                        if (object.has("price") && !object.isNull("price") || object.has("discount_price") && !object.isNull("discount_price")) {
                                            // Each value falls back to the other key. With price
                                            // "500" and discount_price "400" the strings are "₹
                                            // 500" and "₹ 400". With only price "500", both
                                            // strings become "₹ 500".
                                            String package_price = "\u20B9 " + object.optString("price", object.optString("discount_price"));
                                            String package_discount_price = "\u20B9 " + object.optString("discount_price", object.optString("price"));
                                            // When the two strings are equal, only the discount
                                            // price is set and the regular price stays unset. A
                                            // lone price or two matching values therefore show as
                                            // a single price.
                                            if (package_price.equals(package_discount_price)) {
                                                packages.setPackage_discount_price(package_discount_price);
                                            } else {
                                                packages.setPackage_price(package_price);
                                                packages.setPackage_discount_price(package_discount_price);
                                            }
                                        }
                                        if (object.has("package_name") && !object.isNull("package_name")) {
                                            packages.setPackage_name(object.getString("package_name"));
                                        }
                                        if (object.has("package_for") && !object.isNull("package_for")) {
                                            packages.setPackage_for("Package For : " + object.getString("package_for"));
                                        }

                                        if (object.has("expert_name") && !object.isNull("expert_name")) {
                                            packages.setPackage_salon_name("Expert : " + object.getString("expert_name"));
                                        }

                                        // adding package to the list
                                        expertPackagesList.add(packages);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AllExpertPackages.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            eAdapter.notifyDataSetChanged();
                            // Qualified because the parameter shadows the field. The counter
                            // advances once per non-empty response, even when that response held
                            // only the end marker.
                            AllExpertPackages.this.trackCount++;
                        } else {

                            // This branch and the error path both hide the dialog, which lets
                            // getData send again.
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier: here a 500-second timeout and no retries, so one failure goes straight to
        // onErrorResponse.
        jsonExpertPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonExpertPackageListArrayRequest);
    }

    // Loads the next page of packages
    private void getData() {
        // The page counter advances only when a page arrives, so a failed page is asked for again.
        // Nothing is sent while a page is pending (its dialog shows) or after the end.
        if (noMoreData == null && !pDialog.isShowing())
            makeJsonExpertPackageListArrayRequest(trackCount);
    }

    // For RecycleView Track - Last Scroll or Not
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // An empty adapter returns false, so scroll events on an empty list never trigger a load.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // The cast depends on the LinearLayoutManager set in onCreate. Example: with 10 items,
            // a fully visible row 9 returns true, while a partly visible row 9 gives 8 and returns
            // false.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // NO_POSITION, returned when no row is completely visible, is excluded explicitly.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    // To handle Volley Error
    private void handleVolleyError(VolleyError error) {
        // Each branch hides the dialog again, although the caller has already done so; the guard
        // in hidepDialog makes the repeat harmless.
        volly_error.setVisibility(View.VISIBLE);
        // The order matters: in Volley, NoConnectionError is a subclass of NetworkError, so
        // checking it first gives it the timeout message instead of the network one.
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
            // Any other error type is logged and its message is shown in a toast instead of the
            // text view.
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
        // The login flag is cleared first. Then the user and cart tables are emptied before the
        // login screen opens, so the next user starts with no stored data.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes this activity from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves the same as the back button. Other items are left to the
        // default handling.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
