// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): only the nested types the
// app names; CropImageActivity crops without showing the view.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        ON
    }

    // What CropImageActivity returned: the cropped image's file Uri, or the error of a failed crop.
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
