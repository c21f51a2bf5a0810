package app.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shrinks an image to fit a size and re-encodes it, writing a new file and leaving the source as
 * it is.
 */
public class ImageCompressor {

    private static final String TAG = ImageCompressor.class.getSimpleName();

    /**
     * Scales the image at uri down, keeping its proportions, until it fits maxWidth x maxHeight
     * (smaller images keep their size), and saves it in the given format and quality as
     * fileNamePrefix + time in destinationDirectory. If the image cannot be read or written, the
     * source file is returned so that it is used as it is.
     */
    public static File compress(Context context, Uri uri, int maxWidth, int maxHeight, Bitmap.CompressFormat compressFormat,
                                int quality, String destinationDirectory, String fileNamePrefix) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the width and height; no pixels are decoded.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Decoding at a power-of-two sample size first keeps a large photo from filling the
            // memory; the exact fit is scaled afterwards.
            options.inSampleSize = 1;
            // The sample size doubles only while both halved sides still reach the bounds. For
            // example, 4000 x 3000 against 612 x 816 stops at 2, which decodes 2000 x 1500.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // The first stream was consumed by the bounds pass, so the image is opened again.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // Continuing the example, min(612/2000, 816/1500) = 0.306 gives 612 x 459. Capping at
            // 1 keeps small images from being enlarged.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            File directory = new File(destinationDirectory);
            directory.mkdirs();
            // mkdirs returns false when the directory already exists, so its result is not
            // checked.
            File file = new File(directory, fileNamePrefix + System.currentTimeMillis() + "." + compressFormat.name().toLowerCase());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(compressFormat, quality, out);
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "compress: " + uri, e);
            return new File(uri.getPath());
        }
    }
}
