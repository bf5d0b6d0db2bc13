/*
 * Lets a logged-in expert build a salon package and submit it to a backend as a form POST. The
 * screen collects a name, a price, an audience from a radio group that is mirrored into a text
 * view, a gallery photo, and a service list from AddServices. It also takes optional discount
 * details and an optional start and end date from two calendar activities; each child result comes
 * back through onActivityResult under its own request code. Spinner listeners keep lowercase
 * copies of their choices and show or hide the rows that depend on them. The add button runs
 * checkValidation, and only if that passes does makeJsonAddPackageArrayRequest post everything
 * through the shared Volley queue and open the package list on success.
 */
package cysaza.homesalonapp.profileFrag.add_package;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.android.volley.toolbox.StringRequest;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import com.kosalgeek.android.photoutil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
import cysaza.homesalonapp.profileFrag.add_package.small_list_service.AddServices;
import cysaza.homesalonapp.profileFrag.view_package.ViewExpertPackage;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * One activity handles all of its own clicks in onClick. State gathered from child activities and
 * spinners sits in the fields below until the add request reads it.
 */
public class AddExpertPackage extends ActionBarActivity implements View.OnClickListener {

    /**
     * Log tag passed to VolleyLog when an error is not one of the specific Volley types.
     */
    private static String TAG = AddExpertPackage.class.getSimpleName();
    private Toolbar toolbar;
    private RadioButton male_package,female_package,all_package;
    private RadioGroup add_package_for;
    /**
     * Holds the audience text that is posted as package_for. It starts as All and is rewritten by
     * the radio listener.
     */
    private TextView choose_radio;
    private TextView add_start_date, add_end_date;
    private EditText add_package_name, add_package_price, add_amount_rupees, add_amount_percentage;
    /**
     * Scratch fields for the last date returned by either calendar activity. Both the start and
     * the end handler overwrite them.
     */
    private String day1, month1, year;
    RelativeLayout relative_add_circle, relative_discount_type, relative_amount_rupees,
            relative_amount_percentage;
    private CircleImageView ivImage;
    private CircleButton ivGallery;
    /**
     * Tag attached to the add request when it joins the shared AppController queue.
     */
    String tag_string_req = "req_add_package";
    AlertDialogManager alert = new AlertDialogManager();
    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private ProgressDialog pDialog;
    Button btn_add_package, btn_edit_package;
    GalleryPhoto galleryPhoto;
    /**
     * Request code for the gallery pick, kept apart from the codes 101 to 103 used for services
     * and dates so onActivityResult can route each result.
     */
    final int GALLERY_REQUEST = 22131;
    /**
     * File path of the chosen picture. It is null until a gallery result arrives, and
     * checkValidation blocks submission while it is null or empty.
     */
    String selectedPhoto;
    LinearLayout linear_select_date;
    /**
     * Lowercased text of each spinner's current item, so YES is stored as yes. checkValidation and
     * getParams compare only against these lowercase forms.
     */
    String spi_add_discount, spi_add_discount_type, spi_add_display_range;
    ConnectionDetector cd;
    StringRequest request;
    RequestQueue requestQueue;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Parallel lists returned by AddServices. The ids are posted as service_id entries; the names
     * fill the RecyclerView and are what checkValidation tests for an empty selection.
     */
    private ArrayList<String> list_serCat_id;
    private ArrayList<String> list_serCat_name;
    private Spinner spinner_add_discount, spinner_add_discount_type,
            spinner_add_display_range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_package);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        /** Session manager */
        session = new SessionManager(getApplicationContext());
        // finish() inside logoutUser does not return from onCreate, so the remaining setup below
        // still runs while the login screen is being started.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        cd = new ConnectionDetector(this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add Package");

        //Progress Dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = AppController.getInstance().getRequestQueue();

        add_package_for = (RadioGroup) findViewById(R.id.add_package_for);
        male_package = (RadioButton) findViewById(R.id.male_package);
        female_package = (RadioButton) findViewById(R.id.female_package);
        all_package = (RadioButton) findViewById(R.id.all_package);
        choose_radio = (TextView) findViewById(R.id.choose_radio);
        assert choose_radio != null;
        // The default text matches what is posted when no radio is tapped. The listener writes
        // male, Female or All exactly as the server will receive them.
        choose_radio.setText("All");
        add_package_for.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.male_package) {
                    choose_radio.setText("male");
                }else if(checkedId == R.id.female_package){
                    choose_radio.setText("Female");
                }else if(checkedId == R.id.all_package) {
                    choose_radio.setText("All");
                }
            }
        });

        relative_add_circle = (RelativeLayout) findViewById(R.id.relative_add_circle);
        assert relative_add_circle != null;
        relative_add_circle.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_showServices);

        ivImage = (CircleImageView) findViewById(R.id.ivImage);
        ivGallery = (CircleButton) findViewById(R.id.ivGallery);
        // GalleryPhoto builds the pick intent and later turns the returned Uri into a file path.
        galleryPhoto = new GalleryPhoto(getApplicationContext());
        ivGallery.setOnClickListener(this);

        add_package_name = (EditText) findViewById(R.id.add_package_name);
        add_package_price = (EditText) findViewById(R.id.add_package_price);
        add_amount_rupees = (EditText) findViewById(R.id.add_amount_rupees);
        add_amount_percentage = (EditText) findViewById(R.id.add_amount_percentage);
        add_start_date = (TextView) findViewById(R.id.add_start_date);
        add_end_date = (TextView) findViewById(R.id.add_end_date);
        add_start_date.setOnClickListener(this);
        add_end_date.setOnClickListener(this);

        spinner_add_discount = (Spinner) findViewById(R.id.spinner_add_discount);
        // Each addSpinner call installs an adapter and a listener. A Spinner reports its first
        // item after layout, which seeds the spi_ fields with no or select type before a click can
        // reach checkValidation.
        addSpinnerDiscount();

        spinner_add_discount_type = (Spinner) findViewById(R.id.spinner_add_discount_type);
        addSpinnerDiscountType();

        spinner_add_display_range = (Spinner) findViewById(R.id.spinner_add_display_range);
        addSpinnerDisplayRange();

        relative_discount_type = (RelativeLayout) findViewById(R.id.relative_discount_type);
        assert relative_discount_type != null;
        // The discount rows and the date row start hidden to match the NO default of both
        // spinners; the spinner listeners reveal them.
        relative_discount_type.setVisibility(View.GONE);
        relative_amount_rupees = (RelativeLayout) findViewById(R.id.relative_amount_rupees);
        assert relative_amount_rupees != null;
        relative_amount_rupees.setVisibility(View.GONE);
        relative_amount_percentage = (RelativeLayout) findViewById(R.id.relative_amount_percentage);
        assert relative_amount_percentage != null;
        relative_amount_percentage.setVisibility(View.GONE);
        linear_select_date = (LinearLayout) findViewById(R.id.linear_select_date);
        assert linear_select_date != null;
        linear_select_date.setVisibility(View.GONE);

        btn_add_package = (Button) findViewById(R.id.btn_add_package);
        assert btn_add_package != null;
        btn_add_package.setOnClickListener(this);
        btn_edit_package = (Button) findViewById(R.id.btn_edit_package);

        // The layout also carries an edit button, so here only the add button is shown and only it
        // gets a click listener.
        btn_add_package.setVisibility(View.VISIBLE);
        btn_edit_package.setVisibility(View.GONE);
    }

    /**
     * The isShowing guards make show and dismiss repeatable, so the response path and
     * handleVolleyError can both call hidepDialog and the second call does nothing.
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
     * Validates the form and copies every input into final locals on the main thread. It then
     * queues one POST whose body is built later by getParams, and the two listeners below handle
     * the outcome.
     */
    private void makeJsonAddPackageArrayRequest() {
        // check validation
        if (!checkValidation())
            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
        else {
            // The expert id comes from the locally stored user details under the "post" entry.
            HashMap<String, String> user = db.getUserDetails();

            final String clientID = user.get("post");
            final String packageName = add_package_name.getText().toString();
            final String packageFor = choose_radio.getText().toString();
            // Only the list reference is captured. The ids posted are those in the list held when
            // the button was tapped, even if a later picker result replaces the field.
            final ArrayList<String> listSerCatId = list_serCat_id;
            final String packagePrice = add_package_price.getText().toString();
            final String addDiscount = spi_add_discount;
            final String addDiscountType = spi_add_discount_type;
            final String amountRupees = add_amount_rupees.getText().toString();
            // A percent sign is appended here, so 15 typed in the percentage box is sent as 15%.
            // Rupee amounts are sent exactly as typed.
            final String amountPercentage = add_amount_percentage.getText().toString()+'%';
            final String displayRange = spi_add_display_range;
            final String startDate = add_start_date.getText().toString();
            final String endDate = add_end_date.getText().toString();

            showpDialog();
            request = new StringRequest(Request.Method.POST, "https://salon-backend.example/json/add_expert_packages.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hidepDialog();
                            try {
                                JSONObject obj = new JSONObject(response);
                                int success = obj.getInt("success");

                                // A success value of 1 opens the package list and closes this
                                // screen. A value of 0 or 2 only shows a toast, and any other
                                // value leaves the user on the form with the dialog already
                                // hidden.
                                if (success == 1) {
                                    Toast.makeText(getApplicationContext(), "Your Package Create Successfully", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(AddExpertPackage.this, ViewExpertPackage.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else if (success == 2 || success == 0){
                                    Toast.makeText(getApplicationContext(), "Your Package Create UnSuccessfully", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hidepDialog();
                            handleVolleyError(error);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("expert_id", clientID);
                    params.put("package_name", packageName);
                    params.put("package_for", packageFor);
                    params.put("price", packagePrice);
                    params.put("discount", addDiscount);
                    // With no discount, Discount_type and amount are sent empty. With yes,
                    // checkValidation has made sure exactly one amount box holds text, so an empty
                    // rupee box selects the percentage value and otherwise the rupee value is
                    // sent.
                    if (spi_add_discount.equals("no")) {
                        params.put("Discount_type", "");
                        params.put("amount", "");
                    } else if (spi_add_discount.equals("yes")) {
                        params.put("Discount_type", addDiscountType);
                        if (add_amount_rupees.length() == 0) {
                            params.put("amount", amountPercentage);
                        } else if (add_amount_percentage.length() == 0) {
                            params.put("amount", amountRupees);
                        }
                    }
                    params.put("display_range", displayRange);
                    params.put("start_date", startDate);
                    params.put("end_date", endDate);

                    // Each selected id becomes an indexed key. For example, ids 4 and 9 produce
                    // service_id[0]=4 and service_id[1]=9.
                    for (int i = 0; i < listSerCatId.size(); i++) {
                        params.put("service_id[" + i + "]", listSerCatId.get(i));
                    }

                    try {
                        if (selectedPhoto != null) {
                            // The stored path is decoded again and Base64-encoded into imageData.
                            // This load does not go through requestSize the way the preview does.
                            Bitmap bitmap = ImageLoader.init().from(selectedPhoto).getBitmap();
                            String encodedImage = ImageBase64.encode(bitmap);
                            params.put("imageData", encodedImage);
                        }
                    } catch (FileNotFoundException e) {

                        // If the file cannot be read, the request is still sent, only without
                        // imageData.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something Wrong while encoding photos", Toast.LENGTH_SHORT).show());
                    }
                    return params;
                }

            };

            // The timeout is 500000 ms, which is 500 seconds, and retries are set to zero. That
            // gives one long attempt for a large image body, and a slow upload is never sent a
            // second time.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, tag_string_req);
        }
    }
    /**
     * Maps Volley error types to string resources. Timeout and NoConnectionError are tested before
     * NetworkError, the Volley parent class of NoConnectionError, so a missing connection gets the
     * timeout text. ServerError shows the auth-failure text, and any other type shows its raw
     * message.
     */
    private void handleVolleyError(VolleyError error) {
        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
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
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so one tap can show several
     * toasts. It returns true only when no check failed. A missing name or price adds no toast
     * here.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (selectedPhoto == null || selectedPhoto.equals("")) {
            Toast.makeText(getApplicationContext(), "No Image Selected.", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        if (!Validation.hasText(add_package_name)) ret = false;
        if (!Validation.hasText(add_package_price)) ret = false;

        if (list_serCat_name == null || list_serCat_name.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No Service Selected.", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        // Hiding a row does not clear its text, so a value left in a hidden amount box still
        // counts. For example, typing 100 as rupees, switching to percentages and typing 10 fails
        // with the clear-amount message.
        if (spi_add_discount.equals("yes")) {

            if (spi_add_discount_type.equals("select type")) {
                Toast.makeText(getApplicationContext(), "Pl Select Discount Type.", Toast.LENGTH_SHORT).show();
                ret = false;
            } else if (add_amount_rupees.length() == 0 && add_amount_percentage.length() == 0) {

                Toast.makeText(getApplicationContext(), "Pl Enter Any Value", Toast.LENGTH_SHORT).show();
                ret = false;
            } else if (add_amount_rupees.length() > 0 && add_amount_percentage.length() > 0)

            {

                Toast.makeText(getApplicationContext(), "Clear amount or percentage", Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }
        // The check treats the labels Start Date and End Date as meaning no date was picked. A
        // calendar result replaces that text with the chosen date.
        if (spi_add_display_range.equals("yes")) {
            if(add_start_date.getText().toString().equals("Start Date")||
                    add_end_date.getText().toString().equals("End Date")){
                Toast.makeText(getApplicationContext(), "Pl Select Start date & End date.", Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * All clickable views share this handler and are routed by view id. Each child activity is
     * started with its own request code so onActivityResult can tell the results apart.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Intent intent_start;
        Intent intent_end;
        switch (v.getId()) {
            case R.id.ivGallery:
                // When the permission is not yet held, the gallery is opened later from
                // onRequestPermissionsResult, once a grant arrives under Utility's storage request
                // code.
                boolean result = Utility.checkPermission(AddExpertPackage.this);
                if (result)
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                break;

            case R.id.relative_add_circle:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    // The current lists travel with the intent, and the result under code 101
                    // replaces both lists.
                    intent = new Intent(AddExpertPackage.this, AddServices.class);
                    intent.putStringArrayListExtra("list_serCat_id", list_serCat_id);
                    intent.putStringArrayListExtra("list_serCat_name", list_serCat_name);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.add_start_date:
                intent_start = new Intent(AddExpertPackage.this, StartCalendarActivity.class);
                startActivityForResult(intent_start, 102);
                break;
            case R.id.add_end_date:
                intent_end = new Intent(AddExpertPackage.this, EndCalendarActivity.class);
                startActivityForResult(intent_end, 103);
                break;
            // Connectivity is checked first; with no connection, nothing is validated or sent.
            case R.id.btn_add_package:
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    makeJsonAddPackageArrayRequest();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST) {
            Uri uri = data.getData();
            galleryPhoto.setPhotoUri(uri);
            // The file path, not the Uri, is what getParams later decodes for upload.
            String photoPath = galleryPhoto.getPath();
            selectedPhoto = photoPath;
            try {
                // The preview is decoded at a requested 512 by 512 size. If that fails, the path
                // is still kept, so validation can pass and the file is read again at submit time.
                Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                ivImage.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 101) {

            try {
                list_serCat_id = data.getStringArrayListExtra("list_serCat_id");
                list_serCat_name = data.getStringArrayListExtra("list_serCat_name");


                // A fresh adapter is built on each successful return, so the shown list matches
                // the latest names.
                if (list_serCat_name != null) {

                    mRecyclerView.setHasFixedSize(true);
                    mLayoutManager = new LinearLayoutManager(AddExpertPackage.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mAdapter = new ShowCategoryAdapter(AddExpertPackage.this, list_serCat_name);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setAdapter(mAdapter);
                }


            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        } else if (requestCode == 102) {

            try {
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1 != null && month1 != null && year != null) {
                    // The parts are joined as year-month-day in whatever form the calendar
                    // returned them. For example, month 3 and day 5 show as <year>-3-5, and this
                    // text is also what gets posted as start_date.
                    add_start_date.setText(year + "-" + month1 + "-" + day1);
                }
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }

        else if (requestCode == 103) {
            try {
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");

                if (day1 != null && month1 != null && year != null) {
                    // Same joining for the end date. This text is posted as end_date and is
                    // compared against the End Date label in checkValidation.
                    add_end_date.setText(year + "-" + month1 + "-" + day1);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the discount spinner with NO and YES. YES reveals only the type row, and the amount
     * rows appear once a type is chosen. NO hides all three rows but leaves the type selection and
     * the typed amounts as they were.
     */
    private void addSpinnerDiscount() {
        String[] discount = {"NO", "YES"};
        ArrayAdapter<String> spinnerDiscountArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, discount);
        spinnerDiscountArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount.setAdapter(spinnerDiscountArrayAdapter);

        spinner_add_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Lowercasing the label turns YES into yes, the form every comparison in this
                // class expects.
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

    /**
     * Offers SELECT TYPE, AMOUNT and PERCENTAGES. The choice decides which single amount row is
     * visible; SELECT TYPE hides both rows and makes checkValidation fail while discount is yes.
     */
    private void addSpinnerDiscountType() {

        String[] discountType = {"SELECT TYPE", "AMOUNT", "PERCENTAGES"};
        ArrayAdapter<String> spinnerDiscountTypeArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, discountType);
        spinnerDiscountTypeArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item);

        spinner_add_discount_type.setAdapter(spinnerDiscountTypeArrayAdapter);

        spinner_add_discount_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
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

    /**
     * Uses the same NO and YES pattern for the date range. YES shows the start and end date row,
     * and checkValidation then requires both dates.
     */
    private void addSpinnerDisplayRange() {
        String[] displayRange = {"NO", "YES"};
        ArrayAdapter<String> spinnerDisplayRangeArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, displayRange);
        spinnerDisplayRangeArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item);
        spinner_add_display_range.setAdapter(spinnerDisplayRangeArrayAdapter);

        spinner_add_display_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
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
     * Clears the login flag, the stored user rows and the cart table, then replaces this screen
     * with LoginActivity.
     */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(AddExpertPackage.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
