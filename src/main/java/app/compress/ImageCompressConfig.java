package app.compress;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Settings for ImageCompressor: images are scaled to fit 612 x 816 and saved as JPEG at quality
 * 80 in the app's cache.
 */
public class ImageCompressConfig {
    public Context context;
    /**
     * The bounds an image is scaled to fit; smaller images keep their size.
     */
    public int maxWidth = 612;
    public int maxHeight = 816;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public int quality = 80;
    public String destinationDirectory;
    /**
     * Names come out as prefix, epoch milliseconds, then the lower-cased format name, so JPEG
     * files end in ".jpeg".
     */
    public String fileNamePrefix = "compressed_";

    public static ImageCompressConfig create(Context context) {
        ImageCompressConfig config = new ImageCompressConfig();
        config.context = context;
        // This sits under the app's cache directory, which the system may clear.
        config.destinationDirectory = context.getCacheDir().getPath() + File.separator + "compressed";
        return config;
    }
}
