// Stand-in for the image picker library's config.
package picker;

public class PickerConfig {
    // Theme and subtitle are kept as set; the system gallery that serves the pick draws its own screen.
    public int theme;
    public String title;
    public String subtitle;
    MediaType mediaType = MediaType.ALL;
    boolean multiple;

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }
}
