/*
 * Runs the second checkout step for a cart of salon service packages. It shows the cart total,
 * fetches a service-tax percentage and adds it, applies coupon discounts, prefills the customer's
 * details and city from the server, and lets the user pick a date and time before placing the
 * order. The totals flow through shared fields: total_price comes from the launching intent,
 * serviceTax from the tax request and the coupon from codeSession, and display() turns them into
 * withoutCoupon or withCoupon. Cash orders first post a six-digit code with the entered mobile
 * number, and the order goes out only once the user types that code back. PayUmoney orders get a
 * hash from a server, run the SDK payment activity, and post a success or failure order from
 * onActivityResult. Once the server accepts an order, the local cart and coupon are cleared and
 * the user is sent to the history screen.
 */
package cysaza.homesalonapp.add_to_cart;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.book_order.CalendarActivity;
import cysaza.homesalonapp.book_order.NormalTimePickerFragment;
import cysaza.homesalonapp.book_order.TodayTimePickerFragment;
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
 * Implements View.OnClickListener so that one onClick serves the book button, the coupon button,
 * the date area, the time icon and the terms link, all registered in onCreate.
 */
public class AddtoCartNext extends ActionBarActivity implements View.OnClickListener {

    /**
     * Log tag used for response dumps and for the Volley debug log in handleVolleyError.
     */
    private static String TAG = AddtoCartNext.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Cancel tags under which the order requests and the coupon request are queued on
     * AppController's shared queue.
     */
    String tag_string_req = "req_book_order";
    String tag_coupon_code = "req_coupon_code";
    /**
     * cityNames is filled from the city response, then copied into cityList, which backs the
     * spinner adapter and is indexed by its selection listener.
     */
    String[] cityNames;
    List<String> cityList;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    CouponCode codeSession;
    RequestQueue requestQueue;
    private TextView text_terms_conditions;
    Calendar calendar;
    SimpleDateFormat day1Format;
    SimpleDateFormat day2Format;
    SimpleDateFormat monthFormat;
    SimpleDateFormat month1Format;
    SimpleDateFormat yearFormat;
    SimpleDateFormat timeFormat;
    private TextView current_day1, current_day2, current_month,
            current_month1, current_year;
    private String day1, day2, month, month1, year;
    private EditText cal_input_apply_code, order_name, input_name, input_mobile, input_address,
            input_zipcode,extra_note;
    private Button cal_apply_code;
    Button btn_book_order;
    private Spinner spinner_input_city;
    private TextView getTotalPrice, getDiscount, getGrandTotal, getServiceTax,select_time;
    private RelativeLayout relative_get_date;
    private SessionManager session;
    private ImageView img_select_time;
    private CheckBox checkbox_terms_conditions;
    private Toolbar toolbar;
    private RadioGroup payment_method;
    private RadioButton pay_u_money,cash_on_service;

    /**
     * payUMoneyPaymentId stays null for cash orders, and only a non-null value makes the order
     * request send "payumoney" as the payment mode. withoutCoupon and withCoupon hold the grand
     * total as text without the "₹ " prefix; display() writes them and sendPayment and the order
     * requests read them.
     */
    String payUMoneyPaymentId,withoutCoupon,withCoupon;


    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    // Internet detector
    ConnectionDetector cd;

    /**
     * select_type_city starts as the city from the saved profile, later follows the spinner
     * choice, and is sent as ship_city. couponCode and couponPrice are reloaded from codeSession
     * on every display() call, and their being null decides the no-coupon branch everywhere.
     */
    String total_price, couponCode, couponPrice,serviceTax,select_type_city;
    /**
     * Drawn once per activity instance in onCreate, so every code request and every check made on
     * this screen uses the same number.
     */
    int generatedOtp;
    final Context context = this;

    private static final int ID_STANDARD_DIALOG = R.id.btn_book_order;

    /**
     * Shared by every LovelyStandardDialog built here through setInstanceStateHandler.
     */
    private LovelySaveStateHandler saveStateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_cart_next);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        codeSession = new CouponCode(getApplicationContext());

        // Without a logged-in session, the user rows and the cart are wiped and the login screen
        // is opened.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // Internet Connection detector
        cd = new ConnectionDetector(this);

        //For Dialog//
        saveStateHandler = new LovelySaveStateHandler();

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        // setting app bar
        setSupportActionBar(toolbar);

        //To show back button in actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //To show home button in actionbar
        getSupportActionBar().setHomeButtonEnabled(true);

        //To set title in actionbar

        getSupportActionBar().setTitle("Fill Up Details");


        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is in flight. All requests
        // share this one dialog through showpDialog and hidepDialog.
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(this);


        // Pre-tax cart total, passed as a string extra by the launching screen. It is parsed as a
        // float for the tax and the totals, and it is sent unchanged as "amount" in the coupon
        // check and as "total" with the order.
        total_price = getIntent().getStringExtra("total_price");

//-------------------------------- Calculate Total Price ----------------------------------------//

        payment_method = (RadioGroup) findViewById(R.id.payment_method);
        pay_u_money = (RadioButton) findViewById(R.id.pay_u_money);
        cash_on_service = (RadioButton) findViewById(R.id.cash_on_service);
        getTotalPrice = (TextView) findViewById(R.id.getTotalPrice);
        getServiceTax = (TextView) findViewById(R.id.getServiceTax);
        getDiscount = (TextView) findViewById(R.id.getDiscount);
        getGrandTotal = (TextView) findViewById(R.id.getGrandTotal);

        cal_input_apply_code = (EditText) findViewById(R.id.cal_input_apply_code);
        cal_apply_code = (Button) findViewById(R.id.cal_apply_code);
        assert cal_apply_code != null;
        cal_apply_code.setOnClickListener(this);
        // Runs before the tax request whose response first calls display(), and display() reads
        // the coupon back from codeSession.
        codeSession.clearCoupon();

//-------------------------------- Fill Up Detail Part ------------//
        spinner_input_city = (Spinner)findViewById(R.id.spinner_input_city);

        order_name = (EditText) findViewById(R.id.order_name);
        input_name = (EditText) findViewById(R.id.input_name);
        input_mobile = (EditText) findViewById(R.id.input_mobile);
        input_address = (EditText) findViewById(R.id.input_address);
        input_zipcode = (EditText) findViewById(R.id.input_zipcode);
        extra_note = (EditText) findViewById(R.id.extra_note);

//-------------------------------- Fill Up Detail Part End ------------//


//-----------------------------Calendar Open --------------------------------------------//

        relative_get_date = (RelativeLayout) findViewById(R.id.relative_get_date);
        assert relative_get_date != null;
        relative_get_date.setOnClickListener(this);

        current_day1 = (TextView) findViewById(R.id.current_day1);
        current_day2 = (TextView) findViewById(R.id.current_day2);
        current_month = (TextView) findViewById(R.id.current_month);
        current_month1 = (TextView) findViewById(R.id.current_month1);
        current_year = (TextView) findViewById(R.id.current_year);

        // Captured once. The "today" values used to choose the time picker, to reset the time
        // after a date change and to build order_placed_date all come from this instant, not from
        // the moment they are used.
        calendar = Calendar.getInstance();
        // The patterns give the day of month without padding, the short weekday name, the full
        // month name, the two-digit month, the four-digit year and a 12-hour time with AM/PM.
        day1Format = new SimpleDateFormat("d");
        day2Format = new SimpleDateFormat("EEE");
        monthFormat = new SimpleDateFormat("MMMM");
        month1Format = new SimpleDateFormat("MM");
        yearFormat = new SimpleDateFormat("yyyy");
        timeFormat = new SimpleDateFormat("h:mm a");


        // The date views start at today. A result from CalendarActivity replaces them, and the
        // order date is later read back from the day1, month1 and year views.
        current_day1.setText(day1Format.format(calendar.getTime()));
        current_day2.setText(day2Format.format(calendar.getTime()));
        current_month.setText(monthFormat.format(calendar.getTime()));
        current_month1.setText(month1Format.format(calendar.getTime()));
        current_year.setText(yearFormat.format(calendar.getTime()));

        select_time = (TextView)findViewById(R.id.select_time);
        img_select_time = (ImageView)findViewById(R.id.img_select_time);
        assert img_select_time != null;
        img_select_time.setOnClickListener(this);


//-----------------------------Calendar Open --------------------------------------------//

//-----------------------------Check Box Click on------------------------------------------//

        checkbox_terms_conditions = (CheckBox)findViewById(R.id.checkbox_terms_conditions);
        text_terms_conditions = (TextView)findViewById(R.id.text_terms_conditions);
        // The bitwise OR adds underlining while keeping the paint flags the view already has.
        text_terms_conditions.setPaintFlags(text_terms_conditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        assert text_terms_conditions != null;
        text_terms_conditions.setOnClickListener(this);



//-----------------------------Button Book Order on------------------------------------------//

        btn_book_order = (Button) findViewById(R.id.btn_book_order);
        assert btn_book_order != null;
        btn_book_order.setOnClickListener(this);


//-------------------------------- Service Tax ----------------------------------------//

        makeServiceTaxArrayRequest();

//-------------------------------- Read field More clear ----------------------------------------//

        makeCustomerOrderReadJsonArrayRequest();

//-------------------------------- If Payment is Cash On Service Then Generate OTP-------------******************** ----------------------------------------//

        generatedOtp = gen();



    }

    //-------------------------------- If Payment is Cash On Service Then Generate OTP-------------******************** ----------------------------------------//

    public int gen() {
        // The first term is 100000 or 200000 and the second is 0 to 99999, so the result always
        // lies in 100000..299999 and has six digits. For example, nextInt(2)=1 and
        // nextInt(100000)=4321 give 2*100000+4321 = 204321.
        SecureRandom r = new SecureRandom();
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }


    /**
     * The isShowing checks let several requests call show and hide on the same dialog without
     * showing it twice or dismissing an already hidden one.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

//-------------------------------- Display //Calculate Total Price ----------------------------------------//

    private void display() {

        // Precondition: serviceTax must already be set, because Float.parseFloat throws on null.
        // The only calls come from the tax response and from the coupon response, which the
        // onClick guard blocks while serviceTax is missing.
        getTotalPrice.setText("₹ "+total_price);

        float total = Float.parseFloat(total_price);
        float tax = Float.parseFloat(serviceTax);

        // The pattern ".##" keeps at most two fraction digits and rounds half-even by default, and
        // Locale.US forces a dot separator so parseFloat can read the text back. For example,
        // 1180.456 becomes "1180.46". With no minimum integer digits, 0.5 formats as ".5", which
        // parseFloat still accepts.
        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        float finalTotal = Float.parseFloat(df.format(total));
        float finalTax = Float.parseFloat(df.format(tax));


        // The coupon is read from codeSession on every call, so the coupon handlers only need to
        // call saveCoupon followed by display() to refresh the totals.
        HashMap<String, String> coupon = codeSession.getCouponDetails();
        couponCode = coupon.get("couponCode");

        //Coupon Price
        couponPrice = coupon.get("couponPrice");

        // The no-coupon branch applies only when both the code and the price are absent.
        if (couponCode == null && couponPrice == null) {

            // The rounded total and tax are added and rounded again. For example, total 1000 and
            // tax 180.0 give "₹ 1180.0", and withoutCoupon becomes "1180.0".
            String discount_total = "₹ " + String.valueOf(Float.parseFloat(df.format(finalTotal + finalTax)));

            // substring(2) removes the one-character rupee sign and the following space, leaving
            // only the number that sendPayment parses.
            withoutCoupon = discount_total.substring(2);
            getDiscount.setText("₹  0.00");
            getGrandTotal.setText(discount_total);

        } else {

            // The coupon price is subtracted after rounding, and the difference is not rounded
            // again. For example, 1180.0 − 100 gives "₹ 1080.0", so withCoupon becomes "1080.0".
            String discount_total = "₹ " + String.valueOf(Float.parseFloat(df.format(finalTotal + finalTax)) - Float.parseFloat(couponPrice));

            withCoupon = discount_total.substring(2);

            getDiscount.setText("₹ " + couponPrice);
            getGrandTotal.setText(discount_total);

        }

    }

    /**
     * Dispatches on the id of the clicked view. Every registered view has its own case, and
     * unknown ids fall to default and do nothing.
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

                // The terms checkbox gates both payment branches. Without it, nothing else is
                // checked.
                if(checkbox_terms_conditions.isChecked()){

                    // getCheckedRadioButtonId returns -1 when no button is checked. That id
                    // matches neither button, so it reaches the "Please Select Payment Method"
                    // toast.
                    int selectedId = payment_method.getCheckedRadioButtonId();

                    if (selectedId == cash_on_service.getId()) {

                        // break leaves the switch, and since nothing follows the switch it has the
                        // same effect as the return used in the PayUmoney branch.
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(AddtoCartNext.this, "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                            // stop executing code
                            break;
                        }

                        // Validation runs only after the connection check, so an offline user sees
                        // the connection alert first.
                        if (!checkValidation()) {
                            Toast.makeText(getApplicationContext(),"Fill Up the Filed", Toast.LENGTH_LONG).show();
                            break;
                        }

                        // The mobile number and the code are captured as final locals because
                        // getParams runs later, when Volley builds the request body.
                        final String mobile_no = input_mobile.getText().toString().trim();
                        final String random_number = String.valueOf(generatedOtp);

                        showpDialog();
                        // Posts the entered mobile number as phone_no and the local code as
                        // rand_id. A "success" of 1 opens the code-entry dialog, 0 shows a retry
                        // toast, and any other value gets no reaction beyond hiding the progress
                        // dialog.
                        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/json/otp_cash.php", new Response.Listener<String>() {

                            public void onResponse(String response) {
                                hidepDialog();
                                try {

                                    JSONObject jsonObject = new JSONObject(response);

                                    int success = jsonObject.getInt("success");

                                    if (success == 1) {
                                        dialogRequest();
                                    }

                                    else if (success == 0) {
                                        Toast.makeText(getApplicationContext(),"While Some Error\nPlease Retry", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }, new Response.ErrorListener() {

                            public void onErrorResponse(VolleyError volleyError) {
                                hidepDialog();
                                handleVolleyError(volleyError);

                            }


                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("phone_no", mobile_no);
                                hashMap.put("rand_id", random_number);

                                return hashMap;
                            }
                        };

                        // A 500000 ms timeout, which is 500 seconds, with zero retries, so a slow
                        // server is waited on but the request is never resent.
                        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(request, "req_otp_cash");


                    }

                    else if (selectedId == pay_u_money.getId()) {

                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(AddtoCartNext.this, "Internet Connection Error",
                                    "Please connect to working Internet connection", false);
                            // stop executing code by return
                            return;
                        }

                        if (!checkValidation()) {
                            Toast.makeText(getApplicationContext(),"Fill Up the Filed", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // Confirmation happens in a dialog, and sendPayment runs only from its
                            // OK button.
                            showPayuDialog();
                        }


                    }


                    else {
                        Toast.makeText(this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();

                    }



                }

                else {

                    Toast.makeText(this, "Please Select Terms and Conditions", Toast.LENGTH_SHORT).show();

                }


                break;


//----------------------------------------- Calendar ------------------------------------------------//
            case R.id.relative_get_date:

                // Request code 103 is the one onActivityResult reads the chosen date fields for.
                Intent intentC = new Intent(this, CalendarActivity.class);
                startActivityForResult(intentC,103);
                break;


            case R.id.img_select_time:

                // Compares the displayed date, as set by the calendar result, with today's
                // formatted values. The today picker is used only when year, month and day all
                // match.
                final String selectYear = current_year.getText().toString();
                final String selectMonth = current_month1.getText().toString();
                final String selectDay = current_day1.getText().toString();

                String currentYear = yearFormat.format(calendar.getTime());
                String currentMonth = month1Format.format(calendar.getTime());
                String currentDay = day1Format.format(calendar.getTime());


                if (selectYear.equals(currentYear) && selectMonth.equals(currentMonth) && selectDay.equals(currentDay)) {

                    TodayTimePickerFragment newFragment = new TodayTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");
                }

                else {
                    NormalTimePickerFragment newFragment = new NormalTimePickerFragment();
                    newFragment.show(getFragmentManager(), "TimePicker");
                }



                break;
//----------------------------------------- Calendar ------------------------------------------------//


            case R.id.cal_apply_code:

                // An empty code is rejected locally, and no request is sent.
                if (cal_input_apply_code.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Coupon Code", Toast.LENGTH_LONG).show();
                }

                else {
                    final String eCouponCode = cal_input_apply_code.getText().toString();
                    // The coupon check sends the pre-tax total, while a percentage discount below
                    // is computed from the tax-inclusive total.
                    final String eTotalPrice = total_price;


                    showpDialog();
                    StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/json/list_coupan_code.php", new Response.Listener<String>() {

                        public void onResponse(String response) {
                            hidepDialog();
                            try {
                                String couponType;
                                int couponValue;

                                JSONObject jsonObject = new JSONObject(response);

                                // An "error" of 0 means the coupon applies, and "type" then
                                // chooses how the discount is worked out. Codes 1 to 4 map to the
                                // messages below, and any other value gets no reaction.
                                int error = jsonObject.getInt("error");

                                if (error == 0) {

                                    couponType = jsonObject.getString("type");
                                    couponValue = jsonObject.getInt("price");

                                    // An amount coupon is saved unchanged as the discount. For
                                    // example, price 100 lowers a grand total of 1180.0 to 1080.0.
                                    if (couponType.equals("amount")) {

                                        codeSession.saveCoupon(eCouponCode,String.valueOf(couponValue));
                                        display();
                                        cal_input_apply_code.getText().clear();
                                        Toast.makeText(AddtoCartNext.this,"Your Discount is ₹ " + couponValue, Toast.LENGTH_SHORT).show();
                                    }

                                    else if (couponType.equals("percentages")){

                                        // The percentage is applied to withoutCoupon, the grand
                                        // total before any coupon. For example, 1180.0 at 10 gives
                                        // 1180.0*10/100 = 118.0, which is saved as the coupon
                                        // price, so display() shows 1062.0. withoutCoupon is
                                        // written only in display()'s no-coupon branch, so it
                                        // still holds the pre-coupon total after an earlier
                                        // coupon.
                                        float cutTotal = Float.parseFloat(withoutCoupon);
                                        float perDiscount = Float.parseFloat(String.valueOf(couponValue));

                                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                        float finalCutTotal = Float.parseFloat(df.format(cutTotal));
                                        float finalPerDiscount = Float.parseFloat(df.format(perDiscount));

                                        String cutDiscount = String.valueOf(Float.parseFloat(df.format(finalCutTotal*finalPerDiscount/100)));

                                        codeSession.saveCoupon(eCouponCode, cutDiscount);
                                        display();
                                        cal_input_apply_code.getText().clear();
                                        // A "type" other than amount or percentages is neither
                                        // saved nor shown.
                                        Toast.makeText(AddtoCartNext.this, "Your Discount is ₹ " + cutDiscount, Toast.LENGTH_SHORT).show();
                                    }

                                }

                                else if (error == 1) {
                                    Toast.makeText(getApplicationContext(), "This Coupon code does't valid \n Please enter valid Coupon code", Toast.LENGTH_SHORT).show();
                                }

                                else if (error == 2) {
                                    Toast.makeText(getApplicationContext(), "Your total price is low", Toast.LENGTH_SHORT).show();
                                }

                                else if (error == 3) {
                                    Toast.makeText(getApplicationContext(), "This Coupon code expired", Toast.LENGTH_SHORT).show();
                                }

                                else if (error == 4) {
                                    Toast.makeText(getApplicationContext(), "This Coupon code limit over", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }



                    }, new Response.ErrorListener() {

                        public void onErrorResponse(VolleyError volleyError) {
                            hidepDialog();

                            handleVolleyError(volleyError);
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError
                        {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("code", eCouponCode);
                            hashMap.put("amount", eTotalPrice);

                            return hashMap;
                        }
                    };

                    // Same policy as the other order-side posts: a 500-second timeout and no
                    // retries.
                    request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(request, tag_coupon_code);

                }
                break;

            // Opens the terms screen. It does not tick the checkbox.
            case R.id.text_terms_conditions:
                startActivity(new Intent(this, TermsConditions.class));
                break;

            default:
                break;
        }


    }

    //--------------------------------------- Send OTP Request DIALOG------------------------------------ ******************** ---------------------------------------//
    private void dialogRequest() {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        // setCancelable(false) keeps back presses and outside taps from closing the dialog.
        dialog.setContentView(R.layout.otp_dialog);
        dialog.setCancelable(false);

        final EditText inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);
        TextView btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);

        // close the dialog and place the order only when the OTP matches
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check is an exact string match between the stored code and the trimmed
                // input. A mismatch only shows a toast, leaves the dialog open and allows
                // unlimited attempts.
                String otp_number = String.valueOf(generatedOtp);
                String otp = inputOtp.getText().toString().trim();


                if (otp_number.equals(otp)) {
                    dialog.dismiss();

                    // The order is posted with payUMoneyPaymentId still null, so it goes out with
                    // the "cash on service" mode.
                    makeJsonCustomerOrderArrayRequest();

                }
                else {
                    Toast.makeText(AddtoCartNext.this, "Enter Correct OTP", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
    }

//---------------------------------------Send OTP Request DIALOG------------------------------------ ******************** ---------------------------------------//


//---------------------------------------Service Tax------------------------------------ ******************** ---------------------------------------//

    private void makeServiceTaxArrayRequest() {

        // The progress dialog opens on every call, including the retries triggered from onClick
        // while serviceTax is missing.
        showpDialog();

        JsonArrayRequest jsonServiceTaxArrayRequest = new JsonArrayRequest("https://shop.example/json/list_service_tax.php",
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        // A null or empty array only hides the dialog, so serviceTax stays null
                        // and the onClick guard keeps asking for it again.
                        if (response != null && response.length() > 0) {

                            Log.d(TAG, response.toString());

                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {

                                try {

                                    // Only the first object of the array is read. Its "percentage"
                                    // must be present and non-null, or serviceTax stays unset.
                                    JSONObject object = response.getJSONObject(0);

                                    if (object.has("percentage") && !object.isNull("percentage")) {

                                        String percentageTax =  object.getString("percentage");

                                        float total = Float.parseFloat(total_price);
                                        float tax = Float.parseFloat(percentageTax);

                                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                        float finalTotal = Float.parseFloat(df.format(total));
                                        float finalTax = Float.parseFloat(df.format(tax));

                                        // Tax equals the total times the percentage divided by
                                        // 100, then rounded to two places. For example, total 1000
                                        // at 18 gives 180.0, stored as "180.0".
                                        serviceTax = String.valueOf(Float.parseFloat(df.format(finalTotal*finalTax/100)));

                                        getServiceTax.setText("₹ "+serviceTax);

                                        display();
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddtoCartNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }


                            }
                        } else {
                            hidepDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hidepDialog();
                        handleVolleyError(volleyError);

                    }
                });

        // A 20-second timeout with zero retries. The request is queued on the shared queue with
        // its default tag.
        jsonServiceTaxArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonServiceTaxArrayRequest);

    }

//---------------------------------------Service Tax------------------------------------ ******************** ---------------------------------------//

//---------------------------------------Read field more Data------------------------------------ ******************** ---------------------------------------//

    private void makeCustomerOrderReadJsonArrayRequest() {

        showpDialog();

        // The "post" and "clientType" values from the local user table are appended directly to
        // the query string that identifies the profile to fetch.
        final HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");
        final String clientType = user.get("clientType");

        JsonArrayRequest jsonCustomerOrderReadArrayRequest = new JsonArrayRequest("https://shop.example/json/profile.php?client_id="+clientID+"&type="+clientType,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        if (response != null && response.length() > 0) {

                            Log.d(TAG, response.toString());

                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {

                                try {
                                    String user_name, user_mobile, user_address, user_zipcode, user_area, user_full_address;

                                    // Only the first object is used. Each field is set only when
                                    // its key is present and non-null.
                                    JSONObject object = response.getJSONObject(0);

                                    if (object.has("customer_name") && !object.isNull("customer_name")) {

                                        user_name = object.getString("customer_name");
                                        input_name.setText(user_name);

                                    }

                                    if (object.has("mobile_no") && !object.isNull("mobile_no")) {

                                        user_mobile = object.getString("mobile_no");
                                        input_mobile.setText(user_mobile);

                                    }

                                    // Because of the ||, either key is enough to enter, but both
                                    // getString calls must succeed. A missing key throws
                                    // JSONException, and the catch then also skips the city and
                                    // zipcode steps. When the address text is empty the field is
                                    // cleared; otherwise it shows "address, area".
                                    if (object.has("address") && !object.isNull("address") || object.has("area") && !object.isNull("area")) {

                                        user_address = object.getString("address");
                                        user_area = object.getString("area");

                                        user_full_address = user_address +", "+ user_area;

                                        if (user_address.equals("")) {
                                            input_address.setText("");
                                        }
                                        else  {
                                            input_address.setText(user_full_address);
                                        }
                                    }

                                    // The profile city is stored before the city list is
                                    // requested, so spinner_city has a value to preselect. A
                                    // missing "city" key throws and skips the zipcode step below.
                                    select_type_city = object.getString("city");

                                    if (select_type_city != null) {
                                        // The city list is requested only after the profile
                                        // arrives, which orders the two responses without extra
                                        // state.
                                        makeJsonSpinnerCityArrayRequest();
                                    }

                                    if (object.has("zipcode") && !object.isNull("zipcode")) {

                                        user_zipcode = object.getString("zipcode");
                                        input_zipcode.setText(user_zipcode);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AddtoCartNext.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }


                            }
                        } else {
                            hidepDialog();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hidepDialog();
                        handleVolleyError(volleyError);

                    }
                });

        jsonCustomerOrderReadArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonCustomerOrderReadArrayRequest);

    }

//---------------------------------------Read field more Data------------------------------------ ******************** ---------------------------------------//


//---------------------------------------City API------------------------------------ ******************** ---------------------------------------//

    private void makeJsonSpinnerCityArrayRequest() {

        // Not tied to a retry policy or a tag here, unlike the other requests in this file.
        showpDialog();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://shop.example/json/list_state_city.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        hidepDialog();

                        try {
                            // Parsing json array response
                            // loop through each json object

                            JSONArray jsonArray1 = response.getJSONObject(0).getJSONArray("state").getJSONObject(0).getJSONArray("city");

                            // The array is sized to the city count, and the loop fills it in
                            // response order with each entry's "city_name".
                            cityNames = new String[jsonArray1.length()];

                            for (int i = 0; i < jsonArray1.length(); i++) {

                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                                cityNames[i] = jsonObject1.getString("city_name");


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // cityList is rebuilt from cityNames on every response, so the adapter
                        // never sees stale entries from an earlier call.
                        cityList = new ArrayList<>();

                        for(int i = 0; i < cityNames.length; i++){
                            cityList.add(cityNames[i]);
                        }

                        spinner_city();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();

                Toast.makeText(AddtoCartNext.this, "VolleyError:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    private void spinner_city() {

        // One layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, cityList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_input_city.setAdapter(dataAdapter);

        // getPosition finds the profile city by equals, so the city saved on the server must match
        // a listed name exactly to be preselected.
        int selectedIndex = dataAdapter.getPosition(select_type_city);
        spinner_input_city.setSelection(selectedIndex);
        spinner_input_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Keeps select_type_city in step with the user's choice, and that value becomes
                // ship_city in both order requests.
                select_type_city = String.valueOf(cityList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

//---------------------------------------City API------------------------------------ ******************** ---------------------------------------//



//---------------------------------------------PayU Money Implementation------------------------------------------------------ ******************** ---------------------------------------------//

    private void showPayuDialog() {

        // OK leads to sendPayment, while the No button has no listener and only closes the dialog.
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

    private void sendPayment() {

        final HashMap<String, String> user = db.getUserDetails();
        String payDiscountPrice = null;

        // Uses the same coupon test as display(), so the amount charged is the grand total shown
        // on screen.
        if (couponCode == null && couponPrice == null) {
            payDiscountPrice = withoutCoupon;
        }

        else {
            payDiscountPrice = withCoupon;
        }


        // txnId comes from the current time in milliseconds, so each attempt, including a retry
        // from showWithoutLoginDialog, gets a fresh transaction id. The udf fields are sent empty.
        String merchantId = "YOUR_MERCHANT_ID", key = "YOUR_MERCHANT_KEY", txnId = "Android" + System.currentTimeMillis(), productName = "Shop Products", sUrl = "https://www.payumoney.com/mobileapp/payumoney/success.php", fUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php", udf1 = "", udf2 = "", udf3 = "", udf4 = "", udf5 = "";
        boolean isDebug = false;

        // Parses the displayed grand total, so "1062.0" is charged as 1062.0.
        Double payAmount = Double.valueOf(payDiscountPrice);
        String phone = input_mobile.getText().toString();
        String firstName = input_name.getText().toString();
        // The email comes from the local user record, not from a form field.
        String email = user.get("email");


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

        PayUmoneySdkInitilizer.PaymentParam paymentParam = builder.build();

        // The payment params are finished here, and the hash step decides whether the SDK activity
        // starts.
        calculateServerSideHashAndInitiatePayment(paymentParam);


    }

    private void calculateServerSideHashAndInitiatePayment(final PayUmoneySdkInitilizer.PaymentParam paymentParam) {

        String url = "https://secure.payu.in/_payment";

        // Only a toast marks progress here; pDialog is not used for the hash call.
        Toast.makeText(this, "Please wait... Generating hash from server ... ", Toast.LENGTH_LONG).show();
        StringRequest hashRequest = new
                StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String hash;
                            // A response without "status" does nothing, and the user gets no
                            // feedback.
                            if (jsonObject.has("status")) {

                                String status = jsonObject.optString("status");

                                // Any status other than "1" shows "result" as an error message.
                                // With "1", "result" is the hash that is attached to the params
                                // before the SDK activity starts.
                                if (status == null || !status.equals("1")) {

                                    Toast.makeText(AddtoCartNext.this, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();

                                } else {
                                    // Hash verification done.
                                    hash = jsonObject.getString("result");
                                    Log.i("app_activity", "Server calculated Hash :  " + hash);
                                    paymentParam.setMerchantHash(hash);
                                    PayUmoneySdkInitilizer.startPaymentActivityForResult(AddtoCartNext.this, paymentParam);

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(AddtoCartNext.this, AddtoCartNext.this.getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddtoCartNext.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The form body is the payment params themselves, so the hash is computed over
                // exactly the values the SDK will send.
                return paymentParam.getParams();
            }
        };

        // Uses a new request queue for each call instead of the AppController queue.
        Volley.newRequestQueue(this).add(hashRequest);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // The date chosen in CalendarActivity. Each extra is applied only when it is present.
            if (requestCode == 103) {
                day1 = data.getStringExtra("day1");
                day2 = data.getStringExtra("day2");
                month = data.getStringExtra("month");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");

                if (day1 != null) {

                    current_day1.setText(day1);

                    String selectDay = current_day1.getText().toString();
                    String currentDay = day1Format.format(calendar.getTime());

                    // Only the day-of-month text is compared. On a match the time resets to
                    // "Select Time", so the user must pick again through the today picker, which
                    // img_select_time chooses by the full date.
                    if (selectDay.equals(currentDay)) {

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

            // Request code 1001 is handled as the result of the PayUmoney payment activity.
            if (requestCode == 1001) {
                if (resultCode == RESULT_OK) {
                    // The payment id is stored before the order request, so getParams sees it and
                    // sends "payumoney" with this id as trans_id.
                    payUMoneyPaymentId = data.getStringExtra("paymentId");

                    makeJsonCustomerOrderArrayRequest();

                }

                else if (resultCode == RESULT_CANCELED) {
                    showCancelDialog();

                }

                // result codes returned by the PayUmoney SDK
                else if (resultCode == 90) {

                    if (data != null) {
                        // A "result" extra of "cancel" is treated like a cancelled payment. Any
                        // other value records a failed order on the server.
                        if (data.getStringExtra("result").equals("cancel")) {
                            showCancelDialog();
                        }

                        else {
                            makeJsonCustomerFailureOrderArrayRequest();

                        }

                    }

                }

                else if (resultCode == 8) {
                    // Result code 8 opens a dialog whose OK button starts a new payment attempt.
                    showWithoutLoginDialog();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only informs the user: both buttons close the dialog, and OK also shows a toast. The cart
     * and the coupon are left untouched.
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
                        Toast.makeText(AddtoCartNext.this,"Transaction Cancel", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * OK calls sendPayment again, which builds fresh params and asks for a new hash.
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
     * Not cancelable, so OK is the only exit. It opens the history screen and finishes this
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
                        Intent intent = new Intent(AddtoCartNext.this,HistoryActivity.class);
                        startActivity(intent);
                        finish();

                    }
                })
                .show();

    }

    /**
     * Same exit as the failure dialog: OK opens the history screen and finishes this activity.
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
                        Intent intent = new Intent(AddtoCartNext.this,HistoryActivity.class);
                        startActivity(intent);
                        finish();

                    }
                })
                .show();

    }



//-------------------------------- PayU Money Implementation ----------------------------------------//

//---------------------------------------BookOrder------------------------------------ ******************** ---------------------------------------//

    private void makeJsonCustomerOrderArrayRequest() {

        // The user's "post" value is sent as cust_id.
        final HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        final String eName = input_name.getText().toString();
        final String eMobile = input_mobile.getText().toString();
        final String eAddress = input_address.getText().toString();
        final String eCity = select_type_city;
        final String eZipcode = input_zipcode.getText().toString();
        // The service date is read from the displayed views as year/two-digit month/unpadded day.
        // order_placed_date uses the same pattern, taken from the calendar captured in onCreate.
        final String eOrderDate = current_year.getText().toString()+"/"+ current_month1.getText().toString()+"/"+current_day1.getText().toString();
        final String eOrderPlaceDate = yearFormat.format(calendar.getTime())+"/"+month1Format.format(calendar.getTime())+"/"+day1Format.format(calendar.getTime());
        // The time is sent as the displayed text. checkValidation has already rejected the
        // placeholder and error texts on both payment paths.
        final String eOrderTime = select_time.getText().toString();
        final String eOrderName = order_name.getText().toString();
        final String eExtraNote = extra_note.getText().toString();

        final String eTotalPrice, eDiscount,eCouponCode, eDiscountPrice;

        // Without a coupon, the code and discount are sent as empty strings and final_amount is
        // the plain grand total.
        if (couponCode == null && couponPrice == null) {
            eTotalPrice = total_price;
            eCouponCode = "";
            eDiscount = "";
            eDiscountPrice= withoutCoupon;
        }

        else {
            eTotalPrice = total_price;
            eCouponCode = couponCode;
            eDiscount = couponPrice;
            eDiscountPrice= withCoupon;
        }

        final String ePayUMoneyPaymentID = payUMoneyPaymentId;
        final String eVat = serviceTax;

        // Cart rows are read now, and each row is split into five parallel lists of equal length
        // that getParams walks by index.
        List<AddProduct> products = db_cart.getAllProducts();

        ArrayList<String> userCategoryList = new ArrayList<String>();
        ArrayList<String> mainIdList = new ArrayList<String>();
        ArrayList<String> packageIDList = new ArrayList<String>();
        ArrayList<String> packagePriceList = new ArrayList<String>();
        ArrayList<String> qtyList = new ArrayList<String>();

        for (AddProduct pro : products) {

                String userCategory = pro.getUser_category();
                String mainId = pro.getMain_id();
                String packageID = pro.getPackage_id();
                String packagePrice = pro.getPackage_price();
                String qty = pro.getCount_person()+"";

                userCategoryList.add(userCategory);
                mainIdList.add(mainId);
                packageIDList.add(packageID);
                packagePriceList.add(packagePrice);
                qtyList.add(qty);

        }



        showpDialog();
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/json/add_cart_order.php", new Response.Listener<String>() {

            public void onResponse(String response) {
                hidepDialog();
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    int success = jsonObject.getInt("success");

                    // A "success" of 1 clears the cart table, the coupon and the static
                    // AddToCart.cartList before the success dialog. A 0 or 2 only shows a toast
                    // and keeps the cart for another attempt.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(),"Your Payment Successfully", Toast.LENGTH_SHORT).show();
                        db_cart.deleteAllProducts();
                        codeSession.clearCoupon();
                        AddToCart.cartList.clear();
                        showPaymentSuccessDialog();
                    }


                    else if (success == 0) {
                        Toast.makeText(getApplicationContext(),"Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    }

                    else if (success == 2) {
                        Toast.makeText(getApplicationContext(),"Some Field is Missing", Toast.LENGTH_SHORT).show();
                    }


                }

                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }


        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);

            }


        }) {
            // Volley calls getParams when it builds the body, and every value comes from the final
            // locals captured above.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> hashMap = new HashMap<>();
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

                // A non-null payment id marks a PayUmoney order; otherwise the order is sent as
                // cash on service with an empty trans_id. Both cases send "success" as
                // trans_status.
                if (ePayUMoneyPaymentID != null) {
                    hashMap.put("payment_mode", "payumoney");
                    hashMap.put("trans_id", ePayUMoneyPaymentID);
                    hashMap.put("trans_status", "success");
                }

                else {
                    hashMap.put("payment_mode", "cash on service");
                    hashMap.put("trans_id", "");
                    hashMap.put("trans_status", "success");
                }

                // Each cart row becomes indexed form keys. For example, a two-row cart sends
                // package_id[0] and package_id[1], with matching price, qty, package_type and
                // assign_person entries.
                for (int i = 0; i < userCategoryList.size() && i < mainIdList.size() && i < packageIDList.size() && i < packagePriceList.size() && i < qtyList.size(); i++) {

                    String eUserCategory = userCategoryList.get(i);
                    String eMainId = mainIdList.get(i);
                    String ePackageID = packageIDList.get(i);
                    String ePackagePrice = packagePriceList.get(i);
                    String eQty = qtyList.get(i);

                    hashMap.put("package_type["+i+"]", eUserCategory);
                    hashMap.put("assign_person["+i+"]", eMainId);
                    hashMap.put("package_id["+i+"]", ePackageID);
                    hashMap.put("price["+i+"]", ePackagePrice);
                    hashMap.put("qty["+i+"]", eQty);
                }

                return hashMap;
            }
        };

        // Tagged with tag_string_req on the shared queue.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, tag_string_req);

    }

    private void makeJsonCustomerFailureOrderArrayRequest() {

        // Builds the same fields as the success order but always sends payment_mode "payumoney",
        // an empty trans_id and trans_status "fail".
        final HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");

        final String eName = input_name.getText().toString();
        final String eMobile = input_mobile.getText().toString();
        final String eAddress = input_address.getText().toString();
        final String eCity = select_type_city;
        final String eZipcode = input_zipcode.getText().toString();
        final String eOrderDate = current_year.getText().toString()+"/"+ current_month1.getText().toString()+"/"+current_day1.getText().toString();
        final String eOrderPlaceDate = yearFormat.format(calendar.getTime())+"/"+month1Format.format(calendar.getTime())+"/"+day1Format.format(calendar.getTime());
        final String eOrderTime = select_time.getText().toString();
        final String eOrderName = order_name.getText().toString();
        final String eExtraNote = extra_note.getText().toString();

        final String eTotalPrice, eDiscount,eCouponCode, eDiscountPrice;

        if (couponCode == null && couponPrice == null) {
            eTotalPrice = total_price;
            eCouponCode = "";
            eDiscount = "";
            eDiscountPrice= withoutCoupon;
        }

        else {
            eTotalPrice = total_price;
            eCouponCode = couponCode;
            eDiscount = couponPrice;
            eDiscountPrice= withCoupon;
        }


        final String eVat = serviceTax;

        List<AddProduct> products = db_cart.getAllProducts();

        ArrayList<String> userCategoryList = new ArrayList<String>();
        ArrayList<String> mainIdList = new ArrayList<String>();
        ArrayList<String> packageIDList = new ArrayList<String>();
        ArrayList<String> packagePriceList = new ArrayList<String>();
        ArrayList<String> qtyList = new ArrayList<String>();

        for (AddProduct pro : products) {

            String userCategory = pro.getUser_category();
            String mainId = pro.getMain_id();
            String packageID = pro.getPackage_id();
            String packagePrice = pro.getPackage_price();
            String qty = pro.getCount_person()+"";

            userCategoryList.add(userCategory);
            mainIdList.add(mainId);
            packageIDList.add(packageID);
            packagePriceList.add(packagePrice);
            qtyList.add(qty);

        }



        showpDialog();
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/json/add_cart_order.php", new Response.Listener<String>() {

            public void onResponse(String response) {
                hidepDialog();
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    int success = jsonObject.getInt("success");

                    // A "success" of 1 here means the server stored the failed order. The cart and
                    // coupon are still cleared, and the failure dialog then leads to the history
                    // screen.
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(),"Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                        db_cart.deleteAllProducts();
                        codeSession.clearCoupon();
                        AddToCart.cartList.clear();
                        showPaymentFailureDialog();
                    }


                    else if (success == 0) {
                        Toast.makeText(getApplicationContext(),"Your Payment UnSuccessfully", Toast.LENGTH_SHORT).show();
                    }

                    else if (success == 2) {
                        Toast.makeText(getApplicationContext(),"Some Field is Missing", Toast.LENGTH_SHORT).show();
                    }


                }

                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }


        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);

            }


        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> hashMap = new HashMap<>();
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
                hashMap.put("payment_mode", "payumoney");
                hashMap.put("trans_id", "");
                hashMap.put("trans_status", "fail");

                for (int i = 0; i < userCategoryList.size() && i < mainIdList.size() && i < packageIDList.size() && i < packagePriceList.size() && i < qtyList.size(); i++) {

                    String eUserCategory = userCategoryList.get(i);
                    String eMainId = mainIdList.get(i);
                    String ePackageID = packageIDList.get(i);
                    String ePackagePrice = packagePriceList.get(i);
                    String eQty = qtyList.get(i);

                    hashMap.put("package_type["+i+"]", eUserCategory);
                    hashMap.put("assign_person["+i+"]", eMainId);
                    hashMap.put("package_id["+i+"]", ePackageID);
                    hashMap.put("price["+i+"]", ePackagePrice);
                    hashMap.put("qty["+i+"]", eQty);
                }

                return hashMap;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, tag_string_req);

    }

    /**
     * NoConnectionError is a subclass of Volley's NetworkError, so testing it in the first branch
     * gives it the timeout message. ServerError shares the auth-failure string. Every branch hides
     * pDialog, so it closes even when a caller has not.
     */
    private void handleVolleyError(VolleyError error) {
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
            // Errors outside the listed types are logged through VolleyLog and shown with their
            // own message text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

//---------------------------------------OrderBook------------------------------------------------------ ******************** ---------------------------------------//

    //---------------------------------------Fill Up The Detail  ------------------------------------------------------ ******************** ---------------------------------------//

    private boolean checkValidation() {
        // No check returns early, so every Validation call runs even after an earlier one fails.
        boolean ret = true;

        if (!Validation.hasText(order_name))
            ret = false;

        if (!Validation.hasText(input_name))
            ret = false;

        if (!Validation.hasMobile(input_mobile))
            ret = false;

        if (!Validation.hasText(input_address))
            ret = false;

        if (!Validation.hasZipCode(input_zipcode))
            ret = false;


        // "Select Time" is the placeholder, and "Can't set previous time" is also rejected. Only
        // one of the three time messages can show, because of the else-if chain.
        if (select_time.getText().toString().equals("Select Time")) {

            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        else if ( select_time.getText().toString().equals("Can't set previous time")) {

            Toast.makeText(this, "Please Select Correct Time", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        else if (select_time.getText().toString().length() == 0) {

            // An empty time text is replaced with the placeholder in red, so the missing choice
            // stands out.
            select_time.setText("Select Time");
            select_time.setTextColor(Color.parseColor("#FF0000"));
            Toast.makeText(this, "Please Select Time", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        return ret;
    }

//---------------------------------------Fill Up The Detail  ------------------------------------------------------ ******************** ---------------------------------------//

    private void logoutUser() {
        // Logging out clears the session flag, the stored user rows and the cart, then opens the
        // login screen and finishes this activity.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();


        Intent intent = new Intent(AddtoCartNext.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        // The app-bar home arrow enabled in onCreate behaves like the back button. Every other
        // item goes to the default handling.
        if(item.getItemId() == android.R.id.home)
        {
            super.onBackPressed();
            ret = true;
        }

        else
            ret = super.onOptionsItemSelected(item);

        return ret;
    }

}
