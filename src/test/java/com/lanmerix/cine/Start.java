/*
 * Starts the stub server, opens the main activity at a fixed phone size and idles the looper until
 * the movie list has a row. It then renders the whole window into a bitmap and saves it as PNG.
 * Native graphics mode makes the draw produce real pixels, and the qualifiers fix width, height
 * and density, so every run writes an image of the same size.
 */
package com.lanmerix.cine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.server.CineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches the app against the stub server and writes
 * target/screens/main.png of the main screen once the first sync has answered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        CineServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of waitFor is not checked, so after ten seconds the screen is captured as it
        // stands.
        TestUtils.waitFor(() -> {
            RecyclerView rv = activity.findViewById(R.id.peliculas_recycler_view);
            return rv != null && rv.getChildCount() > 0;
        });
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view after layout; ARGB_8888 keeps the alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        // Creates target/screens under the working directory. Quality 100 makes no difference to
        // PNG output, which is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
