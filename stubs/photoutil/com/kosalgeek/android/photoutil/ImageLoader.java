// Stand-in for the photoutil library (com.kosalgeek.android.photoutil, not served by any
// registry), written from the app's calls: decodes an image file into a Bitmap.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageLoader {

    private String filePath;
    private int width;
    private int height;

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** Asks for a bitmap scaled down (by powers of two) to about this size. */
    public ImageLoader requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException("No image file at " + filePath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + filePath);
        }
        return bitmap;
    }
}
