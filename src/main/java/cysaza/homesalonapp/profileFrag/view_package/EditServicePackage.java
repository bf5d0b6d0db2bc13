/*
 * Loads one existing service package from the backend, fills an edit form with it, and posts the
 * edited package back. onCreate wires the views and spinners, then makeJsonReadPackageArrayRequest
 * fetches the package whose id came in the starting intent and fills the text fields, radio
 * buttons, spinners, discount amount, dates and service list. The user changes services, dates and
 * the photo through child activities; their results arrive in onActivityResult and update shared
 * fields such as the service lists, selectedPhoto and the date labels. The edit button runs
 * checkValidation and then makeJsonEditPackageArrayRequest, whose getParams builds the form body
 * from those fields; on success ViewServicePackage is opened.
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
import com.android.volley.RetryPolicy;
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
 * Edit-mode screen on the add_edit_package layout. It is its own click listener for the gallery
 * button, the add-services area, both date labels and the edit button, and onClick dispatches on
 * the view id.
 */
public class EditServicePackage extends ActionBarActivity implements View.OnClickListener{
    private static String TAG = EditServicePackage.class.getSimpleName();
    private Toolbar toolbar;

    private EditText add_package_name,add_package_price;
    private RadioGroup add_package_for;
    private RadioButton male_package,female_package,all_package;
    /**
     * Holds the label of the checked gender option. Its text, not the radio group's state, is what
     * gets sent as package_for, so the radio listener and the load code must both keep it in step.
     */
    private TextView choose_radio;

    RelativeLayout relative_add_circle;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Parallel lists of selected service ids and names. The name list is handed to the adapter by
     * reference, so adding to it and calling notifyDataSetChanged refreshes the list view.
     * Replacing the list object instead needs a new adapter, as onActivityResult does.
     */
    private ArrayList<String> list_serCat_id= new ArrayList<>();
    private ArrayList<String> list_serCat_name= new ArrayList<>();

    private CircleImageView ivImage;
    private CircleButton ivGallery;
    GalleryPhoto galleryPhoto;
    /**
     * Request code for the gallery picker. The services picker and the two calendars use the
     * literal codes 101, 102 and 103.
     */
    final int GALLERY_REQUEST = 22131;

    private EditText add_amount_rupees,add_amount_percentage;
    private Spinner spinner_add_discount,spinner_add_discount_type,spinner_add_display_range;
    /**
     * Each holds a spinner value. During loading it is set to the uppercased server value so
     * getPosition can find the matching uppercase label. Each selection callback then stores the
     * label lowercased, and checkValidation and getParams compare against "yes", "no" and "select
     * type".
     */
    String spi_add_discount,spi_add_discount_type,spi_add_display_range;

    LinearLayout linear_select_date;
    private TextView add_start_date,add_end_date;
    /**
     * Shared scratch values for both calendar results. They are overwritten on every date pick.
     */
    private String day1,month1,year;

    RelativeLayout relative_discount_type,relative_amount_rupees,relative_amount_percentage;

    Button btn_add_package,btn_edit_package;
    // Progress dialog
    private ProgressDialog pDialog;
    /**
     * Tag under which the edit request is added to the queue.
     */
    String tag_string_req = "req_edit_package";
    StringRequest request;
    // Internet manager
    ConnectionDetector cd;
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();
    // Session manager
    private SessionManager session;
    // SQLite database handler
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    RequestQueue requestQueue;
    /**
     * Package id from the "edit_pack_id" extra, used in both the read URL and the edit params. If
     * the extra is missing it is null, and string concatenation puts the text "null" into the URL.
     */
    String edit_pack_id;

    /**
     * Local path of a photo picked in this session. When set, it takes precedence over
     * alreadyphoto at upload time.
     */
    String selectedPhoto;
    /**
     * Server image URL from the loaded package, with spaces encoded. It is downloaded again and
     * re-sent when no new photo was picked.
     */
    String alreadyphoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_package);
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        // session manager
        session = new SessionManager(getApplicationContext());
        // A logged-out user has their local session, user and cart data cleared and is sent to the
        // login screen.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        cd = new ConnectionDetector(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar); //Attaching the layout to the toolbar object
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Edit Package");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = AppController.getInstance().getRequestQueue();

        Intent intent=getIntent();
        edit_pack_id=intent.getStringExtra("edit_pack_id");

        add_package_for = (RadioGroup) findViewById(R.id.add_package_for);
        male_package = (RadioButton) findViewById(R.id.male_package);
        female_package = (RadioButton) findViewById(R.id.female_package);
        all_package = (RadioButton) findViewById(R.id.all_package);
        choose_radio = (TextView) findViewById(R.id.choose_radio);
        // Copies the checked option into choose_radio: "male", "Female" or "All". These exact
        // strings match the ones the load code compares against.
        add_package_for.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.male_package){
                    choose_radio.setText("male");
                }
                else if (checkedId==R.id.female_package){
                    choose_radio.setText("Female");
                }
                else if (checkedId==R.id.all_package){
                    choose_radio.setText("All");
                }
            }
        });

        //add services
        relative_add_circle=(RelativeLayout) findViewById(R.id.relative_add_circle);
        assert relative_add_circle != null;
        relative_add_circle.setOnClickListener(this);

        mRecyclerView=(RecyclerView) findViewById(R.id.recyclerView_showServices);


        ivImage=(CircleImageView)findViewById(R.id.ivImage);
        ivGallery=(CircleButton)findViewById(R.id.ivGallery);
        galleryPhoto=new GalleryPhoto(getApplicationContext());
        ivGallery.setOnClickListener(this);


        //edittext
        add_package_name=(EditText) findViewById(R.id.add_package_name);
        add_package_price=(EditText) findViewById(R.id.add_package_price);
        add_amount_rupees=(EditText)findViewById(R.id.add_amount_rupees);
        add_amount_percentage=(EditText)findViewById(R.id.add_amount_percentage);

        //add start and end date
        add_start_date=(TextView) findViewById(R.id.add_start_date);
        add_end_date=(TextView) findViewById(R.id.add_end_date);
        add_start_date.setOnClickListener(this);
        add_end_date.setOnClickListener(this);



        //spinner
        spinner_add_discount=(Spinner)findViewById(R.id.spinner_add_discount);
        // The spinners are built here while the spi_ fields are still null. The load response
        // builds them again with the stored values selected.
        addSpinnerDiscount();
        spinner_add_discount_type=(Spinner)findViewById(R.id.spinner_add_discount_type);
        addSpinnerDiscountType();
        spinner_add_display_range=(Spinner)findViewById(R.id.spinner_add_display_range);
        addSpinnerDisplayRange();


        // The optional discount, amount and date sections start hidden. The discount,
        // discount-type and display-range spinner callbacks show them again.
        relative_discount_type=(RelativeLayout)findViewById(R.id.relative_discount_type); assert relative_discount_type != null;
        relative_discount_type.setVisibility(View.GONE);
        relative_amount_rupees=(RelativeLayout)findViewById(R.id.relative_amount_rupees); assert relative_amount_rupees != null;
        relative_amount_rupees.setVisibility(View.GONE);
        relative_amount_percentage=(RelativeLayout)findViewById(R.id.relative_amount_percentage); assert relative_amount_percentage != null;
        relative_amount_percentage.setVisibility(View.GONE);
        linear_select_date=(LinearLayout)findViewById(R.id.linear_select_date); assert linear_select_date != null;
        linear_select_date.setVisibility(View.GONE);

        //Button
        btn_edit_package=(Button) findViewById(R.id.btn_edit_package); assert btn_edit_package != null;
        btn_edit_package.setOnClickListener(this);
        btn_add_package=(Button)findViewById(R.id.btn_add_package);
        // The add-package layout is shared, so edit mode shows only the edit button.
        btn_edit_package.setVisibility(View.VISIBLE);
        btn_add_package.setVisibility(View.GONE);


        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts on the empty name list. The load response fills that same list
        // object.
        mAdapter = new ShowCategoryAdapter(this,list_serCat_name);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Starts the asynchronous fetch. The form fills in when the response arrives.
        makeJsonReadPackageArrayRequest();

    }



    /**
     * Guarded so that overlapping calls do not show the dialog twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call when already hidden. Both response paths and handleVolleyError call it,
     * sometimes more than once per request.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Fetches the package as a JSON array and fills every form field from its first record. It is
     * called once from onCreate, and the dialog stays up until the response or error arrives.
     */
    private void makeJsonReadPackageArrayRequest() {
        showpDialog();

        // The client id comes from the stored user's "post" value and the type from "clientType".
        // Both are concatenated into the query string without encoding.
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        String url="https://salon-backend.example/json/list_packages_service.php?client_id="+clientID+"&type="+clientType+"&package_id="+edit_pack_id;
        JsonArrayRequest jsonReadServicePackageListArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only closes the dialog, leaving the form with its
                        // defaults.
                        if (response!= null && response.length()> 0){
                            Log.d(TAG, response.toString());
                            hidepDialog();
                            // Parsing json
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    // The record is always taken from index 0 of the nested array
                                    // at index 0.
                                    JSONArray jsonArray = response.getJSONArray(0);
                                    JSONObject obj = jsonArray.getJSONObject(0);

                                    if (obj.has("image") && !obj.isNull("image")) {
                                        String photoURL = obj.getString("image");
                                        // Spaces become %20 so the URL is loadable, for example
                                        // "my pic.jpg" becomes "my%20pic.jpg". The encoded form is
                                        // kept for re-uploading later.
                                        alreadyphoto = photoURL.replaceAll("\\s", "%20");
                                        Picasso.with(getApplicationContext())
                                                .load(alreadyphoto)
                                                .into(ivImage);
                                    }

                                    if (obj.has("package_name") && !obj.isNull("package_name")){
                                        add_package_name.setText(obj.getString("package_name"));
                                    }

                                    if (obj.has("price") && !obj.isNull("price")) {
                                        add_package_price.setText(obj.getString("price"));
                                    }

                                    // Checking a radio button also fires the group listener.
                                    // choose_radio is set here as well, so the label is correct
                                    // either way. An unrecognised value checks nothing and leaves
                                    // choose_radio unchanged.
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

                                    //spinner
                                    spi_add_discount = obj.getString("discount").toUpperCase();
                                    if(spi_add_discount != null)
                                    addSpinnerDiscount();

                                    spi_add_discount_type = obj.getString("Discount_type").toUpperCase();
                                    if(spi_add_discount_type != null)
                                    addSpinnerDiscountType();

                                    // The amount field carries both discount kinds. A trailing "%"
                                    // marks a percentage and anything else is a rupee amount.
                                    if (obj.has("amount") && !obj.isNull("amount")) {
                                        String check_amount_percentage=obj.getString("amount");
                                        // Drops only the last character, so "15%" fills the
                                        // percentage box with "15". The edit request appends the
                                        // "%" again before sending.
                                        if (check_amount_percentage.endsWith("%")){
                                            // strip the trailing percent sign
                                            char[] ch = check_amount_percentage.toCharArray();
                                            StringBuffer sb = new StringBuffer();
                                            for (int z=0; z<ch.length-1; z++)
                                                sb.append(ch[z]);
                                            add_amount_percentage.setText(sb);
                                        }
                                        else
                                            add_amount_rupees.setText(obj.getString("amount"));
                                    }

                                    spi_add_display_range = obj.getString("display_range").toUpperCase();
                                    if(spi_add_display_range != null)
                                    addSpinnerDisplayRange();

                                    // The server's epoch date means no date was set, so the
                                    // placeholder label is shown instead. checkValidation treats
                                    // that placeholder as not chosen.
                                    if (obj.has("start_date") && !obj.isNull("start_date")) {
                                        String check_start_date=obj.getString("start_date");
                                        if (check_start_date.equals("1970-01-01"))
                                        add_start_date.setText("Start Date");
                                        else
                                            add_start_date.setText(obj.getString("start_date"));
                                    }

                                    if (obj.has("end_date") && !obj.isNull("end_date")) {
                                        String check_end_date=obj.getString("end_date");
                                        if (check_end_date.equals("1970-01-01"))
                                            add_end_date.setText("End Date");
                                        else
                                            add_end_date.setText(obj.getString("end_date"));
                                    }

                                    // Appends each service's id and name. Each key is checked on
                                    // its own, so the two lists stay aligned only when every entry
                                    // has both.
                                    JSONArray jsonarray = obj.getJSONArray("services");
                                    for (int y = 0; y < jsonarray.length(); y++) {
                                        JSONObject object_service = jsonarray.getJSONObject(y);

                                        if (object_service.has("service_id") && !object_service.isNull("service_id")) {
                                            list_serCat_id.add(object_service.getString("service_id"));
                                        }

                                        if (object_service.has("service_name") && !object_service.isNull("service_name")) {
                                            list_serCat_name.add(object_service.getString("service_name"));
                                        }

                                    }
                                    // Refreshes the list view from the names just appended to the
                                    // list the adapter shares.
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // A missing required key, such as "discount" or "services", stops
                                // parsing here. Fields already filled keep their values.
                                e.printStackTrace();
                                Toast.makeText(EditServicePackage.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                            hidepDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // One attempt with a 500-second timeout. The 0 passed to DefaultRetryPolicy disables
        // retries.
        int socketTimeout = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonReadServicePackageListArrayRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(jsonReadServicePackageListArrayRequest);

    }

    /**
     * Validates the form, snapshots its values and posts them as form fields. A failed validation
     * only shows a toast, and no request is sent.
     */
    private void makeJsonEditPackageArrayRequest() {
        if (!checkValidation()) {
            Toast.makeText(getApplicationContext(),"Fill Up the Filed", Toast.LENGTH_LONG).show();
        }
        else {
            HashMap<String, String> user = db.getUserDetails();
            final String clientID = user.get("post");
            // Values captured at click time for getParams. The discount check in getParams still
            // reads the live spi_add_discount field.
            final String editPackageID = edit_pack_id;
            final String packageName = add_package_name.getText().toString();
            final String packageFor = choose_radio.getText().toString();
            // Captures the current list object. A later services pick replaces the field, not this
            // reference.
            final ArrayList<String> listSerCatId = list_serCat_id;
            final String packagePrice = add_package_price.getText().toString();
            final String addDiscount=spi_add_discount;
            final String addDiscountType =spi_add_discount_type ;
            final String amountRupees= add_amount_rupees.getText().toString();
            // Appends the percent marker the load code strips, so "10" is sent as "10%".
            final String amountPercentage=add_amount_percentage.getText().toString()+"%";
            final String displayRange=spi_add_display_range;
            final String startDate=add_start_date.getText().toString();
            final String endDate=add_end_date.getText().toString();

            showpDialog();
            String url="https://salon-backend.example/json/edit_packages.php";
            request = new StringRequest(Request.Method.POST, url
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hidepDialog();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // getInt throws if "success" is absent or not numeric, which the catch
                        // reports as an error toast.
                        int flag = jObj.getInt("success");

                        // Only flag 1 leaves this screen. Flags 2 and 0 show a failure toast, and
                        // any other value shows nothing.
                        if (flag == 1) {
                            Toast.makeText(getApplicationContext(),"Your Package Edit Successfully", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(EditServicePackage.this, ViewServicePackage.class);
                            startActivity(intent);
                            finish();
                        } else if (flag == 2) {
                            Toast.makeText(getApplicationContext(),"Your Package Edit UnSuccessfully", Toast.LENGTH_SHORT).show();
                        } else if (flag == 0) {
                            Toast.makeText(getApplicationContext(),"Your Package Edit UnSuccessfully", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("service_pro_id", clientID);
                    params.put("package_id", editPackageID);
                    params.put("package_name", packageName);
                    params.put("package_by", "service_pro");
                    params.put("package_for", packageFor);
                    params.put("price", packagePrice);
                    params.put("discount", addDiscount);
                    // With no discount, the type and amount are sent empty. With a discount,
                    // checkValidation has already ensured exactly one amount box is filled, for
                    // example an empty rupee box and "10" give amount "10%".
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

                    // Each service id goes under an indexed key, service_id[0], service_id[1] and
                    // so on, in list order. An empty list adds none.
                    for (int i = 0; i < listSerCatId.size(); i++) {
                        params.put("service_id[" + i + "]", listSerCatId.get(i));
                    }

                    try {
                        // A newly picked photo is read from disk and Base64-encoded. Otherwise the
                        // previously loaded image is fetched from its URL and re-encoded. With
                        // neither, no imageData is sent.
                        if (selectedPhoto != null) {
                            Bitmap bm = ImageLoader.init().from(selectedPhoto).getBitmap();
                            String encodedImage = ImageBase64.encode(bm);
                            params.put("imageData", encodedImage);
                        }
                        else if (alreadyphoto != null) {
                            URL url = new URL(alreadyphoto);
                            Bitmap bitmap= BitmapFactory.decodeStream(url.openConnection().getInputStream());

                            String encodedImage = ImageBase64.encode(bitmap);
                            params.put("imageData", encodedImage);

                        }

                    } catch (FileNotFoundException e) {
                        // A read failure still returns the params built so far, just without
                        // imageData.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(),"Something Wrong while encoding photos", Toast.LENGTH_SHORT).show());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    return params;
                }
            };
            // Same single-attempt, 500-second policy as the read request.
            int socketTimeout = 500000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(request, tag_string_req);
        }
    }

    /**
     * Turns a Volley failure into a toast chosen by its class and closes the dialog. Both requests
     * use it.
     */
    private void handleVolleyError(VolleyError error) {
        // NoConnectionError is a NetworkError in Volley, so it has to be matched before the
        // NetworkError branch to get the timeout message.
        if ( error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),R.string.error_timeout,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(),R.string.error_auth_failure,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(),R.string.error_auth_failure,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(),R.string.error_network,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(),R.string.error_parser,
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }
    /**
     * Runs every check without returning early, so several toasts can appear together. The result
     * is false if any check fails.
     */
    private boolean checkValidation() {
        boolean ret = true;

        // The name and price must contain text.
        if (!Validation.hasText(add_package_name)) ret = false;
        if (!Validation.hasText(add_package_price)) ret = false;

        // Only a null list fails here. An empty service list passes.
        if(list_serCat_name==null){
            Toast.makeText(getApplicationContext(),"No Service Selected.", Toast.LENGTH_SHORT).show();
            ret = false;
        }

        // With a discount, a type must be chosen and exactly one of the rupee or percentage boxes
        // must be filled.
        if(spi_add_discount.equals("yes")){

            if (spi_add_discount_type.equals("select type")){
                Toast.makeText(getApplicationContext(),"Pl Select Discount Type.", Toast.LENGTH_SHORT).show();
                ret = false;
            }
            else if (add_amount_rupees.length()==0 && add_amount_percentage.length()==0){
                Toast.makeText(getApplicationContext(), "Pl Enter Any Value", Toast.LENGTH_SHORT).show();
                ret = false;
            }
            else if (add_amount_rupees.length()>0 && add_amount_percentage.length()>0){
                Toast.makeText(getApplicationContext(), "Clear amount or percentage", Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }

        // With a display range, both date labels must have changed from their placeholder text.
        if(spi_add_display_range.equals("yes")){
            if (add_start_date.getText().toString().equals("Start Date") || add_end_date.getText().toString().equals("End Date")){
                Toast.makeText(getApplicationContext(),"Pl Select Start date & End date.", Toast.LENGTH_SHORT).show();
                ret = false;
            }
        }



        return ret;
    }
    /**
     * Routes clicks by view id. Each picker is opened for a result with its own request code, so
     * onActivityResult can tell them apart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivGallery:
                // When permission is not yet held, the gallery is opened from
                // onRequestPermissionsResult once the storage permission is granted.
                boolean result=Utility.checkPermission(this);
                if(result){
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);}
                break;

            case R.id.relative_add_circle:
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(EditServicePackage.this,"Internet Connection Error","Please connect to working Internet connection",false);
                }
                else {
                    Intent intent = new Intent(EditServicePackage.this, AddServices.class);
                    // Passes the current selections so the picker can start from them. The edited
                    // lists come back under the same keys.
                    intent.putStringArrayListExtra("list_serCat_id", list_serCat_id);
                    intent.putStringArrayListExtra("list_serCat_name", list_serCat_name);
                    startActivityForResult(intent, 101);}
                break;

            case R.id.add_start_date:
                Intent intent_start=new Intent(EditServicePackage.this,StartCalendarActivity.class);
                startActivityForResult(intent_start, 102);
                break;

            case R.id.add_end_date:
                Intent intent_end=new Intent(EditServicePackage.this,EndCalendarActivity.class);
                startActivityForResult(intent_end, 103);
                break;
            case R.id.btn_edit_package:
                // The edit is only attempted with a connection. Otherwise an alert dialog is
                // shown.
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(EditServicePackage.this,"Internet Connection Error","Please connect to working Internet connection",false);
                }
                else {
                    makeJsonEditPackageArrayRequest();
                }
                break;

        }

    }
    /**
     * Opens the gallery only when the storage permission request was granted. A denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                }
                break;

        }
    }

    /**
     * Handles all four child results. Only the gallery branch checks RESULT_OK. The other branches
     * rely on catching the NullPointerException thrown when the picker returns no data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == GALLERY_REQUEST) {
            Uri uri = data.getData();
            galleryPhoto.setPhotoUri(uri);
            String photoPath = galleryPhoto.getPath();
            selectedPhoto = photoPath;
            try {
                // The preview is decoded at a requested 512 by 512 size. The upload in getParams
                // decodes the file again without a size request.
                Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                ivImage.setImageBitmap(bitmap);

            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
            }
        }
        if(requestCode == 101){
            try {
                // Both list fields are replaced with the returned lists. A fresh adapter is built
                // because the old one still holds the previous name list.
                list_serCat_id = data.getStringArrayListExtra("list_serCat_id");
                list_serCat_name = data.getStringArrayListExtra("list_serCat_name");

                if (list_serCat_name!= null) {
                    mRecyclerView.setHasFixedSize(true);
                    mLayoutManager = new LinearLayoutManager(this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mAdapter = new ShowCategoryAdapter(this, list_serCat_name);
                    mRecyclerView.setNestedScrollingEnabled(false);
                    mRecyclerView.setAdapter(mAdapter);
                }

            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        else if(requestCode == 102){
            // A start date is shown as year-month-day joined with hyphens. It is left unchanged if
            // any part is missing.
            try {
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1!=null && month1!=null && year!=null)
                    add_start_date.setText(year+"-"+month1+"-"+day1);
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
        else if(requestCode == 103){
            // Same as the start date, but it fills the end date label.
            try {
                day1 = data.getStringExtra("day1");
                month1 = data.getStringExtra("month1");
                year = data.getStringExtra("year");
                if (day1!=null && month1!=null && year!=null)
                    add_end_date.setText(year+"-"+month1+"-"+day1);
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
    }



    /**
     * Builds the discount spinner and selects the entry matching spi_add_discount. It runs from
     * onCreate and again after loading.
     */
    private void addSpinnerDiscount() {
        String discount[]={
                "NO",
                "YES"
        };
        ArrayAdapter<String> spinnerDiscountArrayAdapter = new ArrayAdapter<String>
                (getApplicationContext(),R.layout.spinner_item,discount);
        spinnerDiscountArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount.setAdapter(spinnerDiscountArrayAdapter);
        // getPosition matches case-sensitively, so it finds an entry only when spi_add_discount
        // holds "NO" or "YES" exactly.
        spinner_add_discount.setSelection(spinnerDiscountArrayAdapter.getPosition(spi_add_discount));

        spinner_add_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice lowercased. "yes" reveals the discount type row, and "no"
                // hides the type row and both amount rows.
                spi_add_discount = parent.getItemAtPosition(position).toString().toLowerCase();
                if (spi_add_discount.equals("yes")){
                    relative_discount_type.setVisibility(View.VISIBLE);
                }
                else if(spi_add_discount.equals("no")){
                    relative_discount_type.setVisibility(View.GONE);
                    relative_amount_rupees.setVisibility(View.GONE);
                    relative_amount_percentage.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }



    /**
     * Builds the discount type spinner, selecting the entry that matches spi_add_discount_type in
     * uppercase.
     */
    private void addSpinnerDiscountType() {
        String discountType[]={
                "SELECT TYPE",
                "AMOUNT",
                "PERCENTAGES"
        };

        ArrayAdapter<String> spinnerDiscountTypeArrayAdapter = new ArrayAdapter<String>
                (getApplicationContext(),R.layout.spinner_item,discountType);

        spinnerDiscountTypeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_discount_type.setAdapter(spinnerDiscountTypeArrayAdapter);
        spinner_add_discount_type.setSelection(spinnerDiscountTypeArrayAdapter.getPosition(spi_add_discount_type));

        spinner_add_discount_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice lowercased and shows only the amount box for that type.
                // "select type" hides both boxes.
                spi_add_discount_type=parent.getItemAtPosition(position).toString().toLowerCase();

                if (spi_add_discount_type.equals("select type")){
                    relative_amount_rupees.setVisibility(View.GONE);
                    relative_amount_percentage.setVisibility(View.GONE);
                }
                else if(spi_add_discount_type.equals("amount")){
                    relative_amount_rupees.setVisibility(View.VISIBLE);
                    relative_amount_percentage.setVisibility(View.GONE);
                }
                else if(spi_add_discount_type.equals("percentages")){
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
     * Builds the display range spinner. Its callback shows or hides the date selection row.
     */
    private void addSpinnerDisplayRange() {
        String displayRange[]={
                "NO",
                "YES"
        };
        ArrayAdapter<String> spinnerDisplayRangeArrayAdapter = new ArrayAdapter<String>
                (getApplicationContext(),R.layout.spinner_item,displayRange);
        spinnerDisplayRangeArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner_add_display_range.setAdapter(spinnerDisplayRangeArrayAdapter);
        spinner_add_display_range.setSelection(spinnerDisplayRangeArrayAdapter.getPosition(spi_add_display_range));


        spinner_add_display_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "yes" shows the start and end date labels, which checkValidation then requires
                // to be set.
                spi_add_display_range = parent.getItemAtPosition(position).toString().toLowerCase();
                if (spi_add_display_range.equals("yes")){
                    linear_select_date.setVisibility(View.VISIBLE);
                }
                else if(spi_add_display_range.equals("no"))
                    linear_select_date.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Clears the login flag, the stored user and the cart, then replaces this screen with the
     * login activity.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(EditServicePackage.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * The toolbar home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
