package app.map.cluster;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables, each set to this drawable's bounds, in one image: a single drawable
 * fills it, more are shrunk to half size in a two by two grid, row by row.
 */
public class MultiDrawable extends Drawable {
    public final List<Drawable> drawables;

    public MultiDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        // Drawables after the fourth are not drawn.
        for (int i = 0; i < Math.min(4, drawables.size()); i++) {
            canvas.save();
            if (drawables.size() > 1) {
                // Cell i sits in column i % 2 and row i / 2. For example, i = 3 moves to (width/2,
                // height/2), the bottom-right cell.
                canvas.translate(i % 2 * width / 2f, i / 2 * height / 2f);
                // Scaling after the translate halves each drawable within its own cell.
                canvas.scale(.5f, .5f);
            }
            drawables.get(i).draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Cells may stay empty, as the fourth does with three drawables, so the image is not
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
