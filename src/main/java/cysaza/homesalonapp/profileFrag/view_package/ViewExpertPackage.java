/*
 * Shows the logged-in user's packages, fetched from a server, as a scrolling list, and lets the
 * user open a package for editing or delete it after a confirmation dialog. onCreate checks the
 * session and builds the toolbar, progress dialog and RecyclerView, then queues a JSON array
 * request. Its parsed Packages fill viewPackagesList, the same list the inner adapter reads, and
 * the adapter is then told to redraw. Each row's edit and delete areas read the package id from
 * hidden TextViews filled during binding. Delete stores the id in delete_pack_id, asks for
 * confirmation and posts it, and a successful delete restarts this activity so the list is fetched
 * again.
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
import com.android.volley.RetryPolicy;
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

public class ViewExpertPackage extends ActionBarActivity{
    private static String TAG = ViewExpertPackage.class.getSimpleName();
    private TextView volly_error;
    private Toolbar toolbar;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;
    private ProgressDialog pDialog;
    /**
     * Decoded once in onCreate and handed by reference to every package whose "action" field is
     * exactly "Enable" or "Disable".
     */
    public Bitmap enable,disable;
    private TextView default_error;
    /**
     * The adapter keeps this same list object, so adding parsed packages here and calling
     * notifyDataSetChanged is all it takes to show them.
     */
    private List<Packages> viewPackagesList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity and readable from other classes;
     * it gets one package_id per parsed package.
     */
    public static List<String> countExpertPackagesList = new ArrayList<>();
    StringRequest request;
    RequestQueue requestQueue;
    /**
     * delete_pack_id is written by the delete touch handler before the dialog opens and read when
     * the delete request is built; tag_string_req is passed as that request's queue tag.
     */
    String delete_pack_id ,tag_string_req = "req_delete_package";
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private LovelySaveStateHandler saveStateHandler;
    /**
     * A view id reused as the key under which LovelySaveStateHandler tracks the delete dialog.
     */
    private static final int ID_STANDARD_DIALOG = R.id.relative_btn_delete;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_package);
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Without a logged-in session, logoutUser clears the local user and cart data and opens
        // the login screen.
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        cd = new ConnectionDetector(this);
        volly_error =(TextView) findViewById(R.id.volly_errors);
        saveStateHandler = new LovelySaveStateHandler();
        /**
         * Call Toolbar
         */
        toolbar   = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The home arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("View Packages");
        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while a request runs; only hidepDialog
        // closes it.
        pDialog.setCancelable(false);

        requestQueue = AppController.getInstance().getRequestQueue();
        enable =  BitmapFactory.decodeResource(getResources(),R.drawable.ic_enable);
        disable =  BitmapFactory.decodeResource(getResources(),R.drawable.ic_disable);
        default_error =  (TextView) findViewById(R.id.default_error);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_view_package);
        // Tells the RecyclerView that adapter changes never change its own size, which lets it
        // skip re-measuring.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ViewExpertPackageAdapter(this, viewPackagesList);
        // Nested scrolling is turned off so the list does not join nested scrolls with a scrolling
        // parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // Only queues the request, and the response is handled later.
        makeJsonViewExpertPackageListArrayRequest();
        // Volley delivers responses on the main thread after onCreate returns, so this clear runs
        // before any ids from the new response are added.
        countExpertPackagesList.clear();
    }
    /**
     * The isShowing guard lets callers show the dialog again without side effects.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing guard lets every response path call this even when the dialog is already
     * closed.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Builds the query from the "post" and "clientType" values stored in the local user table. The
     * response is expected to be an array of arrays, and the first object of each inner array is
     * one package.
     */
    private void makeJsonViewExpertPackageListArrayRequest() {
        showpDialog();
        HashMap<String, String> user = db.getUserDetails();
        String clientID = user.get("post");
        String clientType = user.get("clientType");
        JsonArrayRequest jsonViewExpertPackageListArrayRequest =  new JsonArrayRequest("https://salon-backend.example/json/packages.php?client_id=" + clientID+"&type=" + clientType,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array only hides the dialog, leaving the list empty and
                        // default_error unchanged.
                        if(response !=null && response.length() > 0) {
                            Log.d(TAG, response.toString());
                        hidepDialog();
                        try {
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {
                                // Each element is itself an array, and only index 0 is read; for
                                // example [[{...}],[{...}]] gives two packages.
                                JSONArray jsonArray = response.getJSONArray(i);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Packages packages = new Packages();
                                // Every field is optional: if a key is missing or JSON null, its
                                // setter is not called.
                                if (jsonObject.has("package_id") && !jsonObject.isNull("package_id")) {
                                    packages.setPackage_id(jsonObject.getString("package_id"));
                                }
                                if (jsonObject.has("image") && !jsonObject.isNull("image")) {
                                    String imageUrl = jsonObject.getString("image");
                                    // Each whitespace character becomes %20 so the URL can be
                                    // loaded; for example "a b.jpg" becomes "a%20b.jpg".
                                    String image = imageUrl.replaceAll("\\s", "%20");
                                    packages.setPackage_image(image);
                                }
                                if (jsonObject.has("discount_price") && !jsonObject.isNull("discount_price")) {
                                    // The price is shown with a rupee sign and a space in front;
                                    // for example "499" becomes "₹ 499".
                                    String price = "₹ " + jsonObject.getString("discount_price");
                                    packages.setPackage_price(price);
                                }
                                if (jsonObject.has("package_name") && !jsonObject.isNull("package_name")) {
                                    packages.setPackage_name(jsonObject.getString("package_name"));
                                }
                                if (jsonObject.has("package_for") && !jsonObject.isNull("package_for")) {
                                    String packageFor= "Package For : "+jsonObject.getString("package_for");
                                    packages.setPackage_for(packageFor);
                                }

                                if (jsonObject.has("start_date") && !jsonObject.isNull("start_date")) {
                                    packages.setPackage_start_time(jsonObject.getString("start_date"));
                                }
                                if (jsonObject.has("end_date") && !jsonObject.isNull("end_date")) {
                                    packages.setPackage_end_time(jsonObject.getString("end_date"));
                                }
                                if (jsonObject.has("action") && !jsonObject.isNull("action")) {
                                    String val = jsonObject.getString("action");
                                    // Only the exact strings "Enable" and "Disable" set an icon;
                                    // any other value leaves the package's verify bitmap unset.
                                    if (val.equals("Enable")){
                                        packages.setPackage_verify(enable);
                                    }else if(val.equals("Disable")){
                                        packages.setPackage_verify(disable);
                                    }

                                }
                                List<Packages.Servi> serviList = new ArrayList<Packages.Servi>();
                                // getJSONArray throws when "services" is absent. Packages added
                                // before this one stay in the list, this one and later ones are
                                // skipped, and the catch shows the no-package message.
                                JSONArray service = jsonObject.getJSONArray("services");
                                // An empty services array gives an empty service list, which binds
                                // as empty text.
                                for (int j = 0; j < service.length(); j++) {
                                    JSONObject serviceObject = service.getJSONObject(j);
                                    Packages.Servi servi = new Packages.Servi();
                                    if (serviceObject.has("service_name") && !serviceObject.isNull("service_name")) {
                                        servi.setService_name(serviceObject.getString("service_name"));
                                    }
                                    serviList.add(servi);
                                }
                                packages.setServiList(serviList);
                                // The package is added before its id is read below. If package_id
                                // is missing, getString throws after the add, so the package shows
                                // but its id is not counted.
                                viewPackagesList.add(packages);
                                String count_id = jsonObject.getString("package_id");
                                countExpertPackagesList.add(count_id);

                            }
                        } catch (JSONException e) {
                            // Parsing stops at the first bad element, but the adapter is still
                            // notified below, so packages parsed before it are displayed.
                            e.printStackTrace();
                            default_error.setText("No Package Created");
                            Toast.makeText(ViewExpertPackage.this, "No Package Created", Toast.LENGTH_LONG).show();
                        }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        mAdapter.notifyDataSetChanged();
                    }else{
                            // An empty response leaves only the progress dialog to close.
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
        // DefaultRetryPolicy(timeoutMs, maxRetries, backoff): a single attempt that may wait up to
        // 500 seconds, with no retry.
        jsonViewExpertPackageListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonViewExpertPackageListArrayRequest);
    }
    /**
     * Makes volly_error visible for every error and sets a message string resource chosen by the
     * Volley error subclass. NoConnectionError is a subclass of NetworkError, so the combined
     * timeout and no-connection test must come before the NetworkError branch to give it its own
     * message.
     */
    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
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
            // Errors outside the listed types are logged and shown as a toast, and volly_error
            // keeps its previous text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }
    /**
     * An inner class, so its row listeners can reach the activity's cd, alert, delete_pack_id and
     * dialog methods directly.
     */
    private class ViewExpertPackageAdapter extends RecyclerView.Adapter<ViewExpertPackageAdapter.ViewHolder> {
        /**
         * The app-wide image loader that NetworkImageView uses to fetch and cache package images.
         */
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        private List<Packages> packagesItems;
        private Context context;
        public ViewExpertPackageAdapter(Context context, List<Packages> packagesItems) {
            this.context = context;
            this.packagesItems = packagesItems;
        }
        @Override
        public ViewExpertPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_packages_row, parent, false);
            return new ViewHolder(v);
        }
        /**
         * Listeners are wired once per holder. Because holders are recycled between positions, the
         * handlers read the package id from the row's TextViews when touched rather than keeping a
         * position.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private NetworkImageView package_image ;
            private TextView package_price, package_for, package_name, package_start_time, package_end_time,service_name,delete_package_id,edit_package_id;
            private ImageView  package_verify;
            private LinearLayout linear_servi;
            private Button btn_view_service, btn_unview_service;
            private RelativeLayout relative_btn_delete,relative_btn_edit;
            public ViewHolder(View itemView) {
                super(itemView);

                package_image = (NetworkImageView) itemView.findViewById(R.id.package_image);
                package_price = (TextView) itemView.findViewById(R.id.package_price);
                package_name = (TextView) itemView.findViewById(R.id.package_name);
                package_for = (TextView) itemView.findViewById(R.id.package_for);
                package_start_time = (TextView) itemView.findViewById(R.id.package_start_time);
                package_end_time = (TextView) itemView.findViewById(R.id.package_end_time);
                package_verify = (ImageView) itemView.findViewById(R.id.package_verify);
                linear_servi = (LinearLayout) itemView.findViewById(R.id.linear_servi);
                service_name = (TextView) itemView.findViewById(R.id.service_name);
                btn_view_service = (Button) itemView.findViewById(R.id.btn_view_service);
                btn_unview_service = (Button) itemView.findViewById(R.id.btn_unview_service);
                delete_package_id = (TextView) itemView.findViewById(R.id.delete_package_id);
                relative_btn_delete = (RelativeLayout) itemView.findViewById(R.id.relative_btn_delete);
                edit_package_id = (TextView) itemView.findViewById(R.id.edit_package_id);
                relative_btn_edit = (RelativeLayout) itemView.findViewById(R.id.relative_btn_edit);
                // Each new holder starts with the show button visible and the hide button gone;
                // the service panel's first visibility comes from the row layout.
                btn_view_service.setVisibility(View.VISIBLE);
                btn_unview_service.setVisibility(View.GONE);
                // The two buttons swap places, and the service panel is shown or hidden with them.
                btn_view_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn_view_service.setVisibility(View.GONE);
                        btn_unview_service.setVisibility(View.VISIBLE);
                        linear_servi.setVisibility(View.VISIBLE);
                    }
                });
                btn_unview_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btn_view_service.setVisibility(View.VISIBLE);
                        btn_unview_service.setVisibility(View.GONE);
                        linear_servi.setVisibility(View.GONE);
                    }
                });
                relative_btn_edit.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // a tap acts: the touch is taken on finger-down and acted on at finger-up
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }
                        // When there is no connection, only an alert is shown and nothing else
                        // happens.
                        if (!cd.isConnectingToInternet()) {
                            alert.showAlertDialog(ViewExpertPackage.this, "Internet Connection Error", "Please connect to working Internet connection",false);
                        }else {

                            Intent mIntent = new Intent(context, EditExpertPackage.class);
                            // v is relative_btn_edit, and View.findViewById searches v and its
                            // descendants, so edit_package_id must sit inside that layout or this
                            // returns null.
                            TextView edit_pack_id = (TextView) v.findViewById(R.id.edit_package_id);
                            String packag_id = edit_pack_id.getText().toString();
                            // "edit_pack_id" is the extra key that EditExpertPackage receives the
                            // id under.
                            mIntent.putExtra("edit_pack_id",packag_id);
                            context.startActivity(mIntent);
                            // Finishing removes this list from the back stack after the editor
                            // opens.
                            ViewExpertPackage.this.finish();
                        }
                        // Returning false on finger-up reports the touch as not consumed.
                        return false;
                    }
                });
                relative_btn_delete.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // a tap acts: the touch is taken on finger-down and acted on at finger-up
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return true;
                        }
                        if (!cd.isConnectingToInternet()) {
                            alert.showAlertDialog(ViewExpertPackage.this, "Internet Connection Error", "Please connect to working Internet connection",false);
                        }else {
                            TextView deletePackageId = (TextView) v.findViewById(R.id.delete_package_id);
                            // Kept in a field because the dialog's OK callback builds the request
                            // later; another delete tap before confirming replaces the value.
                            delete_pack_id = deletePackageId.getText().toString();
                            showStandardDialog();

                        }
                        return false;
                    }
                });

            }
        }

        @Override
        public void onBindViewHolder(ViewExpertPackageAdapter.ViewHolder holder, int position) {
            // Text fields the parser left unset are bound as they come from the getters.
            Packages packages_list = packagesItems.get(position);
            holder.package_image.setImageUrl(packages_list.getPackage_image(), imageLoader);
            holder.package_price.setText(packages_list.getPackage_price());
            holder.package_name.setText(packages_list.getPackage_name());
            holder.package_for.setText(packages_list.getPackage_for());
            holder.package_start_time.setText(packages_list.getPackage_start_time());
            holder.package_end_time.setText(packages_list.getPackage_end_time());
            holder.package_verify.setImageBitmap(packages_list.getPackage_verify());
            // The same id goes into both hidden TextViews, which the edit and delete touch
            // handlers read.
            holder.delete_package_id.setText(packages_list.getPackage_id());
            holder.edit_package_id.setText(packages_list.getPackage_id());
            // Each service name is prefixed with a bullet and followed by " \n\n ", so "Cut" and
            // "Wash" give "● Cut \n\n ● Wash \n\n "; a null name is appended as the text "null".
            StringBuffer stringBuffer = new StringBuffer();
            for (Packages.Servi servi : packagesItems.get(position).getServiList()) {
                stringBuffer.append("● " + servi.getService_name() + " \n\n ");
            }
            holder.service_name.setText(stringBuffer);

        }
        @Override
        public int getItemCount() {
            return packagesItems.size();
        }
    }
    /**
     * The dialog is registered with saveStateHandler under ID_STANDARD_DIALOG. OK sends the delete
     * request, and the negative button has no listener, so it only closes the dialog.
     */
    private void showStandardDialog() {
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
    /**
     * Sends a form POST whose package_id parameter is the delete_pack_id value copied at call
     * time, so getParams uses that copy even if the field changes before the request runs.
     */
    private void makeJsonDeletePackageListArrayRequest() {
        showpDialog();
        String package_id = delete_pack_id;
        request = new StringRequest(Request.Method.POST, "https://salon-backend.example/json/delete_expert_packages.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject packagesObj = new JSONObject(response);
                    // Here the server's "error" value 1 means the delete succeeded and 0 means it
                    // failed. Any other value only closes the dialog, and a missing key or a body
                    // that is not JSON throws into the catch.
                    int error = packagesObj.getInt("error");
                    if (error == 1) {
                        Toast.makeText(getApplicationContext(),"Package Delete Successfully",Toast.LENGTH_SHORT).show();
                        // Starting a fresh copy of this activity and finishing the current one
                        // reloads the list from the server, with onCreate clearing the shared
                        // count list.
                        startActivity(new Intent(getApplicationContext(), ViewExpertPackage.class));
                        ViewExpertPackage.this.finish();
                    } else if (error == 0) {
                        Toast.makeText(getApplicationContext(), "Package Delete UnSuccessfully", Toast.LENGTH_SHORT).show();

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
                Toast.makeText(ViewExpertPackage.this, "VolleyError:" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("package_id", package_id);
                return params;
            }
        };
        // The delete request waits up to 20 seconds and is sent only once.
        RetryPolicy policy = new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request, tag_string_req);
    }

    /**
     * Sets the session flag to false, deletes stored user rows and every cart product, then opens
     * login and finishes this activity.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(ViewExpertPackage.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's home arrow acts as a back press; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
