/*
 * Collects the delivery and schedule details for a membership package order and sends the order to
 * the server, paid either as cash on service after a one-time code check or through the PayUmoney
 * SDK. onCreate reads the package data from the launching Intent, prefills the form from the
 * stored user's profile, which then loads the city list, and creates the one-time code. The book
 * button checks the terms box, the payment choice, connectivity and the form, then either posts
 * the phone number and code and opens a code entry dialog, or gets a server hash and starts the
 * SDK payment screen. onActivityResult handles both the calendar pick (request 103) and the
 * payment result (1001). Both payment paths end by posting the same order fields to add_order.php,
 * marked success or fail. One shared ProgressDialog is shown before most requests and hidden again
 * in their callbacks.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.payUMoney.sdk.PayUmoneySdkInitilizer;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.book_order.CalendarActivity;
import cysaza.homesalonapp.book_order.NormalTimePickerFragment;
import cysaza.homesalonapp.book_order.TodayTimePickerFragment;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.sub_menu.HistoryActivity;
import cysaza.homesalonapp.sub_menu.TermsConditions;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * Implements OnClickListener so a single onClick switch serves the book button, the date row, the
 * time icon and the terms link, all registered in onCreate.
 */
public class MemberShipPackagesNext extends ActionBarActivity implements View.OnClickListener {

    /**
     * Kept as a field so the anonymous listeners and dialogRequest can build a Dialog on this
     * activity without qualifying the outer this.
     */
    final Context context = this;
    /**
     * Volley tag used for both order submissions sent through AppController, so the success and
     * the failure posts share one tag.
     */
    String tag_string_req = "req_book_order";
    private EditText order_name, input_name, input_mobile, input_address, input_zipcode, extra_note;
    private Spinner spinner_input_city;
    private RadioGroup payment_method;
    private RadioButton pay_u_money, cash_on_service;
    Button btn_book_order;
    private TextView current_day1, current_day2, current_month, current_month1, current_year, current_time, select_time;
    private RelativeLayout relative_get_date;
    private CheckBox checkbox_terms_conditions;
    private TextView text_terms_conditions;
    /**
     * select_type_city starts as the profile's city and is then overwritten by the spinner
     * selection; it is what gets posted as ship_city. The other four arrive as Intent string
     * extras and are posted unchanged with the order.
     */
    String select_type_city, total_price, user_category, main_id, package_id, cal_count;
    /**
     * Stays null until a PayUmoney success result sets it; the order request treats null as cash
     * on service and any non-null value, even an empty string, as a PayUmoney payment.
     */
    String payUMoneyPaymentId;
    private ImageView img_select_time;
    private Toolbar toolbar;

    /**
     * Filled from the city list response and copied into cityList, which backs the spinner
     * adapter; onItemSelected indexes cityList by the spinner position, so the two must stay in
     * the same order.
     */
    String cityNames[];
    List<String> cityList;

    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private LovelySaveStateHandler saveStateHandler;
    /**
     * The same id is passed with saveStateHandler to every LovelyStandardDialog built here, so all
     * of them register under one key.
     */
    private static final int ID_STANDARD_DIALOG = R.id.btn_book_order;
    private static String TAG = MemberShipPackagesNext.class.getSimpleName();
    private ProgressDialog pDialog;
    RequestQueue requestQueue;
    /**
     * Captured once in onCreate and never reassigned, so every later "today" comparison and the
     * order_placed_date use the moment this screen opened.
     */
    Calendar calendar;
    /**
     * "d" gives the day without a leading zero and "MM" the month with one, so the fifth day of
     * the third month formats as day1 "5" and month1 "03"; the time branch of onClick relies on
     * these exact strings.
     */
    SimpleDateFormat day1Format, day2Format, monthFormat, month1Format, yearFormat, timeFormat;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Hold the extras from the last calendar result; a null extra leaves the matching date label
     * as it was.
     */
    private String day1, day2, month, month1, year;
    /**
     * Created once per screen in onCreate; the same value is posted as rand_id and compared
     * against the user's entry, so repeated book taps reuse it.
     */
    int generatedOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_gift_card_next);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Without a logged-in session the local user and cart data are cleared and the login
        // screen opens; the return stops the remaining setup so no views are looked up and no
        // request is sent for a finished activity.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        cd = new ConnectionDetector(this);
        saveStateHandler = new LovelySaveStateHandler();

        // Set the toolbar as the action bar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Fill Up Details");

        // One dialog is shared by every request on this screen; being non-cancelable, the user
        // cannot dismiss it while a request is in flight.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(this);

        // All extras are read as strings; total_price must hold a number for sendPayment, where
        // Double.valueOf throws on null or non-numeric text.
        total_price = getIntent().getStringExtra("total_price");
        user_category = getIntent().getStringExtra("user_category");
        main_id = getIntent().getStringExtra("main_id");
        package_id = getIntent().getStringExtra("package_id");
        cal_count = getIntent().getStringExtra("cal_count");

        payment_method = (RadioGroup) findViewById(R.id.payment_method);

        pay_u_money = (RadioButton) findViewById(R.id.pay_u_money);
        cash_on_service = (RadioButton) findViewById(R.id.cash_on_service);

        spinner_input_city = (Spinner) findViewById(R.id.spinner_input_city);

        order_name = (EditText) findViewById(R.id.order_name);
        input_name = (EditText) findViewById(R.id.input_name);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_address = (EditText) findViewById(R.id.input_address);
        input_zipcode = (EditText) findViewById(R.id.input_zipcode);
        extra_note = (EditText) findViewById(R.id.extra_note);

        relative_get_date = (RelativeLayout) findViewById(R.id.relative_get_date);
        assert relative_get_date != null;
        // Tapping the date row opens CalendarActivity, whose result comes back as request 103.
        relative_get_date.setOnClickListener(this);

        current_day1 = (TextView) findViewById(R.id.current_day1);
        current_day2 = (TextView) findViewById(R.id.current_day2);
        current_month = (TextView) findViewById(R.id.current_month);
        current_month1 = (TextView) findViewById(R.id.current_month1);
        current_year = (TextView) findViewById(R.id.current_year);

        // today's date is shown as the default order date
        calendar = Calendar.getInstance();
        day1Format = new SimpleDateFormat("d");
        day2Format = new SimpleDateFormat("EEE");
        monthFormat = new SimpleDateFormat("MMMM");
        month1Format = new SimpleDateFormat("MM");
        yearFormat = new SimpleDateFormat("yyyy");
        timeFormat = new SimpleDateFormat("h:mm a");

        // These labels are more than display: the time branch of onClick compares them with today,
        // and both order posts build order_date from the year, month1 and day1 texts.
        current_day1.setText(day1Format.format(calendar.getTime()));
        current_day2.setText(day2Format.format(calendar.getTime()));
        current_month.setText(monthFormat.format(calendar.getTime()));
        current_month1.setText(month1Format.format(calendar.getTime()));
        current_year.setText(yearFormat.format(calendar.getTime()));

        select_time = (TextView) findViewById(R.id.select_time);
        img_select_time = (ImageView) findViewById(R.id.img_select_time);
        assert img_select_time != null;
        img_select_time.setOnClickListener(this);

        checkbox_terms_conditions = (CheckBox) findViewById(R.id.checkbox_terms_conditions);
        text_terms_conditions = (TextView) findViewById(R.id.text_terms_conditions);
        // Adds the underline flag to the existing paint flags so the terms text looks like a link
        // without losing its other flags.
        text_terms_conditions.setPaintFlags(text_terms_conditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        assert text_terms_conditions != null;
        text_terms_conditions.setOnClickListener(this);

        btn_book_order = (Button) findViewById(R.id.btn_book_order);
        assert btn_book_order != null;
        btn_book_order.setOnClickListener(this);

        // Loads the profile into the form; its response also starts the city list request, so the
        // spinner fills only after this call succeeds.
        makeCustomerOrderReadJsonArrayRequest();

        // generate the random number for the one time password
        generatedOtp = gen();
    }

    /**
     * Returns a six-digit code from 100000 to 299999: nextInt(2) picks 1 or 2 for the
     * hundred-thousands digit and nextInt(100000) adds 0 to 99999. Example: 1 and 4321 give (1 +
     * 1) * 100000 + 4321 = 204321.
     */
    public int gen() {
        Random r = new SecureRandom();
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));

    }

    /**
     * The isShowing guard lets chained requests, such as the profile read followed by the city
     * list, call this again without showing a second time.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call from several callbacks in a row; once dismissed, later calls do nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Book Now request
            case R.id.btn_book_order:
                // The terms box gates every payment path; unchecked, only a toast is shown and no
                // request is made.
                if (checkbox_terms_conditions.isChecked()) {

                    // chosen payment method
                    int selectedId = payment_method.getCheckedRadioButtonId();
                    // getCheckedRadioButtonId returns -1 when no button is checked, which matches
                    // neither id and falls through to the "Please Select Payment Method" toast.
                    if (selectedId == cash_on_service.getId()) {
                        // Connectivity is checked before the form, so an offline user sees the
                        // connection alert even when fields are empty.
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(this, "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                        } else if (checkValidation()) {

                            // Both values are final because the anonymous request reads them later
                            // in getParams, when Volley builds the POST body.
                            final String mobile_no = input_mobile.getText().toString().trim();
                            final String random_number = String.valueOf(generatedOtp);
                            showpDialog();
                            // The server receives the phone number and the code; success 1 opens
                            // the code entry dialog, 0 shows a retry toast, and any other value
                            // shows nothing. A body without "success" throws JSONException and its
                            // message is toasted.
                            StringRequest strReq = new StringRequest(Request.Method.POST,
                                    "https://api.example/json/otp_cash.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    hidepDialog();

                                    try {
                                        JSONObject jObj = new JSONObject(response);
                                        int success = jObj.getInt("success");
                                        if (success == 1) {
                                            dialogRequest();
                                        } else if (success == 0) {
                                            Toast.makeText(getApplicationContext(),
                                                    "While Some Error\nPlease Retry", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        // JSON error
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hidepDialog();
                                    handleVolleyError(error);
                                }
                            }) {

                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    // Posting params
                                    Map<String, String> params = new HashMap<>();
                                    params.put("phone_no", mobile_no);
                                    params.put("rand_id", random_number);
                                    return params;
                                }

                            };
                            // A 500000 ms timeout with zero retries, so a slow server is waited on
                            // rather than sent the code request a second time.
                            strReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Queued through the shared AppController queue under its own tag,
                            // separate from the order tag.
                            AppController.getInstance().addToRequestQueue(strReq, "req_otp_cash");

                        } else {
                            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                        }
                    } else if (selectedId == pay_u_money.getId()) {
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(this, "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                        } else if (checkValidation()) {
                            // PayUmoney path: a confirmation dialog comes first, and only its OK
                            // button starts the payment.
                            showPayuDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "Please Select Terms and Conditions", Toast.LENGTH_SHORT).show();
                }
                break;

            // choose your date of service
            case R.id.relative_get_date:
                Intent intentC = new Intent(this, CalendarActivity.class);
                // Request code 103 is the one onActivityResult checks to copy the chosen date into
                // the labels.
                startActivityForResult(intentC, 103);
                break;

            // Choose your  time of service
            case R.id.img_select_time:
                // today's date gets a picker that refuses past times
                String selectYear = current_year.getText().toString();
                String selectMonth = current_month1.getText().toString();
                String selectDay = current_day1.getText().toString();

                String currentYear = yearFormat.format(calendar.getTime());
                String currentMonth = month1Format.format(calendar.getTime());
                String currentDay = day1Format.format(calendar.getTime());

                // All three label texts must equal today's formatted values; for example labels
                // "5", "03" and the current year match only when today is the fifth of the third
                // month of that year.
                if ((selectYear.equals(currentYear) && selectMonth.equals(currentMonth)) && selectDay.equals(currentDay)) {
                    TodayTimePickerFragment newFragment = new TodayTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");

                } else {
                    NormalTimePickerFragment newFragment = new NormalTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");
                }

                break;

            // Read the terms and conditions
            case R.id.text_terms_conditions:
                Intent intent = new Intent(this, TermsConditions.class);
                // Opens the terms screen on top; this activity stays underneath, so returning
                // keeps the form and the checkbox state.
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows a dialog where the user types the code; on a match the dialog closes and the order is
     * posted, and on a mismatch it stays open with a toast so the user can try again.
     */
    private void dialogRequest() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.otp_dialog);
        // Not cancelable, so the back key cannot close it; a correct code is the only way out of
        // the dialog.
        dialog.setCancelable(false);
        final EditText inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);
        TextView btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp_number = String.valueOf(generatedOtp);
                String otp = inputOtp.getText().toString().trim();
                // A plain string comparison after trimming the ends: an entry of "204321" matches
                // code 204321, while "0204321" or "204 321" do not.
                if (otp_number.equals(otp)) {
                    dialog.dismiss();
                    // Unless a PayUmoney result has set payUMoneyPaymentId, this order is posted
                    // with payment_mode "cash on service".
                    makeJsonCustomerOrderArrayRequest();
                } else {
                    Toast.makeText(MemberShipPackagesNext.this, "Enter Correct OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    // Fetching the profile details
    // [1] name
    // [2] mobile_no
    // [3] address
    // [4] city
    // [5] zipcode

    private void makeCustomerOrderReadJsonArrayRequest() {
        // The dialog stays up until the response or error arrives; the profile is requested for
        // the stored user's "post" and "clientType" values passed as query parameters.
        showpDialog();
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        JsonArrayRequest customer_order_read_req = new JsonArrayRequest("https://api.example/json/profile.php?client_id=" +
                clientID + "&type=" + clientType, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // A null or empty array only hides the dialog: the form stays blank and the city
                // spinner is never loaded, since the city request starts only from this response.
                if (response != null && response.length() > 0) {
                    Log.d(TAG, response.toString());
                    hidepDialog();

                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(0);

                            if (object.has("customer_name") && !object.isNull("customer_name")) {
                                String user_name = object.getString("customer_name");
                                input_name.setText(user_name);
                            }

                            if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                                String user_mobile = object.getString("mobile_no");
                                input_mobile.setText(user_mobile);
                            }

                            // Address and area are joined with ", ": address "12 Lane" and area
                            // "North" give "12 Lane, North", and a missing area gives "12 Lane, "
                            // because optString returns "" for it. An empty address clears the
                            // field even when an area exists.
                            if ((object.has("address") && !object.isNull("address")) || (object.has("area") && !object.isNull("area"))) {

                                String user_address = object.optString("address");
                                String user_area = object.optString("area");
                                String user_full_address = user_address + ", " + user_area;

                                if (user_address.equals("")) {
                                    input_address.setText("");
                                } else {
                                    input_address.setText(user_full_address);
                                }

                            }

                            // The city is the one field read without a has check, so a missing
                            // "city" key throws JSONException, which skips the zipcode prefill and
                            // the city list request and shows the error toast.
                            select_type_city = object.getString("city");
                            if (select_type_city != null) {
                                // The city list is fetched only after the profile's city is known,
                                // so spinner_city can preselect it.
                                makeJsonSpinnerCityArrayRequest();
                            }

                            if (object.has("zipcode") && !object.isNull("zipcode")) {
                                String user_zipcode = object.getString("zipcode");
                                input_zipcode.setText(user_zipcode);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MemberShipPackagesNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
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

        // Adding request to request queue
        customer_order_read_req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A 20000 ms timeout with zero retries; any failure is reported through handleVolleyError.
        AppController.getInstance().addToRequestQueue(customer_order_read_req);

    }

    // Preparing Json for the Spinner Items
    // Fetching the city list from the server
    private void makeJsonSpinnerCityArrayRequest() {
        // Reads only the first state's cities, along response[0].state[0].city[*].city_name; for
        // [{"state":[{"city":[{"city_name":"A"},{"city_name":"B"}]}]}] the names are A and B.
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest("https://api.example/json/list_state_city.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parsing json
                        hidepDialog();
                        try {
                            JSONArray jsonArray = response.getJSONObject(0).getJSONArray("state");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray jsonArray1 = jsonObject.getJSONArray("city");
                            cityNames = new String[jsonArray1.length()];
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                jsonObject = jsonArray1.getJSONObject(j);
                                cityNames[j] = jsonObject.getString("city_name");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MemberShipPackagesNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            // On a parse error the method returns before the list or adapter is
                            // rebuilt, so the spinner keeps whatever it showed before.
                            return;
                        }
                        // A fresh list is built on each response, so the adapter created in
                        // spinner_city holds only this response's cities.
                        cityList = new ArrayList<String>();

                        for (int i = 0; i < cityNames.length; i++) {
                            cityList.add(cityNames[i]);
                        }
                        spinner_city();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // Unlike the other requests, errors here skip handleVolleyError and show Volley's
                // raw message.
                Toast.makeText(MemberShipPackagesNext.this, "VolleyError:" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }

    // Show the available cities in the Spinner View
    private void spinner_city() {

        // The same spinner_item layout is used for the closed spinner and its drop-down rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, cityList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_input_city.setAdapter(dataAdapter);
        // Preselects the profile's city when its exact name is in the list, found by
        // ArrayAdapter.getPosition through equals.
        spinner_input_city.setSelection(dataAdapter.getPosition(select_type_city));
        spinner_input_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // From here on select_type_city follows the spinner, so the order posts the city
                // the user sees selected.
                select_type_city = String.valueOf(cityList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

    }

    private void showPayuDialog() {
        // The OK button starts sendPayment; the No button has a null listener, so it only closes
        // the dialog and nothing is sent.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.payu_logo_transparent)
                .setTitle(R.string.pay_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.pay_message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPayment();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    // this method is used for calling the pay u money activity
    private void sendPayment() {

        // Read for the email address, which is taken from the stored user record rather than the
        // form.
        HashMap<String, String> user = db.getUserDetails();
        String payPrice = total_price;

        boolean isDebug = false;
        String merchantId = "YOUR_MERCHANT_ID"; //Merchant ID
        String key = "YOUR_MERCHANT_KEY"; //Merchant Key

        // Transaction id from the current time
        String txnId = "Android" + System.currentTimeMillis();
        // total_price must parse as a number here; Double.valueOf throws NumberFormatException for
        // other text and NullPointerException for a missing extra.
        Double payAmount = Double.valueOf(payPrice);
        // Phone and first name come from the form as typed, so the SDK receives what
        // checkValidation accepted.
        String phone = input_mobile.getText().toString();
        String productName = "Beauty Products";
        String firstName = input_name.getText().toString();
        String email = user.get("email");
        String sUrl = "https://www.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php";
        String udf1 = "";
        String udf2 = "";
        String udf3 = "";
        String udf4 = "";
        String udf5 = "";

        // The builder collects every payment field; the merchant hash is not set yet, because
        // calculateServerSideHashAndInitiatePayment adds it from the server response before the
        // payment starts.
        PayUmoneySdkInitilizer.PaymentParam.Builder builder = new PayUmoneySdkInitilizer.PaymentParam.Builder();
        builder.setMerchantId(merchantId)
                .setKey(key)
                .setIsDebug(isDebug)
                .setTnxId(txnId)
                .setAmount(payAmount)
                .setPhone(phone)
                .setProductName(productName)
                .setFirstName(firstName)
                .setEmail(email)
                .setsUrl(sUrl)
                .setfUrl(fUrl)
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5);

        // Build the PaymentParam Object
         PayUmoneySdkInitilizer.PaymentParam paymentParam = builder.build();

        //generate hash from server
        calculateServerSideHashAndInitiatePayment(paymentParam);

    }// end of the sendPayment() method

    // this method is used for calculating hash value using external webservice
    private void calculateServerSideHashAndInitiatePayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {
        // Server url for Seller
        String url = "https://secure.payu.in/_payment";

        // Only a toast is shown here; the shared ProgressDialog is not used for the hash request.
        Toast.makeText(this, "Please wait... Generating hash from server ... ", Toast.LENGTH_LONG).show();
        // Posts paymentParam.getParams() as the form body and expects JSON with "status" and
        // "result": status "1" means result is the hash, which is set on the param before the SDK
        // payment screen starts; its outcome returns through onActivityResult.
        StringRequest hashRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        String status = jsonObject.optString("status");
                        if (status != null && status.equals("1")) {
                            String hash = jsonObject.getString("result");
                            Log.i("app_activity", "Server calculated Hash :  " + hash);
                            paymentParam.setMerchantHash(hash);
                            PayUmoneySdkInitilizer.startPaymentActivityForResult(MemberShipPackagesNext.this, paymentParam);
                        } else {
                            Toast.makeText(MemberShipPackagesNext.this,
                                    jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection gets the localized connect_to_internet text; every other
                // error shows Volley's message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(MemberShipPackagesNext.this, getString(R.string.connect_to_internet),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MemberShipPackagesNext.this, error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paymentParam.getParams();
            }
        };
        // Sent on a new Volley queue rather than the AppController queue, so it carries no tag and
        // uses Volley's default retry policy.
        Volley.newRequestQueue(this).add(hashRequest);
    }//end of the calculateServerSideHashAndInitiatePayment() method

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the calendar without picking gives a null data Intent, and getStringExtra
        // on it throws NullPointerException, which this catch absorbs so the labels stay
        // unchanged.
        try {
            if (requestCode == 103) {
                day1 = data.getStringExtra("day1");
                day2 = data.getStringExtra("day2");
                month = data.getStringExtra("month");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");

                // Each extra is applied on its own; only the non-null ones overwrite their label.
                if (day1 != null) {
                    current_day1.setText(day1);
                    // today was picked again, so the chosen time must be picked again
                    String selectDay = current_day1.getText().toString();
                    String currentDay = day1Format.format(calendar.getTime());

                    // Only the day number is compared: with today on day 5, any returned day1 of
                    // "5" resets the time label.
                    if (selectDay.equals(currentDay)) {
                        // Putting back the placeholder makes checkValidation refuse the order
                        // until a time is picked again.
                        select_time.setText("Select Time");
                    }

                }

                if (day2 != null) {
                    current_day2.setText(day2);
                }

                if (month != null) {
                    current_month.setText(month);
                }

                if (month1 != null) {
                    current_month1.setText(month1);
                }

                if (year != null) {
                    current_year.setText(year);
                }
            }

            // PayUmoney returns here; RESULT_OK, RESULT_CANCELED, 90 and 8 are handled, and any
            // other code is ignored.
            if (requestCode == 1001) {
                if (resultCode == RESULT_OK) {
                    // a paid result without its id is still recorded as paid by PayUmoney
                    payUMoneyPaymentId = data != null && data.getStringExtra("paymentId") != null ? data.getStringExtra("paymentId") : "";

                    // call the one  method for the adding the data to the database
                    makeJsonCustomerOrderArrayRequest();

                } else if (resultCode == RESULT_CANCELED) {

                    // The user stays on the filled form and can tap Book again to retry.
                    showCancelDialog();
                } else if (resultCode == 90) {
                    // payment failed; without data or without its "result" it is recorded as a failure too

                    if (data != null && "cancel".equals(data.getStringExtra("result"))) {
                        showCancelDialog();
                    } else {
                        makeJsonCustomerFailureOrderArrayRequest();
                    }

                } else if (resultCode == 8) {
                    // returned without logging in

                    showWithoutLoginDialog();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }//end onActivityResult() method

    private void showCancelDialog() {
        // Informational only: OK shows a toast and No closes it, and neither sends any request.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_payment_cancel)
                .setTitle(R.string.pay_cancel_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.pay_cancel_message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(MemberShipPackagesNext.this, "Transaction Cancel", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void showWithoutLoginDialog() {
        // OK runs sendPayment again with the current form values and a new time-based transaction
        // id; No closes the dialog.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setTitle(R.string.pay_without_login_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.pay_without_login_message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPayment();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void showPaymentFailureDialog() {
        // Not cancelable and with only an OK button, so the user must leave for the history
        // screen; finish removes this form from the back stack.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_payment_failure)
                .setTitle(R.string.pay_failure_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.pay_failure_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MemberShipPackagesNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    private void showPaymentSuccessDialog() {
        // Same exit as the failure dialog: OK opens the history screen and finishes, so the form
        // cannot be submitted again from the back stack.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_payment_success)
                .setTitle(R.string.pay_success_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.pay_success_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MemberShipPackagesNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    // Prepare the Json for Sending the User Info into the Server to Book The Package
    private void makeJsonCustomerOrderArrayRequest() {

        // Every value is copied into a final at call time, so edits made while the request is in
        // flight do not change the posted body.
        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        final String eName = input_name.getText().toString();
        final String eMobile = input_mobile.getText().toString().trim();
        final String eAddress = input_address.getText().toString();
        final String eCity = select_type_city;
        final String eZipcode = input_zipcode.getText().toString();
        // Built from the labels as shown: year Y, month1 "03" and day1 "5" give "Y/03/5", with the
        // month zero-padded and the day not.
        final String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString() + "/" +
                current_day1.getText().toString();

        // Uses the calendar captured in onCreate, so this is the date the screen was opened, not
        // the moment of posting.
        final String eOrderPlaceDate = yearFormat.format(calendar.getTime()) + "/" + month1Format.format(calendar.getTime()) + "/" +
                day1Format.format(calendar.getTime());

        final String eOrderTime = select_time.getText().toString();
        final String eOrderName = order_name.getText().toString();
        final String eExtraNote = extra_note.getText().toString();
        // One price string is posted as total, final_amount and price.
        final String eTotalPrice = total_price;
        final String ePayUMoneyPaymentID = payUMoneyPaymentId;

        final String eUserCategory = user_category;
        final String eMainId = main_id;
        final String ePackageID = package_id;
        final String eQty = cal_count;

        // Creating request to Server Side
        showpDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/json/add_order.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                    // Only success 1 opens the success dialog; 0 and 2 show toasts and leave the
                    // user on the form, and any other value shows nothing.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), "Your Payment Successfully", Toast.LENGTH_SHORT).show();
                        // show success full message
                        showPaymentSuccessDialog();

                    } else if (success == 0) {
                        Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), "Some Field is Missing", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting params
                Map<String, String> params = new HashMap<>();
                params.put("cust_id", clientID);
                params.put("ship_customer_name", eName);
                params.put("ship_mobile_no", eMobile);
                params.put("ship_address", eAddress);
                params.put("ship_city", eCity);
                params.put("ship_zipcode", eZipcode);
                params.put("order_date", eOrderDate);
                params.put("order_placed_date", eOrderPlaceDate);
                params.put("order_time", eOrderTime);
                params.put("order_name", eOrderName);
                params.put("extra_note", eExtraNote);
                params.put("total", eTotalPrice);
                // vat, discount and code are always posted empty, so final_amount equals total.
                params.put("vat", "");
                params.put("discount", "");
                params.put("code", "");
                params.put("final_amount", eTotalPrice);
                // if payu money or cash on service

                if (ePayUMoneyPaymentID != null) {
                    params.put("payment_mode", "payumoney");
                    params.put("trans_id", ePayUMoneyPaymentID);
                    params.put("trans_status", "success");
                } else {
                    params.put("payment_mode", "cash on service");
                    params.put("trans_id", "");
                    params.put("trans_status", "success");
                }

                // Package fields come straight from the launching Intent, with cal_count posted as
                // the quantity.
                params.put("package_type", eUserCategory);
                params.put("assign_person", eMainId);
                params.put("package_id", ePackageID);
                params.put("price", eTotalPrice);
                params.put("qty", eQty);


                return params;
            }

        };
        // A long timeout and zero retries, so the order is never posted twice by Volley's retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    // in this method we loading data in to the server if payment failure from payu money
    private void makeJsonCustomerFailureOrderArrayRequest() {

        // Posts the same fields as the success request, except payment_mode is fixed to
        // "payumoney", trans_id is empty and trans_status is "fail".
        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        final String eName = input_name.getText().toString();
        final String eMobile = input_mobile.getText().toString().trim();
        final String eAddress = input_address.getText().toString();
        final String eCity = select_type_city;
        final String eZipcode = input_zipcode.getText().toString();
        final String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString() + "/" +
                current_day1.getText().toString();

        final String eOrderPlaceDate = yearFormat.format(calendar.getTime()) + "/" + month1Format.format(calendar.getTime()) + "/" +
                day1Format.format(calendar.getTime());

        final String eOrderTime = select_time.getText().toString();
        final String eOrderName = order_name.getText().toString();
        final String eExtraNote = extra_note.getText().toString();
        final String eTotalPrice = total_price;

        final String eUserCategory = user_category;
        final String eMainId = main_id;
        final String ePackageID = package_id;
        final String eQty = cal_count;

        // Creating request to Server Side
        showpDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/json/add_order.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                    // Here success 1 means the failed payment was recorded, which is why it leads
                    // to the failure dialog rather than the success one.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                        // show payment failure message
                        showPaymentFailureDialog();

                    } else if (success == 0) {
                        Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        Toast.makeText(getApplicationContext(), "Some Field is Missing", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting params
                Map<String, String> params = new HashMap<>();
                params.put("cust_id", clientID);
                params.put("ship_customer_name", eName);
                params.put("ship_mobile_no", eMobile);
                params.put("ship_address", eAddress);
                params.put("ship_city", eCity);
                params.put("ship_zipcode", eZipcode);
                params.put("order_date", eOrderDate);
                params.put("order_placed_date", eOrderPlaceDate);
                params.put("order_time", eOrderTime);
                params.put("order_name", eOrderName);
                params.put("extra_note", eExtraNote);
                params.put("total", eTotalPrice);
                params.put("vat", "");
                params.put("discount", "");
                params.put("code", "");
                params.put("final_amount", eTotalPrice);

                params.put("payment_mode", "payumoney");
                params.put("trans_id", "");
                params.put("trans_status", "fail");

                params.put("package_type", eUserCategory);
                params.put("assign_person", eMainId);
                params.put("package_id", ePackageID);
                params.put("price", eTotalPrice);
                params.put("qty", eQty);


                return params;
            }

        };
        // Same timeout, retry and tag as the success post, so both share the single-send behavior.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    private void handleVolleyError(VolleyError error) {
        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // the NetworkError branch to get the timeout message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_timeout, Toast.LENGTH_SHORT).show();
            // Every branch hides the dialog; callers that already hid it are unaffected because
            // hidepDialog checks isShowing first.
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // The fallback logs and toasts Volley's raw message for error types not matched above.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    private boolean checkValidation() {
        // Every field check runs even after one fails, and the result is false if any of them
        // fails.
        boolean ret = true;

        if (!Validation.hasText(order_name)) ret = false;
        if (!Validation.hasText(input_name)) ret = false;
        if (!Validation.hasMobile(input_mobile)) ret = false;
        if (!Validation.hasText(input_address)) ret = false;
        if (!Validation.hasZipCode(input_zipcode)) ret = false;
        // The time label's own text records whether a usable time was picked: the placeholder, the
        // "Can't set previous time" text and an empty label each fail, with one toast for
        // whichever matches.
        if (select_time.getText().toString().equals("Select Time")) {
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (select_time.getText().toString().equals("Can't set previous time")) {
            Toast.makeText(this, "Please Select Correct Time", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (select_time.getText().toString().length() == 0) {
            // An empty label is reset to the placeholder in red, so the missing time stands out on
            // the form.
            select_time.setText("Select Time");
            select_time.setTextColor(Color.parseColor("#FF0000"));
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        return ret;

    }

    /**
     * Logging out the user. Clears the login flag and the local user and
     * cart data, then opens the login screen.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // The login screen is started before finish, so the back key cannot return to this form.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The toolbar's up arrow behaves like the back key; any other item is left to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
