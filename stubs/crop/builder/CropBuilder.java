// Stand-in for Android-Image-Cropper's CropImage.ActivityBuilder: one crop's source and options.
package crop.builder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImageActivity;

public class CropBuilder {
    public final CropOptions options = new CropOptions();
    private final Uri source;

    public CropBuilder(Uri source) {
        this.source = source;
    }

    public Intent createIntent(Context context) {
        // Unlike the library's ActivityBuilder, which calls validate() on its options first, this
        // stub never validates, so a non-positive aspect ratio is not rejected here.
        Bundle bundle = new Bundle();
        bundle.putParcelable(CropImageActivity.EXTRA_SOURCE, source);
        bundle.putParcelable(CropImageActivity.EXTRA_OPTIONS, options);
        return new Intent(context, CropImageActivity.class).putExtra(CropImageActivity.EXTRA_BUNDLE, bundle);
    }
}
