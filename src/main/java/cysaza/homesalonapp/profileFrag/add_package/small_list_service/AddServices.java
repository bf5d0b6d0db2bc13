/*
 * Lets the user build a short list of services by walking three cascading spinners (main category,
 * sub category, service), each filled from a JSON array fetched with Volley. Choosing an entry at
 * one level records its id and requests the next level, which shows the next row of the form. The
 * add button appends the current service to servicesList, which backs the RecyclerView. Done
 * returns the ids and names as parallel string lists. The list is seeded from the same two intent
 * extras, so a caller can reopen the screen with earlier picks. The number of picks is capped by
 * the client type read from the local user database.
 */
package cysaza.homesalonapp.profileFrag.add_package.small_list_service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.volley.AppController;

/**
 * Acts as the click listener for both the add button and the Done button, told apart by view id in
 * onClick.
 */
public class AddServices extends ActionBarActivity implements View.OnClickListener{

	private Toolbar toolbar;
	
	private SessionManager session;
	private SQLiteHandler db;
	private SQLiteCartHandler db_cart;

	private ProgressDialog pDialog;
	
	private Spinner spinner_main_category, spinner_sub_category, spinner_services;
	private CircleButton btn_add_service;
	private Button btn_done;
	private LinearLayout linear_main_category, linear_sub_category, linear_services, linear_add_services;
	
	/**
	 * The adapter is built with this list, and every change to it is followed by
	 * notifyDataSetChanged so the RecyclerView redraws.
	 */
	private List<ServicesModel> servicesList = new ArrayList<ServicesModel>();
	RecyclerView.Adapter mAdapter;
	RecyclerView.LayoutManager mLayoutManager;
	RecyclerView mRecyclerView;
	
	private static String TAG = AddServices.class.getSimpleName();
	/**
	 * Per level, the id and name arrays are filled by position from the server response and may
	 * hold null slots; the matching lists below hold only non-null entries, in the same order the
	 * spinner shows them.
	 */
	String[] arr_main_name, arr_main_id, arr_sub_name, arr_sub_id, arr_service_name, arr_service_id;
	List<String> list_main, list_main_id, list_sub, list_sub_id, list_service, list_service_id;
	/**
	 * Ids of the current pick at each level: the category ids build the next request URL, and the
	 * service id and name become the model added by the add button.
	 */
	String select_main_category, select_sub_category, select_services_id, select_services_name;

	/**
	 * The first pair is rebuilt on Done for the result intent; the second pair is what the caller
	 * passed in.
	 */
	ArrayList<String> list_serCat_id, list_serCat_name;
	ArrayList<String> list_serCatID, list_serCatNAME;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_services);
		
		db = new SQLiteHandler(getApplicationContext());
		db_cart = new SQLiteCartHandler(getApplicationContext());
		// Session manager
		session = new SessionManager(getApplicationContext());

		if (!session.isLoggedIn()) {
			logoutUser();
		}

		toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Choose Services");
		
		// Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
		
        linear_main_category = (LinearLayout) findViewById(R.id.linear_main_category);
        linear_sub_category = (LinearLayout) findViewById(R.id.linear_sub_category);
        linear_services = (LinearLayout) findViewById(R.id.linear_services);
        linear_add_services = (LinearLayout) findViewById(R.id.linear_add_services);
        
        // Only the main category row starts visible; each lower row is revealed once the level
        // above it has a selection.
        linear_main_category.setVisibility(View.VISIBLE);
        linear_sub_category.setVisibility(View.GONE);
        linear_services.setVisibility(View.GONE);
        linear_add_services.setVisibility(View.GONE);
        
        spinner_main_category = (Spinner) findViewById(R.id.spinner_main_category);
        spinner_sub_category = (Spinner) findViewById(R.id.spinner_sub_category);
        spinner_services = (Spinner) findViewById(R.id.spinner_services);
        btn_add_service = (CircleButton) findViewById(R.id.btn_add_service);
        btn_done = (Button) findViewById(R.id.btn_done);
        
        btn_add_service.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        
        // show selected list
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_services);
        assert mRecyclerView != null;
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new AddServicesAdapter(this, servicesList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        
        // Read under the same keys that Done writes, so a result from this screen can be passed
        // straight back in.
        list_serCatID = getIntent().getStringArrayListExtra("list_serCat_id");
        list_serCatNAME = getIntent().getStringArrayListExtra("list_serCat_name");
        
        // restore services passed in by the caller
        if (list_serCatID != null) {
			// Bounded by both sizes, so extra entries in the longer list are dropped; for example,
			// 3 ids and 2 names give 2 models.
			for (int i = 0; i < list_serCatID.size() && i < list_serCatNAME.size(); i++) {
				ServicesModel model = new ServicesModel();
				model.setService_id(list_serCatID.get(i));
				model.setService_name(list_serCatNAME.get(i));
				servicesList.add(model);

			}
			mAdapter.notifyDataSetChanged();
		}
        
		// Starts the cascade; the sub and service requests are triggered only from spinner
		// selection callbacks.
		makeJsonSpinnerMainArrayRequest();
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
	@Override
	public void onClick(View v) {
		// The client type is read from the local user store on every click, but only the add
		// button uses it.
		HashMap<String, String> user = db.getUserDetails();
		String clientType = user.get("clientType");

		switch (v.getId()) {
			case R.id.btn_done:
				// New lists on each press, filled in servicesList order so id i and name i
				// describe the same service.
				list_serCat_id = new ArrayList<>();
				list_serCat_name = new ArrayList<>();

				for (int i = 0; i < servicesList.size(); i++){
					ServicesModel items = servicesList.get(i);
					String serCat_id = items.getService_id();
					String serCat_name = items.getService_name();

					list_serCat_id.add(serCat_id);
					list_serCat_name.add(serCat_name);

				}
				Intent i = new Intent();
				i.putStringArrayListExtra("list_serCat_id", list_serCat_id);
				i.putStringArrayListExtra("list_serCat_name", list_serCat_name);
				// Result code 101 is what the caller receives along with the two lists; finish
				// follows so the result is delivered.
				setResult(101, i);
				finish();


				break;
			case R.id.btn_add_service:
				// The cap depends on the client type: fewer than 5 items lets an expert add one
				// more, and fewer than 7 lets a service provider. For example, an expert with 5
				// picks gets the toast. Any other type matches no case and adds nothing.
				switch (clientType) {
					case "expert":
						if (servicesList.size() < 5) {
							// create instance
							ServicesModel model = new ServicesModel();
		
							// Taken from the last service spinner selection; nothing checks for
							// duplicates, so the same service can be added more than once.
							model.setService_id(select_services_id);
							model.setService_name(select_services_name);
		
							// add data
							servicesList.add(model);
		
							mAdapter.notifyDataSetChanged();
						} else {
		
							Toast.makeText(AddServices.this, "No More Select Service", Toast.LENGTH_SHORT).show();
						}
						break;

					case "service_provider":
						if (servicesList.size() < 7) {
							// create instance
							ServicesModel model = new ServicesModel();
		
							model.setService_id(select_services_id);
							model.setService_name(select_services_name);
		
							// add data
							servicesList.add(model);
		
							mAdapter.notifyDataSetChanged();
						} else {
		
							Toast.makeText(AddServices.this, "No More Select Service", Toast.LENGTH_SHORT).show();
						}
						break;
				}
				
		
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Fetches the main categories, rebuilds the first spinner from them and installs a listener
	 * that starts the sub category request.
	 */
	private void makeJsonSpinnerMainArrayRequest() {
		showpDialog();

		JsonArrayRequest req = new JsonArrayRequest("https://api.example/json/list_service_cat.php",
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						hidepDialog();
						// Both arrays are sized before parsing. An element whose JSON fails to
						// parse leaves a null in its slot, and that slot is skipped below.
						arr_main_id = new String[response.length()];
						arr_main_name = new String[response.length()];

						for (int i = 0; i < response.length(); i++) {
							try {

								// Get current json object
								JSONObject nodesObj = response.getJSONObject(i);

								arr_main_id[i] = nodesObj.getString("cat_id");
								arr_main_name[i] = nodesObj.getString("name");

								
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AddServices.this,
										"Error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						list_main = new ArrayList<String>();
						list_main_id = new ArrayList<String>();
						
						// The two arrays always have the same length, so this bound check never
						// skips an entry; a null slot is left out of both lists, so they stay
						// index-aligned for the position lookup in the listener.
						for (int i = 0; i < arr_main_name.length; i++) {
							if(i < arr_main_id.length && arr_main_name[i] != null){
							list_main.add(arr_main_name[i]);
							list_main_id.add(arr_main_id[i]);
							}
						}
						
						//menampilkan variable kelist
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), 
								R.layout.spinner_item, list_main);
						dataAdapter.setDropDownViewResource(R.layout.spinner_item);
						spinner_main_category.setAdapter(dataAdapter);
						
						spinner_main_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								// The position indexes list_main_id because it was filled in step
								// with list_main, the list the spinner shows. A Spinner also
								// reports its initial selection after the adapter is set, so the
								// first category's sub list loads without a tap.
								select_main_category = String.valueOf(list_main_id.get(position));
								
								makeJsonSpinnerSubArrayRequest();
								
								// The service and add rows are hidden again because any earlier
								// service pick belongs to the old category.
								linear_main_category.setVisibility(View.VISIBLE);
								linear_sub_category.setVisibility(View.VISIBLE);
								linear_services.setVisibility(View.GONE);
								linear_add_services.setVisibility(View.GONE);
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						});
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						Toast.makeText(AddServices.this,
								"VolleyError:" + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
 
		// Adding request to request queue
		req.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(req);
	}
	
	/**
	 * Same pattern as the main request, one level down; the response uses the same cat_id and name
	 * keys.
	 */
	private void makeJsonSpinnerSubArrayRequest() {
		showpDialog();

		// The selected main category id is appended to the query string as is.
		JsonArrayRequest req = new JsonArrayRequest("https://api.example/json/list_sub_service.php?cat_id="+select_main_category,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						hidepDialog();
						arr_sub_id = new String[response.length()];
						arr_sub_name = new String[response.length()];

						for (int i = 0; i < response.length(); i++) {
							try {

								// Get current json object
								JSONObject nodesObj = response.getJSONObject(i);

								arr_sub_id[i] = nodesObj.getString("cat_id");
								arr_sub_name[i] = nodesObj.getString("name");

								
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AddServices.this,
										"Error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						list_sub = new ArrayList<String>();
						list_sub_id = new ArrayList<String>();
						
						for (int i = 0; i < arr_sub_name.length; i++) {
							if(i < arr_sub_id.length && arr_sub_name[i] != null){
								list_sub.add(arr_sub_name[i]);
								list_sub_id.add(arr_sub_id[i]);
							}
						}
						
						//menampilkan variable kelist
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), 
								R.layout.spinner_item, list_sub);
						dataAdapter.setDropDownViewResource(R.layout.spinner_item);
						spinner_sub_category.setAdapter(dataAdapter);
						
						spinner_sub_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								// Both category ids now exist, which is what the services request
								// needs.
								select_sub_category = String.valueOf(list_sub_id.get(position));
								
								makeJsonSpinnerServicesArrayRequest();
								
								// Shows the service row and hides the add row until a service is
								// chosen from the new list.
								linear_main_category.setVisibility(View.VISIBLE);
								linear_sub_category.setVisibility(View.VISIBLE);
								linear_services.setVisibility(View.VISIBLE);
								linear_add_services.setVisibility(View.GONE);
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						});
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						Toast.makeText(AddServices.this,
								"VolleyError:" + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
 
		// Adding request to request queue
		req.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(req);
	}
	
	/**
	 * Last level of the cascade: its listener records the chosen service and reveals the add
	 * button instead of starting another request.
	 */
	private void makeJsonSpinnerServicesArrayRequest() {
		showpDialog();

		// Sends both the main and the sub category id as query parameters.
		JsonArrayRequest req = new JsonArrayRequest("https://api.example/json/list_sub_cat_service.php?cat_id="+select_main_category+"&sub_cat_id="+select_sub_category,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						hidepDialog();
						arr_service_id = new String[response.length()];
						arr_service_name = new String[response.length()];

						for (int i = 0; i < response.length(); i++) {
							try {

								// Get current json object
								JSONObject nodesObj = response.getJSONObject(i);

								// Service entries use the service_id and service keys, not the
								// cat_id and name keys of the category levels.
								arr_service_id[i] = nodesObj.getString("service_id");
								arr_service_name[i] = nodesObj.getString("service");

								
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(AddServices.this,
										"Error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						list_service = new ArrayList<String>();
						list_service_id = new ArrayList<String>();
						
						for (int i = 0; i < arr_service_name.length; i++) {
							if(i < arr_service_id.length && arr_service_name[i] != null){
								list_service.add(arr_service_name[i]);
								list_service_id.add(arr_service_id[i]);
							}
						}
						
						//menampilkan variable kelist
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), 
								R.layout.spinner_item, list_service);
						dataAdapter.setDropDownViewResource(R.layout.spinner_item);
						spinner_services.setAdapter(dataAdapter);
						
						spinner_services.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view,
									int position, long id) {
								// Both id and name are kept because the list row shows the name
								// while the result intent carries both.
								select_services_id = String.valueOf(list_service_id.get(position));
								select_services_name = String.valueOf(list_service.get(position));
								
								
								linear_main_category.setVisibility(View.VISIBLE);
								linear_sub_category.setVisibility(View.VISIBLE);
								linear_services.setVisibility(View.VISIBLE);
								// The add row becomes visible only here, so the add button is
								// reachable only after a service has been selected.
								linear_add_services.setVisibility(View.VISIBLE);
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						});
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						Toast.makeText(AddServices.this,
								"VolleyError:" + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
 
		// Adding request to request queue
		req.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(req);
	}

	/**
	 * Clears the login flag, the stored users and the cart, then opens the login screen and
	 * finishes this one so Back does not return to it.
	 */
	private void logoutUser() {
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
		boolean consumed = false;
		int id = item.getItemId();
		// The toolbar home arrow acts as Back without calling setResult, so picks made on this
		// screen are returned only through Done.
		if (id == android.R.id.home) {
			super.onBackPressed();
			consumed = true;
		}
		// Other menu items fall through to the default handling.
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;

	}
	

}
