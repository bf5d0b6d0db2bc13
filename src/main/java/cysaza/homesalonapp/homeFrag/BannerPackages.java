/*
 * Shows a paged list of expert packages loaded from a link passed in the launching intent, and
 * only for a logged-in user. onCreate checks the session, sets up the toolbar, progress dialog and
 * RecyclerView around one shared list, then calls getData, which requests the next page and
 * advances a page counter. Scroll listeners call getData again whenever the last row is fully
 * visible. Each JSON response becomes Packages objects appended to the shared list, until a row
 * carrying an error key marks the end. Tapping a row forwards the values shown in its views to a
 * detail screen, and failed requests put a message in an error text view.
 */
package cysaza.homesalonapp.homeFrag;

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
import cysaza.homesalonapp.packagesFrag.AllExpertPackagesDetails;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class BannerPackages extends ActionBarActivity {
    private static String TAG = BannerPackages.class.getSimpleName();
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    // Expert Top_Rated Packge RecycleView
    RecyclerView eRecyclerView;
    RecyclerView.Adapter eAdapter;
    RecyclerView.LayoutManager eLayoutManager;
    /**
     * Backing list shared with the adapter built in onCreate; responses append to it in place and
     * then notify the adapter, so replacing this list object would leave the adapter showing the
     * old one.
     */
    private List<Packages> expertPackagesList = new ArrayList<Packages>();
    private TextView volly_error;
    /**
     * Stays null until a response row carries a non-null error value; from then on getData sends
     * no more requests for the life of this activity.
     */
    String noMoreData;
    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    /**
     * Base URL taken from the banner_link intent extra; the request appends "trackload=" and the
     * page number directly to it, so the extra has to end where a query parameter can follow.
     */
    String banner_link;
    /**
     * Next page number to request; starts at 0 and getData raises it by one after each request it
     * queues.
     */
    private int trackCount=0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Session manager
        if (!session.isLoggedIn()) {
            // Without a login the session and cart are cleared and the login screen is opened; the
            // return stops the rest of setup, so no request is sent.
            logoutUser();
            return;
        }

        cd = new ConnectionDetector(BannerPackages.this);
        // Hidden text view that handleVolleyError makes visible and fills when a request fails.
        volly_error = (TextView) findViewById(R.id.volly_errors);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Expert Packages");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so it stays up until hidepDialog runs on a response or error path.
        pDialog.setCancelable(false);

        banner_link = getIntent().getStringExtra("banner_link");

        // Expert Top Rated Package RecycleView
        eRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(this);
        eRecyclerView.setLayoutManager(eLayoutManager);
        // The adapter holds the same list that the request callbacks fill.
        eAdapter = new AllPackageAdapter(this, expertPackagesList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);

        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(BannerPackages.this, "Internet Connection Error", "Please connect to working Internet connection", false);
                } else {
                    // The values are read back from the tapped row's TextViews, so the row layout
                    // must contain views with these ids and the adapter must have written the
                    // package fields into them.
                    Intent i = new Intent(getApplicationContext(), AllExpertPackagesDetails.class);
                    // getting attached intent data
                    String main_id = ((TextView) view.findViewById(R.id.main_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.main_mobile)).getText().toString();
                    String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.current_day)).getText().toString();
                    String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();

                    // sending data to new activity
                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile",main_mobile);
                    i.putExtra("package_id", package_id);
                    i.putExtra("current_day",current_day);
                    i.putExtra("package_name",package_name);
                    startActivity(i);
                }
            }
        }));

        // Make Get Call
        getData();

        // The first page (trackload=0) was requested just above; the listeners below load later
        // pages. View.setOnScrollChangeListener exists only from API 23 (M), so older devices use
        // RecyclerView's own scroll listener, and onCreate carries the NewApi suppression for the
        // newer call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            eRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires on every scroll step, so while the last row stays fully visible
                    // getData can be called several times before a response arrives, each call
                    // queuing the next page number.
                    if (isLastItemDisplaying(recyclerView)) {
                        getData();
                    }
                }
            });
        }else {
            eRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (isLastItemDisplaying(eRecyclerView)){
                        getData();
                    }
                }
            });

        }
    }

    // Show Pdialog
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Hide Pdialog
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    // get expert top rated package List
    private void makeJsonExpertPackageListArrayRequest(int trackCount) {

        // The dialog is shown for each request and dismissed in both branches of onResponse and in
        // onErrorResponse.
        showpDialog();
        // For trackCount 2 the URL is banner_link followed by "trackload=2".
        JsonArrayRequest jsonExpertPackageListArrayRequest = new JsonArrayRequest(banner_link+"trackload="+String.valueOf(trackCount),
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog and leaves the list and
                        // adapter untouched.
                        if(response!=null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonobject = response.getJSONObject(i);
                                    Packages expertPackage = new Packages();
                                    // A row with a non-null error value marks the end of the data:
                                    // it is not added to the list, and setting noMoreData makes
                                    // getData stop.
                                    if (jsonobject.has("error") && !jsonobject.isNull("error")) {
                                        noMoreData = jsonobject.getString("error");
                                        Toast.makeText(BannerPackages.this, "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                                    }else {
                                        // Each field is copied only when present and non-null, so
                                        // a missing key leaves that Packages field as its
                                        // constructor left it.
                                        if (jsonobject.has("expert_id") && !jsonobject.isNull("expert_id")) {
                                            expertPackage.setMain_id(jsonobject.getString("expert_id"));
                                        }
                                        if (jsonobject.has("mobile_no") && !jsonobject.isNull("mobile_no")) {
                                            expertPackage.setMain_mobile(jsonobject.getString("mobile_no"));
                                        }
                                        if (jsonobject.has("package_id") && !jsonobject.isNull("package_id")) {
                                            expertPackage.setPackage_id(jsonobject.getString("package_id"));
                                        }
                                        if (jsonobject.has("curunt_day") && !jsonobject.isNull("curunt_day")) {
                                            expertPackage.setCurrent_day(jsonobject.getString("curunt_day"));
                                        }
                                        if (jsonobject.has("image") && !jsonobject.isNull("image")) {
                                            // Every whitespace character in the image path becomes
                                            // %20, so "spa day.jpg" turns into "spa%20day.jpg" and
                                            // can be used in a URL.
                                            String package_image_url = jsonobject.getString("image").replaceAll("\\s", "%20");
                                            expertPackage.setPackage_image(package_image_url);
                                        }
                                        // Entered when either price is present; isNull is also
                                        // true for an absent key, so the ternaries below cover
                                        // missing keys too. With price 500 and discount_price 400
                                        // both labels are set, "₹ 500" and "₹ 400"; with price 500
                                        // and discount_price null, or both 500, the two strings
                                        // are equal and only the discount label is set.
                                        if (jsonobject.has("price") && !jsonobject.isNull("price") || jsonobject.has("discount_price") && !jsonobject.isNull("discount_price")) {
                                            // a package with only one of the two prices shows that one alone
                                            String p_price = "₹ " + jsonobject.getString(jsonobject.isNull("price") ? "discount_price" : "price");
                                            String p_d_price = "₹ " + jsonobject.getString(jsonobject.isNull("discount_price") ? "price" : "discount_price");
                                            if (p_price.equals(p_d_price)) {
                                                expertPackage.setPackage_discount_price(p_d_price);
                                            } else {
                                                expertPackage.setPackage_price(p_price);
                                                expertPackage.setPackage_discount_price(p_d_price);
                                            }
                                        }
                                        if (jsonobject.has("package_name") && !jsonobject.isNull("package_name")) {
                                            expertPackage.setPackage_name(jsonobject.getString("package_name"));
                                        }
                                        if (jsonobject.has("package_for") && !jsonobject.isNull("package_for")) {
                                            expertPackage.setPackage_for("Package For : " + jsonobject.getString("package_for"));
                                        }
                                        if (jsonobject.has("expert_name") && !jsonobject.isNull("expert_name")) {
                                            expertPackage.setPackage_salon_name("Expert : " + jsonobject.getString("expert_name"));
                                        }
                                        // Only rows without an error key reach here; a
                                        // JSONException from any row shows a toast and the loop
                                        // moves on to the next row.
                                        expertPackagesList.add(expertPackage);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(BannerPackages.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            // One full refresh after the whole page has been appended.
                            eAdapter.notifyDataSetChanged();
                        }else {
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
        // 500000 ms timeout and zero retries, so each page request is sent once and waited on for
        // a long time.
        jsonExpertPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonExpertPackageListArrayRequest);
    }

    /**
     * Entry point for every page load, from onCreate and from both scroll listeners. trackCount is
     * raised right after queuing rather than when the response arrives, so the first call asks for
     * trackload=0, the next for trackload=1, and so on.
     */
    private void getData(){
        if (noMoreData != null) return; // the server said there is no more data
        makeJsonExpertPackageListArrayRequest(trackCount);
        trackCount++;//increments the offset value and do next request
    }

    /**
     * True only when the adapter has rows and the last completely visible position is the final
     * index: with 10 rows, row 9 fully on screen gives true, while a half-visible row 9 yields 8
     * or less and false. NO_POSITION is excluded explicitly, and the cast relies on the
     * LinearLayoutManager set in onCreate.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        boolean result = false;
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                result = true;
            }
        }
        return result;
    }

    // Error
    private void handleVolleyError(VolleyError error) {
        // The error view is made visible for every error type; only the last branch also shows a
        // toast.
        volly_error.setVisibility(View.VISIBLE);
        // NoConnectionError is a subclass of NetworkError in Volley, so this test must stay ahead
        // of the NetworkError branch or no-connection failures would get the network message.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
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
            // Any other VolleyError type is logged and its raw message shown as a toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }
    // Logout
    private void logoutUser() {
        // Clears the login flag, the stored users and every cart row before opening the login
        // screen; finish removes this activity so Back does not return to it.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(BannerPackages.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's up arrow arrives as android.R.id.home and acts as Back; other items go to
        // the default handling.
        if (item.getItemId() == android
                .R.id.home) {
            super.onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
