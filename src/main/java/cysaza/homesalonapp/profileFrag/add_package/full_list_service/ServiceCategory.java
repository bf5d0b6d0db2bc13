/*
 * Shows a list of service categories fetched from a web JSON endpoint and lets the user tick one
 * or, by default, up to ten of them, then returns their ids and names to the caller. The activity
 * and ServiceCategoryAdapter share the same categoryList and selectedCategoryItems lists, so the
 * adapter's addSelected and removeSelected change the selection that this class reads back. Each
 * row tap goes from the adapter's ViewHolder to onClick(View, int), then toggleSelection, then
 * updateTitle, which rebuilds the lists. The Done button's onClick(View) returns those lists with
 * result code 101.
 */
package cysaza.homesalonapp.profileFrag.add_package.full_list_service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.volley.AppController;

public class ServiceCategory extends ActionBarActivity implements ServiceCategoryAdapter.ViewHolder.OnItemClickListener, View.OnClickListener {
    public static final String INTENT_EXTRA_SELECTED_ITEMS = "selectedItems";
    /**
     * Selection mode read from the launching intent. Any value other than MODE_MULTIPLE is handled
     * as single selection by toggleSelection.
     */
    public static final String INTENT_EXTRA_MODE = "mode";
    public static final int MODE_MULTIPLE = 2;
    //MODE of selection 1 = single 2 = multiple
    private int mode;
    private static String TAG = ServiceCategory.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Ids and names of the current selection, filled only by updateTitle in multiple mode; they
     * stay null until then and are reset to null when the selection empties.
     */
    ArrayList<String>  list_exCat_id, list_exCat_name;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    Button btn_exCategory_done;ServiceCategoryAdapter mAdapter;
    private ArrayList<Services> categoryList;
    /**
     * Passed by reference to the adapter, which adds and removes entries in this same list, so it
     * must keep its identity for the activity's lifetime.
     */
    private ArrayList<Services> selectedCategoryItems;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;
    private Toolbar toolbar;
    TextView exCategory_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_category);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Without a logged-in session this clears the local user and cart tables, opens the login
        // screen and finishes, but the rest of onCreate still runs.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Choose Category");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // Created before the adapter so both hold the same list; the intent's preselected items
        // are added into it later rather than replacing it.
        if(selectedCategoryItems == null) {
            selectedCategoryItems = new ArrayList<Services>();
        }
        categoryList = new ArrayList<Services>();
        exCategory_name = (TextView) findViewById(R.id.exCategory_name);
        btn_exCategory_done = (Button) findViewById(R.id.btn_exCategory_done);

        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView_exCategory);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ServiceCategoryAdapter(this, categoryList, selectedCategoryItems,  this);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // The request starts before mode is read, but its response is delivered later on the main
        // thread, so the list fills in afterwards.
        makeJsonCategoriesArrayRequest();
        Intent intent = getIntent();
        if(intent == null) {
            finish();
        }

        if(intent!=null){
            // Defaults to MODE_MULTIPLE when the extra is absent; preselected items are only taken
            // in that mode, so single mode always starts with nothing selected.
            mode = intent.getIntExtra(INTENT_EXTRA_MODE, MODE_MULTIPLE);
                if (mode == MODE_MULTIPLE && intent.hasExtra(INTENT_EXTRA_SELECTED_ITEMS)) {
                    selectedCategoryItems.addAll(intent.<Services>getParcelableArrayListExtra(INTENT_EXTRA_SELECTED_ITEMS));
                    updateTitle();
                }
        }

        if(btn_exCategory_done != null){
            btn_exCategory_done.setOnClickListener(this);
        }

    }

    /**
     * Both helpers check the dialog's state so repeated show or hide calls stay harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Returns result code 101 with the lists as they stand, which may be null if nothing was
        // chosen or the screen is in single mode.
        Intent i = new Intent();
        i.putStringArrayListExtra("list_serCat_id",list_exCat_id);
        i.putStringArrayListExtra("list_serCat_name",list_exCat_name);
        setResult(101, i);
        finish();
    }

    private void makeJsonCategoriesArrayRequest() {

        showpDialog();
        JsonArrayRequest jsonCategoriesArrayRequest = new JsonArrayRequest("https://salon-api.example/json/listing_service.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        hidepDialog();
                        // An empty or null array leaves the list empty and the progress dialog
                        // already hidden.
                        if(response!=null && response.length() > 0){
                            Log.d(TAG,response.toString());
                            for( int i=0; i < response.length(); i++ ) {
                                try {
                                    JSONObject obj = response.getJSONObject(i);
                                    Services exCategory = new Services();

                                    // A missing or JSON-null name or service_id leaves that field
                                    // unset on the Services object, which is still added to the
                                    // list.
                                    if (obj.has("name") && !obj.isNull("name")) {
                                        exCategory.setExpert_name(obj.getString("name"));
                                    }
                                    if (obj.has("service_id") && !obj.isNull("service_id")) {
                                        exCategory.setExpert_id(obj.getString("service_id"));
                                    }
                                    categoryList.add(exCategory);

                                } catch(JSONException e) {
                                    e.printStackTrace();

                                    Toast.makeText(ServiceCategory.this,
                                            "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            // The whole list is refreshed at once because the adapter reads
                            // categoryList directly.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                Toast.makeText(ServiceCategory.this,
                        "VolleyError: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // 20,000 ms timeout with zero retries, so a slow server gives one error toast instead of
        // duplicate requests.
        jsonCategoriesArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding Request to request queue
        AppController.getInstance().addToRequestQueue(jsonCategoriesArrayRequest);

    }

    @Override
    public void onClick(View view, int position) {
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        // In multiple mode a tap adds an unselected item only while fewer than ten are chosen; for
        // example, with ten already chosen the eleventh tap just shows a toast. Tapping a chosen
        // item removes it.
        if (mode ==  MODE_MULTIPLE) {
            if (!selectedCategoryItems.contains(categoryList.get(position))) {
                if (selectedCategoryItems.size() < 10) {
                    mAdapter.addSelected(categoryList.get(position));
                }
                else {
                    Toast.makeText(this, "No More Select" ,Toast.LENGTH_SHORT).show();
                }
            } else {
                mAdapter.removeSelected(categoryList.get(position));
            }
        } else {
            // In single mode the selection never holds more than one item, so this loop removes
            // the previous choice before the new one is added.
            if (selectedCategoryItems.contains(categoryList.get(position))) {
                mAdapter.removeSelected(categoryList.get(position));
            } else {
                for (int i = 0; i < selectedCategoryItems.size(); i++) {
                    mAdapter.removeSelected(selectedCategoryItems.get(i));
                }
                mAdapter.addSelected(categoryList.get(position));
            }
        }
        // Runs after every toggle so the header and the returned lists always match the selection.
        updateTitle();
    }

    /**
     * With nothing selected, the header shows a prompt and the lists that onClick returns are
     * cleared. In multi mode, it rebuilds the id and name lists that onClick returns and shows the
     * names as a list string, e.g. "[Hair, Nails]".
     */
    private void updateTitle() {
        if (selectedCategoryItems.size() == 0) {
            exCategory_name.setText("Select Categories");
            // nothing is chosen any more, so Done returns no lists, as before the first choice
            list_exCat_id = null;
            list_exCat_name = null;
        } else {
            if (mode == MODE_MULTIPLE) {
                list_exCat_id = new ArrayList<String>();
                list_exCat_name = new ArrayList<String>();
                for(int i = 0; i < selectedCategoryItems.size(); i++){
                    Services items = selectedCategoryItems.get(i);
                    String exCat_id = items.getExpert_id();
                    String exCat_name = items.getExpert_name();
                    list_exCat_id.add(exCat_id);
                    list_exCat_name.add(exCat_name);
                }
                exCategory_name.setText(list_exCat_name.toString());
            }

        }
    }

    /**
     * Clears the session flag and the local user and cart tables before leaving for the login
     * screen.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        Intent intent = new Intent(ServiceCategory.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key, so no result is set.
        if (id == android.R.id.home) {
            super.onBackPressed();
            status = true;
        } else {
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

}
