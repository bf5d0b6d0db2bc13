/*
 * Shows the details of one order. onCreate checks the login session, finds the views, sets up an
 * empty RecyclerView and then calls makeJsonHistoryDetailsArrayRequest, which asks the server
 * through Volley for the order named by the rankID intent extra. The response callback fills the
 * service and billing text views and shows or masks mobile numbers depending on whether the order
 * date is after, before or on today. It also adds one ListOrder per package to productList and
 * then refreshes the adapter. A progress dialog is shown while the request runs and hidden on both
 * callbacks, and failures are passed to handleVolleyError, which writes a message into
 * volly_error.
 */
package cysaza.homesalonapp.historyFrag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.ListOrderDetailsAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ListOrder;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

public class HistoryDetails extends ActionBarActivity {

    private static String TAG = HistoryDetails.class.getSimpleName();
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;
    /**
     * Order key read from the "rankID" intent extra in onCreate and sent as the ran_id query
     * parameter.
     */
    String rankID;
    /**
     * Rows for the package list. The list is handed to the adapter in onCreate and only added to
     * in the response callback, which then calls notifyDataSetChanged.
     */
    private List<ListOrder> productList = new ArrayList<>();
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Captured once in onCreate, so "today" in the date comparisons means the moment the screen
     * opened, not the moment the response arrives.
     */
    Calendar calendar;
    SimpleDateFormat yearFormat, month1Format, day1Format;
    ConnectionDetector cd;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private TextView service_tax,grand_total;
    private TextView booking_date,booking_time;
    private TextView bill_name, bill_email, bill_mobile, bill_address, bill_location;
    private TextView ser_name, ser_mobile, ser_address, ser_location;
    /**
     * Hidden by the layout until handleVolleyError makes it visible and writes the error text into
     * it.
     */
    private TextView volly_error;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_details);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The session check runs before any view is looked up. Returning right after logoutUser
        // stops the rest of onCreate from touching views or sending the request.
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
        getSupportActionBar().setTitle("Order Details");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        Intent i = getIntent();
        rankID = i.getStringExtra("rankID");
        // The three format fields split the captured time into year, two-digit month and unpadded
        // day, and the response callback joins these into a yyyy-MM-dd string.
        calendar = Calendar.getInstance();
        yearFormat = new SimpleDateFormat("yyyy");
        month1Format = new SimpleDateFormat("MM");
        day1Format = new SimpleDateFormat("d");

        booking_date = (TextView) findViewById(R.id.booking_date);
        booking_time = (TextView) findViewById(R.id.booking_time);
        bill_name = (TextView) findViewById(R.id.bill_name);
        bill_email = (TextView) findViewById(R.id.bill_email);
        bill_mobile = (TextView) findViewById(R.id.bill_mobile);
        bill_address = (TextView) findViewById(R.id.bill_address);
        bill_location = (TextView) findViewById(R.id.bill_location);

        ser_name = (TextView) findViewById(R.id.ser_name);
        ser_mobile = (TextView) findViewById(R.id.ser_mobile);
        ser_address = (TextView) findViewById(R.id.ser_address);
        ser_location = (TextView) findViewById(R.id.ser_location);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_order_details);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts over the empty productList. Rows only appear once the response
        // callback adds to that list and calls notifyDataSetChanged.
        mAdapter = new ListOrderDetailsAdapter(HistoryDetails.this, productList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        service_tax = (TextView) findViewById(R.id.service_tax);
        grand_total = (TextView) findViewById(R.id.grand_total);
        // The request is sent last, once every view and the adapter exist, because both callbacks
        // write into them.
        makeJsonHistoryDetailsArrayRequest();
    }

    /**
     * The isShowing guard lets callers ask for the dialog again without stacking a second show.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismissal is likewise guarded, so the several hidepDialog calls on one error path do no
     * harm.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void makeJsonHistoryDetailsArrayRequest() {
        showpDialog();
        // The reply is expected to be an array whose first element is itself an array holding the
        // order object. That object carries order fields plus a "Customer" array and a "Package"
        // array.
        JsonArrayRequest jsonHistoryDetailsArrayRequest = new JsonArrayRequest("https://api.example/json/list_order_detail.php?ran_id=" + rankID,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty reply only hides the dialog. No text is filled in and no
                        // error message is shown.
                        if (response == null || response.length() <= 0) {
                            hidepDialog();
                        } else {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            try {
                                // Only the first inner array and the first object in it are read,
                                // so any further entries are ignored.
                                JSONArray jsonArray = response.getJSONArray(0);
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // Day format "d" has no leading zero, so day 5 gives "5" where
                                    // order_date would have "05". Both strings go through the same
                                    // yyyy-MM-dd parser, so each Date falls at midnight and the
                                    // comparisons below are by calendar day.
                                    String currentDate = yearFormat.format(calendar.getTime()) + "-" +
                                            month1Format.format(calendar.getTime()) + "-" +
                                            day1Format.format(calendar.getTime());
                                    String showDate = object.getString("order_date");
                                    Date date1 = sdf.parse(currentDate);
                                    Date date2 = sdf.parse(showDate);
                                    if (object.has("order_date") && !object.isNull("order_date"))
                                        booking_date.setText("Date : " + object.getString("order_date"));
                                    if (object.has("order_time") && !object.isNull("order_time"))
                                        booking_time.setText("Time : " + object.getString("order_time"));
                                    if (object.has("order_name") && !object.isNull("order_name"))
                                        ser_name.setText(object.getString("order_name"));
                                    // Upcoming orders show the whole mobile number, past ones only its first two digits
                                    if (date1.before(date2)) {
                                        if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                                            String user_ser_mobile = object.getString("mobile_no");
                                            // Groups the number as two, three and the rest, so
                                            // 1234567890 becomes "12 345 67890". A string shorter
                                            // than five characters is shown unchanged, which keeps
                                            // substring(2, 5) inside its bounds.
                                            ser_mobile.setText(user_ser_mobile.length() < 5 ? user_ser_mobile : user_ser_mobile.substring(0, 2) + " " + user_ser_mobile.substring(2, 5) + " " + user_ser_mobile.substring(5));
                                        }

                                    } else if (date1.after(date2)) {
                                        if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                                            String mobileNo = object.getString("mobile_no");
                                            // Math.min keeps the substring in range for a
                                            // one-character number. Eight asterisks always follow,
                                            // so 1234567890 shows as "12********".
                                            String notShow = mobileNo.substring(0, Math.min(2, mobileNo.length()));
                                            ser_mobile.setText(notShow + "********");
                                        }
                                    } else if (date1.equals(date2)) {

                                        // On the order day, optString returns "" for a missing
                                        // key, and the length check passes that through unchanged.
                                        String user_ser_mobile = object.optString("mobile_no");
                                        ser_mobile.setText(user_ser_mobile.length() < 5 ? user_ser_mobile : user_ser_mobile.substring(0, 2) + " " + user_ser_mobile.substring(2, 5) + " " + user_ser_mobile.substring(5));
                                    }
                                    if (object.has("address") && !object.isNull("address"))
                                        ser_address.setText(object.getString("address"));
                                    // Either field being present is enough. City and zipcode each
                                    // go on their own line, and a missing one, read with
                                    // optString, leaves an empty line.
                                    if ((object.has("city") && !object.isNull("city"))
                                            || (object.has("zipcode") && !object.isNull("zipcode")))
                                        ser_location.setText(object.optString("city") + "\n" + object.optString("zipcode"));
                                    if (object.has("service_tax") && !object.isNull("service_tax")) {
                                        String service = object.getString("service_tax");
                                        // A blank service_tax is shown as a zero amount instead of
                                        // a bare currency sign.
                                        if (service.equals(""))
                                            service_tax.setText("\u20B9" + "  0.00");
                                        else
                                            service_tax.setText("\u20B9 " + object.getString("service_tax"));

                                    }
                                    if (object.has("final_total") && !object.isNull("final_total"))
                                        grand_total.setText("\u20B9 " + object.getString("final_total"));


                                   // Billing details come from the first object of the "Customer"
                                   // array.
                                   JSONArray jsonArray1 = object.getJSONArray("Customer");
                                    JSONObject jsonObject = jsonArray1.getJSONObject(0);
                                    if (jsonObject.has("customer_name") && !jsonObject.isNull("customer_name"))
                                        bill_name.setText(jsonObject.getString("customer_name"));
                                    if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                                        String user_bill_email = jsonObject.getString("email");

                                        // An empty email asks the user to complete the profile
                                        // instead of leaving the field blank.
                                        if (user_bill_email.equals(""))
                                            bill_email.setText("PLEASE COMPLETE EDIT PROFILE");
                                        else
                                            bill_email.setText(user_bill_email);
                                    }
                                    if (date1.before(date2)) {
                                        if (jsonObject.has("mobile_no") && !jsonObject.isNull("mobile_no")) {
                                            String user_bill_mobile = jsonObject.getString("mobile_no");
                                            bill_mobile.setText(user_bill_mobile.length() < 5 ? user_bill_mobile : user_bill_mobile.substring(0, 2) + " " + user_bill_mobile.substring(2, 5) + " " + user_bill_mobile.substring(5));
                                        }
                                    } else if (date1.after(date2)) {
                                        if (jsonObject.has("mobile_no") && !jsonObject.isNull("mobile_no")) {
                                            String mobileNo = jsonObject.getString("mobile_no");
                                            String notShow = mobileNo.substring(0, Math.min(2, mobileNo.length()));
                                            bill_mobile.setText(notShow + "********");
                                        }
                                    } else if (date1.equals(date2)) {
                                        // On the order day, an empty or missing billing number
                                        // shows the profile prompt. Otherwise it gets the same
                                        // two/three/rest grouping as above.
                                        String user_bill_mobile = jsonObject.optString("mobile_no");
                                        if (user_bill_mobile.equals(""))
                                            bill_mobile.setText("PLEASE COMPLETE EDIT PROFILE");
                                        else
                                            bill_mobile.setText(user_bill_mobile.length() < 5 ? user_bill_mobile : (user_bill_mobile.substring(0, 2) + " " + user_bill_mobile.substring(2, 5) + " " + user_bill_mobile.substring(5)));
                                    }
                                    if (jsonObject.has("address") && !jsonObject.isNull("address")) {
                                        String user_bill_address = jsonObject.getString("address");
                                        if (user_bill_address.equals(""))
                                            bill_address.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        else
                                            bill_address.setText(user_bill_address);
                                    }
                                    // The block runs if any of the four fields is present. The
                                    // joined four-line address is shown only when none of them is
                                    // empty, and otherwise the profile prompt is shown.
                                    if ((jsonObject.has("area") && !jsonObject.isNull("area")) ||
                                            (jsonObject.has("city") && !jsonObject.isNull("city")) ||
                                            (jsonObject.has("state") && !jsonObject.isNull("state")) ||
                                            (jsonObject.has("zipcode") && !jsonObject.isNull("zipcode"))) {
                                        String user_bill_area = jsonObject.optString("area");
                                        String user_bill_city = jsonObject.optString("city");
                                        String user_bill_state = jsonObject.optString("state");
                                        String user_bill_zipcode = jsonObject.optString("zipcode");
                                        String user_bill_full_address = user_bill_area + "\n" + user_bill_city + "\n" + user_bill_state + "\n" + user_bill_zipcode;

                                        if (user_bill_area.equals("") || user_bill_city.equals("") || user_bill_state.equals("") || user_bill_zipcode.equals(""))
                                            bill_location.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        else
                                            bill_location.setText(user_bill_full_address);

                                    }
                                    // Each package object becomes one ListOrder added to the end
                                    // of productList, keeping the server's order.
                                    JSONArray jsonArray2 = object.getJSONArray("Package");
                                    for (int a = 0; a < jsonArray2.length(); a++) {
                                        JSONObject jsonObject1 = jsonArray2.getJSONObject(a);
                                        ListOrder listOrder = new ListOrder();
                                        if (jsonObject1.has("package_name") && !jsonObject1.isNull("package_name"))
                                            listOrder.setPackage_name(jsonObject1.getString("package_name"));
                                        // Builds "By <assign> <separator> <package_by>", where the
                                        // separator is the R.string.bullet resource passed through
                                        // Html.fromHtml.
                                        if ((jsonObject1.has("assign") && !jsonObject1.isNull("assign")) ||
                                                (jsonObject1.has("package_by") && !jsonObject1.isNull("package_by")))
                                            listOrder.setPackage_by("By " + jsonObject1.getString("assign") + " " + Html.fromHtml(getString(R.string.bullet)) + " " + jsonObject1.getString("package_by"));

                                        // Price and quantity are shown as "₹ price * qty", with
                                        // the multiplication left to the reader.
                                        if ((jsonObject1.has("price") && !jsonObject1.isNull("price")) ||
                                                (jsonObject1.has("qty") && !jsonObject1.isNull("qty")))
                                            listOrder.setPrice_with_qty("\u20B9 " + jsonObject1.getString("price") + " * " + jsonObject1.getString("qty"));

                                        // sub_total is shown as sent by the server and is not
                                        // worked out from price and qty here.
                                        if (jsonObject1.has("sub_total") && !jsonObject1.isNull("sub_total"))
                                            listOrder.setTotal_price("\u20B9 " + jsonObject1.getString("sub_total"));

                                        productList.add(listOrder);
                                    }
                            } catch (JSONException e) {
                                // On a JSON or date parse failure the stack trace is printed. Text
                                // set before the failure stays, and packages already added still
                                // appear because notifyDataSetChanged runs after the try block.
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Runs on every non-empty reply, whether or not parsing finished, so
                            // the list shows whatever rows were added.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden here and again inside handleVolleyError, and the isShowing
                // guard makes the second call a no-op.
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // The timeout is 5000 * 100 = 500000 ms and the retry count is 0, so a slow server gets a
        // single long attempt.
        jsonHistoryDetailsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000 * 100, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonHistoryDetailsArrayRequest);
    }

    /**
     * Clears the login flag, the stored user rows and the whole cart, then opens LoginActivity.
     * Calling finish removes this screen, so Back does not return to it.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();

    }

    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        // NoConnectionError is a subclass of Volley's NetworkError, so it is tested first here to
        // get the timeout message, not the network one.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            // Server errors share the auth-failure message string with the branch above.
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {
            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // Any other error type is logged through VolleyLog and its message is shown in a short
            // toast, not in volly_error, although volly_error was already made visible.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, behaves like the Back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
