/*
 * Runs the app once under Robolectric against the server in stubs/server, then prints the title
 * and category rows and saves a picture of the screen to target/start.png. The server runs as a
 * separate java process on the port taken from base_url. The code polls that port until it accepts
 * connections and destroys the process in finally, whatever happens. In between, the main looper
 * advances in 10 ms steps until rows appear or the error layout shows.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric, its host here, against the stand-in server in
 * stubs/server. It does the host's part only: starts the server, builds and resumes the launcher
 * activity, runs the main looper until the server has answered, prints the title and the rows on
 * the screen, saves the screen as target/start.png and stops the server.
 * Run from the project's root: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port is read from base_url so that the server listens where the app will connect; a
        // URL without an explicit port gives -1.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        // The java launcher runs Server.java directly in source-file mode, and inheritIO sends the
        // server's output to this process's console.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/Server.java",
                String.valueOf(port)).inheritIO().start();
        try {
            waitForServer(port);
            // setup takes the activity through create, start, post-create, resume and visible, so
            // its catalog request is already under way.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView rows = activity.findViewById(R.id.recyclerView);
            View error = activity.findViewById(R.id.ll_errorLayout);
            // At most 3000 steps of 10 ms, about 30 s. Each step sleeps in real time so that the
            // network thread can receive its reply, then advances the looper's clock by the same
            // 10 ms to run what has been posted.
            for (int i = 0; i < 3000 && rows.getChildCount() == 0 && error.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }

            System.out.println("Title: " + activity.getTitle());
            for (int i = 0; i < rows.getChildCount(); i++) {
                // The cast assumes that the root view of each category row is a TextView.
                System.out.println("Row: " + ((TextView) rows.getChildAt(i)).getText());
            }
            if (error.getVisibility() == View.VISIBLE) {
                System.out.println("Error: " + ((TextView) activity.findViewById(R.id.tv_errorMessage)).getText());
            }

            View screen = activity.getWindow().getDecorView();
            // Native graphics mode makes draw produce real pixels; the decor view was already laid
            // out by setup, so its width and height give the screen size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            // Runs even if waiting, reading or drawing throws, so the server process never
            // outlives the run.
            server.destroy();
        }
    }

    /**
     * Tries to connect up to 300 times, 100 ms apart, for about 30 s in all; a successful connect
     * closes the socket at once and returns.
     */
    private static void waitForServer(int port) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }
}
