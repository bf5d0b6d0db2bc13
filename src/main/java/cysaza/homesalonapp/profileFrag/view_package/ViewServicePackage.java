/*
 * Shows the logged-in client's service packages as a list and lets the client open one for editing
 * or delete it. onCreate checks the session and sets up the toolbar, progress dialog and
 * RecyclerView. It then fetches a JSON array of packages for the client id and type read from the
 * local user table. The response listener parses each entry into a Packages object, appends it to
 * viewPackagesList (which the adapter shares) and notifies the adapter. Row touch handlers read
 * the package id back from a TextView in the row: edit starts another screen with it, while delete
 * stores it in delete_pack_id, asks for confirmation and posts it to the delete endpoint,
 * reopening this screen on success.
 */
package cysaza.homesalonapp.profileFrag.view_package;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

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
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.model.Packages;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

/**
 * The activity owns the package list, the two status bitmaps and the pending delete id; the inner
 * adapter and its row handlers read and write these fields directly.
 */
public class ViewServicePackage extends ActionBarActivity {

    /**
     * Filled only when parsing the package list throws a JSONException.
     */
    private TextView default_error;
    private SQLiteHandler db;
    private SessionManager session;
    private SQLiteCartHandler db_cart;
    private LovelySaveStateHandler saveStateHandler;

    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();

    //Json Volley code starts

    private static String TAG = ViewServicePackage.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Made visible by handleVolleyError, which also sets its message, when the list request fails.
     */
    private TextView volly_error;
    /**
     * Static, so it is shared by every instance of this activity and outlives it; the list
     * listener adds one package_id string per parsed row, in response order.
     */
    public static List<String> countServicePackagesList = new ArrayList<String>();

    //Json Volley code ends

    //android Recycler View code starts

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    //android Recycler View code ends


    private Toolbar toolbar;

    /**
     * Used only as the key under which saveStateHandler tracks the delete confirmation dialog; it
     * reuses the delete button's view id as that key.
     */
    private static final int ID_STANDARD_DIALOG = R.id.relative_btn_delete;

    /**
     * Shared by reference with the adapter; the list listener appends to it and must call
     * notifyDataSetChanged afterwards for new rows to appear.
     */
    private List<Packages> viewPackagesList = new ArrayList<Packages>();

    /**
     * Decoded once in onCreate and set on each package whose action is Enable or Disable, so all
     * rows with the same status share one bitmap object.
     */
    public Bitmap enable;
    public Bitmap disable;

    /**
     * Package id picked by the last delete tap; it is set before the confirmation dialog opens and
     * read when OK is pressed, so a later tap on another row replaces it.
     */
    String delete_pack_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_package);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        session = new SessionManager(getApplicationContext());
        // logoutUser finishes this activity, but onCreate keeps running the setup and request
        // below after it returns.
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        cd = new ConnectionDetector(this);
        volly_error = (TextView) findViewById(R.id.volly_errors);

        saveStateHandler = new LovelySaveStateHandler();



        //Home Salon ToolBar Code
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("View Packages");

        //Volley Code

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        requestQueue = AppController.getInstance().getRequestQueue();

        enable = BitmapFactory.decodeResource(ViewServicePackage.this.getResources(), R.drawable.ic_enable);
        disable = BitmapFactory.decodeResource(ViewServicePackage.this.getResources(), R.drawable.ic_disable);
        default_error= (TextView) findViewById(R.id.default_error);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_view_package);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the same list object, so later appends are visible to it without
        // handing over a new list.
        mAdapter = new ViewServicePackageAdapter(this,viewPackagesList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // The request is asynchronous; rows appear only when its listener adds them and notifies
        // the adapter.
        makeJsonViewServicePackageListArrayRequest();

        // Empties the shared id list for this screen; the list listener refills it with one
        // package_id per parsed row.
        countServicePackagesList.clear();

    }

    /**
     * The isShowing guards make show and dismiss safe to call more than once, since the listeners
     * and handleVolleyError each call hidepDialog.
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
     * Loads the client's packages; the progress dialog stays up until the success listener or the
     * error listener hides it.
     */
    private void makeJsonViewServicePackageListArrayRequest() {

        // making fresh volley request and getting json
        showpDialog();
        // The client id comes from the user row's "post" entry and the type from "clientType";
        // both are placed in the GET query string as they are.
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");

        JsonArrayRequest viewServicePackageReq = new JsonArrayRequest("https://salon-api.example/json/packages.php?client_id="+clientID+"&type="+clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        // A null or empty array only closes the dialog: no rows and no error text
                        // are shown.
                        if(response!=null && response.length()>0){
                        Log.d(TAG, response.toString());
                        hidepDialog();
                        try {

                            for (int i = 0; i < response.length(); i++) {


                                // Each top-level element is itself an array, and only its first
                                // object is read as the package; for example [[{a},{b}]] yields
                                // one package built from {a}.
                                JSONArray array = response.getJSONArray(i);
                                JSONObject obj = array.getJSONObject(0);

                                Packages packages = new Packages();


                                // Each optional key is copied only when present and not JSON null;
                                // an absent key leaves that field of the Packages object unset.
                                if (obj.has("package_id") && !obj.isNull("package_id")) {
                                    packages.setPackage_id(obj.getString("package_id"));
                                }
                                if (obj.has("image") && !obj.isNull("image")) {
                                    String pack_image = obj.getString("image");

                                    // Every whitespace character, not only spaces, becomes %20;
                                    // for example "spa day.jpg" becomes "spa%20day.jpg".
                                    String replacedString = pack_image.replaceAll("\\s", "%20");
                                    packages.setPackage_image(replacedString);
                                }
                                if (obj.has("discount_price") && !obj.isNull("discount_price")) {
                                    // The displayed price is the rupee sign and a space before the
                                    // raw discount_price text; for example 499 gives "₹ 499".
                                    String pack_price = "\u20B9 "+obj.getString("discount_price");
                                    packages.setPackage_price(pack_price);
                                }
                                if (obj.has("package_name") && !obj.isNull("package_name")) {
                                    packages.setPackage_name(obj.getString("package_name"));
                                }
                                if (obj.has("package_for") && !obj.isNull("package_for")) {
                                    // The label is stored with the value, so the row shows, for
                                    // example, "Package For : Women" as given.
                                    packages.setPackage_for("Package For : "+obj.getString("package_for"));
                                }
                                if (obj.has("start_date") && !obj.isNull("start_date")) {
                                    packages.setPackage_start_time(obj.getString("start_date"));
                                }
                                if (obj.has("end_date") && !obj.isNull("end_date")) {
                                    packages.setPackage_end_time(obj.getString("end_date"));
                                }
                                if (obj.has("action") && !obj.isNull("action")) {
                                    String status = obj.getString("action");

                                    // Only the exact strings Enable and Disable pick a bitmap; any
                                    // other action value sets no status image.
                                    if (status.equals("Enable")){
                                        packages.setPackage_verify(enable);

                                    } else if (status.equals("Disable")){
                                        packages.setPackage_verify(disable);
                                    }
                                }
                                List<Packages.Servi> serviList=new ArrayList<>();
                                // Unlike the optional keys, services is required: if it is
                                // missing, getJSONArray throws and the catch ends the whole loop.
                                // The current package is then not added, while packages already
                                // parsed stay in the list.
                                JSONArray detail=obj.getJSONArray("services");


                                for(int j=0;j<detail.length();j++) {
                                    JSONObject d = detail.getJSONObject(j);
                                    Packages.Servi servi = new Packages.Servi();
                                    // A service without a name is still added, so it is still
                                    // counted in the bullet list.
                                    if (d.has("service_name") && !d.isNull("service_name")) {
                                        servi.setService_name(d.getString("service_name"));
                                    }

                                    serviList.add(servi);
                                }
                                packages.setServiList(serviList);

                                // The row is added before package_id is read again below; if that
                                // key is missing, getString throws after the add, so this row has
                                // no entry in countServicePackagesList.
                                viewPackagesList.add(packages);
                                String count_id = obj.getString("package_id");
                                countServicePackagesList.add(count_id);

                            }

                        } catch (JSONException e) {
                            // Any parse error shows "No Package Created", even when earlier
                            // packages were parsed. The adapter is still notified below, so those
                            // earlier rows appear.
                            e.printStackTrace();
                            default_error.setText("No Package Created");
                            Toast.makeText(ViewServicePackage.this,"No Package Created", Toast.LENGTH_LONG).show();
                        }

                        //notifying list adapter about data changes
                        //so that it renders the list view with updated data
                        mAdapter.notifyDataSetChanged();
                        } else{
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

        // Timeout of 500000 ms with a retry count of 0, so Volley makes a single attempt.
        viewServicePackageReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(viewServicePackageReq);

    }

    /**
     * Checks run in order. NoConnectionError is a subclass of NetworkError in Volley, so the first
     * branch catches it and shows the timeout text rather than the network text.
     */
    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        if ( error instanceof TimeoutError || error instanceof NoConnectionError) {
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
            // Any other error type only logs and toasts the raw error message; volly_error is
            // already visible but gets no new text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }

    }

    /**
     * Asks for confirmation before deleting. Only the OK button acts, and it sends the delete for
     * the id already stored in delete_pack_id; the negative button has no listener and only closes
     * the dialog.
     */
    private void showStandardDialog(){
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_delete_forever)
                .setTitle(R.string.rate_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.rate_message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        makeJsonDeletePackageListArrayRequest();

                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();

    }

    String tag_string_req = "req_delete_package";
    StringRequest request;
    RequestQueue requestQueue;

    private void makeJsonDeletePackageListArrayRequest() {
        // making fresh volley request and getting json
        showpDialog();

        // Copies the field into a final local, so the id posted is the one stored when this method
        // runs, even if a later tap changes delete_pack_id.
        final String packageID = delete_pack_id;

        request = new StringRequest(Request.Method.POST,"https://salon-api.example/json/delete_packages.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // hiding the progress dialog after all task complete.
                hidepDialog();
                // Now we are displaying the JSON response.

                JSONObject json_res = null;
                try {
                    // The reply must be a JSON object with an int "error" key. 1 is handled as a
                    // successful delete and 0 as a failed one; any other number shows nothing. A
                    // missing key or invalid JSON goes to the catch below.
                    json_res = new JSONObject(response);
                    int error = json_res.getInt("error");

                    if (error==1){

                        Toast.makeText(getApplicationContext(),"Package Delete Successfully",Toast.LENGTH_SHORT).show();
                        // Starts a new instance of this activity and finishes the current one, so
                        // the list is fetched again and the deleted package is gone.
                        Intent intent = new Intent(getApplicationContext(),ViewServicePackage.class);
                        startActivity(intent);
                        finish();

                    }else if (error==0){

                        Toast.makeText(getApplicationContext(),"Package Delete UnSuccessfully",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                hidepDialog();
                Toast.makeText(ViewServicePackage.this,"VolleyError:"+volleyError.getMessage(),Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("package_id", packageID);

                return params;
            }

        };
        // Timeout of 20000 ms with a retry count of 0; the request is queued under tag_string_req.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request,tag_string_req);
    }

    /**
     * Binds Packages objects from the activity's shared list to rows. Because it is an inner
     * class, its row handlers use the activity's fields and methods directly.
     */
    private class ViewServicePackageAdapter extends RecyclerView.Adapter<ViewServicePackageAdapter.ViewHolder> {

        private Context context;
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        private List<Packages> packagesItems;

        /**
         * context is the activity itself, as passed in onCreate, and is later used to start the
         * edit screen.
         */
        public ViewServicePackageAdapter(Context context, List<Packages> packagesItems) {
            this.context = context;
            this.packagesItems = packagesItems;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parents, int viewType) {
            View v = LayoutInflater.from(parents.getContext()).inflate(R.layout.view_packages_row, parents, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            Packages packages_list = packagesItems.get(position);

            // The image URL already has its whitespace replaced during parsing; the loader fetches
            // and caches it.
            holder.package_image.setImageUrl(packages_list.getPackage_image(), imageLoader);
            holder.package_price.setText(packages_list.getPackage_price());
            holder.package_name.setText(packages_list.getPackage_name());
            holder.package_for.setText(packages_list.getPackage_for());
            holder.package_start_time.setText(packages_list.getPackage_start_time());
            holder.package_end_time.setText(packages_list.getPackage_end_time());
            holder.package_verify.setImageBitmap(packages_list.getPackage_verify());
            // The same id is written into both the delete and the edit id views, so the touch
            // handlers can read it from the row without a position lookup.
            holder.delete_package_id.setText(packages_list.getPackage_id());
            holder.edit_package_id.setText(packages_list.getPackage_id());


            // Builds one bullet line per service, each followed by a blank line; for services
            // Facial and Waxing the text is "● Facial \n\n ● Waxing \n\n ". A service with no name
            // appends the word null, by string concatenation.
            StringBuffer bf = new StringBuffer();

            for(Packages.Servi servi : packagesItems.get(position).getServiList()) {

                bf.append("\u25CF "+servi.getService_name()+" \n\n ");
            }

            holder.service_name.setText(bf);



        }

        @Override
        public int getItemCount() {
            return packagesItems.size();
        }

        //Holds the views of one package row

        class ViewHolder extends RecyclerView.ViewHolder {

            private NetworkImageView package_image;
            private TextView package_price;
            private TextView package_name;
            private TextView package_for;
            private TextView package_start_time;
            private TextView package_end_time;
            private ImageView package_verify;
            private LinearLayout linear_servi;
            private TextView service_name;
            private Button btn_view_service,btn_unview_service;

            private TextView delete_package_id;
            private RelativeLayout relative_btn_delete;

            private TextView edit_package_id;
            private RelativeLayout relative_btn_edit;

            /**
             * Finds the views once and attaches the handlers. The handlers read the package id
             * from views inside the row rather than from a position, so they follow whatever data
             * was last bound to this holder.
             */
            public ViewHolder(View v) {
                super(v);

                package_image = (NetworkImageView) v.findViewById(R.id.package_image);
                package_price = (TextView) v.findViewById(R.id.package_price);
                package_name = (TextView) v.findViewById(R.id.package_name);
                package_for = (TextView) v.findViewById(R.id.package_for);
                package_start_time = (TextView) v.findViewById(R.id.package_start_time);
                package_end_time = (TextView) v.findViewById(R.id.package_end_time);
                package_verify = (ImageView) v.findViewById(R.id.package_verify);
                linear_servi = (LinearLayout) v.findViewById(R.id.linear_servi);
                service_name = (TextView) v.findViewById(R.id.service_name);
                btn_view_service = (Button) v.findViewById(R.id.btn_view_service);
                btn_unview_service = (Button) v.findViewById(R.id.btn_unview_service);

                delete_package_id = (TextView) v.findViewById(R.id.delete_package_id);
                relative_btn_delete = (RelativeLayout) v.findViewById(R.id.relative_btn_delete);

                edit_package_id = (TextView) v.findViewById(R.id.edit_package_id);
                relative_btn_edit = (RelativeLayout) v.findViewById(R.id.relative_btn_edit);

                // The buttons start in the show state, and linear_servi keeps the visibility the
                // layout gives it until a tap. This toggle state belongs to the holder, and
                // onBindViewHolder does not reset it, so a recycled row keeps it.
                btn_view_service.setVisibility(View.VISIBLE);
                btn_unview_service.setVisibility(View.GONE);

                btn_view_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_view_service.setVisibility(View.GONE);
                        btn_unview_service.setVisibility(View.VISIBLE);
                        linear_servi.setVisibility(View.VISIBLE);
                    }
                });

                btn_unview_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        btn_view_service.setVisibility(View.VISIBLE);
                        btn_unview_service.setVisibility(View.GONE);
                        linear_servi.setVisibility(View.GONE);
                    }
                });

                relative_btn_edit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // a tap acts: the touch is taken on finger-down and acted on at finger-up
                        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }
                        // Without a connection only an alert is shown, and the edit screen is not
                        // opened.
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(ViewServicePackage.this,"Internet Connection Error","Please connect to working Internet connection", false);
                        } else {

                        Intent intent = new Intent(context, EditServicePackage.class);

                            // view is the touched edit layout, so the id TextView must sit inside
                            // it; findViewById searches only that view and its descendants.
                            String edit_pack_id = ((TextView) view.findViewById(R.id.edit_package_id)).getText().toString();
                            intent.putExtra("edit_pack_id",edit_pack_id);
                            context.startActivity(intent);
                            // This screen is finished after the editor starts, so the list is
                            // reloaded when the screen is opened again.
                            finish();

                    }
                        return false;

                    }
                });

                relative_btn_delete.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // a tap acts: the touch is taken on finger-down and acted on at finger-up
                        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }
                        // Without a connection only an alert is shown, and delete_pack_id keeps
                        // its previous value.
                        if (!cd.isConnectingToInternet()) {
                            // Internet Connection is not present
                            alert.showAlertDialog(ViewServicePackage.this,"Internet Connection Error","Please connect to working Internet connection", false);
                        } else {

                            // Stores the id for the dialog's OK handler; nothing is sent until the
                            // user confirms.
                            delete_pack_id = ((TextView) view.findViewById(R.id.delete_package_id)).getText().toString();
                                showStandardDialog();
                        }
                            return false;

                    }
                });

            }
        }
    }

    /**
     * Clears the login flag, the stored user rows and every cart item, then opens the login
     * screen. finish() only marks this activity to close, so the caller keeps running after this
     * returns.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow, enabled in onCreate, acts as the back button; other items fall
        // through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

}
