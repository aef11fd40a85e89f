package at.evterel.merrychristmas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The host's part: launches MainActivity as the launcher does and writes a picture of its window. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends DeviceTest {

    @Test
    public void start() throws Exception {
        View window = launch().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
