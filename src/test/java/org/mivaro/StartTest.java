/*
 * Launches the app at LauncherActivity under Robolectric with native graphics and checks that it
 * leads to the walkthrough, whose title must read Welcome. The launcher gets Robolectric's full
 * setup, the inherited follow helper is given it and the expected class, and save renders the
 * screen reached to a PNG file whose length must be above zero.
 */
package org.mivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.LauncherActivity;
import org.mivaro.activity.WalkthroughActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the app opens at LauncherActivity as its users open it; a first run shows the walkthrough. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void firstRunOpensTheWalkthrough() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WalkthroughActivity walkthrough = follow(launcher, WalkthroughActivity.class);
        System.out.println("Opened: " + walkthrough.getClass().getName());
        File picture = save(walkthrough, "start.png");
        System.out.println("Picture: " + picture.getAbsolutePath());
        assertEquals("Welcome", ((TextView) walkthrough.findViewById(R.id.walkthrough_title)).getText().toString());
        assertTrue(picture.length() > 0);
    }

    /**
     * Renders the window's whole decor view at a fixed 480 by 800 pixels into an ARGB bitmap and
     * writes it as a PNG to target/name, relative to the working directory, overwriting any older
     * file; that folder must already exist, or FileOutputStream throws.
     */
    static File save(Activity activity, String name) throws Exception {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        // Measuring and then laying out must come before drawing, since a view that was never laid
        // out has no size and would draw nothing.
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
