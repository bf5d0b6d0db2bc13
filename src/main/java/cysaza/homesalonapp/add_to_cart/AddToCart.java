/*
 * Shows the shopping cart screen. On creation it loads every cart row from the local cart database
 * into a list that the RecyclerView adapter shares, sums the stored row totals into grandTotal and
 * the total label, and hides the checkout bar when the cart is empty. The inner adapter lets the
 * user change a row's person count, which writes the new count and line total back through the
 * cart database and recomputes the grand total. It also lets the user delete a row, which removes
 * it from the database and restarts this activity so the list and total are rebuilt. The checkout
 * button checks connectivity and a minimum total before passing grandTotal on to AddtoCartNext.
 */
package cysaza.homesalonapp.add_to_cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.add_to_cart.model.CartProduct;
import cysaza.homesalonapp.login_register.CouponCode;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;
import cysaza.homesalonapp.network.AlertDialogManager;
import cysaza.homesalonapp.network.ConnectionDetector;
import cysaza.homesalonapp.volley.AppController;

public class AddToCart extends ActionBarActivity {
    private static String TAG = AddToCart.class.getSimpleName();
    private TextView volly_error,all_total;
    private Button cart_next;
    /**
     * Shared by reference with CartPackageAdapter, so rows that allCartData adds here or the
     * adapter removes are exactly what the RecyclerView shows.
     */
    private List<CartProduct> cartProductList = new ArrayList<CartProduct>();
    /**
     * Static, so it outlives this activity and is shared with any other class that reads it; rows
     * are appended to it each time allCartData runs.
     */
    public static List<CartProduct> cartList = new ArrayList<CartProduct>();
    private ProgressDialog pDialog;
    private int count = 0;
    private Toolbar toolbar;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;
    private FrameLayout layout_cart_next;
    private SessionManager session;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    CouponCode codeSession;
    /**
     * The cart total as text, written only by allTotal; onCreate calls allTotal before the button
     * can be pressed, so the click handler always has a value to parse.
     */
    String grandTotal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_cart);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        codeSession= new CouponCode(getApplicationContext());
        // A logged-out user is sent to the login screen, and the stored user and cart rows are
        // cleared first.
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        cd = new ConnectionDetector(AddToCart.this);

        volly_error = (TextView)findViewById(R.id.volly_errors);
        layout_cart_next = (FrameLayout)findViewById(R.id.layout_cart_next);

        all_total = (TextView)findViewById(R.id.all_total);
        cart_next = (Button)findViewById(R.id.cart_next);
        cart_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, an alert is shown and the cart screen stays open.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(AddToCart.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                    return;
                } else {

                    // Collects each row's user category so the minimum-amount rule can be skipped
                    // when any row is a membership card package.
                    List<AddProduct> products = db_cart.getAllProducts();
                    ArrayList<String> userCategoryList = new ArrayList<String>();
                    for (AddProduct pro : products) {
                        String userCategory = pro.getUser_category();
                        userCategoryList.add(userCategory);
                    }
                    // grandTotal holds the value formatted by allTotal, e.g. "750.0".
                    float checkTotal= Float.parseFloat(grandTotal);
                    // Membership card packages skip the minimum order amount
                    if (!(userCategoryList.contains("meb_card_package"))){
                        // The category match is an exact string comparison. Example: a total of
                        // 450.0 only shows the toast and stays here, while 500.0 or more opens
                        // AddtoCartNext with the total in the "total_price" extra.
                        if (checkTotal < 500){
                            Toast.makeText(AddToCart.this,"Minimum amount is should be 500",Toast.LENGTH_SHORT).show();

                        }else {
                            Intent i = new Intent(AddToCart.this, AddtoCartNext.class);
                            i.putExtra("total_price",grandTotal);
                           startActivity(i);
                        }
                    }else {
                        Intent i = new Intent(AddToCart.this, AddtoCartNext.class);
                        i.putExtra("total_price",grandTotal);
                        startActivity(i);
                    }
                }
            }
        });


        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Cart");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_add_to_cart);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the same list object that allCartData fills, so no copy is needed for
        // the rows to appear.
        mAdapter = new CartPackageAdapter(AddToCart.this,cartProductList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);


        // cartProductList is still empty here, so this empties the static cartList before
        // allCartData fills it again, which stops earlier visits from leaving duplicate rows.
        cartList.retainAll(cartProductList);
        // Order matters: allCartData runs after the adapter is attached because it calls
        // notifyDataSetChanged on it, and allTotal sets grandTotal, which the checkout click
        // handler parses.
        allCartData();
        allTotal();




    }

    /**
     * Reads every row from the cart database and turns each into a CartProduct that is appended to
     * both the adapter's list and the static cartList. An empty table instead hides the checkout
     * bar, shows "No item in cart" and clears any saved coupon through CouponCode.
     */
    private void allCartData() {

        List<AddProduct> products = db_cart.getAllProducts();
       if (products.isEmpty()){
           layout_cart_next.setVisibility(View.GONE);
           volly_error.setVisibility(View.VISIBLE);
           volly_error.setText("No item in cart");
           codeSession.clearCoupon();
       }else {
           layout_cart_next.setVisibility(View.VISIBLE);
           volly_error.setVisibility(View.GONE);
           for (AddProduct pro : products) {
               CartProduct cart = new CartProduct(
                       pro.getPackage_id(),
                       pro.getPackage_name(),
                       pro.getPackage_price(),
                       pro.getPackage_image(),
                       pro.getUser_category(),
                       pro.getMain_id(),
                       pro.getCount_person(),
                       pro.getTotal_amount()
               );
               // The same object goes into both lists, so count changes the adapter makes on it
               // later are visible through cartList too.
               cartProductList.add(cart);
               cartList.add(cart);
           }
           // One full refresh after the loop, since the rows were appended outside the adapter.
           mAdapter.notifyDataSetChanged();
       }

    }


    /**
     * Sums the stored total_amount of every cart row rather than the values shown in the adapter,
     * so a count change only counts once the adapter has written it to the database. Example: rows
     * with totals 750.0 and 120.5 give 870.5, shown after the rupee sign.
     */
    private void allTotal(){
        List<AddProduct> products = db_cart.getAllProducts();
        List<Float> list_total = new ArrayList<Float>();

        for (AddProduct pro : products) {
            float total = pro.getTotal_amount();
            list_total.add(total);
        }
        float sum =  AddToCart.ListUtil.sum(list_total);
        // The ".##" pattern drops the leading zero for values under 1, e.g. "0.5" prints as ".5";
        // Float.parseFloat still reads it. The symbols are fixed to a dot so that it parses under any locale.
        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
        // Round-tripping through the format limits the total to at most two decimal places before
        // it becomes grandTotal; for 123.456 the formatted string is "123.46".
        float finalSum = Float.parseFloat(df.format(sum));
        grandTotal= String.valueOf(finalSum);
        all_total.setText("\u20B9 " + grandTotal);
    }


    /**
     * Clears the login flag, the user table and every cart row, then replaces this screen with
     * LoginActivity.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();
        // Launching the login activity
        Intent intent = new Intent(AddToCart.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem menuItem = menu.findItem(R.id.testAction);
        // The badge number is worked out inside buildCounterDrawable from cartProductList; the
        // value passed in is used as is only when that list is empty.
        menuItem.setIcon(buildCounterDrawable(count, R.drawable.ic_cart));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow acts like the back button, returning to the previous screen.
            super.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    /**
     * Inflates the counter layout over the given background and writes the cart row count into its
     * badge, or hides the badge when the count is zero. It then measures and lays out the view at
     * its natural size and copies its drawing cache into a bitmap, since a menu icon has to be a
     * Drawable rather than a View.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(AddToCart.this);
        View view = inflater.inflate(R.layout.counter_menuitem_layout, null);
        view.setBackgroundResource(backgroundImageId);

        final TextView textView =(TextView)view.findViewById(R.id.count);

        // The loop leaves count equal to cartProductList.size(), e.g. 3 for three rows; with no
        // rows, count keeps the value passed in.
        for (int i=0; i < cartProductList.size(); i++){
            count = i+1;

        }

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            textView.setText("" + count);
        }

        // UNSPECIFIED specs let the layout take its wrap size; without measure and layout the view
        // has zero size and the drawing cache would hold no image.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // createBitmap copies the cache, so the bitmap stays usable after the cache is disabled on
        // the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Binds cart rows to a shared list (the activity's cartProductList), so removing items here
     * also changes what the activity sees.
     */
    public class CartPackageAdapter extends RecyclerView.Adapter<CartPackageAdapter.ViewHolder> {
        private Context context;
        private List<CartProduct> cartProductsItems;
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        /**
         * The dialog id and saveStateHandler together let LovelyStandardDialog keep its state
         * under that key.
         */
        private static final int ID_STANDARD_DIALOG = R.id.text_delete;
        private LovelySaveStateHandler saveStateHandler = new LovelySaveStateHandler();

        public CartPackageAdapter(Context context, List<CartProduct> cartProductsItems) {
            this.context = context;
            this.cartProductsItems = cartProductsItems;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CartPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_to_cart_row, parent, false);
            return new CartPackageAdapter.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final CartPackageAdapter.ViewHolder holder, final int position) {
            // Each bind reads the row at position and attaches fresh click listeners that capture
            // this row and this holder.
            final CartProduct cartProduct_List = cartProductsItems.get(position);
            holder.cart_package_id.setText(cartProduct_List.getCart_package_id());
            holder.cart_user_category.setText(cartProduct_List.getCart_user_category());
            holder.cart_main_id.setText(cartProduct_List.getCart_main_id());

            holder.cart_package_name.setText(cartProduct_List.getCart_package_name());

            // A bare image folder URL means the package has no image
            if (cartProduct_List.getCart_package_image().equals("http://shop.example/administrator/images/services/")){
                Picasso.with(context)
                        .load(R.drawable.choose_client_wallpaper)
                        .into(holder.cart_package_image);
            }else {
                Picasso.with(context)
                        .load(cartProduct_List.getCart_package_image())
                        .into(holder.cart_package_image);
            }


            // A price string of exactly "0.0" hides the plus and minus controls, so such a row's
            // count cannot be changed.
            if (cartProduct_List.getCart_package_price().equals("0.0")){
                holder.relativeUpDownPrice.setVisibility(View.GONE);
            }else {
                holder.relativeUpDownPrice.setVisibility(View.VISIBLE);
            }

            holder.textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStandardDialog();
                }

                private void showStandardDialog() {
                    new LovelyStandardDialog(context)
                            .setTopColorRes(R.color.indigo)
                            .setButtonsColorRes(R.color.darkDeepOrange)
                            .setIcon(R.drawable.ic_delete_forever)
                            .setTitle(R.string.rate_title)
                            .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                            .setMessage(R.string.rate_message)
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // deleteProduct matches on package_id, so every cart row with
                                    // this id is removed from the database.
                                    db_cart.deleteProduct(new AddProduct(cartProduct_List.getCart_package_id()));
                                    cartProductsItems.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, cartProductsItems.size());
                                    // Restarting the activity rebuilds the list and the grand
                                    // total from the database; the notify calls above only update
                                    // the current screen until finish runs.
                                    startActivity(new Intent(context,AddToCart.class));
                                    finish();

                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            });

            // The line total is price times persons. For example, price "250.0" and 2 persons show
            // "250.0 * 2" and a total of 500.0. The price string must parse as a float, or this
            // bind throws NumberFormatException.
            holder.cart_package_count.setText("" + cartProduct_List.getCart_count_person());
            holder.cart_package_price.setText("\u20B9 " +cartProduct_List.getCart_package_price()
            + " * " +cartProduct_List.getCart_count_person());
            String sum ="\u20B9 " +String.valueOf(Float.parseFloat(cartProduct_List.getCart_package_price())*cartProduct_List.getCart_count_person());
            holder.cart_package_total.setText(sum);
            // minteger is the holder's working count, reset from the row on every bind so a
            // recycled holder does not keep another row's count.
            holder.minteger = cartProduct_List.getCart_count_person();
            holder.cal_max.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments only from a count above zero; e.g. 2 becomes 3, and for price
                    // 250.0 the line total becomes 750.0.
                    if (holder.minteger > 0) {
                        holder.minteger++;
                        cartProduct_List.setCart_count_person(holder.minteger);
                        holder.cart_package_count.setText("" + holder.minteger);
                        holder.cart_package_price.setText("\u20B9 " +cartProduct_List.getCart_package_price()
                                + " * " + holder.minteger);
                        String sum ="\u20B9 " +String.valueOf(Float.parseFloat(cartProduct_List.getCart_package_price())*holder.minteger);
                        holder.cart_package_total.setText(sum);

                        // The rupee sign is a single char followed by one space, so substring(2)
                        // turns "₹ 750.0" into "750.0" for parsing.
                        String cartPrice = sum.substring(2);
                        String cartTotalPrice = cartPrice.trim();
                        float f= Float.parseFloat(cartTotalPrice);

                        // Same two-decimal rounding as allTotal, applied to this row's line total
                        // before it is stored.
                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                        float totalPrice = Float.parseFloat(df.format(f));
                        // Upserts by package_id: the existing row gets the new count and total, so
                        // allTotal, which reads the database, sees the change.
                        db_cart.addAllProduct(new AddProduct(
                                cartProduct_List.getCart_package_id(),
                                cartProduct_List.getCart_package_name(),
                                cartProduct_List.getCart_package_price(),
                                cartProduct_List.getCart_package_image(),
                                cartProduct_List.getCart_user_category(),
                                cartProduct_List.getCart_main_id(),
                                holder.minteger,
                                totalPrice
                        ));
                        // Refreshes grandTotal and the total label at once, without rebuilding the
                        // list.
                        allTotal();
                    }
                }
            });

            holder.cal_min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The floor is 1, so the minus control never lowers a count below one person;
                    // at 1, nothing changes and nothing is written.
                    if (holder.minteger > 1) {
                        holder.minteger--;
                        cartProduct_List.setCart_count_person(holder.minteger);
                        holder.cart_package_count.setText("" + holder.minteger);
                        holder.cart_package_price.setText("\u20B9 " +cartProduct_List.getCart_package_price()
                                + " * " + holder.minteger);
                        String sum ="\u20B9 " +String.valueOf(Float.parseFloat(cartProduct_List.getCart_package_price())*holder.minteger);
                        holder.cart_package_total.setText(sum);

                        String cartPrice = sum.substring(2);
                        String cartTotalPrice = cartPrice.trim();
                        float f= Float.parseFloat(cartTotalPrice);



                        DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
                        float totalPrice = Float.parseFloat(df.format(f));
                        // Same upsert as the plus path, keeping the stored total in step with the
                        // count shown.
                        db_cart.addAllProduct(new AddProduct(
                                cartProduct_List.getCart_package_id(),
                                cartProduct_List.getCart_package_name(),
                                cartProduct_List.getCart_package_price(),
                                cartProduct_List.getCart_package_image(),
                                cartProduct_List.getCart_user_category(),
                                cartProduct_List.getCart_main_id(),
                                holder.minteger,
                                totalPrice
                        ));
                        allTotal();
                    }
                }
            });


        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return cartProductsItems.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding only sets values and
         * listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView cart_package_id,cart_package_total,cal_min,cal_max,cart_user_category,cart_package_count,cart_main_id,textDelete;
            public TextView cart_package_name,cart_package_price;
            public CircleImageView cart_package_image;
            int minteger;
            RelativeLayout relativeUpDownPrice;
            public ViewHolder(View itemView) {
                super(itemView);
                cart_package_id = (TextView) itemView.findViewById(R.id.cart_package_id);
                cart_user_category = (TextView) itemView.findViewById(R.id.cart_user_category);
                cart_main_id = (TextView) itemView.findViewById(R.id.cart_main_id);
                cart_package_name = (TextView) itemView.findViewById(R.id.cart_package_name);
                cart_package_price = (TextView) itemView.findViewById(R.id.cart_package_price);
                cart_package_image = (CircleImageView) itemView.findViewById(R.id.cart_package_image);
                textDelete = (TextView) itemView.findViewById(R.id.text_delete);
                cal_min = (TextView)itemView.findViewById(R.id.cal_min);
                cal_max = (TextView)itemView.findViewById(R.id.cal_max);
                cart_package_count = (TextView)itemView.findViewById(R.id.cart_package_count);
                cart_package_total = (TextView)itemView.findViewById(R.id.cart_package_total);
                relativeUpDownPrice=(RelativeLayout)itemView.findViewById(R.id.relativeUpDownPrice);
            }
        }
    }


    /**
     * Float sum helper used by allTotal.
     */
    public static class ListUtil {
        /*
         * return sum of list items
         */
        public static float sum(List<Float> list) {
            float sum = 0;
            // A null or empty list gives 0. Each element is unboxed, so a null element throws
            // NullPointerException.
            if (null != list && list.size() >= 1) {
                for (Float i : list) {
                    sum += i;
                }
            }
            return sum;
        }

    }


}
