/*
 * Shows one provider's package: it reads the ids passed in the launching intent, checks the login
 * session, and then fetches one JSON array from the server with Volley to fill in the images,
 * description, prices and the list of included services. The response callback writes into views
 * and the shared services list, so onCreate has to bind every view and attach the adapter before
 * it starts the request. Two hidden TextViews, discount_price and copy_package_image, carry raw
 * values from the response to the click handlers. Those handlers add the package to the SQLite
 * cart or open the booking screen, but only for users stored as customers.
 */
package cysaza.homesalonapp.packagesFrag;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;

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

public class AllServiceProPackagesDetails extends ActionBarActivity  implements View.OnClickListener {

    private static String TAG = AllServiceProPackagesDetails.class.getSimpleName();
    private ProgressDialog pDialog;
    private Toolbar toolbar;
    /**
     * The app-wide Volley image loader; package_image needs it to fetch its URL.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The adapter gets this same list at construction, so the response only appends rows here and
     * then notifies the adapter.
     */
    private List<Services> servicesDetailLists = new ArrayList<Services>();

    // RecyclerView
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;

    private TextView package_price;
    private TextView discount_price;
    /**
     * The copy_* views repeat the visible prices, and copy_package_image holds the raw package
     * image URL as text so onClick can pass it on.
     */
    private TextView copy_package_price;
    private TextView copy_package_image;
    private TextView copy_package_discount_price;
    private TextView user_name;
    private TextView work_title;
    private TextView user_package_for;
    private TextView work_time;
    private TextView package_discount_price;
    private TextView user_about;
    private NetworkImageView package_image;
    private CircleImageView user_image;
    private LinearLayout linearD;
    private Button user_call;
    private Button user_book_cart;
    private Button user_book_order;

    /**
     * These come from the launching intent. main_id and package_id build the request URL and are
     * passed on to the cart and the order screen.
     */
    String main_mobile;
    String main_id;
    String package_id;
    String package_name;
    /**
     * Opening-hours text for display, which onCreate compares against the closed markers.
     */
    String current_day;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_packages_details);
        // Both databases are opened before the login check because logoutUser clears both of them.
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // Session manager
        session = new SessionManager(getApplicationContext());
        // When the user is not logged in, logoutUser finishes the activity, and the return skips
        // all view setup and the network request. pDialog therefore stays null on this path.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        // Initializing toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        //Retriving datas from other Fragments and Activitie
        main_id = getIntent().getStringExtra("main_id");
        main_mobile = getIntent().getStringExtra("main_mobile");
        package_id = getIntent().getStringExtra("package_id");
        current_day = getIntent().getStringExtra("current_day");
        package_name = getIntent().getStringExtra("package_name");
        getSupportActionBar().setTitle(package_name);

        //Findlayout Views According to id
        package_image = (NetworkImageView) findViewById(R.id.package_image);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        package_price = (TextView) findViewById(R.id.package_price);
        // Strikes through the original price so it reads as crossed out next to the discounted
        // one.
        package_price.setPaintFlags(package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        package_discount_price = (TextView) findViewById(R.id.package_discount_price);
        discount_price = (TextView) findViewById(R.id.discount_price);
        copy_package_image = (TextView) findViewById(R.id.copy_package_image);
        copy_package_price = (TextView) findViewById(R.id.copy_package_price);
        copy_package_price.setPaintFlags(copy_package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        copy_package_discount_price = (TextView) findViewById(R.id.copy_package_discount_price);
        user_name = (TextView) findViewById(R.id.user_name);
        user_package_for = (TextView) findViewById(R.id.user_package_for);
        work_title = (TextView) findViewById(R.id.work_title);
        work_time = (TextView) findViewById(R.id.work_time);
        user_about = (TextView) findViewById(R.id.user_about);
        linearD = (LinearLayout) findViewById(R.id.linearD);
        assert linearD != null;
        linearD.setVisibility(View.GONE);
        user_call = (Button) findViewById(R.id.user_call);
        user_book_cart = (Button) findViewById(R.id.user_book_cart);
        assert user_book_cart != null;
        user_book_cart.setOnClickListener(this);

        user_book_order = (Button) findViewById(R.id.user_book_order);
        assert user_book_order != null;
        user_book_order.setOnClickListener(this);

        //"closed To closed" or an empty time range means "Closed"
        work_time.setText(current_day);
        if (!current_day.equals("closed To closed") && !current_day.equals(" To ")) {
            work_title.setText("Open Now");
            work_time.setVisibility(View.VISIBLE);
            work_title.setTextColor(Color.parseColor("#00796B"));
        } else {
            work_title.setText("Closed Now");
            work_time.setVisibility(View.GONE);
            work_title.setTextColor(Color.parseColor("#FF0000"));
        }
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
        // catch covers devices with no dialer app.
        user_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + "+910000000000"));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    activityException.printStackTrace();
                }
            }
        });
        // Recycler view to Show Services Elements
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_user_services);
        // setHasFixedSize lets the RecyclerView skip re-measuring itself when items change. Nested
        // scrolling is switched off, so the list does not run its own nested scrolling.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CustomServiceDetailListAdapter(this, servicesDetailLists);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Load package details
        makeAllPackagesDetailsArrayRequest();
    }

    @Override
    protected void onDestroy() {
        // The null check is needed because the not-logged-in path returns before pDialog is
        // created. Dismissing here keeps the dialog from outliving its window.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds the URL by plain concatenation of main_id and package_id, so a null id becomes the
     * text null in the query. Shows the progress dialog until a response or an error arrives.
     */
    private void makeAllPackagesDetailsArrayRequest() {
        showpDialog();
        // Creating volley request obj
        JsonArrayRequest jsonAllPackagesDetailsArrayRequest = new JsonArrayRequest("https://salonservice.example/json/list_service_pro_service.php?service_id="+main_id+"&package_id="+package_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // With an empty or null array, the views keep their layout defaults and
                        // the adapter is not notified.
                        if (response == null || response.length() <= 0) {
                            hidepDialog();
                            return;
                        }

                        Log.d(TAG, response.toString());
                        // The dialog is hidden before parsing so that a JSONException further down
                        // still leaves the screen usable.
                        hidepDialog();
                        try {
                            // Parsing json array response
                            JSONObject jsonObject = response.getJSONObject(0);

                            JSONArray jsonArrayServiceP = jsonObject.getJSONArray("service_pro");
                            JSONObject jsonObjectServiceP = jsonArrayServiceP.getJSONObject(0);

                            //Display service provider image
                            if (jsonObjectServiceP.has("image") && !jsonObjectServiceP.isNull("image")) {
                                String service_image = jsonObjectServiceP.getString("image");
                                // Replaces each whitespace character with %20 so the URL loads,
                                // for example "my photo.jpg" becomes "my%20photo.jpg".
                                String service_image_replace = service_image
                                        .replaceAll("\\s", "%20");
                                // The raw value is compared with the bare provider-image folder
                                // URL, meaning the provider has no file name, and in that case the
                                // bundled default_person drawable is shown.
                                if (service_image.equals("http://salonservice.example/administrator/images/service_provider/")) {
                                    Picasso.with(getApplicationContext())
                                            .load(R.drawable.default_person)
                                            .into(user_image);
                                } else {
                                    Picasso.with(getApplicationContext())
                                            .load(service_image_replace)
                                            .into(user_image);

                                }

                            }
                            if (jsonObjectServiceP.has("description") && !jsonObjectServiceP.isNull("description")) {
                                String service_about = jsonObjectServiceP.getString("description");
                                user_about.setText(service_about);

                            }

                            //Display Packages Details

                            JSONArray jsonArrayPackages = jsonObjectServiceP.getJSONArray("packages");
                            JSONObject jsonObjectPackages = jsonArrayPackages.getJSONObject(0);

                            if (jsonObjectPackages.has("image") && !jsonObjectPackages.isNull("image")) {
                                String package_image_online = jsonObjectPackages.getString("image");
                                String package_image_url = package_image_online
                                        .replaceAll("\\s", "%20");
                                package_image.setImageUrl(package_image_url, imageLoader);
                            }

                            // Stores the unescaped image URL in the hidden view; the cart and the
                            // order screen read it from there.
                            if (jsonObjectPackages.has("image") && !jsonObjectPackages.isNull("image")) {
                                String copy_package_images_online = jsonObjectPackages.getString("image");
                                copy_package_image.setText(copy_package_images_online);
                            }
                            if (jsonObjectPackages.has("name") && !jsonObjectPackages.isNull("name")) {
                                String service_name = jsonObjectPackages.getString("name");
                                service_name = "By " + service_name;
                                user_name.setText(service_name);

                            }
                            if (jsonObjectPackages.has("package_for") && !jsonObjectPackages.isNull("package_for")) {
                                String service_packageFor = jsonObjectPackages.getString("package_for");
                                service_packageFor = "(Package For " + service_packageFor + ")";
                                user_package_for.setText(service_packageFor);

                            }
                            // Either key is enough. Each optString falls back to the other key, so
                            // a missing price mirrors the discount and the reverse. With price 500
                            // and discount_price 400, the view shows "₹ 500" struck through and "₹
                            // 400". With only price 500, both strings are "₹ 500", so the
                            // struck-through views are hidden.
                            if (jsonObjectPackages.has("price") && !jsonObjectPackages.isNull("price") ||
                                    jsonObjectPackages.has("discount_price") && !jsonObjectPackages.isNull("discount_price")) {
                                String service_package_price = jsonObjectPackages.optString("price", jsonObjectPackages.optString("discount_price"));
                                service_package_price = "₹ " + service_package_price;
                                String service_package_discount_price = jsonObjectPackages.optString("discount_price", jsonObjectPackages.optString("price"));
                                service_package_discount_price = "₹ " + service_package_discount_price;
                                if (service_package_price.equals(service_package_discount_price)) {
                                    package_discount_price.setText(service_package_discount_price);
                                    package_price.setVisibility(View.GONE);
                                    copy_package_discount_price.setText(service_package_discount_price);
                                    copy_package_price.setVisibility(View.GONE);
                                } else {
                                    package_price.setText(service_package_price);
                                    package_discount_price.setText(service_package_discount_price);
                                    copy_package_price.setText(service_package_price);
                                    copy_package_discount_price.setText(service_package_discount_price);
                                }
                            }
                            // The hidden discount_price view gets the bare number with no currency
                            // sign, because onClick parses it as the cart price. Without this key
                            // it stays empty and the add-to-cart click does nothing.
                            if (jsonObjectPackages.has("discount_price") && !jsonObjectPackages.isNull("discount_price")) {
                                String converted_amount = jsonObjectPackages.getString("discount_price");
                                discount_price.setText(converted_amount);

                            }
                            //Get Chiled
                            JSONArray jsonArrayServices = jsonObjectPackages.getJSONArray("services");
                            // Each service becomes one row. A missing service_id or service_name
                            // leaves that field of the row unset instead of skipping the row.
                            for (int ii = 0; ii < jsonArrayServices.length(); ii++) {
                                JSONObject jsonObjectService = jsonArrayServices.getJSONObject(ii);
                                Services services = new Services();
                                if (jsonObjectService.has("service_id") && !jsonObjectService.isNull("service_id")) {
                                    services.setService_id(jsonObjectService.getString("service_id"));
                                }
                                if (jsonObjectService.has("service_name") && !jsonObjectService.isNull("service_name")) {
                                    services.setService_name(jsonObjectService.getString("service_name"));
                                }
                                servicesDetailLists.add(services);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AllServiceProPackagesDetails.this,
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                        // Runs after the try/catch, so rows parsed before a JSONException still
                        // appear.
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Toast.makeText(AllServiceProPackagesDetails.this,
                        "VolleyError: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
        // 20000 ms timeout with zero retries, so the request is sent once; a timeout reaches
        // onErrorResponse.
        jsonAllPackagesDetailsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonAllPackagesDetailsArrayRequest);
    }

    @Override
    public void onClick(View v) {
        // The stored user is re-read on each click. A clientType matching none of the three cases
        // makes the click do nothing.
        HashMap<String, String> user = db.getUserDetails();
        final String clientType = user.get("clientType");
        int id = v.getId();
        if (id == R.id.user_book_cart) {
            switch (clientType) {
                case "expert":
                    Toast.makeText(AllServiceProPackagesDetails.this, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                    break;
                case "service_provider":
                    Toast.makeText(AllServiceProPackagesDetails.this, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                    break;
                case "customer":
                    String cartPackageId = package_id;
                    String cartPackageName = package_name;
                    // The price comes from the hidden discount_price view. It is empty until the
                    // response has filled it, and the break then leaves without touching the cart
                    // or opening it.
                    String price = discount_price.getText().toString();
                    String cartPackagePrice = price.trim();
                    if (cartPackagePrice.isEmpty()) break;
                    String cartPackageImage = copy_package_image.getText().toString();
                    String userCategory = "package";
                    String mainID = main_id;
                    int countPerson = 1;
                    // Locale.US makes the formatter use '.' so parseFloat can read its output.
                    // ".##" keeps at most two decimals, for example 19.999 formats as "20" and
                    // becomes 20.0.
                    float packagePrice = Float.parseFloat(cartPackagePrice);
                    DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                    float totalAmount = Float.parseFloat(df.format(packagePrice));
                    List<AddProduct> products = db_cart.getAllProducts();
                    // With an empty cart, the package is added with one person and its rounded
                    // price as the total.
                    if (products.isEmpty()) {
                        db_cart.addAllProduct(new AddProduct(cartPackageId, cartPackageName, cartPackagePrice, cartPackageImage, userCategory, mainID, countPerson, totalAmount));
                    } else {
                        List<String> checkPackageId = new ArrayList<String>();
                        // For each cart entry, its id is collected, and a count and total one
                        // person higher are computed from the entry's stored unit price. For
                        // example, a stored price of "400" with count 1 gives count 2 and total
                        // 800.
                        for (AddProduct pro : products) {
                            String pID = "" + pro.getPackage_id();
                            String type = "" + pro.getUser_category();
                            checkPackageId.add(pID);
                            int copyCount = pro.getCount_person() + 1;
                            float copyTotal = Float.valueOf(pro.getPackage_price()) * copyCount;
                            // The same id with category package passes the higher count and total
                            // to addAllProduct.
                            if (cartPackageId.equals(pID) && userCategory.equals(type)) {
                                db_cart.addAllProduct(new AddProduct(cartPackageId, cartPackageName, cartPackagePrice, cartPackageImage, userCategory, mainID, copyCount, copyTotal));
                            } else {
                                // The same id under another category only shows a toast. Since
                                // that id is already in checkPackageId, the package is not added
                                // below either.
                                if (cartPackageId.equals(pID)) {
                                    Toast.makeText(this, "You can't add this item in cart", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Adds a fresh one-person entry only when no cart row has this package id.
                        if (!checkPackageId.contains(cartPackageId))
                            db_cart.addAllProduct(new AddProduct(cartPackageId, cartPackageName, cartPackagePrice, cartPackageImage, userCategory, mainID, countPerson, totalAmount));

                    }
                    // Reached after every customer path that gets past the empty-price check, so
                    // the cart screen opens even when only the toast was shown.
                    Intent i = new Intent(this, AddToCart.class);
                    startActivity(i);

                    break;
            }
        } else if (id == R.id.user_book_order) {
            switch (clientType) {
                case "expert":
                    Toast.makeText(AllServiceProPackagesDetails.this, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                    break;
                case "service_provider":
                    Toast.makeText(AllServiceProPackagesDetails.this, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                    break;
                case "customer":
                    // Hands the order screen the same values the cart uses. discount_price and
                    // package_image are empty strings if the response has not filled them yet.
                    Intent i = new Intent(this, BookOrder.class);
                    i.putExtra("main_id", main_id);
                    i.putExtra("package_id", package_id);
                    i.putExtra("discount_price", discount_price.getText().toString());
                    i.putExtra("package_name", package_name);
                    i.putExtra("package_image", copy_package_image.getText().toString());
                    i.putExtra("user_category", "package");
                    startActivity(i);
                    break;
            }
        }
    }

    /**
     * Logging out the user. Sets the login flag to false, clears the stored
     * user and cart data and opens the login screen.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes this screen, so pressing back on the login screen does not return to it.
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as the system back button, returning to whichever
                // screen opened this one.
                super.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
