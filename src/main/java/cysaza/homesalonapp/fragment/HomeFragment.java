/*
 * Builds the home screen for a logged-in user: a swipeable banner pager with page dots, a vertical
 * list of service main categories, and, for customers only, a floating action menu that leads to
 * membership and gift card screens. onCreateView checks the session first, then wires the views
 * and starts Volley requests. Their listeners fill the shared bannerList and
 * serviceMainCategoryList fields and notify the adapters that wrap those same lists. One progress
 * dialog serves every request, and any response or error hides it, so it closes when the first
 * concurrent request finishes. The membership check stores memberShipCardId and chooses which
 * floating button shows; onClick later hands that id to the packages screen.
 */
package cysaza.homesalonapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.ServiceMainCategoryAdapter;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.homeFrag.BannerPackages;
import cysaza.homesalonapp.homeFrag.ServiceSubCategory;
import cysaza.homesalonapp.homeFrag.giftCards.GiftCardsActivity;
import cysaza.homesalonapp.homeFrag.memberShipCards.MemberShipCardsActivity;
import cysaza.homesalonapp.homeFrag.memberShipCards.MemberShipPackagesActivity;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.Banner;
import cysaza.homesalonapp.model.ServiceMainCategory;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns a fresh instance with no arguments. The fragment reads no arguments, so nothing else
     * needs to be set up here.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Log tag used by the request listeners and by handleVolleyError.
     */
    private static String TAG = ExpertFragment.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * A BannerViewPagerAdapter that holds bannerList itself. New banners appear only by adding to
     * that list and then calling notifyDataSetChanged on this adapter.
     */
    private PagerAdapter bAdapter;
    /**
     * Error text view. handleVolleyError makes it visible and sets its message, and nothing in
     * this fragment hides it again.
     */
    private TextView volly_error;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    /**
     * Shared by reference with the banner adapter. The banner request's listener appends to it.
     */
    private List<Banner> bannerList = new ArrayList<>();
    /**
     * Backing list for ServiceMainCategoryAdapter, filled by the category request's listener.
     */
    private List<ServiceMainCategory> serviceMainCategoryList = new ArrayList<>();
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * A single dialog shared by all requests. See showpDialog and hidepDialog for how overlapping
     * calls are handled.
     */
    private ProgressDialog pDialog;
    private SessionManager session;
    ConnectionDetector cd;
    /**
     * Section hidden when there is no connection while the view is being created.
     */
    LinearLayout linear_serviceA;
    AlertDialogManager alert = new AlertDialogManager();
    private FloatingActionsMenu fabmenu;
    private FrameLayout frameLayout;
    private FloatingActionButton membershipCards, membershipPackages, giftCards;
    /**
     * Membership card type id as text. It is set only when the membership check answers with error
     * code 2. Otherwise it stays null, and that null is passed on to MemberShipPackagesActivity.
     */
    String memberShipCardId;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // SQLite handlers for user and cart data
        db = new SQLiteHandler(getActivity());
        db_cart = new SQLiteCartHandler(getActivity());

        // Session manager
        session = new SessionManager(getActivity());


        // A logged-out user has the session flag, user table and cart cleared and is sent to the
        // login screen. Returning here skips all setup below, so cd, pDialog and the views stay
        // uninitialized for this instance.
        if (!session.isLoggedIn()) {
            logoutUser();
            return rootView;
        }
        // creating connection detector class instance
        cd = new ConnectionDetector(getActivity());

        volly_error = (TextView) rootView.findViewById(R.id.volly_errors);
        linear_serviceA = (LinearLayout) rootView.findViewById(R.id.linear_serviceA);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        fabmenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        membershipCards = (FloatingActionButton) rootView.findViewById(R.id.membershipCards);
        membershipPackages = (FloatingActionButton) rootView.findViewById(R.id.membershipPackages);
        giftCards = (FloatingActionButton) rootView.findViewById(R.id.giftCards);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.fab_frame_layout);

        // clientType decides which parts appear. Customers get the floating menu and the
        // membership check; experts and service providers get the menu frame hidden. Any other
        // value leaves the frame as the layout set it.
        HashMap<String, String> user = db.getUserDetails();
        String clientType = user.get("clientType");
        switch (clientType) {
            case "customer":
                frameLayout.setVisibility(View.VISIBLE);
                setupFab();
                // Only customers run the membership check, which fills memberShipCardId for
                // onClick.
                makeJsonCheckMemberShipCardsArrayRequest();
                break;
            case "expert":
                frameLayout.setVisibility(View.GONE);

                break;
            case "service_provider":
                frameLayout.setVisibility(View.GONE);
                break;
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The adapter wraps the bannerList field, which outlives the view. Clearing it and
        // notifying before the request runs stops a recreated view from showing the old banners
        // followed by a second copy.
        bAdapter = new BannerViewPagerAdapter(getActivity(), bannerList);
        viewPager.setAdapter(bAdapter);
        bannerList.clear();
        bAdapter.notifyDataSetChanged();
        CirclePageIndicator mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        assert mIndicator != null;
        // The indicator is bound after the pager has its adapter, and its dots follow the
        // adapter's count.
        mIndicator.setViewPager(viewPager);
        // Started only now, because the listener calls bAdapter.notifyDataSetChanged and needs the
        // adapter to exist.
        makeJsonBannerListArrayRequest();

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_by_service_main_category);
        // The list's size does not depend on its contents, so adapter changes skip a full relayout
        // of the RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ServiceMainCategoryAdapter(getActivity(), serviceMainCategoryList);
        // Nested scrolling is turned off, so the list does not join nested scroll dispatch with a
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // Cleared for the same reason as bannerList, so a recreated view does not append a second
        // copy of the categories.
        serviceMainCategoryList.clear();
        makeJsonServiceMainCategoryListArrayRequest();

        // Taps read the category id and name from the tapped row's TextViews, not from
        // serviceMainCategoryList. The row layout must therefore hold views with these ids showing
        // the values the adapter bound.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Connectivity is checked at tap time. Without a connection only the alert shows
                // and no activity starts.
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(),
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    // Internet Connection is present
                    // Start Category List Activity
                    Intent i = new Intent(getActivity(), ServiceSubCategory.class);

                    // Get category details
                    String service_main_category_id = ((TextView) view.findViewById(R.id.service_main_category_id)).getText().toString();
                    String service_main_category_name = ((TextView) view.findViewById(R.id.service_main_category_name)).getText().toString();

                    // Starting category activity
                    i.putExtra("service_main_category_id", service_main_category_id);
                    // The id and name go to ServiceSubCategory as plain string extras.
                    i.putExtra("service_main_category_name", service_main_category_name);
                    startActivity(i);
                }
            }
        }));

        // The requests are already queued by this point. This check only alerts and hides
        // linear_serviceA, and the requests' error listeners still run and fill volly_error.
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            alert.showAlertDialog(getActivity(),
                    "Internet Connection Error",
                    "Please connect to working Internet connection", false);
            linear_serviceA.setVisibility(View.GONE);

        }

        return rootView;
    }

    /**
     * An inner class, so the click listener can call the fragment's getActivity and startActivity.
     * Each page is built from bannersItems at its position.
     */
    public class BannerViewPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<Banner> bannersItems;
        /**
         * Image loader taken from the app-wide AppController singleton and used by every page's
         * NetworkImageView.
         */
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // constructor
        public BannerViewPagerAdapter(Context context, List<Banner> bannersItems) {
            this.context = context;
            this.bannersItems = bannersItems;
        }

        @Override
        public int getCount() {
            // The count follows the live list, so any change to it must be followed by
            // notifyDataSetChanged.
            return this.bannersItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself, so a page matches its object by
            // identity. The cast assumes banner_row's root is a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The inflater is looked up from the stored context each time a page is created.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.banner_row, container,
                    false);
            NetworkImageView banner_image = (NetworkImageView) itemView.findViewById(R.id.banner_image);
            TextView banner_id = (TextView) itemView.findViewById(R.id.banner_id);
            // Loads the URL the banner request stored, with its whitespace already replaced by
            // %20.
            banner_image.setImageUrl(bannersItems.get(position).getBanner_image(), imageLoader);
            banner_id.setText(bannersItems.get(position).getBanner_id());
            // getBanner_id holds the JSON "link" field, set by the banner request. For example, a
            // banner with link "summer" sends "summer" as the banner_link extra to BannerPackages.
            final String banner_link = bannersItems.get(position).getBanner_id();
            banner_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start Banner Package activity
                    Intent i = new Intent(getActivity(), BannerPackages.class);

                    // Starting banner activity
                    i.putExtra("banner_link", banner_link);
                    startActivity(i);
                }
            });


            // The page is added to the container and the same view is returned, which is what lets
            // isViewFromObject match it by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view returned by instantiateItem. The cast again assumes a
            // LinearLayout root.
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Shows the dialog only if it is not already showing, so several requests starting together
     * open it once.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only if showing, so the repeated calls from listeners and handleVolleyError do
     * nothing after the first.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Asks the server whether the customer already has a membership card and adjusts the floating
     * buttons to match.
     */
    private void makeJsonCheckMemberShipCardsArrayRequest() {

        HashMap<String, String> user = db.getUserDetails();
        // The user detail stored under "post" is sent as the customer id.
        final String clientID = user.get("post");
        showpDialog();
        // POSTed as form data with a 500000 ms timeout and no retries, queued under the tag
        // req_check_membership_card.
        StringRequest checkMemberShipCardAReq = new StringRequest(Request.Method.POST,
                "https://salon-api.example/json/insert_member_card.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // Code 1 means no card: the cards button shows so one can be obtained. Code 2
                    // means a card exists: the packages button shows and meb_card_type_id is kept,
                    // so 3 becomes memberShipCardId "3". Any other code leaves both buttons as
                    // they were.
                    int error = jsonObject.getInt("error");
                    if (error == 1) {
                        // Member ship Card ID not present
                        membershipPackages.setVisibility(View.GONE);
                        membershipCards.setVisibility(View.VISIBLE);

                    } else if (error == 2) {
                        membershipPackages.setVisibility(View.VISIBLE);

                        membershipCards.setVisibility(View.GONE);
                        // Member ship Card ID present
                        int meb_card_type_id = jsonObject.getInt("meb_card_type_id");
                        memberShipCardId = String.valueOf(meb_card_type_id);

                    }
                } catch (JSONException e) {
                    // Reached on malformed JSON or a missing "error" or "meb_card_type_id" key.
                    // Button visibility stays as it was before the response.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // On failure both membership buttons are hidden, leaving only the gift cards
                // button in the menu.
                handleVolleyError(error);
                membershipPackages.setVisibility(View.GONE);
                membershipCards.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form-encoded POST body. clientID is captured as final when the
                // request is built.
                HashMap<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("cust_id", clientID);
                return requestParams;
            }

        };
        // Changing the time duration
        checkMemberShipCardAReq.setRetryPolicy(new DefaultRetryPolicy(500000/*time duration*/,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().
                addToRequestQueue(checkMemberShipCardAReq, "req_check_membership_card");
    }

    /**
     * Fetches the banner list with a GET, using a 500000 ms timeout and no retries, and appends
     * each entry to bannerList.
     */
    private void makeJsonBannerListArrayRequest() {
        // Showing progress dialog before making http request
        showpDialog();
        // Creating volley request obj
        JsonArrayRequest bannerListAReq = new JsonArrayRequest("https://salon-api.example/json/list_banner.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Check for empty response
                        if (response != null && response.length() > 0) {
                            // A null or empty array only hides the dialog, and the pager stays
                            // empty.
                            Log.d(TAG, response.toString());
                            // Hiding progress dialog
                            hidepDialog();
                            // Each element is parsed on its own, and the adapter is notified once
                            // after the loop.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject banner = response.getJSONObject(i);
                                    Banner banner_list = new Banner();
                                    // A missing or null "link" leaves the id unset, but the banner
                                    // is still added.
                                    if (banner.has("link")
                                            && !banner.isNull("link")) {
                                        banner_list.setBanner_id(banner.getString("link"));
                                    }
                                    if (banner.has("image") && !banner.isNull("image")) {
                                        String image = banner.getString("image");
                                        // Every whitespace character, including tabs and newlines,
                                        // becomes %20. For example, "hair cut.jpg" becomes
                                        // "hair%20cut.jpg".
                                        image = image.replaceAll("\\s", "%20");
                                        banner_list.setBanner_image(image);
                                    }
                                    // adding banner to the banner list
                                    bannerList.add(banner_list);
                                } catch (JSONException e) {
                                    // A malformed element is skipped with a toast. The loop goes
                                    // on, and the banners already added remain.
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(),
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // notifying the adapter about the updated list
                            bAdapter.notifyDataSetChanged();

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
        // Changing the time duration
        bannerListAReq.setRetryPolicy(new DefaultRetryPolicy(500000/*time duration*/,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(bannerListAReq);
    }

    /**
     * Fetches the service main categories with a GET, using a 20000 ms timeout and no retries, and
     * appends them to serviceMainCategoryList.
     */
    private void makeJsonServiceMainCategoryListArrayRequest() {
        // Showing progress dialog before making http request
        showpDialog();
        // Creating volley request obj
        JsonArrayRequest serviceMainCategoryListAReq = new JsonArrayRequest("https://salon-api.example/json/list_service_cat.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Check for empty response
                        if (response != null && response.length() > 0) {
                            // The dialog is hidden only once a non-empty array arrives; a null or
                            // empty one takes the else branch.
                            Log.d(TAG, response.toString());
                            // Hiding progress dialog
                            hidepDialog();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    ServiceMainCategory serviceMainCategory = new ServiceMainCategory();

                                    // Image URLs get the same whitespace-to-%20 replacement as
                                    // banners.
                                    if (jsonObject.has("image")
                                            && !jsonObject.isNull("image")) {
                                        String image = jsonObject.getString("image");
                                        image = image.replaceAll("\\s", "%20");
                                        serviceMainCategory.setService_main_category_image(image);
                                    }
                                    if (jsonObject.has("cat_id")
                                            && !jsonObject.isNull("cat_id")) {
                                        serviceMainCategory.setService_main_category_id(jsonObject.getString("cat_id"));
                                    }
                                    if (jsonObject.has("name")
                                            && !jsonObject.isNull("name")) {
                                        serviceMainCategory.setService_main_category_name(jsonObject.getString("name"));
                                    }

                                    // Added even when some fields were missing, so a row can show
                                    // blank values.
                                    serviceMainCategoryList.add(serviceMainCategory);
                                } catch (JSONException e) {
                                    // A malformed element is skipped with a toast, and parsing
                                    // goes on with the next one.
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(),
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // notifying the adapter about the updated list
                            mAdapter.notifyDataSetChanged();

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
        // Changing the time duration
        serviceMainCategoryListAReq.setRetryPolicy(new DefaultRetryPolicy(20000/*time duration*/,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(serviceMainCategoryListAReq);
    }

    /**
     * Maps the Volley error type to a message in volly_error. In Volley, NoConnectionError is a
     * subclass of NetworkError, so testing it first gives it the timeout text instead of the
     * network text.
     */
    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            volly_error.setText(R.string.error_timeout);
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
            // Any other error type is logged, and its raw message is shown as a toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getActivity(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();

        }

    }

    /**
     * Sets up the customer floating menu. The frame's background acts as a dim layer over the
     * screen while the menu is open.
     */
    public void setupFab() {
        // Starts fully transparent, so the frame shows no dimming until the menu expands.
        frameLayout.getBackground().setAlpha(0);

        fabmenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // alpha 150 is about 60% opaque.
                frameLayout.getBackground().setAlpha(150);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the dimmed frame closes the menu. That triggers
                        // onMenuCollapsed, which clears the dimming and this listener.
                        fabmenu.collapse();

                        // Consume the event.
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                // Resets the frame to transparent. Removing the touch listener afterwards lets
                // touches reach the views below again.
                frameLayout.getBackground().setAlpha(0);

                // Clear the touch listener.
                frameLayout.setOnTouchListener(null);
            }
        });

        // The fragment is the click listener for all three buttons, and onClick tells them apart
        // by view id.
        membershipPackages.setOnClickListener(this);
        membershipCards.setOnClickListener(this);
        giftCards.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // clientType is read again on every click, and only "customer" starts a screen.
        HashMap<String, String> user = db.getUserDetails();
        String clientType = user.get("clientType");
        switch (view.getId()) {
            case R.id.membershipPackages:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(),
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    switch (clientType) {
                        case "customer":
                            Intent memberShipPackagesActivity = new Intent(getActivity(), MemberShipPackagesActivity.class);
                            // memberShipCardId is null if the membership check has not yet
                            // answered, failed, or did not return code 2.
                            memberShipPackagesActivity.putExtra("memberShipCardId",memberShipCardId);
                            startActivity(memberShipPackagesActivity);

                            break;
                    }
                }
                break;
            case R.id.membershipCards:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(),
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    switch (clientType) {
                        case "customer":
                            Intent memberShipCardsActivity = new Intent(getActivity(), MemberShipCardsActivity.class);
                            startActivity(memberShipCardsActivity);

                            break;
                    }
                }
                break;
            case R.id.giftCards:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(getActivity(),
                            "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    switch (clientType) {
                        case "customer":
                            Intent giftCardsActivity = new Intent(getActivity(), GiftCardsActivity.class);
                            startActivity(giftCardsActivity);

                            break;
                    }
                }
                break;
        }
    }

    /**
     * Logging out the user. Clears the login flag and the stored
     * user and cart data, then opens the login screen.
     */
    private void logoutUser() {
        // Clears the login flag, then the stored user and cart data, then opens the login screen.
        // The hosting activity is not finished here.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

}
