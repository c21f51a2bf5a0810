// Stand-in for the image picker library's media type.
package picker;

public enum MediaType {
    // Every pick goes on to the cropper, so this picker offers pictures only: "all" is every image type.
    ALL("image/*");

    final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }
}
