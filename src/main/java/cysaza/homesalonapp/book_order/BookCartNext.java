/*
 * Collects a customer's delivery details, a service date and time, an optional coupon and a
 * payment choice for a salon order, then posts the order to the backend. On creation it fetches
 * the service-tax percentage and the customer profile in parallel. The tax response computes
 * serviceTax and calls display(), which fills the price views and stores the grand total in
 * withoutCoupon or withCoupon. The profile response fills the form and starts the city-list
 * request that fills the spinner. Cash orders send a generated code and the mobile number to an
 * OTP endpoint, and the order is posted only after the user types that code back. Online orders
 * build PayUmoney SDK parameters, fetch a hash from a server, launch the SDK checkout and post the
 * order as success or failure from onActivityResult; serviceTax, the coupon fields and the two
 * grand-total strings carry state between these steps.
 */
package cysaza.homesalonapp.book_order;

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
import cysaza.homesalonapp.login_register.CouponCode;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.sub_menu.HistoryActivity;
import cysaza.homesalonapp.sub_menu.TermsConditions;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * One onClick handles every clickable view on the screen by switching on its id: booking, coupon,
 * date, time and terms; dialogs and Volley listeners then continue each flow.
 */
public class BookCartNext extends ActionBarActivity implements View.OnClickListener {

    /**
     * Its literal texts "Select Time" and "Can't set previous time", and an empty text, are all
     * treated by checkValidation as having no valid time, so any code that writes this view must
     * keep to those exact strings.
     */
    private TextView select_time;

    private static String TAG = BookCartNext.class.getSimpleName();

    private Toolbar toolbar;

    private EditText input_name, input_mobile, input_address, input_zipcode;

    private CheckBox checkbox_terms_conditions;

    private ImageView img_select_time;

    private RelativeLayout relative_get_date;

    private TextView current_day1, current_day2, current_month, current_month1, current_year;

    /**
     * Raw extras returned by CalendarActivity for request code 103; each one is copied into its
     * date TextView only when non-null.
     */
    private String day1, day2, month, month1, year;

    private ProgressDialog pDialog;

    /**
     * Captured once in onCreate, so every "today" comparison and the order_placed_date field use
     * the moment the screen opened, not the moment of the click.
     */
    Calendar calendar;

    /**
     * Patterns give day of month without padding, short weekday name, full month name, two-digit
     * month, four-digit year and 12-hour time; no Locale is passed, so names follow the device
     * default locale.
     */
    SimpleDateFormat day1Format, day2Format, monthFormat, month1Format, yearFormat, timeFormat;

    private SessionManager session;

    private TextView text_terms_conditions;

    private EditText order_name;

    private RadioGroup payment_method;
    private RadioButton pay_u_money, cash_on_service;
    Button btn_book_order;

    private TextView getTotalPrice, getServiceTax, getDiscount, getGrandTotal;

    /**
     * Both come from the launching Intent; total_price must parse as a float, because display()
     * and the tax response call Float.parseFloat on it.
     */
    String total_price, discount_price;

    /**
     * Set only from a successful checkout result; when non-null the order request reports payment
     * mode "payumoney" with this id as trans_id, otherwise "cash on service" with an empty
     * trans_id.
     */
    String payUMoneyPaymentId;

    /**
     * Passed to every LovelyStandardDialog together with the btn_book_order id, so all payment
     * dialogs share that one id for saving their state.
     */
    private LovelySaveStateHandler saveStateHandler;

    private Button cal_apply_code;

    private EditText cal_input_apply_code, extra_note, input_city;

    // service tax
    String serviceTax;

    ConnectionDetector cd;

    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * The activity itself, kept final so the OTP Dialog in dialogRequest can be built from inside
     * anonymous listeners.
     */
    final Context context = this;

    // volley request tags
    String tag_coupon_code = "req_coupon_code";
    /**
     * Tag used for both order POSTs, the success one and the failure one.
     */
    String tag_string_req = "req_book_order";

    // random id
    int generatedOtp;

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;

    /**
     * Persistent coupon store: a coupon response saves code and price into it, display() reads
     * them back, and a posted order clears it.
     */
    CouponCode codeSession;

    /**
     * couponCode and couponPrice are reloaded by each display(); both null means no coupon, which
     * makes sendPayment and the order requests use withoutCoupon instead of withCoupon. Both
     * totals are kept without the currency prefix.
     */
    String couponCode, couponPrice, withCoupon, withoutCoupon;
    private TextView current_time;

    /**
     * Intent extras forwarded unchanged into the order as package_type, assign_person, package_id
     * and qty.
     */
    String user_category, main_id, package_id, cal_count;

    private static final int ID_STANDARD_DIALOG = R.id.btn_book_order;

    private Spinner spinner_input_city;

    /**
     * First holds the city read from the profile, which is used to preselect the spinner; later
     * spinner choices replace it, and its value is posted as ship_city.
     */
    String select_type_city;

    String[] cityNames;

    /**
     * Spinner data built from cityNames; the selection listener reads the chosen city from it by
     * position.
     */
    List<String> cityList;

    // volley
    RequestQueue requestQueue;

    /**
     * Views are bound before the two requests at the end, because their responses write straight
     * into those views and into the price fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_cart_next);

        //SqLite Database
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // CouponCode manager
        codeSession = new CouponCode(getApplicationContext());

        // A user who is not logged in has the local user and cart data wiped and is sent to
        // LoginActivity.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // check Internet Connection
        cd = new ConnectionDetector(this);

        saveStateHandler = new LovelySaveStateHandler();

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Fill Up Details");

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // The user cannot dismiss the spinner while a request runs; every response and error path
        // calls hidepDialog to close it.
        pDialog.setCancelable(false);

        // Volley's request queue initialization
        requestQueue = Volley.newRequestQueue(this);

        // total price
        total_price = getIntent().getStringExtra("total_price");

        // for category
        user_category = getIntent().getStringExtra("user_category");

        // for assign id
        main_id = getIntent().getStringExtra("main_id");

        // for package id
        package_id = getIntent().getStringExtra("package_id");

        // for price
        discount_price = getIntent().getStringExtra("discount_price");

        // for qty
        cal_count = getIntent().getStringExtra("cal_count");

        // radio button
        payment_method = (RadioGroup) findViewById(R.id.payment_method);
        pay_u_money = (RadioButton) findViewById(R.id.pay_u_money);
        cash_on_service = (RadioButton) findViewById(R.id.cash_on_service);

        // price view
        getTotalPrice = (TextView) findViewById(R.id.getTotalPrice);
        getServiceTax = (TextView) findViewById(R.id.getServiceTax);
        getDiscount = (TextView) findViewById(R.id.getDiscount);
        getGrandTotal = (TextView) findViewById(R.id.getGrandTotal);

        // Apply Coupon code
        cal_input_apply_code = (EditText) findViewById(R.id.cal_input_apply_code);
        cal_apply_code = (Button) findViewById(R.id.cal_apply_code);
        assert cal_apply_code != null;
        cal_apply_code.setOnClickListener(this);

        // Starting with no stored coupon makes the first display() show a zero discount and load
        // null couponCode and couponPrice.
        codeSession.clearCoupon();

        // city
        spinner_input_city = (Spinner) findViewById(R.id.spinner_input_city);

        // editText
        order_name = (EditText) findViewById(R.id.order_name);
        input_name = (EditText) findViewById(R.id.input_name);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_address = (EditText) findViewById(R.id.input_address);
        input_zipcode = (EditText) findViewById(R.id.input_zipcode);
        extra_note = (EditText) findViewById(R.id.extra_note);
        // get date
        relative_get_date = (RelativeLayout) findViewById(R.id.relative_get_date);
        assert relative_get_date != null;
        relative_get_date.setOnClickListener(this);

        // get day
        current_day1 = (TextView) findViewById(R.id.current_day1);
        current_day2 = (TextView) findViewById(R.id.current_day2);

        // get month
        current_month = (TextView) findViewById(R.id.current_month);
        current_month1 = (TextView) findViewById(R.id.current_month1);

        // get year
        current_year = (TextView) findViewById(R.id.current_year);

        // Gets "Calendar" instance will be remember the date and time at the moment. You can use a "Calendar" instance to perform date calculations.
        calendar = Calendar.getInstance();

        // convert format
        day1Format = new SimpleDateFormat("d");
        day2Format = new SimpleDateFormat("EEE");
        monthFormat = new SimpleDateFormat("MMMM");
        month1Format = new SimpleDateFormat("MM");
        yearFormat = new SimpleDateFormat("yyyy");
        timeFormat = new SimpleDateFormat("h:mm a");

        // Today's date is shown by default and becomes the order date unless the date picker
        // returns another one.
        current_day1.setText(day1Format.format(calendar.getTime()));
        current_day2.setText(day2Format.format(calendar.getTime()));
        current_month.setText(monthFormat.format(calendar.getTime()));
        current_month1.setText(month1Format.format(calendar.getTime()));
        current_year.setText(yearFormat.format(calendar.getTime()));

        // select time
        select_time = (TextView) findViewById(R.id.select_time);

        // get click time
        img_select_time = (ImageView) findViewById(R.id.img_select_time);
        assert img_select_time != null;
        img_select_time.setOnClickListener(this);

        checkbox_terms_conditions = (CheckBox) findViewById(R.id.checkbox_terms_conditions);
        text_terms_conditions = (TextView) findViewById(R.id.text_terms_conditions);
        // OR-ing the underline flag into the current paint flags keeps any flags already set on
        // the text.
        text_terms_conditions.setPaintFlags(text_terms_conditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        assert text_terms_conditions != null;
        text_terms_conditions.setOnClickListener(this);


        btn_book_order = (Button) findViewById(R.id.btn_book_order);
        assert btn_book_order != null;
        btn_book_order.setOnClickListener(this);


        // method call
        makeServiceTaxArrayRequest();
        makeCustomerOrderReadJsonArrayRequest();

        // random OTP number
        generatedOtp = gen();
    }

    // random six-digit OTP number
    public int gen() {
        // SecureRandom gives a code that cannot be predicted from earlier codes the way a seeded
        // Random's output could be.
        Random r = new SecureRandom();
        // nextInt(2) yields 0 or 1, so the first term is 100000 or 200000 and the result always
        // falls between 100000 and 299999, six digits. Example: 1 and 4321 give 2*100000+4321 =
        // 204321.
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }

    /**
     * The isShowing guard lets several overlapping requests call this without stacking dialogs;
     * hidepDialog has the matching guard.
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
     * Precondition: serviceTax must already be set and total_price must be numeric, or parseFloat
     * throws. Called once the tax arrives and again after each coupon is saved. Example with no
     * coupon: total 500 and tax 90.0 give "₹ 590.0", and withoutCoupon becomes "590.0". With
     * coupon price 50, the grand total is 540.0 and withCoupon becomes "540.0".
     */
    private void display() {

        // total price in get price
        getTotalPrice.setText("₹ " + total_price);

        // float to convert String
        float total = Float.parseFloat(total_price);
        float tax = Float.parseFloat(serviceTax);

        // by DecimalFormat converted double - string
        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        // Formatting with ".##" rounds to at most two decimals, using half-even rounding by
        // default, so 499.999 formats as "500". Locale.US forces '.' as the decimal separator, so
        // Float.parseFloat can read the formatted text back.
        float finalTotal = Float.parseFloat(df.format(total));
        float finalTax = Float.parseFloat(df.format(tax));

        /**
         * Get CouponCode & CouponPrice from the coupon session
         */
        HashMap<String, String> coupon = codeSession.getCouponDetails();

        // couponCode
        couponCode = coupon.get("couponCode");

        // couponPrice
        couponPrice = coupon.get("couponPrice");

        // Both values null means no coupon is stored. Either branch strips the two-character "₹ "
        // prefix with substring(2) to keep the bare number for payment and the order.
        if (couponCode == null && couponPrice == null) {

            // not use couponCode & couponPrice

            // don't add any coupon code on total price
            String discount_total = "₹ " + String.valueOf(Float.parseFloat(df.format(finalTotal + finalTax)));

            // use discount total price
            withoutCoupon = discount_total.substring(2);

            // discount will be 0.00
            getDiscount.setText("₹  0.00");

            // grand total
            getGrandTotal.setText(discount_total);

        } else {

            // add coupon code on your total price

            // discount total price
            String discount_total = "₹ " + String.valueOf(Float.parseFloat(df.format(finalTotal + finalTax)) - Float.parseFloat(couponPrice));

            // use disount total price by coupon
            withCoupon = discount_total.substring(2);

            // coupon price
            getDiscount.setText("₹ " + couponPrice);

            // grand total
            getGrandTotal.setText(discount_total);

        }

    }

    /**
     * Each case matches the id of a view that registered this activity as its listener in
     * onCreate; any other id falls through to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        // the totals, the coupon and the order need the service tax: while it is missing, ask for it again
        if (serviceTax == null && (v.getId() == R.id.btn_book_order || v.getId() == R.id.cal_apply_code)) {
            makeServiceTaxArrayRequest();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_book_order:
                // Terms must be accepted first, then the payment radio chosen; each path checks
                // the connection and then the form before any network call.
                if (checkbox_terms_conditions.isChecked()) {
                    // get selected radio button from radioGroup
                    int selectedId = payment_method.getCheckedRadioButtonId();

                    // find the radiobutton by returned id
                    if (selectedId == cash_on_service.getId()) {
                        // chosen cash on service

                        // Check for Internet Connection
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(this, "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                            // Returning after the alert means nothing is sent while offline, and
                            // the OTP code is left unchanged.
                            return;

                        } if (!checkValidation()) {
                            // checkValidation has already shown its own time-specific toasts; this
                            // one adds a general message for the text fields.
                            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                            return;

                        }

                        // mobile no
                        final String mobile_no = input_mobile.getText().toString().trim();

                        // random no
                        final String random_number = String.valueOf(generatedOtp);

                        // showing progress dialog before making http call
                        showpDialog();

                        // send OTP request
                        StringRequest request = new StringRequest(Request.Method.POST, "https://salon-api.example/json/otp_cash.php",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // hide progress dialog
                                        hidepDialog();

                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            int success = jsonObject.getInt("success");
                                            // Only success 1 opens the code-entry dialog. 0 asks
                                            // the user to retry, and any other value is ignored
                                            // without a message.
                                            if (success == 1) {
                                                dialogRequest();

                                            } else if (success == 0) {
                                                Toast.makeText(getApplicationContext(), "While Some Error\nPlease Retry", Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(),
                                                    "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // hide progress dialog
                                        hidepDialog();
                                        handleVolleyError(volleyError);
                                    }

                                }) {
                            // Volley calls this when it sends the body, so it uses the mobile
                            // number and code captured as finals at click time.
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("phone_no", mobile_no);
                                hashMap.put("rand_id", random_number);
                                return hashMap;
                            }
                        };

                        // A 500000 ms timeout with zero retries, so Volley sends this POST only
                        // once.
                        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // Adding request to request queue
                        AppController.getInstance().addToRequestQueue(request, "req_otp_cash");

                    } else if (selectedId == pay_u_money.getId()) {
                        // chosen pay u money

                        // Check for Internet Connection
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(this, "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                            return;

                        } if (!checkValidation()) {
                            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // show pay u money popup
                        showPayuDialog();

                    } else {
                        // No checked radio gives an id of -1, which matches neither button and
                        // ends here.
                        Toast.makeText(this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(this, "Please Select Terms and Conditions", Toast.LENGTH_SHORT).show();
                }

                break;

            // An empty code is rejected before any network call. Otherwise the code is posted with
            // the pre-tax total_price as the amount.
            case R.id.cal_apply_code:
                if (cal_input_apply_code.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Coupon Code", Toast.LENGTH_LONG).show();
                    return;

                }

                // get coupon code
                final String eCouponCode = cal_input_apply_code.getText().toString();

                // get total price
                final String eTotalPrice = total_price;

                // showing progress dialog before making http call
                showpDialog();

                // Sending data
                StringRequest request = new StringRequest(Request.Method.POST, "https://salon-api.example/json/list_coupan_code.php"
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide progress dialog
                        hidepDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int error = jsonObject.getInt("error");
                            // error 0 means the coupon is accepted, and "type" decides how "price"
                            // is read. A type other than "amount" or "percentages" saves nothing
                            // and shows no message.
                            if (error == 0) {

                                // get coupon code type
                                String couponType = jsonObject.getString("type");

                                // get coupon code prize
                                int couponValue = jsonObject.getInt("price");

                                // condition on coupon code type
                                if (couponType.equals("amount")) {

                                    // send code,amount in coupon code session
                                    codeSession.saveCoupon(eCouponCode, String.valueOf(couponValue));

                                    // Recomputes the totals with the newly saved coupon, which
                                    // sets withCoupon and the discount view.
                                    display();

                                    cal_input_apply_code.getText().clear();

                                    Toast.makeText(BookCartNext.this, "Your Discount is ₹ " + couponValue, Toast.LENGTH_SHORT).show();

                                } else if (couponType.equals("percentages")) {

                                    // without coupon price
                                    float cutTotal = Float.parseFloat(withoutCoupon);

                                    // get percentage
                                    float perDiscount = Float.parseFloat(String.valueOf(couponValue));

                                    // by DecimalFormat converted double - string
                                    DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                    // The percentage is taken from withoutCoupon, the
                                    // tax-inclusive total without any coupon that the last
                                    // no-coupon display() stored; a second coupon therefore still
                                    // works from that earlier total.
                                    float finalCutTotal = Float.parseFloat(df.format(cutTotal));
                                    float finalPerDiscount = Float.parseFloat(df.format(perDiscount));

                                    // Example: withoutCoupon "590.0" and a 10 percent coupon give
                                    // 590.0*10/100 = 59.0. "59.0" is saved as the coupon price,
                                    // and display() then shows 590.0 - 59.0 = 531.0.
                                    String cutDiscount = String.valueOf(Float.parseFloat(df.format(finalCutTotal * finalPerDiscount / 100)));

                                    // send percentage in coupon code session
                                    codeSession.saveCoupon(eCouponCode, cutDiscount);

                                    // Same refresh as the amount branch, now subtracting the
                                    // converted percentage discount.
                                    display();

                                    cal_input_apply_code.getText().clear();

                                    Toast.makeText(BookCartNext.this, "Your Discount is ₹ " + cutDiscount, Toast.LENGTH_SHORT).show();

                                }

                            } else if (error == 1) {

                                // Error codes 1 to 4 mean invalid, total too low, expired and
                                // usage limit reached; any other code shows nothing.
                                Toast.makeText(getApplicationContext(), "This Coupon code does't valid \n Please enter valid Coupon code", Toast.LENGTH_SHORT).show();

                            } else if (error == 2) {

                                Toast.makeText(getApplicationContext(), "Your total price is low", Toast.LENGTH_SHORT).show();

                            } else if (error == 3) {

                                Toast.makeText(getApplicationContext(), "This Coupon code expired", Toast.LENGTH_SHORT).show();

                            } else if (error == 4) {

                                Toast.makeText(getApplicationContext(), "This Coupon code limit over", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // hide progress dialog
                                hidepDialog();
                                handleVolleyError(volleyError);

                            }

                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("code", eCouponCode);
                        hashMap.put("amount", eTotalPrice);
                        return hashMap;
                    }
                };

                // Same single-attempt policy as the OTP request: a 500 s timeout and no retries.
                request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(request, tag_coupon_code);

                break;

            case R.id.relative_get_date:
                // pick the order date
                Intent intentC = new Intent(BookCartNext.this, CalendarActivity.class);
                // Request code 103 is the one onActivityResult reads the date extras for.
                startActivityForResult(intentC, 103);

                break;

            // The date is rebuilt from the visible TextViews and compared as strings with today's
            // formatted values taken from the stored calendar.
            case R.id.img_select_time:

                // select year
                String selectYear = current_year.getText().toString();

                // select month
                String selectMonth = current_month1.getText().toString();

                // select day
                String selectDay = current_day1.getText().toString();

                // current year
                String currentYear = yearFormat.format(calendar.getTime());

                // current month
                String currentMonth = month1Format.format(calendar.getTime());

                // current day
                String currentDay = day1Format.format(calendar.getTime());

                // compare selected date with today
                if (selectYear.equals(currentYear) && selectMonth.equals(currentMonth) && selectDay.equals(currentDay)) {

                    // A different picker fragment is used when the chosen date is today than for
                    // any other date.
                    TodayTimePickerFragment newFragment = new TodayTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");

                } else {

                    NormalTimePickerFragment newFragment = new NormalTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");

                }

                break;

            // Opens the terms screen without changing the checkbox, which the user must still
            // tick.
            case R.id.text_terms_conditions:
                // go to terms conditions
                Intent intent = new Intent(this, TermsConditions.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays open until a typed code equals generatedOtp. A
     * wrong code only shows a toast, and a match posts the cash order with payUMoneyPaymentId
     * still null.
     */
    private void dialogRequest() {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.otp_dialog);
        dialog.setCancelable(false);

        final EditText inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);

        TextView btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // generatedOtp is set once in onCreate, so the code sent to the OTP endpoint and
                // the code checked here are the same number.
                final String otp_number = String.valueOf(generatedOtp);

                final String otp = inputOtp.getText().toString().trim();

                // input otp compare to random id
                if (otp_number.equals(otp)) {
                    // The dialog closes before the order request, so a second tap cannot post the
                    // order twice from here.
                    dialog.dismiss();

                    // method call
                    makeJsonCustomerOrderArrayRequest();

                } else {
                    Toast.makeText(BookCartNext.this, "Enter Correct OTP", Toast.LENGTH_SHORT).show();

                }

            }
        });
        dialog.show();
    }


    /**
     * GET with a 20 s timeout and no retries. An empty or failed response leaves serviceTax null,
     * and onClick then calls this again before booking or applying a coupon.
     */
    private void makeServiceTaxArrayRequest() {

        // showing progress dialog before making http call
        showpDialog();

        JsonArrayRequest jsonServiceTaxArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_service_tax.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog; no price views are filled.
                        if (response == null || response.length() <= 0) {
                            // hide progress dialog
                            hidepDialog();
                            return;
                        }

                        Log.d(TAG, response.toString());

                        // hide progress dialog
                        hidepDialog();

                        for (int i = 0; i < response.length(); i++) {
                            try {

                                // Every pass reads element 0, so the percentage always comes from
                                // the first object of the array.
                                JSONObject object = response.getJSONObject(0);

                                if (object.has("percentage") && !object.isNull("percentage")) {

                                    String percentageTax = object.getString("percentage");

                                    // float to convert String
                                    float total = Float.parseFloat(total_price);
                                    float tax = Float.parseFloat(percentageTax);

                                    // by DecimalFormat converted double - string
                                    DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                    float finalTotal = Float.parseFloat(df.format(total));
                                    float finalTax = Float.parseFloat(df.format(tax));

                                    // Example: total 500 and percentage 18 give 500*18/100 = 90.0,
                                    // so serviceTax becomes "90.0" and display() then shows 590.0.
                                    serviceTax = String.valueOf(Float.parseFloat(df.format(finalTotal * finalTax / 100)));

                                    // service tax
                                    getServiceTax.setText("₹ " + serviceTax);

                                    // method call
                                    display();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(BookCartNext.this, "Error: " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide progress dialog
                        hidepDialog();
                        handleVolleyError(volleyError);
                    }

                });

        // A 20 s timeout and zero retries, so a slow server ends in handleVolleyError instead of a
        // repeated GET.
        jsonServiceTaxArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonServiceTaxArrayRequest);

    }


    /**
     * Reads the saved client id ("post") and type from the local user table and prefills the form
     * from the profile response. The city found there starts the city-list request.
     */
    private void makeCustomerOrderReadJsonArrayRequest() {
        // showing progress dialog before making http call
        showpDialog();

        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");
        final String clientType = user.get("clientType");

        // The id and type are concatenated directly into the query string of the GET URL.
        JsonArrayRequest jsonCustomerOrderReadArrayRequest = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" +
                clientID + "&type=" + clientType, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty profile leaves the form blank and no city list is requested.
                if (response == null || response.length() <= 0) {

                    // hide progress dialog
                    hidepDialog();

                    return;
                }

                Log.d(TAG, response.toString());

                // hide progress dialog
                hidepDialog();

                for (int i = 0; i < response.length(); i++) {
                    try {
                        // As in the tax response, element 0 is read on each pass, so the first
                        // profile object fills the form.
                        JSONObject object = response.getJSONObject(0);

                        // get user name
                        if (object.has("customer_name") && !object.isNull("customer_name")) {
                            // get user name
                            String user_name = object.getString("customer_name");
                            input_name.setText(user_name);
                        }

                        // get user mobile
                        if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                            // get user mobile
                            String user_mobile = object.getString("mobile_no");
                            input_mobile.setText(user_mobile);
                        }

                        // address & area
                        if (object.has("address") && !object.isNull("address") ||
                                object.has("area") && !object.isNull("area")) {

                            String user_address = object.getString("address");
                            String user_area = object.getString("area");
                            String user_full_address = user_address + ", " + user_area;
                            // An empty address clears the field even when an area is present;
                            // otherwise address and area are joined as "address, area".
                            if (user_address.equals("")) {
                                input_address.setText("");
                            } else {
                                input_address.setText(user_full_address);
                            }
                        }

                        // getString throws JSONException when "city" is absent, and the catch
                        // below then shows the message; the value is kept so spinner_city can
                        // preselect it once the list arrives.
                        select_type_city = object.getString("city");

                        if (select_type_city != null) {

                            // method call
                            makeJsonSpinnerCityArrayRequest();
                        }


                        // get user zipcode
                        if (object.has("zipcode") && !object.isNull("zipcode")) {
                            // get user zipcode
                            String user_zipcode = object.getString("zipcode");
                            input_zipcode.setText(user_zipcode);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BookCartNext.this, "Error: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // hide progress dialog
                hidepDialog();
                handleVolleyError(volleyError);

            }

        });

        jsonCustomerOrderReadArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonCustomerOrderReadArrayRequest);

    }


    /**
     * Expects the first array element to hold "state", whose first state holds a "city" array;
     * each "city_name" becomes one spinner entry. No retry policy is set, so Volley's default
     * applies.
     */
    private void makeJsonSpinnerCityArrayRequest() {
        // showing progress dialog before making http call
        showpDialog();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_state_city.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // hide progress dialog
                        hidepDialog();

                        try {
                            // for state
                            JSONArray jsonArray = response.getJSONObject(0).getJSONArray("state");

                            JSONObject jsonObjInitSt = jsonArray.getJSONObject(0);

                            // for city
                            JSONArray jsonArray1 = jsonObjInitSt.getJSONArray("city");

                            // The array is sized from the JSON list, so each city_name gets one
                            // slot in JSON order.
                            cityNames = new String[jsonArray1.length()];

                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                                cityNames[i] = jsonObject1.getString("city_name");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        cityList = new ArrayList<String>();
                        for (int i = 0; i < cityNames.length; i++) {
                            cityList.add(cityNames[i]);
                        }

                        // set value
                        spinner_city();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // hide progress dialog
                hidepDialog();
                // Errors here show Volley's message directly rather than going through
                // handleVolleyError.
                Toast.makeText(BookCartNext.this, "VolleyError:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding JsonArrayRequest to Request queue.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Must run only after cityList has been built. The adapter uses the same item layout for the
     * closed spinner and for its dropdown.
     */
    private void spinner_city() {
        // adapter for the city list
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, cityList);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        // attaching data adapter to spinner
        spinner_input_city.setAdapter(dataAdapter);

        // select the user's city
        spinner_input_city.setSelection(dataAdapter.getPosition(select_type_city));

        spinner_input_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection overwrites select_type_city, so the posted ship_city is whatever
                // city is currently selected.
                select_type_city = String.valueOf(cityList.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    /**
     * OK starts sendPayment; the negative button has no listener, so it only closes the dialog.
     */
    private void showPayuDialog() {

        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.payu_logo_transparent)
                .setTitle(R.string.pay_title)
                .setInstanceStateHandler(R.id.btn_book_order, saveStateHandler)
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
     * Builds the PayUmoney SDK payment parameters from the form and the chosen grand total, then
     * hands them to the hash request before any checkout starts.
     */
    private void sendPayment() {

        /**
         * Get User Session Details
         */
        HashMap<String, String> user = db.getUserDetails();

        String payDiscountPrice;

        // Uses the same no-coupon test as display(), so the amount charged is the grand total last
        // shown on screen.
        if (couponCode == null && couponPrice == null) {

            payDiscountPrice = withoutCoupon;

        } else {

            payDiscountPrice = withCoupon;

        }

        String merchantId = "YOUR_MERCHANT_ID";
        String key = "YOUR_MERCHANT_KEY";
        boolean isDebug = false;
        // Prefixing the current epoch milliseconds gives a new transaction id on each call,
        // including retries from the without-login dialog.
        String txnId = "Android" + System.currentTimeMillis();
        // The grand total string, such as "590.0", is parsed into the Double amount the builder
        // takes.
        Double payAmount = Double.valueOf(payDiscountPrice);
        String phone = input_mobile.getText().toString();
        String productName = "Sample Products";
        String firstName = input_name.getText().toString();
        // The email comes from the locally stored user record, not from the form.
        String email = user.get("email");
        String sUrl = "https://www.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php";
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

        // build() fixes the parameters; the hash is attached afterwards through setMerchantHash
        // before the checkout launches.
        PayUmoneySdkInitilizer.PaymentParam paymentParam = builder.build();

        calculateServerSideHashAndInitiatePayment(paymentParam);

    }

    /**
     * Posts the payment parameters and expects JSON with "status" and "result": status "1" means
     * "result" is the hash, and any other status shows "result" as a message. A response without
     * "status" does nothing, and non-JSON is only logged.
     */
    private void calculateServerSideHashAndInitiatePayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {

        String url = "https://secure.payu.in/_payment";
        Toast.makeText(this, "Please wait... Generating hash from server ... ", Toast.LENGTH_LONG).show();
        StringRequest hashRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        String status = jsonObject.optString("status");
                        // optString returns an empty string rather than null for a missing value,
                        // so any status other than "1" takes this path.
                        if (status == null || !status.equals("1")) {
                            Toast.makeText(BookCartNext.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String hash = jsonObject.getString("result");
                        Log.i("app_activity", "Server calculated Hash :  " + hash);

                        // The SDK checkout needs the server-computed hash set on the parameters
                        // before it is started.
                        paymentParam.setMerchantHash(hash);

                        // Invoke the following function to open the checkout page.
                        PayUmoneySdkInitilizer.startPaymentActivityForResult(BookCartNext.this, paymentParam);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Only NoConnectionError gets the localized connection message; every other error
            // shows Volley's raw message.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    Toast.makeText(BookCartNext.this, getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BookCartNext.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST body is exactly the SDK parameter map, so the server computes the hash
                // over the same values the checkout will use.
                return paymentParam.getParams();
            }
        };
        // A fresh queue is created for each hash request instead of the shared AppController
        // queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(hashRequest);

    }

    /**
     * Handles two request codes: 103 for the picked date and 1001 for the checkout result. A null
     * Intent makes getStringExtra throw, and the NullPointerException is caught below, leaving the
     * screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 103) {
                day1 = data.getStringExtra("day1");
                day2 = data.getStringExtra("day2");
                month = data.getStringExtra("month");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");

                // Only the day-of-month text is compared with today's. When they match, the time
                // label is reset so a time picked for another day must be chosen again.
                if (day1 != null) {
                    // setText field day1
                    current_day1.setText(day1);

                    // select day
                    String selectDay = current_day1.getText().toString();

                    // current day
                    String currentDay = day1Format.format(calendar.getTime());

                    if (selectDay.equals(currentDay)) {

                        // clear time
                        select_time.setText("Select Time");

                    }
                }

                if (day2 != null) {
                    // setText field day2
                    current_day2.setText(day2);
                }
                if (month != null) {
                    // setText field month
                    current_month.setText(month);
                }
                if (month1 != null) {
                    // setText field month1
                    current_month1.setText(month1);
                }
                if (year != null) {
                    // setText field year
                    current_year.setText(year);
                }

            }

            /**
             * Pay u money
             */
            if (requestCode == 1001) {
                // Result codes handled: RESULT_OK posts the paid order, RESULT_CANCELED shows the
                // cancel dialog, 90 is resolved by its "result" extra, and 8 shows the
                // without-login dialog.
                if (resultCode == Activity.RESULT_OK) {

                    // Stored before the order request so its getParams sees a non-null id and
                    // reports payment mode "payumoney".
                    payUMoneyPaymentId = data.getStringExtra("paymentId");

                    makeJsonCustomerOrderArrayRequest();

                } else if (resultCode == Activity.RESULT_CANCELED) {

                    showCancelDialog();

                } else if (resultCode == 90) {

                    if (data != null) {

                        // A "cancel" result is treated like a user cancel; any other result with
                        // code 90 is recorded on the backend as a failed order.
                        if (data.getStringExtra("result").equals("cancel")) {
                            showCancelDialog();

                        } else {
                            makeJsonCustomerFailureOrderArrayRequest();

                        }
                    }
                } else if (resultCode == 8) {
                    // The dialog shown for this code offers to restart the payment through
                    // sendPayment.
                    showWithoutLoginDialog();
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        }

    }

    /**
     * Only informs the user. No order is posted, the stored coupon is kept, and the user stays on
     * this screen.
     */
    private void showCancelDialog() {

        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_payment_cancel)
                .setTitle(R.string.pay_cancel_title)
                .setInstanceStateHandler(R.id.btn_book_order, saveStateHandler)
                .setMessage(R.string.pay_cancel_message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(BookCartNext.this, "Transaction Cancel", Toast.LENGTH_SHORT).show();
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }


    /**
     * OK starts sendPayment again with a new transaction id; No only closes the dialog.
     */
    private void showWithoutLoginDialog() {

        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setTitle(R.string.pay_without_login_title)
                .setInstanceStateHandler(R.id.btn_book_order, saveStateHandler)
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
     * Not cancelable, so the user must press OK, which opens the history screen and finishes this
     * activity.
     */
    private void showPaymentFailureDialog() {

        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_payment_failure)
                .setTitle(R.string.pay_failure_title)
                .setInstanceStateHandler(R.id.btn_book_order, saveStateHandler)
                .setMessage(R.string.pay_failure_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BookCartNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }

                })
                .show();
    }


    /**
     * Same exit as the failure dialog: OK opens history and finishes, so the back button does not
     * return to the filled-in form.
     */
    private void showPaymentSuccessDialog() {

        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_payment_success)
                .setTitle(R.string.pay_success_title)
                .setInstanceStateHandler(R.id.btn_book_order, saveStateHandler)
                .setMessage(R.string.pay_success_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BookCartNext.this, HistoryActivity.class);
                        startActivity(intent);
                        finish();
                    }

                })
                .show();
    }


    /**
     * Every value is copied into a final local first, because the anonymous getParams runs later
     * and can only read finals. The same request serves cash orders after the OTP check and paid
     * orders after checkout.
     */
    private void makeJsonCustomerOrderArrayRequest() {
        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        // get user name
        final String eName = input_name.getText().toString();

        // get user mobile
        final String eMobile = input_mobile.getText().toString().trim();

        // get user address
        final String eAddress = input_address.getText().toString();

        // get user city
        final String eCity = select_type_city;

        // get user zipcode
        final String eZipcode = input_zipcode.getText().toString();

        // get user order date
        final String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString() + "/" +
                current_day1.getText().toString();

        // get user order placed date
        final String eOrderPlaceDate =
                yearFormat.format(calendar.getTime()) + "/" + month1Format.format(calendar.getTime()) + "/" +
                        day1Format.format(calendar.getTime());

        // get user order time
        final String eOrderTime = select_time.getText().toString();

        // get user order name
        final String eOrderName = order_name.getText().toString();

        // get user extra note
        final String eExtraNote = extra_note.getText().toString();

        // get coupon code

        String eTotalPrice, eCouponCode, eDiscount, eDiscountPrice;

        // Picks the posted discount and final amount with the same no-coupon test display() uses;
        // total stays the pre-tax total_price in both branches.
        if (couponCode == null && couponPrice == null) {

            eTotalPrice = total_price;

            eCouponCode = "";

            eDiscount = "";

            eDiscountPrice = withoutCoupon;

        } else {

            eTotalPrice = total_price;

            eCouponCode = couponCode;

            eDiscount = couponPrice;

            eDiscountPrice = withCoupon;

        }

        // get user pay u money payment id
        final String ePayUMoneyPaymentID = payUMoneyPaymentId;

        // service tax
        final String eVat = serviceTax;

        // get user category
        final String eUserCategory = user_category;

        // assign id
        final String eMainId = main_id;

        // package id
        final String ePackageID = package_id;

        // price
        final String ePackagePrice = discount_price;

        // Posted as "qty" exactly as received in the Intent.
        final String eQty = cal_count;

        // show progress dialog
        showpDialog();

        // Sending data
        StringRequest request = new StringRequest(Request.Method.POST, "https://salon-api.example/json/add_order.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide progress dialog
                        hidepDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            // Only success 1 clears the coupon and shows the success dialog. 0 and
                            // 2 only toast, so the user can fix the form and book again.
                            if (success == 1) {

                                Toast.makeText(getApplicationContext(), "Your Payment Successfully", Toast.LENGTH_SHORT).show();

                                // set coupon code null
                                codeSession.clearCoupon();

                                // The coupon is cleared before this dialog opens, so a stored
                                // coupon is not applied to a later order.
                                showPaymentSuccessDialog();

                            } else if (success == 0) {
                                Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();

                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), "Some Field is Missing", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide progress dialog
                        hidepDialog();
                        handleVolleyError(volleyError);

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("cust_id", clientID);
                hashMap.put("ship_customer_name", eName);
                hashMap.put("ship_mobile_no", eMobile);
                hashMap.put("ship_address", eAddress);
                hashMap.put("ship_city", eCity);
                hashMap.put("ship_zipcode", eZipcode);
                hashMap.put("order_date", eOrderDate);
                hashMap.put("order_placed_date", eOrderPlaceDate);
                hashMap.put("order_time", eOrderTime);
                hashMap.put("order_name", eOrderName);
                hashMap.put("extra_note", eExtraNote);
                hashMap.put("total", eTotalPrice);
                hashMap.put("vat", eVat);
                hashMap.put("discount", eDiscount);
                hashMap.put("code", eCouponCode);
                hashMap.put("final_amount", eDiscountPrice);

                // A non-null payment id marks the order as paid online; otherwise it is posted as
                // cash on service. Both are sent with trans_status "success".
                if (ePayUMoneyPaymentID != null) {

                    hashMap.put("payment_mode", "payumoney");
                    hashMap.put("trans_id", ePayUMoneyPaymentID);
                    hashMap.put("trans_status", "success");

                } else {

                    hashMap.put("payment_mode", "cash on service");
                    hashMap.put("trans_id", "");
                    hashMap.put("trans_status", "success");

                }

                hashMap.put("package_type", eUserCategory);
                hashMap.put("assign_person", eMainId);
                hashMap.put("package_id", ePackageID);
                hashMap.put("price", ePackagePrice);
                hashMap.put("qty", eQty);

                return hashMap;
            }
        };

        // No retries, so a slow response cannot make Volley post the same order twice.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add to string request queue
        AppController.getInstance().addToRequestQueue(request, tag_string_req);

    }


    /**
     * Same fields as the success order, but the order is posted with payment mode "payumoney", an
     * empty trans_id and trans_status "fail", so the backend keeps a record of the failed payment.
     */
    private void makeJsonCustomerFailureOrderArrayRequest() {
        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        // get user name
        final String eName = input_name.getText().toString();

        // get user mobile
        final String eMobile = input_mobile.getText().toString().trim();

        // get user address
        final String eAddress = input_address.getText().toString();

        // get user city
        final String eCity = select_type_city;

        // get user zipcode
        final String eZipcode = input_zipcode.getText().toString();

        // get user order date
        final String eOrderDate = current_year.getText().toString() + "/" + current_month1.getText().toString() + "/" +
                current_day1.getText().toString();

        // get user order placed date
        final String eOrderPlaceDate =
                yearFormat.format(calendar.getTime()) + "/" + month1Format.format(calendar.getTime()) + "/" +
                        day1Format.format(calendar.getTime());

        // get user order time
        final String eOrderTime = select_time.getText().toString();

        // get user order name
        final String eOrderName = order_name.getText().toString();

        // get user extra note
        final String eExtraNote = extra_note.getText().toString();

        // get coupon code

        String eTotalPrice, eCouponCode, eDiscount, eDiscountPrice;

        if (couponCode == null && couponPrice == null) {

            eTotalPrice = total_price;

            eCouponCode = "";

            eDiscount = "";

            eDiscountPrice = withoutCoupon;

        } else {

            eTotalPrice = total_price;

            eCouponCode = couponCode;

            eDiscount = couponPrice;

            eDiscountPrice = withCoupon;

        }


        // service tax
        final String eVat = serviceTax;

        // get user category
        final String eUserCategory = user_category;

        // assign id
        final String eMainId = main_id;

        // package id
        final String ePackageID = package_id;

        // price
        final String ePackagePrice = discount_price;

        final String eQty = cal_count;

        // show progress dialog
        showpDialog();

        // Sending data
        StringRequest request = new StringRequest(Request.Method.POST, "https://salon-api.example/json/add_order.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide progress dialog
                        hidepDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            // success 1 means the failed order was recorded; the coupon is cleared
                            // and the failure dialog leads to history.
                            if (success == 1) {
                                Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();

                                // set coupon code null
                                codeSession.clearCoupon();

                                showPaymentFailureDialog();

                            } else if (success == 0) {
                                Toast.makeText(getApplicationContext(), "Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();

                            } else if (success == 2) {
                                Toast.makeText(getApplicationContext(), "Some Field is Missing", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide progress dialog
                        hidepDialog();
                        handleVolleyError(volleyError);

                    }

                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("cust_id", clientID);
                hashMap.put("ship_customer_name", eName);
                hashMap.put("ship_mobile_no", eMobile);
                hashMap.put("ship_address", eAddress);
                hashMap.put("ship_city", eCity);
                hashMap.put("ship_zipcode", eZipcode);
                hashMap.put("order_date", eOrderDate);
                hashMap.put("order_placed_date", eOrderPlaceDate);
                hashMap.put("order_time", eOrderTime);
                hashMap.put("order_name", eOrderName);
                hashMap.put("extra_note", eExtraNote);
                hashMap.put("total", eTotalPrice);
                hashMap.put("vat", eVat);
                hashMap.put("discount", eDiscount);
                hashMap.put("code", eCouponCode);
                hashMap.put("final_amount", eDiscountPrice);
                // Fixed values for a failed checkout: no transaction id and status "fail".
                hashMap.put("payment_mode", "payumoney");
                hashMap.put("trans_id", "");
                hashMap.put("trans_status", "fail");
                hashMap.put("package_type", eUserCategory);
                hashMap.put("assign_person", eMainId);
                hashMap.put("package_id", ePackageID);
                hashMap.put("price", ePackagePrice);
                hashMap.put("qty", eQty);


                return hashMap;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // add to string request queue
        AppController.getInstance().addToRequestQueue(request, tag_string_req);

    }


    /**
     * Handling Volley Error response
     */
    private void handleVolleyError(VolleyError error) {
        // Volley's NoConnectionError is a subclass of NetworkError, so it has to be tested before
        // the NetworkError branch to get the timeout message. Each branch also hides the progress
        // dialog.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_SHORT).show();
            // hide progress dialog
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();

            // hide progress dialog
            hidepDialog();

        } else if (error instanceof ServerError) {
            // A ServerError shows the same auth-failure string as AuthFailureError.
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();

            // hide progress dialog
            hidepDialog();

        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();

            // hide progress dialog
            hidepDialog();

        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), R.string.error_parser, Toast.LENGTH_SHORT).show();

            // hide progress dialog
            hidepDialog();

        }else {
            // Any other VolleyError type is logged and its raw message shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

            // hide progress dialog
            hidepDialog();

        }
    }


    /**
     * Each check runs even after an earlier one fails, so every validator is called in a single
     * pass. The result is true only when all text checks pass and a real time is set.
     */
    private boolean checkValidation() {
        boolean ret = true;

        // Order name, customer name, mobile, address and zipcode are each checked by the
        // Validation helper.
        if (!Validation.hasText(order_name)) ret = false;
        if (!Validation.hasText(input_name)) ret = false;
        if (!Validation.hasMobile(input_mobile)) ret = false;
        if (!Validation.hasText(input_address)) ret = false;
        if (!Validation.hasZipCode(input_zipcode)) ret = false;

        // "Select Time" and "Can't set previous time" mean no usable time, and both block the
        // order.
        if (select_time.getText().toString().equals("Select Time")) {

            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;

        } else if (select_time.getText().toString().equals("Can't set previous time")) {

            Toast.makeText(this, "Please Select Correct Time", Toast.LENGTH_SHORT).show();
            ret = false;

        } else if (select_time.getText().toString().length() == 0) {

            // An empty label is reset to "Select Time" in red so the user sees the time is
            // missing.
            select_time.setText("Select Time");
            select_time.setTextColor(Color.parseColor("#FF0000"));
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;

        }

        return ret;

    }


    /**
     * Logging out the user. Clears the login flag and the local user and cart data
     */
    private void logoutUser() {
        // The login flag is cleared before the local user and cart tables are wiped, then the
        // login screen replaces this one.
        session.setLogin(false);

        // sqlite
        db.deleteUsers();
        db_cart.deleteAllProducts();

        //  go to login Activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();

    }


    //handle the up press
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up arrow behaves like the back button; other items go to the default
        // handler.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
