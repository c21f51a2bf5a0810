// Stand-in for Android-Image-Cropper's CropImage entry points.
package crop;

import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import crop.builder.CropBuilder;

public final class CropHelper {
    private CropHelper() {
    }

    public static CropBuilder createBuilder(Uri source) {
        return new CropBuilder(source);
    }

    // Null when CropImageActivity returned no data, as when it was cancelled.
    public static CropImageView.CropResult getCropResult(Intent data) {
        return data == null ? null : new CropImageView.CropResult(data.getData(),
                (Exception) data.getSerializableExtra(CropImageActivity.EXTRA_ERROR));
    }
}
