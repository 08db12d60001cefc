/*
 * Launches the home screen under Robolectric with native graphics, draws its decor view into a
 * bitmap, saves the bitmap as a PNG and prints the tree of visible views. print walks the content
 * view depth-first. It names each view by its resource entry name, or by its class when it has no
 * id, adds a TextView's text after the name, and indents each level by two more spaces.
 */
package com.obmeto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: launches the home screen as the launcher does, writes its picture to
 * target/home.png and prints what it shows. Run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending tasks, such as posted layouts and callbacks, before the
        // screen is drawn.
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // there; otherwise FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen (picture in target/home.png):");
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // Hidden and gone views are skipped together with everything beneath them.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            // A view without an id returns View.NO_ID, which is -1, so the check for a value above
            // 0 tells the two cases apart.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            System.out.println(indent + id + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
            if (view instanceof ViewGroup) {
                print((ViewGroup) view, indent + "  ");
            }
        }
    }
}
