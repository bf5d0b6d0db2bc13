/*
 * Shows the details of one admin package fetched from a JSON endpoint and lets a logged-in
 * customer add it to the cart or book it. onCreate checks the session first, wires the views and
 * listeners, and then sends a single Volley request. The response fills the price views, the
 * hidden copy views and the service list adapter. onClick later reads the package's price and
 * image back from those text views rather than from the JSON, so the cart and booking paths rely
 * on the response having been shown first, and the clientType stored in the local SQLite user
 * table decides whether booking is allowed.
 */
package cysaza.homesalonapp.packagesFrag;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.adapter.CustomServiceDetailListAdapter;
import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.book_order.BookOrder;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.Services;
import cysaza.homesalonapp.volley.AppController;

/**
 * Acts as the click listener only for the cart and order buttons; the website and call buttons use
 * their own anonymous listeners.
 */
public class AllAdminPackagesDetails extends ActionBarActivity implements View.OnClickListener {
    private static String TAG = AllAdminPackagesDetails.class.getSimpleName();
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    /**
     * Loader from the application singleton, used by package_image.setImageUrl to fetch and cache
     * the package picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private NetworkImageView package_image;
    private CircleImageView user_image;
    private Button user_call, user_book_cart, user_book_order;
    private TextView package_price, package_discount_price, user_name, discount_price, user_package_for, user_site;

    /**
     * Both come from the launching intent and are reused by the request URL, the cart entry and
     * the booking intent.
     */
    String package_id, package_name;
    private LinearLayout linearC, linearD;

    /**
     * Backing list owned by this activity and handed to the adapter by reference, so entries added
     * in the response callback appear after notifyDataSetChanged.
     */
    private List<Services> servicesDetailLists = new ArrayList<>();
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    /**
     * Mirrors of the visible image and price values; copy_package_image holds the raw image URL
     * string, which onClick later passes on as the package image.
     */
    private TextView copy_package_image, copy_package_price, copy_package_discount_price;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so these calls keep their order.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide ActionBar (Title bar)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_packages_details);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        // Checked before any view setup; the return stops onCreate, so no views are wired and no
        // request is sent once logoutUser has finished this activity.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // Get intent data
        package_id = getIntent().getStringExtra("package_id");
        // getStringExtra returns null when the extra is absent, and that value then flows into the
        // title and the URL.
        package_name = getIntent().getStringExtra("package_name");
        getSupportActionBar().setTitle(package_name);

        package_image = (NetworkImageView) findViewById(R.id.package_image);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        assert user_image != null;
        user_image.setVisibility(View.GONE);
        package_price = (TextView) findViewById(R.id.package_price);
        // Strikes through the original price so it reads as the pre-discount amount next to
        // package_discount_price.
        package_price.setPaintFlags(package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        package_discount_price = (TextView) findViewById(R.id.package_discount_price);
        discount_price = (TextView) findViewById(R.id.discount_price);
        copy_package_image = (TextView) findViewById(R.id.copy_package_image);
        copy_package_price = (TextView) findViewById(R.id.copy_package_price);
        copy_package_price.setPaintFlags(copy_package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        copy_package_discount_price = (TextView) findViewById(R.id.copy_package_discount_price);
        user_name = (TextView) findViewById(R.id.user_name);
        user_package_for = (TextView) findViewById(R.id.user_package_for);
        user_site = (TextView) findViewById(R.id.user_site);

        linearC = (LinearLayout) findViewById(R.id.linearC);
        linearD = (LinearLayout) findViewById(R.id.linearD);
        // Only the linearD section is used on this screen; linearC stays hidden.
        linearC.setVisibility(View.GONE);
        assert linearD != null;
        linearD.setVisibility(View.VISIBLE);
        assert user_site != null;
        user_site.setText("Click here to Go to Website");
        user_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ActivityNotFoundException is caught so a device without a browser does not
                    // crash; the user gets no message in that case.
                    Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://salon-site.example/"));
                    startActivity(myWebLink);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        user_call = (Button) findViewById(R.id.user_call);
        user_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String dialNumber = "+15550100000";
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + dialNumber));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        user_book_cart = (Button) findViewById(R.id.user_book_cart);
        assert user_book_cart != null;
        user_book_cart.setOnClickListener(this);
        user_book_order = (Button) findViewById(R.id.user_book_order);
        assert user_book_order != null;
        user_book_order.setOnClickListener(this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_user_services);
        // Safe only while item changes never change the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new CustomServiceDetailListAdapter(this, servicesDetailLists);

        // With nested scrolling off, the list hands scrolling to its enclosing parent instead of
        // scrolling on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Sent last, after the adapter is attached, so the callback's notifyDataSetChanged reaches
        // a bound list.
        makeAllPackagesDetailsArrayRequest();
    }

    @Override
    protected void onDestroy() {
        // pDialog stays null when onCreate returned early through logoutUser, hence the check;
        // dismissing here stops a showing dialog from outliving the window.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The isShowing guards let show and hide be called repeatedly without stacking or failing.
     */
    private void showpDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    private void makeAllPackagesDetailsArrayRequest() {
        showpDialog();

        // package_id is appended to the query string as is; Volley runs the request off the main
        // thread and delivers both callbacks on it.
        JsonArrayRequest jsonAllPackagesDetailsArrayRequest = new JsonArrayRequest("https://salon-site.example/json/list_service_pro_packages_admin.php?type=admin&package_id=" + package_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog, leaving every view at its
                        // layout defaults and the service list empty.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            try {
                                JSONObject jsonObject;
                                // Getting the first package object
                                jsonObject = response.getJSONObject(0);

                                if (jsonObject.has("image") && !jsonObject.isNull("image")) {
                                    String image = jsonObject.getString("image");
                                    // replace spaces from url
                                    image = image.replaceAll("\\s", "%20");
                                    package_image.setImageUrl(image, imageLoader);
                                }
                                if (jsonObject.has("image") && !jsonObject.isNull("image")) {
                                    String copy_image = jsonObject.getString("image");
                                    copy_package_image.setText(copy_image);
                                }
                                if (jsonObject.has("salon_name") && !jsonObject.isNull("salon_name")) {
                                    String name = jsonObject.getString("salon_name");
                                    String salon_name = "By " + name;
                                    user_name.setText(salon_name);
                                }
                                if (jsonObject.has("package_for") && !jsonObject.isNull("package_for")) {
                                    String package_for = jsonObject.getString("package_for");
                                    String provide_packageFor = "(Package For " + package_for + ")";
                                    user_package_for.setText(provide_packageFor);
                                }
                                // optString(key, fallback) returns the fallback when the key is
                                // missing. With only discount_price "500", both strings become "₹
                                // 500", so the struck-out price is hidden. With price "800" and
                                // discount_price "500", both are shown and 800 is struck through.
                                if ((jsonObject.has("price") && !jsonObject.isNull("price")) || (jsonObject.has("discount_price") && !jsonObject.isNull("discount_price"))) {
                                    String package_price = "\u20B9 " + jsonObject.optString("price", jsonObject.optString("discount_price"));
                                    String package_discount_price = "\u20B9 " + jsonObject.optString("discount_price", jsonObject.optString("price"));
                                    if (package_price.equals(package_discount_price)) {
                                        AllAdminPackagesDetails.this.package_discount_price.setText(package_discount_price);
                                        AllAdminPackagesDetails.this.package_price.setVisibility(View.GONE);
                                        copy_package_discount_price.setText(package_discount_price);
                                        copy_package_price.setVisibility(View.GONE);
                                    } else {
                                        AllAdminPackagesDetails.this.package_price.setText(package_price);
                                        AllAdminPackagesDetails.this.package_discount_price.setText(package_discount_price);
                                        copy_package_price.setText(package_price);
                                        copy_package_discount_price.setText(package_discount_price);
                                    }
                                }
                                // Stores the bare number without the currency sign, because
                                // onClick parses this view's text with Float.parseFloat.
                                if (jsonObject.has("discount_price") && !jsonObject.isNull("discount_price")) {
                                    String disprice = jsonObject.getString("discount_price");
                                    discount_price.setText(disprice);
                                }

                                // getJSONArray throws when "serivce" is missing. That lands in the
                                // catch below, but the header fields already set stay on screen.
                                JSONArray postArray = jsonObject.getJSONArray("serivce");
                                for (int i = 0; i < postArray.length(); i++) {
                                    JSONObject obj = postArray.getJSONObject(i);
                                    Services services = new Services();
                                    if (obj.has("service_id") && !obj.isNull("service_id")) {
                                        services.setService_id(obj.getString("service_id"));
                                    }
                                    if (obj.has("service_name") && !obj.isNull("service_name")) {
                                        services.setService_name(obj.getString("service_name"));
                                    }
                                    // Appends without clearing; this is fine here because onCreate
                                    // sends the request only once.
                                    servicesDetailLists.add(services);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(AllAdminPackagesDetails.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs after the try block even when parsing failed, so any services
                            // parsed before the error are still displayed.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Toast.makeText(AllAdminPackagesDetails.this, "VolleyError: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        //set retry policy
        int socketTimeout = 20000;//20 seconds
        // 20-second timeout with zero retries, so the request is sent once and a slow server ends
        // in onErrorResponse.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonAllPackagesDetailsArrayRequest.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonAllPackagesDetailsArrayRequest);
    }

    @Override
    public void onClick(View view) {
        String package_image, discount_Price;
        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        String clientType = user.get("clientType");
        int id = view.getId();
        switch (id) {
            case R.id.user_book_cart:
                switch (clientType) {
                    case "customer":
                        String packageId = package_id;
                        String packagName = package_name;
                        String discount_price = AllAdminPackagesDetails.this.discount_price.getText().toString();
                        discount_Price = discount_price.trim();
                        // An empty discount text (response not loaded yet, or field absent) exits
                        // the inner switch. Nothing is added to the cart and no navigation
                        // happens.
                        if (discount_Price.isEmpty()) break;
                        package_image = copy_package_image.getText().toString();
                        String userCategory = "package";
                        String mainId = "";
                        int count_person = 1;
                        float package_Price = Float.parseFloat(discount_Price);
                        // The ".##" pattern rounds to at most two decimals, for example 1234.567
                        // becomes "1234.57". US symbols force a '.' separator so parseFloat
                        // succeeds whatever the device locale.
                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                        float total_amount = Float.parseFloat(df.format(package_Price));

                        List<AddProduct> all_product = db_cart.getAllProducts();
                        // An empty cart gets a fresh row with one person at the rounded price.
                        if (all_product.isEmpty()) {
                            db_cart.addAllProduct(new AddProduct(packageId, packagName, discount_Price, package_image, userCategory, mainId, count_person, total_amount));
                        } else {
                            List<String> cart_ids = new ArrayList<>();
                            // For each stored row, the count is incremented and the price
                            // recomputed as the stored unit price times the new count. For
                            // example, "500" with count 2 gives count 3 and 1500. A row with the
                            // same id and category "package" is written again with these values;
                            // the same id under another category only shows a toast.
                            for (AddProduct add : all_product) {
                                String product_id = "" + add.getPackage_id();
                                String product_category = "" + add.getUser_category();
                                cart_ids.add(product_id);
                                int copy_count = add.getCount_person();
                                copy_count++;
                                float p_price = Float.valueOf(add.getPackage_price()) * copy_count;
                                if (packageId.equals(product_id) && userCategory.equals(product_category)) {
                                    db_cart.addAllProduct(new AddProduct(packageId, packagName, discount_Price, package_image, userCategory, mainId, copy_count, p_price));
                                } else if (packageId.equals(product_id)) {
                                    Toast.makeText(this, "You can't add this item in cart", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // cart_ids collects every stored id regardless of category, so a new
                            // row is added only when no existing row shares this package id.
                            if (!cart_ids.contains(packageId)) {
                                db_cart.addAllProduct(new AddProduct(packageId, packagName, discount_Price, package_image, userCategory, mainId, count_person, total_amount));
                            }
                        }
                        // Reached after both the add and the update paths, so the cart screen
                        // opens whenever a discount price was present.
                        Intent intent = new Intent(this, AddToCart.class);
                        startActivity(intent);
                        break;
                    // Experts and service providers only see a toast; any other clientType value
                    // falls through with no action.
                    case "expert":
                        Toast.makeText(this, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                        break;
                    case "service_provider":
                        Toast.makeText(this, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case R.id.user_book_order:
                switch (clientType) {
                    case "customer":
                        // Booking reads the same text views as the cart path, so discount_price is
                        // empty if the response has not arrived. The empty main_id and the
                        // "package" category match the values used for cart rows.
                        Intent i = new Intent(this, BookOrder.class);
                        String main_id = "";
                        i.putExtra("main_id", main_id);
                        i.putExtra("package_id", package_id);
                        i.putExtra("discount_price", discount_price.getText().toString());
                        i.putExtra("package_name", package_name);
                        i.putExtra("package_image", copy_package_image.getText().toString());
                        i.putExtra("user_category", "package");
                        startActivity(i);
                        break;
                    case "expert":
                        Toast.makeText(this, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                        break;
                    case "service_provider":
                        Toast.makeText(this, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    /**
     * Clears the login flag, the stored users and the cart before opening LoginActivity; finish
     * removes this screen from the back stack.
     */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button rather than navigating to a parent
        // activity.
        if (id == android.R.id.home) {
            super.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }
}
