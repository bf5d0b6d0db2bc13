/*
 * Collects delivery details, a date and a time for one membership-card order, shows its price plus
 * service tax, and submits the order either as cash on service or through the PayUmoney SDK.
 * onCreate checks the session and then starts two requests at once: one fetches the tax percentage
 * and, through display, sets serviceTax and the payable amount in withoutCoupon; the other
 * prefills the form from the user's profile and then loads the city list into the spinner. The
 * Book button branches on the checked payment method. Cash posts the phone number and a locally
 * generated OTP, asks for that OTP in a dialog, then posts the order; PayUmoney builds payment
 * params, fetches a hash, starts the SDK, and onActivityResult posts a paid or a failed order.
 * Both posts go to the same order endpoint with the same fields and differ only in payment_mode,
 * trans_id and trans_status.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * One onClick serves four views: the date row, the time icon, the terms link and the Book button.
 * Each is told apart by its view id in the switch.
 */
public class BookMemberShipNext extends ActionBarActivity implements View.OnClickListener {
    private static String TAG = BookMemberShipNext.class.getSimpleName();
    /**
     * A single progress dialog is shared by every request here. Each request hides it when its
     * response arrives, so it can close while other requests are still pending.
     */
    private ProgressDialog pDialog;

    /**
     * Kept as a field so dialogRequest can build its Dialog from inside an anonymous listener,
     * where "this" would mean the listener.
     */
    final Context context = this;

    private Toolbar toolbar;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Only the two radio ids are checked in onClick. Any other checked id, or -1 when none is
     * checked, falls through to the "Please Select Payment Method" toast.
     */
    private RadioGroup payment_method;
    private RadioButton pay_u_money, cash_on_service;

    private TextView getTotalPrice, getServiceTax, getGrandTotal;
    private EditText input_name, input_address, input_zipcode, extra_note, input_mobile, order_name;
    RelativeLayout relative_discount;

    private Spinner spinner_input_city;

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    /**
     * total_price arrives from the Intent as text and must parse as a float in display and in the
     * tax response. serviceTax stays null until the tax response is parsed. cartMemberShipId is
     * passed on unchanged as member_card_id.
     */
    String total_price, serviceTax, cartMemberShipId;
    private TextView select_time;

    private ImageView img_select_time;
    /**
     * Hold the chosen date as shown text. The order date sent to the server is read back from
     * current_year, current_month1 and current_day1, not from the Calendar.
     */
    private TextView current_day1, current_day2, current_month, current_month1, current_year, current_time;
    private String day1, day2, month, month1, year;
    Calendar calendar;
    /**
     * The patterns give the unpadded day number ("d"), the short weekday ("EEE"), the full month
     * name ("MMMM"), the two-digit month ("MM"), the four-digit year and a 12-hour time. They use
     * the device's default locale.
     */
    SimpleDateFormat day1Format, day2Format, monthFormat, month1Format, yearFormat, timeFormat;
    private RelativeLayout relative_get_date;

    private CheckBox checkbox_terms_conditions;
    private TextView text_terms_conditions;
    Button btn_book_order;

    //PayU Money Payment Gateway
    private static final int ID_STANDARD_DIALOG = R.id.btn_book_order;
    /**
     * payUMoneyPaymentId stays null until a PayUmoney RESULT_OK arrives, and that null is what
     * makes the order post send "cash on service". withoutCoupon holds the grand total without its
     * rupee prefix and stays null until display has run.
     */
    String payUMoneyPaymentId, withoutCoupon;
    /**
     * Passed to every LovelyStandardDialog together with ID_STANDARD_DIALOG, so they all share the
     * Book button's view id as their state key.
     */
    private LovelySaveStateHandler saveStateHandler;

    /**
     * cityNames is filled from the city response and copied into cityList, which backs the spinner
     * adapter. select_type_city starts as the profile's city, is then updated on every spinner
     * pick, and is sent as ship_city.
     */
    List<String> cityList;
    String[] cityNames;
    String select_type_city;

    RequestQueue requestQueue;
    /**
     * Tag for the two order posts. The cash OTP request uses its own local tag with the same name,
     * which hides this field inside that block.
     */
    String tag_string_req = "req_book_order";

    //Get random Number
    int generatedOtp;

    /**
     * Setup order matters. The login check runs first and returns early, so a logged-out user
     * never triggers the requests below. The views are bound before the tax and profile requests
     * start, because their callbacks write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_membership_card_next);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // SqLite cart database
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        // SessionManager keeps the logged-in flag. Without it there is no user row to supply
        // client_id, email or cust_id later on.
        if (!session.isLoggedIn()) {
            logoutUser();
            // logoutUser has already called finish(). Returning stops onCreate from binding views
            // and firing requests for an activity that is closing.
            return;
        }

        cd = new ConnectionDetector(this);
        saveStateHandler = new LovelySaveStateHandler();

        // Set up the app bar.
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The Up button arrives as android.R.id.home in onOptionsItemSelected, which acts like
        // Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Fill Up Details");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The dialog can't be dismissed by the user, so it stays up until a response or an error
        // callback calls hidepDialog.
        pDialog.setCancelable(false);

        // This queue is created here, but the requests below go through AppController's queue. The
        // hash request builds a queue of its own.
        requestQueue = Volley.newRequestQueue(this);

        // getting get methods
        total_price = getIntent().getStringExtra("total_price");
        // Both extras are read as strings. If total_price is missing it is null, and
        // Float.parseFloat then throws in display and in the tax callback.
        cartMemberShipId = getIntent().getStringExtra("cartMemberShipId");

        payment_method = (RadioGroup) findViewById(R.id.payment_method);
        pay_u_money = (RadioButton) findViewById(R.id.pay_u_money);
        cash_on_service = (RadioButton) findViewById(R.id.cash_on_service);

        getTotalPrice = (TextView) findViewById(R.id.getTotalPrice);
        getServiceTax = (TextView) findViewById(R.id.getServiceTax);
        getGrandTotal = (TextView) findViewById(R.id.getGrandTotal);

        //GONE Relative Discount Layout
        relative_discount = (RelativeLayout) findViewById(R.id.relative_discount);
        // The discount row is always hidden on this screen. The amount paid is the tax-inclusive
        // total kept in withoutCoupon.
        relative_discount.setVisibility(View.GONE);

        spinner_input_city = (Spinner) findViewById(R.id.spinner_input_city);
        order_name = (EditText) findViewById(R.id.order_name);
        input_name = (EditText) findViewById(R.id.input_name);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_address = (EditText) findViewById(R.id.input_address);
        input_zipcode = (EditText) findViewById(R.id.input_zipcode);
        extra_note = (EditText) findViewById(R.id.extra_note);

        relative_get_date = (RelativeLayout) findViewById(R.id.relative_get_date);
        assert relative_get_date != null;
        // Tapping the date row opens CalendarActivity with request code 103. Its result rewrites
        // the five date TextViews in onActivityResult.
        relative_get_date.setOnClickListener(this);

        current_day1 = (TextView) findViewById(R.id.current_day1);
        current_day2 = (TextView) findViewById(R.id.current_day2);
        current_month = (TextView) findViewById(R.id.current_month);
        current_month1 = (TextView) findViewById(R.id.current_month1);
        current_year = (TextView) findViewById(R.id.current_year);

        // Current Date Here
        calendar = Calendar.getInstance();
        // All five date views start with today's date, taken from the same Calendar instance. The
        // time-picker choice and the order_placed_date value compare against or reuse this
        // instance.
        day1Format = new SimpleDateFormat("d");
        day2Format = new SimpleDateFormat("EEE");
        monthFormat = new SimpleDateFormat("MMMM");
        month1Format = new SimpleDateFormat("MM");
        yearFormat = new SimpleDateFormat("yyyy");
        timeFormat = new SimpleDateFormat("h:mm a");

        // Current Date
        current_day1.setText(day1Format.format(calendar.getTime()));
        // current_month1 keeps the numeric month next to the visible month name, so the order date
        // and the today check can use "MM" text.
        current_day2.setText(day2Format.format(calendar.getTime()));
        current_month.setText(monthFormat.format(calendar.getTime()));
        current_month1.setText(month1Format.format(calendar.getTime()));
        current_year.setText(yearFormat.format(calendar.getTime()));

        select_time = (TextView) findViewById(R.id.select_time);
        img_select_time = (ImageView) findViewById(R.id.img_select_time);
        assert img_select_time != null;
        // The time icon opens one of two picker fragments, depending on whether the shown date is
        // today.
        img_select_time.setOnClickListener(this);

        checkbox_terms_conditions = (CheckBox) findViewById(R.id.checkbox_terms_conditions);
        text_terms_conditions = (TextView) findViewById(R.id.text_terms_conditions);
        // The bitwise OR adds the underline flag and keeps any paint flags already set on the
        // view.
        text_terms_conditions.setPaintFlags(text_terms_conditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        assert text_terms_conditions != null;
        text_terms_conditions.setOnClickListener(this);

        btn_book_order = (Button) findViewById(R.id.btn_book_order);
        assert btn_book_order != null;
        // The button is wired last, after every field it reads through checkValidation and the
        // order posts has been bound. The requests that fill those fields are started right after
        // this line.
        btn_book_order.setOnClickListener(this);

        //Service Tax Json Array Request
        makeServiceTaxArrayRequest();

        //Customer Profile Show
        makeCustomerOrderReadJsonArrayRequest();

        //Get Random Number
        generatedOtp = gen();

    }

    //Get Random Number (six-digit OTP)
    public int gen() {
        // Builds the six-digit OTP kept in generatedOtp. It is drawn once in onCreate, so every
        // OTP request from this activity instance sends and checks the same code.
        Random r = new SecureRandom();
        // nextInt(2) gives 0 or 1, so the leading part is 100000 or 200000, and nextInt(100000)
        // adds 0 to 99999. The range is 100000 to 299999. For example, 1 and 4567 give 200000 +
        // 4567 = 204567.
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }

    /**
     * Guards against a second show() when several requests start together, such as the tax and
     * profile requests in onCreate.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The same guard on dismiss lets every callback call this freely, even when an earlier
     * callback has already hidden the dialog.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Called only from the tax callback, after serviceTax has been set, because it parses both
     * total_price and serviceTax. It writes the grand total to the screen and into withoutCoupon,
     * which is the amount charged and posted as final_amount.
     */
    private void display() {
        getTotalPrice.setText("₹ " + total_price);
        float totalValue = Float.parseFloat(total_price);
        float taxValue = Float.parseFloat(serviceTax);
        // The ".##" pattern with US symbols rounds to at most two decimals and always uses a dot,
        // so Float.parseFloat can read the result back in any device locale.
        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        float total = Float.parseFloat(df.format(totalValue));
        float serviceTaxPer = Float.parseFloat(df.format(taxValue));
        // Example: total 499 and tax 89.82 give 588.82, which is formatted as "588.82" and shown
        // as "₹ 588.82". Total 500 and tax 90 give 590, which is formatted as "590" and comes back
        // from String.valueOf as "590.0".
        String grandTotal = "₹ " + String.valueOf(Float.parseFloat(df.format(total + serviceTaxPer)));
        // The prefix is the rupee sign plus one space, two chars, so substring(2) leaves the bare
        // number, such as "588.82". Double.valueOf later parses this in sendPayment.
        withoutCoupon = grandTotal.substring(2);
        getGrandTotal.setText(grandTotal);
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view registered with setOnClickListener(this) in onCreate. Clicks
        // from any other view do nothing.
        switch (v.getId()) {
            case R.id.btn_book_order:
                // Checks run in order: terms box, then payment method, then connectivity, then the
                // form. Each failure shows its own message and stops there.
                if (checkbox_terms_conditions.isChecked()) {
                    // get selected radio button from radioGroup
                    int selectedId = payment_method.getCheckedRadioButtonId();
                    // find the radiobutton by returned id
                    if (selectedId == cash_on_service.getId()) {
                        // check for internet connection
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(BookMemberShipNext.this,
                                    "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                        } else {
                            // checkValidation runs before any request, so an OTP is only sent once
                            // the name, mobile, address, zip code and time are all set.
                            if (checkValidation()) {
                                String mobile_no = input_mobile.getText().toString().trim();
                                // Both values are final so the anonymous request can read them in
                                // getParams. The OTP is sent as text, such as "204567".
                                final String random_number = String.valueOf(generatedOtp);

                                // Tag used to cancel the request
                                String tag_string_req = "req_otp_cash";

                                // The dialog stays up until the OTP endpoint answers. Its timeout
                                // below is 500 seconds.
                                showpDialog();

                                // Posts the phone number and the locally generated OTP. The server
                                // only reports success, and the OTP itself is checked on the
                                // device in dialogRequest.
                                StringRequest strReq = new StringRequest(Request.Method.POST,
                                        "https://bookingapi.example/json/otp_cash.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        hidepDialog();

                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // getInt throws JSONException when "success" is
                                            // missing or not numeric. The catch below handles that
                                            // with a toast.
                                            int success = jObj.getInt("success");

                                            // Check for error node in json
                                            if (success == 1) {
                                                // Only a success of 1 opens the OTP dialog. Other
                                                // values besides 0 give no message.
                                                dialogRequest();

                                            } else if (success == 0) {
                                                // On 0 no dialog opens, and the user can tap Book
                                                // again, which resends the same generatedOtp.
                                                Toast.makeText(getApplicationContext(), "While Some Error\nPlease Retry",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            // JSON error
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        hidepDialog();
                                        handleVolleyError(volleyError);
                                    }
                                }) {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Posting parameters to otp url
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("phone_no", mobile_no);
                                        params.put("rand_id", random_number);
                                        return params;
                                    }
                                };
                                // 500000 ms is a 500-second socket timeout. With 0 retries the
                                // backoff multiplier never comes into play.
                                strReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                                        0,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
                            } else {
                                // The message is shown after checkValidation has already run every
                                // field check and any time toast.
                                Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (selectedId == pay_u_money.getId()) {
                        // The PayUmoney branch does the same connectivity check before anything
                        // else.
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(BookMemberShipNext.this,
                                    "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                        } else {
                            if (withoutCoupon == null) {
                                // the grand total with tax has not come in: there is no amount to pay
                                Toast.makeText(getApplicationContext(), "While Some Error\nPlease Retry", Toast.LENGTH_SHORT).show();
                            } else if (checkValidation()) {
                                // Validation passes and an amount exists, so the user is asked to
                                // confirm before sendPayment runs.
                                showPayuDialog();
                            } else {
                                Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Reached when no radio button is checked, since getCheckedRadioButtonId
                        // then returns -1.
                        Toast.makeText(this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The terms box is checked first, so no payment method or field check runs
                    // until it is ticked.
                    Toast.makeText(this, "Please Select Terms and Conditions", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relative_get_date:
                Intent intentC = new Intent(this, CalendarActivity.class);
                // 103 is the request code onActivityResult tests for before reading the date
                // extras.
                startActivityForResult(intentC, 103);
                break;
            case R.id.img_select_time:

                //Current Date Check
                String selectYear = current_year.getText().toString();
                String selectMonth = current_month1.getText().toString();
                String selectDay = current_day1.getText().toString();
                String currentYear = yearFormat.format(calendar.getTime());
                String currentMonth = month1Format.format(calendar.getTime());
                String currentDay = day1Format.format(calendar.getTime());
                if (selectYear.equals(currentYear) && selectMonth.equals(currentMonth) && selectDay.equals(currentDay)) {
                    TodayTimePickerFragment newFragment = new TodayTimePickerFragment();
                    // Both pickers use the tag "TimePicker" with the activity's FragmentManager.
                    newFragment.show(getFragmentManager(), "TimePicker");
                } else {
                    NormalTimePickerFragment newFragment = new NormalTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");
                }
                break;
            // Opens the terms screen. Ticking the checkbox stays separate from this link.
            case R.id.text_terms_conditions:
                startActivity(new Intent(this, TermsConditions.class));
                break;
        }
    }

    /**
     * A blocking OTP prompt for the cash path. It compares the typed code with generatedOtp and
     * posts the order only on a match.
     */
    private void dialogRequest() {
        // Custom Android Allert Dialog Class
        final Dialog dialog = new Dialog(context);
        //then we will inflate the custom alert dialog xml that we created
        dialog.setContentView(R.layout.otp_dialog);
        // Not cancelable: the only way out is a correct code, which dismisses it before the order
        // post.
        dialog.setCancelable(false);

        final EditText inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);
        TextView btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The typed text is trimmed and compared as a string with generatedOtp. For
                // example, "204567 " matches 204567, while "0204567" does not.
                String otp_number = String.valueOf(generatedOtp);
                String otp = inputOtp.getText().toString().trim();
                if (otp_number.equals(otp)) {
                    dialog.dismiss();
                    // payUMoneyPaymentId is normally still null here, so the post goes out as
                    // "cash on service". If a PayUmoney OK arrived earlier in this activity's
                    // life, the field is non-null and the post says payumoney.
                    makeJsonCustomerOrderArrayRequest();
                } else {
                    Toast.makeText(BookMemberShipNext.this, "Enter Correct OTP", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();

    }

    /**
     * Fetches the tax percentage, turns it into a rupee amount on total_price, and triggers
     * display. Until this succeeds, serviceTax and withoutCoupon stay null and the PayUmoney path
     * shows its retry toast.
     */
    private void makeServiceTaxArrayRequest() {

        showpDialog();

        // making fresh volley request and getting json
        JsonArrayRequest jsonServiceTaxArrayRequest = new JsonArrayRequest("https://bookingapi.example/json/list_service_tax.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty array only hides the dialog. The tax and grand total stay
                        // unset.
                        if (response == null || response.length() <= 0) {
                            hidepDialog();
                        } else {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            // Every pass reads element 0. The tax is computed from the first entry
                            // once for each element in the array, with the same result each time.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(0);
                                    // Entries without a non-null "percentage" are skipped, which
                                    // leaves serviceTax unchanged.
                                    if (obj.has("percentage") && !obj.isNull("percentage")) {
                                        String percentageTax = obj.getString("percentage");
                                        float totalValue = Float.parseFloat(total_price);
                                        float percentageValue = Float.parseFloat(percentageTax);
                                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                        float total = Float.parseFloat(df.format(totalValue));
                                        float total_percentage_tax = Float.parseFloat(df.format(percentageValue));
                                        // Example: total 499 and percentage 18 give 499 × 18 / 100
                                        // = 89.82, so serviceTax becomes "89.82". The ".##" format
                                        // rounds the product to two decimals before it is stored.
                                        serviceTax = String.valueOf(Float.parseFloat(df.format(total * total_percentage_tax / 100)));
                                        getServiceTax.setText("₹ " + serviceTax);
                                        // display needs serviceTax, so it has to run after the
                                        // line that sets it.
                                        display(); //MicroFunction for display grandTotal
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(BookMemberShipNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);
            }
        });

        // 20 second timeout, no retries
        jsonServiceTaxArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonServiceTaxArrayRequest);
    }

    /**
     * Prefills name, mobile, address, city and zip code from the user's profile, then starts the
     * city list request. The client id and type come from the local user table.
     */
    private void makeCustomerOrderReadJsonArrayRequest() {

        showpDialog();

        // The "post" entry is used as the client id, both here in the query string and later as
        // cust_id. The values go into the URL without encoding.
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");

        // making fresh volley request and getting json
        JsonArrayRequest jsonCustomerOrderReadArrayRequest = new JsonArrayRequest("https://bookingapi.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty profile leaves every field blank for the user to fill in.
                        if (response == null || response.length() <= 0) {
                            hidepDialog();
                        } else {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    // Only element 0 is read, on every pass of the loop.
                                    JSONObject obj = response.getJSONObject(0);

                                    if (obj.has("customer_name") && !obj.isNull("customer_name")) {
                                        String user_name = obj.getString("customer_name");
                                        input_name.setText(user_name);
                                    }

                                    if (obj.has("mobile_no") && !obj.isNull("mobile_no")) {
                                        String user_mobile = obj.getString("mobile_no");
                                        input_mobile.setText(user_mobile);
                                    }

                                    //Address Field
                                    if ((obj.has("address") && !obj.isNull("address")) || (obj.has("area") && !obj.isNull("area"))) {
                                        // optString gives "" for a missing key. Example: address
                                        // "12 Main Rd" and area "Central" give "12 Main Rd,
                                        // Central". An empty address clears the field even when an
                                        // area is present.
                                        String user_address = obj.optString("address");
                                        String user_area = obj.optString("area");
                                        String user_full_address = user_address + ", " + user_area;
                                        if (user_address.equals("")) {
                                            input_address.setText("");
                                        } else {
                                            input_address.setText(user_full_address);
                                        }
                                    }

                                    //Spinner City
                                    select_type_city = obj.getString("city");
                                    // obj.getString above throws JSONException when "city" is
                                    // absent. That jumps to the catch, so the zipcode step after
                                    // it is skipped too.
                                    if (select_type_city != null) {
                                        //JSON Spinner Request
                                        makeJsonSpinnerCityArrayRequest();
                                    }

                                    // The zip code is filled last, and only when the city line
                                    // above did not throw.
                                    if (obj.has("zipcode") && !obj.isNull("zipcode")) {
                                        String user_zipcode = obj.getString("zipcode");
                                        input_zipcode.setText(user_zipcode);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(BookMemberShipNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);
            }
        });

        // 20 second timeout, no retries
        jsonCustomerOrderReadArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonCustomerOrderReadArrayRequest);
    }

    /**
     * Loads the city names for the spinner. It reads only the first state's list and then hands it
     * to spinner_city.
     */
    private void makeJsonSpinnerCityArrayRequest() {
        showpDialog();
        // Creating volley request obj
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://bookingapi.example/json/list_state_city.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The dialog is hidden before parsing, so a parse error still leaves the
                        // screen usable.
                        hidepDialog();
                        try {
                            // The expected shape is [ { state: [ { city: [ { city_name } ] } ] }
                            // ]. A missing level at any step throws JSONException.
                            JSONArray jArray = response.getJSONObject(0).getJSONArray("state").getJSONObject(0).getJSONArray("city");
                            cityNames = new String[jArray.length()];
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                cityNames[i] = jsonObject.getString("city_name");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BookMemberShipNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            // Returning here leaves cityList as it was, which avoids building an
                            // adapter from a partly filled cityNames.
                            return;
                        }

                        // Create List
                        cityList = new ArrayList<String>();
                        for (int z = 0; z < cityNames.length; z++) {
                            cityList.add(cityNames[z]);
                        }
                        // Runs only after cityList is fully built from cityNames.
                        spinner_city();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                // Unlike the other requests, errors here skip handleVolleyError and show the raw
                // Volley message.
                Toast.makeText(BookMemberShipNext.this, "VolleyError:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Binds cityList to the spinner and preselects the profile's city. Later picks overwrite
     * select_type_city, which the order posts send as ship_city.
     */
    private void spinner_city() {
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, cityList);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // attaching data adapter to spinner
        spinner_input_city.setAdapter(dataAdapter);
        // getPosition looks the name up with equals, so the profile city has to match a listed
        // name exactly to be preselected.
        spinner_input_city.setSelection(dataAdapter.getPosition(select_type_city));
        spinner_input_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps select_type_city in step with the shown item, so the order posts read the
                // current pick and not the profile value.
                select_type_city = String.valueOf(cityList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showPayuDialog() {
        // The confirm dialog before payment. Only OK goes on to sendPayment, and Cancel just
        // closes it.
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

    /**
     * Builds the PayUmoney payment params from the form and the stored user, then hands them to
     * the hash request. The amount comes from withoutCoupon, so display must have run first, which
     * onClick checks.
     */
    private void sendPayment() {

        HashMap<String, String> user = db.getUserDetails();

        // payPrice is the grand total text without the rupee sign, such as "588.82".
        String payPrice = withoutCoupon;

        String merchantId = "YOUR_MERCHANT_ID"; //Account ID Merchant ID
        String key = "YOUR_MERCHANT_KEY"; //Merchant Key

        boolean isDebug = false;
        // "Android" plus the current epoch milliseconds gives a new transaction id for each call,
        // including the retry from showWithoutLoginDialog.
        String txnId = "Android" + System.currentTimeMillis();

        // Double.valueOf("588.82") gives 588.82. A null or non-numeric payPrice would throw here,
        // before any request goes out.
        Double payAmount = Double.valueOf(payPrice);

        String phone = input_mobile.getText().toString();

        String productName = "Salon Products";

        String firstName = input_name.getText().toString();

        // The email comes from the local user table, not from any form field.
        String email = user.get("email");

        String sUrl = "https://www.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php";

        String udf1 = "";
        String udf2 = "";
        String udf3 = "";
        String udf4 = "";
        String udf5 = "";

        PayUmoneySdkInitilizer.PaymentParam.Builder builder = new
                PayUmoneySdkInitilizer.PaymentParam.Builder();

        // The setters chain on the builder. The udf values are empty strings, and debug is off.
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

        PayUmoneySdkInitilizer.PaymentParam mPaymentParams = builder.build();

        // The params can't start a payment until a merchant hash is set on them, and the next
        // method fetches that hash.
        calculateServerSideHashAndInitiatePayment(mPaymentParams);
    }

    /**
     * POSTs the payment params and expects JSON with "status" and "result". Status "1" means
     * "result" holds the hash, which is set on the params before the SDK payment screen starts.
     * The SDK's answer comes back through onActivityResult with request code 1001.
     */
    private void calculateServerSideHashAndInitiatePayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {
        // Replace below with your server side hash generation url
        final String url = "https://secure.payu.in/_payment";
        // This toast is the only progress shown here. The shared progress dialog isn't used for
        // the hash request.
        Toast.makeText(this, "Please wait... Generating hash from server ... ", Toast.LENGTH_LONG).show();
        StringRequest hashRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without "status" is dropped silently, and so is a
                            // JSONException, which is only printed below.
                            if (jsonObject.has("status")) {
                                String status = jsonObject.optString("status");
                                if (status != null && status.equals("1")) {
                                    String hash = jsonObject.getString("result");
                                    Log.i("app_activity", "Server calculated Hash :  " + hash);
                                    paymentParam.setMerchantHash(hash);
                                    PayUmoneySdkInitilizer.startPaymentActivityForResult(BookMemberShipNext.this, paymentParam);
                                } else {
                                    // On any other status the server's "result" text is shown as
                                    // the reason.
                                    Toast.makeText(BookMemberShipNext.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A missing connection gets the string resource. Every other Volley error
                        // shows its raw message.
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(BookMemberShipNext.this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BookMemberShipNext.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request body is the SDK's own param map, so the hash is computed over the
                // same fields the payment uses.
                return paymentParam.getParams();
            }
        };
        // A new queue is made for each hash request instead of using AppController's shared queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(hashRequest);
    }

    /**
     * Handles the result of the calendar activity (103) and of the payment activity (1001).
     *
     * @param requestCode The request code which was earlier passed.
     * @param resultCode  Tells you about the status of the request.
     * @param data        The data returned by the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes are handled: 103 from CalendarActivity and 1001 from the payment SDK.
        // Any other code does nothing here.
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Calender Activity Result
            if (requestCode == 103) {
                // If data is null, for example when the calendar was left with Back, this call
                // throws NullPointerException. The outer catch absorbs it, and the shown date
                // stays unchanged.
                day1 = data.getStringExtra("day1");
                day2 = data.getStringExtra("day2");
                month = data.getStringExtra("month");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");

                // Only the day number is compared with today. A new date whose day matches today's
                // day resets the time label, so the user has to pick a time again.
                if (day1 != null) {
                    current_day1.setText(day1);
                    String selectDay = current_day1.getText().toString();
                    //Current Date Check
                    String currentDay = day1Format.format(calendar.getTime());
                    if (selectDay.equals(currentDay)) {
                        select_time.setText("Select Time");
                    }
                }

                // Each part is applied on its own, so a missing extra keeps that part's old text.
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

            // Payment request
            if (requestCode == 1001) {

                // The SDK's result codes are told apart here. Both OK and code 90 end in an order
                // post, and cancel paths only show a dialog.
                if (resultCode == RESULT_OK) {
                    // a paid result without its id is still recorded as paid by PayUmoney
                    payUMoneyPaymentId = data != null && data.getStringExtra("paymentId") != null ? data.getStringExtra("paymentId") : "";
                    makeJsonCustomerOrderArrayRequest(); //Api Work Order Submit on this RESULT_OK
                } else if (resultCode == RESULT_CANCELED) {
                    // A plain cancel posts nothing. The form stays filled so the user can pay
                    // again.
                    showCancelDialog(); //Payment Cancel Dialog Shown
                } else if (resultCode == 90) {
                    // a failure without data or without its "result" is recorded as a failure too
                    if (data != null && "cancel".equals(data.getStringExtra("result"))) {
                        showCancelDialog(); //Payment Cancel Dialog Shown
                    } else {
                        // Records the attempt with trans_status "fail". The failure dialog opens
                        // only after the server confirms.
                        makeJsonCustomerFailureOrderArrayRequest(); //Failed order submit, then failure dialog
                    }
                } else if (resultCode == 8) {
                    // Code 8 opens a dialog whose OK runs sendPayment again with a fresh
                    // transaction id.
                    showWithoutLoginDialog();
                }
            }

        } catch (NullPointerException e) {
            // Catches the NullPointerException from a null Intent on either request code.
            e.printStackTrace();
        }

    }

    /**
     * Shown after a cancelled payment. OK just shows a toast, and nothing is posted.
     */
    private void showCancelDialog() {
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
                        Toast.makeText(BookMemberShipNext.this, "Transaction Cancel", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Offers to retry the payment after result code 8. OK builds new params and a new hash
     * request.
     */
    private void showWithoutLoginDialog() {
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

    /**
     * Not cancelable. It leaves the screen only through OK, which opens the history screen and
     * finishes this activity.
     */
    private void showPaymentFailureDialog() {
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

                        // finish() removes this form from the back stack, so Back from history
                        // doesn't return to a submitted order.
                        Intent intent = new Intent(BookMemberShipNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();

                    }
                })
                .show();
    }

    /**
     * Shown only after the order endpoint returns success 1. Like the failure dialog, OK goes to
     * history and finishes.
     */
    private void showPaymentSuccessDialog() {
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

                        Intent intent = new Intent(BookMemberShipNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();

                    }
                })
                .show();
    }

    /**
     * Posts the confirmed order, used by both the cash OTP path and the PayUmoney OK result. Every
     * value is read into a local before the request, so the body reflects the form at the moment
     * the order was confirmed.
     */
    private void makeJsonCustomerOrderArrayRequest() {
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String eName = input_name.getText().toString();
        String eMobile = input_mobile.getText().toString().trim();
        String eAddress = input_address.getText().toString();
        String eCity = select_type_city;
        String eZipcode = input_zipcode.getText().toString();
        // The chosen date as "yyyy/MM/d" text built from the shown views. The month is two digits
        // and the day has no padding.
        String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString() + "/" + current_day1.getText().toString();
        // The day the order is placed, built from the Calendar captured in onCreate, not from the
        // current clock.
        String eOrderPlaceDate = yearFormat.format(calendar.getTime()) + "/" + month1Format.format(calendar.getTime()) + "/" + day1Format.format(calendar.getTime());
        String eOrderTime = select_time.getText().toString();
        String eOrderName = order_name.getText().toString();
        String eExtraNote = extra_note.getText().toString();
        String eCartMemberShipId = cartMemberShipId;
        String eTotalPrice = total_price;
        // final_amount is the tax-inclusive total from display, while total and price both carry
        // the untaxed total_price.
        String eDiscountPrice = withoutCoupon;
        String ePayUMoneyPaymentID = payUMoneyPaymentId;
        String eVat = serviceTax;

        // The dialog stays up for up to 500 seconds, the timeout set below.
        showpDialog();

        // The same endpoint as the failure post. The server tells the two apart by trans_status.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://bookingapi.example/json/add_member_card.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");

                    // Check for error node in json
                    if (success == 1) {
                        // The success dialog only opens after the server accepts the order, not
                        // when the payment itself finishes.
                        Toast.makeText(getApplicationContext(), "Your Payment Successfully", Toast.LENGTH_SHORT).show();
                        showPaymentSuccessDialog();
                    } else if (success == 0) {
                        // On 0 or 2 the user stays on the form and can try again.
                        Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        // Another Error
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
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to volley url
                Map<String, String> params = new HashMap<String, String>();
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
                params.put("member_card_id", eCartMemberShipId);
                params.put("total", eTotalPrice);
                params.put("vat", eVat);
                params.put("final_amount", eDiscountPrice);
                // payUMoneyPaymentId decides the mode. Any non-null value, including "" from an OK
                // result with no id, sends payumoney. A null value sends cash on service with an
                // empty trans_id.
                if (ePayUMoneyPaymentID != null) {
                    params.put("payment_mode", "payumoney");
                    params.put("trans_id", ePayUMoneyPaymentID);
                    params.put("trans_status", "success");
                } else {
                    params.put("payment_mode", "cash on service");
                    params.put("trans_id", "");
                    params.put("trans_status", "success");
                }
                // price repeats the untaxed total with qty "1", since one membership card is
                // ordered.
                params.put("price", eTotalPrice);
                params.put("qty", "1");

                return params;
            }

        };

        // 500-second timeout with no retries, which keeps a slow server from getting a second,
        // duplicate order post.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Records a failed PayUmoney payment with the same fields as the order post. payment_mode is
     * fixed to payumoney, trans_id is empty and trans_status is "fail".
     */
    private void makeJsonCustomerFailureOrderArrayRequest() {
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String eName = input_name.getText().toString();
        String eMobile = input_mobile.getText().toString().trim();
        String eAddress = input_address.getText().toString();
        String eCity = select_type_city;
        String eZipcode = input_zipcode.getText().toString();
        String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString() + "/" + current_day1.getText().toString();
        String eOrderPlaceDate = yearFormat.format(calendar.getTime()) + "/" + month1Format.format(calendar.getTime()) + "/" + day1Format.format(calendar.getTime());
        String eOrderTime = select_time.getText().toString();
        String eOrderName = order_name.getText().toString();
        String eExtraNote = extra_note.getText().toString();
        String eCartMemberShipId = cartMemberShipId;
        String eTotalPrice = total_price;
        // The amount that was to be charged is still sent as final_amount, even though nothing was
        // paid.
        String eDiscountPrice = withoutCoupon;
        String eVat = serviceTax;

        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://bookingapi.example/json/add_member_card.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");

                    // Check for error node in json
                    if (success == 1) {
                        // Here success 1 means the failed attempt was stored, so the message
                        // reports an unsuccessful payment and the failure dialog follows.
                        Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                        showPaymentFailureDialog();
                    } else if (success == 0) {
                        Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    } else if (success == 2) {
                        // Another Error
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
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to volley url
                Map<String, String> params = new HashMap<String, String>();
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
                params.put("member_card_id", eCartMemberShipId);
                params.put("total", eTotalPrice);
                params.put("vat", eVat);
                params.put("final_amount", eDiscountPrice);
                // These three values are the only ones that differ from the successful order post.
                params.put("payment_mode", "payumoney");
                params.put("trans_id", "");
                params.put("trans_status", "fail");
                params.put("price", eTotalPrice);
                params.put("qty", "1");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Maps Volley error types to string resources and hides the progress dialog in every branch.
     * Each branch calls hidepDialog again, which is harmless because of its isShowing guard.
     */
    private void handleVolleyError(VolleyError volleyError) {

        // NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested before
        // the NetworkError branch below, or it would get the network message.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_timeout, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (volleyError instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (volleyError instanceof ServerError) {
            // ServerError shows the same auth-failure string resource as the branch above.
            Toast.makeText(getApplicationContext(),
                    R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (volleyError instanceof NetworkError) {
            // Reached by NetworkError types other than NoConnectionError, which was handled
            // earlier.
            Toast.makeText(getApplicationContext(),
                    R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (volleyError instanceof ParseError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error is logged through VolleyLog and its raw message is shown. That
            // message can be null.
            VolleyLog.d(TAG, "Error: " + volleyError.getMessage());
            Toast.makeText(getApplicationContext(),
                    volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();

        }

    }

    /**
     * Returns false if any field or the time fails. Each check is a separate statement, so all of
     * them run even after one fails.
     */
    private boolean checkValidation() {
        // Starts true and only ever turns false, so the result is the AND of all checks.
        boolean ret = true;

        if (!Validation.hasText(order_name)) ret = false;
        if (!Validation.hasText(input_name)) ret = false;
        if (!Validation.hasMobile(input_mobile)) ret = false;
        if (!Validation.hasText(input_address)) ret = false;
        if (!Validation.hasZipCode(input_zipcode)) ret = false;

        // Three time states block booking: the "Select Time" label, the "Can't set previous time"
        // text, and an empty label. Any other text passes as a chosen time.
        if (select_time.getText().toString().equals("Select Time")) {
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (select_time.getText().toString().equals("Can't set previous time")) {
            Toast.makeText(this, "Please Select Correct Time", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (select_time.getText().toString().length() == 0) {
            // An empty label is reset to the prompt and painted red, which also makes a later
            // check hit the first branch.
            select_time.setText("Select Time");
            select_time.setTextColor(Color.parseColor("#FF0000"));
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        return ret;
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     */
    private void logoutUser() {
        // Clears the login flag, the stored user and the cart, in that order, before opening the
        // login screen.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish() keeps this activity off the back stack, so Back from login can't return to the
        // form.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The Up arrow behaves like Back and returns to the previous screen. Other items go to
            // the default handling.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
