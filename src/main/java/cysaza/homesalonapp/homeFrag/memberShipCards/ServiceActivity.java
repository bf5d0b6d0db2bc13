/*
 * Loads salons from the server in pages of JSON and shows them in a RecyclerView whose adapter
 * shares serviceList, appending each page's rows and redrawing. onCreate checks the login session,
 * sets up the toolbar, progress dialog and list, requests page 0 through getData, and then adds a
 * scroll listener. That listener calls getData whenever isLastItemDisplaying finds the last row
 * fully visible. getData sends the current trackCount and then advances it, until a response
 * element with a non-null "error" field sets noMoreData. Failed requests go to handleVolleyError,
 * which shows the error TextView.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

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
import cysaza.homesalonapp.serviceFrag.ServicePackages;
import cysaza.homesalonapp.url.AppConfig;
import cysaza.homesalonapp.volley.AppController;

/**
 * The list of service providers (salons), the counterpart of AllExperts. It is opened after a
 * membership package goes into the cart with "add service" ticked, so that the customer can add a
 * salon's packages beside it. Pages are fetched with the next trackload value as the list is
 * scrolled to its end; a row opens the salon's packages.
 */
public class ServiceActivity extends ActionBarActivity {

    private static String TAG = ServiceActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private TextView volly_error;
    /**
     * Backing list passed by reference to the adapter; responses only append to it and nothing
     * clears it, so rows from every page build up in order.
     */
    private List<ExpertService> serviceList = new ArrayList<ExpertService>();
    RecyclerView sRecyclerView;
    RecyclerView.LayoutManager sLayoutManager;
    RecyclerView.Adapter sAdapter;
    private Toolbar toolbar;

    // Connection detector class
    ConnectionDetector cd;
    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    // page index sent as trackload
    private int trackCount = 0;
    /**
     * Set once any response element has a non-null "error" field; nothing in this class resets it,
     * so from then on getData sends nothing.
     */
    private boolean noMoreData;

    /**
     * Covers setOnScrollChangeListener, which exists only from Android M; the SDK check below
     * keeps it from running on older versions.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_list);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Without a logged-in session the method returns right after logoutUser, so no view,
        // adapter, listener or request is set up.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        cd = new ConnectionDetector(ServiceActivity.this);

        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Salons");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        sRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_expert_list);
        sRecyclerView.setHasFixedSize(true);
        sLayoutManager = new LinearLayoutManager(this);
        sRecyclerView.setLayoutManager(sLayoutManager);
        // The adapter gets the same list instance, so adding to serviceList and calling
        // notifyDataSetChanged is how new rows appear.
        sAdapter = new ExepertServiceAdapter(this, serviceList);
        sRecyclerView.setNestedScrollingEnabled(false);
        sRecyclerView.setAdapter(sAdapter);

        // Extras are read from the tapped row's TextViews, not from serviceList, so they carry
        // whatever text the adapter bound into that row.
        sRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ServiceActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(ServiceActivity.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    // open the packages of the selected salon
                    Intent i = new Intent(getApplicationContext(), ServicePackages.class);
                    // es_user_id holds the JSON "service_id" value, so "main_id" carries the
                    // salon's service id.
                    i.putExtra("main_id", ((TextView) view.findViewById(R.id.es_user_id)).getText().toString());
                    i.putExtra("main_mobile", ((TextView) view.findViewById(R.id.es_user_mobile)).getText().toString());
                    i.putExtra("current_day", ((TextView) view.findViewById(R.id.es_user_current_day)).getText().toString());
                    i.putExtra("es_user_name", ((TextView) view.findViewById(R.id.es_user_name)).getText().toString());
                    startActivity(i);
                }
            }
        }));

        // First request goes out with trackCount 0; getData then moves trackCount to 1 for the
        // next page.
        getData();

        // Below API 23 (M) the RecyclerView scroll callback is used; from M on the View-level
        // scroll-change callback is used. Both run the same last-row check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Every scroll event that finds the last row fully visible calls getData, so
                    // each such event asks for the next page until noMoreData is set.
                    if (isLastItemDisplaying(recyclerView)) {
                        getData();
                    }
                }
            });
        } else {
            sRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (isLastItemDisplaying(sRecyclerView)) {
                        getData();
                    }
                }
            });
        }
    }

    /**
     * The isShowing guard keeps show from being called again when a second request starts while
     * the dialog is still up.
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
     * The parameter shadows the field; the URL is AppConfig.SERVICE, then AppConfig.TRACK_LOAD1,
     * then the page number, so page 2 ends in "2".
     */
    private void makeJsonServiceListArrayRequest(int trackCount) {
        showpDialog();
        JsonArrayRequest jsonServiceListArrayRequest = new JsonArrayRequest(AppConfig.SERVICE + AppConfig.TRACK_LOAD1 + String.valueOf(trackCount),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        hidepDialog();
                        // On a null or empty array the dialog is hidden but no rows are added and
                        // the adapter is not notified.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    // an element with an "error" field marks the end of the list
                                    if (obj.has("error") && !obj.isNull("error")) {
                                        // The loop keeps going after this element, so any later
                                        // elements in the same array are still parsed and added.
                                        noMoreData = true;
                                        Toast.makeText(ServiceActivity.this, "Sorry! No More Data",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        ExpertService service = new ExpertService();
                                        if (obj.has("service_id") && !obj.isNull("service_id"))
                                            service.setEs_user_id(obj.getString("service_id"));
                                        if (obj.has("image") && !obj.isNull("image"))
                                            service.setEs_user_image(obj.getString("image").replaceAll("\\s", "%20"));
                                        if (obj.has("salon_name") && !obj.isNull("salon_name"))
                                            service.setEs_user_name(obj.getString("salon_name"));
                                        // the adapter shows the "about" text from the email field
                                        if (obj.has("description") && !obj.isNull("description"))
                                            service.setEs_user_email(obj.getString("description"));
                                        if (obj.has("mobile") && !obj.isNull("mobile"))
                                            service.setEs_user_mobile(obj.getString("mobile"));
                                        // && binds tighter than ||, so the address is built when
                                        // either area or city is present and non-null; area "X"
                                        // and city "Y" give "X , Y".
                                        if (obj.has("area") && !obj.isNull("area") || obj.has("city") && !obj.isNull("city"))
                                            service.setEs_user_small_address(obj.getString("area") + " , " + obj.getString("city"));
                                        if (obj.has("curunt_day") && !obj.isNull("curunt_day")) {
                                            String current_day = obj.getString("curunt_day");
                                            service.setEs_user_current_day(current_day);
                                            // Only these two exact strings count as closed:
                                            // "closed To closed" and " To ", where both times are
                                            // empty. Any other value, including different spacing,
                                            // falls to the open branch.
                                            if (current_day.equals("closed To closed") || current_day.equals(" To "))
                                                service.setEs_user_work_time1("Closed");
                                            else
                                                service.setEs_user_work_time("Open");
                                        }
                                        // Fields missing or null in the JSON are left unset on the
                                        // ExpertService.
                                        serviceList.add(service);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ServiceActivity.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // One notify after the whole array, so all rows are rebound once per
                            // page rather than once per element.
                            sAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // 20 second timeout and zero retries, so a slow page fails straight to the error listener.
        jsonServiceListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonServiceListArrayRequest);
    }

    private void getData() {
        if (noMoreData) return; // the server said there is no more data
        makeJsonServiceListArrayRequest(trackCount);
        // trackCount advances when the request is sent, not when it succeeds, so after a failure
        // the next call asks for the following page.
        trackCount++;
    }

    // true only when the last row is completely visible
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // An empty adapter returns false, so if the first page brought no rows, scrolling triggers
        // no further request.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // The cast relies on the LinearLayoutManager set in onCreate. With 10 rows, a fully
            // visible position 9 equals 10 - 1 and gives true.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * The checks are ordered because Volley's NoConnectionError is a NetworkError. Testing it
     * first maps it to the timeout text rather than the network text.
     */
    private void handleVolleyError(VolleyError error) {
        // The error view is made visible on every failure, including the toast-only branch, and
        // nothing in this class hides it again.
        volly_error.setVisibility(View.VISIBLE);
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
        } else if (error instanceof AuthFailureError || error instanceof ServerError) {
            volly_error.setText(R.string.error_auth_failure);
        } else if (error instanceof NetworkError) {
            volly_error.setText(R.string.error_network);
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
        } else {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            // Unclassified errors get the raw error message as a toast instead of text in
            // volly_error.
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logging out the user: clears the login flag and the stored user and cart data, then opens
     * the login screen.
     */
    private void logoutUser() {
        // The session flag, the stored user rows and all cart rows are cleared before the login
        // screen starts, and finish removes this screen from the back stack.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
