/*
 * Shows team members in a paged carousel that advances on its own, with the data fetched as a JSON
 * array through Volley. Users without a login session are first sent back to the login screen.
 * onCreate sets up the toolbar, progress dialog and pager, starts a timer, then issues the
 * request. The response listener parses each object into an OurTeamModel, appends it to the list
 * the adapter also holds, and notifies the adapter. The timer task reads the page counter and the
 * item count set by the listener, and request failures are shown as messages in an error text
 * view.
 */
package cysaza.homesalonapp.sub_menu.our_team;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.url.AppConfig;
import cysaza.homesalonapp.volley.AppController;

public class OurTeam extends ActionBarActivity {

    private static String TAG = OurTeam.class.getSimpleName();

    private Toolbar toolbar;

    /**
     * Shared by reference with OurTeamAdapter: the response listener, which Volley calls on the
     * main thread, appends to it, and the adapter reads it.
     */
    private ArrayList<OurTeamModel> modelArrayList = new ArrayList<>();
    private ProgressDialog pDialog;

    private ViewPager viewPager;
    private PagerAdapter adapter;

    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;

    private TextView volly_error;

    /**
     * Created by pageSwitcher and cancelled in onDestroy.
     */
    Timer timer;
    /**
     * Index of the next page the timer will show; it wraps to 0 once it reaches jsonLengh.
     */
    int page = 0;
    /**
     * Item count of the last non-empty response; it stays 0 until then, so the timer only keeps
     * resetting page.
     */
    int jsonLengh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.our_team);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            // Returning here skips view setup, the timer and the request, since logoutUser has
            // already finished the activity.
            logoutUser();
            return;
        }

        // Initializing
        volly_error = (TextView) findViewById(R.id.volly_errors);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // add back arrow to toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Our Team");

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so it stays up until hidepDialog runs on success, an empty response or
        // an error.
        pDialog.setCancelable(false);

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new OurTeamAdapter(OurTeam.this, modelArrayList);
        viewPager.setAdapter(adapter);
        // The indicator is bound only after the pager has its adapter, which it needs at
        // setViewPager.
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        assert mIndicator != null;
        mIndicator.setViewPager(viewPager);

        // Starts before any data arrives; until the response lands, each tick just keeps page at
        // 0.
        pageSwitcher(3);

        makeJsonOurTeamListArrayRequest();

    }

    /**
     * The isShowing guards stop a second show, or a dismiss, from acting on a dialog already in
     * that state.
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
     * Runs RemindTask at once and then every seconds * 1000 ms on the Timer's own thread; with 3
     * that is every 3000 ms.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);  // period
        // in milliseconds
    }

    /**
     * Each tick moves to the UI thread because ViewPager may only be touched there. Trace with 3
     * items: ticks show pages 0, 1 and 2 while page climbs to 3. The next tick only resets page to
     * 0 and leaves page 2 showing, then page 0 follows. One cycle is four ticks, which is 12
     * seconds at the 3-second period.
     */
    class RemindTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (page == jsonLengh) {
                        page = 0;
                    } else if (page < jsonLengh) {
                        viewPager.setCurrentItem(page++);
                    }
                }
            });
        }
    }


    /**
     * The page key is the inflated row view itself. isViewFromObject and destroyItem cast that key
     * to LinearLayout, so the root of our_team_row must be a LinearLayout.
     */
    public class OurTeamAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<OurTeamModel> ourTeamModels;
        private LayoutInflater inflater;

        public OurTeamAdapter(Context context, ArrayList<OurTeamModel> ourTeamModels) {
            this.context = context;
            this.ourTeamModels = ourTeamModels;
        }

        @Override
        public int getCount() {
            return ourTeamModels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View itemView = inflater.inflate(R.layout.our_team_row, container, false);

            CircleImageView our_team_image = (CircleImageView) itemView.findViewById(R.id.our_team_image);
            TextView our_team_name = (TextView) itemView.findViewById(R.id.our_team_name);
            TextView our_team_post = (TextView) itemView.findViewById(R.id.our_team_post);

            // Picasso fetches and sets the image asynchronously, so the name and post can show
            // before the image does.
            Picasso.with(context)
                    .load(ourTeamModels.get(position).getOur_team_image())
                    .into(our_team_image);

            our_team_name.setText(ourTeamModels.get(position).getOur_team_name());
            our_team_post.setText(ourTeamModels.get(position).getOur_team_post());

            // The page must be added to the container here; destroyItem removes the same view.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

    }


    private void makeJsonOurTeamListArrayRequest() {

        showpDialog();

        JsonArrayRequest jsonOurTeamListArrayRequest = new JsonArrayRequest(AppConfig.OUR_TEAM,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A null or empty array only hides the dialog: the pager stays empty and
                        // no error text is shown.
                        if (response == null || response.length() <= 0) {

                            hidepDialog();

                        } else {

                            Log.d(TAG, response.toString());
                            // Counts every object in the response, including any whose parsing
                            // fails below.
                            jsonLengh = response.length();

                            hidepDialog();

                            for (int i = 0; i < response.length(); i++) {

                                // A JSONException on one entry shows a toast and skips only that
                                // entry; the loop goes on with the next one.
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    OurTeamModel ourTeamModel = new OurTeamModel();

                                    //Map the JSON Values to the modelArrayList
                                    if (obj.has("image") && !obj.isNull("image")) {
                                        // Each whitespace character becomes %20, so "a b.png"
                                        // becomes "a%20b.png" in the URL.
                                        String imageUrl = obj.getString("image").replaceAll("\\s", "%20");
                                        ourTeamModel.setOur_team_image(imageUrl);
                                    }

                                    if (obj.has("name") && !obj.isNull("name")) {
                                        String name = obj.getString("name");
                                        ourTeamModel.setOur_team_name(name);
                                    }

                                    if (obj.has("designation") && !obj.isNull("designation")) {
                                        String desgination = obj.getString("designation");
                                        ourTeamModel.setOur_team_post(desgination);
                                    }

                                    modelArrayList.add(ourTeamModel);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(OurTeam.this,
                                            "Error: " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                            // Makes the pager re-read getCount and build pages for the appended
                            // items.
                            adapter.notifyDataSetChanged();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidepDialog();
                handleVolleyError(volleyError);
            }
        });

        //set time out in milliseconds
        jsonOurTeamListArrayRequest.setRetryPolicy(
                new DefaultRetryPolicy(500000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonOurTeamListArrayRequest);
    }


    /**
     * Makes the error text view visible and picks its message by error type. TimeoutError and
     * NoConnectionError are tested first; Volley's NoConnectionError is a NetworkError, so moving
     * the NetworkError branch above would catch it there. Any other error type is logged and shown
     * as a short toast.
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

            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();

        }
    }


    // The page timer stops with the screen; it is not started when onCreate logged out.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Clears the login flag, the stored users and the whole cart, then opens the login screen.
     * finish removes this activity, so back does not return to it.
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


    // Back arrow button
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow acts as back, and returning true consumes the event.
            case android.R.id.home:
                super.onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

}
