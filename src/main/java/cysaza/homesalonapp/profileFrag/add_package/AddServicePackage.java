/*
 * Lets a logged-in service provider build a service package and post it to the server. onCreate
 * wires the form and hides the discount, amount and date sections until the three spinners reveal
 * them. The spinner listeners store lowercased choices in the spi_* fields, which validation and
 * request building read later. The chosen image, the chosen services and the start and end dates
 * come back through onActivityResult, keyed by request code, and fill selectedPhoto, the two
 * service lists and the date labels. Tapping add checks connectivity, validates, and sends a form
 * POST through Volley. A success response opens the package list and closes this screen.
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
import com.android.volley.toolbox.Volley;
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
import cysaza.homesalonapp.profileFrag.view_package.ViewServicePackage;
import cysaza.homesalonapp.validation.Validation;
import cysaza.homesalonapp.volley.AppController;

/**
 * Acts as its own click listener for the gallery button, the service picker area, both date labels
 * and the add button. onClick dispatches on the view id.
 */
public class AddServicePackage extends ActionBarActivity implements View.OnClickListener {
    private static String TAG = AddServicePackage.class.getSimpleName();
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private TextView add_start_date, add_end_date;
    private EditText add_package_name;
    private EditText add_package_price;
    private EditText add_amount_rupees;
    private EditText add_amount_percentage;
    private RadioGroup add_package_for;
    private RadioButton male_package, female_package, all_package;
    private ProgressDialog pDialog;
    private SessionManager session;

    /**
     * Filled together when the service picker returns. Ids are posted as service_id[i], and names
     * fill the RecyclerView and drive validation. Both stay null until the picker first returns.
     */
    private ArrayList<String> list_serCat_id;
    private ArrayList<String> list_serCat_name;
    Button btn_add_package, btn_edit_package;

    private Spinner spinner_add_discount;
    private Spinner spinner_add_discount_type;
    private Spinner spinner_add_display_range;

    /**
     * Lowercased spinner texts: "no"/"yes" for discount and display range, and "select
     * type"/"amount"/"percentages" for discount type. Each is null until its spinner's listener
     * first fires.
     */
    String spi_add_discount;
    String spi_add_discount_type;
    String spi_add_display_range;
    /**
     * Scratch holders for the last calendar result. The start and end branches of onActivityResult
     * share them.
     */
    private String day1, month1, year;
    private TextView choose_radio;
    RelativeLayout relative_discount_type, relative_amount_rupees, relative_amount_percentage;
    LinearLayout linear_select_date;
    ConnectionDetector cd;

    RelativeLayout relative_add_circle;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private CircleImageView ivImage;
    private CircleButton ivGallery;
    GalleryPhoto galleryPhoto;
    /**
     * Request code for the gallery pick. The service picker and the start and end calendars use
     * 101, 102 and 103.
     */
    final int GALLERY_REQUEST = 22131;
    /**
     * File path of the chosen image. checkValidation requires it, and getParams re-reads and
     * Base64-encodes the file when the request body is built.
     */
    String selectedPhoto;
    RequestQueue requestQueue;
    StringRequest request;
    // Tag used to cancel the request
    String tag_string_req = "req_add_package";
    private Toolbar toolbar;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_edit_package);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            // logoutUser calls finish(), but that does not return from onCreate, so the view setup
            // below still runs before the activity closes.
            logoutUser();
        }
        cd = new ConnectionDetector(this);

        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // showing the back button in action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add Package");



        // One dialog is reused for every request. showpDialog and hidepDialog check isShowing so
        // that a repeated show or dismiss does nothing.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(this);

        add_package_for = (RadioGroup) findViewById(R.id.add_package_for);
        male_package = (RadioButton) findViewById(R.id.male_package);
        female_package = (RadioButton) findViewById(R.id.female_package);
        all_package = (RadioButton) findViewById(R.id.all_package);
        choose_radio = (TextView) findViewById(R.id.choose_radio);
        assert choose_radio != null;
        // Matches the default checked state. The label text, not the radio id, is what gets posted
        // as package_for.
        choose_radio.setText("All");


        add_package_for.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch writes the exact text that is later sent as package_for.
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
        assert relative_add_circle != null;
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
        add_start_date = (TextView) findViewById(R.id.add_start_date);
        add_end_date = (TextView) findViewById(R.id.add_end_date);

        add_start_date.setOnClickListener(this);
        add_end_date.setOnClickListener(this);

        spinner_add_discount = (Spinner) findViewById(R.id.spinner_add_discount);
        // Android fires each spinner listener for the initial selection after layout, so each
        // spi_* field gets its first item's lowercased text without user action.
        addSpinnerDiscount();

        spinner_add_discount_type = (Spinner) findViewById(R.id.spinner_add_discount_type);
        addSpinnerDiscountType();

        spinner_add_display_range = (Spinner) findViewById(R.id.spinner_add_display_range);
        addSpinnerDisplayRange();

        relative_discount_type = (RelativeLayout) findViewById(R.id.relative_discount_type);
        assert relative_discount_type != null;
        // The discount type row, both amount rows and the date range start hidden, and the spinner
        // listeners toggle them.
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

        btn_edit_package=(Button)findViewById(R.id.btn_edit_package);

        // The layout is shared with editing. Only the add button is shown here, and only it gets a
        // click listener.
        btn_add_package.setVisibility(View.VISIBLE);
        btn_edit_package.setVisibility(View.GONE);

    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Validates, copies the form into final locals, then queues a form-encoded POST. The locals
     * hold values from tap time, while getParams reads spi_add_discount, the amount fields'
     * lengths and selectedPhoto again when Volley builds the body.
     */
    private void makeJsonAddPackageArrayRequest() {
        if (!checkValidation()) {
            Toast.makeText(getApplicationContext(), "Fill Up the Filed", Toast.LENGTH_LONG).show();
        } else {

            HashMap<String, String> user = db.getUserDetails();

            final String clientID = user.get("post");
            final String packageName = add_package_name.getText().toString();
            final String packageFor = choose_radio.getText().toString();
            final ArrayList<String> listSerCatId = list_serCat_id;
            final String packagePrice = add_package_price.getText().toString();
            final String addDiscount = spi_add_discount;
            final String addDiscountType = spi_add_discount_type;
            final String amountRupees = add_amount_rupees.getText().toString();
            // The percent sign is always appended, so an empty field yields just "%". This value
            // is posted only when the rupee field is empty.
            final String amountPercentage = add_amount_percentage.getText().toString() + "%";
            final String displayRange = spi_add_display_range;
            final String startDate = add_start_date.getText().toString();
            final String endDate = add_end_date.getText().toString();


            // send the package to the server
            showpDialog();
            request = new StringRequest(Request.Method.POST,
                    "https://homesalon.example/json/add_packages.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hidepDialog();
                    try {
                        JSONObject object = new JSONObject(response);
                        // 1 navigates to the package list and finishes, and 2 or 0 show a failure
                        // toast. Any other value does nothing, and a missing key lands in the
                        // JSONException catch.
                        int success = object.getInt("success");
                        if (success == 1) {
                            Toast.makeText(getApplicationContext(), "Your Package Create Successfully", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AddServicePackage.this, ViewServicePackage.class));
                            finish();
                        } else if (success == 2 || success == 0) {
                            Toast.makeText(getApplicationContext(), "Your Package Create UnSuccessfully", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error:" +
                                e.getMessage(), Toast.LENGTH_SHORT).show();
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
                    Map<String, String> params = new HashMap<>();
                    params.put("service_pro_id", clientID);
                    params.put("package_name", packageName);
                    params.put("package_by", "service_pro");
                    params.put("package_for", packageFor);

                    // Indexed keys let the server read an array. With three ids this puts
                    // service_id[0], service_id[1] and service_id[2]. listSerCatId is the field's
                    // list as it was at tap time.
                    for (int i = 0; i < listSerCatId.size(); i++) {
                        params.put("service_id[" + i + "]", listSerCatId.get(i));
                    }

                    params.put("price", packagePrice);
                    params.put("discount", addDiscount);
                    // With discount "no", type and amount go as empty strings. With "yes",
                    // validation leaves exactly one amount field filled: rupees empty and
                    // percentage 15 posts amount "15%", while rupees 200 and percentage empty
                    // posts "200".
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

                    // The image is decoded at full size from the stored path and encoded here, not
                    // at pick time. If the file can no longer be read, imageData is left out and
                    // the request still goes.
                    try {
                        if (selectedPhoto != null) {
                            Bitmap bitmap = ImageLoader.init().from(selectedPhoto).getBitmap();
                            String encodedImage = ImageBase64.encode(bitmap);
                            params.put("imageData", encodedImage);
                        }
                    } catch (FileNotFoundException e) {
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Something Wrong while encoding photos", Toast.LENGTH_SHORT).show());
                    }
                    return params;
                }
            };

            //Add request to request queue.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide singleton queue under tag_string_req, which lets the request
            // be cancelled by that tag.
            AppController.getInstance().addToRequestQueue(request, tag_string_req);
        }
    }


    /**
     * Maps the Volley error subtype to a toast. Order matters: in Volley, NoConnectionError is a
     * subclass of NetworkError, so it must be tested first to get the timeout message. Each branch
     * repeats hidepDialog, and the isShowing check makes the extra call harmless.
     */
    private void handleVolleyError(VolleyError error) {
        //This indicates that the reuest has either time out or there is no connection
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
            // Fallback for any other VolleyError: logs it and shows its raw message.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

            hidepDialog();
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so several toasts can appear for
     * one tap. The name and price checks produce no toast here. Expects spi_add_discount and
     * spi_add_display_range to be set already by their spinner listeners.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (selectedPhoto == null || selectedPhoto.equals("")) {
            ret = false;
            Toast.makeText(getApplicationContext(), "No Image Selected.", Toast.LENGTH_SHORT).show();
        }
        if (!Validation.hasText(add_package_name)) ret = false;
        if (!Validation.hasText(add_package_price)) ret = false;
        // A null list means the service picker never returned a list; an empty list means it
        // returned none chosen.
        if (list_serCat_name == null || list_serCat_name.isEmpty()) {
            ret = false;
            Toast.makeText(getApplicationContext(), "No Service Selected.", Toast.LENGTH_SHORT).show();
        }
        // Applies only when discount is "yes". The type must not be the placeholder, and exactly
        // one of rupees or percentage must be filled. Visibility is not checked, so text left in a
        // hidden amount field still counts.
        if (spi_add_discount.equals("yes")) {
            if (spi_add_discount_type.equals("select type")) {
                ret = false;
                Toast.makeText(getApplicationContext(), "Pl Select Discount Type.", Toast.LENGTH_SHORT).show();
            } else {
                if (add_amount_rupees.length() == 0 && add_amount_percentage.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Pl Enter Any Value", Toast.LENGTH_SHORT).show();
                    ret = false;
                } else if (add_amount_rupees.length() > 0 && add_amount_percentage.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Clear amount or percentage", Toast.LENGTH_SHORT).show();
                    ret = false;
                }
            }
        }
        // The labels keep their placeholder texts until a calendar result replaces them, so a
        // matching text means that date was never picked.
        if (spi_add_display_range.equals("yes")) {
            if (add_start_date.getText().toString().equals("Start Date") || add_end_date.getText().toString().equals("End Date")) {
                ret = false;
                Toast.makeText(getApplicationContext(), "Pl Select Start date & End date.", Toast.LENGTH_SHORT).show();
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGallery:
                // When checkPermission returns false, nothing opens here. The gallery opens from
                // onRequestPermissionsResult instead, if a read-storage grant arrives there.
                boolean result = Utility.checkPermission(AddServicePackage.this);
                if (result)
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                break;
            case R.id.relative_add_circle:
                // Opening the service picker also needs connectivity. The early return keeps it
                // from launching offline.
                boolean isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    // Internet Connection is not present
                    alert.showAlertDialog(AddServicePackage.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                    // stop executing code by return
                    return;
                }
                Intent intent = new Intent(this, AddServices.class);
                // The current lists are handed to the picker, and both are null before the first
                // pick.
                intent.putStringArrayListExtra("list_serCat_id", list_serCat_id);
                intent.putStringArrayListExtra("list_serCat_name", list_serCat_name);
                startActivityForResult(intent, 101);
                break;
            case R.id.add_start_date:
                Intent intent_start = new Intent(this, StartCalendarActivity.class);
                startActivityForResult(intent_start, 102);
                break;
            case R.id.add_end_date:
                Intent intent_end = new Intent(this, EndCalendarActivity.class);
                startActivityForResult(intent_end, 103);
                break;
            case R.id.btn_add_package:
                // Reuses the variable declared in the earlier case, because all switch cases share
                // one scope.
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    // Internet Connection is not present
                    alert.showAlertDialog(AddServicePackage.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                    // stop executing code by return
                    return;
                }

                makeJsonAddPackageArrayRequest();

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // Checks for an empty results array, which Android delivers when the permission
                // request is cancelled.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this gallery branch checks RESULT_OK. The later branches run for any result code.
        if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST) {
            Uri uri = data.getData();
            galleryPhoto.setPhotoUri(uri);
            // The path is stored before decoding, so selectedPhoto is set even if the preview
            // fails to load.
            String photoPath = galleryPhoto.getPath();
            selectedPhoto = photoPath;
            try {
                // The preview is requested at 512 by 512, while the upload re-reads the full file.
                Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                ivImage.setImageBitmap(bitmap);

            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
            }
        }
        // If data is null, the NullPointerException is caught before either field changes. If data
        // lacks the extras, both lists become null and the old RecyclerView contents stay.
        if (requestCode == 101) {
            try {
                list_serCat_id = data.getStringArrayListExtra("list_serCat_id");
                list_serCat_name = data.getStringArrayListExtra("list_serCat_name");
                if (list_serCat_name != null) {
                    // Setting RecyclerView
                    mRecyclerView.setHasFixedSize(true);
                    // Setting RecyclerView layout as LinearLayout
                    mLayoutManager = new LinearLayoutManager(this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    // Setting RecyclerView adapter
                    mAdapter = new ShowCategoryAdapter(this, list_serCat_name);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setAdapter(mAdapter);
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }
        } else if (requestCode == 102) {
            try {
                // The start and end branches write the same day1, month1 and year fields, so these
                // hold only the most recent pick.
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1 != null && month1 != null && year != null) {
                    // Joins year, month and day with hyphens, using the returned strings exactly
                    // as given with no padding.
                    add_start_date.setText(year + "-" + month1 + "-" + day1);
                }
            } catch (NullPointerException ne) {

                ne.printStackTrace();
            }
        } else if (requestCode == 103) {
            try {
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1 != null && month1 != null && year != null) {
                    add_end_date.setText(year + "-" + month1 + "-" + day1);
                }
            } catch (NullPointerException ne) {

                ne.printStackTrace();
            }

        }
    }


    // Add to spinner Discount
    private void addSpinnerDiscount() {

        // Items are uppercase for display and lowercased on selection, so listeners and validation
        // compare against "no" and "yes".
        String[] discount = new String[]{
                "NO",
                "YES"
        };

        // Initializing an ArrayAdapter
        ArrayAdapter<String> spinnerDiscountArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, discount);
        spinnerDiscountArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount.setAdapter(spinnerDiscountArrayAdapter);
        spinner_add_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Store the selected item text
                spi_add_discount = parent.getItemAtPosition(position).toString().toLowerCase();
                if (spi_add_discount.equals("yes")) {
                    relative_discount_type.setVisibility(View.VISIBLE);
                } else if (spi_add_discount.equals("no")) {
                    // Choosing no hides all three discount rows but leaves the type spinner and
                    // the amount fields unchanged. Validation and getParams ignore them while
                    // discount is "no".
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

    // Add to spinner Discount Type
    private void addSpinnerDiscountType() {

        // Index 0 is a placeholder. Lowercased to "select type", it is rejected by checkValidation
        // when discount is "yes".
        String[] discountType = new String[]{
                "SELECT TYPE",
                "AMOUNT",
                "PERCENTAGES"
        };

        // Initializing an ArrayAdapter
        ArrayAdapter<String> spinnerDiscountTypeArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, discountType);
        spinnerDiscountTypeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount_type.setAdapter(spinnerDiscountTypeArrayAdapter);
        spinner_add_discount_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Store the selected item text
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

    // Add to spinner Display Range
    private void addSpinnerDisplayRange() {

        String[] displayRange = new String[]{
                "NO",
                "YES"
        };

        // Initializing an ArrayAdapter
        ArrayAdapter<String> spinnerDisplayRangeArrayAdapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_item, displayRange);
        spinnerDisplayRangeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_display_range.setAdapter(spinnerDisplayRangeArrayAdapter);
        spinner_add_display_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Store the selected item text
                spi_add_display_range = parent.getItemAtPosition(position).toString().toLowerCase();
                // This only toggles the date row. getParams posts both label texts whatever this
                // spinner says, placeholders included.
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
     * Clears the session login flag, then wipes the local user and cart tables through their
     * handlers before opening the login screen and closing this one.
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

    // toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button and leaves without sending anything.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
