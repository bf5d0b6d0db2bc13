/*
 * Shows the signed-in user's profile and, for experts and service providers, also their working
 * hours and package buttons. onCreateView first checks the session; if nobody is signed in it logs
 * out and returns a bare view. Otherwise it reads the client type from the local user table, picks
 * which views to show and queues the matching Volley requests. Each response listener writes
 * straight into the views bound in onCreateView, and all requests share one progress dialog and
 * one error label, so those fields must be set before any request is queued. Clicks and
 * edit-screen results reuse the stored client type to choose which screen to open or which
 * requests to repeat.
 */
package cysaza.homesalonapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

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
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.profileFrag.CustomerEditProfile;
import cysaza.homesalonapp.profileFrag.ExpertEditProfile;
import cysaza.homesalonapp.profileFrag.ServiceProEditProfile;
import cysaza.homesalonapp.profileFrag.add_package.AddExpertPackage;
import cysaza.homesalonapp.profileFrag.add_package.AddServicePackage;
import cysaza.homesalonapp.profileFrag.view_package.ViewExpertPackage;
import cysaza.homesalonapp.profileFrag.view_package.ViewServicePackage;
import cysaza.homesalonapp.volley.AppController;

/**
 * The fragment is its own click listener for the edit button and both package buttons, so onClick
 * tells them apart by view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag for response dumps and for VolleyLog output in handleVolleyError.
     */
    private static String TAG = ProfileFragment.class.getSimpleName();


    /**
     * volly_error stays at its layout visibility until handleVolleyError makes it visible and sets
     * its text for the failure type.
     */
    private TextView volly_error, profile_user_name, profile_user_email, profile_user_address, profile_user_mobile,
            profile_salon_name, profile_salon_type, profile_about;

    private CircleImageView profile_user_image;


    private FloatingActionsMenu fabmenu;
    private FrameLayout frameLayout;

    /**
     * Holds the package ids read from packages.php. Its size, checked together with the static
     * lists in ViewServicePackage and ViewExpertPackage, enforces the five-package limit in
     * onClick. The list is created once per fragment instance but onCreateView can run again on
     * the same instance, so it is cleared before each refill.
     */
    private List<String> countPackagesList = new ArrayList<>();

    /**
     * Rebuilt from scratch on every working-hours response and then handed to spinner_time as the
     * adapter's data.
     */
    List<String> workingHours;
    private Spinner user_spinner_time;
    private LinearLayout layout_about, layout_all_time;
    LinearLayout linear_profileA;
    private CircleButton profile_edit_button;
    private FloatingActionButton viewPackage, addPackage;
    /**
     * One dialog is shared by every request, so the first request to finish dismisses it even
     * while the others are still pending.
     */
    private ProgressDialog pDialog;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    /**
     * Factory for callers; it adds nothing beyond the public constructor.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Kept public and empty because the framework re-creates fragments through a no-argument
     * constructor.
     */
    public ProfileFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // SqLite database handler
        db = new SQLiteHandler(getActivity());
        // Both handles are opened before the session check so that logoutUser can wipe the user
        // table and the cart when no session exists.
        db_cart = new SQLiteCartHandler(getActivity());

        // session manager
        session = new SessionManager(getActivity());
        // Returning right after logoutUser skips all view binding and request setup, so none of
        // the later fields are assigned on this path.
        if (!session.isLoggedIn()) {
            logoutUser();
            return rootView;
        }

        // cd is also read by onClick, so it has to be set before the click listeners can fire.
        cd = new ConnectionDetector(getActivity());

        volly_error = (TextView) rootView.findViewById(R.id.volly_errors);
        linear_profileA = (LinearLayout) rootView.findViewById(R.id.linear_profileA);

        // Made non-cancelable so the user cannot dismiss it while requests are still in flight;
        // only hidepDialog closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        profile_user_image = (CircleImageView) rootView.findViewById(R.id.profile_user_image);
        profile_user_name = (TextView) rootView.findViewById(R.id.profile_user_name);
        profile_user_email = (TextView) rootView.findViewById(R.id.profile_user_email);
        profile_user_address = (TextView) rootView.findViewById(R.id.profile_user_address);
        profile_user_mobile = (TextView) rootView.findViewById(R.id.profile_user_mobile);
        profile_salon_name = (TextView) rootView.findViewById(R.id.profile_salon_name);
        profile_salon_type = (TextView) rootView.findViewById(R.id.profile_salon_type);
        layout_about = (LinearLayout) rootView.findViewById(R.id.layout_about);
        profile_about = (TextView) rootView.findViewById(R.id.profile_about);
        layout_all_time = (LinearLayout) rootView.findViewById(R.id.layout_all_time);
        user_spinner_time = (Spinner) rootView.findViewById(R.id.user_spinner_time);
        profile_edit_button = (CircleButton) rootView.findViewById(R.id.profile_edit_button);

        fabmenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        viewPackage = (FloatingActionButton) rootView.findViewById(R.id.viewPackage);
        addPackage = (FloatingActionButton) rootView.findViewById(R.id.addPackage);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.fab_frame_layout);

        String clientType;
        // The "clientType" entry picks the branch below. A value other than "customer", "expert"
        // or "service_provider" leaves every view at its layout default and queues no request.
        HashMap<String, String> user = db.getUserDetails();
        clientType = user.get("clientType");

        // Customers have no packages, working hours, about text or salon details, so the FAB frame
        // and those views are hidden and only the profile request is sent.
        if (clientType.equals("customer")) {
            frameLayout.setVisibility(View.GONE);

            profile_salon_name.setVisibility(View.GONE);
            profile_salon_type.setVisibility(View.GONE);

            layout_about.setVisibility(View.GONE);
            layout_all_time.setVisibility(View.GONE);

            makeJsonCustomerArrayRequest();

        } else if (clientType.equals("expert")) {
            // Experts get the FAB menu, about text and hours spinner but not the salon name and
            // type, which belong to service providers.
            frameLayout.setVisibility(View.VISIBLE);

            profile_salon_name.setVisibility(View.GONE);
            profile_salon_type.setVisibility(View.GONE);

            layout_about.setVisibility(View.VISIBLE);
            layout_all_time.setVisibility(View.VISIBLE);

            // setupFab attaches the click listeners for the package buttons, so it runs before the
            // package count is fetched.
            setupFab();
            makeJsonExpertArrayRequest();
            makeJsonUserSpinnerTimeArrayRequest();
            // Both the local count and the expert screen's static count are emptied so that stale
            // ids from an earlier load cannot push the total toward the limit.
            countPackagesList.clear();
            ViewExpertPackage.countExpertPackagesList.clear();
            // Three requests are now in flight (profile, hours, package ids), and all of them
            // share pDialog and volly_error.
            makeCountPackageListArrayRequest();

        } else if (clientType.equals("service_provider")) {
            frameLayout.setVisibility(View.VISIBLE);

            profile_salon_name.setVisibility(View.VISIBLE);
            profile_salon_type.setVisibility(View.VISIBLE);

            layout_about.setVisibility(View.VISIBLE);
            layout_all_time.setVisibility(View.VISIBLE);

            setupFab();
            makeJsonServiceProArrayRequest();
            makeJsonUserSpinnerTimeArrayRequest();
            countPackagesList.clear();
            // Same clearing as in the expert branch, but against the service-package screen's
            // static list.
            ViewServicePackage.countServicePackagesList.clear();
            makeCountPackageListArrayRequest();

        }

        // The edit button is wired for all three client types; customers never reach the package
        // cases in onClick because their FAB frame is hidden.
        profile_edit_button.setOnClickListener(this);

        // The connectivity check comes after the requests are queued, so they still run; it only
        // alerts the user and hides the main profile layout.
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);
            linear_profileA.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Guarded so that several requests calling show in a row do not stack dialog shows.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded so that a late response or error after the dialog is already closed does nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    //////////////Customer User
    private void makeJsonCustomerArrayRequest() {
        // Loads the customer profile from profile.php and fills the name, email, address, mobile
        // and photo views.
        showpDialog();

        HashMap<String, String> user = db.getUserDetails();
        // The "post" entry holds the client id sent as client_id; the same pair of values is used
        // by every request in this fragment.
        String clientID = user.get("post");
        String clientType = user.get("clientType");

        // The query is built by plain concatenation, so the id and type values are sent exactly as
        // stored, without URL encoding.
        JsonArrayRequest req = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        // A null or empty array leaves every view as it was and only closes the
                        // dialog.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    // Every field is read from the first element of the response.
                                    JSONObject obj = response.getJSONObject(0);


                                    // Each field is written only when its key is present and not
                                    // JSON null, so missing keys leave the layout's placeholder
                                    // text.
                                    if (obj.has("image") && !obj.isNull("image")) {
                                        String URL = obj.getString("image");
                                        // Whitespace becomes %20 so Picasso gets a loadable URL,
                                        // e.g. "my photo.jpg" becomes "my%20photo.jpg".
                                        String replaceSpace = URL.replaceAll("\\s", "%20");

                                        int default_person = R.drawable.default_person;
                                        String defaultPhoto = "http://salon-api.example/administrator/images/customer_image/";
                                        // When the server returns only the customer image folder
                                        // with no file name, the bundled default_person drawable
                                        // is shown instead of a remote image.
                                        if (URL.equals(defaultPhoto)) {
                                            Picasso.with(getActivity())
                                                    .load(default_person)
                                                    .into(profile_user_image);
                                        } else {
                                            Picasso.with(getActivity())
                                                    .load(replaceSpace)
                                                    .into(profile_user_image);
                                        }
                                    }

                                    if (obj.has("customer_name") && !obj.isNull("customer_name")) {
                                        String user_name = obj.getString("customer_name");
                                        profile_user_name.setText(user_name);
                                    }
                                    if (obj.has("email") && !obj.isNull("email")) {
                                        String user_email = obj.getString("email");
                                        profile_user_email.setText(user_email);

                                    }
                                    // The address block runs if any one of the five parts is
                                    // present; optString then supplies an empty string for each
                                    // part that is missing.
                                    if (obj.has("address") && !obj.isNull("address") || obj.has("area") && !obj.isNull("area") ||
                                            obj.has("city") && !obj.isNull("city") || obj.has("state") && !obj.isNull("state") ||
                                            obj.has("zipcode") && !obj.isNull("zipcode")) {
                                        String user_address = obj.optString("address");
                                        String user_area = obj.optString("area");
                                        String user_city = obj.optString("city");
                                        String user_state = obj.optString("state");
                                        String user_zipcode = obj.optString("zipcode");

                                        // With address "12 Main St", area "Park", city "Pune",
                                        // state "MH" and zipcode "411001" this gives "12 Main St,
                                        // Park, Pune, MH (411001).".
                                        String user_full_address = user_address + ", " + user_area + ","
                                                + " " + user_city + "," + " " + user_state + " "
                                                + "(" + user_zipcode + ").";

                                        // The joined address is shown only when all five parts are
                                        // non-empty; if any one is blank the whole line becomes
                                        // the prompt to complete the profile.
                                        if (!user_address.equals("") && !user_area.equals("") && !user_city.equals("") &&
                                                !user_state.equals("") && !user_zipcode.equals("")) {
                                            profile_user_address.setText(user_full_address);
                                        } else {
                                            profile_user_address.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        }

                                    }
                                    if (obj.has("mobile_no") && !obj.isNull("mobile_no")) {
                                        String user_mobile = obj.getString("mobile_no");
                                        // An empty number shows the completion prompt instead of a
                                        // formatted number.
                                        if (user_mobile.equals("")) {
                                            profile_user_mobile.setText("PLEASE COMPLETE EDIT PROFILE");
                                        } else {
                                            // Splits the number as 2, 3 and the rest, e.g.
                                            // "9876543210" becomes "98 765 43210". The value must
                                            // be at least five characters long for these
                                            // substrings to succeed.
                                            profile_user_mobile.setText(user_mobile.substring(0, 2) + " " +
                                                    user_mobile.substring(2, 5) + " " + user_mobile.substring(5));
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A JSON failure is shown as a long toast; fields set before
                                    // the failure keep their new values.
                                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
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

        // 20000 ms timeout with 0 retries, so a slow server fails once after 20 s and goes to
        // handleVolleyError rather than being retried.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    //////////////Expert User
    private void makeJsonExpertArrayRequest() {
        // Same flow as the customer request, but reads expert_name, mobile and about_expert, and
        // compares the image against the experts folder.
        showpDialog();

        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");

        JsonArrayRequest req = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(0);


                                    if (obj.has("image") && !obj.isNull("image")) {
                                        String URL = obj.getString("image");
                                        String replaceSpace = URL.replaceAll("\\s", "%20");

                                        int default_person = R.drawable.default_person;
                                        // The folder-only URL that means no expert photo has been
                                        // uploaded, so the default drawable is used.
                                        String defaultPhoto = "http://salon-api.example/administrator/images/experts/";
                                        if (URL.equals(defaultPhoto)) {
                                            Picasso.with(getActivity())
                                                    .load(default_person)
                                                    .into(profile_user_image);
                                        } else {
                                            Picasso.with(getActivity())
                                                    .load(replaceSpace)
                                                    .into(profile_user_image);
                                        }
                                    }

                                    // Experts send their name under "expert_name" instead of
                                    // "customer_name".
                                    if (obj.has("expert_name") && !obj.isNull("expert_name")) {
                                        String user_name = obj.getString("expert_name");
                                        profile_user_name.setText(user_name);
                                    }
                                    if (obj.has("email") && !obj.isNull("email")) {
                                        String user_email = obj.getString("email");
                                        profile_user_email.setText(user_email);

                                    }
                                    if (obj.has("address") && !obj.isNull("address") || obj.has("area") && !obj.isNull("area") ||
                                            obj.has("city") && !obj.isNull("city") || obj.has("state") && !obj.isNull("state") ||
                                            obj.has("zipcode") && !obj.isNull("zipcode")) {
                                        String user_address = obj.optString("address");
                                        String user_area = obj.optString("area");
                                        String user_city = obj.optString("city");
                                        String user_state = obj.optString("state");
                                        String user_zipcode = obj.optString("zipcode");

                                        String user_full_address = user_address + ", " + user_area + ","
                                                + " " + user_city + "," + " " + user_state + " "
                                                + "(" + user_zipcode + ").";

                                        if (!user_address.equals("") && !user_area.equals("") && !user_city.equals("") &&
                                                !user_state.equals("") && !user_zipcode.equals("")) {
                                            profile_user_address.setText(user_full_address);
                                        } else {
                                            profile_user_address.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        }
                                    }

                                    // Experts send the phone number under "mobile", formatted with
                                    // the same 2/3/rest split as the customer number.
                                    if (obj.has("mobile") && !obj.isNull("mobile")) {
                                        String user_mobile = obj.getString("mobile");
                                        if (user_mobile.equals("")) {
                                            profile_user_mobile.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        } else {
                                            profile_user_mobile.setText(user_mobile.substring(0, 2) + " " +
                                                    user_mobile.substring(2, 5) + " " + user_mobile.substring(5));
                                        }
                                    }
                                    // The about text feeds the layout_about section, which is
                                    // visible only for experts and service providers.
                                    if (obj.has("about_expert") && !obj.isNull("about_expert")) {
                                        String profile_expert_about = obj.getString("about_expert");
                                        if (profile_expert_about.equals("")) {
                                            profile_about.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        } else {
                                            profile_about.setText(profile_expert_about);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                            }

                        } else {
                            // With no data the labels keep whatever the layout or an earlier load
                            // put there.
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

        req.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    //////////////Service Provider User
    private void makeJsonServiceProArrayRequest() {
        // Same flow again for service providers, adding the salon name and service type; the name
        // comes from "owner_name" and the phone from "mobile_1".
        showpDialog();
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");

        JsonArrayRequest req = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(0);


                                    if (obj.has("image") && !obj.isNull("image")) {
                                        String URL = obj.getString("image");
                                        String replaceSpace = URL.replaceAll("\\s", "%20");

                                        int default_person = R.drawable.default_person;
                                        // The folder-only URL for service providers with no
                                        // uploaded photo.
                                        String defaultPhoto = "http://salon-api.example/administrator/images/service_provider/";
                                        if (URL.equals(defaultPhoto)) {
                                            Picasso.with(getActivity())
                                                    .load(default_person)
                                                    .into(profile_user_image);
                                        } else {
                                            Picasso.with(getActivity())
                                                    .load(replaceSpace)
                                                    .into(profile_user_image);
                                        }
                                    }

                                    if (obj.has("owner_name") && !obj.isNull("owner_name")) {
                                        String user_name = obj.getString("owner_name");
                                        profile_user_name.setText(user_name);
                                    }
                                    if (obj.has("email") && !obj.isNull("email")) {
                                        String user_email = obj.getString("email");
                                        profile_user_email.setText(user_email);

                                    }
                                    // As in the other profiles, any one present part is enough to
                                    // build the address, and blanks are then filled by optString.
                                    if (obj.has("address") && !obj.isNull("address") ||
                                            obj.has("area") && !obj.isNull("area") ||
                                            obj.has("city") && !obj.isNull("city") ||
                                            obj.has("state") && !obj.isNull("state") ||
                                            obj.has("zipcode") && !obj.isNull("zipcode")) {

                                        String user_address = obj.optString("address");
                                        String user_area = obj.optString("area");
                                        String user_city = obj.optString("city");
                                        String user_state = obj.optString("state");
                                        String user_zipcode = obj.optString("zipcode");

                                        String user_full_address = user_address + ", " + user_area + ","
                                                + " " + user_city + "," + " " + user_state + " "
                                                + "(" + user_zipcode + ").";

                                        if (!user_address.equals("") && !user_area.equals("") && !user_city.equals("") &&
                                                !user_state.equals("") && !user_zipcode.equals("")) {
                                            profile_user_address.setText(user_full_address);
                                        } else {
                                            profile_user_address.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        }
                                    }

                                    if (obj.has("mobile_1") && !obj.isNull("mobile_1")) {
                                        String user_mobile = obj.getString("mobile_1");
                                        if (user_mobile.equals("")) {
                                            profile_user_mobile.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        } else {
                                            profile_user_mobile.setText(user_mobile.substring(0, 2) + " " +
                                                    user_mobile.substring(2, 5) + " " + user_mobile.substring(5));

                                        }
                                    }
                                    // Service providers keep their about text under "description",
                                    // shown in the same profile_about view the expert path uses.
                                    if (obj.has("description") && !obj.isNull("description")) {
                                        String profile_service_about = obj.getString("description");
                                        if (profile_service_about.equals("")) {
                                            profile_about.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        } else {
                                            profile_about.setText(profile_service_about);
                                        }
                                    }
                                    // Salon name and type are shown only on this path; the other
                                    // branches hide both views.
                                    if (obj.has("salon_name") && !obj.isNull("salon_name")) {
                                        String salon_name = obj.getString("salon_name");
                                        if (salon_name.equals("")) {
                                            profile_salon_name.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        } else {
                                            profile_salon_name.setText(salon_name);
                                        }
                                    }
                                    if (obj.has("service_name") && !obj.isNull("service_name")) {
                                        String salon_type = obj.getString("service_name");
                                        if (salon_type.equals("")) {
                                            profile_salon_type.setText("PLEASE  COMPLETE EDIT PROFILE");
                                        } else {
                                            // The service type is wrapped in parentheses, e.g.
                                            // "Unisex" is shown as "(Unisex)".
                                            profile_salon_type.setText("(" + salon_type + ")");
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: " + e.getMessage(),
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

        req.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    //////////////////jsonPackageCountRequest
    private void makeCountPackageListArrayRequest() {
        // Collects the user's package ids so that onClick can enforce the five-package limit.
        showpDialog();

        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        // Uses packages.php instead of profile.php; each top-level element is expected to be an
        // array whose first object holds "package_id".
        JsonArrayRequest req = new JsonArrayRequest("https://salon-api.example/json/packages.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (response != null && response.length() > 0) {

                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json; stops at the first malformed entry
                            try {
                                // Appends without de-duplicating, so the list has to be cleared
                                // before each fetch or counts from earlier loads would add up.
                                for (int i = 0; i < response.length(); i++) {

                                    JSONArray packageArray = response.getJSONArray(i);
                                    JSONObject packageObject = packageArray.getJSONObject(0);
                                    String packageID = packageObject.getString("package_id");

                                    countPackagesList.add(packageID);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any parse failure shows this toast; ids appended before the
                                // failing element stay in the list and still count toward the
                                // limit.
                                Toast.makeText(getActivity(), "No Package Created", Toast.LENGTH_LONG).show();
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

        // 500000 ms (500 s) timeout with 0 retries, far longer than the 20 s used for profile
        // requests.
        req.setRetryPolicy(new DefaultRetryPolicy(500000 ,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }

    ///////////////FloatingActionsMenu Called
    public void setupFab() {

        // Alpha 0 makes the overlay background fully transparent while the menu is closed.
        frameLayout.getBackground().setAlpha(0);

        fabmenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            //When menu is expended
            @Override
            public void onMenuExpanded() {
                // Alpha 150 out of 255 dims the content behind the open menu to about 59% opacity.
                frameLayout.getBackground().setAlpha(150);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the dimmed overlay closes the menu, and returning true
                        // consumes the touch so nothing underneath reacts to it.
                        fabmenu.collapse();
                        return true;
                    }
                });
            }

            //When menu is collapsed
            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches reach the views under the frame again once
                // the menu is closed.
                frameLayout.setOnTouchListener(null);

            }
        });

        // Both buttons route to onClick, which also checks connectivity before opening either
        // package screen.
        viewPackage.setOnClickListener(this);
        addPackage.setOnClickListener(this);

    }

    //////////////Working hours for the spinner
    public void makeJsonUserSpinnerTimeArrayRequest() {
        // Requests the same profile.php URL as the profile loaders but reads only the per-day
        // start and end times.
        showpDialog();

        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");

        // Seven slots, Monday to Sunday. Declared final so the anonymous listener can write into
        // it, and any slot that is never filled stays null.
        final String[] times = new String[7];
        JsonArrayRequest req = new JsonArrayRequest("https://salon-api.example/json/profile.php?client_id=" + clientID + "&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty array makes this throw a JSONException, which is caught
                            // below, so the spinner ends up with no entries.
                            JSONObject obj = response.getJSONObject(0);

                            // getString throws at the first missing key, so only the days before
                            // it are filled. For example, a missing "Wednesday_start" leaves only
                            // Monday and Tuesday.
                            times[0] = "Monday:\n\n" + obj.getString("Monday_start") + " to " + obj.getString("Monday_end");
                            times[1] = "Tuesday:\n\n" + obj.getString("Tuesday_start") + " to " + obj.getString("Tuesday_end");
                            times[2] = "Wednesday:\n\n" + obj.getString("Wednesday_start") + " to " + obj.getString("Wednesday_end");
                            times[3] = "Thursday:\n\n" + obj.getString("Thusrday_start") + " to " + obj.getString("Thusrday_end");
                            times[4] = "Friday:\n\n" + obj.getString("Friday_start") + " to " + obj.getString("Friday_end");
                            times[5] = "Saturday:\n\n" + obj.getString("Saturday_start") + " to " + obj.getString("Saturday_end");
                            times[6] = "Sunday:\n\n" + obj.getString("Sunday_start") + " to " + obj.getString("Sunday_end");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the profile loaders, the dialog is closed whatever the response
                        // held, including after a parse failure.
                        hidepDialog();

                        // dynamical set values to spinners; days left unread stay out.
                        workingHours = new ArrayList<String>();
                        // Null slots are skipped so the spinner lists only the days that parsed,
                        // in Monday-to-Sunday order.
                        for (int j = 0; j < times.length; j++) {
                            if (times[j] != null)
                                workingHours.add(times[j]);
                        }
                        // The adapter is rebuilt on each response, so a refresh after editing
                        // replaces the old entries instead of adding to them.
                        spinner_time();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Binds workingHours to the spinner; it must run only after the list has been built in the
     * hours response.
     */
    private void spinner_time() {

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, workingHours);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // attaching data adapter to spinner
        user_spinner_time.setAdapter(dataAdapter);

    }

    /**
     * Method to handle errors.
     *
     * @param error errors.
     */
    private void handleVolleyError(VolleyError error) {

        // The label is made visible before the type checks so every branch, including the toast
        // fallback, leaves it shown.
        volly_error.setVisibility(View.VISIBLE);

        // NoConnectionError is a subclass of Volley's NetworkError, so it has to be matched here
        // before the NetworkError branch or it would get the generic network message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            // Server errors show the same text as authentication failures.
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {
            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // Any other VolleyError type is logged and shown as a short toast with its message,
            // and volly_error keeps its earlier text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            hidepDialog();
        }
    }

    /*Click Action*/
    @Override
    public void onClick(View v) {
        String clientType;
        // The client type is read again on every click so the same button ids can lead to the
        // expert or the service-provider screens.
        HashMap<String, String> user = db.getUserDetails();
        clientType = user.get("clientType");
        Intent intent;

        int id = v.getId();

        // Without a connection no screen opens, whichever button was pressed; only the alert is
        // shown.
        if (cd.isConnectingToInternet()) {

            switch (id) {
                case R.id.viewPackage:
                    // A client type with no matching case here, such as "customer", opens nothing.
                    switch (clientType) {
                        case "service_provider":
                            intent = new Intent(getActivity(), ViewServicePackage.class);
                            startActivity(intent);
                            break;
                        case "expert":
                            intent = new Intent(getActivity(), ViewExpertPackage.class);
                            startActivity(intent);
                            break;
                    }
                    break;
                case R.id.addPackage:
                    switch (clientType) {
                        // Both counts must be below five. With four ids in countPackagesList and
                        // four in the static list the add screen opens; five in either list shows
                        // the limit toast instead.
                        case "service_provider":
                            /*Package limit set 5(five).*/
                            if (countPackagesList.size() < 5
                                    && ViewServicePackage.countServicePackagesList.size() < 5) {

                                intent = new Intent(getActivity(), AddServicePackage.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "No More Package Create" +
                                        "\nBecause package limit over", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // The expert limit works the same way but checks ViewExpertPackage's
                        // static list.
                        case "expert":
                            /*Package limit set 5(five).*/
                            if (countPackagesList.size() < 5
                                    && ViewExpertPackage.countExpertPackagesList.size() < 5) {

                                intent = new Intent(getActivity(), AddExpertPackage.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "No More Package Create" +
                                        "\nBecause package limit over", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                    break;

                case R.id.profile_edit_button:
                    switch (clientType) {
                        case "customer":
                            intent = new Intent(getActivity(), CustomerEditProfile.class);
                            // The request codes 101, 102 and 103 tell onActivityResult which
                            // profile to reload when the edit screen returns.
                            startActivityForResult(intent, 101);
                            break;
                        case "expert":
                            intent = new Intent(getActivity(), ExpertEditProfile.class);
                            startActivityForResult(intent, 102);
                            break;
                        case "service_provider":
                            intent = new Intent(getActivity(), ServiceProEditProfile.class);
                            startActivityForResult(intent, 103);
                            break;
                    }
                    break;
            }
        } else {
            alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);
        }
    }

    ///////////////ActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from an edit screen without a result gives a null Intent, and the
        // NullPointerException from getStringExtra is caught here so nothing is reloaded.
        try {
            // The reload happens only when the edit screen put its id extra into the result, which
            // marks a completed edit.
            if (requestCode == 101) {
                String customerID = data.getStringExtra("customerID");
                if (customerID != null) {
                    makeJsonCustomerArrayRequest();
                }
            } else if (requestCode == 102) {
                String expertID = data.getStringExtra("expertID");
                if (expertID != null) {
                    makeJsonExpertArrayRequest();
                    // Expert edits can change the working hours too, so the spinner data is
                    // fetched again along with the profile.
                    makeJsonUserSpinnerTimeArrayRequest();
                }
            } else if (requestCode == 103) {
                String serviceProID = data.getStringExtra("serviceProID");
                if (serviceProID != null) {
                    makeJsonServiceProArrayRequest();
                    // Service-provider edits also refresh both the profile and the hours; the
                    // package count is not fetched again.
                    makeJsonUserSpinnerTimeArrayRequest();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the session flag, the stored user and the cart, then opens the login screen. It runs
     * from onCreateView before the view fields are bound.
     */
    private void logoutUser() {
        session.setLogin(false);

        // The user row is deleted together with the cart, so the next login starts with empty
        // local data.
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Only the login activity is started; this fragment and its host activity are not finished
        // here.
        startActivity(intent);

    }
}
