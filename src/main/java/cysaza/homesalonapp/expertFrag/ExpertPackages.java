/*
 * Shows the packages of one expert chosen on the previous screen and opens a package's details
 * when a row is tapped. onCreate checks the session, reads the expert's id, mobile, day text and
 * name from the Intent extras, sets up the toolbar and list, and sends a single request keyed by
 * that id, with no paging. The response handler walks a fixed nesting: the first element, the
 * first entry of its expert array, then that entry's packages array. Each package becomes a
 * Packages row in expertPackagesList, which the adapter reads. A tap forwards the expert extras
 * plus the tapped row's package id and name.
 */
package cysaza.homesalonapp.expertFrag;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class ExpertPackages extends ActionBarActivity {

    private static String TAG = ExpertPackages.class.getSimpleName();
    private ProgressDialog pDialog;
    private TextView volly_error;

    /**
     * Shared with the adapter by reference and filled by the single request. Rows are appended and
     * never removed.
     */
    private List<Packages> expertPackagesList = new ArrayList<Packages>();
    RecyclerView eRecyclerView;
    RecyclerView.LayoutManager eLayoutManager;
    RecyclerView.Adapter eAdapter;
    private Toolbar toolbar;

    // Connection detector class
    ConnectionDetector cd;
    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    private SQLiteHandler db;

    private SQLiteCartHandler db_cart;

    private SessionManager session;

    /**
     * Copied from the launching Intent in onCreate, and each is null if its extra was absent.
     * main_id keys the request, es_user_name goes into the title, and the other three are passed
     * on to the details screen.
     */
    String main_id, main_mobile, current_day,es_user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        if (!session.isLoggedIn()) {
            logoutUser();
            // Ends setup for a finishing activity, so pDialog and the views stay unassigned.
            // onDestroy's null check allows for this.
            return;
        }

        // creating connection detector class instance
        cd = new ConnectionDetector(ExpertPackages.this);

        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // These keys match the ones AllExperts puts on a row tap.
        main_id = getIntent().getStringExtra("main_id");
        main_mobile = getIntent().getStringExtra("main_mobile");
        current_day = getIntent().getStringExtra("current_day");
        es_user_name = getIntent().getStringExtra("es_user_name");

        getSupportActionBar().setTitle("Packages Of "+es_user_name);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so only the response or error callback hides it.
        pDialog.setCancelable(false);

        eRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(this);
        eRecyclerView.setLayoutManager(eLayoutManager);
        eAdapter = new AllPackageAdapter(this, expertPackagesList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);

        // The only request this screen sends. With zero retries, a failure leaves the list empty
        // and the error text shown.
        makeJsonExpertPackageListArrayRequest();

        // click listener
        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ExpertPackages.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // check for Internet status
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(ExpertPackages.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                }
                else
                {
                    // open the details of the selected package

                    Intent i = new Intent(getApplicationContext(), AllExpertPackagesDetails.class);

                    String package_id = ((TextView) view.findViewById(R.id.package_id))
                            .getText().toString();

                    String package_name = ((TextView) view.findViewById(R.id.package_name))
                            .getText().toString();
                    // Passing values
                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("current_day", current_day);
                    i.putExtra("package_id", package_id);
                    i.putExtra("package_name", package_name);

                    ExpertPackages.this.startActivity(i);
                }
            }
        }));


    }

    @Override
    protected void onDestroy() {
        // pDialog is null after an early return for a logged-out user. Otherwise dismissing here
        // keeps a dialog for a pending request from outliving the window.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Fetches every package of main_id in one GET and appends them to the list. On failure it
     * hides the dialog and shows the error text.
     */
    private void makeJsonExpertPackageListArrayRequest()
    {

        showpDialog();

        JsonArrayRequest jsonExpertPackageListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_expert_service.php?expert_id="+main_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog and leaves the list
                        // unchanged.
                        if (response != null && response.length() > 0) {

                            Log.d(TAG, response.toString());
                            hidepDialog();

                                // The try wraps the whole walk, so a missing level or one bad
                                // package ends parsing there. Packages added before it stay, later
                                // ones are dropped, and a toast shows the message.
                                try {

                                    // Only the first top-level element and the first expert entry
                                    // are read; any further ones are ignored.
                                    JSONObject obj = response.getJSONObject(0);

                                    JSONArray data = obj.getJSONArray("expert");
                                    JSONObject obj2 = data.getJSONObject(0);
                                    JSONArray pack = obj2.getJSONArray("packages");

                                    for (int i = 0; i < pack.length(); i++) {

                                        JSONObject object = pack.getJSONObject(i);

                                        Packages packages = new Packages();


                                        if (object.has("package_id") && !object.isNull("package_id"))
                                            packages.setPackage_id(object.getString("package_id"));

                                        if (object.has("image") && !object.isNull("image")) {
                                            // Every whitespace character becomes %20, so "a b.png"
                                            // turns into "a%20b.png" and can sit in a URL.
                                            String image = object.getString("image");
                                            String replaceString = image.replaceAll("\\s",
                                                    "%20");

                                            packages.setPackage_image(replaceString);
                                        }

                                        // Runs if either price is present; a missing one takes the
                                        // other's value.
                                        if ((object.has("price") && !object.isNull("price")) || (object.has("discount_price") && !object.isNull("discount_price"))) {
                                            // optString falls back only when the key is absent.
                                            // Example: price 500 with discount_price 400 gives "₹
                                            // 500" and "₹ 400", so both are set. Price 500 alone
                                            // gives "₹ 500" twice, so only the discount price is
                                            // set.
                                            String plainPrice = "₹ " + object.optString("price", object.optString("discount_price"));
                                            String discountedPrice = "₹ " + object.optString("discount_price", object.optString("price"));

                                            // Equal texts mean there is no discount, so the plain
                                            // price field is left unset.
                                            if (plainPrice.equals(discountedPrice))
                                                packages.setPackage_discount_price(discountedPrice);
                                            else {
                                                packages.setPackage_price(plainPrice);
                                                packages.setPackage_discount_price(discountedPrice);
                                            }
                                        }

                                        if (object.has("package_name") && !object.isNull("package_name"))
                                            packages.setPackage_name(object.getString("package_name"));

                                        // The labels are added here, so the adapter receives
                                        // display-ready text.
                                        if (object.has("package_for") && !object.isNull("package_for"))
                                            packages.setPackage_for("Package For : "+object.getString("package_for"));

                                        if (object.has("expert_name") && !object.isNull("expert_name"))
                                            packages.setPackage_salon_name("Expert : "+object.getString("expert_name"));


                                        // adding to package list
                                        expertPackagesList.add(packages);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ExpertPackages.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                            // One refresh after the walk, even after a JSONException, so rows
                            // parsed before the failure still show.
                            eAdapter.notifyDataSetChanged();

                        } else
                            hidepDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // A 500000 ms (500 s) timeout with zero retries, so the request is sent once and waited
        // on.
        jsonExpertPackageListArrayRequest
                .setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonExpertPackageListArrayRequest);
    }

    /**
     * Makes the error TextView visible and chooses its message from the Volley error's type,
     * testing the no-connection case before the general network case, since NoConnectionError
     * extends NetworkError. Anything unmatched is logged and its message shown as a toast.
     */
    private void handleVolleyError(VolleyError error)
    {
        volly_error.setVisibility(View.VISIBLE);
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();
        }
        else if (error instanceof AuthFailureError)
        {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        }
        else if (error instanceof ServerError) {

            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        }

        else if (error instanceof NetworkError) {

            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {

            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            //displaying the error as toast
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        // Also empties the cart table, so no cart items carry over to the next login.
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the login screen does
        // not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked; go back

            super.onBackPressed();
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
