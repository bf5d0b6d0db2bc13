/*
 * Loads the logged-in expert's profile into editable fields, a photo and fourteen working-hour
 * spinners, then posts the edited profile back to the server. onCreate checks the session, wires
 * the views and starts makeExpertReadJsonArrayRequest. Its response fills the text fields and the
 * shared hours array, and addSpinnerHours then builds the spinners, whose listeners write each
 * pick back into hours. Save runs checkValidation and then makeJsonEditExpertRequest. That
 * request's getParams collects the fields, the hours and a Base64 photo, taken from selectedPhoto
 * (set by onActivityResult) or else alreadyphoto (set by the load). When the server's "error"
 * value is 1, the activity returns the id as result 102 and finishes.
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
import java.net.URL;
import java.util.HashMap;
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
import cysaza.homesalonapp.url.AppConfig;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * Edits the expert's profile, working hours included. ProfileFragment starts it with request code
 * 102 and reloads the profile when it returns the expert id as "expertID".
 */
public class ExpertEditProfile extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Tag for the Volley debug log in handleVolleyError.
	 */
	private static String TAG = ExpertEditProfile.class.getSimpleName();
	/**
	 * The image value the server sends when the expert has no photo of their own. It is compared
	 * after spaces are encoded. A match shows the placeholder drawable, skips re-uploading, and
	 * makes checkValidation demand a newly picked photo.
	 */
	private static final String DEFAULT_PHOTO = "http://salon-api.example/administrator/images/experts/";

	/**
	 * Filled from same-named JSON keys on load and read back when saving.
	 */
	private EditText add_ename, add_eabout, add_emobile, add_eaddress, add_earea, add_ecity, add_estate, add_ezipCode;
	private CircleImageView ivImage;
	private CircleButton ivGallery;
	Button btn_edit_profile;

	/* Working hours: the profile keys (with the server's "Thusrday" spelling), their spinners and the
	 * chosen values, index by index. */
	private static final String[] HOUR_KEYS = { "Monday_start", "Monday_end", "Tuesday_start",
			"Tuesday_end", "Wednesday_start", "Wednesday_end", "Thusrday_start", "Thusrday_end",
			"Friday_start", "Friday_end", "Saturday_start", "Saturday_end", "Sunday_start", "Sunday_end" };
	/**
	 * Must match HOUR_KEYS in order and length. addSpinnerHours walks this array but indexes
	 * hours, which is sized from HOUR_KEYS, so a longer array here would overrun hours.
	 */
	private static final int[] HOUR_SPINNERS = { R.id.spinner_mon_start, R.id.spinner_mon_end,
			R.id.spinner_tues_start, R.id.spinner_tues_end, R.id.spinner_wednes_start,
			R.id.spinner_wednes_end, R.id.spinner_thurs_start, R.id.spinner_thurs_end,
			R.id.spinner_fri_start, R.id.spinner_fri_end, R.id.spinner_satur_start,
			R.id.spinner_satur_end, R.id.spinner_sun_start, R.id.spinner_sun_end };
	/**
	 * One slot per HOUR_KEYS entry. A slot stays null until the profile loads, and null slots are
	 * left out of the POST.
	 */
	private final String[] hours = new String[HOUR_KEYS.length];

	/**
	 * Request code that onActivityResult matches to recognise the gallery pick.
	 */
	final int GALLERY_REQUEST = 22131;
	GalleryPhoto galleryPhoto;
	/**
	 * Path of the picked gallery photo. It is null when nothing was picked or the file could not
	 * be read.
	 */
	String selectedPhoto;
	/**
	 * Image URL from the loaded profile, with whitespace already replaced by %20.
	 */
	String alreadyphoto;

	/**
	 * One dialog shared by the load and save requests.
	 */
	private ProgressDialog pDialog;
	StringRequest request;
	private SQLiteHandler db;
	private SQLiteCartHandler db_cart;
	private SessionManager session;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Queue tag for the save request.
	 */
	String tag_string_req = "req_edit_profile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_edit_profile);

		db = new SQLiteHandler(getApplicationContext());
		db_cart = new SQLiteCartHandler(getApplicationContext());
		session = new SessionManager(getApplicationContext());
		// Without a session, the user data is cleared and the login screen opens. The return skips
		// all view setup and the profile request.
		if (!session.isLoggedIn()) {
			logoutUser();
			return;
		}
		// Checked in onClick before anything is sent.
		cd = new ConnectionDetector(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		// Up is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Edit Profile");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");
		// Not cancelable, so the user waits until the response or error hides it.
		pDialog.setCancelable(false);

		ivImage = (CircleImageView) findViewById(R.id.ivImage);
		ivGallery = (CircleButton) findViewById(R.id.ivGallery);
		// Builds the picker intent and later turns the returned Uri into a file path.
		galleryPhoto = new GalleryPhoto(getApplicationContext());
		ivGallery.setOnClickListener(this);

		add_ename = (EditText) findViewById(R.id.add_ename);
		add_eabout = (EditText) findViewById(R.id.add_eabout);
		add_emobile = (EditText) findViewById(R.id.add_emobile);
		add_eaddress = (EditText) findViewById(R.id.add_eaddress);
		add_earea = (EditText) findViewById(R.id.add_earea);
		add_ecity = (EditText) findViewById(R.id.add_ecity);
		add_estate = (EditText) findViewById(R.id.add_estate);
		add_ezipCode = (EditText) findViewById(R.id.add_ezipCode);

		btn_edit_profile = (Button) findViewById(R.id.btn_edit_profile);
		btn_edit_profile.setOnClickListener(this);

		// The form keeps its layout defaults until this response arrives.
		makeExpertReadJsonArrayRequest();
	}

	/**
	 * The isShowing guard makes repeated calls harmless.
	 */
	private void showpDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * The guard matters because the error path hides the dialog twice.
	 */
	private void hidepDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivGallery:
			// When the check returns false, the picker only opens later from
			// onRequestPermissionsResult, and only if the storage permission is granted.
			if (Utility.checkPermission(ExpertEditProfile.this)) {
				startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
			}
			break;
		case R.id.btn_edit_profile:
			// Offline, only an alert is shown and no request is made.
			if (!cd.isConnectingToInternet()) {
				alert.showAlertDialog(ExpertEditProfile.this, "Internet Connection Error",
						"Please connect to working Internet connection", false);
			} else {
				makeJsonEditExpertRequest();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
			// An empty grantResults counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
			}
			break;
		}
	}

	private void makeExpertReadJsonArrayRequest() {
		showpDialog();
		HashMap<String, String> user = db.getUserDetails();
		// The stored "post" value serves as the profile id. The URL is CLIENT_PROFILE_ID + id +
		// CLIENT_PROFILE_TYPE + type.
		String clientID = user.get("post");
		String clientType = user.get("clientType");

		JsonArrayRequest req = new JsonArrayRequest(AppConfig.CLIENT_PROFILE_ID + clientID
				+ AppConfig.CLIENT_PROFILE_TYPE + clientType, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				hidepDialog();
				// An empty array leaves every field blank, and the spinners never get an adapter
				// because addSpinnerHours is not reached.
				if (response == null || response.length() == 0) {
					return;
				}
				Log.d(TAG, response.toString());
				try {
					// Only the first element of the array is used.
					JSONObject obj = response.getJSONObject(0);
					if (obj.has("image") && !obj.isNull("image")) {
						// Whitespace becomes %20 so Picasso can load the URL: "a b.jpg" becomes
						// "a%20b.jpg".
						alreadyphoto = obj.getString("image").replaceAll("\\s", "%20");
						if (alreadyphoto.equals(DEFAULT_PHOTO)) {
							Picasso.with(getApplicationContext()).load(R.drawable.default_person).into(ivImage);
						} else {
							Picasso.with(getApplicationContext()).load(alreadyphoto).into(ivImage);
						}
					}
					// setField skips missing or JSON-null keys, so such fields keep their current
					// text.
					setField(obj, "expert_name", add_ename);
					setField(obj, "about_expert", add_eabout);
					setField(obj, "mobile", add_emobile);
					setField(obj, "address", add_eaddress);
					setField(obj, "area", add_earea);
					setField(obj, "city", add_ecity);
					setField(obj, "state", add_estate);
					setField(obj, "zipcode", add_ezipCode);
					// A missing hour key throws here. Earlier slots stay filled, the spinners are
					// not built, and the error is toasted.
					for (int i = 0; i < HOUR_KEYS.length; i++) {
						hours[i] = obj.getString(HOUR_KEYS[i]);
					}
					addSpinnerHours();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ExpertEditProfile.this, "Error: " + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hidepDialog();
				handleVolleyError(error);
			}
		});
		// 20-second timeout with no retries.
		req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(req);
	}

	private static void setField(JSONObject obj, String key, EditText field) throws JSONException {
		if (obj.has(key) && !obj.isNull(key)) {
			field.setText(obj.getString(key));
		}
	}

	private void makeJsonEditExpertRequest() {
		// If any check fails, a toast is shown and nothing is sent.
		if (!checkValidation()) {
			Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> user = db.getUserDetails();
		final String clientID = user.get("post");
		// Captured in finals now, so the request sends what was on screen at the moment of the
		// tap.
		final String eName = add_ename.getText().toString();
		final String eAbout = add_eabout.getText().toString();
		final String eMobile = add_emobile.getText().toString();
		final String eAddress = add_eaddress.getText().toString();
		final String eArea = add_earea.getText().toString();
		final String eCity = add_ecity.getText().toString();
		final String eState = add_estate.getText().toString();
		final String eZipCode = add_ezipCode.getText().toString();

		showpDialog();
		request = new StringRequest(Request.Method.POST, AppConfig.EDIT_EXPERT_PROFILE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hidepDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A missing "error" key throws and ends in the error toast. Values
							// other than 1 or 2 show nothing.
							int error = jsonObject.getInt("error");
							if (error == 1) {
								Toast.makeText(getApplicationContext(), "Your Profile Update Successfully",
										Toast.LENGTH_SHORT).show();
								// Return the expert ID to the caller
								Intent i = new Intent();
								// The caller expects result code 102, not RESULT_OK. The
								// response's numeric "id" is passed back as a string.
								i.putExtra("expertID", String.valueOf(jsonObject.getInt("id")));
								setResult(102, i);
								finish();
							} else if (error == 2) {
								Toast.makeText(getApplicationContext(), "Your Profile Update UnSuccessfully",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hidepDialog();
						handleVolleyError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the request body on its network thread. That is
				// why hours and both photo fields are read at send time and the current photo can
				// be downloaded here.
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("id", clientID);
				hashMap.put("expert_name", eName);
				hashMap.put("about_expert", eAbout);
				hashMap.put("mobile", eMobile);
				hashMap.put("address", eAddress);
				hashMap.put("area", eArea);
				hashMap.put("city", eCity);
				hashMap.put("state", eState);
				hashMap.put("zipcode", eZipCode);
				// Slots that never loaded are omitted, so only loaded or picked hours reach the
				// server.
				for (int i = 0; i < HOUR_KEYS.length; i++) {
					if (hours[i] != null) {
						hashMap.put(HOUR_KEYS[i], hours[i]);
					}
				}
				// ImageUpload: the new photo, or the current one downloaded again
				try {
					// A newly picked photo wins over the current one. The current photo is
					// downloaded and re-sent unless it is the default, in which case no imageData
					// is sent.
					if (selectedPhoto != null) {
						Bitmap bitmap = ImageLoader.init().from(selectedPhoto).getBitmap();
						hashMap.put("imageData", ImageBase64.encode(bitmap));
					} else if (alreadyphoto != null && !alreadyphoto.equals(DEFAULT_PHOTO)) {
						URL url = new URL(alreadyphoto);
						Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						hashMap.put("imageData", ImageBase64.encode(image));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return hashMap;
			}
		};
		// Very long timeout with no retries, leaving time for a large Base64 body.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(request, tag_string_req);
	}

	private void handleVolleyError(VolleyError error) {
		// Order matters: in Volley NoConnectionError extends NetworkError, so it must be tested
		// before the NetworkError branch.
		if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_SHORT).show();
		} else if (error instanceof AuthFailureError || error instanceof ServerError) {
			Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
		} else if (error instanceof NetworkError) {
			Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ParseError) {
			Toast.makeText(getApplicationContext(), R.string.error_parser, Toast.LENGTH_SHORT).show();
		} else {
			VolleyLog.d(TAG, "Error: " + error.getMessage());
			Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Hides the dialog again. The isShowing guard keeps this harmless.
		hidepDialog();
	}

	/**
	 * Validating input filed; a photo is needed only while the profile has none.
	 */
	private boolean checkValidation() {
		// Every check runs without short-circuiting, so every invalid field shows its error at
		// once.
		boolean ret = true;
		if (!Validation.hasText(add_ename))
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
		// A photo is required only when the profile shows the default image. If the load never set
		// alreadyphoto, it stays null and this check passes.
		if (DEFAULT_PHOTO.equals(alreadyphoto) && (selectedPhoto == null || selectedPhoto.equals(""))) {
			Toast.makeText(getApplicationContext(), "No Image Selected.", Toast.LENGTH_SHORT).show();
			ret = false;
		}
		return ret;
	}

	// photoPicker
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a cancelled pick leaves selectedPhoto as it was.
		if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST) {
			Uri uri = data.getData();
			galleryPhoto.setPhotoUri(uri);
			String photoPath = galleryPhoto.getPath();
			// Set before decoding and reset to null if the file cannot be read, so the save never
			// tries to upload an unreadable path.
			selectedPhoto = photoPath;
			try {
				// A 512×512 preview only. getParams reloads the photo without that size request
				// when uploading.
				Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
				ivImage.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				selectedPhoto = null;
				Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the fourteen hour spinners from the same time list ServiceProEditProfile offers,
	 * pre-selects the current hours and keeps each choice.
	 */
	public void addSpinnerHours() {
		// Server hour values must equal these texts exactly to be preselected. Note the formats
		// differ: "9:00 AM" but "09:00 PM".
		String[] timeList = new String[] { "6:00 AM", "7:00 AM", "8:00 AM", "9:00 AM", "10:00 AM",
				"11:00 AM", "12:00 PM", "01:00 PM", "02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM",
				"06:00 PM", "07:00 PM", "08:00 PM", "09:00 PM", "10:00 PM", "closed" };
		// One adapter is shared by all fourteen spinners.
		ArrayAdapter<String> spinnerTimeArrayAdapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_item, timeList);
		spinnerTimeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);

		for (int i = 0; i < HOUR_SPINNERS.length; i++) {
			final int index = i;
			Spinner spinner = (Spinner) findViewById(HOUR_SPINNERS[i]);
			spinner.setAdapter(spinnerTimeArrayAdapter);
			// getPosition returns the index of the loaded value, for example "10:00 AM" gives 4.
			spinner.setSelection(spinnerTimeArrayAdapter.getPosition(hours[i]));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Overwrites this spinner's slot, which getParams sends on save.
					hours[index] = parent.getItemAtPosition(position).toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Logging out the user. Clears the user and cart data and opens the login screen.
	 */
	private void logoutUser() {
		// Runs from onCreate before any views exist, so it touches only the session and the
		// databases.
		session.setLogin(false);
		db.deleteUsers();
		db_cart.deleteAllProducts();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up acts like Back, so no result is set and the caller receives no expertID.
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
