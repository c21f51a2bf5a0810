package support;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrafen.infi.ui.appStart.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, then the app from MainActivity as a
 * phone would, follows the screen it opens, and prints that screen's texts and controls. Not a
 * test: surefire runs it only when named (-Dtest=AppStart).
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        System.out.println("Stand-in server: " + server.getBaseUrl());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity must start a screen during setup; with no started intent, classOf fails on
        // the null intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        long settled = System.currentTimeMillis() + 2000;
        // The waitUntil loop keeps running the main looper for the whole two seconds, well inside
        // its 15-second limit.
        waitUntil(() -> System.currentTimeMillis() > settled);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (title \"" + screen.getTitle() + "\")");
        print(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children, since the return
        // comes before the walk over children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        // EditText is checked first because it is also a TextView; an empty field is still printed
        // with its hint.
        if (view instanceof EditText) {
            line = "field \"" + ((EditText) view).getText() + "\" hint \"" + ((EditText) view).getHint() + "\"";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = (view.isClickable() ? "button \"" : "text \"") + ((TextView) view).getText() + "\"";
        } else if (view instanceof RecyclerView) {
            line = "list of " + ((RecyclerView) view).getAdapter().getItemCount() + " rows";
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            line = "control " + view.getClass().getSimpleName();
        }
        if (line != null) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the printout is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
