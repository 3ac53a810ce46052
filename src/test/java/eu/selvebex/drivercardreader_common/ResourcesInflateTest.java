/*
 * Walks the generated R.layout and R.menu constants by reflection and inflates each chosen
 * resource through one AppTheme context. It gathers every failure into a single text instead of
 * stopping at the first, so one run names all broken resources at once.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Inflates every layout (activity_*, dialog_*: the library layouts in R have other names) and every
 * menu with the app theme, as the activities and adapters do, so a wrong view class, attribute or
 * resource reference shows up here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesInflateTest {
    @Test
    public void everyLayoutAndMenuInflates() throws Exception {
        // Theme attributes referenced from the layouts resolve only through this AppTheme wrapper
        // around the bare application context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        StringBuilder failures = new StringBuilder();
        for (Field field : R.layout.class.getFields()) {
            // Only layout names with these two prefixes are inflated; every other R.layout field
            // is skipped.
            if (!field.getName().startsWith("activity_") && !field.getName().startsWith("dialog_"))
                continue;
            try {
                // getInt(null) reads the static id. The FrameLayout parent with attachToRoot false
                // builds the root's layout params from its attributes without attaching the view.
                View view = inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                assertTrue(field.getName(), view != null);
            } catch (Exception | Error e) {
                failures.append(field.getName()).append(": ").append(e).append('\n');
            }
        }
        for (Field field : R.menu.class.getFields()) {
            try {
                // The PopupMenu only supplies a Menu and its MenuInflater; the anchor view is
                // never shown.
                PopupMenu popup = new PopupMenu(context, new View(context));
                popup.getMenuInflater().inflate(field.getInt(null), popup.getMenu());
                // A menu that inflates without an item also counts as a failure.
                assertTrue(field.getName(), popup.getMenu().size() > 0);
            } catch (Exception | Error e) {
                failures.append(field.getName()).append(": ").append(e).append('\n');
            }
        }
        // One fail call reports all collected lines, one "name: exception" per broken resource.
        if (failures.length() > 0)
            fail(failures.toString());
    }
}
