// Stand-in for uCrop (com.yalantis.ucrop), which is not served: bitmap loading helpers.
package com.yalantis.ucrop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.exifinterface.media.ExifInterface;

import com.yalantis.ucrop.callback.BitmapLoadCallback;
import com.yalantis.ucrop.model.ExifInfo;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoadUtils {
    private BitmapLoadUtils() {}

    /** The largest side a loaded bitmap needs: the screen's diagonal in pixels. */
    public static int calculateMaxBitmapSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // uCrop also caps this diagonal at the largest bitmap a Canvas and OpenGL can take; this
        // stub returns the bare diagonal.
        return (int) Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2));
    }

    /**
     * Decodes the image at input off the main thread, scaled down to about reqWidth x reqHeight and
     * turned upright by its EXIF orientation, then calls back on the main thread.
     */
    public static void decodeBitmapInBackground(final Context context, final Uri input, final Uri output, final int reqWidth,
            final int reqHeight, final BitmapLoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        new Thread(() -> {
            try {
                // uCrop first downloads http and https inputs into the output file and decodes
                // that copy; here every input, remote or not, is opened straight through the
                // ContentResolver.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = resolver.openInputStream(input)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    throw new IOException("Cannot decode " + input);
                }
                int sample = 1;
                while (options.outWidth / (sample * 2) >= Math.max(reqWidth, 1)
                        || options.outHeight / (sample * 2) >= Math.max(reqHeight, 1)) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                Bitmap bitmap;
                try (InputStream in = resolver.openInputStream(input)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap == null) {
                    throw new IOException("Cannot decode " + input);
                }
                int orientation;
                try (InputStream in = resolver.openInputStream(input)) {
                    orientation = new ExifInterface(in).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                int degrees = degrees(orientation);
                int translation = translation(orientation);
                if (degrees != 0 || translation != 1) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(degrees);
                    matrix.postScale(translation, 1);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                final Bitmap result = bitmap;
                final ExifInfo exif = new ExifInfo(orientation, degrees, translation);
                final String inputPath = "file".equals(input.getScheme()) ? input.getPath() : input.toString();
                final String outputPath = output == null ? null : output.getPath();
                main.post(() -> callback.onBitmapLoaded(result, exif, inputPath, outputPath));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    private static int degrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    private static int translation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return -1;
            default:
                return 1;
        }
    }
}
