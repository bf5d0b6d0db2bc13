/*
 * Loads one existing service package from the server into an edit form, lets the expert change it,
 * and posts the whole package back. onCreate wires the views and spinners and then issues the read
 * request; its response fills the text fields, radio group, spinners and the side-by-side service
 * id and name lists. Picker screens for services, start date, end date and gallery photo report
 * back through onActivityResult using the request codes set in onClick. The spi_ fields, the
 * service lists and the two photo fields are the shared state that checkValidation reads and that
 * the edit request's getParams copies into the POST body. A reply with success equal to 1 opens
 * ViewExpertPackage and closes this screen.
 */
package cysaza.homesalonapp.profileFrag.view_package;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import cysaza.homesalonapp.profileFrag.add_package.EndCalendarActivity;
import cysaza.homesalonapp.profileFrag.add_package.ShowCategoryAdapter;
import cysaza.homesalonapp.profileFrag.add_package.StartCalendarActivity;
import cysaza.homesalonapp.profileFrag.add_package.small_list_service.AddServices;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * Doubles as the click listener for the gallery button, the add-service row, both date labels and
 * the edit button, dispatching on view id in onClick.
 */
public class EditExpertPackage extends ActionBarActivity implements View.OnClickListener{
    private static String TAG = EditExpertPackage.class.getSimpleName();
    private RadioGroup add_package_for;
    private RadioButton male_package, female_package, all_package;
    private TextView choose_radio;
    private CircleButton ivGallery;
    private CircleImageView ivImage;
    private EditText add_package_name, add_package_price, add_amount_rupees, add_amount_percentage;
    private TextView add_start_date, add_end_date;
    Button btn_edit_package, btn_add_package;
    RelativeLayout relative_add_circle;
    LinearLayout linear_select_date;
    /**
     * Service ids and service names kept side by side; the ids are posted as service_id entries
     * while the names feed the RecyclerView adapter, and both lists are replaced wholesale when
     * AddServices returns.
     */
    private ArrayList<String> list_serCat_id = new ArrayList<String>();
    private ArrayList<String> list_serCat_name = new ArrayList<String>();
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private Spinner spinner_add_discount, spinner_add_discount_type, spinner_add_display_range;
    RelativeLayout relative_discount_type, relative_amount_rupees, relative_amount_percentage;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;
    ConnectionDetector cd;
    private Toolbar toolbar;
    /**
     * Request code for the gallery pick; onActivityResult acts on it only together with RESULT_OK.
     */
    final int GALLERY_REQUEST = 22131;
    GalleryPhoto galleryPhoto;
    /**
     * selectedPhoto is a local file path from the gallery pick, alreadyphoto the server image URL
     * with spaces escaped; getParams uploads the first of them that is non-null, so a new pick
     * wins over the existing image.
     */
    String selectedPhoto, alreadyphoto;
    StringRequest request;
    /**
     * Current choices of the three spinners. The read response sets them in uppercase so the
     * matching item can be preselected, and each spinner listener rewrites its field in lowercase,
     * which is the form checkValidation and getParams compare against, for example "yes".
     */
    String spi_add_discount, spi_add_discount_type, spi_add_display_range;
    RequestQueue requestQueue;
    /**
     * Tag handed to AppController together with the edit request when it is queued.
     */
    String tag_string_req = "req_edit_package";
    /**
     * Id of the package being edited, taken from the launching intent; it is sent both as the
     * package_id query parameter of the read and as the package_id POST field of the edit.
     */
    String edit_pack_id;
    private ProgressDialog pDialog;
    /**
     * Scratch values written by the start and end date pickers; each result branch overwrites all
     * three before using them.
     */
    private String day1, month1, year;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_package);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        cd = new ConnectionDetector(EditExpertPackage.this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Edit Package");

        pDialog = new ProgressDialog(EditExpertPackage.this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = AppController.getInstance().getRequestQueue();
        edit_pack_id = getIntent().getStringExtra("edit_pack_id");

        add_package_for = (RadioGroup) findViewById(R.id.add_package_for);
        male_package = (RadioButton) findViewById(R.id.male_package);
        female_package = (RadioButton) findViewById(R.id.female_package);
        all_package = (RadioButton) findViewById(R.id.all_package);
        choose_radio = (TextView) findViewById(R.id.choose_radio);
        // Mirrors the checked radio button into choose_radio; that label text, not the RadioGroup
        // state, is what getParams sends as package_for, so the spellings "male", "Female" and
        // "All" are the values the server receives and the read handler matches.
        add_package_for.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_package) {
                    choose_radio.setText("male");
                } else if (checkedId == R.id.female_package) {
                    choose_radio.setText("Female");
                } else if (checkedId == R.id.all_package) {
                    choose_radio.setText("All");
                }
            }
        });

        relative_add_circle = (RelativeLayout) findViewById(R.id.relative_add_circle);
        relative_add_circle.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_showServices);

        ivImage = (CircleImageView) findViewById(R.id.ivImage);
        ivGallery = (CircleButton) findViewById(R.id.ivGallery);
        galleryPhoto = new GalleryPhoto(getApplicationContext());
        ivGallery.setOnClickListener(this);

        add_package_name = (EditText) findViewById(R.id.add_package_name);
        add_package_price = (EditText) findViewById(R.id.add_package_price);
        add_amount_rupees = (EditText) findViewById(R.id.add_amount_rupees);
        add_amount_percentage = (EditText) findViewById(R.id.add_amount_percentage);
        add_start_date = (TextView)findViewById(R.id.add_start_date);
        add_end_date = (TextView)findViewById(R.id.add_end_date);
        add_start_date.setOnClickListener(this);
        add_end_date.setOnClickListener(this);

        spinner_add_discount = (Spinner)findViewById(R.id.spinner_add_discount);
        // Each spinner is populated here while its spi_ field is still null, and again after the
        // read response sets the field, so the second call is what moves it to the stored choice.
        addSpinnerDiscount();
        spinner_add_discount_type = (Spinner)findViewById(R.id.spinner_add_discount_type);
        addSpinnerDiscountType();
        spinner_add_display_range = (Spinner)findViewById(R.id.spinner_add_display_range);
        addSpinnerDisplayRange();

        relative_discount_type = (RelativeLayout) findViewById(R.id.relative_discount_type);
        // All optional sections start hidden; the discount, discount-type and display-range
        // spinner listeners reveal them as their choices change.
        relative_discount_type.setVisibility(View.GONE);
        relative_amount_rupees = (RelativeLayout) findViewById(R.id.relative_amount_rupees);
        relative_amount_rupees.setVisibility(View.GONE);
        relative_amount_percentage = (RelativeLayout) findViewById(R.id.relative_amount_percentage);
        relative_amount_percentage.setVisibility(View.GONE);
        linear_select_date = (LinearLayout) findViewById(R.id.linear_select_date);
        linear_select_date.setVisibility(View.GONE);

        btn_edit_package = (Button) findViewById(R.id.btn_edit_package);
        btn_edit_package.setOnClickListener(this);
        btn_add_package = (Button) findViewById(R.id.btn_add_package);
        // The layout holds both an add and an edit button; this screen shows only the edit one,
        // and only it gets a click listener.
        btn_edit_package.setVisibility(View.VISIBLE);
        btn_add_package.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(EditExpertPackage.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds the list_serCat_name instance created with the field, so the read
        // response can append to it and call notifyDataSetChanged without building a new adapter.
        mAdapter = new ShowCategoryAdapter(EditExpertPackage.this, list_serCat_name);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // load the package being edited
        makeJsonReadPackageArrayRequest();

    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();

    }

    /**
     * hidepDialog is called by the request listeners and again inside handleVolleyError; the
     * isShowing check makes the second call do nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();

    }

    //Volley request loading the package to edit
    private void makeJsonReadPackageArrayRequest() {
        showpDialog();

        // The client id is stored under the "post" key of the local user row; together with
        // clientType and edit_pack_id it forms the query string of the read URL.
        HashMap<String, String> user = db.getUserDetails();
        final String clientID = user.get("post");
        final String clientType = user.get("clientType");

        // A GET whose reply is a JSON array; the listener below expects the package object as the
        // first element of the first nested array.
        JsonArrayRequest jsonReadExpertPackageListArrayRequest = new JsonArrayRequest("https://salon-service.example/json/list_packages_service.php?client_id=" + clientID + "&type=" + clientType + "&package_id=" + edit_pack_id,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array leaves the form untouched and only dismisses the
                        // dialog in the else branch.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                            hidepDialog();

                            // Parsing json
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    // The package record is read from position 0 of the outer
                                    // array and position 0 of the inner array.
                                    JSONArray jsonArray = response.getJSONArray(0);
                                    JSONObject obj = jsonArray.getJSONObject(0);
                                    if (obj.has("image") && !obj.isNull("image")) {
                                        String photoURL = obj.getString("image");
                                        // Whitespace in the stored URL is escaped before loading,
                                        // e.g. "a b.jpg" becomes "a%20b.jpg"; the escaped form is
                                        // also kept in alreadyphoto so getParams can download it
                                        // again.
                                        alreadyphoto = photoURL.replaceAll("\\s", "%20");
                                        Picasso.with(getApplicationContext())
                                                .load(alreadyphoto)
                                                .into(ivImage);
                                    }

                                    if (obj.has("package_name") && !obj.isNull("package_name")) {
                                        add_package_name.setText(obj.getString("package_name"));
                                    }

                                    if (obj.has("price") && !obj.isNull("price")) {
                                        add_package_price.setText(obj.getString("price"));
                                    }

                                    // Only the three spellings used by the radio listener are
                                    // recognised; any other value leaves the group unchecked and
                                    // choose_radio as it was.
                                    if (obj.has("package_for") && !obj.isNull("package_for")) {
                                        String package_for = obj.getString("package_for");
                                        if (package_for.equals("male")) {
                                            male_package.setChecked(true);
                                            choose_radio.setText("male");
                                        } else if (package_for.equals("Female")) {
                                            female_package.setChecked(true);
                                            choose_radio.setText("Female");
                                        } else if (package_for.equals("All")) {
                                            all_package.setChecked(true);
                                            choose_radio.setText("All");
                                        }
                                    }

                                    // Uppercased so addSpinnerDiscount can find it with
                                    // ArrayAdapter.getPosition among "NO" and "YES"; e.g. "yes"
                                    // becomes "YES", position 1. Unlike the optional keys above,
                                    // getString here requires the key, so a missing discount,
                                    // Discount_type or display_range ends parsing through the
                                    // JSONException handler.
                                    spi_add_discount = obj.getString("discount").toUpperCase();
                                    if (spi_add_discount != null) {
                                        addSpinnerDiscount();
                                    }

                                    spi_add_discount_type = obj.getString("Discount_type").toUpperCase();
                                    if (spi_add_discount_type != null) {
                                        addSpinnerDiscountType();
                                    }

                                    if (obj.has("amount") && !obj.isNull("amount")) {
                                        String strAmount = obj.getString("amount");
                                        // A trailing percent sign marks a percentage discount:
                                        // every character except the last is copied, so "15%"
                                        // shows as "15" in the percentage field, and the sign is
                                        // appended again on submit. Any other amount goes to the
                                        // rupees field unchanged.
                                        if (strAmount.endsWith("%")) {
                                            char[] value = strAmount.toCharArray();
                                            final StringBuffer result = new StringBuffer();
                                            for (int j = 0; j < value.length - 1; j++) {
                                                result.append(value[j]);
                                            }
                                            add_amount_percentage.setText(result);
                                        } else {
                                            add_amount_rupees.setText(obj.getString("amount"));
                                        }
                                    }

                                    spi_add_display_range = obj.getString("display_range").toUpperCase();
                                    if (spi_add_display_range != null) {
                                        addSpinnerDisplayRange();
                                    }

                                    // When a stored date equals the one fixed value compared here,
                                    // the label is set to its placeholder text, which
                                    // checkValidation treats as no date chosen.
                                    if (obj.has("start_date") && !obj.isNull("start_date")) {
                                        String strStartDate = obj.getString("start_date");
                                        if (strStartDate.equals("1970-01-01")) {
                                            add_start_date.setText("Start Date");
                                        } else {
                                            add_start_date.setText(obj.getString("start_date"));
                                        }
                                    }

                                    if (obj.has("end_date") && !obj.isNull("end_date")) {
                                        String strEndDate = obj.getString("end_date");
                                        if (strEndDate.equals("1970-01-01")) {
                                            add_end_date.setText("End Date");
                                        } else {
                                            add_end_date.setText(obj.getString("end_date"));
                                        }
                                    }

                                    // services is required as well; each entry adds its id and its
                                    // name to the lists only when that key is present and
                                    // non-null.
                                    JSONArray jsonArrayForService = obj.getJSONArray("services");
                                    for (int k = 0; k < jsonArrayForService.length(); k++) {
                                        JSONObject objService = jsonArrayForService.getJSONObject(k);
                                        if (objService.has("service_id") && !objService.isNull("service_id")) {
                                            list_serCat_id.add(objService.getString("service_id"));
                                        }
                                        if (objService.has("service_name") && !objService.isNull("service_name")) {
                                            list_serCat_name.add(objService.getString("service_name"));
                                        }
                                    }
                                    // Refreshes the adapter created in onCreate, which holds this
                                    // same name list.
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A parse failure keeps whatever fields were already filled and
                                // shows the message; the dialog was dismissed before parsing
                                // began.
                                e.printStackTrace();
                                Toast.makeText(EditExpertPackage.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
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
        // Adding request to volley request queue
        jsonReadExpertPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued with the policy set just above: a 500000 ms (500 s) timeout and zero retries, so
        // one slow attempt is waited out instead of being resent.
        AppController.getInstance().addToRequestQueue(jsonReadExpertPackageListArrayRequest);
    }

    //Volley Edit Package Request
    private void makeJsonEditPackageArrayRequest() {
        // Check for empty data in the form
        if (!checkValidation()) {
            // checkValidation shows its own specific toasts first; this generic one follows
            // whenever any check failed, and no request is sent.
            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
        } else {
            // Form values are captured into finals now, on the UI thread, because getParams runs
            // later when Volley builds the request body.
            HashMap<String, String> user = db.getUserDetails();
            final String clientID = user.get("post");
            final String editPakID = edit_pack_id;
            final String add_pack_name = add_package_name.getText().toString();
            final String add_pack_for = choose_radio.getText().toString();
            // This is the list object itself, so getParams sends the ids it holds at the moment
            // the body is built.
            final ArrayList<String> add_serCat_id = list_serCat_id;
            final String add_pack_Price = add_package_price.getText().toString();
            final String add_disc = spi_add_discount;
            final String add_disc_type = spi_add_discount_type;
            final String add_amount_amt = add_amount_rupees.getText().toString();
            // The percent sign is restored here, so a field holding "15" is sent as "15%" when the
            // percentage branch of getParams is taken.
            final String add_amount_per = add_amount_percentage.getText().toString()+"%";
            final String add_disp_range = spi_add_display_range;
            final String add_strat_date = add_start_date.getText().toString();
            final String endDate = add_end_date.getText().toString();

            showpDialog();
            // The reply must be a JSON object with an integer success; 1 means saved, 0 or 2 show
            // a failure toast, and any other value shows nothing.
            request = new StringRequest(Request.Method.POST, "https://salon-service.example/json/edit_expert_packages.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hidepDialog();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Check the edit package success node.
                        int success = jObj.getInt("success");
                        if (success == 1) {
                            Toast.makeText(getApplicationContext(), "Your Package Edit Successfully", Toast.LENGTH_SHORT).show();
                            // ViewExpertPackage is started and this screen finishes, so Back from
                            // there does not return to the edit form.
                            Intent it = new Intent(EditExpertPackage.this, ViewExpertPackage.class);
                            startActivity(it);
                            finish();
                        } else if (success == 2 || success == 0) {
                            Toast.makeText(getApplicationContext(), "Your Package Edit UnSuccessfully", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
                    // Called by Volley when it builds the POST body, so the photo loading below
                    // happens on a Volley worker thread rather than the UI thread.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("expert_id", clientID);
                    params.put("package_id", editPakID);
                    params.put("package_name", add_pack_name);
                    params.put("package_for", add_pack_for);
                    params.put("price", add_pack_Price);
                    params.put("discount", add_disc);
                    // spi_add_discount holds the lowercase spinner value. With "no" the type and
                    // amount go as empty strings; with "yes" the non-empty amount field is sent,
                    // e.g. empty rupees and "15" in percentage yields amount "15%".
                    if (spi_add_discount.equals("no")) {
                        params.put("Discount_type", "");
                        params.put("amount", "");
                    } else if (spi_add_discount.equals("yes")) {
                        params.put("Discount_type", add_disc_type);
                        if (add_amount_rupees.length() == 0) {
                            params.put("amount", add_amount_per);
                        } else if (add_amount_percentage.length() == 0) {
                            params.put("amount", add_amount_amt);
                        }
                    }
                    params.put("display_range", add_disp_range);
                    params.put("start_date", add_strat_date);
                    params.put("end_date", endDate);

                    // one indexed param per selected service, starting at zero
                    for (int i = 0; i < add_serCat_id.size(); i++) {
                        // Indexed keys give the server an array, e.g. two services produce
                        // service_id[0] and service_id[1]; an empty list adds no service keys at
                        // all.
                        params.put("service_id[" + i + "]", add_serCat_id.get(i));
                    }
                    try {
                        // A newly picked gallery file is decoded from its path; otherwise the
                        // existing image is downloaded from alreadyphoto and re-encoded, so
                        // imageData is sent whenever either source is set and loading succeeds.
                        if (selectedPhoto != null) {
                            Bitmap bitmap = ImageLoader.init().from(selectedPhoto).getBitmap();
                            String encodedImage = ImageBase64.encode(bitmap);
                            params.put("imageData", encodedImage);
                        } else if (alreadyphoto != null) {
                            URL url = new URL(alreadyphoto);
                            Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            String encodedImage = ImageBase64.encode(bitmap);
                            params.put("imageData", encodedImage);
                        }
                    } catch (FileNotFoundException ex) {
                        // Toasts must be shown on the UI thread, hence the post; any exception in
                        // this block only leaves out imageData, and the other parameters are still
                        // returned.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something Wrong while encoding photos", Toast.LENGTH_SHORT).show());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // Same single-attempt 500 s policy as the read request.
            request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request, tag_string_req);
        }
    }

    //error message show from volley request
    private void handleVolleyError(VolleyError error) {
        // The order of checks matters: in Volley NoConnectionError is a subclass of NetworkError,
        // so it is caught here as a timeout-style error before the general network branch. Each
        // branch shows a string resource and dismisses the dialog.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // An error of none of the listed types is logged and its raw message shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    //validate editText field
    private boolean checkValidation() {
        // All checks run even after one fails, so several toasts can appear together; the result
        // is false if any check failed.
        boolean ret = true;

        if (!Validation.hasText(add_package_name)) ret = false;
        if (!Validation.hasText(add_package_price)) ret = false;
        // Only a null list fails here; an empty list passes this check.
        if (list_serCat_name == null) {
            Toast.makeText(getApplicationContext(), "No Service Selected.", Toast.LENGTH_SHORT).show();
            ret = false;
        }
        // Compared in lowercase because the spinner listener lowercases its value. With a
        // discount, a type must be chosen and exactly one of rupees or percentage must hold text;
        // both empty and both filled are each rejected with their own toast.
        if (spi_add_discount.equals("yes")) {
            if (spi_add_discount_type.equals("select type")) {
                Toast.makeText(getApplicationContext(), "Pl Select Discount Type.", Toast.LENGTH_SHORT).show();
                ret = false;
            } else if (add_amount_rupees.length() == 0 && add_amount_percentage.length() == 0) {
                Toast.makeText(getApplicationContext(), "Pl Enter Any Value", Toast.LENGTH_SHORT).show();
                ret = false;
            } else if (add_amount_rupees.length() > 0 && add_amount_percentage.length() > 0) {
                Toast.makeText(getApplicationContext(), "Clear amount or percentage", Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }

        // With a display range, both date labels must have left their placeholder text, which
        // happens once a picker returns a full date or the server supplied one.
        if (spi_add_display_range.equals("yes")) {
            if (add_start_date.getText().toString().equals("Start Date") || add_end_date.getText().toString().equals("End Date")) {
                Toast.makeText(getApplicationContext(), "Pl Select Start date & End date.", Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        // Each picker is started for a result with its own request code: GALLERY_REQUEST for the
        // photo, 101 for services, 102 and 103 for the start and end dates, all handled in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.ivGallery:
                // When the check passes the gallery opens at once; otherwise it can still be
                // opened from onRequestPermissionsResult when the storage permission comes back
                // granted.
                boolean result = Utility.checkPermission(this);
                if (result) {
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                }
                break;

            case R.id.relative_add_circle:
                // get Internet status
                boolean isInternetPresent = cd.isConnectingToInternet();
                // check for Internet status
                if (isInternetPresent) {
                    Intent it = new Intent(EditExpertPackage.this, AddServices.class);
                    // The current selections are handed over so AddServices can start from them;
                    // its result supplies the full replacement lists.
                    it.putStringArrayListExtra("list_serCat_id", list_serCat_id);
                    it.putStringArrayListExtra("list_serCat_name", list_serCat_name);
                    startActivityForResult(it, 101);
                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    alert.showAlertDialog(EditExpertPackage.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                    break;
                }
                break;

            case R.id.add_start_date:
                Intent intent_start = new Intent(EditExpertPackage.this, StartCalendarActivity.class);
                startActivityForResult(intent_start, 102);
                break;

            case R.id.add_end_date:
                Intent intent_end = new Intent(EditExpertPackage.this, EndCalendarActivity.class);
                startActivityForResult(intent_end, 103);
                break;

            // Connectivity is checked before validation, so an offline user gets the alert even
            // with an incomplete form.
            case R.id.btn_edit_package:
                // get Internet status
                boolean isInternetPresent1 = cd.isConnectingToInternet();

                // check for Internet status
                if (isInternetPresent1) {
                    // Internet Connection is Present
                    // make volley api call
                    makeJsonEditPackageArrayRequest();
                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    alert.showAlertDialog(EditExpertPackage.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Finishes the gallery flow for the storage permission request code once the first
            // grant result is PERMISSION_GRANTED; a denial or an empty grantResults array opens
            // nothing.
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery branch checks RESULT_OK; the other branches read data regardless and
        // rely on catching NullPointerException when a picker returns without an intent.
        if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST) {
            Uri uri = data.getData();
            galleryPhoto.setPhotoUri(uri);
            String photoPath = galleryPhoto.getPath();
            selectedPhoto = photoPath;
            try {
                // The preview is decoded with requestSize(512, 512), while getParams later decodes
                // the same path again without a size request for the upload.
                Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                ivImage.setImageBitmap(bitmap);

            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
            }
        }

        // The lists are replaced by the returned objects, so the adapter from onCreate would still
        // point at the old name list; a new adapter is built over the new list instead.
        if (requestCode == 101) {
            try {
                list_serCat_id = data.getStringArrayListExtra("list_serCat_id");
                list_serCat_name = data.getStringArrayListExtra("list_serCat_name");
                if (list_serCat_name != null) {
                    mRecyclerView.setHasFixedSize(true);
                    // use a linear layout manager
                    mLayoutManager = new LinearLayoutManager(EditExpertPackage.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mAdapter = new ShowCategoryAdapter(EditExpertPackage.this, list_serCat_name);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setAdapter(mAdapter);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 102) {
            try {
                // Joined with hyphens in year-month-day order, e.g. year Y, month M and day D
                // become "Y-M-D"; the label changes only when all three extras are present.
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1 != null && month1 != null && year != null) {
                    add_start_date.setText(year + "-" + month1 + "-" + day1);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 103) {
            try {
                // Same as the start-date branch but writing the end label; both branches share the
                // day1, month1 and year fields.
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1 != null && month1 != null && year != null) {
                    add_end_date.setText(year + "-" + month1 + "-" + day1);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    //Discount Button Select NO or YES spinner
    private void addSpinnerDiscount() {

        // Labels are uppercase so getPosition can match the uppercased server value; before the
        // read response arrives the field is still null.
        String[] discount = {"NO", "YES"};
        ArrayAdapter<String> spinnerDiscountArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, discount);
        spinnerDiscountArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount.setAdapter(spinnerDiscountArrayAdapter);
        spinner_add_discount.setSelection(spinnerDiscountArrayAdapter.getPosition(spi_add_discount));
        spinner_add_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner reports its preselected item through this listener as well as user
                // choices, turning e.g. "YES" into "yes". Choosing NO hides the type row and both
                // amount rows but leaves any text in the amount fields.
                spi_add_discount = parent.getItemAtPosition(position).toString().toLowerCase();
                if (spi_add_discount.equals("yes")) {
                    relative_discount_type.setVisibility(View.VISIBLE);
                } else if (spi_add_discount.equals("no")) {
                    relative_discount_type.setVisibility(View.GONE);
                    relative_amount_rupees.setVisibility(View.GONE);
                    relative_amount_percentage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //Discount Type spinner
    private void addSpinnerDiscountType() {

        // "SELECT TYPE" at position 0 is the unchosen state that checkValidation rejects when a
        // discount is on.
        String[] discountType = {"SELECT TYPE", "AMOUNT", "PERCENTAGES"};
        ArrayAdapter<String> spinnerDiscountTypeArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, discountType);
        spinnerDiscountTypeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount_type.setAdapter(spinnerDiscountTypeArrayAdapter);
        spinner_add_discount_type.setSelection(spinnerDiscountTypeArrayAdapter.getPosition(spi_add_discount_type));
        spinner_add_discount_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // At most one amount row is shown: AMOUNT shows rupees, PERCENTAGES shows
                // percentage, SELECT TYPE hides both.
                spi_add_discount_type = parent.getItemAtPosition(position).toString().toLowerCase();
                if (spi_add_discount_type.equals("select type")) {
                    relative_amount_rupees.setVisibility(View.GONE);
                    relative_amount_percentage.setVisibility(View.GONE);
                } else if (spi_add_discount_type.equals("amount")) {
                    relative_amount_rupees.setVisibility(View.VISIBLE);
                    relative_amount_percentage.setVisibility(View.GONE);
                } else if (spi_add_discount_type.equals("percentages")) {
                    relative_amount_rupees.setVisibility(View.GONE);
                    relative_amount_percentage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //Display Button select NO or YES spinner
    private void addSpinnerDisplayRange() {

        String[] displayRange = {"NO", "YES"};
        ArrayAdapter<String> spinnerDisplayRangeArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, displayRange);
        spinnerDisplayRangeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_display_range.setAdapter(spinnerDisplayRangeArrayAdapter);
        spinner_add_display_range.setSelection(spinnerDisplayRangeArrayAdapter.getPosition(spi_add_display_range));
        spinner_add_display_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Lowercased like the other spinners; "yes" reveals the date row whose labels
                // checkValidation then requires.
                spi_add_display_range = parent.getItemAtPosition(position).toString().toLowerCase();
                if (spi_add_display_range.equals("yes")) {
                    linear_select_date.setVisibility(View.VISIBLE);
                } else if (spi_add_display_range.equals("no")) {
                    linear_select_date.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Logs the user out, clears local data and opens the login screen.
     */

    private void logoutUser() {
        // The session flag is cleared first, then the user and cart tables; finish() removes this
        // screen from the back stack after the login screen starts.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(EditExpertPackage.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's home arrow, enabled in onCreate, acts like the Back key; other items go to
        // the superclass and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
