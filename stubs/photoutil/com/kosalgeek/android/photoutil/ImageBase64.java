// Stand-in for the photoutil library (com.kosalgeek.android.photoutil, not served by any
// registry), written from the app's calls: a Bitmap as Base64 JPEG text for upload.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageBase64 {

    /** The bitmap compressed as JPEG and Base64-encoded; "" for a null bitmap. */
    public static String encode(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
