/*
 * Shows the membership packages for one card and lets a logged-in customer book one. onCreate
 * checks the session, sets up the toolbar, progress dialog and RecyclerView, then fetches the
 * package list for the card id passed in the intent. The response listener fills
 * memberShipPackagesList, which the inner adapter renders. Touching a row's booking area reads the
 * stored user; for a customer it posts to a date-check endpoint, and on success code 1 it either
 * writes the package into the cart database and opens ServiceActivity, or opens
 * MemberShipPackagesNext when the row's checkbox is unchecked. Network failures from both requests
 * go through handleVolleyError.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.MemberShipPackages;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

public class MemberShipPackagesActivity extends ActionBarActivity {
    private static String TAG = MemberShipPackagesActivity.class.getSimpleName();

    private TextView volly_error;
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    LinearLayout linear_serviceA;
    ConnectionDetector cd;
    /**
     * The adapter gets this same list instance, so the response listener appends to it and then
     * notifies the adapter. Assigning a new list here instead of adding to it would leave the
     * adapter showing the old one.
     */
    private List<MemberShipPackages> memberShipPackagesList = new ArrayList<>();
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Read from the intent extra in onCreate. It is used both as the id query parameter of the
     * list request and as card_type_id in the booking check. If the extra is absent it is null.
     */
    String memberShipCardId;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_packages);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // The session check comes before any view lookup. logoutUser clears the user and cart
        // tables and finishes the activity, and the return stops onCreate from building views and
        // sending a request for it.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("MemberShip Packages");
        cd = new ConnectionDetector(this);

        volly_error = (TextView) findViewById(R.id.volly_errors);
        linear_serviceA = (LinearLayout) findViewById(R.id.linear_serviceA);
        // The dialog is not cancelable and is shared by the list request and the booking check
        // through showpDialog and hidepDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        memberShipCardId = getIntent().getStringExtra("memberShipCardId");

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_membershipPackages);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is created while the list is still empty. Rows appear only after the
        // response listener adds packages and calls notifyDataSetChanged.
        mAdapter = new MemberShipPackageAdapter(this, memberShipPackagesList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // The request is sent last because its listener uses mAdapter, which must already exist
        // when the response arrives.
        makeJsonMemberShipPackagesListArrayRequest();
    }

    /**
     * The isShowing guard makes repeated calls harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Several paths call this twice, for example onErrorResponse and then handleVolleyError. The
     * isShowing check turns the second call into a no-op.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * GETs a JSON array of packages for memberShipCardId. Each element becomes a
     * MemberShipPackages with the fixed image URL, an optional id and name, and a Servi list built
     * from its Package_detail array. A JSONException is caught per element, so a bad element is
     * dropped with a toast while the rest are still parsed. A null or empty array only hides the
     * dialog and leaves the list empty.
     */
    private void makeJsonMemberShipPackagesListArrayRequest() {
        showpDialog();
        JsonArrayRequest jsonMemberShipPackagesListArrayRequest = new JsonArrayRequest("https://homesalon.example/json/list_member_package.php?id=" + memberShipCardId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    MemberShipPackages memberShipPackages_list = new MemberShipPackages();
                                    // Every package gets this same folder URL with no file name
                                    // appended. It is later copied into the hidden image TextView
                                    // and from there into the cart.
                                    String imageUrl = "http://homesalon.example/administrator/images/services/";
                                    memberShipPackages_list.setMemberPack_image(imageUrl);

                                    // The has plus isNull check skips fields that are absent or
                                    // JSON null, so their setters are simply not called.
                                    if (obj.has("package_id") && !obj.isNull("package_id")) {
                                        memberShipPackages_list.setMemberPack_id(obj.getString("package_id"));
                                    }
                                    if (obj.has("package_name") && !obj.isNull("package_name")) {
                                        memberShipPackages_list.setMemberPack_name(obj.getString("package_name"));
                                    }
                                    List<MemberShipPackages.Servi> serviList = new ArrayList<>();
                                    // getJSONArray throws when Package_detail is missing or is not
                                    // an array. The catch below then drops the whole package, not
                                    // just its services.
                                    JSONArray jsonArray_service = obj.getJSONArray("Package_detail");
                                    for (int j = 0; j < jsonArray_service.length(); j++) {
                                        JSONObject objservice = jsonArray_service.getJSONObject(j);

                                        MemberShipPackages.Servi serviList_item = new MemberShipPackages.Servi();
                                        if (objservice.has("service_name") && !objservice.isNull("service_name")) {
                                            serviList_item.setMemberPack_service_name(objservice.getString("service_name"));
                                        }
                                        if (objservice.has("detail") && !objservice.isNull("detail")) {
                                            serviList_item.setMemberPack_service_detail(objservice.getString("detail"));
                                        }
                                        serviList.add(serviList_item);
                                    }
                                    memberShipPackages_list.setServiList(serviList);

                                    // The package is added only after its service list parses
                                    // fully, so a failing element never appears half-built.
                                    memberShipPackagesList.add(memberShipPackages_list);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MemberShipPackagesActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            // A single refresh after the loop covers every package added in this
                            // response.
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

        // Adding request to request queue
        jsonMemberShipPackagesListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set above gives a 50 * 10000 = 500000 ms (500 s) timeout with 0
        // retries, so a slow server yields one long wait and then a single TimeoutError.
        AppController.getInstance().addToRequestQueue(jsonMemberShipPackagesListArrayRequest);
    }

    /**
     * Shows the error TextView and picks its message by error subclass. TimeoutError and
     * NoConnectionError are tested before NetworkError because in Volley NoConnectionError extends
     * NetworkError and would otherwise match that branch. Any other error is logged and toasted,
     * while the TextView is made visible with whatever text it already had.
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
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    //  logout user
    private void logoutUser() {
        // The login flag, stored users and all cart rows are cleared before LoginActivity starts.
        // finish() removes this screen, so Back from the login screen does not return here.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(MemberShipPackagesActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the Back key.
            case android.R.id.home:
                super.onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Holds the activity's list by reference, so getItemCount and onBindViewHolder always see the
     * latest contents.
     */
    private class MemberShipPackageAdapter extends RecyclerView.Adapter<MemberShipPackageAdapter.ViewHolder> {
        private Context context;
        private List<MemberShipPackages> packagesItems;

        public MemberShipPackageAdapter(Context context, List<MemberShipPackages> packagesItems) {
            this.context = context;
            this.packagesItems = packagesItems;

        }

        @Override
        public MemberShipPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_packages_row, parent, false);
            return new MemberShipPackageAdapter.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MemberShipPackageAdapter.ViewHolder holder, final int position) {
            // - get data from your itemsData at this position
            // - replace the contents of the view with that itemsData
            final MemberShipPackages packages_list = packagesItems.get(position);
            holder.memberPack_name.setText(packages_list.getMemberPack_name());
            // Builds one text block per package: each service gives a bulleted name line, its
            // detail line and a blank line. Two services therefore give two such groups. A service
            // with no name or detail set appends "null" through string concatenation.
            StringBuffer stringBuffer = new StringBuffer();
            for (MemberShipPackages.Servi servi : packagesItems.get(position).getServiList())
                stringBuffer.append("\u25CF " + servi.getMemberPack_service_name() + " \u25CF\n" + servi.getMemberPack_service_detail() + "\n\n");
            holder.memberPack_service_name.setText(stringBuffer);
            // These three TextViews carry the package id, name and image URL in the row itself.
            // The touch handler reads them back by view id instead of going through the list.
            holder.book_memberPack_id.setText(packages_list.getMemberPack_id());
            holder.book_memberPack_name.setText(packages_list.getMemberPack_name());
            holder.book_memberPack_image.setText(packages_list.getMemberPack_image());

        }

        // total count of items in the list
        @Override
        public int getItemCount() {
            return packagesItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView memberPack_name, memberPack_service_name;
            private RelativeLayout relative_memberPack_book;
            public TextView book_memberPack_id, book_memberPack_name, book_memberPack_image;
            private CheckBox checkbox_addService;

            public ViewHolder(View itemView) {
                super(itemView);
                memberPack_name = (TextView) itemView.findViewById(R.id.memberPack_name);
                memberPack_service_name = (TextView) itemView.findViewById(R.id.memberPack_service_name);
                checkbox_addService = (CheckBox) itemView.findViewById(R.id.checkbox_addService);

                book_memberPack_id = (TextView) itemView.findViewById(R.id.book_memberPack_id);
                book_memberPack_name = (TextView) itemView.findViewById(R.id.book_memberPack_name);
                book_memberPack_image = (TextView) itemView.findViewById(R.id.book_memberPack_image);
                relative_memberPack_book = (RelativeLayout) itemView.findViewById(R.id.relative_memberPack_book);


                // The listener is attached once per holder. At touch time it reads the holder's
                // current views and checkbox, so a recycled holder acts on whichever package was
                // bound last. It runs for every touch event delivered to the layout, and each
                // customer event starts a new check request.
                relative_memberPack_book.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // clientType selects the branch. Values other than the three cases fall
                        // through the switch and nothing happens.
                        HashMap<String, String> user = db.getUserDetails();
                        String clientType = user.get("clientType");
                        switch (clientType) {
                            case "customer":
                                // The customer id sent to the server is taken from the user map's
                                // "post" entry.
                                final String clientID = user.get("post");
                                // A local copy of the card id, captured by the anonymous request's
                                // getParams.
                                final String memberShipCardID = memberShipCardId;
                                showpDialog();
                                StringRequest strReq = new StringRequest(Request.Method.POST,
                                        "https://homesalon.example/json/check_order_date.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        hidepDialog();
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // Code 2 means the package was already booked, per the
                                            // toast. Code 1 continues the booking. Any other value
                                            // only dismisses the dialog.
                                            int success = jObj.getInt("success");
                                            switch (success) {
                                                case 2:
                                                    Toast.makeText(context, "Already book membership package." + "\n" + "You can book next month or after 15 days.", Toast.LENGTH_SHORT).show();
                                                    break;
                                                case 1:
                                                    // The checkbox chooses the path: checked adds the
                                                    // package to the cart, unchecked goes straight to
                                                    // MemberShipPackagesNext.
                                                    if(checkbox_addService.isChecked()) {
                                                        // add the package to the cart
                                                        String cart_pack_id = ((TextView) v.findViewById(R.id.book_memberPack_id)).getText().toString();
                                                        String cart_pack_name = ((TextView) v.findViewById(R.id.book_memberPack_name)).getText().toString();
                                                        String cart_pack_price = "0.0";
                                                        String cart_pack_image = ((TextView) v.findViewById(R.id.book_memberPack_image)).getText().toString();
                                                        String user_category = "meb_card_package";
                                                        String main_id = "";
                                                        int cal_count = 1;
                                                        float val = Float.parseFloat(cart_pack_price);
                                                        // The ".##" pattern with US symbols rounds to at
                                                        // most two decimals and always uses a dot, whatever
                                                        // the device locale, so Float.parseFloat can read
                                                        // the result back. With the fixed "0.0" price the
                                                        // total is 0.
                                                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                                        float totalAmount = Float.parseFloat(df.format(val));
                                                        // Cart rules: an empty cart just takes the package.
                                                        // Otherwise, each existing row with the same id and
                                                        // category meb_card_package adds one more copy. A
                                                        // row with the same id but a different category
                                                        // gives a toast. After the loop, the package is
                                                        // added only if neither its id nor its category
                                                        // appears anywhere in the cart. For example, with a
                                                        // cart holding package 7 as meb_card_package,
                                                        // touching package 5 adds nothing, because the
                                                        // category is already present.
                                                        List<AddProduct> products = db_cart.getAllProducts();
                                                        if (products.isEmpty()) {
                                                            db_cart.addAllProduct(new AddProduct(cart_pack_id, cart_pack_name, cart_pack_price, cart_pack_image,
                                                                    user_category, main_id, cal_count, totalAmount));
                                                        } else {
                                                            List<String> packageId = new ArrayList<>();
                                                            List<String> main_user_category = new ArrayList<>();
                                                            for (AddProduct pro : products) {
                                                                // Concatenating with "" makes a String, turning a
                                                                // null id or category into "null" so equals and
                                                                // contains never see null.
                                                                String proPackageId = "" + pro.getPackage_id();
                                                                String proUserCategory = "" + pro.getUser_category();
                                                                packageId.add(proPackageId);
                                                                main_user_category.add(proUserCategory);
                                                                if (cart_pack_id.equals(proPackageId) && user_category.equals(proUserCategory)) {
                                                                    db_cart.addAllProduct(new AddProduct(cart_pack_id, cart_pack_name, cart_pack_price, cart_pack_image,
                                                                            user_category, main_id, cal_count, totalAmount));
                                                                } else if (cart_pack_id.equals(proPackageId)) {
                                                                    Toast.makeText(context, "You can't add this item in cart", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                            if (!packageId.contains(cart_pack_id) && !main_user_category.contains(user_category)) {
                                                                db_cart.addAllProduct(new AddProduct(cart_pack_id, cart_pack_name, cart_pack_price, cart_pack_image,
                                                                        user_category, main_id, cal_count, totalAmount));
                                                            }
                                                        }
                                                        // ServiceActivity opens whether or not a cart row
                                                        // was actually written above.
                                                        startActivity(new Intent(context, ServiceActivity.class));
                                                    }else{
                                                        // Nothing is written to the cart on this path. The
                                                        // package id and fixed values are passed as String
                                                        // extras: total "0.0", category meb_card_package,
                                                        // empty main_id and count "1".
                                                        Intent i = new Intent(MemberShipPackagesActivity.this, MemberShipPackagesNext.class);
                                                        String package_id = ((TextView) v.findViewById(R.id.book_memberPack_id)).getText().toString();
                                                        String grandTotal = "0.0";
                                                        String user_category = "meb_card_package";
                                                        String main_id = "";
                                                        String cal_count = "1";
                                                        i.putExtra("total_price", grandTotal);
                                                        i.putExtra("user_category", user_category);
                                                        i.putExtra("main_id", main_id);
                                                        i.putExtra("package_id", package_id);
                                                        i.putExtra("cal_count", cal_count);
                                                        startActivity(i);
                                                    }
                                                    break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Both error paths share handleVolleyError, which writes
                                        // to the activity's single error TextView.
                                        hidepDialog();
                                        handleVolleyError(error);
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Posting parameters
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        // Volley calls getParams when building the POST body, so
                                        // cust_id and card_type_id are sent as form fields.
                                        params.put("cust_id", clientID);
                                        params.put("card_type_id", memberShipCardID);
                                        return params;
                                    }
                                };
                                // Same 500000 ms timeout with no retries as the list request.
                                strReq.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(strReq, "req_check_membership_package");
                                break;
                            // Expert accounts get only a toast; no request is sent.
                            case "expert":
                                Toast.makeText(context, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                                break;
                            // Service provider accounts are refused the same way.
                            case "service_provider":
                                Toast.makeText(context, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // Returning false leaves the touch event unconsumed, so the view's default
                        // handling still runs after this listener.
                        return false;
                    }
                });
            }
        }
    }
}
