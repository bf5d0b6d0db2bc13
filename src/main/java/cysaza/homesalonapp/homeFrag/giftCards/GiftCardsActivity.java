/*
 * Loads the gift card catalogue as a JSON array from the backend with Volley, turns each element
 * into a GiftCards object, and shows the list in a RecyclerView. The activity and its adapter
 * share one list instance: the response callback appends to it and then notifies the adapter. Each
 * row also keeps copies of the card's id, image URL, name and price in separate book_* text views.
 * Tapping the booking area reads those texts back and, for a customer account only, opens
 * BookGiftCard with them as extras. A missing login sends the user to the login screen before any
 * view or request is set up.
 */
package cysaza.homesalonapp.homeFrag.giftCards;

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
import cysaza.homesalonapp.model.GiftCards;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

public class GiftCardsActivity extends ActionBarActivity {

    private static String TAG = GiftCardsActivity.class.getSimpleName();

    /**
     * This is the same list object the adapter holds, so items added by the response handler
     * appear after notifyDataSetChanged without a new adapter.
     */
    private List<GiftCards> giftCardsList = new ArrayList<GiftCards>();
    private ProgressDialog pDialog;

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;

    private SessionManager session;

    private Toolbar toolbar;

    private TextView volly_error;

    ConnectionDetector cd;

    AlertDialogManager alert = new AlertDialogManager();

    LinearLayout linear_serviceA;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_cards);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Returns right after logoutUser(), so no toolbar, list or network request is set up on a
        // finishing activity.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Gift Cards");

        //check internet
        cd = new ConnectionDetector(this);

        // volly error
        volly_error = (TextView) findViewById(R.id.volly_errors);

        linear_serviceA = (LinearLayout) findViewById(R.id.linear_serviceA);

        //progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user waits until the request succeeds or fails and a callback
        // dismisses it.
        pDialog.setCancelable(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_giftCards);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty and is filled only when the network response arrives.
        mAdapter = new GiftCardsAdapter(this, giftCardsList);
        // Turns off the list's own nested scrolling so it scrolls together with its parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // load the gift card list
        makeJsonGiftCardsListArrayRequest();
    }

    private void showpDialog() {
        // Guards against showing twice; hidepDialog likewise ignores a dialog that is already
        // gone, so repeated calls from the callbacks are harmless.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void makeJsonGiftCardsListArrayRequest() {

        showpDialog();

        // Volley delivers both listeners on the main thread, so they can touch views and the
        // shared list directly.
        JsonArrayRequest jsonGiftCardsListArrayRequest = new JsonArrayRequest("https://salon-backend.example/json/list_gift_card.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // A null or empty array only hides the dialog: the list stays empty and no
                        // error text is shown.
                        if (response != null && response.length() > 0) {
                            Log.d(TAG, response.toString());

                            hidepDialog();

                            // Parsing json
                            for (int i = 0; i < response.length(); i++) {
                                // Each element is parsed in its own try, so one malformed element
                                // shows a toast and is skipped while the rest are still added.
                                try {

                                    JSONObject obj = response.getJSONObject(i);

                                    GiftCards giftCards = new GiftCards();

                                    // Every field is optional: a missing key or a JSON null leaves
                                    // that property unset instead of throwing.
                                    if (obj.has("id") && !obj.isNull("id")) {
                                        giftCards.setGift_id(obj.getString("id"));
                                    }

                                    if (obj.has("image") && !obj.isNull("image")) {
                                        // Whitespace becomes %20 so the image URL loads in the row
                                        // and later in BookGiftCard.
                                        String replaceSpace = obj.getString("image").replaceAll("\\s", "%20");
                                        giftCards.setGift_image(replaceSpace);
                                    }

                                    if (obj.has("card_name") && !obj.isNull("card_name")) {
                                        giftCards.setGift_name(obj.getString("card_name"));
                                    }

                                    if (obj.has("detail") && !obj.isNull("detail")) {
                                        giftCards.setGift_description(obj.getString("detail"));
                                    }

                                    if (obj.has("price") && !obj.isNull("price")) {
                                        // The price is stored with a two-character prefix, the
                                        // rupee sign and a space. The row tap handler strips
                                        // exactly those two characters with substring(2), so the
                                        // prefix and that offset must change together. For "499"
                                        // the stored text is "₹ 499".
                                        giftCards.setGift_price("\u20b9 " + obj.getString("price"));
                                    }

                                    giftCardsList.add(giftCards);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(GiftCardsActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                                }
                            }
                            // One notification after the whole loop redraws the list with all
                            // parsed cards.
                            mAdapter.notifyDataSetChanged();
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
        // long timeout, no retries
        jsonGiftCardsListArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonGiftCardsListArrayRequest);
    }

    /**
     * Makes the error text view visible and fills it by error type. In Volley, NoConnectionError
     * is a subclass of NetworkError, so the first test must stay before the NetworkError one or
     * no-connection would get the network message. Types that match none of the branches fall back
     * to a toast with the error's message.
     */
    private void handleVolleyError(VolleyError error) {

        // visiable volly error text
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

    /**
     * Same sign-out steps as the booking screen: clear the login flag, the stored user and the
     * cart, then open the login screen and finish.
     */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(GiftCardsActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class GiftCardsAdapter extends RecyclerView.Adapter<GiftCardsAdapter.ViewHolder> {

        /**
         * Volley's shared image loader, used by each row's NetworkImageView to fetch card images.
         */
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        private Context context;
        private List<GiftCards> giftItems;

        /**
         * Keeps the given list by reference, which is how items added by the activity reach the
         * rows.
         */
        public GiftCardsAdapter(Context context, List<GiftCards> giftItems) {
            this.context = context;
            this.giftItems = giftItems;
        }

        @Override
        public GiftCardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_cards_row, parent, false);
            return new GiftCardsAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final GiftCardsAdapter.ViewHolder holder, int i) {

            GiftCards gift_list = giftItems.get(i);

            // The visible fields and the book_* copies are filled from the same item on every
            // bind, so a recycled row always carries the data of the card now at its position.
            holder.gift_id.setText(gift_list.getGift_id());
            holder.gift_image.setImageUrl(gift_list.getGift_image(), imageLoader);
            holder.gift_name.setText(gift_list.getGift_name());
            holder.gift_description.setText(gift_list.getGift_description());
            holder.gift_price.setText(gift_list.getGift_price());

            holder.book_gift_id.setText(gift_list.getGift_id());
            // The book_gift_image view holds the URL as text; the tap handler sends it to
            // BookGiftCard, which loads it with Picasso.
            holder.book_gift_image.setText(gift_list.getGift_image());
            holder.book_gift_name.setText(gift_list.getGift_name());
            holder.book_gift_price.setText(gift_list.getGift_price());
        }

        @Override
        public int getItemCount() {
            return giftItems.size();
        }

        /**
         * As a non-static inner class, the holder's touch listener can use the activity's db and
         * startActivity directly.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView gift_id;
            public NetworkImageView gift_image;
            public TextView gift_name;
            public TextView gift_description;
            public TextView gift_price;
            RelativeLayout relative_gift_book;

            public TextView book_gift_id;
            public TextView book_gift_image;
            public TextView book_gift_name;
            public TextView book_gift_price;

            public ViewHolder(View itemView) {
                super(itemView);
                gift_id = (TextView) itemView.findViewById(R.id.gift_id);
                gift_image = (NetworkImageView) itemView.findViewById(R.id.gift_image);
                gift_name = (TextView) itemView.findViewById(R.id.gift_name);
                gift_description = (TextView) itemView.findViewById(R.id.gift_description);
                gift_price = (TextView) itemView.findViewById(R.id.gift_price);

                // Tappable booking area; on tap the book_* text views are looked up through it, so
                // they must sit inside this layout in gift_cards_row.
                relative_gift_book = (RelativeLayout) itemView.findViewById(R.id.relative_gift_book);

                book_gift_id = (TextView) itemView.findViewById(R.id.book_gift_id);
                book_gift_image = (TextView) itemView.findViewById(R.id.book_gift_image);
                book_gift_name = (TextView) itemView.findViewById(R.id.book_gift_name);
                book_gift_price = (TextView) itemView.findViewById(R.id.book_gift_price);

                // Reacts once per tap, on the finger's lift (the layout is clickable, so the lift
                // reaches it). Returning false does not consume the event.
                relative_gift_book.setOnTouchListener(new RelativeLayout.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }

                        // get user data from sqlite
                        HashMap<String, String> user = db.getUserDetails();
                        // Reads the account type from the stored user on every tap rather than
                        // once at load.
                        String cType = user.get("clientType");

                        // Only "customer" opens the booking screen; "expert" and
                        // "service_provider" get a toast, and any other value does nothing.
                        switch (cType) {
                            case "customer":

                                Intent intent = new Intent(context, BookGiftCard.class);

                                // v is relative_gift_book, so these lookups search that layout and
                                // its children for the copies bound in onBindViewHolder.
                                String cartGiftId = ((TextView) v.findViewById(R.id.book_gift_id)).getText().toString();
                                String cartGiftImage = ((TextView) v.findViewById(R.id.book_gift_image)).getText().toString();
                                String cartGiftName = ((TextView) v.findViewById(R.id.book_gift_name)).getText().toString();
                                String price = ((TextView) v.findViewById(R.id.book_gift_price)).getText().toString();
                                // a card that came without a price has nothing to book
                                if (price.isEmpty()) {
                                    // Leaves the switch without starting BookGiftCard, whose
                                    // display() parses the price as a float and could not parse an
                                    // empty string.
                                    break;
                                }

                                // drop the rupee sign prefix
                                String cartPrice = price.substring(2);
                                // remove space
                                String cartGiftPrice = cartPrice.trim();

                                intent.putExtra("cartGiftId", cartGiftId);
                                intent.putExtra("cartGiftImage", cartGiftImage);
                                intent.putExtra("cartGiftName", cartGiftName);
                                intent.putExtra("cartGiftPrice", cartGiftPrice);
                                // context is the activity that built the adapter, so BookGiftCard
                                // opens on top of this screen.
                                startActivity(intent);

                                break;

                            case "expert":

                                Toast.makeText(context, "No Book,Becuase You Are Expert \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();

                                break;

                            case "service_provider":

                                Toast.makeText(context, "No Book,Becuase You Are Service Provider \n Only Customer Login Book.", Toast.LENGTH_SHORT).show();

                                break;

                            default:
                                // Nothing to handle here.
                        }
                        return false;
                    }
                });
            }
        }
    }
}
