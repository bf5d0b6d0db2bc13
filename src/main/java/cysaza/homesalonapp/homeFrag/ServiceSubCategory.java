/*
 * Lists the sub categories of one service main category, whose id and name arrive in the launching
 * intent. onCreate checks the session, sets the toolbar title to the category name, binds the
 * RecyclerView to a shared list and sends a single request whose rows are appended to that list.
 * Tapping a row opens the sub category's packages screen with both the sub category and parent
 * ids. The toolbar also carries a cart icon whose badge is redrawn from the cart list each time
 * the activity resumes, and tapping it opens the cart.
 */
package cysaza.homesalonapp.homeFrag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import cysaza.homesalonapp.adapter.ServiceSubCategoryAdapter;
import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.ServiceMainCategory;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.recycleview.RecyclerItemClickListener;
import cysaza.homesalonapp.volley.AppController;

public class ServiceSubCategory extends ActionBarActivity {
    private static String TAG = ServiceSubCategory.class.getSimpleName();
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    // Service Sub Category List RecycleView
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Sub category rows are stored in the ServiceMainCategory model through its main-category
     * setters; the adapter shares this list.
     */
    private List<ServiceMainCategory> subCategoryList = new ArrayList<>();
    private TextView volly_error;
    // Session
    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    String service_main_category_id,service_main_category_name;
    /**
     * Passed as the starting value to buildCounterDrawable, whose parameter of the same name
     * shadows this field, so that method's loop never changes it.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_packages);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Session manager
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        cd = new ConnectionDetector(ServiceSubCategory.this);
        volly_error = (TextView) findViewById(R.id.volly_errors);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // Both extras come from the screen that opened this one; the id goes into the request URL
        // and is forwarded on click, and the name becomes the toolbar title.
        service_main_category_id = getIntent().getStringExtra("service_main_category_id");
        service_main_category_name = getIntent().getStringExtra("service_main_category_name");
        getSupportActionBar().setTitle(service_main_category_name);

        // Service Sub Category RecycleView
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_all_packages);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ServiceSubCategoryAdapter(this, subCategoryList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Make Get Call
        makeJsonServiceSubCategoryListArrayRequest();

        // A connection is required before navigating; the values are read from the tapped row's
        // TextViews, so the row layout must include these ids and the adapter must fill them.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(ServiceSubCategory.this, "Internet Connection Error", "Please connect to working Internet connection", false);
                } else {
                    Intent i = new Intent(getApplicationContext(), UpdateServiceSubCategoryPackages.class);
                    // getting attached intent data
                    String service_sub_category_id = ((TextView) view.findViewById(R.id.service_sub_category_id)).getText().toString();
                    String service_sub_category_name = ((TextView) view.findViewById(R.id.service_sub_category_name)).getText().toString();

                    // sending data to new activity
                    i.putExtra("service_sub_category_id", service_sub_category_id);
                    i.putExtra("service_sub_category_name", service_sub_category_name);
                    // The parent category id is forwarded too, so the next screen receives both
                    // levels.
                    i.putExtra("service_main_category_id",service_main_category_id);
                    startActivity(i);
                }
            }
        }));
    }

    // Show Pdialog
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    // Hide Pdialog
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    // get service sub category list
    private void makeJsonServiceSubCategoryListArrayRequest() {

        // This screen has no paging: one request is made from onCreate and its whole response is
        // appended to the list once.
        showpDialog();
        // For service_main_category_id "7" the URL ends with cat_id=7.
        JsonArrayRequest jsonServiceSubCategoryListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_sub_service.php?cat_id="+service_main_category_id,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty response only dismisses the dialog.
                        if(response!=null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonobject = response.getJSONObject(i);
                                    ServiceMainCategory mainSubCategory = new ServiceMainCategory();
                                    // Every whitespace character in an image path becomes %20,
                                    // e.g. "hair cut.png" becomes "hair%20cut.png"; absent or null
                                    // keys are skipped, leaving the model's default.
                                    if (jsonobject.has("image") && !jsonobject.isNull("image")) {
                                        String service_sub_category_image_url = jsonobject.getString("image").replaceAll("\\s", "%20");
                                        mainSubCategory.setService_main_category_image(service_sub_category_image_url);
                                    }
                                    if (jsonobject.has("cat_id") && !jsonobject.isNull("cat_id")) {
                                        mainSubCategory.setService_main_category_id(jsonobject.getString("cat_id"));
                                    }
                                    if (jsonobject.has("name") && !jsonobject.isNull("name")) {
                                        mainSubCategory.setService_main_category_name(jsonobject.getString("name"));
                                    }

                                    // Each parsed row is appended even if none of its keys were
                                    // present; a row that is not a JSON object throws
                                    // JSONException, which shows a toast and skips only that row.
                                    subCategoryList.add(mainSubCategory);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ServiceSubCategory.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }else {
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
        // 500000 ms timeout with zero retries: the request is sent once and waited on for a long
        // time.
        jsonServiceSubCategoryListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonServiceSubCategoryListArrayRequest);
    }

    // Error
    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        // NoConnectionError extends NetworkError in Volley, so it has to be tested before the
        // NetworkError branch.
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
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
            Toast.makeText(getApplicationContext(),error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }
    // Logout
    private void logoutUser() {
        // Clears login state, saved users and all cart items, then opens the login screen and
        // finishes this activity.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(ServiceSubCategory.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the system rebuild the options menu, so onCreateOptionsMenu redraws the cart badge
        // from the current cart list after returning from another screen such as the cart.
        invalidateOptionsMenu();
    }

    // menu item select setting
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem menuItem = menu.findItem(R.id.testAction);
        // The cart item's icon is a bitmap built anew each time the menu is created; the menu
        // resource must contain an item with id testAction.
        menuItem.setIcon(buildCounterDrawable(count, R.drawable.ic_cart));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // testAction is the cart item; the up arrow acts as Back; anything else uses the default
        // handling.
        if (id == R.id.testAction) {
            Intent in = new Intent(ServiceSubCategory.this,AddToCart.class);
            startActivity(in);
            return true;
        }else if(id == android.R.id.home){
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // update menu item count
    @SuppressWarnings("deprecation")
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        // Inflated with no parent because the view is only drawn into a bitmap and never added to
        // the screen; the given cart drawable becomes its background.
        View view = LayoutInflater.from(this).inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        TextView textView = (TextView) view.findViewById(R.id.count);
        // Leaves count equal to the cart list size when the list has items: for 3 items the last
        // pass sets count to 3. With an empty cart the loop does not run and the passed value
        // stays.
        for(int i = 0; i < AddToCart.cartList.size(); i++) {
            count = i + 1;
        }
        // A zero count hides the whole counter panel, so the plain cart icon shows without a
        // badge.
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            textView.setText("" + count);
        }

        // An unattached view has no size, so it is measured with UNSPECIFIED specs to get its
        // natural size and laid out at that size before it can be drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The drawing cache is turned on just long enough to render the view, and the bitmap is
        // created from it before the cache is disabled again.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // Wrapped with the activity's resources so the drawable is scaled for the screen density.
        return new BitmapDrawable(getResources(), bitmap);
    }
}
