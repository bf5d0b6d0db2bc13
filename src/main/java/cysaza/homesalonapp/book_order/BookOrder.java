/*
 * Booking screen for one package: onCreate reads the package details from the launching intent,
 * shows the image and name, and renders count, unit price and totals through display.
 * increaseInteger and decreaseInteger change the shared count minteger and call display again,
 * which rewrites total_price and grandTotal. The Next button parses grandTotal, so display must
 * have run in onCreate before any click. Next opens BookCartNext only with a network connection
 * and a total of at least 500, passing the values as string extras, and the delete link opens a
 * confirm dialog whose OK closes the screen.
 */
package cysaza.homesalonapp.book_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class BookOrder extends ActionBarActivity {

    private TextView cal_package_name,cal_count,cal_price,cal_total,all_total;
    private CircleImageView cal_image;
    private Button cart_next;
    /**
     * Number of persons; it starts at 1 and the two buttons keep it at 1 or above.
     */
    int minteger = 1;
    private Toolbar toolbar;
    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;

    private static String TAG = BookOrder.class.getSimpleName();

    /**
     * grandTotal is written only by display, and the Next button parses it, so it stays null until
     * display has run.
     */
    String discount_price,total_price,grandTotal;
    String main_id, package_id,package_name,package_image,user_category;


    // Helper Dialog
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * The dialog's key for the state handler reuses the delete link's view id.
     */
    private static final int ID_STANDARD_DIALOG = R.id.text_delete;
    private LovelySaveStateHandler saveStateHandler = new LovelySaveStateHandler();
    public TextView textDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_order);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Without a logged-in session, logoutUser clears local data and opens the login screen.
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        // connection detector
        cd = new ConnectionDetector(this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Book Now");


        Intent intent = getIntent();

        // All six values are read as String extras; display later parses discount_price as a
        // float, so the caller must pass a numeric string.
        main_id = intent.getStringExtra("main_id");
        package_id = intent.getStringExtra("package_id");
        discount_price = intent.getStringExtra("discount_price");
        package_name = intent.getStringExtra("package_name");
        package_image = intent.getStringExtra("package_image");
        user_category = intent.getStringExtra("user_category");


        all_total = (TextView) findViewById(R.id.all_total);

        cart_next = (Button) findViewById(R.id.cart_next);

        cart_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(BookOrder.this, "Internet Connection Error", "Please connect to working Internet connection", false);
                    // stop executing code by return
                    return;
                }else{
                    // String.valueOf gives totals such as "500.0", which parses back to 500 and
                    // passes, while a total of 499.5 gets the toast.
                    if (Float.parseFloat(grandTotal) < 500){
                        Toast.makeText(BookOrder.this, "Minimum amount is should be 500", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(BookOrder.this, BookCartNext.class);
                        i.putExtra("total_price", grandTotal);
                        i.putExtra("user_category", user_category);
                        i.putExtra("main_id", main_id);
                        i.putExtra("package_id", package_id);
                        i.putExtra("discount_price", discount_price);
                        // The count is sent as the text shown in cal_count, not as the int
                        // minteger.
                        i.putExtra("cal_count", cal_count.getText().toString());
                        startActivity(i);
                    }
                }
            }
        });

        cal_image = (CircleImageView) findViewById(R.id.cal_image);
        // Each whitespace character in the image URL becomes %20 before Picasso loads it, for
        // example "hair spa.jpg" becomes "hair%20spa.jpg".
        String fixurl = package_image.replaceAll("\\s", "%20");
        Picasso.with(getApplicationContext()).load(fixurl).into(cal_image);

        cal_package_name = (TextView) findViewById(R.id.cal_package_name);
        cal_count = (TextView) findViewById(R.id.cal_count);
        cal_price = (TextView) findViewById(R.id.cal_price);
        cal_total = (TextView) findViewById(R.id.cal_total);

        cal_package_name.setText(package_name);
        // Runs only after cal_count, cal_price and cal_total are looked up above, because display
        // writes to all three and also sets grandTotal.
        display(minteger);

        textDelete = (TextView) findViewById(R.id.text_delete);
        textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStandardDialog();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; each call adds one person and redraws the
     * totals.
     */
    public void increaseInteger(View view) {
        if(minteger > 0) {
        minteger = minteger + 1;
        display(minteger);
        }
    }

    public void decreaseInteger(View view) {
        // Stops at 1, so the count never reaches 0.
        if (minteger>1) {
            minteger = minteger - 1;
            display(minteger);

        }
    }

    private void showStandardDialog() {
        // OK finishes this activity without booking; the No button is given no listener.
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
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Rebuilds the count, the price line and both totals from number and discount_price each time;
     * nothing carries over between calls.
     */
    private void display(int number) {
        cal_count.setText("" + number);
        cal_price.setText("₹ " + discount_price + " * " +number );
        // Round the unit price to two decimals before multiplying
        float f = Float.parseFloat(discount_price);
        // Pattern ".##" keeps at most two decimals, for example 199.999 formats to "200" and 12.5
        // to "12.5". With no leading zero, 0.5 becomes ".5", which parseFloat still reads. The
        // symbols are fixed to a dot so that the text parses under any locale.
        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        float roundedPrice = Float.parseFloat(df.format(f));
        // Example: discount_price "199.5" and number 3 give a rounded price of 199.5 and
        // total_price "598.5", while cal_price shows "₹ 199.5 * 3".
        total_price = String.valueOf(number * roundedPrice);

        cal_total.setText("₹ " + total_price);
        grandTotal = total_price;
        all_total.setText("₹ " + grandTotal);
    }
    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    private void logoutUser() {
        // Clears the flag before deleting data, and also empties the cart table through
        // deleteAllProducts before opening the login screen.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(BookOrder.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key; other items go to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
