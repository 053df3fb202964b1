package com.multiplatform.mashhadfoolad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.multiplatform.model.PostObject;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test (surefire runs it only by name, from start.sh): HomeActivity123
 * under Robolectric against the server replacement on port server.port, reached through the http
 * proxy setting. Prints what the home grid shows and saves the screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("server.port", "18080"));
        HomeActivity123 home = Robolectric.buildActivity(HomeActivity123.class).setup().get();
        AppTest.waitFor(() -> home.loading.getVisibility() != View.VISIBLE && !home.update_refreshing);
        System.out.println("Home grid:");
        for (int i = 0; i < home.gridview.getAdapter().getCount(); i++)
            System.out.println("  " + ((PostObject) home.gridview.getAdapter().getItem(i)).title);
        if (home.error_msg.getVisibility() == View.VISIBLE)
            System.out.println("Message: " + home.error_msg.getText());

        // Android would run the token service that the home screen started.
        Intent token = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMRegistrationIntentService.class, token).create().get().onHandleIntent(token);

        AppTest.idleFor(1000);
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/home.png");
    }
}
