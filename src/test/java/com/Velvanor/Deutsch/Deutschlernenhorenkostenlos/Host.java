/*
 * Shared helpers for the Robolectric tests. A MockWebServer answers the app's catalog and audio
 * requests on the port named by base_url. Builders produce the catalog JSON. A wait loop runs the
 * main looper while real time passes. Tests set catalog, call serve in setUp and shutdown in
 * tearDown, then use waitUntil so that replies arriving on other threads reach the UI. The
 * category fields of the JSON follow CategoryModel's serialized names.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in tests: the app's server, played by a MockWebServer at the address that the
 * app's resources name, and the main looper run, its clock following the real one, until the app has what it waits for.
 */
public final class Host {
    /**
     * volatile because the dispatcher reads it on the server's thread, while tests may replace it
     * on their own thread.
     */
    public static volatile String catalog = catalog();
    public static final byte[] AUDIO = "RIFF audio bytes".getBytes();

    public static String catalog() {
        // Two categories of two lessons each: category 1 holds lessons 1 and 2 and category 2
        // holds 3 and 4, matching the ids the tests look up.
        return "{\"data\":[{\"id\":1,\"name\":\"Begrüßung\",\"data\":[" + lesson(1, "Hallo") + "," + lesson(2, "Guten Morgen")
                + "]},{\"id\":2,\"name\":\"Im Café\",\"data\":[" + lesson(3, "Bestellen") + "," + lesson(4, "Bezahlen") + "]}]}";
    }

    static String lesson(int id, String name) {
        // The text field is HTML; LessonsTest expects it shown without tags, for example "Hallo
        // text" for the lesson named Hallo.
        return "{\"AudioId\":" + id + ",\"name\":\"" + name + "\",\"text\":\"<p><b>" + name + "</b> text</p>\",\"audioLink\":\""
                + audioLink(id) + "\"}";
    }

    public static String audioLink(int id) {
        // Relies on base_url ending in a slash, for example base_url + "audio/3.wav" for id 3; the
        // dispatcher's /audio/ check matches only if base_url has no path below the root.
        return baseUrl() + "audio/" + id + ".wav";
    }

    static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.base_url);
    }

    /** Serves Host.catalog at IApi's path and AUDIO for the lessons' links; a link of lesson 4 is missing. */
    public static MockWebServer serve() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes any query string, so only the bare catalog path matches here.
                if (request.getPath().equals("/api/catalog")) {
                    return new MockResponse().setBody(catalog);
                }
                // Every /audio/ path except those beginning /audio/4 gets AUDIO, so lesson 4's
                // download ends in 404 and tests can check that nothing is recorded for it.
                if (request.getPath().startsWith("/audio/") && !request.getPath().startsWith("/audio/4")) {
                    return new MockResponse().setBody(new Buffer().write(AUDIO));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Binds to localhost on base_url's port so that the app reaches it with its resources
        // unchanged; start fails if the port is still taken.
        server.start(InetAddress.getByName("localhost"), Uri.parse(baseUrl()).getPort());
        return server;
    }

    /**
     * Idles the looper once, then loops: check the condition, sleep 10 ms of real time so that
     * background threads progress, then advance the looper's clock 10 ms and run what is due.
     * Throws AssertionError after about 10 s of real time.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static void pressBack(Activity activity) {
        // Down then up, as one key press, so the activity's Back handling runs; idling afterwards
        // runs whatever the press posted to the main looper.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
