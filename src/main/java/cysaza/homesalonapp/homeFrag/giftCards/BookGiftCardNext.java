/*
 * Collects shipping and scheduling details for a gift card order and submits them to the salon
 * server, paid either in cash after a one-time code check or through the PayUmoney SDK. On
 * creation the activity checks the login session, prefills the form from the user's profile and,
 * once the profile city is known, loads the city list into the spinner. The book button runs the
 * terms, payment-method, connectivity and form checks in that order before branching. The cash
 * path posts the phone and a generated code, shows a code dialog and submits the order on a match.
 * The PayU path fetches a hash, starts the SDK payment and reacts to its result in
 * onActivityResult. Both paths end in the same order request, whose payment fields depend on
 * whether payUMoneyPaymentId was set, while a failed PayU payment posts a failure record instead.
 */
package cysaza.homesalonapp.homeFrag.giftCards;

import android.app.Activity;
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
 * Acts as its own click listener for the book button, the date row, the time icon and the terms
 * text, and onClick switches on the clicked view's id to tell them apart.
 */
public class BookGiftCardNext extends ActionBarActivity implements View.OnClickListener {

    /**
     * Kept as a final reference so anonymous listeners, such as the code dialog builder, can
     * create views against this activity.
     */
    final Context context = this;
    /**
     * Log tag, also used by VolleyLog in the fallback branch of handleVolleyError.
     */
    private static String TAG = BookGiftCardNext.class.getSimpleName();

    //    Toolbar declare
    private Toolbar toolbar;

    //    ProgressDialog
    private ProgressDialog pDialog;
    //    Checking Internet Connection
    ConnectionDetector cd;
    /**
     * Shows the no-internet dialog in both the cash and the PayU branches of onClick.
     */
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Tag under which both order submissions, the success and the failure one, are queued in
     * AppController; the cash code request uses its own tag.
     */
    String tag_string_req = "req_book_order";

    RequestQueue requestQueue;

    /**
     * Intent extras from the previous screen, kept as text and forwarded unchanged as total and
     * final_amount, gift_card_id and qty; total_price must also parse as a number when PayU is
     * chosen.
     */
    String total_price, cartGiftId, cal_count;

    //    Field for PayUMoney Integration
    private RadioGroup payment_method;
    /**
     * Their ids are compared with the group's checked id in onClick; when neither is checked the
     * group reports -1, which matches neither and leads to the prompt to pick a method.
     */
    private RadioButton pay_u_money;
    private RadioButton cash_on_service;

    /**
     * The names are read into cityNames first and then copied into cityList, which backs the
     * spinner adapter and is indexed by the selection listener.
     */
    String[] cityNames;
    List<String> cityList;
    /**
     * Holds the profile city at first, which is used to preselect the spinner, and is then
     * overwritten by each spinner selection; its last value is posted as ship_city.
     */
    String select_type_city;
    private Spinner spinner_input_city;
    /**
     * Stays null on the cash path and becomes the PayU payment id, or an empty string, after a
     * successful PayU result; the order request uses null versus non-null to choose the payment
     * mode.
     */
    String payUMoneyPaymentId;

    /**
     * Six-digit code made once per activity instance in onCreate; the same value is posted to the
     * server and later compared with what the user types, so repeated taps on the book button
     * resend the same code.
     */
    int generatedOtp;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    private EditText order_name, input_name, input_mobile, input_address, input_zipcode, extra_note;


    /**
     * One handler shared by every LovelyStandardDialog in this activity, each registered under the
     * same id.
     */
    private LovelySaveStateHandler saveStateHandler;
    /**
     * The book button's resource id doubles as the dialog id for the save-state handler.
     */
    private static final int ID_STANDARD_DIALOG = R.id.btn_book_order;

    //    Relative layout
    private RelativeLayout relative_get_date;

    //    Calendar Date
    private TextView current_day1, current_day2, current_month, current_month1, current_year;
    /**
     * Captured once in onCreate, so "today" in the date checks and in order_placed_date means the
     * moment the screen opened, not the moment of submission.
     */
    Calendar calendar;
    /**
     * d gives the day without a leading zero and MM the two-digit month; displayed texts built
     * with these patterns are later compared as strings against the same patterns, so the pairs
     * must stay in step.
     */
    SimpleDateFormat day1Format, day2Format, monthFormat, month1Format, yearFormat, timeFormat;
    private String day1, day2, month, month1, year;

    //    TextView
    private TextView select_time;

    //    Imageview
    private ImageView img_select_time;

    Button btn_book_order;
    
    //    Check box
    private CheckBox checkbox_terms_conditions;
    //    Text Clickable
    private TextView text_terms_conditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_gift_card_next);

//        SQLite
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // Without a session the user is sent to login and onCreate stops here, so none of the
        // views, listeners or requests below are set up.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

//        Internet detector
        cd = new ConnectionDetector(this);

        saveStateHandler = new LovelySaveStateHandler();

//        Toolbar to set our app with support action bar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //Name toolbar
        getSupportActionBar().setTitle("Fill Up Details");

//        ProgressDialog integration
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while a request is in flight; every
        // response and error callback below hides it.
        pDialog.setCancelable(false);

//        Send request set
        requestQueue = Volley.newRequestQueue(this);

//        Get from previous activity
        total_price  = getIntent().getStringExtra("total_price");
        cartGiftId = getIntent().getStringExtra("cartGiftId");
        cal_count = getIntent().getStringExtra("cal_count");

//        Radio button cash or pay u money
        payment_method = (RadioGroup) findViewById(R.id.payment_method);
        pay_u_money = (RadioButton) findViewById(R.id.pay_u_money);
        cash_on_service = (RadioButton) findViewById(R.id.cash_on_service);

//        Spinner city
        spinner_input_city = (Spinner) findViewById(R.id.spinner_input_city);

//        EditText
        order_name = (EditText) findViewById(R.id.order_name);
        input_name = (EditText) findViewById(R.id.input_name);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_address = (EditText) findViewById(R.id.input_address);
        input_zipcode = (EditText) findViewById(R.id.input_zipcode);

        extra_note = (EditText) findViewById(R.id.extra_note);

//        Relative Layout
        relative_get_date = (RelativeLayout) findViewById(R.id.relative_get_date);
        // The date row opens CalendarActivity, whose result comes back under request code 103.
        assert relative_get_date != null;
        relative_get_date.setOnClickListener(this);

//        Calendar current date
        current_day1 = (TextView) findViewById(R.id.current_day1);
        current_day2 = (TextView) findViewById(R.id.current_day2);
        current_month = (TextView) findViewById(R.id.current_month);
        current_month1 = (TextView) findViewById(R.id.current_month1);
        current_year = (TextView) findViewById(R.id.current_year);

        calendar = Calendar.getInstance();
        day1Format = new SimpleDateFormat("d");
        day2Format = new SimpleDateFormat("EEE");
        monthFormat = new SimpleDateFormat("MMMM");
        month1Format = new SimpleDateFormat("MM");
        yearFormat = new SimpleDateFormat("yyyy");
        timeFormat = new SimpleDateFormat("h:mm a");

//        Calendar current Date
        current_day1.setText(day1Format.format(calendar.getTime()));
        current_day2.setText(day2Format.format(calendar.getTime()));
        current_month.setText(monthFormat.format(calendar.getTime()));
        current_month1.setText(month1Format.format(calendar.getTime()));
        current_year.setText(yearFormat.format(calendar.getTime()));

//        TextView
        select_time = (TextView) findViewById(R.id.select_time);

//        Imageview
        img_select_time = (ImageView) findViewById(R.id.img_select_time);
        assert img_select_time != null;
        img_select_time.setOnClickListener(this);

//        Check box and textview
        checkbox_terms_conditions = (CheckBox) findViewById(R.id.checkbox_terms_conditions);
        text_terms_conditions = (TextView) findViewById(R.id.text_terms_conditions);
        // Underlines the terms text by adding the underline flag to the existing paint flags
        // rather than replacing them.
        text_terms_conditions.setPaintFlags(text_terms_conditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        assert text_terms_conditions != null;
        text_terms_conditions.setOnClickListener(this);

//        Button
        btn_book_order = (Button) findViewById(R.id.btn_book_order);
        assert btn_book_order != null;
        btn_book_order.setOnClickListener(this);

//        HTTP request
        makeCustomerOrderReadJsonArrayRequest();

        // Generated once here, so the value in the code request and in the dialog check is the
        // same for the life of this screen.
        generatedOtp = gen();
    }

    //    Generate random number
    public int gen() {
        // Yields 100000 to 299999: nextInt(2) picks 0 or 1, giving 100000 or 200000, and
        // nextInt(100000) adds 0 to 99999; for example 1 and 42 give 200042, so the code always
        // has six digits.
        Random r = new SecureRandom();
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }

    private void showpDialog() {
        // Guards against showing twice, since the profile and city requests can both call this
        // while the dialog is already up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        // Same guard on dismiss, so handleVolleyError can hide again after its caller already did
        // without effect.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_book_order:
                // The checks run in a fixed order: terms, payment method, connectivity, then form
                // validation; the first failure shows its own message and nothing is sent.
                if (checkbox_terms_conditions.isChecked()){
//                get selected radio button from radioGroup
                    int selectedId = payment_method.getCheckedRadioButtonId();
                    // Cash path: the order is only submitted after the server confirms the code
                    // request and the user enters the matching code.
                    if (selectedId == cash_on_service.getId())
                    {
                        if (!cd.isConnectingToInternet()) {
                            alert.showAlertDialog(BookGiftCardNext.this, "Internet Connection Error", "Please connect to working Internet connection", false);
                        } else {
                            if (checkValidation()) {

                                final String mobile_no = input_mobile.getText().toString().trim();
                                // The code is posted beside the phone number; dialogRequest later
                                // checks the user's entry against generatedOtp itself, not against
                                // anything the server returns.
                                final String random_number = String.valueOf(generatedOtp);

                                // Hidden again in both the response and the error callback of this
                                // request.
                                showpDialog();

                                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                        "https://salon-api.example/json/otp_cash.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        hidepDialog();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            int success = jsonObject.getInt("success");
                                            // success 1 opens the code dialog and 0 shows a retry
                                            // toast; any other value closes the progress dialog
                                            // with no message.
                                            if (success == 1){
                                                dialogRequest();
                                            } else if (success == 0){
                                                Toast.makeText(getApplicationContext(), "While Some Error\nPlease Retry", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(),
                                                    "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        hidepDialog();
                                        handleVolleyError(error);
                                    }
                                }){
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("phone_no", mobile_no);
                                        map.put("rand_id", random_number);
                                        return map;
                                    }
                                };

                                // 500000 ms is a 500-second timeout with zero retries, so a slow
                                // server is waited on long but the code request is never sent
                                // twice by Volley.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                //Adding request to the queue
                                AppController.getInstance().addToRequestQueue(stringRequest, "req_otp_cash");

                            } else {
                                Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    else if (selectedId == pay_u_money.getId())
                    {
                        // PayU path: after the same connectivity and form checks the user must
                        // confirm in a dialog before any payment request goes out.
                        if (!cd.isConnectingToInternet()) {
                            alert.showAlertDialog(BookGiftCardNext.this, "Internet Connection Error", "Please connect to working Internet connection", false);
                        } else {
                            if (checkValidation()) {
                                showPayuDialog();
                            } else {
                                Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    else {
                        // Reached when no payment radio button is checked.
                        Toast.makeText(this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please Select Terms and Conditions", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.relative_get_date:
                Intent intentC = new Intent(this, CalendarActivity.class);
                // Request code 103 ties this launch to the date branch in onActivityResult.
                startActivityForResult(intentC, 103);
                break;

            case R.id.img_select_time:
                String selectYear = current_year.getText().toString();
                String selectMonth = current_month1.getText().toString();
                String selectDay = current_day1.getText().toString();

                String currentYear = yearFormat.format(calendar.getTime());
                String currentMonth = month1Format.format(calendar.getTime());
                String currentDay = day1Format.format(calendar.getTime());

                // All three displayed parts must equal today's for the today picker to be used;
                // any other chosen date gets the normal picker.
                if (selectYear.equals(currentYear) && selectMonth.equals(currentMonth) && selectDay.equals(currentDay)){
                    TodayTimePickerFragment newFragment = new TodayTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");
                } else {
                    NormalTimePickerFragment newFragment = new NormalTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");
                }
                break;

            case R.id.text_terms_conditions:
                startActivity(new Intent(this, TermsConditions.class));
                break;
        }
    }

    private void dialogRequest()
    {
        // Not cancelable, so it closes only when a matching code is entered.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.otp_dialog);
        dialog.setCancelable(false);

        final EditText inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);
        TextView btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);

        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp_number = String.valueOf(generatedOtp);
                String otp = inputOtp.getText().toString().trim();

                // Compares strings, the trimmed input against the decimal form of generatedOtp; a
                // wrong entry keeps the dialog open for another try.
                if (otp_number.equals(otp)) {
                    dialog.dismiss();

                    // payUMoneyPaymentId is still null here unless an earlier PayU success set it,
                    // so the order normally goes out as cash on service.
                    makeJsonCustomerOrderArrayRequest();

                } else {
                    Toast.makeText(BookGiftCardNext.this, "Enter Correct OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    //    Loads the customer's profile into the form
    private void makeCustomerOrderReadJsonArrayRequest() {

        showpDialog();

//        SQLite
        HashMap<String, String> user = db.getUserDetails();
        // The stored "post" value serves as the client id both here and as cust_id in the order
        // requests.
        final String clientID = user.get("post");
        String clientType = user.get("clientType");

        // Client id and type are joined into the query string as is.
        JsonArrayRequest customerOrderReadarrayReq = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id="+clientID+"&type="+clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog, leaving the form fields as
                        // they were.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject customerOrderObject = response.getJSONObject(0);

                                    // Each field is filled only when present and not JSON null, so
                                    // missing ones keep whatever the user already typed.
                                    if(customerOrderObject.has("customer_name") && !customerOrderObject.isNull("customer_name")){
                                        String user_name = customerOrderObject.getString("customer_name");
                                        input_name.setText(user_name);
                                    }

                                    if(customerOrderObject.has("mobile_no") && !customerOrderObject.isNull("mobile_no")){
                                        String user_mobile = customerOrderObject.getString("mobile_no");
                                        input_mobile.setText(user_mobile);
                                    }

                                    // && binds tighter than ||, so this runs when either address
                                    // or area is present and not null; optString gives "" for an
                                    // absent one. With address "12 Main St" and area "North" the
                                    // field reads "12 Main St, North"; with no address the field
                                    // is cleared even if area exists.
                                    if(customerOrderObject.has("address") && !customerOrderObject.isNull("address")
                                            || customerOrderObject.has("area") && !customerOrderObject.isNull("area")){
                                        String user_address = customerOrderObject.optString("address");
                                        String user_area = customerOrderObject.optString("area");
                                        String user_full_address = user_address + ", " + user_area;

                                        if (user_address.equals("")){
                                            input_address.setText("");
                                        }else {
                                            input_address.setText(user_full_address);
                                        }

                                    }

                                    // getString throws when "city" is absent, which jumps to the
                                    // catch below and skips the zipcode as well.
                                    select_type_city = customerOrderObject.getString("city");
                                    if (select_type_city != null){
                                        // The city list is requested only after the profile city
                                        // is known, so spinner_city can preselect it.
                                        makeJsonSpinnerCityArrayRequest();
                                    }

                                    if(customerOrderObject.has("zipcode") && !customerOrderObject.isNull("zipcode")){
                                        String user_zipcode = customerOrderObject.getString("zipcode");
                                        input_zipcode.setText(user_zipcode);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(BookGiftCardNext.this, "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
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

        // 20-second timeout and zero retries for the profile read.
        customerOrderReadarrayReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(customerOrderReadarrayReq);
    }

    //    Adding JSON city into spinner
    private void makeJsonSpinnerCityArrayRequest() {

        showpDialog();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_state_city.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        hidepDialog();

                        try {

                            // Expects the first array element to hold a "state" array whose first
                            // element holds a "city" array of objects with a city_name each; any
                            // other shape throws JSONException.
                            JSONArray cityArray = response.getJSONObject(0).getJSONArray("state")
                                    .getJSONObject(0).getJSONArray("city");

                            cityNames = new String[cityArray.length()];

                            for (int i = 0; i < cityArray.length(); i++) {

                                JSONObject cityObject = cityArray.getJSONObject(i);
                                cityNames[i] = cityObject.getString("city_name");
                            }

                        } catch(JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BookGiftCardNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            // Returns on a parse error before the spinner is touched, leaving it
                            // as it was.
                            return;
                        }

                        // cityList is rebuilt from cityNames on each successful response,
                        // replacing any earlier list.
                        cityList = new ArrayList<>();
                        for (int i = 0; i < cityNames.length; i++){
                            cityList.add(cityNames[i]);
                        }
                        spinner_city();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                Toast.makeText(BookGiftCardNext.this, "VolleyError:" + volleyError.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    private void spinner_city() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, cityList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_input_city.setAdapter(dataAdapter);
        // getPosition finds the profile city with equals; the spinner then reports that selection
        // to the listener set below.
        spinner_input_city.setSelection(dataAdapter.getPosition(select_type_city));

        spinner_input_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps select_type_city in step with the spinner, so the posted ship_city is the
                // city the user last picked.
                select_type_city = String.valueOf(cityList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showPayuDialog() {
        // Confirmation step: OK starts sendPayment, while No only closes the dialog.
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

    //    PayUMoney integration
    private void sendPayment(){

        // SQLite
        HashMap<String, String> user = db.getUserDetails();
        // total_price is parsed with Double.valueOf below, so it must be numeric text; a null
        // extra or a non-number throws there.
        final String amount = total_price;
        String key = "YOUR_MERCHANT_KEY";
        String merchantId = "YOUR_MERCHANT_ID";
        boolean isDebug = false;
        // Transaction id is "Android" followed by the current time in milliseconds.
        String txnId = "Android" + System.currentTimeMillis();
        Double amountDouble = Double.valueOf(amount);
        String phone = input_mobile.getText().toString();
        String productName = "Salon Products";
        String firstName = input_name.getText().toString();
        // The email comes from the locally stored user details, not from the form.
        String email = user.get("email");
        String sUrl = "https://www.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php";

        // The five user-defined fields are passed to the builder as empty strings.
        String udf1 = "";
        String udf2 = "";
        String udf3 = "";
        String udf4 = "";
        String udf5 = "";

        PayUmoneySdkInitilizer.PaymentParam.Builder builder = new PayUmoneySdkInitilizer.PaymentParam.Builder();

        builder.setMerchantId(merchantId)
                .setKey(key)
                .setIsDebug(isDebug)
                .setTnxId(txnId)
                .setAmount(amountDouble)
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

        // The built parameters are posted as is by the hash request, whose response adds the
        // merchant hash before the SDK payment starts.
        PayUmoneySdkInitilizer.PaymentParam mPaymentParams = builder.build();
        calculateServerSideHashAndInitiatePayment(mPaymentParams);
    }

    private void calculateServerSideHashAndInitiatePayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {

        final String hashURL = "https://secure.payu.in/_payment";
        // No progress dialog is used for this request; the user only sees this toast.
        Toast.makeText(this, "Please wait... Generating hash from server ... ", Toast.LENGTH_LONG).show();

        StringRequest hashRequest = new StringRequest(Request.Method.POST, hashURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a response whose "status" is "1" starts the payment; another
                            // status shows its "result" text, a response without "status" does
                            // nothing, and malformed JSON is only logged.
                            if (jsonObject.has("status")) {
                                String status = jsonObject.optString("status");
                                if (status != null && status.equals("1")) {
                                    String hash = jsonObject.getString("result");
                                    Log.i("app_activity", "Server calculated Hash :  " + hash);
                                    // The hash must be set on the parameters before the SDK
                                    // payment activity is started with them.
                                    paymentParam.setMerchantHash(hash);

                                    //Starting transaction
                                    PayUmoneySdkInitilizer.startPaymentActivityForResult(BookGiftCardNext.this, paymentParam);

                                } else {
                                    Toast.makeText(BookGiftCardNext.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // No-connection errors get a fixed message; every other error shows the Volley
                // message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(BookGiftCardNext.this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BookGiftCardNext.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form body is the parameter map of the built payment parameters.
                return paymentParam.getParams();
            }
        };
        // Adding the request to the volley request queue
        Volley.newRequestQueue(this).add(hashRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Calendar result: each extra is applied only when present, so a partial result
            // updates just those parts; a null Intent throws a NullPointerException caught at the
            // end.
            if (requestCode == 103) {
                day1= data.getStringExtra("day1");
                day2= data.getStringExtra("day2");
                month= data.getStringExtra("month");
                month1= data.getStringExtra("month1");
                year= data.getStringExtra("year");

                if (day1 != null){
                    current_day1.setText(day1);
                    String selectDay = current_day1.getText().toString();

                    String currentDay = day1Format.format(calendar.getTime());
                    // Only the day number is compared with today's, so choosing a day whose number
                    // equals today's resets the time text and forces a fresh pick.
                    if (selectDay.equals(currentDay)){
                        select_time.setText("Select Time");
                    }
                }
                if (day2 != null){
                    current_day2.setText(day2);
                }
                if (month != null){
                    current_month.setText(month);
                }
                if (month1 != null){
                    current_month1.setText(month1);
                }
                if (year != null){
                    current_year.setText(year);
                }
            }
            // PayU result branch; each result code leads to a different dialog or request.
            if (requestCode == 1001) {
                if (resultCode == Activity.RESULT_OK) {
                    // a paid result without its id is still recorded as paid by PayUmoney
                    payUMoneyPaymentId = data != null && data.getStringExtra("paymentId") != null ? data.getStringExtra("paymentId") : "";
                    // An empty id is still non-null, so the order is posted with payment_mode
                    // payumoney.
                    makeJsonCustomerOrderArrayRequest();

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showCancelDialog();
                } else if (resultCode == 90) {
                    // a failure without data or without its "result" is recorded as a failure too
                    if (data != null && "cancel".equals(data.getStringExtra("result"))) {
                        showCancelDialog();
                    } else {
                        // Any other result under code 90 posts the order with trans_status fail
                        // and ends in the failure dialog.
                        makeJsonCustomerFailureOrderArrayRequest();
                    }

                } else if (resultCode == 8) {
                    // Code 8 shows a dialog whose OK restarts the whole payment through
                    // sendPayment.
                    showWithoutLoginDialog();
                }

            }
        } catch (NullPointerException e) {
            // Swallows a NullPointerException, such as one from a missing Intent in the calendar
            // branch, after logging it.
            e.printStackTrace();
        }
    }

    private void showCancelDialog() {
        // Both buttons close the dialog; OK also shows a toast, and no request is made.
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
                        Toast.makeText(BookGiftCardNext.this, "Transaction Cancel", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void showWithoutLoginDialog() {
        // OK rebuilds the payment parameters with a new transaction id and fetches a new hash.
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
        // Not cancelable and has only OK, which opens the history screen and finishes this one so
        // back does not return to the form.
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

                        Intent intent = new Intent(BookGiftCardNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    private void showPaymentSuccessDialog() {
        // Same exit as the failure dialog: OK opens the history screen and finishes this activity.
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
                        Intent intent = new Intent(BookGiftCardNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    // Sends the gift card order to the server
    private void makeJsonCustomerOrderArrayRequest() {

//        SQLite
        HashMap<String, String> user = db.getUserDetails();
        // The stored "post" value is posted as cust_id.
        final String clientID = user.get("post");

        final String eName = input_name.getText().toString();
        final String eMobile = input_mobile.getText().toString().trim();
        final String eAddress = input_address.getText().toString();
        final String eCity = select_type_city;
        final String eZipcode = input_zipcode.getText().toString();
        // order_date joins the displayed year, two-digit month and unpadded day with slashes, so
        // day 9 of month 07 ends in "/07/9".
        final String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString()
                + "/" + current_day1.getText().toString();
        // order_placed_date uses the calendar captured in onCreate, in the same year/MM/d form.
        final String eOrderPlaceDate = yearFormat.format(calendar.getTime()) + "/" +
                month1Format.format(calendar.getTime()) + "/" + day1Format.format(calendar.getTime());
        final String eOrderTime = select_time.getText().toString();
        final String eOrderName = order_name.getText().toString();
        final String eExtraNote = extra_note.getText().toString();
        final String eCartGiftId = cartGiftId;
        final String eTotalPrice = total_price;
        // Captured now, so a later change of the field does not affect this request.
        final String ePayUMoneyPaymentID = payUMoneyPaymentId;
        final String eQty = cal_count;

        showpDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://salon-api.example/json/add_gift_card.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // success 1 shows the success dialog, 0 and 2 show toasts, and any other value
                    // only closes the progress dialog.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(),
                                "Your Payment Successfully", Toast.LENGTH_SHORT).show();
                        showPaymentSuccessDialog();
                    }

                    else if (success == 0) {
                        Toast.makeText(getApplicationContext(),
                                "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    } else if (success == 2){
                        Toast.makeText(getApplicationContext(), "Some Field is Missing", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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
                Map<String, String> map = new HashMap<>();
                map.put("cust_id", clientID);
                map.put("ship_customer_name", eName);
                map.put("ship_mobile_no", eMobile);
                map.put("ship_address", eAddress);
                map.put("ship_city", eCity);
                map.put("ship_zipcode", eZipcode);
                map.put("order_date", eOrderDate);
                map.put("order_placed_date", eOrderPlaceDate);
                map.put("order_time", eOrderTime);
                map.put("order_name", eOrderName);
                map.put("extra_note", eExtraNote);
                map.put("gift_card_id", eCartGiftId);
                map.put("total", eTotalPrice);
                map.put("final_amount", eTotalPrice);

                // null only when no PayU success has been recorded, that is on the cash path;
                // trans_status is success either way.
                if (ePayUMoneyPaymentID != null) {
                    map.put("payment_mode", "payumoney");
                    map.put("trans_id", ePayUMoneyPaymentID);
                    map.put("trans_status", "success");
                } else {
                    map.put("payment_mode", "cash on service");
                    map.put("trans_id", "");
                    map.put("trans_status", "success");
                }
                map.put("qty", eQty);
                return map;
            }
        };

        // Same 500-second timeout with zero retries as the code request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Posts the same fields as makeJsonCustomerOrderArrayRequest, but always with payment_mode
     * payumoney, an empty trans_id and trans_status fail.
     */
    private void makeJsonCustomerFailureOrderArrayRequest() {

//        SQLite
        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        final String eName = input_name.getText().toString();
        final String eMobile = input_mobile.getText().toString().trim();
        final String eAddress = input_address.getText().toString();
        final String eCity = select_type_city;
        final String eZipcode = input_zipcode.getText().toString();
        final String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString()
                + "/" + current_day1.getText().toString();
        final String eOrderPlaceDate = yearFormat.format(calendar.getTime()) + "/" +
                month1Format.format(calendar.getTime()) + "/" + day1Format.format(calendar.getTime());
        final String eOrderTime = select_time.getText().toString();
        final String eOrderName = order_name.getText().toString();
        final String eExtraNote = extra_note.getText().toString();
        final String eCartGiftId = cartGiftId;
        final String eTotalPrice = total_price;
        final String eQty = cal_count;


        showpDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://salon-api.example/json/add_gift_card.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // success 1 here means the failure record was stored, so the failure dialog
                    // follows and leads to the history screen.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(),
                                "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                        showPaymentFailureDialog();
                    }

                    else if (success == 0) {
                        Toast.makeText(getApplicationContext(),
                                "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    } else if (success == 2){
                        Toast.makeText(getApplicationContext(), "Some Field is Missing", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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
                Map<String, String> map = new HashMap<>();
                map.put("cust_id", clientID);
                map.put("ship_customer_name", eName);
                map.put("ship_mobile_no", eMobile);
                map.put("ship_address", eAddress);
                map.put("ship_city", eCity);
                map.put("ship_zipcode", eZipcode);
                map.put("order_date", eOrderDate);
                map.put("order_placed_date", eOrderPlaceDate);
                map.put("order_time", eOrderTime);
                map.put("order_name", eOrderName);
                map.put("extra_note", eExtraNote);
                map.put("gift_card_id", eCartGiftId);
                map.put("total", eTotalPrice);
                map.put("final_amount", eTotalPrice);
                map.put("payment_mode", "payumoney");
                map.put("trans_id", "");
                map.put("trans_status", "fail");
                map.put("qty", eQty);
                return map;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to the queue
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    //    Shows a message for a failed volley request
    private void handleVolleyError(VolleyError error) {
        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // the NetworkError branch or it would get the network message instead of the timeout one.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_SHORT).show();
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();

        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();

        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();

        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Fallback for any other VolleyError: the message is logged and shown as is.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    //    Validates the form fields and the selected time
    private boolean checkValidation() {
        // Every check runs without an early return, so all fields are validated in one pass and
        // ret ends false if any one fails.
        boolean ret = true;

        if (!Validation.hasText(order_name)) ret = false;

        if (!Validation.hasText(input_name)) ret = false;

        if (!Validation.hasMobile(input_mobile)) ret = false;

        if (!Validation.hasText(input_address)) ret = false;

        if (!Validation.hasZipCode(input_zipcode)) ret = false;

        // The time text doubles as the selection state: the placeholder, the previous-time message
        // or an empty text all count as no valid time chosen.
        if (select_time.getText().toString().equals("Select Time")) {
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (select_time.getText().toString().equals("Can't set previous time")) {
            Toast.makeText(this, "Please Select Correct Time", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (select_time.getText().toString().length() == 0) {
            // An empty time text is reset to the placeholder and coloured red so the user sees
            // what is missing.
            select_time.setText("Select Time");
            select_time.setTextColor(Color.parseColor("#FF0000"));
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    private void logoutUser() {
        // Clears the login flag, the stored users and the cart before opening the login screen,
        // and finishes this activity so back does not return to it.
        session.setLogin(false);

        // Deleting Users from SQLite
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                super.onBackPressed(); //Call the method onBackPressed()
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
