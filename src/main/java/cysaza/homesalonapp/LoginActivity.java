/*
 * Logs a user in against the server and opens the main screen. onCreate sends a user whose session
 * is already marked logged in straight on to StartMainActivity. Otherwise the login button passes
 * a connectivity check and field validation before checkLogin posts the email and password through
 * Volley. On success the response listener sets the session flag and stores one user row in
 * SQLiteHandler before switching screens, and network failures become toasts in handleVolleyError.
 * The progress dialog is shown before the request and hidden first in both listeners, so it goes
 * away once any answer arrives.
 */
package cysaza.homesalonapp;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cysaza.homesalonapp.login_register.CustomerRegister;
import cysaza.homesalonapp.login_register.ExpertRegister;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.ServiceProRegister;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.url.AppConfig;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static String TAG = LoginActivity.class.getSimpleName();
    private EditText login_email;
    private EditText login_password;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private SessionManager session;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Tag passed with every login request when it is added to AppController's request queue.
     */
    String tag_string_req = "req_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);

        // A logged-in user goes straight on to the main screen
        if (session.isLoggedIn()) {
            Intent intent = new Intent(LoginActivity.this, StartMainActivity.class);
            startActivity(intent);
            finish();
        }

        // The dialog is not cancelable, so Back cannot close it while a login is in flight; only
        // hidepDialog closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        login_email = (EditText) findViewById(R.id.login_email);
        login_password = (EditText) findViewById(R.id.login_password);
        ((AppCompatButton) findViewById(R.id.btn_login)).setOnClickListener(this);
        ((TextView) findViewById(R.id.link_customer_register)).setOnClickListener(this);
        ((TextView) findViewById(R.id.link_service_pro_register)).setOnClickListener(this);
        ((TextView) findViewById(R.id.link_expert_register)).setOnClickListener(this);
    }

    /**
     * Guarded by isShowing, so calling this or hidepDialog twice in a row has no extra effect.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order: no connection shows an alert dialog, then invalid fields
                // show a toast, and only when both pass is a request sent.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(LoginActivity.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                }
                else if (!checkValidation()) {
                    Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
                }
                else {
                    // The email is trimmed of surrounding spaces but the password is sent exactly
                    // as typed, so leading or trailing spaces in it are kept.
                    checkLogin(login_email.getText().toString().trim(), login_password.getText().toString());
                }
                break;
            case R.id.link_customer_register:
                startActivity(new Intent(LoginActivity.this, CustomerRegister.class));
                break;
            case R.id.link_service_pro_register:
                startActivity(new Intent(LoginActivity.this, ServiceProRegister.class));
                break;
            case R.id.link_expert_register:
                startActivity(new Intent(LoginActivity.this, ExpertRegister.class));
                break;
        }
    }

    /**
     * Builds a form POST to AppConfig.CLIENT_LOGIN and queues it; the result arrives
     * asynchronously in one of the two anonymous listeners, never as a return value.
     */
    private void checkLogin(final String email, final String password) {
        showpDialog();

        StringRequest request = new StringRequest(
                Request.Method.POST, AppConfig.CLIENT_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when the field is missing or not numeric, which
                    // the catch below turns into an error toast.
                    int error = jsonObject.getInt("error");

                    // Only an error value of exactly 1 takes the logged-in path; every other value
                    // shows the incorrect-credentials toast and leaves the session unchanged.
                    if (error == 1) {
                        session.setLogin(true);
                        String clientType = jsonObject.getString("name");
                        // client_id is read as a number and stored as text, so 42 in the response
                        // is saved as "42".
                        String clientID = String.valueOf(jsonObject.getInt("client_id"));

                        // Inserting row in users table
                        db.deleteUsers();
                        // Earlier user rows are removed first, then the row for the email that was
                        // just typed is added with the type and id from the response.
                        db.addUser(null, email, clientType, clientID);

                        Intent intent = new Intent(LoginActivity.this, StartMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),
                                "Incorrect Email ID or Password", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks one of the read fields, ends here
                    // instead of crashing the listener.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the error is mapped, so it closes even when the
                // error toast fails to show.
                hidepDialog();
                handleVolleyError(error);
            }
        }) {

            // Volley calls this when building the request body and sends the map form-encoded;
            // email and password are captured from checkLogin's final parameters.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to login url
                Map<String, String> jsonPost = new HashMap<String, String>();
                jsonPost.put("email", email);
                jsonPost.put("password", password);
                return jsonPost;
            }
        };
        // A timeout of 500000 ms (500 seconds) with 0 retries, so a slow login is waited on for a
        // long time but never sent twice; the backoff multiplier has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, tag_string_req);
    }

    /**
     * Maps the Volley error type to a string resource and shows it as a short toast.
     */
    private void handleVolleyError(VolleyError error) {
        int message;
        // Order matters: NoConnectionError is a subclass of NetworkError, so it must be tested
        // before the NetworkError branch to get the timeout message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            message = R.string.error_timeout;
        } else if (error instanceof AuthFailureError || error instanceof ServerError) {
            message = R.string.error_auth_failure;
        } else if (error instanceof NetworkError) {
            message = R.string.error_network;
        } else if (error instanceof ParseError) {
            message = R.string.error_parser;
        } else {
            // Any other error type shows Volley's own message text instead of a resource string.
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both checks always run, even when the email already failed, and the result is false if
     * either one fails.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.isEmailAddress(login_email, true)) ret = false;
        if (!Validation.hasText(login_password)) ret = false;

        return ret;
    }
}
