/*
 * Shows a logged-in user a paged list of female experts fetched from a JSON endpoint, and opens
 * ExpertPackages for the expert they tap. onCreate checks the session, builds the toolbar, dialog
 * and RecyclerView, asks for the first page, then adds a scroll listener that asks for the next
 * page whenever the last row is fully visible. Each page request shows the progress dialog, parses
 * the returned array into ExpertService rows appended to expertFemaleList, and advances
 * trackCount. The showing dialog is the in-flight flag that getData checks, and noMoreData, set
 * from an "error" item, stops paging for good.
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

public class FemaleExperts extends ActionBarActivity {

    /**
     * Tag for the debug logs of raw page responses and of Volley errors that match no known type.
     */
    private static String TAG = FemaleExperts.class.getSimpleName();

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    private Toolbar toolbar;

    private ProgressDialog pDialog;
    private TextView volly_error;

    RecyclerView eRecyclerView;
    RecyclerView.LayoutManager eLayoutManager;
    RecyclerView.Adapter eAdapter;
    /**
     * The adapter is given this same list object, so rows appended here appear after
     * notifyDataSetChanged. The shown code only ever appends to it, page after page.
     */
    private List<ExpertService> expertFemaleList = new ArrayList<ExpertService>();
    ConnectionDetector cd;
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Null while more pages may exist; once it is set to the text of an "error" item, getData
     * sends no more requests.
     */
    String noMoreData;

    /**
     * Page index sent as trackload. It counts pages received, so a failed page is asked for again
     * on the next load.
     */
    private int trackCount = 0;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_list);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        session = new SessionManager(getApplicationContext());
        // Without a login session the user and cart tables are cleared, the login screen opens and
        // onCreate stops there.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        // creating connection detector class instance
        cd = new ConnectionDetector(this);

        volly_error = (TextView) findViewById(R.id.volly_errors);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Female Experts");

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable because getData treats a showing dialog as a request in flight; if the
        // user could dismiss it, a scroll would send a second request while the first is still
        // pending.
        pDialog.setCancelable(false);

        // Get a reference to RecyclerView
        eRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_expert_list);
        // Set the layout for RecyclerView as LinearLayoutManager
        // This specifies you want to strictly use a List
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(this);
        eRecyclerView.setLayoutManager(eLayoutManager);
        // Specify the type of Adapter you want to use with RecyclerView
        eAdapter = new ExepertServiceAdapter(this, expertFemaleList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);


        // A tap with no connection only shows an alert. With a connection it opens ExpertPackages
        // with the tapped row's details.
        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // check for Internet status
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(FemaleExperts.this,
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(getApplicationContext(), ExpertPackages.class);
                    // The extras are read from the tapped row's TextViews, not from
                    // expertFemaleList by position, so they carry whatever the adapter put into
                    // those views.
                    String main_id = ((TextView) view.findViewById(R.id.es_user_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.es_user_mobile)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.es_user_current_day)).getText().toString();
                    String es_user_name = ((TextView) view.findViewById(R.id.es_user_name)).getText().toString();

                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("current_day", current_day);
                    i.putExtra("es_user_name", es_user_name);

                    startActivity(i);
                }
            }
        }));


        // The first page has to be requested here, because isLastItemDisplaying returns false
        // while the list is empty and the scroll listeners alone would never start loading.
        getData();

        // Below API 23 the RecyclerView scroll callback is used; from API 23 the View-level
        // scroll-change listener is used. Both call the same end check and getData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            eRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // This can fire on many scroll events; getData sends nothing while a page is
                    // in flight or after the end.
                    if (isLastItemDisplaying(recyclerView)) {
                        getData();
                    }
                }
            });
        } else {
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
        // pDialog is still null when onCreate returned early through logoutUser, so it is checked
        // before dismissing. Dismissing it here avoids leaking its window when the activity goes
        // away with a request pending.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Showing only when hidden, and hiding only when shown, lets the request path and the error
     * path both call these without harm.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /*
     * Method to make json array request where response starts with [
     * */
    private void makeJsonFemaleExpertListArrayRequest(int trackCount) {

        // Showing the dialog before queueing marks this page as in flight, so getData sends
        // nothing more until the response or error hides it.
        showpDialog();

        // trackload is the page index. For example, after two non-empty pages trackCount is 2 and
        // the query ends in trackload=2.
        JsonArrayRequest jsonExpertListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_expert.php?for=female&trackload=" + String.valueOf(trackCount),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A null or empty array only hides the dialog. trackCount stays as it was
                        // and noMoreData stays null, so the next scroll to the end asks for the
                        // same page again.
                        if (response != null && response.length() > 0) {

                            Log.d(TAG, response.toString());

                            // The dialog is hidden before parsing. This runs on the main thread
                            // with the loop, so no scroll callback can slip in between.
                            hidepDialog();

                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {

                                // A JSONException skips only the current item and shows its
                                // message; the rest of the page is still parsed and the page still
                                // counts.
                                try {

                                    JSONObject expertJsonObject = response.getJSONObject(i);
                                    // Each key below is optional. A missing or JSON-null key
                                    // leaves that field of the ExpertService unset rather than
                                    // failing the item.
                                    ExpertService expertService = new ExpertService();

                                    // An item holding a non-null "error" ends the paging without
                                    // adding a row. Its text goes in noMoreData, which stops
                                    // getData, and a toast is shown.
                                    if (expertJsonObject.has("error") && !expertJsonObject.isNull("error")) {
                                        noMoreData = expertJsonObject.getString("error");
                                        Toast.makeText(FemaleExperts.this, "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                                    } else {

                                        if (expertJsonObject.has("expert_id") && !expertJsonObject.isNull("expert_id"))
                                            expertService.setEs_user_id(expertJsonObject.getString("expert_id"));

                                        if (expertJsonObject.has("image") && !expertJsonObject.isNull("image")) {
                                            String imageLink = expertJsonObject.getString("image");
                                            // Every whitespace character becomes %20, so "top
                                            // stylist.jpg" becomes "top%20stylist.jpg".
                                            String imageLinkFinaly = imageLink.replaceAll("\\s", "%20");
                                            expertService.setEs_user_image(imageLinkFinaly);
                                        }

                                        if (expertJsonObject.has("expert_name") && !expertJsonObject.isNull("expert_name"))
                                            expertService.setEs_user_name(expertJsonObject.getString("expert_name"));

                                        if (expertJsonObject.has("about_expert") && !expertJsonObject.isNull("about_expert"))
                                            expertService.setEs_user_email(expertJsonObject.getString("about_expert"));

                                        if (expertJsonObject.has("mobile") && !expertJsonObject.isNull("mobile"))
                                            expertService.setEs_user_mobile(expertJsonObject.getString("mobile"));


                                        // The address is set if either key is present; a missing
                                        // one reads as empty text.
                                        if (expertJsonObject.has("area") && !expertJsonObject.isNull("area") ||
                                                expertJsonObject.has("city") && !expertJsonObject.isNull("city"))
                                            expertService.setEs_user_small_address(expertJsonObject.optString("area") + " , " + expertJsonObject.optString("city"));


                                        // The raw curunt_day text is stored so the row can show
                                        // it; the click handler later reads it back from the row
                                        // as the current_day extra.
                                        if (expertJsonObject.has("curunt_day") && !expertJsonObject.isNull("curunt_day"))
                                            expertService.setEs_user_current_day(expertJsonObject.getString("curunt_day"));

                                        // Derives a status from the same key: "closed To closed"
                                        // or " To " sets work_time1 to "Closed"; any other text,
                                        // such as "10 To 7", sets work_time to "Open".
                                        if (expertJsonObject.has("curunt_day") && !expertJsonObject.isNull("curunt_day")) {

                                            String current_day = expertJsonObject.getString("curunt_day");

                                            if (current_day.equals("closed To closed") || current_day.equals(" To ")) {
                                                expertService.setEs_user_work_time1("Closed");
                                            } else
                                                expertService.setEs_user_work_time("Open");
                                        }

                                        // adding expert to the list
                                        expertFemaleList.add(expertService);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(FemaleExperts.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            eAdapter.notifyDataSetChanged();
                            // Qualified with FemaleExperts.this because the method parameter
                            // trackCount hides the field. It rises once for each non-empty page,
                            // including a page that held the "error" item.
                            FemaleExperts.this.trackCount++;
                        } else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                hidepDialog();
                // The dialog is already hidden here and trackCount is not advanced, so the next
                // load retries the same page.
                handleVolleyError(error);
            }
        });

        // 500000 ms gives a 500-second socket timeout, and 0 retries means Volley makes the
        // attempt only once, so a slow or failed call goes straight to the error listener.
        jsonExpertListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonExpertListArrayRequest);
    }

    private void getData() {
        // One page at a time (its dialog shows while it is pending), and none after the end.
        if (noMoreData == null && !pDialog.isShowing())
            makeJsonFemaleExpertListArrayRequest(trackCount);
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // An empty adapter always gives false, so scrolling an empty list starts no request.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // The cast relies on the LinearLayoutManager installed in onCreate.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // With 10 rows, this is true only when position 9 is fully on screen. NO_POSITION
            // (nothing fully visible) gives false.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * Method to display the user friendly error message to user.
     *
     * @param error
     */
    private void handleVolleyError(VolleyError error) {
        // The error text view is made visible for every error type and then filled in by the
        // branch that matches.
        volly_error.setVisibility(View.VISIBLE);

        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // the NetworkError branch to get the timeout text.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            // Server errors show the same auth-failure string as the branch above.
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {

            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // Any other VolleyError type is logged, and its message is shown in a toast instead of
            // the error view.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Logging out the user. Clears the login flag and the stored user and
     * cart data, then opens the login screen.
     */
    private void logoutUser() {
        // The login flag is cleared first, so any screen that checks the session afterwards treats
        // the user as logged out.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back to the previous screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves exactly like Back, returning to whichever screen opened this one.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
