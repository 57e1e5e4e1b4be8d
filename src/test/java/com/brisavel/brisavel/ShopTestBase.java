/*
 * Base for the Robolectric shop tests. Before each test it starts the Python shop server, waits
 * for its "ready" line, registers Picasso's provider, resets the payment flag to unpaid and stores
 * user 1's sign-in in the LogIn preferences. After each test it kills the server and any
 * error-page server. The helpers start MainActivity, drive the main looper until a condition
 * holds, find list rows and ask the server directly what it holds.
 */
package com.brisavel.brisavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavel.brisavel.Registration.LogIn;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.squareup.picasso.PicassoProvider;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the shop server stand-in from its starting data before each test and stops it after;
 * signs in user 1 of stubs/shop-data.json the way a signed-in device holds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * JUnit makes a new instance for each test, so this field belongs to one test's server, and
     * errorPage starts null.
     */
    private Process server;
    private HttpsServer errorPage;

    @Before
    public void startShop() throws Exception {
        // Errors from the server go to the test output. Standard output is piped so the first line
        // can be read. If the process dies before printing, readLine gives null and the assertion
        // fails.
        server = new ProcessBuilder("python3", "stubs/shop_server.py")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertEquals("shop server stand-in did not start", "ready", line);
        // Registers Picasso's provider under the app's authority so Picasso has a Context when
        // rows load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.brisavel.brisavel.com.squareup.picasso");
        // The paid flag is static and would otherwise carry over from an earlier test.
        PayUCheckoutPro.setPaid(false);
        signIn("1", "tok-asha");
    }

    @After
    public void stopShop() throws Exception {
        // Waiting for the process to end frees its port before the next test starts a new server.
        server.destroyForcibly();
        server.waitFor();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** Stops the stand-in (its answers wait) or lets it go on. */
    protected void holdAnswers(boolean hold) throws Exception {
        // Needs a Unix kill command. While stopped, the process accepts no answers, so app calls
        // hang until it resumes.
        new ProcessBuilder("kill", hold ? "-STOP" : "-CONT", String.valueOf(server.pid())).start().waitFor();
    }

    /** Puts a server in the stand-in's place that answers every call with a plain-text error page. */
    protected void serveErrorPage() throws Exception {
        // The server must be gone before port 443 can be bound. The later @After call does no harm
        // because destroyForcibly on an ended process does nothing.
        stopShop();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/cert/server.p12"), "changeit".toCharArray());
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Trust managers are left null because this server only presents its own key.
        tls.init(managers.getKeyManagers(), null, null);
        errorPage = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        errorPage.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Reading the body before answering lets the client finish sending. Status 200 with plain
        // text makes the app see success with a body that is not JSON.
        errorPage.createContext("/", call -> {
            byte[] page = "Service Unavailable".getBytes(StandardCharsets.UTF_8);
            call.getRequestBody().readAllBytes();
            call.sendResponseHeaders(200, page.length);
            call.getResponseBody().write(page);
            call.close();
        });
        errorPage.start();
    }

    protected static void signIn(String id, String usertoken) {
        // commit writes at once, so the activity started next reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences(LogIn.login, Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("usertoken", usertoken).putString("name", "Asha")
                .putString("phone", "9000000001").putString("email", "asha@example.com").commit();
    }

    /** Runs the main looper until done holds (server answers arrive on it), for 10 s at most. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass runs 10 ms of looper time and sleeps 10 ms of real time so network threads can
        // post their answers. The last check runs again, so a condition met right at the deadline
        // still passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** Runs the main looper until the latest toast reads text. */
    protected static void idleUntilToast(String text) throws InterruptedException {
        // Before any toast the latest text is null, which never equals the text.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainActivity as its callers start it: the page extra, then name/value pairs of extras. */
    protected static MainActivity start(String page, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", page);
        // Extras come in name/value pairs. An odd count throws on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static Fragment page(MainActivity activity) {
        // Idling first lets posted fragment transactions get queued so that
        // executePendingTransactions can run them. The result is whatever fills
        // content_frame_second, or null.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_second);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The laid-out row of a list whose view idWithName shows name, or null. */
    protected static View row(RecyclerView list, int idWithName, String name) {
        // Searches attached children only, so rows scrolled out of view are not found. A null
        // result makes callers fail on their next call.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), idWithName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Asks the stand-in directly, as user 1, what it holds: api name, then name/value pairs. */
    protected static JSONObject shop(String api, String... fields) throws Exception {
        // Always sends user 1's first token, whatever signIn set later. Only values are
        // URL-encoded; names go in raw.
        StringBuilder body = new StringBuilder("userid=1&usertoken=tok-asha");
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://store.example/shop/api/" + api).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw. Otherwise the body must be a JSON
        // object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
