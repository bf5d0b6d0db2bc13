/*
 * Shows one gift card passed in through intent extras, lets the user choose a quantity, and keeps
 * the line total and grand total in step with it. It then hands the card id, quantity and total to
 * BookGiftCardNext. onCreate first checks the session; if logged out, it clears local user and
 * cart data and goes to the login screen. The extras are read before the views are filled, since
 * the image load and display() both use them. display() is the only place that recomputes totals,
 * and both quantity buttons go through it. A delete prompt can close the screen without booking.
 */
package cysaza.homesalonapp.homeFrag.giftCards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;

public class BookGiftCard extends ActionBarActivity {

    private static String TAG = BookGiftCard.class.getSimpleName();

    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;

    private SessionManager session;

    private CircleImageView cal_image;
    private TextView cal_package_name;
    private TextView cal_price;
    private TextView cal_total;
    private TextView all_total;

    public TextView textDelete;

    /**
     * Quantity shown in cal_count; it starts at 1, decreaseInteger never lets it go below 1, and
     * increaseInteger has no upper bound.
     */
    int minteger = 1;
    /**
     * Last computed line total and grand total as text, rewritten by every display() call;
     * grandTotal is what the next screen receives.
     */
    String total_price;
    String grandTotal;
    private Toolbar toolbar;

    private TextView cal_count;

    // check intenet connection
    ConnectionDetector cd;

    // popup dialog check internet
    AlertDialogManager alert = new AlertDialogManager();
    private Button cart_next;

    /**
     * Reuses the delete text view's id as the key under which the save-state handler tracks the
     * delete dialog.
     */
    private static final int ID_STANDARD_DIALOG = R.id.text_delete;

    private LovelySaveStateHandler saveStateHandler = new LovelySaveStateHandler();

    String cartGiftId;
    String cartGiftImage;
    String cartGiftName;
    String cartGiftPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_order);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // After logoutUser() the rest of onCreate is skipped on the finishing activity.
        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }

        //check internet connect
        cd = new ConnectionDetector(this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Book Now");

        // Later steps treat these as present: the image extra goes through replaceAll and the
        // price extra is parsed as a float in display().
        cartGiftId = getIntent().getStringExtra("cartGiftId");
        cartGiftImage = getIntent().getStringExtra("cartGiftImage");
        cartGiftName = getIntent().getStringExtra("cartGiftName");
        cartGiftPrice = getIntent().getStringExtra("cartGiftPrice");

        all_total = (TextView) findViewById(R.id.all_total);

        // cart order now
        cart_next = (Button) findViewById(R.id.cart_next);
        // Reads grandTotal and the count text at tap time; both are already set because
        // display(minteger) runs later in onCreate, before any tap can happen.
        cart_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(BookGiftCard.this, "Internet Connection Error", "Please connect to working Internet connection", false);

                } else {

                    // Sends the total as text such as "999.0" and the count as the text of
                    // cal_count, not the int field.
                    Intent i = new Intent(BookGiftCard.this, BookGiftCardNext.class);
                    // cart detail
                    i.putExtra("total_price", grandTotal);
                    i.putExtra("cartGiftId", cartGiftId);
                    i.putExtra("cal_count", cal_count.getText().toString());

                    startActivity(i);
                }
            }
        });

        cal_image = (CircleImageView) findViewById(R.id.cal_image);
        // Percent-encodes whitespace so an image URL like "gift card.png" loads as
        // "gift%20card.png".
        String replaceSpace = cartGiftImage.replaceAll("\\s", "%20");
        Picasso.with(getApplicationContext()).load(replaceSpace).into(cal_image);

        cal_package_name = (TextView) findViewById(R.id.cal_package_name);

        cal_count = (TextView) findViewById(R.id.cal_count);

        cal_price = (TextView) findViewById(R.id.cal_price);

        cal_total = (TextView) findViewById(R.id.cal_total);

        cal_package_name.setText(cartGiftName);

        //display the current value in textView
        display(minteger);

        textDelete = (TextView) findViewById(R.id.text_delete);
        textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStandardDialog();
            }
        });
    }

    public void increaseInteger(View view){
        // The check always holds because the count never drops below 1; each tap adds one and
        // redraws both totals.
        if(minteger > 0) {
            minteger = minteger + 1;
            //display the current value in textView
            display(minteger);
        }
    }

    public void decreaseInteger(View view) {
        // Stops at 1, so a tap at quantity 1 changes nothing and leaves the totals as they are.
        if (minteger > 1) {
            minteger = minteger - 1;
            //display the current value in textView
            display(minteger);
        }
    }

    private void showStandardDialog() {
        // OK closes this screen without booking; the negative button has no listener, so it only
        // dismisses the dialog.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.indigo)
                .setButtonsColorRes(R.color.darkDeepOrange)
                .setIcon(R.drawable.ic_delete_forever)
                .setTitle(R.string.rate_gift_title)
                .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                .setMessage(R.string.rate_gift_message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Recomputes everything from cartGiftPrice and number: the unit price is rounded to at most
     * two decimals, multiplied, rounded again, and written to cal_total and all_total. For price
     * "499.5" and number 2, 499.5 * 2 = 999.0 formats as "999" and prints back as "999.0". The
     * price must be a plain decimal number, or parseFloat throws.
     */
    private void display(int number){

       cal_count.setText("" + number);

        cal_price.setText("\u20b9 " + cartGiftPrice + " * " + number);

        float parsedPrice = Float.parseFloat(cartGiftPrice);

        // two deciaml point convert
        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        // Locale.US pins the decimal separator to "." so the formatted text parses back with
        // Float.parseFloat whatever the device locale.
        final float roundedPrice = Float.parseFloat(df.format(parsedPrice));

        // The product is rounded to two decimals the same way, so 3 * 999.9 shows "2999.7", not
        // the float noise "2999.7002".
        total_price = String.valueOf(Float.parseFloat(df.format(number * roundedPrice)));

        cal_total.setText("\u20b9 " + total_price);

        // The grand total equals the single line total, as only one card is booked here.
        grandTotal = total_price;

        all_total.setText("\u20b9 " + grandTotal);
    }

    private void logoutUser() {
        // Clears the login flag, the stored user and the cart before opening the login screen;
        // finish() then drops this activity from the back stack.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(BookGiftCard.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
