/*
 * Shows a contact form with name, email and message fields, prefills name and email from the
 * user's server profile, and posts the form when the send button is tapped. onCreate checks the
 * session, sets up the toolbar and dialog, wires the button, then reads clientType from the
 * locally stored user details to pick one of three profile requests, which differ only in the JSON
 * key used for the name. The send path validates all fields, posts them as form parameters and
 * closes the screen when the server replies with success 1. Every request shows the shared
 * progress dialog and each of its response or error paths hides it.
 */
package cysaza.homesalonapp.sub_menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

public class ContactUs extends ActionBarActivity implements View.OnClickListener{
    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    Button btn_send_now;
    RequestQueue requestQueue;
    private EditText input_name, input_email, input_description;
    String tag_contact_us = "req_contact_us";
    private static String TAG = ContactUs.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        // Without a session, local user and cart data are cleared, the login screen is opened and
        // this activity is finished.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // Creating Toolbar object
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Setting toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Contact Us");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(this);

        input_name = (EditText) findViewById(R.id.input_name);
        input_email = (EditText) findViewById(R.id.input_email);
        input_description = (EditText) findViewById(R.id.input_description);
        btn_send_now = (Button) findViewById(R.id.btn_send_now);
        // Only checked when Java assertions are enabled; otherwise a missing button fails on the
        // next line with a NullPointerException.
        assert btn_send_now != null;
        btn_send_now.setOnClickListener(this);

        // The stored clientType decides which profile request prefills the form; a value other
        // than the three listed sends no request and leaves the fields empty for the user to type.
        HashMap<String, String> user = db.getUserDetails();
        String clientType = user.get("clientType");
        if (clientType.equals("customer")) {
            makeJsonCustomerReadArrayRequest();
        } else if (clientType.equals("expert")) {
            makeJsonExpertReadArrayRequest();
        } else if (clientType.equals("service_provider")) {
            makeJsonServiceReadProArrayRequest();
        }
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Prefills the form for a customer: the stored "post" value is sent as client_id together with
     * the type, and the response's customer_name and email go into the name and email fields.
     */
    private void makeJsonCustomerReadArrayRequest() {
        showpDialog();
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        JsonArrayRequest jsonClientReadArrayRequest = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty response only hides the dialog; the fields stay blank
                        // and editable.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    // Reads the first element of the response; each field is
                                    // written only when its key is present and not JSON null, so a
                                    // missing email leaves whatever the user already typed.
                                    JSONObject jsonCusObj = response.getJSONObject(0);
                                    if (jsonCusObj.has("customer_name") && !jsonCusObj.isNull("customer_name")) {
                                        String user_name = jsonCusObj.getString("customer_name");
                                        input_name.setText(user_name);
                                    }
                                    if (jsonCusObj.has("email") && !jsonCusObj.isNull("email")) {
                                        String user_email = jsonCusObj.getString("email");
                                        input_email.setText(user_email);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ContactUs.this,
                                            "Error: " + e.getMessage(),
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
        // 20000 ms timeout with zero retries, so a stalled profile fetch gives up after about 20
        // seconds and the form stays usable.
        jsonClientReadArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonClientReadArrayRequest);
    }

    /**
     * Same flow as the customer request, but the name comes from the expert_name key.
     */
    private void makeJsonExpertReadArrayRequest() {
        showpDialog();
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        JsonArrayRequest jsonExpertArrayRequest = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonExObj = response.getJSONObject(0);
                                    if (jsonExObj.has("expert_name") && !jsonExObj.isNull("expert_name")) {
                                        String user_name = jsonExObj.getString("expert_name");
                                        input_name.setText(user_name);
                                    }
                                    if (jsonExObj.has("email") && !jsonExObj.isNull("email")) {
                                        String user_email = jsonExObj.getString("email");
                                        input_email.setText(user_email);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ContactUs.this,
                                            "Error: " + e.getMessage(),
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
        jsonExpertArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonExpertArrayRequest);
    }

    /**
     * Same flow as the customer request, but the name comes from the owner_name key.
     */
    private void makeJsonServiceReadProArrayRequest() {
        showpDialog();
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        JsonArrayRequest jsonServiceProArrayRequest = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonSPObj = response.getJSONObject(0);
                                    if (jsonSPObj.has("owner_name") && !jsonSPObj.isNull("owner_name")) {
                                        String user_name = jsonSPObj.getString("owner_name");
                                        input_name.setText(user_name);
                                    }
                                    if (jsonSPObj.has("email") && !jsonSPObj.isNull("email")) {
                                        String user_email = jsonSPObj.getString("email");
                                        input_email.setText(user_email);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ContactUs.this,
                                            "Error: " + e.getMessage(),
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
        jsonServiceProArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonServiceProArrayRequest);
    }

    /**
     * Maps a Volley error type to a short toast; TimeoutError and NoConnectionError are tested
     * before NetworkError because NoConnectionError is a NetworkError subclass in Volley, and
     * checking it later would show the network message instead. Each branch hides the dialog
     * again, which the isShowing check turns into a no-op when the caller already hid it.
     */
    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), R.string.error_timeout,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), R.string.error_network,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), R.string.error_parser,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error type is logged through VolleyLog and its raw message is shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener, so its id is the only case
        // handled.
        switch (v.getId()) {
            case R.id.btn_send_now:
                makeJsonClientSendContactArrayRequest();
                break;
        }
    }

    private void makeJsonClientSendContactArrayRequest() {
        // Stops before any network call when a field fails validation; the dialog is not shown in
        // that case.
        if (!checkValidation())
            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
        else {
            // Values are captured as final locals when the button is pressed, so getParams sends
            // what was entered at that moment even if the user edits the fields while the request
            // is pending.
            final String eName = input_name.getText().toString();
            final String eEmail = input_email.getText().toString();
            final String eDescription = input_description.getText().toString();
            showpDialog();
            // Post params to be sent to the contact server
            StringRequest strContactUsReq = new StringRequest(Request.Method.POST, "https://salon-api.example/json/contact_us.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is hidden before parsing, so it is gone whether the body parses
                    // or not.
                    hidepDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only success == 1 confirms and closes the screen; any other value leaves
                        // the form open with no message, and a body without an integer success key
                        // ends in the JSONException toast.
                        int Success = jsonObject.getInt("success");
                        if (Success == 1) {
                            Toast.makeText(getApplicationContext(), "Your Request Successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Send failures show the raw Volley message rather than going through
                    // handleVolleyError; the form keeps its contents so the user can tap send
                    // again.
                    hidepDialog();
                    Toast.makeText(ContactUs.this, "VolleyError:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                // Volley form-encodes these pairs as the POST body, under the keys full_name,
                // contact_email and msg.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("full_name", eName);
                    params.put("contact_email", eEmail);
                    params.put("msg", eDescription);
                    return params;
                }
            };
            // 500000 ms timeout with zero retries, so each tap posts the message in a single
            // attempt.
            strContactUsReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strContactUsReq, tag_contact_us);
        }
    }

    /**
     * Each field is checked with Validation.hasText without short-circuiting, so all three are
     * evaluated; the result is false when any one fails, e.g. a filled name and email with an
     * empty message returns false.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.hasText(input_name)) ret = false;
        if (!Validation.hasText(input_email)) ret = false;
        if (!Validation.hasText(input_description)) ret = false;
        return ret;
    }

    /**
     * Clears the login flag, stored user rows and cart items, then opens login and finishes this
     * activity.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(ContactUs.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        // The toolbar up arrow behaves like back; other items use the default handling.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
            flag = true;
        }else{
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
