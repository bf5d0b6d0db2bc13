/*
 * Registers a customer in two network steps, gated by a one-time code that this screen holds
 * itself. onCreate sends a logged-in session to the main screen, wires up the form and draws a
 * six-digit code once with gen. A register tap checks connectivity and the form, then posts the
 * email, phone and that code to the OTP endpoint. A success value of 1 opens a dialog that
 * compares the typed code with the same field. A match posts the full form to the add-customer
 * endpoint, and both requests share the progress dialog and handleVolleyError.
 */
package cysaza.homesalonapp.login_register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * The Activity listens to both of its buttons itself, and onClick tells them apart by view id.
 */
public class CustomerRegister extends Activity implements View.OnClickListener{

    /**
     * dialogRequest builds its Dialog from this Activity context rather than the application
     * context used for toasts.
     */
    final Context context = this;
    /**
     * Used only by the fallback branch of handleVolleyError, as the VolleyLog tag.
     */
    private static String TAG = CustomerRegister.class.getSimpleName();
    private TextView customer_login;
    private EditText add_customer_name;
    private EditText add_customer_mobile;
    private EditText add_customer_email;
    private EditText add_customer_password;
    private AppCompatButton customer_register;
    private ProgressDialog pDialog;
    /**
     * Local user store, written only after the server confirms a registration.
     */
    private SQLiteHandler db;
    /**
     * Read in onCreate to skip this screen, and set to logged in after a successful add-customer
     * response.
     */
    private SessionManager session;
    /**
     * Checked before each button's action; with no connection, neither a request nor navigation
     * happens.
     */
    ConnectionDetector cd;

    /**
     * Tags given to AppController with the OTP request (this one) and with the add-customer
     * request (next line).
     */
    String tag_string_random_number = "req_customer_otp";
    String tag_string_req = "req_customer_login";
    RequestQueue requestQueue;
    /**
     * Holds whichever request was built last; reassigning it does not touch a request already
     * queued.
     */
    StringRequest request;
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Set once in onCreate; it is sent as rand_id and is also the value the dialog checks, so
     * every register tap on this instance reuses it.
     */
    int generatedOtp;

    /**
     * These two fields point to the views of the most recently inflated OTP dialog.
     */
    private TextView btn_verify_otp;
    private EditText inputOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_register);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // An existing login skips registration: the main screen starts and this one finishes, but
        // the rest of onCreate still runs.
        if (session.isLoggedIn()) {

            Intent intent = new Intent(CustomerRegister.this, StartMainActivity.class);
            startActivity(intent);
            finish();
        }

        cd = new ConnectionDetector(this);

        // One shared progress dialog that Back cannot dismiss, so every path that shows it must
        // also hide it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(this);

        add_customer_name = (EditText) findViewById(R.id.add_customer_name);
        add_customer_mobile = (EditText) findViewById(R.id.add_customer_mobile);
        add_customer_email = (EditText) findViewById(R.id.add_customer_email);
        add_customer_password = (EditText) findViewById(R.id.add_customer_password);
        customer_login = (TextView) findViewById(R.id.customer_login);
        customer_register = (AppCompatButton) findViewById(R.id.customer_register);

        customer_login.setOnClickListener(this);
        customer_register.setOnClickListener(this);

        // Drawn after the views are bound; see generatedOtp for how it is used.
        generatedOtp = gen();

    }

    // Six-digit OTP between 100000 and 299999
    public int gen() {
        SecureRandom r = new SecureRandom();
        // nextInt(2) gives 0 or 1, so the lead is 100000 or 200000, and nextInt(100000) adds 0 to
        // 99999; e.g. 1 and 4321 give 2*100000+4321 = 204321.
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }

    private void showpDialog() {
        // The guard makes a second show while the dialog is visible do nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        // The guard lets handleVolleyError hide again after onErrorResponse already has, with no
        // effect.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.customer_register:

                // Registration needs a live connection before validation is even tried.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(CustomerRegister.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);

                }
                else if(!checkValidation()){

                    // checkValidation runs all four field checks before this message is chosen.
                    Toast.makeText(getApplicationContext(), "Fill Up the Filed",Toast.LENGTH_LONG).show();
                }
                else {
                    // Captured as finals because getParams reads them later, when Volley builds
                    // the body; the phone is trimmed and the email is not.
                    final String email = add_customer_email.getText().toString();
                    final String mobile_no = add_customer_mobile.getText().toString().trim();
                    final String random_number = String.valueOf(generatedOtp);

                    // Shown before queueing and hidden first thing in both onResponse and
                    // onErrorResponse.
                    showpDialog();

                    request = new StringRequest(
                            Request.Method.POST, "https://salonapp.example/json/otp_customer.php", new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            hidepDialog();

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // getInt throws JSONException when success is missing or not
                                // numeric, which lands in the catch; values other than 0, 1 or 2
                                // show nothing.
                                int success = jsonObject.getInt("success");

                                if (success==1){
                                    // A success value of 1 only opens the code dialog; the account
                                    // is created later, in customerEntryArrayRequest.
                                    dialogRequest();
                                }
                                else if (success==2){
                                    Toast.makeText(getApplicationContext(),
                                            "Email ID & Mobile No AllReady Exist",
                                            Toast.LENGTH_SHORT).show();
                                }
                                else if (success==0){
                                    Toast.makeText(getApplicationContext(),
                                            "While Some Error\nPlease Retry",
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),
                                        "Error:" + e.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hidepDialog();
                            // The dialog is already hidden, so this call only picks the toast.
                            handleVolleyError(error);
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            // Posting parameters to Json file url
                            Map<String, String> jsonPost = new HashMap<String, String>();
                            jsonPost.put("email", email);
                            jsonPost.put("phone_no", mobile_no);
                            // The locally drawn code, e.g. "204321", goes to the server alongside
                            // the contact details.
                            jsonPost.put("rand_id", random_number);
                            return jsonPost;
                        }

                    };
                    // A timeout of 500000 ms (about 8.3 minutes) with 0 retries, so the request is
                    // sent once; the backoff multiplier has nothing to scale.
                    request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(request, tag_string_random_number);



                }
                break;
            case R.id.customer_login:

                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(CustomerRegister.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);

                }
                else {
                    // Going to login finishes this screen, so Back will not return to the form.
                    Intent intent = new Intent(CustomerRegister.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled; in this code it closes only when the typed code
     * matches.
     */
    private void dialogRequest(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.otp_dialog);
        dialog.setCancelable(false);

        inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);
        btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);

        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The codes are compared as strings. generatedOtp always has six digits with no
                // leading zero, so " 204321 " matches after trimming, but "0204321" does not.
                String  otp_number = String.valueOf(generatedOtp);
                String otp = inputOtp.getText().toString().trim();

                if (otp_number.equals(otp)){
                    dialog.dismiss();

                    // The account request is sent only after a local match.
                    customerEntryArrayRequest();


                }
                else {
                    // A wrong code leaves the dialog open for another try.
                    Toast.makeText(CustomerRegister.this,"Enter Correct OTP",Toast.LENGTH_SHORT).show();
                }


            }
        });

        dialog.show();
    }

    /**
     * Reads all four fields again and posts them to add-customer, with register_from fixed to
     * "android".
     */
    private void customerEntryArrayRequest() {

        final String full_name = add_customer_name.getText().toString();
        final   String  mobile_no = add_customer_mobile.getText().toString().trim();
        final  String email = add_customer_email.getText().toString();
        final  String password = add_customer_password.getText().toString();

        // Same shared progress dialog, hidden in both callbacks below.
        showpDialog();

        request = new StringRequest(
                Request.Method.POST, "https://salonapp.example/json/add_customer.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                hidepDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Here error equal to 1 means success, 2 means duplicate and 0 means failure;
                    // any other value shows nothing.
                    int error = jsonObject.getInt("error");

                    if (error==1){
                        // Marks the session logged in, so a later onCreate of this screen
                        // redirects to the main screen.
                        session.setLogin(true);
                        Toast.makeText(getApplicationContext(),
                                "Your Registration Successfully",
                                Toast.LENGTH_SHORT).show();
                        // The response's name is passed to addUser as the third argument, held
                        // here as clientType.
                        String clientType = jsonObject.getString("name");
                        int client_id = jsonObject.getInt("client_id");

                        // client_id arrives as an int and is stored as its decimal string, e.g. 57
                        // becomes "57".
                        String clientID = String.valueOf(client_id);

                        // Inserting row in users table
                        db.addUser(null, email, clientType, clientID );

                        // After success the user goes to the login screen, not the main screen.
                        Intent intent = new Intent(CustomerRegister.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else if (error==2){
                        Toast.makeText(getApplicationContext(),
                                "Email ID & Username AllReady Exist",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (error==0){
                        Toast.makeText(getApplicationContext(),
                                "Your Registration Failed",
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error:" + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // Same error mapping as the OTP request.
                handleVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to Json file url
                Map<String, String> jsonPost = new HashMap<String, String>();
                jsonPost.put("customer_name", full_name);
                // Constant tag, unlike the other parameters, which come from the form.
                jsonPost.put("register_from", "android");
                jsonPost.put("phone_no", mobile_no);
                jsonPost.put("email", email);
                jsonPost.put("password", password);
                return jsonPost;
            }

        };
        // Same single-attempt, 500000 ms policy as the OTP request.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_string_req);

    }

    /**
     * Picks a toast by Volley error subclass. Order matters: in Volley, NoConnectionError is a
     * subclass of NetworkError, so it must be tested before NetworkError to get the timeout
     * message.
     */
    private void handleVolleyError(VolleyError error) {

        // Timeouts and missing connections share one message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_timeout, Toast.LENGTH_SHORT).show();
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

            // The fallback covers any other VolleyError, logs it, and shows its raw message.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();

        }
    }


    /**
     * Every check runs, with no early return, and the result is true only when all four pass.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.hasText(add_customer_name)) ret = false;
        if (!Validation.hasMobile(add_customer_mobile)) ret = false;
        if (!Validation.isEmailAddress(add_customer_email, true)) ret = false;
        if (!Validation.hasText(add_customer_password)) ret = false;

        return ret;
    }


}
