/*
 * Shows a paged list of service packages for one main and sub category, fetched from the server as
 * JSON, and lets a customer put a package into the local cart. onCreate checks the login session,
 * reads the category ids from the launching intent, binds the adapter to subCategoryPackageList
 * and asks for page 0. Scroll listeners then ask for the next page each time the last row is fully
 * visible, until a reply carries an "error" entry. Each reply appends parsed rows to the shared
 * list and refreshes the adapter. A tap on a row's booking area updates the SQLite cart and opens
 * the cart screen, and the toolbar cart icon is redrawn with the cart size on every resume.
 */
package cysaza.homesalonapp.homeFrag;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ServiceMainCategory;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

public class UpdateServiceSubCategoryPackages extends ActionBarActivity {

    private static String TAG = UpdateServiceSubCategoryPackages.class.getSimpleName();
    String service_main_category_id;
    String service_sub_category_id, service_sub_category_name;
    /**
     * Stays null until a server reply holds an "error" entry; from then on getData sends no more
     * requests.
     */
    String noMoreData;
    private Toolbar toolbar;
    /**
     * The adapter is given this same list object, so rows appended in the response handler appear
     * once notifyDataSetChanged runs.
     */
    private List<ServiceMainCategory> subCategoryPackageList = new ArrayList<>();
    ConnectionDetector cd;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private TextView volly_error;
    private ProgressDialog pDialog;

    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    /**
     * Passed to buildCounterDrawable, which overwrites its own copy whenever the cart list is not
     * empty, so this field only matters when the cart is empty.
     */
    private int count = 0;

    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Index of the next page to request; it is sent as the trackload parameter and raised by one
     * after each request.
     */
    private int trackCount = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Without a login session the local user and cart data are cleared and the login screen
        // opens; the rest of onCreate is skipped.
        if (!session.isLoggedIn()) {
            // logoutUser also calls finish, and the return keeps the views and the request from
            // being set up for a screen that is closing.
            logoutUser();
            return;
        }

        cd = new ConnectionDetector(this);

        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The home button is handled in onOptionsItemSelected, where it acts as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while a page request is still running;
        // only hidepDialog closes it.
        pDialog.setCancelable(false);

        //Here we get the data from categories extra
        Intent i = getIntent();
        // Selected category id
        service_sub_category_id = i.getStringExtra("service_sub_category_id");
        service_sub_category_name = i.getStringExtra("service_sub_category_name");
        // All three extras go into the request URL as given; if one is missing the query carries
        // the text "null" for it.
        service_main_category_id = i.getStringExtra("service_main_category_id");

        // Setting the toolbar title as category name
        getSupportActionBar().setTitle(service_sub_category_name);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        mRecyclerView.setHasFixedSize(true);
        // A grid with a span count of one gives a single-column list, and since GridLayoutManager
        // extends LinearLayoutManager, the cast in isLastItemDisplaying works.
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is an inner class, so its touch handler can use this activity's db, db_cart
        // and startActivity.
        mAdapter = new ServiceSubCategoryPackageAdapter(this, subCategoryPackageList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // Loads the first page (trackload=0) before any scrolling happens; the scroll listeners
        // below only ask for later pages.
        getData();
        //scroll
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // View.setOnScrollChangeListener needs API level 23, so older devices use
            // RecyclerView's own scroll listener; both branches run the same last-item check.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (isLastItemDisplaying(recyclerView)) {
                        //Calling the method getdata again
                        getData();
                    }
                }
            });
        } else {
            // Every scroll event that ends with the last row fully visible calls getData again,
            // which asks for the next page unless noMoreData is set.
            mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (isLastItemDisplaying(mRecyclerView)) {
                        //Calling the method getdata again
                        getData();
                    }
                }
            });
        }

    }

    // one Able the progress dialog
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    //two Disable the progress dialog.....
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    //Getting one page of sub category packages for making json...
    private void makeJsonServiceSubCategoryPackageListArrayRequest(int trackCount) {
        // The dialog is shown for every page, and each path of both response listeners hides it
        // again.
        showpDialog();
        // trackCount picks the page; for example, the third call to getData sends trackload=2
        // together with the main and sub category ids.
        String service_sub_category_packages_list = "https://salonservices.example/json/list_sub_cat_service.php?"
                + "cat_id=" + service_main_category_id + "&sub_cat_id=" + service_sub_category_id + "&trackload="
                + String.valueOf(trackCount);

        JsonArrayRequest jsonServiceSubCategoryPackageListArrayRequest = new JsonArrayRequest(service_sub_category_packages_list,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array adds nothing and only hides the dialog, so the
                        // list and noMoreData stay as they were.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            // dismissing progress dialog
                            hidepDialog();

                            // Each element is handled on its own, so a bad element is skipped with
                            // a toast while the rest are still added; the adapter is notified
                            // once, after the loop.
                            for (int i = 0; i < response.length(); i++) {

                                try {

                                    JSONObject jsonObject = response.getJSONObject(i);

                                    ServiceMainCategory subCategoryPackage = new ServiceMainCategory();

                                    // An element with a non-null "error" key marks the end of the
                                    // data: it sets noMoreData, shows a toast, and adds no row.
                                    if (jsonObject.has("error") && !jsonObject.isNull("error")) {

                                        noMoreData = jsonObject.getString("error");
                                        Toast.makeText(UpdateServiceSubCategoryPackages.this, "Sorry! No More Data", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Every item gets the same base folder path as its image
                                        // value, not a per-item file name; it reaches the cart
                                        // through a hidden text view.
                                        String package_image = "http://salonservices.example/administrator/images/services/";
                                        subCategoryPackage.setService_main_category_image(package_image);
                                        // Each field is set only when the key is present and not
                                        // null, so a missing field leaves that property of the
                                        // model unset.
                                        if (jsonObject.has("service_id") && !jsonObject.isNull("service_id")) {
                                            subCategoryPackage.setService_main_category_id(jsonObject.getString("service_id"));
                                        }
                                        if (jsonObject.has("service") && !jsonObject.isNull("service")) {
                                            subCategoryPackage.setService_main_category_name(jsonObject.getString("service"));
                                        }
                                        if (jsonObject.has("price") && !jsonObject.isNull("price")) {
                                            // The price is stored with a two-character currency
                                            // prefix and a space, and the cart handler later
                                            // strips those two characters with substring(2) before
                                            // parsing.
                                            String package_price = "\u20b9 " + jsonObject.getString("price");
                                            subCategoryPackage.setService_main_category_price(package_price);
                                        }
                                        if (jsonObject.has("duration") && !jsonObject.isNull("duration")) {
                                            // For example, a duration of 45 is stored as "45
                                            // Minutes" for display.
                                            String package_duration = jsonObject.getString("duration") + " Minutes";
                                            subCategoryPackage.setService_main_category_duration(package_duration);
                                        }
                                        if (jsonObject.has("detail") && !jsonObject.isNull("detail")) {
                                            subCategoryPackage.setService_main_category_details(jsonObject.getString("detail"));
                                        }
                                        // Rows are appended in the order the server sends them,
                                        // after any rows from earlier pages.
                                        subCategoryPackageList.add(subCategoryPackage);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(
                                            UpdateServiceSubCategoryPackages.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // dismissing progress dialog
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // Sets a 500000 ms timeout with zero retries, so a failed or timed-out page request goes
        // straight to onErrorResponse.
        jsonServiceSubCategoryPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue......
        AppController.getInstance().addToRequestQueue(jsonServiceSubCategoryPackageListArrayRequest);
    }

    private void getData() {
        // Once set, noMoreData is never cleared in this activity, so later scrolls send no
        // requests.
        if (noMoreData != null) return; // the server said there is no more data
        makeJsonServiceSubCategoryPackageListArrayRequest(trackCount);
        // The page index moves on as soon as the request is queued, before any reply, so the next
        // call always asks for the following page.
        trackCount++;
    }

    //here we check the last item in Recyclerview
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // With an empty adapter the method returns false, so scrolling an empty list requests
        // nothing.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // True only when the final position is completely visible; for example, with 10 rows
            // it needs position 9, while a partly visible row 9 gives false.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    //Error viewers when we get volley error.....
    private void handleVolleyError(VolleyError error) {

        // Makes the error text view visible, and the branches below choose its message by the
        // Volley error class.
        volly_error.setVisibility(View.VISIBLE);

        // NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested before
        // the NetworkError branch or it would get the general network message.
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
            // Any other error type has no string resource here; its message is logged and shown in
            // a short toast instead.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    //user logout process in
    private void logoutUser() {
        // Clears the login flag, the stored user rows and every cart product before the login
        // screen opens, so the next user starts with an empty cart.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(UpdateServiceSubCategoryPackages.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    //For refresh cart count we made this method
    @Override
    protected void onResume() {
        super.onResume();
        // Makes the system call onCreateOptionsMenu again, which redraws the cart icon with the
        // current cart size after coming back from the cart screen.
        invalidateOptionsMenu();
    }

    //This create Option menu method with Add to cart counter....
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu: this add items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem itemCart = menu.findItem(R.id.testAction);
        // The icon is a bitmap made from a layout, so its count is only refreshed when the menu is
        // rebuilt.
        itemCart.setIcon(buildCounterDrawable(count, R.drawable.ic_cart));
        return true;
    }

    //This is options item selected method for counter
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();
        // The cart icon opens the cart screen; this screen's list does not change.
        if (id == R.id.testAction) {
            Intent addtocart = new Intent(UpdateServiceSubCategoryPackages.this, AddToCart.class);
            startActivity(addtocart);
            result = true;
        } else if (id == android.R.id.home) {
            // Home acts as a back press, so the user returns to the screen that started this one
            // and is not sent to a fixed parent.
            super.onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //counter methods
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);
        TextView textView = (TextView) view.findViewById(R.id.count);
        // The loop leaves count equal to AddToCart.cartList.size(); for example, three items give
        // 3, and an empty list leaves the passed value unchanged.
        for (int i = 0; i < AddToCart.cartList.size(); i++) {
            count = i + 1;
        }
        // With a count of zero the whole badge panel is hidden, so the icon shows without a
        // number.
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            textView.setText("" + count);
        }
        // The layout has no parent, so it is measured with unspecified sizes and laid out at that
        // size by hand before it can be drawn into the cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is taken from the drawing cache before the cache is disabled, which frees the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }


    //Adapter for all services sub category packages......
    public class ServiceSubCategoryPackageAdapter extends RecyclerView.Adapter<ServiceSubCategoryPackageAdapter.ViewHolder> {

        private Context context;
        /**
         * Holds the activity's own list, not a copy, so getItemCount follows the rows appended by
         * each page reply.
         */
        private List<ServiceMainCategory> subCategoriesPackageItems;

        public ServiceSubCategoryPackageAdapter(Context context, List<ServiceMainCategory> subCategoriesPackageItems) {
            this.context = context;
            this.subCategoriesPackageItems = subCategoriesPackageItems;
        }

        @Override
        public ServiceSubCategoryPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.update_service_sub_category_packages_row, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            //Setting the data accroding to the position of viewHolder
            ServiceMainCategory subCategoryPackage = subCategoriesPackageItems.get(i);
            // Visible text views show id, name, price with its prefix, duration and details as
            // stored in the model.
            viewHolder.sub_category_package_id.setText(subCategoryPackage.getService_main_category_id());
            viewHolder.sub_category_package_name.setText(subCategoryPackage.getService_main_category_name());
            viewHolder.sub_category_package_price.setText(subCategoryPackage.getService_main_category_price());
            viewHolder.sub_category_package_duration.setText(subCategoryPackage.getService_main_category_duration());
            viewHolder.sub_category_package_detail.setText(subCategoryPackage.getService_main_category_details());
            //Hidden textviews
            viewHolder.book_cart_package_id.setText(subCategoryPackage.getService_main_category_id());
            // These hidden views carry id, name, prefixed price and image path, so the touch
            // handler can read the package data back from the row.
            viewHolder.book_cart_package_name.setText(subCategoryPackage.getService_main_category_name());
            viewHolder.book_cart_package_price.setText(subCategoryPackage.getService_main_category_price());
            viewHolder.book_cart_package_image.setText(subCategoryPackage.getService_main_category_image());

        }

        @Override
        public int getItemCount() {
            return subCategoriesPackageItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView sub_category_package_id, sub_category_package_name, sub_category_package_price,
                    sub_category_package_duration, sub_category_package_detail;
            RelativeLayout relative_book_cart;
            TextView book_cart_package_id, book_cart_package_name, book_cart_package_price, book_cart_package_image;

            public ViewHolder(View itemView) {
                super(itemView);

                sub_category_package_id = (TextView) itemView.findViewById(R.id.sub_category_package_id);
                sub_category_package_name = (TextView) itemView.findViewById(R.id.sub_category_package_name);
                sub_category_package_price = (TextView) itemView.findViewById(R.id.sub_category_package_price);
                sub_category_package_duration = (TextView) itemView.findViewById(R.id.sub_category_package_duration);
                sub_category_package_detail = (TextView) itemView.findViewById(R.id.sub_category_package_detail);
                relative_book_cart = (RelativeLayout) itemView.findViewById(R.id.relative_book_cart);
                //Hidden view compunent for getting package details
                book_cart_package_id = (TextView) itemView.findViewById(R.id.book_cart_package_id);
                book_cart_package_name = (TextView) itemView.findViewById(R.id.book_cart_package_name);
                book_cart_package_price = (TextView) itemView.findViewById(R.id.book_cart_package_price);
                book_cart_package_image = (TextView) itemView.findViewById(R.id.book_cart_package_image);

                //Adds the package to the cart and opens the cart page......
                relative_book_cart.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reacting only to ACTION_UP means one tap runs the cart logic once, not
                        // on every down and move event.
                        if (event.getAction() != MotionEvent.ACTION_UP) return false; // once per tap
                        // The cart handling runs on a tap of the booking area and reads the
                        // package values back from the hidden text views filled in
                        // onBindViewHolder.
                        HashMap<String, String> user = db.getUserDetails();
                        String clientType = user.get("clientType");
                        // The user type comes from the locally stored user record; for any value
                        // other than the three cases nothing happens and the touch is still passed
                        // on.
                        switch (clientType) {
                            case "customer":
                                String cartPackageId = ((TextView) v.findViewById(R.id.book_cart_package_id)).getText().toString();
                                String cartPackageName = ((TextView) v.findViewById(R.id.book_cart_package_name)).getText().toString();
                                String cartTotal = ((TextView) v.findViewById(R.id.book_cart_package_price)).getText().toString();
                                // Drops the two-character currency prefix added when the row was
                                // parsed; for example, a text of prefix, space and "500" becomes
                                // "500".
                                String cartPrice = cartTotal.substring(2);
                                String cartPackagePrice = cartPrice.trim();
                                String cartPackageImage = ((TextView) v.findViewById(R.id.book_cart_package_image)).getText().toString();
                                String userCategory = "service";
                                String mainID = "";

                                int countPerson = 1;
                                // Throws NumberFormatException if the stored price text is not
                                // numeric after the prefix is removed.
                                float cartTotalAmount = Float.parseFloat(cartPackagePrice);
                                // Formats with at most two decimals using US symbols, so the
                                // decimal mark is always a dot and Float.parseFloat can read it
                                // back in any device locale.
                                DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                                float totalAmount = Float.parseFloat(df.format(cartTotalAmount));
                                List<AddProduct> products = db_cart.getAllProducts();
                                // With an empty cart the package is added for one person at its
                                // formatted single price.
                                if (products.isEmpty()) {
                                    db_cart.addAllProduct(new AddProduct(cartPackageId, cartPackageName,
                                            cartPackagePrice, cartPackageImage, userCategory, mainID, countPerson, totalAmount));
                                } else {
                                    // Collects every cart package id, so after the loop it can
                                    // tell whether the tapped package was already in the cart.
                                    List<String> checkPackageId = new ArrayList<>();
                                    for (AddProduct pro : products) {
                                        String packageId = pro.getPackage_id() + "";
                                        String customerType = pro.getUser_category() + "";
                                        checkPackageId.add(packageId);
                                        // The new person count and total are worked out for each
                                        // cart row; for example, a row with 2 persons at 500 gives
                                        // 3 and a total of 1500.
                                        int count = pro.getCount_person() + 1;
                                        float unitPrice = Float.valueOf(pro.getPackage_price());
                                        float total = count * unitPrice;
                                        // Only a row with the same id and the "service" category
                                        // is written again with the higher count and total; other
                                        // rows are left as they are.
                                        if (cartPackageId.equals(packageId) && userCategory.equals(customerType)) {
                                            db_cart.addAllProduct(new AddProduct(cartPackageId, cartPackageName,
                                                    cartPackagePrice, cartPackageImage, userCategory, mainID, count, total));
                                        } else if (cartPackageId.equals(packageId)) {
                                            // The same id stored under another category is refused
                                            // with a toast and no cart change.
                                            Toast.makeText(context, "You can\'t add this item in cart", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // A package whose id is not in the cart is added as a new row
                                    // for one person.
                                    if (!checkPackageId.contains(cartPackageId)) {
                                        db_cart.addAllProduct(new AddProduct(cartPackageId, cartPackageName,
                                                cartPackagePrice, cartPackageImage, userCategory, mainID, countPerson, totalAmount));
                                    }
                                }
                                // The cart screen opens after every customer tap, whether a row
                                // was added, increased or refused.
                                Intent cartIntent = new Intent(context, AddToCart.class);
                                startActivity(cartIntent);
                                break;
                            // Expert and service provider accounts only get a toast; the cart is
                            // not touched and the cart screen does not open.
                            case "expert":
                                Toast.makeText(context, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                                break;
                            case "service_provider":
                                Toast.makeText(context, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                });
            }
        }
    }

}
