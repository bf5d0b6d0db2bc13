/*
 * Registers a service provider on one screen in three network steps. onCreate loads salon
 * categories into a spinner, sorted by name with each id kept beside its name, and the spinner
 * selection stores the chosen id in select_type_spi. The register button validates the form and
 * then posts the email, the phone number and a locally generated six-digit code to the OTP
 * endpoint. A success reply opens a dialog that compares the typed code with generatedOtp, and a
 * match posts the full form to the registration endpoint. All three requests share one progress
 * dialog and one error handler.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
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
 * ****************************************************************************************************
 * <p>
 * Purpose: This activity is for Service Provider to Register
 * <p>
 * First entry field Spinner for select salon type then registration field and register button
 * <p>
 * Registration field are owner name, mobile number, email id and password.
 * <p>
 * After Register Button, Mobile number verify OTP number after successfully serviceProEntryArrayRequest
 * <p>
 * Goes to Login Activity
 */

public class ServiceProRegister extends Activity implements View.OnClickListener {
    /**
     * Log tag, used only by the fallback branch of handleVolleyError.
     */
    private static String TAG = ServiceProRegister.class.getSimpleName();
    // Progress dialog
    private ProgressDialog pDialog;
    /**
     * Read in onCreate to skip registration for a logged-in user, and set to logged in once
     * registration succeeds.
     */
    private SessionManager session;
    /**
     * Receives the new user's row after a successful registration.
     */
    private SQLiteHandler db;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    RequestQueue requestQueue;
    StringRequest request;
    /**
     * Parallel arrays filled from the category response, so catIds[i] is the id of catNames[i].
     */
    String[] catIds, catNames;
    private Spinner spinner_type;
    /**
     * Id of the category currently shown in the spinner; it stays null until the spinner reports a
     * selection, and it is sent as salon_type.
     */
    String select_type_spi;

    final Context context = this;
    /**
     * Drawn once in onCreate, so every press of register in this activity sends the same code, and
     * the dialog checks input against that same value.
     */
    int generatedOtp;
    private TextView btn_verify_otp;
    private EditText inputOtp;

    /**
     * Sorted category names backing the spinner adapter; list_id holds the matching ids at the
     * same positions, so a spinner position maps straight to an id.
     */
    List<String> list;
    List<String> list_id;

    private EditText add_service_pro_name, add_service_pro_mobile, add_service_pro_email, add_service_pro_password;
    private AppCompatButton service_pro_register;
    private TextView service_pro_login;

    /**
     * Request tags passed to AppController when the OTP and registration requests are queued.
     */
    String tag_string_random_number = "req_service_pro_otp";
    String tag_string_req = "req_service_pro_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_pro_register);

        db = new SQLiteHandler(getApplicationContext());

        // Session manager
        session = new SessionManager(getApplicationContext());
        // Check if user is already logged in or not
        if (session.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            Intent intent = new Intent(ServiceProRegister.this, StartMainActivity.class);
            startActivity(intent);
            finish();
        }

        cd = new ConnectionDetector(ServiceProRegister.this);
        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(ServiceProRegister.this);

        spinner_type = (Spinner) findViewById(R.id.spinner_add_salon_type);
        // Starts the asynchronous category fetch; the spinner gets its adapter only when the
        // response arrives.
        makeJsonSpinnerServiceCatArrayRequest();

        add_service_pro_name = (EditText) findViewById(R.id.add_service_pro_name);
        add_service_pro_mobile = (EditText) findViewById(R.id.add_service_pro_mobile);
        add_service_pro_email = (EditText) findViewById(R.id.add_service_pro_email);
        add_service_pro_password = (EditText) findViewById(R.id.add_service_pro_password);

        service_pro_login = (TextView) findViewById(R.id.service_pro_login);
        service_pro_register = (AppCompatButton) findViewById(R.id.service_pro_register);

        service_pro_login.setOnClickListener(this);
        service_pro_register.setOnClickListener(this);

        // Fixes the verification code for the lifetime of this activity instance.
        generatedOtp = gen();
    }

    // Six-digit OTP between 100000 and 299999
    public int gen() {
        SecureRandom r = new SecureRandom();
        return ((1 + r.nextInt(2)) * 100000 + r.nextInt(100000));
    }

    /**
     * Shows the dialog only if it is not already up, so overlapping requests never stack dialogs.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Method to hide the progress dialog
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_pro_register:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(ServiceProRegister.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    // Proceeds only when all four field checks pass, and otherwise shows a toast.
                    if (checkValidation()) {
                        final String email = add_service_pro_email.getText().toString();
                        final String mobile_no = add_service_pro_mobile.getText().toString().trim();
                        // random number
                        final String random_number = String.valueOf(generatedOtp);

                        showpDialog();
                        // The reply's success field selects the outcome: 1 opens the OTP dialog, 2
                        // reports an existing email or phone, and 0 asks for a retry. Any other
                        // value only hides the progress dialog.
                        request = new StringRequest(Request.Method.POST, "https://salon-api.example/json/otp_service_pro.php",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        hidepDialog();
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            int success = obj.getInt("success");
                                            if (success == 1) {
                                                dialogRequest();
                                            } else if (success == 2) {
                                                Toast.makeText(getApplicationContext(), "Email ID & Mobile No AllReady Exist", Toast.LENGTH_SHORT).show();
                                            } else if (success == 0) {
                                                Toast.makeText(getApplicationContext(), "While Some Error\nPlease Retry", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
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
                                Map<String, String> params = new HashMap<String, String>();
                                // the POST parameters:
                                params.put("email", email);
                                params.put("phone_no", mobile_no);
                                // random number
                                params.put("rand_id", random_number);
                                return params;
                            }
                        };
                        // Uses a 500000 ms timeout and zero retries, so Volley never resends this
                        // POST on its own.
                        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(request, tag_string_random_number);
                    } else {
                        Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.service_pro_login:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(ServiceProRegister.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    //Launching the LoginActivity
                    Intent intent = new Intent(
                            ServiceProRegister.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Builds a non-cancelable OTP dialog that closes only on a correct code. Each call rebinds the
     * inputOtp and btn_verify_otp fields to the new dialog's views.
     */
    private void dialogRequest() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.otp_dialog);
        dialog.setCancelable(false);

        inputOtp = (EditText) dialog.findViewById(R.id.inputOtp);
        btn_verify_otp = (TextView) dialog.findViewById(R.id.btn_verify_otp);
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp_number = String.valueOf(generatedOtp);
                String otp = inputOtp.getText().toString().trim();
                // Compares text, not numbers, after trimming: with generatedOtp 204321, an input
                // of "204321 " matches and "0204321" does not.
                if (otp_number.equals(otp)) {
                    dialog.dismiss();
                    serviceProEntryArrayRequest();
                } else {
                    Toast.makeText(ServiceProRegister.this, "Enter Correct OTP", Toast.LENGTH_SHORT).show();
                }
            }

        });
        dialog.show();
    }

    /**
     * Reads the form fields again at verification time and posts them with the selected category
     * id.
     */
    private void serviceProEntryArrayRequest() {
        final String salonType = select_type_spi;
        final String full_name = add_service_pro_name.getText().toString();
        final String mobile_no = add_service_pro_mobile.getText().toString().trim();
        final String email = add_service_pro_email.getText().toString();
        final String password = add_service_pro_password.getText().toString();

        showpDialog();
        request = new StringRequest(Request.Method.POST, "https://salon-api.example/json/add_service_provider.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hidepDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // This endpoint reports through an error field, where 1 means the
                            // provider was created, 2 a duplicate and 0 a failure.
                            int error = obj.getInt("error");
                            if (error == 1) {
                                // The login flag is set before moving on, so a later onCreate of
                                // this screen redirects to StartMainActivity.
                                session.setLogin(true);
                                Toast.makeText(getApplicationContext(), "Your Registration Successfully", Toast.LENGTH_SHORT).show();
                                // Now store the user in SQLite
                                String clientType = obj.getString("name");
                                // getInt throws JSONException if client_id is absent, which the
                                // catch below turns into a toast after the flag is already set.
                                int client_id = obj.getInt("client_id");
                                String clientID = String.valueOf(client_id);
                                // Inserting row in users table
                                db.addUser(null, email, clientType, clientID);
                                //After successfully Register go to Log in Activity
                                Intent intent = new Intent(ServiceProRegister.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (error == 2) {
                                Toast.makeText(getApplicationContext(), "Email ID & Username AllReady Exist", Toast.LENGTH_SHORT).show();
                            } else if (error == 0) {
                                Toast.makeText(getApplicationContext(), "Your Registration Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("salon_type", salonType);
                params.put("owner_name", full_name);
                params.put("phone_no", mobile_no);
                params.put("email", email);
                params.put("password",password);
                return params;
            }
        };
        // Same single-attempt policy as the OTP request, so a registration POST is never sent
        // twice by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, tag_string_req);
    }

    /**
     * Fetches the category list with a GET request through the shared AppController queue.
     */
    private void makeJsonSpinnerServiceCatArrayRequest() {
        showpDialog();
        JsonArrayRequest req = new JsonArrayRequest("https://salon-api.example/json/listing_ser_cat.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        hidepDialog();
                        // The arrays are sized to the response; an entry that fails to parse shows
                        // a toast and the loop continues with the next index.
                        catIds = new String[response.length()];
                        catNames = new String[response.length()];
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                catIds[i] = obj.getString("id");
                                catNames[i] = obj.getString("cat_name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ServiceProRegister.this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        list = new ArrayList<String>();
                        list_id = new ArrayList<String>();
                        // Alphabetical Order, keeping each id next to its name
                        List<Integer> order = new ArrayList<Integer>();
                        for (int i = 0; i < catNames.length && i < catIds.length; i++) {
                            order.add(i);
                        }
                        Collections.sort(order, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer first, Integer second) {
                                return catNames[first].compareTo(catNames[second]);
                            }
                        });
                        for (int i : order) {
                            list.add(catNames[i]);
                            list_id.add(catIds[i]);
                        }
                        // The adapter is attached only after both lists are complete, so positions
                        // in list and list_id always agree.
                        addSpinnerType();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Binds the sorted names to the spinner and maps each selection back to the id at the same
     * position.
     */
    private void addSpinnerType() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, list);
        dataAdapter
                .setDropDownViewResource(R.layout.spinner_item);
        spinner_type.setAdapter(dataAdapter);
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Each selection overwrites select_type_spi, so the registration request sends the
                // most recent choice.
                select_type_spi = String.valueOf(list_id.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Maps the Volley error type to a message and hides the progress dialog in every branch.
     * NoConnectionError is tested before NetworkError because Volley's NoConnectionError is a
     * subclass of NetworkError and would otherwise get the network message.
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
            // Unmatched error types are logged and their raw message is shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(),Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /*
         * Validating form
         */
    private boolean checkValidation() {
        // The result is accumulated instead of returned early, so every field check runs even
        // after one fails.
        boolean ret = true;
        if (!Validation.hasText(add_service_pro_name)) ret = false;
        if (!Validation.hasMobile(add_service_pro_mobile)) ret = false;
        if (!Validation.isEmailAddress(add_service_pro_email, true)) ret = false;
        if (!Validation.hasText(add_service_pro_password)) ret = false;
        return ret;
    }
}
