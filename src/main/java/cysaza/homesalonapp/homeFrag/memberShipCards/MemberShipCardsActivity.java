/*
 * Shows a list of membership cards fetched from a remote JSON endpoint and lets a logged-in
 * customer pick one to book. onCreate checks the session first, then sets up the toolbar, progress
 * dialog and RecyclerView, and starts one Volley request for a JSON array of cards. The response
 * handler turns each JSON object into a MemberShipCards item, appends it to the list the adapter
 * shares, and refreshes the view; failures are reported through the error text view or a toast.
 * The inner adapter binds each card to a row. A touch on a row's booking area reads the user's
 * client type from SQLite and, for a customer with a priced card, opens BookMemberShipNext with
 * the card id and numeric price.
 */
package cysaza.homesalonapp.homeFrag.memberShipCards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;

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
import cysaza.homesalonapp.model.MemberShipCards;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

public class MemberShipCardsActivity extends ActionBarActivity {

    private static String TAG = MemberShipCardsActivity.class.getSimpleName();

    /**
     * Define Needed varibles
     */
    RecyclerView mRecyclerView;
    /**
     * Holds the inner MemberShipCardsAdapter, which reads memberShipCardsList directly, so the
     * response handler only appends to that list and then notifies this adapter.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with the adapter by reference; it starts empty and is never cleared, so each request
     * appends its cards after any already present.
     */
    private List<MemberShipCards> memberShipCardsList = new ArrayList<MemberShipCards>();
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private TextView volly_error;
    LinearLayout linear_serviceA;

    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Also read by the adapter's touch listener to get the stored user's clientType, so it must be
     * set before any row can be touched.
     */
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_cards);

        /**
         *  SqLite database handler
         */
        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // Session manager
         session = new SessionManager(getApplicationContext());
        // A logged-out session clears local user and cart data and finishes this screen. The rest
        // of onCreate is skipped.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }
        /**
         *   setup the toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("MemberShip Cards");


        /***
         * Check the Internet availability
         */
        cd = new ConnectionDetector(this);

        /**
         * Shows the Volley error text
         */
        volly_error = (TextView) findViewById(R.id.volly_errors);

        linear_serviceA = (LinearLayout) findViewById(R.id.linear_serviceA);

        /**
         creating the new object and pass the class that Context
         */
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the dialog stays on screen until the request's success or error
        // handler hides it.
        pDialog.setCancelable(false);


        /***
         RecyclerView
         Creating layout manager and set the layout manager to the RecyclerView
         */
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_membershipCards);
        // Tells the RecyclerView that its own size does not depend on its content, so changes to
        // the items do not force a relayout of the view itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        /***
         * Set the adapter to recyclerview items, recyclerview call next onCreateViewHolder(), onBindViewHolder() , getItemCount()
         * we are using the adapter class MemberShipCardsAdapter here. this adapter class extends RecyclerView.Adapter
         */
        mAdapter = new MemberShipCardsAdapter (this, memberShipCardsList);
        /**
         * Scroller
         */
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Runs once per onCreate, after the adapter is attached, so the parsed cards land in the
        // list the adapter already shows.
        makeJsonMemberShipCardsListArrayRequest();
    }

    /*********************
     *  Showing dialog
     **************************************/
    private void showpDialog() {
        // The guard keeps show from being called again while the dialog is already up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**********************
     *  Hiding dialog
     ************************************/
    private void hidepDialog() {
        // Dismisses only when showing, so the several paths that hide the dialog can overlap
        // without effect.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**************************************************
    **                     Start
     * **********JSONArray request, get data from the Json
     */

    private void makeJsonMemberShipCardsListArrayRequest() {

        showpDialog();

        JsonArrayRequest jsonMemberShipCardsListArrayRequest = new JsonArrayRequest("https://salon-api.example/json/list_member_card.php",
            new Response.Listener<JSONArray>(){
                @Override
                public void onResponse(JSONArray response) {
                    // A null or empty array only hides the dialog: the list stays empty and no
                    // error text is shown.
                    if (response != null && response.length() > 0) {
                        Log.d(TAG, response.toString());
                        hidepDialog();
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                MemberShipCards memberShipCards = new MemberShipCards();

                                // Each field is copied only when its key is present and not JSON
                                // null; a missing key leaves that setter uncalled instead of
                                // failing the item.
                                if (obj.has("id") && !obj.isNull("id")) {
                                    memberShipCards.setMembership_id(obj.getString("id"));
                                }
                                if (obj.has("image") && !obj.isNull("image")) {
                                    String member_img = obj.getString("image");
                                    // Every whitespace character in the image URL becomes %20, so
                                    // "gold card.png" is requested by the NetworkImageView as
                                    // "gold%20card.png".
                                    String replaceSpace = member_img.replaceAll("\\s", "%20");
                                    memberShipCards.setMembership_image(replaceSpace);

                                }
                                if (obj.has("card_name") && !obj.isNull("card_name")) {
                                    memberShipCards.setMembership_name(obj.getString("card_name"));
                                }
                                if (obj.has("description") && !obj.isNull("description")) {
                                    memberShipCards.setMembership_description(obj.getString("description"));
                                }
                                if ((obj.has("price")) && !obj.isNull("price")) {
                                    // The price is stored already formatted with the rupee sign
                                    // and a space, so "499" becomes "₹ 499"; the booking handler
                                    // later strips these two characters off again.
                                    memberShipCards.setMembership_price("\u20b9 " + obj.getString("price"));
                                }

                                // adding  item to list view
                                memberShipCardsList.add(memberShipCards);

                            } catch (JSONException e) {
                                // A malformed element is skipped with a toast before it is added,
                                // and the loop goes on with the next element.
                                e.printStackTrace();
                                Toast.makeText(MemberShipCardsActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        // One notification after the whole loop redraws all the appended rows at
                        // once.
                        mAdapter.notifyDataSetChanged();
                    }
                    else {hidepDialog();}
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidepDialog();
                    handleVolleyError(error);
                }
            });
        // Sets a 500000 ms timeout; with zero retries any failure goes straight to the error
        // listener.
        jsonMemberShipCardsListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 0 means no retry
        AppController.getInstance().addToRequestQueue(jsonMemberShipCardsListArrayRequest);
    }

    private void handleVolleyError(VolleyError error) {
        volly_error.setVisibility(View.VISIBLE);

        // The order of these checks matters: in Volley NoConnectionError is a subclass of
        // NetworkError, so it is caught here and shown as a timeout before the NetworkError branch
        // could take it.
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
        } else if (error instanceof ParseError)  {
            volly_error.setText(R.string.error_parser);
            hidepDialog();
        }
        else {
            // Errors of no listed type end up here; the error text view was made visible above but
            // keeps its previous text, and the message goes to a toast instead.
            VolleyLog.d(TAG, "Error: " + error.getMessage());

            String message = error.getMessage();
            Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
            hidepDialog();

        }
    }

    /**************************************************
     **                     End
     * **********JSONArray request, get data from the Json
     */

    private void logoutUser() {
        // The session flag is cleared and the local user and cart rows are deleted before the
        // login screen starts, so that screen opens with no stored user.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(MemberShipCardsActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from the login screen does not return to it.
        finish();
    }

    /**************************************************
     **                     Start
     **************Back Button
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the toolbar up arrow) acts as Back and reports the item as handled; every other
        // item goes to the default handling and returns its result.
        boolean handled = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }
    /** Back Button
     *                     End
     */

    /**************************************************
     **                     Start
     * **********MyOwnRecylerview Adapter
     */
    public class MemberShipCardsAdapter extends RecyclerView.Adapter<MemberShipCardsAdapter.ViewHolder> {
        /**
         * Obtained once per adapter from the app-wide controller and reused for every row's
         * NetworkImageView.
         */
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        private Context context;
        private List<MemberShipCards> memberShipItems;

        public MemberShipCardsAdapter(Context context, List<MemberShipCards> memberShipItems) {
            this.context = context;
            // The list is kept by reference, so items the activity appends show up here after
            // notifyDataSetChanged.
            this.memberShipItems = memberShipItems;
        }

        /**
         * OnCreate ViewHolder
         * @param parent
         * @param viewType
         * @return
         */

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view to the parent
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_cards_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        /**
         * onBindViewHolder
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final MemberShipCards membership_list = memberShipItems.get(position);

            holder.membership_id.setText(membership_list.getMembership_id());
            holder.membership_image.setImageUrl(membership_list.getMembership_image(), imageLoader) ;
            holder.membership_name.setText(membership_list.getMembership_name());
            holder.membership_description.setText(membership_list.getMembership_description());
            holder.membership_price.setText(membership_list.getMembership_price());

            // The book_ views hold copies of the card's id, image URL, name and formatted price
            // inside the booking area. The touch listener reads them back from the touched view
            // and keeps no reference to the card.
            holder.book_membership_id.setText(membership_list.getMembership_id());
            holder.book_membership_image.setText(membership_list.getMembership_image());
            holder.book_membership_name.setText(membership_list.getMembership_name());
            holder.book_membership_price.setText(membership_list.getMembership_price());

        }

        @Override
        public int getItemCount() {
            return memberShipItems.size();
        }



        /** RecyclerViewHolder
         *  findViewById
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Views that show one card row; the book_ fields below receive the same values for use
             * by the booking handler.
             */
            public TextView membership_id;
            public NetworkImageView membership_image;
            public TextView membership_name;
            public TextView membership_description;
            public TextView membership_price;

            RelativeLayout relative_membership_book;
            public TextView book_membership_id;
            public TextView book_membership_image;
            public TextView book_membership_name;
            public TextView book_membership_price;


            /**
             * The view lookups run once per holder here, not on every bind, and the listener set
             * below stays with the holder while it is rebound to other cards.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                membership_id = (TextView) itemView.findViewById(R.id.membership_id);
                membership_image = (NetworkImageView) itemView.findViewById(R.id.membership_image);
                membership_name = (TextView) itemView.findViewById(R.id.membership_name);
                membership_description = (TextView) itemView.findViewById(R.id.membership_description);
                membership_price = (TextView) itemView.findViewById(R.id.membership_price);

                relative_membership_book = (RelativeLayout) itemView.findViewById(R.id.relative_membership_book);
                book_membership_id = (TextView) itemView.findViewById(R.id.book_membership_id);
                book_membership_image = (TextView) itemView.findViewById(R.id.book_membership_image);
                book_membership_name = (TextView) itemView.findViewById(R.id.book_membership_name);
                book_membership_price  = (TextView) itemView.findViewById(R.id.book_membership_price);

                // Booking the membership
                relative_membership_book.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    // React once per tap, not on every touch event
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        // The listener returns false on every path, so the event is never consumed
                        // and the view's normal touch handling still runs.
                        return false;
                    }
                    // Fetching user details from sqlite
                    HashMap<String, String> user = db.getUserDetails();
                    // Only the three client types below do anything; any other value matches no
                    // case and the tap is ignored.
                    String clientType = user.get("clientType");

                    switch (clientType){
                        case "customer":
                        Intent intent_membership_next = new Intent(context, BookMemberShipNext.class);
                        // v is the booking RelativeLayout, so these lookups find the hidden copies
                        // that onBindViewHolder set for this row.
                        String cartMemberShipId= ((TextView)v.findViewById(R.id.book_membership_id)).getText().toString();
                        String price = ((TextView)v.findViewById(R.id.book_membership_price)).getText().toString();
                        // a card that came without a price has nothing to book
                        if (price.isEmpty()) {
                            break;
                        }
                        // Drops the two-character prefix added when parsing, so "₹ 499" gives
                        // "499"; trim then removes any leading or trailing spaces that remain.
                        String cartPrice = price.substring(2);
                        String cartMemberShipPrice =cartPrice.trim();

                        //add value from Strings and pass to next activity
                        intent_membership_next.putExtra ( "cartMemberShipId", cartMemberShipId ) ;
                        // The price is passed as text under the key total_price, together with the
                        // card id under cartMemberShipId.
                        intent_membership_next.putExtra("total_price", cartMemberShipPrice);

                        startActivity(intent_membership_next);
                        break;

                        case "expert":
                            // Experts and service providers get a toast and no booking screen.
                            Toast.makeText(context,"No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();
                            break;

                        case "service_provider":
                            Toast.makeText(context,"No Book,Becuase You Are Service Provider \n Only Customer Login Book.",Toast.LENGTH_SHORT).show();
                            break;
                    }

                    return false;

                }
                });

            }

        }

    }

}
