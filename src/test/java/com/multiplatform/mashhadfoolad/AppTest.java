/*
 * Base for app tests: each test gets a MockWebServer that the JVM's http proxy settings point at,
 * so the app's requests to its named hosts reach it. A dispatcher parses each posted form, records
 * it in posts, and answers with the body stored in answers under the form's num. Helpers wait on
 * the main looper, advance its clock, and follow started activities.
 */
package com.multiplatform.mashhadfoolad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.multiplatform.helper.OfflineHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against a MockWebServer that the app's named hosts reach through the JVM's http
 * proxy setting. answers maps a request's num to the body the server gives back; posts records
 * every form the app posts, with its address under "url".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    MockWebServer server;
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Written from the server's thread and read from the test thread, hence the concurrent
     * collections.
     */
    final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Forces the offline helper to open a database for this test's application.
        OfflineHelper.database = null;
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only POSTs are recorded; anything else gets a 404.
                if (!request.getMethod().equals("POST"))
                    return new MockResponse().setResponseCode(404);
                Map<String, String> form = new HashMap<>();
                // Keys are kept as sent; only values are URL-decoded, and a pair without "=" maps
                // to an empty string.
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                // Through a proxy the request line carries the full address, so "url" holds it; a
                // form field named url is overwritten.
                form.put("url", request.getRequestLine().split(" ")[1]);
                posts.add(form);
                String answer = answers.get(form.get("num"));
                // A num with no entry in answers gets an empty 404 body, which the screens treat
                // as no answer.
                return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Plain-http requests from this JVM now go through the mock server's port.
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** The server goes away: every request of the app fails to connect. */
    void noServer() throws IOException {
        server.shutdown();
    }

    /** The form posted with this num, waiting for it. */
    Map<String, String> posted(String num) {
        // Polls until the app has posted this num, then returns the first such form.
        waitFor(() -> posts.stream().anyMatch(p -> num.equals(p.get("num"))));
        return posts.stream().filter(p -> num.equals(p.get("num"))).findFirst().get();
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up with an AssertionError after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // Runs tasks queued on the main looper, such as AsyncTask results, while the condition
            // is polled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle so work queued alongside the final change has run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock, firing delayed posts due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the given one started last, started the way Android would start it. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        // Builds the activity from the recorded intent and takes it through create, start and
        // resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
