package cysaza.homesalonapp.login_register;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Holds a single coupon code and price pair in its own private preferences file. Saving again
 * overwrites the previous pair.
 */
public class CouponCode {

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "CouponCode";

    // All Shared Preferences Keys

    // Coupon code (make variable public to access from outside)
    public static final String KEY_COUPON_CODE = "couponCode";

    // Coupon price (make variable public to access from outside)
    public static final String KEY_COUPON_PRICE = "couponPrice";

    // Constructor
    public CouponCode(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every save and clear call.
        editor = pref.edit();
    }

    /**
     * Store coupon code and price
     * */
    public void saveCoupon(String couponCode, String couponPrice){
        // Storing coupon code in pref
        editor.putString(KEY_COUPON_CODE, couponCode);

        // Storing coupon price in pref
        editor.putString(KEY_COUPON_PRICE, couponPrice);

        // commit changes
        editor.commit();
    }

    /**
     * Get stored coupon data
     * */
    public HashMap<String, String> getCouponDetails(){
        // Either value is null when nothing has been saved yet, or after clearCoupon().
        HashMap<String, String> coupon = new HashMap<String, String>();
        // coupon code
        coupon.put(KEY_COUPON_CODE, pref.getString(KEY_COUPON_CODE, null));

        // coupon price
        coupon.put(KEY_COUPON_PRICE, pref.getString(KEY_COUPON_PRICE, null));

        return coupon;
    }

    /**
     * Clear stored coupon details
     * */
    public void clearCoupon(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear() empties the whole "CouponCode" file, so both keys are removed together.
        editor.commit();
    }

}
