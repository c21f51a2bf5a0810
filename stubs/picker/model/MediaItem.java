// Stand-in for the image picker library's picked item.
package picker.model;

public class MediaItem {
    // Path of a local file holding the picked image.
    public final String path;

    public MediaItem(String path) {
        this.path = path;
    }
}
