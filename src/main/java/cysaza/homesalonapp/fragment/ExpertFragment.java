/*
 * Shows a list of salon experts in a RecyclerView, loaded as a JSON array through Volley and
 * filtered by three tabs: all, male and female. onCreateView checks the login session, wires the
 * views and queues the unfiltered request. When online, each tab click cancels this fragment's
 * pending requests, clears the shared expertList and queues the matching request. Each response
 * listener parses up to ten entries into ExpertService objects and refreshes the adapter, while a
 * progress dialog covers the wait and handleVolleyError turns failures into a message. Tapping a
 * row opens ExpertPackages with values read from that row, and the see-more links open the
 * full-list screens once at least five experts are loaded.
 */
package cysaza.homesalonapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.ExepertServiceAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.expertFrag.AllExperts;
import cysaza.homesalonapp.expertFrag.ExpertPackages;
import cysaza.homesalonapp.expertFrag.FemaleExperts;
import cysaza.homesalonapp.expertFrag.MaleExperts;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ExpertService;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class ExpertFragment extends Fragment implements View.OnClickListener {
    /**
     * Used both as the log tag and as the prefix of requestTag.
     */
    private static String TAG = ExpertFragment.class.getSimpleName();
    // Tags this fragment's requests, so a tab switch or onDestroy cancels only its own.
    private final String requestTag = TAG + "@" + Integer.toHexString(hashCode());
    /**
     * volly_error shows the text chosen by handleVolleyError; of the three see-more links, only
     * the one for the selected tab is visible at a time.
     */
    private TextView volly_error, allExpert_see_more, maleExpert_see_more, femaleExpert_see_more;
    /**
     * Both sections are hidden together by onCreateView when the startup connectivity check fails.
     */
    LinearLayout linear_expertA, linear_expertB;
    // Stored all Datas
    private List<ExpertService> expertList = new ArrayList<>();
    RecyclerView eRecyclerView;
    /**
     * Built on expertList; tab switches and the response listeners call notifyDataSetChanged on it
     * after they change that list.
     */
    RecyclerView.Adapter eAdapter;
    RecyclerView.LayoutManager eLayoutManager;

    /**
     * Shared by the no-connection alerts raised in onCreateView, in the row tap listener and in
     * onClick.
     */
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;

    /**
     * Made non-cancelable in onCreateView, so once shown it stays up until a response or error
     * listener hides it.
     */
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    /**
     * The three filter tabs; the selected one gets background #EEEEEE and the other two get
     * #FFFFFF.
     */
    private RelativeLayout relative_for_male, relative_for_female, relative_for_all;

    /**
     * Takes no arguments, and the fragment reads no arguments Bundle, so callers pass nothing.
     */
    public static ExpertFragment newInstance() {
        return new ExpertFragment();
    }

    /**
     * Builds the layout and, when logged in, wires the tabs, links and list, queues the unfiltered
     * request and warns if offline. onClick and the row listener depend on the fields assigned
     * here, such as cd, pDialog and the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before the login check, so the logout path below still has a view to return.
        View rootView = inflater.inflate(R.layout.fragment_expert, container, false);
        // SqLite database handler
        db = new SQLiteHandler(getActivity());
        // db, db_cart and session are created ahead of the login check because logoutUser calls
        // into all three.
        db_cart = new SQLiteCartHandler(getActivity());

        // session manager
        session = new SessionManager(getActivity());

        // A logged-out session triggers logout and opens the login screen. The empty view is
        // returned at once.
        if (!session.isLoggedIn()) {
            // This happens before any listener is attached, so the returned layout has no working
            // tabs, links or rows, and no request is queued.
            logoutUser();
            return rootView;
        }

        cd = new ConnectionDetector(getActivity());

        volly_error = (TextView) rootView.findViewById(R.id.volly_errors);
        linear_expertA = (LinearLayout) rootView.findViewById(R.id.linear_expertA);
        linear_expertB = (LinearLayout) rootView.findViewById(R.id.linear_expertB);

        // One dialog per view creation, reused by showpDialog and hidepDialog for all three
        // requests.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        relative_for_male = (RelativeLayout) rootView.findViewById(R.id.relative_for_male);
        relative_for_female = (RelativeLayout) rootView.findViewById(R.id.relative_for_female);
        relative_for_all = (RelativeLayout) rootView.findViewById(R.id.relative_for_all);

        relative_for_male.setOnClickListener(this);
        relative_for_female.setOnClickListener(this);
        relative_for_all.setOnClickListener(this);

        // The initial state matches the unfiltered request queued below: the all tab is
        // highlighted and only its see-more link is visible.
        relative_for_all.setBackgroundColor(Color.parseColor("#EEEEEE"));
        relative_for_male.setBackgroundColor(Color.parseColor("#FFFFFF"));
        relative_for_female.setBackgroundColor(Color.parseColor("#FFFFFF"));

        allExpert_see_more = (TextView) rootView.findViewById(R.id.allExpert_see_more);
        maleExpert_see_more = (TextView) rootView.findViewById(R.id.maleExpert_see_more);
        femaleExpert_see_more = (TextView) rootView.findViewById(R.id.femaleExpert_see_more);

        allExpert_see_more.setVisibility(View.VISIBLE);
        maleExpert_see_more.setVisibility(View.GONE);
        femaleExpert_see_more.setVisibility(View.GONE);

        // All three links share onClick with the tabs; only the visible link can be tapped.
        allExpert_see_more.setOnClickListener(this);
        maleExpert_see_more.setOnClickListener(this);
        femaleExpert_see_more.setOnClickListener(this);

        eRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_expert);
        // A fixed size means adapter changes do not resize the RecyclerView; nested scrolling is
        // turned off just below, so the list scrolls with its parent instead of on its own.
        eRecyclerView.setHasFixedSize(true);

        eLayoutManager = new LinearLayoutManager(getActivity());

        eRecyclerView.setLayoutManager(eLayoutManager);
        // The adapter is given expertList, which the response listeners fill in later.
        eAdapter = new ExepertServiceAdapter(getActivity(), expertList);
        eRecyclerView.setNestedScrollingEnabled(false);
        eRecyclerView.setAdapter(eAdapter);

        // A request still pending from an earlier view is cancelled and the list cleared, so it
        // holds only the latest response. The onClick cases do the same before switching filters.
        AppController.getInstance().getRequestQueue().cancelAll(requestTag);
        expertList.clear();
        // Queued even when offline; the request then fails and its error listener reports it
        // through handleVolleyError.
        makeJsonExpertListArrayRequest();

        // Row taps are caught by a touch listener instead of inside the adapter. The values sent
        // come from the tapped row's own TextViews, not from expertList.
        eRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // With no connection, a tap only shows the alert and opens nothing.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(getActivity(), "Internet Connection Error",
                            "Please connect to working Internet connection", false);

                } else {
                    Intent i = new Intent(getActivity(), ExpertPackages.class);
                    // If the row has no view with one of these ids, findViewById returns null and
                    // the getText call throws NullPointerException.
                    String main_id = ((TextView) view.findViewById(R.id.es_user_id)).getText().toString();
                    String main_mobile = ((TextView) view.findViewById(R.id.es_user_mobile)).getText().toString();
                    String current_day = ((TextView) view.findViewById(R.id.es_user_current_day)).getText().toString();
                    String es_user_name = ((TextView) view.findViewById(R.id.es_user_name)).getText().toString();
                    // passing parameters
                    i.putExtra("main_id", main_id);
                    // The receiving activity has to read these exact keys: main_id, main_mobile,
                    // current_day and es_user_name.
                    i.putExtra("main_mobile", main_mobile);
                    i.putExtra("current_day", current_day);
                    i.putExtra("es_user_name", es_user_name);
                    startActivity(i);
                }
            }
        }));
        // This check runs after the request is queued, so when offline both the alert and the
        // failed request's error text can appear; the two expert sections are hidden as well.
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);
            linear_expertA.setVisibility(View.GONE);
            linear_expertB.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * The isShowing guard makes a second call harmless. A tab switch can call this while the
     * dialog from a cancelled request is still up, because that request's listener will never hide
     * it.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Both error paths call this twice, once in the listener and once in handleVolleyError; the
     * guard makes the second call do nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Method to make json array request where response starts with [
     * <p/>
     * query for Expert list
     */
    private void makeJsonExpertListArrayRequest() {
        // Shown before queueing and hidden only by this request's listeners. If a tab switch
        // cancels the request, the dialog stays up until the next request's listener hides it.
        showpDialog();
        // GET request for the unfiltered list; the male and female methods below send the same
        // request with a for query value added.
        JsonArrayRequest jsonExpertListArrayRequest = new JsonArrayRequest("https://salonapi.example/json/list_expert.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog: expertList stays as the
                        // caller cleared it and the adapter is not notified.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

// Parsing json object response response will be a json array
                            for (int i = 0; i < response.length(); i++) {

                                // The try covers one entry. A JSONException shows a toast and the
                                // loop moves on to the next index. The failing entry is never
                                // added, because adding is the last step inside the try.
                                try {

                                    JSONObject object = response.getJSONObject(i);
                                    // Only indices 0 to 9 become rows. Later entries are still
                                    // fetched by getJSONObject but dropped, so a 25-entry response
                                    // gives 10 rows.
                                    if (i < 10) {
                                        ExpertService expertService = new ExpertService();


                                        // Each field is set only when its key is present and not
                                        // JSON null; an absent key leaves that ExpertService
                                        // property unset by this code.
                                        if (object.has("expert_id") && !object.isNull("expert_id")) {
                                            expertService.setEs_user_id(object.getString("expert_id"));
                                        }

                                        if (object.has("image") && !object.isNull("image")) {
                                            // Each whitespace character in the value becomes %20;
                                            // for example "img/a b.jpg" is stored as
                                            // "img/a%20b.jpg".
                                            String replaceSpace = object.getString("image").replaceAll("\\s", "%20");
                                            expertService.setEs_user_image(replaceSpace);
                                        }

                                        if (object.has("expert_name") && !object.isNull("expert_name")) {
                                            expertService.setEs_user_name(object.getString("expert_name"));
                                        }

                                        if (object.has("about_expert") && !object.isNull("about_expert")) {
                                            // The about_expert text is stored through
                                            // setEs_user_email.
                                            expertService.setEs_user_email(object.getString("about_expert"));
                                        }

                                        if (object.has("mobile") && !object.isNull("mobile")) {
                                            expertService.setEs_user_mobile(object.getString("mobile"));
                                        }

                                        // The branch is entered when either key holds a value. A
                                        // missing one reads as empty.
                                        if ((object.has("area") && !object.isNull("area")) || (object.has("city") && !object.isNull("city"))) {
                                            // Area "Sector 5" with city "Pune" gives "Sector 5 ,
                                            // Pune"; the same area with no city key gives "Sector
                                            // 5 , ".
                                            expertService.setEs_user_small_address(object.optString("area") + " , " + object.optString("city"));
                                        }

                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            expertService.setEs_user_current_day(object.getString("curunt_day"));
                                        }

                                        // The same curunt_day value also sets the status. Exactly
                                        // "closed To closed" or " To " calls
                                        // setEs_user_work_time1("Closed"); any other value, such
                                        // as "10:00 To 20:00", calls setEs_user_work_time("Open").
                                        // The comparison is exact and case-sensitive.
                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            String current_day = object.getString("curunt_day");
                                            if (current_day.equals("closed To closed") || current_day.equals(" To ")) {
                                                expertService.setEs_user_work_time1("Closed");
                                            } else {
                                                expertService.setEs_user_work_time("Open");
                                            }

                                        }

                                        // adding Expert to expert array
                                        expertList.add(expertService);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: "
                                            + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            // One notify after the loop covers all the rows appended by this
                            // response.
                            eAdapter.notifyDataSetChanged();
                        } else {
                            hidepDialog();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is hidden here and again inside handleVolleyError; the guard in
                // hidepDialog makes the second call do nothing.
                hidepDialog();
                handleVolleyError(error);

            }

        });
        // Adding the method to the queue by calling the method getInstance() of the singleton class and passing the requestObject
        jsonExpertListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously. The listeners fire later on the main thread and append
        // to the shared expertList, unless a tab switch has cancelled the request.
        AppController.getInstance().addToRequestQueue(jsonExpertListArrayRequest, requestTag);
    }

    /**
     * Method to Refresh json array request where response starts with [
     * <p/>
     * query for Male Expert list
     */
    private void makeJsonMaleExpertListArrayRequest() {
        // Same flow as the unfiltered request, but the server filters the list with for=male. The
        // onClick case has already cancelled older requests and cleared expertList before calling
        // this.
        showpDialog();
        JsonArrayRequest jsonMaleExpertListArrayRequest = new JsonArrayRequest("https://salonapi.example/json/list_expert.php?for=male",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            // Parsing json object response response will be a json array
                            for (int i = 0; i < response.length(); i++) {

                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    // As in the unfiltered request, only indices 0 to 9 are added
                                    // and any later entries are skipped.
                                    if (i < 10) {
                                        ExpertService expertService = new ExpertService();
                                        if (object.has("expert_id") && !object.isNull("expert_id")) {
                                            expertService.setEs_user_id(object.getString("expert_id"));
                                        }

                                        if (object.has("image") && !object.isNull("image")) {
                                            String replaceSpace = object.getString("image").replaceAll("\\s", "%20");
                                            expertService.setEs_user_image(replaceSpace);
                                        }

                                        if (object.has("expert_name") && !object.isNull("expert_name")) {
                                            expertService.setEs_user_name(object.getString("expert_name"));
                                        }

                                        if (object.has("about_expert") && !object.isNull("about_expert")) {
                                            expertService.setEs_user_email(object.getString("about_expert"));
                                        }

                                        if (object.has("mobile") && !object.isNull("mobile")) {
                                            expertService.setEs_user_mobile(object.getString("mobile"));
                                        }

                                        // A missing area or city reads as empty.
                                        if ((object.has("area") && !object.isNull("area")) || (object.has("city") && !object.isNull("city"))) {
                                            expertService.setEs_user_small_address(object.optString("area") + " , " + object.optString("city"));
                                        }

                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            expertService.setEs_user_current_day(object.getString("curunt_day"));
                                        }

                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            String current_day = object.getString("curunt_day");
                                            if (current_day.equals("closed To closed") || current_day.equals(" To ")) {
                                                expertService.setEs_user_work_time1("Closed");
                                            } else {
                                                expertService.setEs_user_work_time("Open");
                                            }

                                        }

                                        // adding Expert to expert array
                                        expertList.add(expertService);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: "
                                            + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            eAdapter.notifyDataSetChanged();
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

        // DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier. Here that
        // means a 500000 ms timeout and zero retries, so there is a single attempt. The unfiltered
        // and female requests use the same policy.
        jsonMaleExpertListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonMaleExpertListArrayRequest, requestTag);

    }

    /**
     * Method to Refresh json array request where response starts with [
     * <p/>
     * query for Female Expert list
     */

    private void makeJsonFeMaleExpertListArrayRequest() {
        // Same flow with for=female; it differs from the male method only in that query value.
        showpDialog();
        JsonArrayRequest jsonFeMaleExpertListArrayRequest = new JsonArrayRequest("https://salonapi.example/json/list_expert.php?for=female",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            // Parsing json object response response will be a json array
                            for (int i = 0; i < response.length(); i++) {

                                try {
                                    JSONObject object = response.getJSONObject(i);
                                    if (i < 10) {
                                        ExpertService expertService = new ExpertService();
                                        if (object.has("expert_id") && !object.isNull("expert_id")) {
                                            expertService.setEs_user_id(object.getString("expert_id"));
                                        }

                                        if (object.has("image") && !object.isNull("image")) {
                                            String replaceSpace = object.getString("image").replaceAll("\\s", "%20");
                                            expertService.setEs_user_image(replaceSpace);
                                        }

                                        if (object.has("expert_name") && !object.isNull("expert_name")) {
                                            expertService.setEs_user_name(object.getString("expert_name"));
                                        }

                                        if (object.has("about_expert") && !object.isNull("about_expert")) {
                                            expertService.setEs_user_email(object.getString("about_expert"));
                                        }

                                        if (object.has("mobile") && !object.isNull("mobile")) {
                                            expertService.setEs_user_mobile(object.getString("mobile"));
                                        }

                                        // A missing area or city reads as empty.
                                        if ((object.has("area") && !object.isNull("area")) || (object.has("city") && !object.isNull("city"))) {
                                            expertService.setEs_user_small_address(object.optString("area") + " , " + object.optString("city"));
                                        }

                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            expertService.setEs_user_current_day(object.getString("curunt_day"));
                                        }

                                        if (object.has("curunt_day") && !object.isNull("curunt_day")) {
                                            String current_day = object.getString("curunt_day");
                                            if (current_day.equals("closed To closed") || current_day.equals(" To ")) {
                                                expertService.setEs_user_work_time1("Closed");
                                            } else {
                                                expertService.setEs_user_work_time("Open");
                                            }

                                        }

                                        // adding Expert to expert array
                                        expertList.add(expertService);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error: "
                                            + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            eAdapter.notifyDataSetChanged();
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

        jsonFeMaleExpertListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonFeMaleExpertListArrayRequest, requestTag);

    }


    /**
     * Makes the error text visible and picks a string resource by the class of the Volley error.
     * Every branch hides the dialog. Errors matching no listed class get a short toast with their
     * message instead of new text.
     */
    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        // NoConnectionError is tested before NetworkError, its superclass in Volley, so a missing
        // connection gets the timeout text and not the network text.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof ServerError) {
            // Server errors show the same error_auth_failure string as authentication failures.
            volly_error.setText(R.string.error_auth_failure);
            hidepDialog();
        } else if (error instanceof NetworkError) {
            volly_error.setText(R.string.error_network);
            hidepDialog();
        } else if (error instanceof ParseError) {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        } else {
            // Reached by a plain VolleyError or any subclass not listed above; volly_error is
            // already visible and keeps whatever text it had before.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getActivity(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Handles the three tabs and the three see-more links. When offline, every click only shows
     * the alert, so no tab changes and no request is queued.
     */
    @Override
    public void onClick(View v) {
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(getActivity(), "Internet Connection Error",
                    "Please connect to working Internet connection", false);

        } else {
            // Ids not listed here fall through the switch with no action.
            switch (v.getId()) {

                // cancelAll runs before clear, so a late response for the old tab cannot append
                // rows to the list meant for the new one.
                case R.id.relative_for_all:
                    // Switching tabs cancels the pending request, clears the current list and
                    // requests the filtered one. The list stays empty until the response arrives.
                    AppController.getInstance().getRequestQueue().cancelAll(requestTag);
                    expertList.clear();
                    // Notified right after clearing, so the RecyclerView drops its old rows while
                    // the new request is in flight.
                    eAdapter.notifyDataSetChanged();
                    makeJsonExpertListArrayRequest();

                    // The highlight and link visibility change straight after queueing, so the new
                    // tab already looks selected while the list is still empty.
                    relative_for_all.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    relative_for_male.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    relative_for_female.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    allExpert_see_more.setVisibility(View.VISIBLE);
                    maleExpert_see_more.setVisibility(View.GONE);
                    femaleExpert_see_more.setVisibility(View.GONE);


                    break;
                case R.id.relative_for_male:
                    // Same cancel, clear, notify and request sequence as the all tab, using the
                    // male request.
                    AppController.getInstance().getRequestQueue().cancelAll(requestTag);
                    expertList.clear();
                    eAdapter.notifyDataSetChanged();
                    makeJsonMaleExpertListArrayRequest();

                    relative_for_male.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    relative_for_female.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    relative_for_all.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    allExpert_see_more.setVisibility(View.GONE);
                    maleExpert_see_more.setVisibility(View.VISIBLE);
                    femaleExpert_see_more.setVisibility(View.GONE);

                    break;
                case R.id.relative_for_female:
                    // Same sequence again, using the female request.
                    AppController.getInstance().getRequestQueue().cancelAll(requestTag);
                    expertList.clear();
                    eAdapter.notifyDataSetChanged();
                    makeJsonFeMaleExpertListArrayRequest();

                    relative_for_female.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    relative_for_male.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    relative_for_all.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    allExpert_see_more.setVisibility(View.GONE);
                    maleExpert_see_more.setVisibility(View.GONE);
                    femaleExpert_see_more.setVisibility(View.VISIBLE);

                    break;

                // A see-more link opens its full-list screen only when at least five rows are
                // loaded. With 4 rows the toast appears; with 5 to 10 the activity starts with no
                // extras.
                case R.id.allExpert_see_more:
                    if (expertList.size() < 5) {
                        Toast.makeText(getActivity(), "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(getActivity(), AllExperts.class);
                        startActivity(i);
                    }
                    break;
                case R.id.maleExpert_see_more:
                    // The size checked is whatever is loaded at that moment; a tap while the male
                    // request is pending sees the cleared list of size 0 and shows the toast.
                    if (expertList.size() < 5) {
                        Toast.makeText(getActivity(), "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(getActivity(), MaleExperts.class);
                        startActivity(i);
                    }
                    break;
                case R.id.femaleExpert_see_more:
                    // Same five-row threshold as the other two links.
                    if (expertList.size() < 5) {
                        Toast.makeText(getActivity(), "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(getActivity(), FemaleExperts.class);
                        startActivity(i);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The base class call comes first; cancelAll then stops this fragment's tagged requests.
        // Volley delivers no callback for a cancelled request, so no listener touches the adapter
        // or views afterwards.
        super.onDestroy();
        AppController.getInstance().getRequestQueue().cancelAll(requestTag);
    }

    /**
     * Called from onCreateView when the session is not logged in. It clears the login flag, calls
     * deleteUsers and deleteAllProducts, then starts LoginActivity. Nothing here finishes the
     * hosting activity.
     */
    private void logoutUser() {
        // The flag is cleared before the delete calls, so a later isLoggedIn check fails even if
        // one of those calls throws.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);

    }
}
