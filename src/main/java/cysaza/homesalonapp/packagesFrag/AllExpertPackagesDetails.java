/*
 * Shows one expert package's details and lets a customer add it to the local cart or go on to book
 * it. onCreate checks the login session, reads the intent extras, binds the views and sets the
 * open or closed label. It then sends one Volley JSON array request, whose response fills the
 * header views and the services list behind the RecyclerView adapter. Some text views also act as
 * storage: discount_price and copy_package_image keep raw values from the response, and onClick
 * reads them back when building a cart row or a BookOrder intent. Booking depends on clientType
 * from the local user database.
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

/**
 * Handles clicks for the cart and order buttons through onClick; the call button has its own
 * anonymous listener instead.
 */
public class AllExpertPackagesDetails extends ActionBarActivity implements View.OnClickListener{

    private static String TAG = AllExpertPackagesDetails.class.getSimpleName();
    private ProgressDialog pDialog;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Values come from the launching intent; current_day has equals called on it later in
     * onCreate, so the caller has to supply it.
     */
    String main_id,main_mobile,package_id,current_day,package_name;
    private CircleImageView user_image;
    private NetworkImageView package_image;
    private TextView package_price,package_discount_price,user_name,user_package_for,work_title,work_time,user_about,discount_price;
    /**
     * The copy_ views mirror the visible price views, and copy_package_image holds the raw,
     * unencoded image URL that onClick sends on as the product image.
     */
    private TextView copy_package_image,copy_package_price,copy_package_discount_price;
    private LinearLayout linearD;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * The adapter is built around this same list instance and the response appends to it in place,
     * so reassigning the field would leave the adapter showing a stale list.
     */
    private List<Services> servicesDetailLists = new ArrayList<Services>();
    private Button user_call,user_book_cart,user_book_order;
    private SQLiteHandler db;
    private SessionManager session;
    private SQLiteCartHandler db_cart;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_packages_details);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // call sqlite database cart
        db_cart = new SQLiteCartHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // When logged out, logoutUser finishes the activity, and the return stops the rest of
        // onCreate from binding views and firing the request.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }
        //mToolBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // progress bar message
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        //Fragment Intent
        main_id = getIntent().getStringExtra("main_id");
        main_mobile = getIntent().getStringExtra("main_mobile");
        package_id = getIntent().getStringExtra("package_id");
        current_day = getIntent().getStringExtra("current_day");
        package_name = getIntent().getStringExtra("package_name");
        getSupportActionBar().setTitle(package_name);

        package_image = (NetworkImageView)findViewById(R.id.package_image);
        user_image = (CircleImageView)findViewById(R.id.user_image);

        package_price = (TextView)findViewById(R.id.package_price);
        // Strikes through the original price so it reads as the crossed-out price beside the
        // discounted one.
        package_price.setPaintFlags(package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        package_discount_price = (TextView)findViewById(R.id.package_discount_price);
        discount_price = (TextView)findViewById(R.id.discount_price);
        copy_package_image = (TextView) findViewById(R.id.copy_package_image);
        copy_package_price = (TextView) findViewById(R.id.copy_package_price);
        copy_package_price.setPaintFlags(copy_package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        copy_package_discount_price = (TextView) findViewById(R.id.copy_package_discount_price);

        user_name = (TextView)findViewById(R.id.user_name);
        user_package_for = (TextView)findViewById(R.id.user_package_for);
        work_title = (TextView)findViewById(R.id.work_title);
        work_time = (TextView)findViewById(R.id.work_time);
        user_about = (TextView)findViewById(R.id.user_about);
        linearD = (LinearLayout)findViewById(R.id.linearD);
        assert linearD != null;
        // linearD starts hidden and nothing else in this class makes it visible.
        linearD.setVisibility(View.GONE);

        user_call = (Button) findViewById(R.id.user_call);
        user_book_cart = (Button) findViewById(R.id.user_book_cart);
        assert user_book_cart != null;
        user_book_cart.setOnClickListener(this);
        user_book_order = (Button) findViewById(R.id.user_book_order);
        assert user_book_order != null;
        user_book_order.setOnClickListener(this);

        work_time.setText(current_day);
        // The extra is an opening and closing time joined by " To "; both sides being "closed", or
        // both being empty (giving " To "), counts as closed, for example "10:00 To 20:00" shows
        // Open Now with the hours.
        if(current_day.equals("closed To closed") || current_day.equals(" To ")) {
            work_title.setText("Closed Now");
            work_time.setVisibility(View.GONE);
            work_title.setTextColor(Color.parseColor("#FF0000"));
        } else{
            work_title.setText("Open Now");
            work_time.setVisibility(View.VISIBLE);
            work_title.setTextColor(Color.parseColor("#00796B"));
        }
        /**
         * Call Now Button: opens the dialer with the support number
         */
        user_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is used; a missing dialer app is caught below.
                    callIntent.setData(Uri.parse("tel:+910000000000"));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    activityException.printStackTrace();
                }
            }
        });

        //Recycler View Used Here
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView_user_services);
        // The RecyclerView's own size does not change with its contents, so layout passes can skip
        // remeasuring it when items change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);//LinearLayout Manager Used Here
        mRecyclerView.setLayoutManager(mLayoutManager);//Set LayoutManager on RecyclerView
        mAdapter = new CustomServiceDetailListAdapter(this,servicesDetailLists);
        // With nested scrolling off, the list does not scroll on its own and moves together with
        // its parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // Sent only after the adapter is attached, because the response callback calls
        // notifyDataSetChanged on mAdapter.
        makeAllPackagesDetailsArrayRequest();
    }


    @Override
    protected void onDestroy() {
        // Dismisses the dialog if the activity is destroyed while the request is still pending, so
        // the dialog window is not left attached to a dead activity.
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Call Progress Bar
     */
    private void showpDialog() {
        // The isShowing checks make showing and hiding idempotent, so an extra call on either path
        // does nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Method to make json array request
     */
    private void makeAllPackagesDetailsArrayRequest() {
        showpDialog();
        // The expert and package ids are concatenated into the query string as they are, without
        // URL encoding.
        String url ="https://homesalon.example/json/list_expert_service.php?expert_id="+main_id+"&package_id="+package_id;

        JsonArrayRequest jsonAllPackagesDetailsArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array skips all parsing; the dialog is hidden on both
                        // branches so the screen never stays blocked.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json
                            try {
                                // Only the first element is read at each level: the first response
                                // object, its first expert and that expert's first package. A
                                // missing key or index throws JSONException into the catch below.
                                JSONObject jsonObject = response.getJSONObject(0);
                                //expert_Array
                                JSONArray jsonArray_expert = jsonObject.getJSONArray("expert");
                                JSONObject object_expert = jsonArray_expert.getJSONObject(0);
                                //User_image
                                if (object_expert.has("image")
                                        && !object_expert.isNull("image")){
                                    String image = object_expert.getString("image");
                                    // Each whitespace character becomes %20, so "new pic.jpg"
                                    // loads as "new%20pic.jpg".
                                    String image_url = image.replaceAll("\\s", "%20");
                                    // The raw string is compared to the bare experts image folder,
                                    // which means no file name was given, and the bundled default
                                    // avatar is loaded instead.
                                    if(image.equals("http://homesalon.example/administrator/images/experts/")){
                                        Picasso.with(getApplicationContext())
                                                .load(R.drawable.default_person)
                                                .into(user_image);
                                    }else {
                                        Picasso.with(getApplicationContext())
                                                .load(image_url)
                                                .into(user_image);
                                    }
                                }

                                //package_about
                                if (object_expert.has("about_expert")
                                        && !object_expert.isNull("about_expert")){
                                    String about_expert = object_expert.getString("about_expert");
                                    user_about.setText(about_expert);
                                }
                                //packages_Array
                                JSONArray jsonArray_packages = object_expert.getJSONArray("packages");
                                JSONObject object_packages = jsonArray_packages.getJSONObject(0);

                                //Package_Image
                                if (object_packages.has("image")
                                        && !object_packages.isNull("image")) {
                                    String image =object_packages.getString("image");
                                    String image_url = image.replaceAll("\\s", "%20");
                                    // NetworkImageView fetches through the app-wide Volley
                                    // ImageLoader taken from AppController.
                                    package_image.setImageUrl(image_url,imageLoader);
                                }
                                if (object_packages.has("image")
                                        && !object_packages.isNull("image")) {
                                    String copy_image = object_packages.getString("image");
                                    // Stores the unencoded string, not image_url, so the cart and
                                    // order screens receive the URL as the server sent it.
                                    copy_package_image.setText(copy_image);
                                }
                                //user_name
                                if (object_packages.has("expert_name")
                                        && !object_packages.isNull("expert_name")) {
                                    String expert_name = object_packages.getString("expert_name");
                                    // Prefixes the name, so "Asha" displays as "By Asha".
                                    String expertName = "By " + expert_name;
                                    user_name.setText(expertName);
                                }
                                //user_package_for
                                if (object_packages.has("package_for")
                                        && !object_packages.isNull("package_for")) {
                                    String expert_packageFor = object_packages.getString("package_for");
                                    expert_packageFor = "(Package For " + expert_packageFor + ")";
                                    user_package_for.setText(expert_packageFor);
                                }
                                //package_price
                                if (object_packages.has("price")
                                        && !object_packages.isNull("price")
                                        || object_packages.has("discount_price")
                                        && !object_packages.isNull("discount_price")) {
                                    // Each price falls back to the other. With price 500 and
                                    // discount_price 400, ₹ 500 is struck through beside ₹ 400.
                                    // With only discount_price 400, both strings become ₹ 400 and
                                    // the equal branch below applies.
                                    String expert_package_price = object_packages.optString("price", object_packages.optString("discount_price"));
                                    String expert_package_discount_price = object_packages.optString("discount_price", object_packages.optString("price"));
                                    expert_package_price = "\u20B9 " + expert_package_price;
                                    expert_package_discount_price = "\u20B9 " + expert_package_discount_price;
                                    // Equal prices mean there is no discount, so only one price
                                    // shows and the struck-through views are hidden.
                                    if(expert_package_price.equals(expert_package_discount_price)){
                                        package_discount_price.setText(expert_package_discount_price);
                                        package_price.setVisibility(View.GONE);
                                        // Copy Purpose
                                        copy_package_discount_price.setText(expert_package_discount_price);
                                        copy_package_price.setVisibility(View.GONE);
                                    }else{
                                        package_price.setText(expert_package_price);
                                        package_discount_price.setText(expert_package_discount_price);
                                        // Copy Purpose
                                        copy_package_price.setText(expert_package_price);
                                        copy_package_discount_price.setText(expert_package_discount_price);
                                    }
                                }
                                //package_discount_price
                                if (object_packages.has("discount_price")
                                        && !object_packages.isNull("discount_price")) {
                                    String discount_price = object_packages.getString("discount_price");
                                    // Qualified with the class name because the local
                                    // discount_price string shadows the field; the text keeps no
                                    // rupee prefix because onClick parses it as a float.
                                    AllExpertPackagesDetails.this.discount_price.setText(discount_price);
                                }
                                //services_Array
                                JSONArray jsonArray_services = object_packages.getJSONArray("services");
                                // Every service entry is appended, even one with missing or null
                                // fields; those fields stay unset on the Services object.
                                for (int j = 0; j < jsonArray_services.length(); j++) {
                                    JSONObject object_services = jsonArray_services.getJSONObject(j);
                                    Services services = new Services();
                                    //Service_Id
                                    if (object_services.has("service_id")
                                            && !object_services.isNull("service_id")) {
                                        String service_id = object_services.getString("service_id");
                                        services.setService_id(service_id);
                                    }
                                    //Service_name
                                    if (object_services.has("service_name")
                                            && !object_services.isNull("service_name")) {
                                        String service_name = object_services.getString("service_name");
                                        services.setService_name(service_name);
                                    }
                                    // Appends without clearing, which relies on the request being
                                    // made just once, from onCreate.
                                    servicesDetailLists.add(services);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(AllExpertPackagesDetails.this,
                                        "Error: " + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            mAdapter.notifyDataSetChanged();
                        } else{
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Toast.makeText(AllExpertPackagesDetails.this,
                        "VolleyError: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
        // A 20000 ms timeout with zero retries, so a slow server ends in onErrorResponse instead
        // of a repeated request.
        jsonAllPackagesDetailsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonAllPackagesDetailsArrayRequest);
    }

    @Override
    public void onClick(View v) {

        // The signed-in user's row from SQLiteHandler supplies clientType, which decides below
        // whether the current user may book.
        HashMap<String, String> user = db.getUserDetails();
        String clientType = user.get("clientType");
        switch (v.getId()){
            case R.id.user_book_cart:
                // Only "customer" changes state; "expert" and "service_provider" get a toast, and
                // any other value matches no case and does nothing.
                switch (clientType){
                    case "expert":
                        Toast.makeText(this, "No Book,Becuase You Are Expert \n Only Customer Login Book.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "customer":
                        String product_Id = package_id;
                        String product_name = package_name;
                        String product_price = discount_price.getText().toString();
                        product_price = product_price.trim();
                        // The price text is empty until the response has filled it, so a tap
                        // before then adds nothing and does not open the cart.
                        if (product_price.isEmpty()) break;
                        String product_image = copy_package_image.getText().toString();
                        String product_category = "expert";
                        String main_user_id = main_id;
                        int count = 1;
                        // The price goes through a round-trip to two decimals: 99.999 formats as
                        // "100" and parses back to 100.0. Locale.US keeps '.' as the separator
                        // that parseFloat expects.
                        float total_price = Float.parseFloat(product_price);
                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                        total_price = Float.parseFloat(df.format(total_price));

                        List<AddProduct> products = db_cart.getAllProducts();
                        // With an empty cart the package is inserted directly with count 1 and its
                        // single price as the total.
                        if(products.isEmpty()){
                            // Inserting Product into SQlite Database.
                            db_cart.addAllProduct(new AddProduct(product_Id,product_name,
                                    product_price,product_image,product_category,
                                    main_user_id,count,total_price));
                        } else {
                            List<String> cart_ids = new ArrayList<>();
                            // For each stored row it computes the next quantity and stored unit
                            // price × quantity; a row with count 2 and price 300 yields qty 3 and
                            // total 900.
                            for (AddProduct pro : products) {
                                String cart_id = "" + pro.getPackage_id();
                                String cart_category = "" + pro.getUser_category();
                                cart_ids.add(cart_id);
                                int qty = pro.getCount_person() + 1;
                                float cart_total = Float.valueOf(pro.getPackage_price());
                                cart_total = cart_total * qty;
                                // The same id under the "expert" category is passed to
                                // addAllProduct again with the raised count and total.
                                if (product_Id.equals(cart_id) && product_category.equals(cart_category)) {
                                    // Inserting Product into SQLite Database.
                                    db_cart.addAllProduct(new AddProduct(product_Id,product_name,
                                            product_price,product_image,product_category,
                                            main_user_id,qty,cart_total));
                                }else if(product_Id.equals(cart_id)){
                                    Toast.makeText(this, "You can't add this item in cart",Toast.LENGTH_SHORT).show();
                                }
                            }
                            // A row is inserted only when no cart entry has this id, whatever its
                            // category, so one tap adds at most one new row here.
                            if(!cart_ids.contains(product_Id)){
                                // Inserting Product into SQLite Database.
                                db_cart.addAllProduct(new AddProduct(product_Id,product_name,
                                        product_price,product_image,product_category,
                                        main_user_id,count,total_price));
                            }
                        }
                        // Reached on every customer path except an empty price, including right
                        // after the can't-add toast.
                        startActivity(new Intent(AllExpertPackagesDetails.this,AddToCart.class));
                        break;
                    case "service_provider":
                        Toast.makeText(this, "No Book,Becuase You Are Service Provider \n " +
                                        "Only Customer Login Book.",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case R.id.user_book_order:
                switch (clientType){
                    case "expert":
                        Toast.makeText(this, "No Book,Becuase You Are Expert \n Only Customer Login Book.",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "customer":
                        // Unlike the cart path, there is no empty-price check here, so before the
                        // response arrives an empty discount_price string is passed on.
                        Intent i = new Intent(AllExpertPackagesDetails.this,BookOrder.class);
                        i.putExtra("main_id",main_id);
                        i.putExtra("package_id",package_id);
                        i.putExtra("discount_price",discount_price.getText().toString());
                        i.putExtra("package_name",package_name);
                        i.putExtra("package_image",copy_package_image.getText().toString());
                        // Marks the booking as an expert package, matching the "expert" category
                        // used for cart rows above.
                        i.putExtra("user_category","expert");
                        startActivity(i);
                        break;
                    case "service_provider":
                        Toast.makeText(this, "No Book,Becuase You Are Service Provider \n " +
                                        "Only Customer Login Book.",Toast.LENGTH_SHORT).show();
                        break;
                }
        }
    }

    private void logoutUser() {
        // Clears the login flag, the stored user and the cart in that order before opening the
        // login screen. finish() removes this activity so back does not return to it.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID  = item.getItemId();
        switch (itemID){
            // The toolbar's up arrow acts like the back button, returning to the previous screen
            // rather than a fixed parent.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
