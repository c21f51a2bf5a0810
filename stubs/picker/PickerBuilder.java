// Stand-in for the image picker library's builder: the pick is served by the system gallery.
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import picker.model.MediaItem;

public class PickerBuilder {
    // Kept so getPickedItems can copy content:// images into the cache dir.
    private static Context appContext;

    public final PickerConfig config = new PickerConfig();
    private final Activity activity;
    private final Fragment fragment;
    private Intent intent;

    private PickerBuilder(Activity activity, Fragment fragment, Context context) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = context.getApplicationContext();
    }

    public static PickerBuilder create(Activity activity) {
        return new PickerBuilder(activity, null, activity);
    }

    // The result goes to the fragment's onActivityResult.
    public static PickerBuilder create(Fragment fragment) {
        return new PickerBuilder(null, fragment, fragment.requireContext());
    }

    public PickerBuilder prepare() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(config.mediaType.mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiple);
        intent = Intent.createChooser(pick, config.title);
        return this;
    }

    public void startForResult(int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // The picked images as local files; an image that cannot be read is left out.
    public static List<MediaItem> getPickedItems(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        for (Uri uri : uris) {
            if ("file".equals(uri.getScheme())) {
                items.add(new MediaItem(uri.getPath()));
                continue;
            }
            File file = new File(appContext.getCacheDir(), "picked_" + System.nanoTime() + ".jpg");
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                items.add(new MediaItem(file.getPath()));
            } catch (IOException | SecurityException e) {
                file.delete();
            }
        }
        return items;
    }
}
