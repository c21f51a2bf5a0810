package ui.photo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.elrafen.infi.R;

/**
 * Shows a picture full screen over the window of the tapped view as soon as it is built. A tap on
 * the picture closes it.
 */
public class PhotoPopup extends PopupWindow implements View.OnClickListener {

    public PhotoPopup(Context context, View anchor, String url) {
        // Inflated with no parent, so the layout root's own size is ignored and the popup's
        // MATCH_PARENT applies. The final true makes it focusable, so back dismisses it.
        super(LayoutInflater.from(context).inflate(R.layout.photo_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView photo = getContentView().findViewById(R.id.photo);
        photo.setOnClickListener(this);
        Glide.with(context).load(url).into(photo);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
