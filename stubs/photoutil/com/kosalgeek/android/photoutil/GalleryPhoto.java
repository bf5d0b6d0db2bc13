// Stand-in for the photoutil library (com.kosalgeek.android.photoutil, not served by any
// registry), written from the app's calls: opens the gallery and turns the picked image into a
// file the app can load.
package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryPhoto {

    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    /** An intent that lets the user pick one image. */
    public Intent openGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * The path of a file holding the picked image: the file itself for a file:// uri, otherwise a
     * copy of the content in the cache dir. Null when there is no uri or it cannot be read.
     */
    public String getPath() {
        if (photoUri == null) {
            return null;
        }
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        File copy = new File(context.getCacheDir(), "photo_" + System.nanoTime());
        try (InputStream in = context.getContentResolver().openInputStream(photoUri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }
}
