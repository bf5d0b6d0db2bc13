/*
 * Shows a paged list of experts to a logged-in user and opens one expert's packages when a row is
 * tapped. onCreate checks the session, builds the toolbar, dialog and RecyclerView, and asks for
 * the first page through getData. Scroll listeners then call getData again each time the last row
 * is fully visible. getData and makeJsonExpertListArrayRequest share three pieces of state: a
 * visible progress dialog marks a page in flight, trackCount names the next page, and noMoreData,
 * once set by the server's end marker, stops further requests. Each page's rows are appended to
 * expertList, which the adapter reads directly, so notifyDataSetChanged must follow each append.
 */
package cysaza.homesalonapp.expertFrag;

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
import cysaza.homesalonapp.adapter.ExepertServiceAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ExpertService;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class AllExperts extends ActionBarActivity {

    /**
     * Tag for the debug logs of raw responses and of Volley errors that match no known type.
     */
    private static String TAG = AllExperts.class.getSimpleName();
    private ProgressDialog pDialog;
    private TextView volly_error;

    /**
     * Backing list shared with the adapter by reference. Rows are only ever appended, one page at
     * a time, and the list is never cleared.
     */
    private List<ExpertService> expertList = new ArrayList<ExpertService>();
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
     * Null until the server returns an element carrying an error field. Any non-null value ends
     * paging for the rest of this activity's life.
     */
    String noMoreData;
    /**
     * Page index sent as trackload. It starts at 0 and advances after each page that arrives, so
     * the first page is 0, the next 1, and so on.
     */
    private int trackCount = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_list);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // The cart handler is opened here because logoutUser empties the cart table as well as the
        // users table.
        db_cart = new SQLiteCartHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // When not logged in, logoutUser finishes this activity and onCreate stops there.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        // creating connection detector class instance
        cd = new ConnectionDetector(AllExperts.this);

        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("All Experts");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable by the user, because getData reads the dialog's visibility as the
        // in-flight flag. Dismissing it by hand would let a second request for the same page go
        // out.
        pDialog.setCancelable(false);

        eRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_expert_list);
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(this);
        eRecyclerView.setLayoutManager(eLayoutManager);
        eAdapter = new ExepertServiceAdapter(this,expertList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);

        // Tap values are read from the tapped row's TextViews, not from expertList, so they are
        // whatever text the adapter bound into those views.
        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(AllExperts.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, int position) {
                // check for Internet status
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(AllExperts.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                }
                else
                {
                    // open the packages of the selected expert

                    Intent i = new Intent(getApplicationContext(), ExpertPackages.class);

                    String main_id = ((TextView) view.findViewById(R.id.es_user_id))
                            .getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.es_user_mobile))
                            .getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.es_user_current_day))
                            .getText().toString();
                    String es_user_name = ((TextView) view.findViewById(R.id.es_user_name))
                            .getText().toString();
                    // Passing values
                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("current_day", current_day);
                    i.putExtra("es_user_name", es_user_name);


                    AllExperts.this.startActivity(i);
                }
            }
        }));

        // Page 0 is requested here before any scrolling, so it loads even when the list is shorter
        // than the screen. Later pages only go out on a scroll event.
        getData();

        // View scroll change listeners only exist from API 23 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // onScrolled can fire many times while the last row stays fully visible; getData sends
            // nothing while a page is pending or after the end.
            eRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (isLastItemDisplaying(recyclerView)) {
                        getData();
                    }
                }
            });

        }
        else
        {
            eRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    if (isLastItemDisplaying(eRecyclerView)) {
                        getData();
                    }
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // pDialog is null when onCreate returned early for a logged-out user. Dismissing it here
        // keeps a dialog still up for an in-flight page from outliving the window.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Showing the dialog also marks a page as pending, because getData refuses to send while it is
     * visible.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Sends one GET for the given page index and appends the parsed rows on success. On failure it
     * hides the dialog, shows the error text and leaves trackCount unchanged.
     */
    private void makeJsonExpertListArrayRequest(int trackCount) {

        showpDialog();

        // trackCount is passed in by value; the field advances only when this page arrives.
        JsonArrayRequest jsonExpertListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_expert.php?trackload="+String.valueOf(trackCount),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog. No rows are added, the
                        // counter does not move and no end marker is set, so the next scroll asks
                        // for the same page.
                        if (response != null && response.length() > 0) {

                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Each element becomes one row or the end marker. The try sits inside
                            // the loop, so a JSONException skips only that element after a toast.
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);

                                    ExpertService expert = new ExpertService();


                                    // An element with a non-null "error" field ends the paging: it
                                    // stores the text, which stops getData, shows a toast, and adds
                                    // no row.
                                    if (obj.has("error") && !obj.isNull("error"))
                                    {
                                        noMoreData = obj.getString("error");
                                        Toast.makeText(AllExperts.this, "Sorry! No More Data",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    else
                                    {


                                        // A field that is absent or JSON null is skipped and
                                        // leaves the ExpertService default in place.
                                        if (obj.has("expert_id") && !obj.isNull("expert_id"))
                                            expert.setEs_user_id(obj.getString("expert_id"));

                                        if (obj.has("image") && !obj.isNull("image")) {
                                            String image = obj.getString("image");
                                            // Every whitespace character becomes %20, so "my
                                            // pic.jpg" turns into "my%20pic.jpg" and can sit in a
                                            // URL.
                                            String replaceString = image.replaceAll("\\s",
                                                    "%20");

                                            expert.setEs_user_image(replaceString);
                                        }

                                        if (obj.has("expert_name") && !obj.isNull("expert_name"))
                                            expert.setEs_user_name(obj.getString("expert_name"));

                                        if (obj.has("about_expert") && !obj.isNull("about_expert"))
                                            expert.setEs_user_email(obj.getString("about_expert"));

                                        if (obj.has("mobile") && !obj.isNull("mobile"))
                                            expert.setEs_user_mobile(obj.getString("mobile"));

                                        // Runs if either field is present; a missing one reads as
                                        // empty text.
                                        if (obj.has("area") && !obj.isNull("area") || obj.has("city") && !obj.isNull("city"))
                                        {
                                            // Example: area "North" with no city gives "North , ".
                                            expert.setEs_user_small_address(obj.optString("area") + " , " + obj.optString("city"));
                                        }

                                        if (obj.has("curunt_day") && !obj.isNull("curunt_day"))
                                            expert.setEs_user_current_day(obj.getString("curunt_day"));

                                        if (obj.has("curunt_day") && !obj.isNull("curunt_day"))
                                        {
                                            String current_day = obj.getString("curunt_day");

                                            // Only the exact texts "closed To closed" and " To "
                                            // count as closed. Any other day text, including an
                                            // empty one, takes the open branch.
                                            if (current_day.equals("closed To closed") || current_day.equals(" To "))
                                                expert.setEs_user_work_time1("Closed");
                                            else
                                                expert.setEs_user_work_time("Open");

                                        }


                                        // adding to  array
                                        expertList.add(expert);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AllExperts.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                            // One refresh for the whole page, whether or not any row was added.
                            eAdapter.notifyDataSetChanged();
                            // Advances even when the page held only the end marker, but noMoreData
                            // then blocks getData, so the new index is never sent.
                            AllExperts.this.trackCount++;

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

        // A 500000 ms (500 s) timeout with zero retries, so a slow page is waited on rather than
        // sent again.
        jsonExpertListArrayRequest
                .setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes onto the app-wide Volley queue. Volley delivers both listeners on the main thread,
        // so the list, the counter and the dialog are only touched from that thread.
        AppController.getInstance().addToRequestQueue(jsonExpertListArrayRequest);
    }

    /**
     * Asks for page trackCount unless a page is pending (its dialog shows) or the server has sent
     * its end marker. The counter advances only when a page arrives, so a failed page is asked
     * for again by the next scroll.
     */
    private void getData()
    { if (noMoreData == null && !pDialog.isShowing())
        makeJsonExpertListArrayRequest(trackCount);
    }


    /**
     * True only when the adapter has rows and the last completely visible position is the last
     * index. With 10 rows, position 9 fully on screen gives true, while 8 or NO_POSITION gives
     * false. The cast relies on the LinearLayoutManager set in onCreate.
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
     * Reveals the error TextView and picks its text by Volley error type. Order matters because
     * NoConnectionError is a NetworkError subtype in Volley, so it is tested first and gets the
     * timeout text. Types matched by no branch are logged and shown as a toast instead.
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
