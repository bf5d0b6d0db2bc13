/*
 * Loads the logged-in user's order history and shows it in one of three lists, chosen by the
 * "clientType" value in the locally stored user details. onCreate first checks the session, then
 * sets up three RecyclerViews that follow the same pattern, and sends one Volley JSON array
 * request for the matching role. Each response listener turns the returned JSON objects into
 * ListOrder rows, appends them to that role's list and notifies the adapter once. Tapping a row
 * opens HistoryDetails with the row's ran_Id text. Request failures go through one shared handler
 * that writes a message into an error TextView.
 */
package cysaza.homesalonapp.sub_menu;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.adapter.ListOrderAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.historyFrag.HistoryDetails;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ListOrder;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

/**
 * The three roles each get their own list, adapter, layout manager and RecyclerView. The prefix c
 * is for customer, s for service provider and e for expert. Only the view that matches the user's
 * role is made visible, and only that role's list is ever filled.
 */
public class HistoryActivity extends ActionBarActivity {

    /**
     * Log tag used by the response logging and by VolleyLog in the fallback error branch.
     */
    private static String TAG = HistoryActivity.class.getSimpleName();

    /**
     * Captured once in onCreate, so the "current date" used when masking mobile numbers is the day
     * the screen was created, not the day a response arrives.
     */
    Calendar calendar;
    SimpleDateFormat yearFormat, month1Format, day1Format;

    /**
     * Each list is the same instance handed to its ListOrderAdapter in onCreate. Responses add to
     * it in place and then call notifyDataSetChanged, so the list must not be reassigned.
     */
    private List<ListOrder> orderCustomerList = new ArrayList<>();
    private List<ListOrder> orderServiceProList = new ArrayList<>();
    private List<ListOrder> orderExpertList = new ArrayList<>();

    RecyclerView.Adapter cAdapter;
    RecyclerView.LayoutManager cLayoutManager;
    RecyclerView cRecyclerView;

    RecyclerView.Adapter sAdapter;
    RecyclerView.LayoutManager sLayoutManager;
    RecyclerView sRecyclerView;

    RecyclerView.Adapter eAdapter;
    RecyclerView.LayoutManager eLayoutManager;
    RecyclerView eRecyclerView;

    // Progress dialog
    private ProgressDialog pDialog;

    private Toolbar toolbar;

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    // Internet connection detector
    ConnectionDetector cd;
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * volly_error is only made visible by handleVolleyError. default_error gets text when the
     * server returns an object that has an "error" key but no order_date.
     */
    private TextView volly_error,default_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain the app_bar toolbar, all three RecyclerViews and both error
        // TextViews, because every one of them is looked up below without a null check.
        setContentView(R.layout.fragment_history);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // A user who is not logged in is sent through logoutUser, and the early return skips all
        // view setup and the network request.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Enabling the home/up button is what makes the toolbar deliver android.R.id.home to
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("My Orders");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The dialog cannot be cancelled by the user, so only hidepDialog removes it; every
        // response and error path calls it.
        pDialog.setCancelable(false);

        // creating connection detector class instance
        cd = new ConnectionDetector(this);

        volly_error = (TextView) findViewById(R.id.volly_errors);
        default_error = (TextView) findViewById(R.id.default_error);

        // getting current date
        calendar = Calendar.getInstance();
        yearFormat = new SimpleDateFormat("yyyy");
        month1Format = new SimpleDateFormat("MM");
        // The day pattern "d" has no leading zero, so day 5 formats as "5" while month 3 formats
        // as "03". The "yyyy-MM-dd" parser still accepts the single-digit day, because
        // SimpleDateFormat ignores field width when parsing delimited numbers.
        day1Format = new SimpleDateFormat("d");

        cRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_order_customer);
        cRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        cLayoutManager = new LinearLayoutManager(this);
        cRecyclerView.setLayoutManager(cLayoutManager);
        // specify an adapter
        cAdapter = new ListOrderAdapter(this, orderCustomerList);
        // Nested scrolling is turned off so this list does not take part in nested scroll handling
        // with a scrolling parent.
        cRecyclerView.setNestedScrollingEnabled(false);
        cRecyclerView.setAdapter(cAdapter);
        // On a fresh instance the list is already empty, so clearing it only makes sure no rows
        // are shown before the request completes.
        orderCustomerList.clear();

        cRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without a connection the user only sees an alert, and the details screen is not
                // opened.
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(HistoryActivity.this,
                            "Internet Connection Error", "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(HistoryActivity.this, HistoryDetails.class);
                    // The id is read from the tapped row's ran_Id TextView rather than taken from
                    // the list by position. The row layout must therefore contain that view, and
                    // the adapter must fill it. HistoryDetails must read the same "rankID" extra
                    // key.
                    String rankID = ((TextView) view.findViewById(R.id.ran_Id)).getText().toString();
                    i.putExtra("rankID", rankID);
                    startActivity(i);
                }
            }
        }));

        // This is the same setup as the customer list, bound to orderServiceProList and sAdapter.
        sRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_order_servicePro);
        sRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        sLayoutManager = new LinearLayoutManager(this);
        sRecyclerView.setLayoutManager(sLayoutManager);
        // specify an adapter
        sAdapter = new ListOrderAdapter(this, orderServiceProList);
        sRecyclerView.setNestedScrollingEnabled(false);
        sRecyclerView.setAdapter(sAdapter);
        orderServiceProList.clear();

        sRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(HistoryActivity.this,
                            "Internet Connection Error", "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(HistoryActivity.this, HistoryDetails.class);
                    String rankID = ((TextView) view.findViewById(R.id.ran_Id)).getText().toString();
                    i.putExtra("rankID", rankID);
                    startActivity(i);
                }
            }
        }));

        // This is the same setup again, bound to orderExpertList and eAdapter.
        eRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_order_expert);
        eRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        eLayoutManager = new LinearLayoutManager(this);
        eRecyclerView.setLayoutManager(eLayoutManager);
        // specify an adapter
        eAdapter = new ListOrderAdapter(this, orderExpertList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);
        orderExpertList.clear();

        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(HistoryActivity.this,
                            "Internet Connection Error", "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(HistoryActivity.this, HistoryDetails.class);
                    String rankID = ((TextView) view.findViewById(R.id.ran_Id)).getText().toString();
                    i.putExtra("rankID", rankID);
                    startActivity(i);
                }
            }
        }));

        // Only the exact strings "customer", "expert" and "service_provider" pick a list and start
        // a request. Any other value leaves every view at its layout visibility, sends no request
        // and never shows the progress dialog.
        HashMap<String, String> user = db.getUserDetails();
        String clientType = user.get("clientType");
        if (clientType.equals("customer")) {
            cRecyclerView.setVisibility(View.VISIBLE);
            sRecyclerView.setVisibility(View.GONE);
            eRecyclerView.setVisibility(View.GONE);
            // load the order list
            makeJsonListCustomerOrderArrayRequest();

        } else if (clientType.equals("expert")) {
            // Experts see the e list and load through the expert endpoint. Service providers,
            // handled below, get the s list.
            cRecyclerView.setVisibility(View.GONE);
            sRecyclerView.setVisibility(View.GONE);
            eRecyclerView.setVisibility(View.VISIBLE);
            // load the order list
            makeJsonListExpertOrderArrayRequest();

        } else if (clientType.equals("service_provider")) {
            cRecyclerView.setVisibility(View.GONE);
            sRecyclerView.setVisibility(View.VISIBLE);
            eRecyclerView.setVisibility(View.GONE);
            // load the order list
            makeJsonListServiceProOrderArrayRequest();
        }
    }

    /**
     * The isShowing guard keeps a second call from showing the dialog again while it is already
     * visible.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Response and error paths may call this more than once (onErrorResponse and then
     * handleVolleyError). The guard makes the extra calls do nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    // list of customer all booking _order
    private void makeJsonListCustomerOrderArrayRequest() {
        // showing progress dialog before making http call
        showpDialog();

        // The "post" value from the user details is appended to the query string as the customer
        // id, without URL encoding.
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");

        // With only a URL and listeners, JsonArrayRequest sends a GET. Volley delivers both
        // listeners on the main thread, which is why they can touch views directly.
        JsonArrayRequest jsonListCustomerOrderArrayRequest = new JsonArrayRequest("https://salonapi.example/json/list_order.php?cust_id="+clientID,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only dismisses the dialog. The list stays empty
                        // and no message is shown.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject object = response.getJSONObject(i);
                                    // An object without a usable order_date is not treated as an
                                    // order. If it carries an "error" key, the "no orders" text is
                                    // shown instead. For example, [{"error":"x"}] produces the
                                    // message and no row.
                                    if (!(object.has("order_date") && !object.isNull("order_date"))) {

                                        if (object.has("error") && !object.isNull("error")) {
                                            default_error.setText("No Any Order Generate");
                                        }
                                    } else {
                                        ListOrder listOrder = new ListOrder();

                                        // Every field is optional: a missing or null key leaves
                                        // that ListOrder property unset instead of failing the
                                        // row.
                                        if (object.has("order_id") && !object.isNull("order_id"))
                                            listOrder.setOrder_id(object.getString("order_id"));

                                        if (object.has("ran_Id") && !object.isNull("ran_Id"))
                                            listOrder.setRan_Id(object.getString("ran_Id"));

                                        if (object.has("order_name") && !object.isNull("order_name"))
                                            listOrder.setOrder_name(object.getString("order_name"));

                                        // Display prefixes are added here, so the adapter receives
                                        // ready-to-show strings, such as "Date : " plus the raw
                                        // date and the time wrapped in parentheses.
                                        if (object.has("order_date") && !object.isNull("order_date"))
                                            listOrder.setOrder_date("Date : " + object.getString("order_date"));

                                        if (object.has("order_time") && !object.isNull("order_time"))
                                            listOrder.setOrder_time("(" + object.getString("order_time") + ")");

                                        if (object.has("final_amount") && !object.isNull("final_amount"))
                                            listOrder.setFinal_amount("\u20B9 " + object.getString("final_amount"));

                                        // This block is entered when either payment_mode or
                                        // trans_status is present and not null.
                                        if ((object.has("payment_mode") && !object.isNull("payment_mode")) ||
                                                (object.has("trans_status") && !object.isNull("trans_status"))) {

                                            // Only a trans_status of exactly "success" goes to the
                                            // success setter; every other status uses the fail
                                            // setter. For example, mode "cash" with status
                                            // "pending" produces "cash (pending)" through
                                            // setTransaction_fail.
                                            if (object.getString("trans_status").equals("success"))
                                                listOrder.setTransaction_success(object.getString("payment_mode") + " (" + object.getString("trans_status") + ")");
                                            else
                                                listOrder.setTransaction_fail(object.getString("payment_mode") + " (" + object.getString("trans_status") + ")");
                                        }
                                        // Rows are appended in the order the server returns them;
                                        // nothing here sorts them.
                                        orderCustomerList.add(listOrder);
                                    }

                                } catch (JSONException e) {
                                    // The try is inside the loop, so one malformed object only
                                    // skips that row and shows a toast, and the remaining objects
                                    // are still processed.
                                    e.printStackTrace();
                                    Toast.makeText(HistoryActivity.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // The adapter is notified once after the whole array is parsed, not
                            // once per row.
                            cAdapter.notifyDataSetChanged();
                        } else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the error is classified and shown.
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // Setting timeout to volley request
        int socketTimeout = 500000;
        // 500000 ms is a 500-second timeout with 0 retries, so the request is attempted once. The
        // backoff multiplier has no effect when there are no retries.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonListCustomerOrderArrayRequest.setRetryPolicy(policy);
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonListCustomerOrderArrayRequest);
    }


    // list of expert order
    private void makeJsonListExpertOrderArrayRequest() {
        // showing progress dialog before making http call
        showpDialog();

        // The same "post" value is sent, this time as expert_id to the expert order endpoint.
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");

        JsonArrayRequest jsonListExpertOrderArrayRequest = new JsonArrayRequest("https://salonapi.example/json/list_expert_order.php?expert_id="+clientID,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Same null or empty handling as the customer request: the dialog is
                        // hidden and nothing else happens.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject object = response.getJSONObject(i);

                                    // A new parser and date string are built for each object, but
                                    // the string always comes from the calendar captured in
                                    // onCreate, so it is the same for every row.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    String currentDate = yearFormat.format(calendar.getTime()) + "-" + month1Format.format(calendar.getTime()) + "-" + day1Format.format(calendar.getTime());

                                    if (!(object.has("order_date") && !object.isNull("order_date"))) {

                                        if (object.has("error") && !object.isNull("error")) {
                                            default_error.setText("No Any Order Generate");
                                        }
                                    } else {

                                        // order_date must be in yyyy-MM-dd form. Anything the
                                        // parser rejects throws ParseException, which skips this
                                        // row without a toast.
                                        String showDate = object.getString("order_date");

                                        Date date1, date2;
                                        // Both dates are parsed with the same date-only pattern,
                                        // so they represent midnight of each day and the
                                        // comparisons below compare calendar days only.
                                        date1 = sdf.parse(currentDate);
                                        date2 = sdf.parse(showDate);

                                        ListOrder listOrder = new ListOrder();

                                        if (object.has("order_id") && !object.isNull("order_id"))
                                            listOrder.setOrder_id(object.getString("order_id"));

                                        if (object.has("ran_Id") && !object.isNull("ran_Id"))
                                            listOrder.setRan_Id(object.getString("ran_Id"));

                                        // For experts, the customer name from ship_customer_name
                                        // is shown in the order-name slot.
                                        if (object.has("ship_customer_name") && !object.isNull("ship_customer_name"))
                                            listOrder.setOrder_name(object.getString("ship_customer_name"));

                                        if (object.has("order_date") && !object.isNull("order_date"))
                                            listOrder.setOrder_date("Date : " + object.getString("order_date"));

                                        if (object.has("order_time") && !object.isNull("order_time"))
                                            listOrder.setOrder_time("(" + object.getString("order_time") + ")");

                                        if (object.has("final_amount") && !object.isNull("final_amount"))
                                            listOrder.setFinal_amount("\u20B9 " + object.getString("final_amount"));

                                        if ((object.has("payment_mode") && !object.isNull("payment_mode")) ||
                                                (object.has("trans_status") && !object.isNull("trans_status"))) {

                                            if (object.getString("trans_status").equals("success"))
                                                listOrder.setTransaction_success(object.getString("payment_mode") + " (" + object.getString("trans_status") + ")");
                                            else
                                                listOrder.setTransaction_fail(object.getString("payment_mode") + " (" + object.getString("trans_status") + ")");
                                        }

                                        // The package name, when present, is shown wrapped in
                                        // parentheses.
                                        if (object.has("package_name") && !object.isNull("package_name"))
                                            listOrder.setPackage_name("(" + object.getString("package_name") + ")");

                                        // the full mobile number is shown only up to the order date
                                        if (date1.before(date2)) {

                                            // When today is before the order date, the full number
                                            // is shown if present.
                                            if (object.has("mobile") && !object.isNull("mobile"))
                                                listOrder.setMobile("MO : " + object.getString("mobile"));

                                        } else if (date1.after(date2)) {
                                            // After the order date, only the first two characters
                                            // are kept, followed by eight asterisks. For example,
                                            // "12345" becomes "12********". Math.min keeps
                                            // substring in range for numbers shorter than two
                                            // characters, so "7" becomes "7********".
                                            if (object.has("mobile") && !object.isNull("mobile")) {
                                                String notShow = object.getString("mobile").substring(0, Math.min(2, object.getString("mobile").length()));
                                                listOrder.setMobile("MO : " + notShow + "********");
                                            }

                                        } else if (date1.equals(date2)) {
                                            // On the order day itself, the full number is shown.
                                            listOrder.setMobile("MO : " + object.getString("mobile"));
                                        }

                                        // Each order that parsed without error is added in server
                                        // order.
                                        orderExpertList.add(listOrder);
                                    }

                                } catch (JSONException e) {
                                    // A JSON error on one object shows its message in a toast and
                                    // moves on to the next object.
                                    e.printStackTrace();
                                    Toast.makeText(HistoryActivity.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                } catch (ParseException e) {
                                    // A date that fails to parse is only printed to the log, so
                                    // that order is silently left out of the list.
                                    e.printStackTrace();
                                }
                            }
                            // The expert adapter is refreshed once after the loop.
                            eAdapter.notifyDataSetChanged();
                        } else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures reach the same shared handler as the other two requests.
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // Setting timeout to volley request
        int socketTimeout = 500000;
        // Single attempt with a 500-second timeout, the same policy as the other requests.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonListExpertOrderArrayRequest.setRetryPolicy(policy);
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonListExpertOrderArrayRequest);
    }


    // list of service provider all order
    private void makeJsonListServiceProOrderArrayRequest() {
        // showing progress dialog before making http call
        showpDialog();

        // The "post" value is sent here as the id parameter to the service provider endpoint.
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");

        JsonArrayRequest jsonListServiceProOrderArrayRequest = new JsonArrayRequest("https://salonapi.example/json/list_ser_pro_order.php?id="+clientID,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty or null array only hides the dialog.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject object = response.getJSONObject(i);

                                    // The per-row parser and current-date string follow the expert
                                    // request, so masking uses the same onCreate date.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    String currentDate = yearFormat.format(calendar.getTime()) + "-" + month1Format.format(calendar.getTime()) + "-" + day1Format.format(calendar.getTime());

                                    // Objects without an order_date can only set the "no orders"
                                    // text when they carry an "error" key.
                                    if (!(object.has("order_date") && !object.isNull("order_date"))) {

                                        if (object.has("error") && !object.isNull("error")) {
                                            default_error.setText("No Any Order Generate");
                                        }
                                    } else {

                                        // The date string must match yyyy-MM-dd, or the row ends
                                        // in the ParseException catch.
                                        String showDate = object.getString("order_date");

                                        Date date1, date2;
                                        date1 = sdf.parse(currentDate);
                                        date2 = sdf.parse(showDate);

                                        ListOrder listOrder = new ListOrder();

                                        if (object.has("order_id") && !object.isNull("order_id"))
                                            listOrder.setOrder_id(object.getString("order_id"));

                                        if (object.has("ran_Id") && !object.isNull("ran_Id"))
                                            listOrder.setRan_Id(object.getString("ran_Id"));

                                        // As for experts, the shown name comes from
                                        // ship_customer_name.
                                        if (object.has("ship_customer_name") && !object.isNull("ship_customer_name"))
                                            listOrder.setOrder_name(object.getString("ship_customer_name"));

                                        if (object.has("order_date") && !object.isNull("order_date"))
                                            listOrder.setOrder_date("Date : " + object.getString("order_date"));

                                        if (object.has("order_time") && !object.isNull("order_time"))
                                            listOrder.setOrder_time("(" + object.getString("order_time") + ")");

                                        if (object.has("final_amount") && !object.isNull("final_amount"))
                                            listOrder.setFinal_amount("\u20B9 " + object.getString("final_amount"));

                                        if ((object.has("payment_mode") && !object.isNull("payment_mode")) ||
                                                (object.has("trans_status") && !object.isNull("trans_status"))) {

                                            // Exactly "success" selects the success setter; any
                                            // other status selects the fail setter.
                                            if (object.getString("trans_status").equals("success"))
                                                listOrder.setTransaction_success(object.getString("payment_mode") + " (" + object.getString("trans_status") + ")");
                                            else
                                                listOrder.setTransaction_fail(object.getString("payment_mode") + " (" + object.getString("trans_status") + ")");
                                        }

                                        if (object.has("package_name") && !object.isNull("package_name"))
                                            listOrder.setPackage_name("(" + object.getString("package_name") + ")");

                                        // the full mobile number is shown only up to the order date
                                        if (date1.before(date2)) {

                                            if (object.has("mobile") && !object.isNull("mobile"))
                                                listOrder.setMobile("MO : " + object.getString("mobile"));

                                        } else if (date1.after(date2)) {
                                            if (object.has("mobile") && !object.isNull("mobile")) {
                                                // This keeps at most the first two characters, then
                                                // adds eight asterisks.
                                                String notShow = object.getString("mobile").substring(0, Math.min(2, object.getString("mobile").length()));
                                                listOrder.setMobile("MO : " + notShow + "********");
                                            }

                                        } else if (date1.equals(date2)) {
                                            listOrder.setMobile("MO : " + object.getString("mobile"));
                                        }

                                        // Rows that parsed successfully are appended to the
                                        // service provider list.
                                        orderServiceProList.add(listOrder);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(HistoryActivity.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                } catch (ParseException e) {
                                    // An unparseable date only logs, so that order is dropped
                                    // without any message.
                                    e.printStackTrace();
                                }
                            }
                            // The service provider adapter is notified once, after all rows are
                            // added.
                            sAdapter.notifyDataSetChanged();
                        } else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hide, then classify the failure.
                hidepDialog();
                handleVolleyError(error);

            }
        });

        // Setting timeout to volley request
        int socketTimeout = 500000;
        // Same single-attempt, 500-second policy as the other two requests.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonListServiceProOrderArrayRequest.setRetryPolicy(policy);
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonListServiceProOrderArrayRequest);
    }



    //method to handle errors
    private void handleVolleyError(VolleyError error) {
        // The error view is made visible before any branch runs, so whichever text is set is
        // displayed. In the fallback branch it keeps its previous text.
        volly_error.setVisibility(View.VISIBLE);
        // The order of the checks matters. In Volley, NoConnectionError is a subclass of
        // NetworkError, so it must be tested here, before the NetworkError branch, to get the
        // timeout text.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            // A ServerError shows the same string resource as an authentication failure.
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {
            // Other network failures that are not NoConnectionError end up here.
            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // Any unrecognised error type is logged through VolleyLog and its message shown
            // briefly in a toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     */
    private void logoutUser() {
        // The login flag is cleared first, then the user rows and all cart products are deleted,
        // before the login screen is started.
        session.setLogin(false);
        // Clearing temporary tables
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    // overriding the existing onBackPressed() method
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity. A fresh StartMainActivity is then
        // started and finishAffinity also finishes the activities below this one in the task, so
        // back from here does not return to earlier screens.
        super.onBackPressed();
        Intent i = new Intent(HistoryActivity.this, StartMainActivity.class);
        startActivity(i);
        finish();
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up/home button behaves the same as back: it starts StartMainActivity, clears the
        // task's activities and returns true to consume the event. Any other item is passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(HistoryActivity.this, StartMainActivity.class);
            startActivity(i);
            finish();
            finishAffinity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
