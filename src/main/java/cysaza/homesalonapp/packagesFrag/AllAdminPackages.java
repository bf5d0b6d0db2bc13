/*
 * Shows a paged list of admin packages fetched over Volley as JSON arrays, appending each page to
 * one list that backs the RecyclerView adapter. onCreate sends a user who is not logged in to the
 * login screen and stops there; otherwise it sets up the toolbar, progress dialog and list,
 * requests the first page, and installs a scroll callback that asks for the next page whenever the
 * last row is fully visible. getData and the response handler share three pieces of state:
 * trackCount as the page index, noMoreData as the end-of-data marker, and the showing progress
 * dialog as the flag for a pending request. Tapping a row while online opens the details screen
 * with the id and name read from that row's views.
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
import cysaza.homesalonapp.adapter.AdminPackageAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.Packages;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class AllAdminPackages extends ActionBarActivity {

    /**
     * Made visible and given a message chosen by error type in handleVolleyError when a page
     * request fails.
     */
    private TextView volly_error;

    private static String TAG = AllAdminPackages.class.getSimpleName();

    /**
     * The adapter is built on this same list object, so rows appended by the response handler
     * appear after notifyDataSetChanged; rows are only ever appended, page after page.
     */
    private List<Packages> adminPackagesList = new ArrayList<Packages>();

    // SQLite database handler
    private SQLiteHandler db;

    /**
     * Created in onCreate only after the login check passes; getData reads isShowing() as "a page
     * request is pending".
     */
    private ProgressDialog pDialog;

    // Session Manager Class
    private SessionManager session;

    RecyclerView.Adapter aAdapter;
    RecyclerView aRecyclerView;
    RecyclerView.LayoutManager aLayoutManager;

    private Toolbar toolbar;

    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    // Connection detector
    ConnectionDetector cd;

    // SQLite database handler
    private SQLiteCartHandler db_cart;

    /**
     * Zero-based page index sent as trackload; it rises by one per non-empty response, so after
     * two pages have arrived the next request sends trackload=2.
     */
    private int trackCount = 0;

    /**
     * Stays null until a response holds an object with a non-null "error" value; once set, getData
     * sends nothing more for the life of this activity.
     */
    String noMoreData;

    /**
     * The lint suppression covers setOnScrollChangeListener, a View method from API 23 that is
     * called only behind the SDK check below.
     */
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // SQLite database handler
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // Session manager
        session = new SessionManager(getApplicationContext());
        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            // User is not logged in. Take him to the login screen
            logoutUser();
            // Without this return, setup and the first request would still run after logoutUser
            // finishes the activity; pDialog then stays null, which onDestroy allows for.
            return;
        }

        // Used only by the row click handler to refuse navigation when offline.
        cd = new ConnectionDetector(this);

        volly_error = (TextView)findViewById(R.id.volly_errors);

        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The toolbar's home button is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("GlamDoor Packages");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Because getData treats a showing dialog as a pending request, a non-cancelable dialog
        // keeps a user dismissal from letting a second request for the same page go out.
        pDialog.setCancelable(false);

        aRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        aRecyclerView.setHasFixedSize(true);
        aLayoutManager = new LinearLayoutManager(this);
        aRecyclerView.setLayoutManager(aLayoutManager);
        // The adapter receives the same list that responses append to, not a copy made here.
        aAdapter = new AdminPackageAdapter(this, adminPackagesList);
        aRecyclerView.setNestedScrollingEnabled(false);
        aRecyclerView.setAdapter(aAdapter);

        // The click position is not used; the id and name are read from TextViews inside the
        // tapped row, so the row layout must contain package_id and package_name views.
        aRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Check for Internet.

                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(AllAdminPackages.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);

                } else {

                    // Start new intent
                    Intent i = new Intent(getApplicationContext(), AllAdminPackagesDetails.class);
                    // Getting attached intent data
                    String package_id = ((TextView)view.findViewById(R.id.package_id)).getText().toString();
                    String package_name = ((TextView)view.findViewById(R.id.package_name)).getText().toString();
                    // Passing attached intent data to next activity
                    i.putExtra("package_id", package_id);
                    // Both extras are passed as the strings shown in the row, so the id is
                    // whatever text the adapter put in that view.
                    i.putExtra("package_name", package_name);
                    startActivity(i);
                }
            }
        }));

        // First request, sent with trackload=0 and showing the dialog before it goes out.
        getData();

        // Both branches only decide which scroll callback watches for the list end. Each callback
        // can fire many times while the last row stays visible; getData sends nothing while a
        // page is pending or after the end.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            aRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (isLastItemDisplaying(recyclerView)) {
                        //Calling the method getdata again
                        getData();
                    }
                }
            });

        } else {
            //Implementing the RecyclerView scroll
            aRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Checks the field rather than v; both refer to the same RecyclerView here.
                    if (isLastItemDisplaying(aRecyclerView)) {
                        //Calling the method getdata again
                        getData();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // pDialog is null when onCreate returned early for a logged-out user; dismissing a showing
        // dialog here avoids leaving its window behind the destroyed activity.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    private void showpDialog() {
        // These guards make repeated show and hide calls harmless.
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
    private void makeJsonAdminPackageListArrayRequest(final int trackCount) {
        // Shown before the request is queued so a scroll callback arriving meanwhile finds a
        // pending request and getData sends nothing.
        showpDialog();

        // With trackCount 3 this builds a query ending in type=admin&trackload=3.
        String admin_package_list = "https://glamdoor.example/json/list_service_pro_packages_admin.php?" +
                "type=" + "admin" + "&trackload="+String.valueOf(trackCount);

        JsonArrayRequest jsonAdminPackageListArrayRequest = new JsonArrayRequest(admin_package_list,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog: trackCount does not advance
                        // and noMoreData stays null, so the next scroll to the end asks for the
                        // same page again.
                        if(response != null && response.length()>0 ){
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                // The try sits inside the loop, so a JSONException in one object
                                // skips only that object with a toast and parsing goes on with the
                                // next.
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    Packages adminPacArr = new Packages();

                                    // An object with a non-null "error" key marks the end of the
                                    // data. Its message is kept in noMoreData, which stops getData,
                                    // and the object is not added.
                                    if (!obj.has("error") || obj.isNull("error")) {
                                        if (obj.has("image") && !obj.isNull("image")) {
                                            // \s matches any whitespace, so tabs and newlines
                                            // become %20 as well as spaces; "a b.jpg" becomes
                                            // "a%20b.jpg".
                                            String image_link = obj.getString("image")
                                                    .replaceAll("\\s", "%20");
                                            adminPacArr.setPackage_image(image_link);
                                        }

                                        // Either key is enough to enter this block; a missing one
                                        // takes the other's value.
                                        if ((obj.has("price") && !obj.isNull("price"))
                                                || (obj.has("discount_price") && !obj.isNull("discount_price"))) {
                                            // Example: price 500 and discount_price 400 give "₹
                                            // 500" and "₹ 400", which differ, so both fields are
                                            // set; with only price 500 both strings are "₹ 500"
                                            // and only the discount price field is filled.
                                            String pack_price = "₹ " + obj.optString("price", obj.optString("discount_price"));
                                            String discount_price = "₹ " + obj.optString("discount_price", obj.optString("price"));
                                            // Here we need to check if any product not include discount package price.
                                            if (pack_price.equals(discount_price)) {
                                                adminPacArr.setPackage_discount_price(discount_price);
                                            } else {
                                                // Here selling price is not equal to discount price.
                                                adminPacArr.setPackage_price(pack_price);

                                                // Now store package product which have discount price.
                                                adminPacArr.setPackage_discount_price(discount_price);
                                            }
                                        }

                                        if (obj.has("package_id") && !obj.isNull("package_id")) {
                                            String package_id = obj.getString("package_id");
                                            adminPacArr.setPackage_id(package_id);
                                        }

                                        if (obj.has("package_name") && !obj.isNull("package_name")) {
                                            adminPacArr.setPackage_name(obj.getString("package_name"));
                                        }

                                        if (obj.has("package_for") && !obj.isNull("package_for")) {
                                            // The label is stored with the value, so the model
                                            // holds display text rather than the raw field.
                                            adminPacArr.setPackage_for("Package For : " + obj.getString("package_for"));
                                        }

                                        // Added even when some keys were missing; those fields
                                        // keep whatever default Packages gives them.
                                        adminPackagesList.add(adminPacArr);
                                    } else {
                                        // One toast per error object; any normal objects in the
                                        // same array are still parsed and added.
                                        noMoreData = obj.getString("error");
                                        Toast.makeText(AllAdminPackages.this, "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AllAdminPackages.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            // Notify adapter about data changes
                            aAdapter.notifyDataSetChanged();
                            // Qualified because the method parameter trackCount shadows the field.
                            // The index also rises when the page held only an error object or
                            // objects that failed to parse.
                            AllAdminPackages.this.trackCount++;
                        }else{
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handleVolleyError hides the dialog again, which the isShowing guard makes
                // harmless; trackCount is unchanged, so the next scroll to the end retries the
                // same page.
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // Adding request to request queue
        jsonAdminPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set above gives a 500,000 ms timeout and zero retries, so each page request
        // is attempted once.
        AppController.getInstance().addToRequestQueue(jsonAdminPackageListArrayRequest);
    }

    private void getData() {
        // The first request asks for trackload=0, and the index rises only when a page arrives.
        // Nothing is sent while a page is pending (its dialog shows) or after the end.
        if (noMoreData == null && !pDialog.isShowing())
            makeJsonAdminPackageListArrayRequest(trackCount);
    }

    /**
     * Returns true only when the adapter has rows and the last completely visible position is the
     * final index; with 10 rows, position 9 gives true and 8 gives false. An empty list always
     * gives false, so if the first page adds nothing, scrolling never sends another request. The
     * cast matches the LinearLayoutManager set in onCreate.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        // NoConnectionError is a subclass of Volley's NetworkError, so this test must come before
        // the NetworkError branch or it would get the network message instead of the timeout one.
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
            // Error types not matched above are logged and shown as a toast with the error's own
            // message; the text view is still made visible but gets no new text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    private void logoutUser() {
        // Clears the login flag, the users table and the cart before opening the login screen;
        // finish removes this activity so back does not return to it.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(AllAdminPackages.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // The toolbar's up arrow behaves as a back press and the event is reported as handled;
        // other items go to the superclass.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
        }else{
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }
}
