/*
 * Shows salon packages from three sources (admin, service providers and experts) behind a
 * segmented control, with one section visible at a time. onCreateView checks the session, sets up
 * three RecyclerViews and starts three Volley JSON array requests. Each response handler appends
 * at most six parsed Packages to that section's list and notifies its adapter. Choosing a segment
 * toggles which container is visible, tapping a row opens a details activity with extras read back
 * from the row's text views, and the "see more" labels open full-list activities. All three
 * requests share one non-cancelable progress dialog and one error label, which handleVolleyError
 * fills in.
 */
package cysaza.homesalonapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.AdminPackageAdapter;
import cysaza.homesalonapp.adapter.AllPackageAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.Packages;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.packagesFrag.AllAdminPackages;
import cysaza.homesalonapp.packagesFrag.AllAdminPackagesDetails;
import cysaza.homesalonapp.packagesFrag.AllExpertPackages;
import cysaza.homesalonapp.packagesFrag.AllExpertPackagesDetails;
import cysaza.homesalonapp.packagesFrag.AllServiceProPackages;
import cysaza.homesalonapp.packagesFrag.AllServiceProPackagesDetails;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

/**
 * Implements both listener interfaces so that checked changes on the segmented control arrive in
 * onCheckedChanged and clicks on the three "see more" labels arrive in onClick, all on this one
 * instance.
 */
public class PackagesFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Tag used when logging raw responses and errors that fall outside the known Volley error
     * classes.
     */
    private static String TAG = HistoryFragment.class.getSimpleName();

    /**
     * One progress dialog is shared by all three package requests. Each request shows it when it
     * starts and hides it in its response or error callback, so the first callback to finish
     * dismisses it while the other requests may still be pending.
     */
    private ProgressDialog pDialog;

    /**
     * Error label that handleVolleyError makes visible. All three requests write to it, so a later
     * failure overwrites the text set by an earlier one.
     */
    private TextView volly_error;

    /**
     * One RecyclerView per package source: a for admin, s for service providers, e for experts.
     * Each pairs with the adapter, layout manager and list that carry the same prefix.
     */
    RecyclerView  aRecyclerView, sRecyclerView, eRecyclerView;
    RecyclerView.Adapter aAdapter, sAdapter, eAdapter;
    RecyclerView.LayoutManager aLayoutManager, sLayoutManager, eLayoutManager;

    /**
     * admin_segment maps to A, servicePro_segment to B and expert_segment to C. onCheckedChanged
     * makes exactly one of them visible, and the offline check in onCreateView hides all three.
     */
    LinearLayout linear_homeA, linear_homeB, linear_homeC;

    private SegmentedGroup segmented;
    private RadioButton admin_segment, servicePro_segment ,expert_segment;

    /**
     * Each section lists at most six packages, so these labels open the activities that list every
     * package of one source.
     */
    private TextView admin_see_more,service_pro_see_more, expert_see_more;

    // session manager
    private SessionManager session;
    // SQLite database handler
    private SQLiteHandler db;
    /**
     * Cart store, used only by logoutUser to delete every cart product when the session is not
     * logged in.
     */
    private SQLiteCartHandler db_cart;

    /**
     * Checked before every row tap and once at the end of onCreateView. The three requests
     * themselves are queued without consulting it.
     */
    ConnectionDetector cd;

    /**
     * The response handlers change these lists in place and never reassign them. Each list object
     * is the one passed to its adapter's constructor in onCreateView, and after appending the
     * handler calls notifyDataSetChanged on that adapter.
     */
    private List<Packages> adminPackagesList = new ArrayList<>();
    private List<Packages> servicePackagesList = new ArrayList<>();
    private List<Packages> expertPackagesList = new ArrayList<>();

    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Factory with no arguments. No Bundle is attached, so the fragment has nothing to read from
     * getArguments.
     */
    public static PackagesFragment newInstance() {
        return new PackagesFragment();
    }

    /**
     * Builds the whole screen. It checks the session, sets up the dialog and connection detector,
     * then for each source configures the RecyclerView, clears the list, queues the request and
     * attaches the row tap listener. Volley delivers responses on the main thread after this
     * method returns, so the visibility steps at the end always run before any package data
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_packages, container, false);

        // SqLite database handler
        db = new SQLiteHandler(getActivity());
        // Both handlers are created before the session check because logoutUser deletes through db
        // and db_cart.
        db_cart = new SQLiteCartHandler(getActivity());

        // session manager
        session = new SessionManager(getActivity());
        // When no user is logged in, logoutUser clears the login flag, the stored user and the
        // cart, and starts LoginActivity.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        // Non-cancelable, so a tap outside or the back key cannot close it; only hidepDialog,
        // called from a request callback, dismisses it.
        pDialog.setCancelable(false);

        cd = new ConnectionDetector(getActivity());

        volly_error = (TextView) rootView.findViewById(R.id.volly_errors);

        linear_homeA = (LinearLayout) rootView.findViewById(R.id.linear_homeA);
        linear_homeB = (LinearLayout) rootView.findViewById(R.id.linear_homeB);
        linear_homeC = (LinearLayout) rootView.findViewById(R.id.linear_homeC);

        segmented = (SegmentedGroup) rootView.findViewById(R.id.segmented);
        admin_segment = (RadioButton) rootView.findViewById(R.id.admin_segment);
        servicePro_segment = (RadioButton) rootView.findViewById(R.id.servicePro_segment);
        expert_segment = (RadioButton) rootView.findViewById(R.id.expert_segment);

        //RecyclerView ...... admin
        aRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_by_admin);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it can skip measuring itself again on each update.
        aRecyclerView.setHasFixedSize(true);
        aLayoutManager = new LinearLayoutManager(getActivity());
        aRecyclerView.setLayoutManager(aLayoutManager);
        aAdapter = new AdminPackageAdapter(getActivity(), adminPackagesList);
        aRecyclerView.setNestedScrollingEnabled(false);
        aRecyclerView.setAdapter(aAdapter);

        // parsing json data and send it to the adapter
        adminPackagesList.clear();
        // The list is a field, and fields outlive the view when the fragment's view is recreated.
        // Without this clear, a second onCreateView would keep the six old admin entries and then
        // add six new ones, showing twelve.
        makeJsonAdminPackageListArrayRequest();

        // A tap while offline only raises the alert. Otherwise the tapped row must contain
        // TextViews with ids package_id and package_name; if either is missing, findViewById
        // returns null and the getText call throws.
        aRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(), "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    // The position argument is ignored. The extras are taken from the text
                    // currently shown in the row, so they carry exactly what the adapter bound
                    // there.
                    Intent i = new Intent(getActivity(), AllAdminPackagesDetails.class);
                    String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                    String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();

                    i.putExtra("package_id", package_id);
                    i.putExtra("package_name", package_name);
                    startActivity(i);
                }
            }
        }));

        //RecyclerView ...... servicepro
        sRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_by_service_pro);
        sRecyclerView.setHasFixedSize(true);
        sLayoutManager = new LinearLayoutManager(getActivity());
        sRecyclerView.setLayoutManager(sLayoutManager);
        sAdapter = new AllPackageAdapter(getActivity(), servicePackagesList);
        sRecyclerView.setNestedScrollingEnabled(false);
        sRecyclerView.setAdapter(sAdapter);

        // parsing json data and send it to the adapter
        servicePackagesList.clear();
        makeJsonServicePackageListArrayRequest();

        // Service-provider rows send five extras, so each row must contain main_id, main_mobile,
        // package_id, current_day and package_name views. Here main_id holds the response's
        // service_id and current_day holds its curunt_day field.
        sRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(), "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(getActivity(), AllServiceProPackagesDetails.class);
                    String main_id = ((TextView) view.findViewById(R.id.main_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.main_mobile)).getText().toString();
                    String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.current_day)).getText().toString();
                    String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();

                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("package_id", package_id);
                    i.putExtra("current_day", current_day);
                    i.putExtra("package_name", package_name);
                    startActivity(i);
                }
            }
        }));

        //RecyclerView ...... expert
        eRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_by_expert);
        eRecyclerView.setHasFixedSize(true);
        eLayoutManager = new LinearLayoutManager(getActivity());
        eRecyclerView.setLayoutManager(eLayoutManager);
        eAdapter = new AllPackageAdapter(getActivity(), expertPackagesList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);

        // parsing json data and send it to the adapter
        expertPackagesList.clear();
        makeJsonExpertPackageListArrayRequest();

        // Expert rows send the same five extra keys as service-provider rows, so the details
        // activity reads them by identical names. For these rows main_id carries the response's
        // expert_id.
        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(), "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(getActivity(), AllExpertPackagesDetails.class);
                    String main_id = ((TextView) view.findViewById(R.id.main_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.main_mobile)).getText().toString();
                    String package_id = ((TextView) view.findViewById(R.id.package_id)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.current_day)).getText().toString();
                    String package_name = ((TextView) view.findViewById(R.id.package_name)).getText().toString();

                    i.putExtra("main_id", main_id);
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("package_id", package_id);
                    i.putExtra("current_day", current_day);
                    i.putExtra("package_name", package_name);

                    startActivity(i);
                }
            }
        }));

        admin_see_more = (TextView) rootView.findViewById(R.id.admin_see_more);
        service_pro_see_more = (TextView) rootView.findViewById(R.id.service_pro_see_more);
        expert_see_more = (TextView) rootView.findViewById(R.id.expert_see_more);

        // All three labels share this fragment as their listener, and onClick tells them apart by
        // view id.
        admin_see_more.setOnClickListener(this);
        service_pro_see_more.setOnClickListener(this);
        expert_see_more.setOnClickListener(this);

        // Registering the listener does not invoke it for the current selection, so the initial
        // visibility is set by hand just below.
        if (segmented != null) {
            segmented.setOnCheckedChangeListener(this);
        }

        // Only the admin case is handled here. If another segment starts checked, the containers
        // keep the visibility the layout gave them until the user changes the selection.
        int selectedId = segmented.getCheckedRadioButtonId();
        if (selectedId == admin_segment.getId()) {
            linear_homeA.setVisibility(View.VISIBLE);
            linear_homeB.setVisibility(View.GONE);
            linear_homeC.setVisibility(View.GONE);
        }

        // When offline, the user gets an alert and all three sections are hidden. The requests
        // were already queued above, and a section becomes visible again only when
        // onCheckedChanged runs on a segment change, even if a response arrives later.
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);
            linear_homeA.setVisibility(View.GONE);
            linear_homeB.setVisibility(View.GONE);
            linear_homeC.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Each of the three requests calls this when it starts, and the guard stops show from running
     * on a dialog that is already up.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The error path reaches this twice (the error listener, then handleVolleyError), and several
     * callbacks can finish in turn. The guard makes every call after the first do nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Each known segment id shows its container and hides the other two; for example, checking
     * servicePro_segment hides A and C and shows B. Any other id leaves all visibility unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.admin_segment:
                linear_homeA.setVisibility(View.VISIBLE);
                linear_homeB.setVisibility(View.GONE);
                linear_homeC.setVisibility(View.GONE);
                break;
            case R.id.servicePro_segment:
                linear_homeA.setVisibility(View.GONE);
                linear_homeB.setVisibility(View.VISIBLE);
                linear_homeC.setVisibility(View.GONE);
                break;
            case R.id.expert_segment:
                linear_homeA.setVisibility(View.GONE);
                linear_homeB.setVisibility(View.GONE);
                linear_homeC.setVisibility(View.VISIBLE);
                break;
        }
    }

    //parsing json data and Send to adapter

    private void makeJsonAdminPackageListArrayRequest() {
        // Fetches the admin packages and fills adminPackagesList. Unlike the other two requests,
        // entries carry no provider id, mobile, day or salon name, because admin row taps send
        // only the package id and name.
        showpDialog();

        // The constructor that takes only a URL and listeners issues a GET and parses the body as
        // a JSON array; a body that is not an array reaches the error listener as a ParseError.
        JsonArrayRequest jsonAdminPackageListArrayRequest =
                new JsonArrayRequest("https://salon-api.example/json/list_service_pro_packages_admin.php?type=admin",
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                // On a null or empty array the handler only dismisses the dialog.
                                // The list stays empty, the adapter is not notified and the error
                                // label is left as it was.
                                if (response != null && response.length() > 0) {
                                    Log.d(TAG, response.toString());
                                    hidepDialog();

                                    // The loop visits every element but keeps only the first six.
                                    // getJSONObject runs before the index test, so a malformed
                                    // element beyond the sixth still produces an error toast.
                                    for (int i = 0; i < response.length(); i++) {
                                        try {

                                            JSONObject object = response.getJSONObject(i);

                                            // Example: an array of ten elements adds indices 0 to
                                            // 5 and reads and discards 6 to 9.
                                            if (i < 6) {
                                                Packages packages = new Packages();
                                                if (object.has("image") && !object.isNull("image")) {
                                                    // \s matches any whitespace, so "spa day.jpg"
                                                    // becomes "spa%20day.jpg", and tabs or newlines also
                                                    // become %20. Other characters that are unsafe in
                                                    // URLs are left unchanged.
                                                    String replaceSpace = object.getString("image").replaceAll("\\s", "%20");
                                                    packages.setPackage_image(replaceSpace);
                                                }

                                                // Because && binds tighter than ||, this block runs
                                                // when either field is present. getString on an
                                                // absent key throws JSONException, which skips the
                                                // add below, so the entry is dropped and a toast is
                                                // shown.
                                                if (object.has("price") && !object.isNull("price") || object.has("discount_price") && !object.isNull("discount_price")) {
                                                    String package_price = "\u20B9 " + object.getString("price");
                                                    String package_discount_price = "\u20B9 " + object.getString("discount_price");
                                                    // Both strings carry the same rupee prefix, so they
                                                    // are equal exactly when the raw values are equal.
                                                    // Example: price "500" and discount "500" set only
                                                    // the discount price; price "800" and discount "500"
                                                    // set both.
                                                    if (package_price.equals(package_discount_price)) {
                                                        packages.setPackage_discount_price(package_discount_price);
                                                    } else {
                                                        packages.setPackage_price(package_price);
                                                        packages.setPackage_discount_price(package_discount_price);
                                                    }
                                                }

                                                if (object.has("package_id") && !object.isNull("package_id")) {
                                                    packages.setPackage_id(object.getString("package_id"));
                                                }

                                                if (object.has("package_name") && !object.isNull("package_name")) {
                                                    packages.setPackage_name(object.getString("package_name"));
                                                }

                                                if (object.has("package_for") && !object.isNull("package_for")) {
                                                    packages.setPackage_for("Package For : " + object.getString("package_for"));
                                                }


                                                // Entries are appended in the order the server
                                                // returned them, so the section shows the first six
                                                // elements of the array.
                                                adminPackagesList.add(packages);
                                            }
                                        } catch (JSONException e) {
                                            // A bad element is logged and reported in a toast,
                                            // then the loop continues, so one failure does not
                                            // drop the remaining elements.
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(),
                                                    "Error: " + e.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    }

                                    // notify data changes to list adapater
                                    aAdapter.notifyDataSetChanged();

                                } else {
                                    hidepDialog();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide the progress dialog
                        hidepDialog();
                        // Hides the dialog and then lets handleVolleyError make the error label
                        // visible and choose its text.
                        handleVolleyError(volleyError);
                    }
                });

        // A 20000 ms timeout with 0 retries means a request not done within 20 seconds fails once
        // with TimeoutError and is not sent again. The backoff multiplier only grows the timeout
        // between retries, so with no retries it changes nothing.
        jsonAdminPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonAdminPackageListArrayRequest);

    }

    //parsing json data and Send to adapter
    private void makeJsonServicePackageListArrayRequest() {
        // Same flow as the admin request, except each entry also records service_id, mobile_no,
        // curunt_day and the salon name. The service-provider row tap listener sends those values
        // as extras.
        showpDialog();

        JsonArrayRequest jsonServicePackageListArrayRequest =
                new JsonArrayRequest("https://salon-api.example/json/list_service_pro_packages.php?type=service_pro",
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                if (response != null && response.length() > 0) {
                                    Log.d(TAG, response.toString());
                                    hidepDialog();

                                    for (int i = 0; i < response.length(); i++) {
                                        try {

                                            JSONObject object = response.getJSONObject(i);

                                            if (i < 6) {
                                                Packages packages = new Packages();
                                                // service_id is stored as main_id, which the row tap
                                                // listener sends under the "main_id" extra key.
                                                if (object.has("service_id") && !object.isNull("service_id")) {
                                                    packages.setMain_id(object.getString("service_id"));
                                                }

                                                if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                                                    packages.setMain_mobile(object.getString("mobile_no"));
                                                }

                                                if (object.has("package_id") && !object.isNull("package_id")) {
                                                    packages.setPackage_id(object.getString("package_id"));
                                                }

                                                // The response key is spelled curunt_day. It has to
                                                // match the server's spelling exactly; otherwise
                                                // has() returns false and current_day is never set.
                                                if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                                    packages.setCurrent_day(object.getString("curunt_day"));
                                                }

                                                if (object.has("image") && !object.isNull("image")) {
                                                    String replaceSpace = object.getString("image").replaceAll("\\s", "%20");
                                                    packages.setPackage_image(replaceSpace);
                                                }

                                                if (object.has("price") && !object.isNull("price") || object.has("discount_price") && !object.isNull("discount_price")) {
                                                    String package_price = "\u20B9 " + object.getString("price");
                                                    String package_discount_price = "\u20B9 " + object.getString("discount_price");
                                                    if (package_price.equals(package_discount_price)) {
                                                        packages.setPackage_discount_price(package_discount_price);
                                                    } else {
                                                        packages.setPackage_price(package_price);
                                                        packages.setPackage_discount_price(package_discount_price);
                                                    }
                                                }

                                                if (object.has("package_name") && !object.isNull("package_name")) {
                                                    packages.setPackage_name(object.getString("package_name"));
                                                }

                                                if (object.has("package_for") && !object.isNull("package_for")) {
                                                    packages.setPackage_for("Package For : " + object.getString("package_for"));
                                                }

                                                // The salon name is stored with a "Salon : " prefix
                                                // in the salon-name field. The expert request reuses
                                                // the same field with an "Expert : " prefix.
                                                if (object.has("salon_name") && !object.isNull("salon_name")) {
                                                    packages.setPackage_salon_name("Salon : " + object.getString("salon_name"));
                                                }

                                                servicePackagesList.add(packages);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(),
                                                    "Error: " + e.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    }

                                    // notify data changes to list adapater
                                    sAdapter.notifyDataSetChanged();

                                } else {
                                    hidepDialog();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide the progress dialog
                        hidepDialog();
                        handleVolleyError(volleyError);
                    }
                });

        jsonServicePackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonServicePackageListArrayRequest);
    }

    //parsing json data and Send to adapter
    private void makeJsonExpertPackageListArrayRequest() {
        // Expert request: unlike the other two, its URL carries no type query parameter. Entries
        // take expert_id as main_id and put expert_name into the salon-name field.
        showpDialog();

        JsonArrayRequest jsonExpertPackageListArrayRequest =
                new JsonArrayRequest("https://salon-api.example/json/list_expert_packages.php",
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                if (response != null && response.length() > 0) {
                                    Log.d(TAG, response.toString());

                                    // The dialog is hidden before parsing, so it is gone even if
                                    // every element then fails to parse.
                                    hidepDialog();

                                    for (int i = 0; i < response.length(); i++) {
                                        try {

                                            JSONObject object = response.getJSONObject(i);

                                            if (i < 6) {
                                                Packages packages = new Packages();
                                                if (object.has("expert_id") && !object.isNull("expert_id")) {
                                                    packages.setMain_id(object.getString("expert_id"));
                                                }

                                                if (object.has("mobile_no") && !object.isNull("mobile_no")) {
                                                    packages.setMain_mobile(object.getString("mobile_no"));
                                                }

                                                if (object.has("package_id") && !object.isNull("package_id")) {
                                                    packages.setPackage_id(object.getString("package_id"));
                                                }

                                                if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                                    packages.setCurrent_day(object.getString("curunt_day"));
                                                }

                                                if (object.has("image") && !object.isNull("image")) {
                                                    String replaceSpace = object.getString("image").replaceAll("\\s", "%20");
                                                    packages.setPackage_image(replaceSpace);
                                                }

                                                if (object.has("price") && !object.isNull("price") || object.has("discount_price") && !object.isNull("discount_price")) {
                                                    String package_price = "\u20B9 " + object.getString("price");
                                                    String package_discount_price = "\u20B9 " + object.getString("discount_price");
                                                    if (package_price.equals(package_discount_price)) {
                                                        packages.setPackage_discount_price(package_discount_price);
                                                    } else {
                                                        packages.setPackage_price(package_price);
                                                        packages.setPackage_discount_price(package_discount_price);
                                                    }
                                                }

                                                if (object.has("package_name") && !object.isNull("package_name")) {
                                                    packages.setPackage_name(object.getString("package_name"));
                                                }

                                                if (object.has("package_for") && !object.isNull("package_for")) {
                                                    packages.setPackage_for("Package For : " + object.getString("package_for"));
                                                }

                                                // The expert name goes into the same setter the
                                                // service-provider request uses for the salon name;
                                                // only the prefix tells the two apart.
                                                if (object.has("expert_name") && !object.isNull("expert_name")) {
                                                    packages.setPackage_salon_name("Expert : " + object.getString("expert_name"));
                                                }

                                                expertPackagesList.add(packages);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getActivity(),
                                                    "Error: " + e.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    }

                                    // notify data changes to list adapater
                                    eAdapter.notifyDataSetChanged();

                                } else {
                                    hidepDialog();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // hide the progress dialog
                        hidepDialog();
                        handleVolleyError(volleyError);
                    }
                });

        // Same single-attempt policy as the other requests: one try with a 20 second timeout.
        jsonExpertPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonExpertPackageListArrayRequest);
    }

    /**
     * Chooses the error label's text from the Volley error class. The order of the instanceof
     * tests matters: in Volley, NoConnectionError is a subclass of NetworkError, so testing it
     * first gives it the timeout text. If the NetworkError test came first, NoConnectionError
     * would get the network text.
     */
    private void handleVolleyError(VolleyError error) {
        // The label is made visible before any text is chosen. The last branch sets no text, so in
        // that case the label shows whatever it already held (the layout's text or an earlier
        // request's message).
        volly_error.setVisibility(View.VISIBLE);
        if (error instanceof TimeoutError ||
                error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            // This dismiss repeats the caller's hidepDialog call; the isShowing guard makes the
            // second call do nothing.
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {
            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // VolleyLog.d writes only when Volley's debug logging is switched on, so in that case
            // the toast may be the only visible trace of this error.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Opens the full list for the section whose "see more" label was tapped; any other view id
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.admin_see_more:
                startActivity(new Intent(getActivity(), AllAdminPackages.class));
                break;
            case R.id.service_pro_see_more:
                startActivity(new Intent(getActivity(), AllServiceProPackages.class));
                break;
            case R.id.expert_see_more:
                startActivity(new Intent(getActivity(), AllExpertPackages.class));
                break;
        }
    }

    /**
     * Logging out the user.
     * Clears the login flag and the stored user and cart data,
     * then opens the login screen.
     * */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
