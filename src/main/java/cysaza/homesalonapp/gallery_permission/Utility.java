/*
 * Decides whether the app may read external storage and, when it may not, starts the Android
 * runtime permission request, whose answer arrives later in the calling activity.
 */
package cysaza.homesalonapp.gallery_permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Runtime permission to read the gallery. The callers handle the answer in
 * onRequestPermissionsResult under request code 123.
 */
public class Utility {

    /**
     * The same value must be compared against in the caller's onRequestPermissionsResult to
     * recognise this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * True when the gallery may be read now; otherwise asks for the permission (after a short
     * explanation if the user has refused before) and returns false.
     */
    public static boolean checkPermission(final Context context) {
        // Below Marshmallow (API 23) permissions are granted at install time, so there is nothing
        // to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The context is cast to Activity here and in both request calls, so callers must pass an
        // Activity or a ClassCastException follows.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setCancelable(true);
            alertBuilder.setTitle("Permission necessary");
            alertBuilder.setMessage("External storage permission is necessary to choose a photo");
            alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The request starts only when the user taps the positive button; cancelling
                    // the dialog leaves no request pending.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            });
            alertBuilder.create().show();
        } else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
        // Both request paths return false, even if the user grants the permission moments later,
        // so the caller must continue from the result callback.
        return false;
    }
}
