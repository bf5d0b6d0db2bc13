/*
 * Lets a logged-in service provider view and edit their salon profile. onCreate binds the views
 * and calls makeServiceProReadJsonArrayRequest, which fetches the profile for the client id and
 * type stored in SQLite and fills the text fields and image. That response then starts
 * making_service_provider_cat_request to fill the category spinner, and calls addSpinnerHours to
 * fill the fourteen opening-hour spinners. Spinner listeners write each choice back into the
 * shared *_spi fields, and onActivityResult keeps a picked gallery photo in selectedPhoto. The
 * edit button validates the form, posts every field plus a Base64 image, and finishes with result
 * code 103 on success.
 */
package cysaza.homesalonapp.profileFrag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.gallery_permission.Utility;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * One onClick serves both the gallery button and the edit button, dispatching on the view id.
 */
public class ServiceProEditProfile extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * Bound in onCreate, filled from the read response, and read back as plain strings when the
	 * edit POST is built.
	 */
	private EditText add_ename, add_ecity, add_eaddress;
	private EditText add_earea, add_estate, add_emobile, add_ezipCode;
	private EditText add_salon_ename, add_salon_eabout, add_salon_ewebSite;
	private CircleImageView ivImage;
	private CircleButton ivGallery;

	/**
	 * Request code sent with the gallery intent; onActivityResult acts only on results that carry
	 * this same code.
	 */
	final int GALLERY_REQUEST = 22131;
	GalleryPhoto galleryPhoto;
	/**
	 * Local file path of the photo picked from the gallery, null until one is picked; getParams
	 * prefers it over alreadyphoto when building imageData.
	 */
	String selectedPhoto;

	/**
	 * Shared by the read, category and edit requests; showpDialog and hidepDialog are the only
	 * ways it opens and closes.
	 */
	private ProgressDialog pDialog;
	/**
	 * Shared Volley queue from AppController; the requests here are queued through
	 * AppController.addToRequestQueue rather than through this field.
	 */
	RequestQueue requestQueue;
	/**
	 * Holds the latest edit POST so its retry policy can be set after construction.
	 */
	StringRequest request;

	/**
	 * Local user store; getUserDetails supplies the "post" value used as the client id in both the
	 * read and edit requests.
	 */
	private SQLiteHandler db;
	/**
	 * Cart store, touched here only to clear it on logout.
	 */
	private SQLiteCartHandler db_cart;

	private SessionManager session;
	ConnectionDetector cd;

	private Toolbar toolbar;

	/**
	 * spinner_type holds the salon category; the rest are start and end pairs for each weekday,
	 * all sharing one time adapter built in addSpinnerHours.
	 */
	private Spinner spinner_type, spinner_sun_start, spinner_sun_end,
			spinner_mon_start, spinner_mon_end, spinner_tues_start,
			spinner_tues_end, spinner_wednes_start, spinner_wednes_end,
			spinner_thurs_start, spinner_thurs_end, spinner_fri_start,
			spinner_fri_end, spinner_satur_start, spinner_satur_end;

	Button btn_edit_profile;

	/**
	 * Server image URL with spaces turned into %20. It is compared with the bare image folder URL
	 * to detect a profile with no picture, and downloaded again in getParams when no new photo was
	 * picked.
	 */
	String alreadyphoto;
	private static String TAG = ServiceProEditProfile.class.getSimpleName();
	/**
	 * select_type_spi starts as the category name from the server and becomes the category id once
	 * the type spinner reports a selection; the day strings start as server values and then follow
	 * the hour spinners.
	 */
	String select_type_spi, sun_strat_spi, sun_end_spi;
	String mon_strat_spi, mon_end_spi, tues_strat_spi, tues_end_spi,
			wednes_strat_spi, wednes_end_spi, thurs_strat_spi, thurs_end_spi;
	String fri_strat_spi, fri_end_spi, satur_strat_spi, satur_end_spi;
	/**
	 * Parallel arrays filled from the category response; index i of each comes from the same JSON
	 * object.
	 */
	String[] catNames;
	String[] ids;
	/**
	 * list holds category names for the spinner adapter and list_id the ids at the same positions,
	 * so a spinner position maps straight to an id.
	 */
	List<String> list;
	List<String> list_id;
	/**
	 * Tag passed along when the edit request is queued.
	 */
	String tag_string_req = "req_edit_profile";

	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_pro_edit_profile);

		// SQLite database handler
		db = new SQLiteHandler(getApplicationContext());
		// SQLite database handler for Cart item
		db_cart = new SQLiteCartHandler(getApplicationContext());

		// Session manager
		session = new SessionManager(getApplicationContext());

		// logoutUser clears the login flag and the stored user and cart rows, opens LoginActivity
		// and finishes this activity.
		if (!session.isLoggedIn()) {
			logoutUser();
		}
		/*
		 * Internet connection check
		 */
		cd = new ConnectionDetector(this);

		// toolbar
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		// The toolbar has to be installed as the action bar first; otherwise getSupportActionBar
		// below could return null.
		setSupportActionBar(toolbar);

		// Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Set the Toolbar/ActionBar Title
		getSupportActionBar().setTitle("Edit Profile");

		// Progress dialog
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		// Not cancelable, so the user cannot dismiss it while a request runs; only hidepDialog
		// closes it.
		pDialog.setCancelable(false);

		requestQueue = AppController.getInstance().getRequestQueue();

		// Service Pro profile picture
		ivImage = (CircleImageView) findViewById(R.id.ivImage);
		ivGallery = (CircleButton) findViewById(R.id.ivGallery);
		// GalleryPhoto builds the pick intent and later turns the returned URI into a file path.
		galleryPhoto = new GalleryPhoto(getApplicationContext());
		ivGallery.setOnClickListener(this);

		spinner_type = (Spinner) findViewById(R.id.spinner_add_salon_type);
		add_ename = (EditText) findViewById(R.id.add_ename);
		add_salon_ename = (EditText) findViewById(R.id.add_salon_ename);
		add_salon_eabout = (EditText) findViewById(R.id.add_salon_eabout);
		add_emobile = (EditText) findViewById(R.id.add_emobile);
		add_eaddress = (EditText) findViewById(R.id.add_eaddress);
		add_earea = (EditText) findViewById(R.id.add_earea);
		add_ecity = (EditText) findViewById(R.id.add_ecity);
		add_estate = (EditText) findViewById(R.id.add_estate);
		add_ezipCode = (EditText) findViewById(R.id.add_ezipCode);
		add_salon_ewebSite = (EditText) findViewById(R.id.add_salon_ewebSite);

		spinner_sun_start = (Spinner) findViewById(R.id.spinner_sun_start);
		spinner_mon_start = (Spinner) findViewById(R.id.spinner_mon_start);
		spinner_tues_start = (Spinner) findViewById(R.id.spinner_tues_start);
		spinner_wednes_start = (Spinner) findViewById(R.id.spinner_wednes_start);
		spinner_thurs_start = (Spinner) findViewById(R.id.spinner_thurs_start);
		spinner_fri_start = (Spinner) findViewById(R.id.spinner_fri_start);
		spinner_satur_start = (Spinner) findViewById(R.id.spinner_satur_start);

		spinner_sun_end = (Spinner) findViewById(R.id.spinner_sun_end);
		spinner_mon_end = (Spinner) findViewById(R.id.spinner_mon_end);
		spinner_tues_end = (Spinner) findViewById(R.id.spinner_tues_end);
		spinner_wednes_end = (Spinner) findViewById(R.id.spinner_wednes_end);
		spinner_thurs_end = (Spinner) findViewById(R.id.spinner_thurs_end);
		spinner_fri_end = (Spinner) findViewById(R.id.spinner_fri_end);
		spinner_satur_end = (Spinner) findViewById(R.id.spinner_satur_end);

		btn_edit_profile = (Button) findViewById(R.id.btn_edit_profile);
		assert btn_edit_profile != null;
		btn_edit_profile.setOnClickListener(this);

		// Service Pro Read profile
		makeServiceProReadJsonArrayRequest();
	}

	/**
	 * Guarded show, so the profile and category requests can each call it without stacking a
	 * second show.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * Guarded dismiss; error paths call it both in the listener and in handleVolleyError, and the
	 * guard makes the second call do nothing.
	 */
	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivGallery:
			// When checkPermission returns false nothing opens here; onRequestPermissionsResult
			// opens the gallery if the storage permission request is later granted.
			boolean result = Utility.checkPermission(ServiceProEditProfile.this);
			if (result) {
				startActivityForResult(galleryPhoto.openGalleryIntent(),
						GALLERY_REQUEST);
			}
			break;

		// The connection check comes first, so while offline only the alert shows and neither
		// validation nor the request runs.
		case R.id.btn_edit_profile:
			// Check for internet connection
			if (!cd.isConnectingToInternet()) {
				// Internet connection is not present
				// Ask user to connect to Internet
				alert.showAlertDialog(ServiceProEditProfile.this,
						"Internet Connection Error",
						"Please connect to working Internet connection", false);
			} else {
				makeJsonEditServiceProArrayRequest();
			}
			break;

		default:
			break;
		}
	}

	/*
	 * Runtime gallery permission
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the storage read request code is handled; any other code falls through without
		// action.
		switch (requestCode) {
		case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
			// An interrupted permission request delivers an empty grantResults array, so the
			// length check guards the index.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(galleryPhoto.openGalleryIntent(),
						GALLERY_REQUEST);
			}
			break;
		}
	}

	/**
	 * Loads the current profile with a GET carrying client_id and type from SQLite, fills the
	 * form, then chains the category request and the hour spinners.
	 */
	private void makeServiceProReadJsonArrayRequest() {
		// Opened here; the empty, filled and error paths below all close it.
		showpDialog();

		// get user data from SQLite
		HashMap<String, String> user = db.getUserDetails();
		String clientID = user.get("post");
		String clientType = user.get("clientType");

		JsonArrayRequest jsonServiceProReadArrayRequest = new JsonArrayRequest(
				"https://salonapp.example/json/profile.php?client_id=" + clientID + "&type="
						+ clientType, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// An empty or null array only closes the dialog, leaving the form blank
						// and the spinners unfilled.
						if (response == null || response.length() == 0) {
							hidepDialog();
						} else {
							Log.d(TAG, response.toString());
							hidepDialog();

							for (int i = 0; i < response.length(); i++) {
								try {
									// Every pass reads element 0, so all field values come from
									// the first object of the array.
									JSONObject obj = response.getJSONObject(0);

									// API Read Profile image
									if (obj.has("image")
											&& !obj.isNull("image")) {
										String serverPhoto = obj
												.getString("image");
										// Spaces become %20 so Picasso and URL get a usable
										// address; for example "my photo.jpg" becomes
										// "my%20photo.jpg".
										alreadyphoto = serverPhoto.replaceAll(
												"\\s", "%20");

										// The bare image folder URL with no file name means no
										// picture was uploaded, so the bundled default_person
										// drawable is shown instead.
										if (alreadyphoto
												.equals("http://salonapp.example/administrator/images/service_provider/")) {
											Picasso.with(
													getApplicationContext())
													.load(R.drawable.default_person)
													.into(ivImage);
										} else {
											// get the image from URL
											Picasso.with(
													getApplicationContext())
													.load(alreadyphoto)
													.into(ivImage);
										}
									}

									// API Read Profile name
									if (obj.has("owner_name")
											&& !obj.isNull("owner_name")) {
										// Same pattern for every optional field: copied only when
										// the key exists and isn't JSON null, otherwise the
										// EditText keeps its current text.
										String user_name = obj
												.getString("owner_name");
										add_ename.setText(user_name);
									}

									// API Read Profile address
									if (obj.has("address")
											&& !obj.isNull("address")) {
										String user_address = obj
												.getString("address");
										add_eaddress.setText(user_address);
									}

									// API Read Profile area
									if (obj.has("area")
											&& !obj.isNull("area")) {
										String user_area = obj
												.getString("area");
										add_earea.setText(user_area);
									}

									// API Read Profile city
									if (obj.has("city")
											&& !obj.isNull("city")) {
										String user_city = obj
												.getString("city");
										add_ecity.setText(user_city);
									}

									// API Read Profile state
									if (obj.has("state")
											&& !obj.isNull("state")) {
										String user_state = obj
												.getString("state");
										add_estate.setText(user_state);
									}

									// API Read Profile zipcode
									if (obj.has("zipcode")
											&& !obj.isNull("zipcode")) {
										String user_zipcode = obj
												.getString("zipcode");
										add_ezipCode.setText(user_zipcode);
									}

									// API Read Profile mobile_1
									if (obj.has("mobile_1")
											&& !obj.isNull("mobile_1")) {
										String user_mobile = obj
												.getString("mobile_1");
										add_emobile.setText(user_mobile);
									}

									// API Read Profile salon_name
									if (obj.has("salon_name")
											&& !obj.isNull("salon_name")) {
										String user_salon_ename = obj
												.getString("salon_name");
										add_salon_ename.setText(user_salon_ename);
									}

									// API Read Profile description
									if (obj.has("description")
											&& !obj.isNull("description")) {
										String user_salon_eabout = obj
												.getString("description");
										add_salon_eabout
												.setText(user_salon_eabout);
									}

									// API Read Profile website
									if (obj.has("website")
											&& !obj.isNull("website")) {
										String user_salon_ewebSite = obj
												.getString("website");
										add_salon_ewebSite
												.setText(user_salon_ewebSite);
									}

									// category
									select_type_spi = obj
											.getString("service_name");
									// getString throws JSONException for an absent key rather than
									// returning null, so a missing service_name jumps to the catch
									// and skips both the category load and the hours below.
									if (select_type_spi != null) {
										// Starts a second request; spinner_type is filled only
										// when that one answers, after this response handler has
										// returned.
										making_service_provider_cat_request();
									}

									// Keys are read with exactly the spelling the server sends,
									// including Thusrday, and the edit POST sends them back under
									// the same names.
									sun_strat_spi = obj
											.getString("Sunday_start");
									sun_end_spi = obj.getString("Sunday_end");
									mon_strat_spi = obj
											.getString("Monday_start");
									mon_end_spi = obj.getString("Monday_end");
									tues_strat_spi = obj
											.getString("Tuesday_start");
									tues_end_spi = obj.getString("Tuesday_end");
									wednes_strat_spi = obj
											.getString("Wednesday_start");
									wednes_end_spi = obj
											.getString("Wednesday_end");
									thurs_strat_spi = obj
											.getString("Thusrday_start");
									thurs_end_spi = obj.getString("Thusrday_end");
									fri_strat_spi = obj.getString("Friday_start");
									fri_end_spi = obj.getString("Friday_end");
									satur_strat_spi = obj
											.getString("Saturday_start");
									satur_end_spi = obj.getString("Saturday_end");

									// Any absent key has already thrown above, so reaching this
									// check means all fourteen values were read and
									// addSpinnerHours runs.
									if (sun_strat_spi != null
											|| sun_end_spi != null
											|| mon_strat_spi != null
											|| mon_end_spi != null
											|| tues_strat_spi != null
											|| tues_end_spi != null
											|| wednes_strat_spi != null
											|| wednes_end_spi != null
											|| thurs_strat_spi != null
											|| thurs_end_spi != null
											|| fri_strat_spi != null
											|| fri_end_spi != null
											|| satur_strat_spi != null
											|| satur_end_spi != null) {
										addSpinnerHours();
									}

								} catch (JSONException e) {
									// A parse failure shows the message and leaves whatever fields
									// were already set in place.
									e.printStackTrace();
									Toast.makeText(
											ServiceProEditProfile.this,
											"Error: " + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Hiding the progress dialog
						hidepDialog();
						// Show the error to the user
						handleVolleyError(error);
					}
				});

		// Adding request to volley request queue
		jsonServiceProReadArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
				20000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Queued with a 20000 ms timeout and zero retries, so a slow server fails once through the
		// error listener instead of sending the GET again.
		AppController.getInstance().addToRequestQueue(
				jsonServiceProReadArrayRequest);
	}

	/**
	 * Validates, copies the form and spinner state into finals, then POSTs them. The copy fixes
	 * the values at tap time, since getParams runs later on Volley's thread.
	 */
	private void makeJsonEditServiceProArrayRequest() {
		if (checkValidation()) {
			// get user data from SQLite
			HashMap<String, String> user = db.getUserDetails();
			final String clientID = user.get("post");

			// Either the category id chosen in the type spinner or, if that spinner never reported
			// a selection, the category name read from the server.
			final String salonType = select_type_spi;
			final String eName = add_ename.getText().toString();
			final String salonName = add_salon_ename.getText().toString();
			final String salonAbout = add_salon_eabout.getText().toString();
			final String eMobile = add_emobile.getText().toString();
			final String eAddress = add_eaddress.getText().toString();
			final String eArea = add_earea.getText().toString();
			final String eCity = add_ecity.getText().toString();
			final String eState = add_estate.getText().toString();
			final String eZipCode = add_ezipCode.getText().toString();
			final String salonWebSite = add_salon_ewebSite.getText().toString();

			// Whatever each hour spinner last reported, or the server string if it never fired, so
			// unchanged days are sent back as they were read.
			final String sun_strat = sun_strat_spi;
			final String sun_end = sun_end_spi;
			final String mon_strat = mon_strat_spi;
			final String mon_end = mon_end_spi;
			final String tues_strat = tues_strat_spi;
			final String tues_end = tues_end_spi;
			final String wednes_strat = wednes_strat_spi;
			final String wednes_end = wednes_end_spi;
			final String thurs_strat = thurs_strat_spi;
			final String thurs_end = thurs_end_spi;
			final String fri_strat = fri_strat_spi;
			final String fri_end = fri_end_spi;
			final String satur_strat = satur_strat_spi;
			final String satur_end = satur_end_spi;

			showpDialog();
			request = new StringRequest(Request.Method.POST,
					"https://salonapp.example/json/edit_service_pro_profile.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							hidepDialog();
							try {
								// The reply is a JSON object whose error field is 1 on success and
								// 2 on failure; any other value shows nothing and keeps the screen
								// open, and a missing field throws into the catch.
								JSONObject jsonObject = new JSONObject(response);
								int error = jsonObject.getInt("error");

								// Check for error node in json
								if (error == 1) {
									// Successful request: Display the response
									Toast.makeText(getApplicationContext(),
											"Your Profile Update Successfully",
											Toast.LENGTH_SHORT).show();

									// Service pro ID
									int service_pro_id = jsonObject.getInt("id");
									// The numeric id from the reply is passed back as a string
									// extra.
									String serviceProID = String.valueOf(service_pro_id);

									// Return the service pro ID to the caller
									Intent i = new Intent();

									i.putExtra("serviceProID", serviceProID);
									// Result code 103 with the serviceProID extra goes to the
									// calling activity, and finish() returns there.
									setResult(103, i);
									finish();

								} else if (error == 2) {
									// Display the error message
									Toast.makeText(getApplicationContext(),
											"Your Profile Update UnSuccessfully",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"Error:" + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Closes the dialog before handleVolleyError, whose own dismiss is
							// then skipped by the guard.
							hidepDialog();
							handleVolleyError(error);
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Builds the form body. Volley calls this while preparing the POST body on its
					// network thread, not on the UI thread.
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("id", clientID);
					hashMap.put("salon_type", salonType);
					hashMap.put("owner_name", eName);
					hashMap.put("salon_name", salonName);
					hashMap.put("description", salonAbout);
					hashMap.put("mobile_1", eMobile);
					hashMap.put("address", eAddress);
					hashMap.put("area", eArea);
					hashMap.put("city", eCity);
					hashMap.put("state", eState);
					hashMap.put("zipcode", eZipCode);
					hashMap.put("website", salonWebSite);
					hashMap.put("Monday_start", mon_strat);
					hashMap.put("Monday_end", mon_end);
					hashMap.put("Tuesday_start", tues_strat);
					hashMap.put("Tuesday_end", tues_end);
					hashMap.put("Wednesday_start", wednes_strat);
					hashMap.put("Wednesday_end", wednes_end);
					hashMap.put("Thusrday_start", thurs_strat);
					hashMap.put("Thusrday_end", thurs_end);
					hashMap.put("Friday_start", fri_strat);
					hashMap.put("Friday_end", fri_end);
					hashMap.put("Saturday_start", satur_strat);
					hashMap.put("Saturday_end", satur_end);
					hashMap.put("Sunday_start", sun_strat);
					hashMap.put("Sunday_end", sun_end);

					// ImageUpload
					try {
						// A newly picked photo wins: it is loaded at full size from its path,
						// without the 512 limit used for the preview, and Base64 encoded.
						if (selectedPhoto != null) {
							Bitmap bitmap = ImageLoader.init().from(selectedPhoto).getBitmap();
							String encodedImage = ImageBase64.encode(bitmap);
							hashMap.put("imageData", encodedImage);
						} else if (alreadyphoto != null) {
							// Otherwise the existing server image is downloaded from alreadyphoto
							// and re-encoded, so imageData is still sent; with both null,
							// imageData is left out of the body.
							URL url = new URL(alreadyphoto);
							Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
							String encodedImage = ImageBase64.encode(image);
							hashMap.put("imageData", encodedImage);
						}
					} catch (FileNotFoundException e) {
						// getParams runs off the UI thread, so the Toast is posted through
						// runOnUiThread.
						runOnUiThread(() -> Toast.makeText(getApplicationContext(),
								"Something Wrong while encoding photos",
								Toast.LENGTH_SHORT).show());
					} catch (MalformedURLException e) {
						// A bad URL or failed download only prints the trace; the POST still goes
						// out, just without imageData.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return hashMap;
				}

			};
			// Allows 500000 ms (about 8 minutes) per attempt with zero retries, so a large Base64
			// upload gets a long window and is never posted twice by Volley.
			request.setRetryPolicy(new DefaultRetryPolicy(500000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			AppController.getInstance().addToRequestQueue(request, tag_string_req);
		} else {
			// Validation failed
			Toast.makeText(getApplicationContext(), "Fill Up the Filed",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps Volley error types to messages. Order matters: NoConnectionError extends NetworkError,
	 * so testing it in the first branch keeps offline errors on the timeout message rather than
	 * the network one.
	 */
	private void handleVolleyError(VolleyError error) {
		if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			Toast.makeText(getApplicationContext(),
					R.string.error_timeout, Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof AuthFailureError) {
			Toast.makeText(getApplicationContext(),
					R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof ServerError) {
			Toast.makeText(getApplicationContext(),
					R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof NetworkError) {
			Toast.makeText(getApplicationContext(), R.string.error_network,
					Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else if (error instanceof ParseError) {
			Toast.makeText(getApplicationContext(), R.string.error_parser,
					Toast.LENGTH_SHORT).show();
			hidepDialog();
		} else {
			// Any other error type falls through to its raw message, also logged at debug level.
			VolleyLog.d(TAG, "Error: " + error.getMessage());
			Toast.makeText(getApplicationContext(), error.getMessage(),
					Toast.LENGTH_SHORT).show();
			hidepDialog();
		}
	}

	/**
	 * Validating input filed
	 */
	private boolean checkValidation() {
		// Every check runs even after one fails, so ret only ever moves from true to false and the
		// result is true only when all checks pass.
		boolean ret = true;

		if (!Validation.hasText(add_ename))
			ret = false;

		if (!Validation.hasText(add_salon_ename))
			ret = false;

		if (!Validation.hasMobile(add_emobile))
			ret = false;

		if (!Validation.hasText(add_eaddress))
			ret = false;

		if (!Validation.hasText(add_earea))
			ret = false;

		if (!Validation.hasText(add_ecity))
			ret = false;

		if (!Validation.hasText(add_estate))
			ret = false;

		if (!Validation.hasZipCode(add_ezipCode))
			ret = false;

		// A stored picture equal to the bare image folder URL means none exists, so a gallery pick
		// becomes mandatory; with a real picture on the server, no new photo is needed.
		if ("http://salonapp.example/administrator/images/service_provider/".equals(alreadyphoto)) {
			if (selectedPhoto == null || selectedPhoto.equals("")) {
				Toast.makeText(getApplicationContext(),
						"No Image Selected.", Toast.LENGTH_SHORT).show();
				ret = false;
			}
		}

		return ret;
	}

	// photoPicker
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick (not RESULT_OK) leaves selectedPhoto and the preview unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == GALLERY_REQUEST) {
				Uri uri = data.getData();

				galleryPhoto.setPhotoUri(uri);
				String photoPath = galleryPhoto.getPath();
				// The path is kept for the upload at full size; only the preview below is scaled
				// down.
				selectedPhoto = photoPath;
				try {
					// Loads a preview with requestSize 512 by 512 for the circular image view; a
					// missing file only shows a toast.
					Bitmap bitmap = ImageLoader.init()
							.from(photoPath).requestSize(512, 512)
							.getBitmap();

					ivImage.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(getApplicationContext(),
							"Something Wrong while choosing photos",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/*
	 * Category load
	 */
	private void making_service_provider_cat_request() {
		// Reopens the dialog the profile response just closed; it stays until this list arrives or
		// fails.
		showpDialog();

		// Creating volley request obj
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				"https://salonapp.example/json/listing_ser_cat.php",
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						hidepDialog();

						// Arrays are sized to the response, so an empty response yields empty
						// lists and a spinner with no rows.
						ids = new String[response.length()];
						catNames = new String[response.length()];

						// Parsing json
						for (int i = 0; i < response.length(); i++) {
							try {

								JSONObject obj = response.getJSONObject(i);

								// If parsing fails, that index stays null in both arrays, and the
								// null is still copied into the lists below.
								ids[i] = obj.getString("id");
								catNames[i] = obj.getString("cat_name");

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ServiceProEditProfile.this,
										"Error:" + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}

						// Spinner Drop down elements
						list = new ArrayList<String>();
						list_id = new ArrayList<String>();

						// Both arrays have the same length, so this copies every index and keeps
						// each name and id at matching positions.
						for (int z = 0; z < catNames.length && z < ids.length; z++) {
							list.add(catNames[z]);
							list_id.add(ids[z]);
						}

						addSpinnerType();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// hide the progress dialog
						hidepDialog();
						Toast.makeText(ServiceProEditProfile.this,
								"VolleyError:" + error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});

		AppController.getInstance().addToRequestQueue(jsonArrayRequest);
	}

	/**
	 * Shows the categories in spinner_type, preselects the one named in the profile, and converts
	 * later selections into ids.
	 */
	private void addSpinnerType() {
		// Creating adapter for spinner
		if (list.contains(select_type_spi)) {
			// The adapter is attached only when the server's category name is in the list;
			// otherwise the spinner gets no adapter here and select_type_spi keeps the name.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.spinner_item, list);

			// Drop down layout style
			dataAdapter
					.setDropDownViewResource(R.layout.spinner_item);

			// attaching data adapter to spinner
			spinner_type.setAdapter(dataAdapter);

			// getPosition finds the name's index; with list [Hair, Nails] and select_type_spi
			// "Nails", position 1 is selected.
			int spinnerPosition = dataAdapter.getPosition(select_type_spi);
			spinner_type.setSelection(spinnerPosition);
		}

		// Attached whether or not the adapter was set above.
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Replaces the category name with the id at the same position; with list_id ["4",
				// "7"], position 1 stores "7", which the POST sends as salon_type.
				select_type_spi = String.valueOf(list_id.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Fills all fourteen hour spinners from one shared adapter, preselects the stored values, then
	 * attaches listeners that write each choice back to its *_spi field.
	 */
	public void addSpinnerHours() {
		// Eighteen entries, hourly from 6 AM to 10 PM followed by closed. Server values must match
		// a string exactly: the AM entries before 10 have no leading zero, while 01:00 PM to 09:00
		// PM do.
		String[] timeList = new String[] { "6:00 AM", "7:00 AM", "8:00 AM",
				"9:00 AM", "10:00 AM", "11:00 AM", "12:00 PM", "01:00 PM",
				"02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM", "06:00 PM",
				"07:00 PM", "08:00 PM", "09:00 PM", "10:00 PM", "closed" };

		// Creating adapter for spinner
		ArrayAdapter<String> spinnerStartTimeArrayAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_item, timeList);
		// Drop down layout style
		spinnerStartTimeArrayAdapter
				.setDropDownViewResource(R.layout.spinner_item);

		// Sunday Spinner
		// sunday start time
		spinner_sun_start.setAdapter(spinnerStartTimeArrayAdapter);
		// getPosition returns the index of an exact match, so "09:00 PM" gives 15, and -1 for a
		// string not in the list, such as "9:00 PM".
		spinner_sun_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(sun_strat_spi));
		// sunday end time
		spinner_sun_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_sun_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(sun_end_spi));

		// Monday Spinner
		// monday start time
		spinner_mon_start.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_mon_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(mon_strat_spi));
		// monday end time
		spinner_mon_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_mon_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(mon_end_spi));

		// Tuesday Spinner
		// tuesday start time
		spinner_tues_start.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_tues_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(tues_strat_spi));
		// tuesday end time
		spinner_tues_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_tues_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(tues_end_spi));

		// Wednesday Spinner
		// wednesday start time
		spinner_wednes_start.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_wednes_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(wednes_strat_spi));
		// wednesday end time
		spinner_wednes_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_wednes_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(wednes_end_spi));

		// Thursday Spinner
		// thursday start time
		spinner_thurs_start.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_thurs_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(thurs_strat_spi));
		// thursday end time
		spinner_thurs_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_thurs_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(thurs_end_spi));

		// Friday Spinner
		// friday start time
		spinner_fri_start.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_fri_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(fri_strat_spi));
		// friday end time
		spinner_fri_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_fri_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(fri_end_spi));

		// Saturday Spinner
		// saturday start time
		spinner_satur_start.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_satur_start.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(satur_strat_spi));
		// saturday end time
		spinner_satur_end.setAdapter(spinnerStartTimeArrayAdapter);
		spinner_satur_end.setSelection(spinnerStartTimeArrayAdapter
				.getPosition(satur_end_spi));

		// Sunday Spinner
		// sunday start time
		spinner_sun_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the displayed text, such as "closed" or "08:00 PM", so the POST
						// sends the same strings this list offers.
						sun_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// sunday end time
		spinner_sun_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Same pattern for each remaining spinner; every listener writes only its
						// own day and start or end field.
						sun_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Monday Spinner
		// monday start time
		spinner_mon_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						mon_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// monday end time
		spinner_mon_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						mon_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Tuesday Spinner
		// tuesday start time
		spinner_tues_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						tues_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// tuesday end time
		spinner_tues_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						tues_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Wednesday Spinner
		// wednesday start time
		spinner_wednes_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						wednes_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// wednesday end time
		spinner_wednes_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						wednes_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Thursday Spinner
		// thursday start time
		spinner_thurs_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						thurs_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// thursday end time
		spinner_thurs_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						thurs_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Friday Spinner
		// friday start time
		spinner_fri_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						fri_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// friday end time
		spinner_fri_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						fri_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Saturday Spinner
		// saturday start time
		spinner_satur_start
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						satur_strat_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// saturday end time
		spinner_satur_end
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Last of the fourteen listeners; together they keep every *_spi field in
						// step with its spinner until the edit request copies them.
						satur_end_spi = parent.getItemAtPosition(position).toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Logging out the user. Clears the user and cart data and opens the
	 * login screen.
	 */
	private void logoutUser() {
		// The login flag is cleared first, then the stored user and cart rows are deleted, before
		// LoginActivity opens.
		session.setLogin(false);

		db.deleteUsers();
		db_cart.deleteAllProducts();

		// Launching the login activity
		Intent intent = new Intent(this,
				LoginActivity.class);
		startActivity(intent);
		// finish() removes this screen so back does not return to the profile editor after logout.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's up arrow acts like the back button and closes this screen without
			// setting a result, so the caller sees RESULT_CANCELED.
			super.onBackPressed();
			flag = true;
			break;
		default:
			// Any other item goes to the default handling, whose return value is passed back.
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

}
