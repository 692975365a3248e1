package com.velrelor.candypro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.velrelor.candypro.activity.MainActivity;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): the host's part only. Launches MainActivity as a device would, with the
 * server stand-in running and storage granted, lets it settle and prints the texts on screen; in
 * Robolectric's native graphics mode (x86) it also saves target/start.png.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> texts(main).contains("The Roman Road"));
        advance(1000);
        System.out.println(texts(main));
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View decor = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The host runs no frames, so the removed splash's fade-out would never end.
            ((ViewGroup) decor).clearDisappearingChildren();
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        }
    }
}
