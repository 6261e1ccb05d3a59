/*
 * Runs HttpHelper and the example's Tokens against two local servers: a TokenServer holding user
 * ann, and an HttpServer on loopback that dispatches everything through serve. Before each test,
 * start adds the user, starts both servers and installs a Tokens instance aimed at the token
 * server; after each test, stop shuts both down. Answers arrive on other threads. Answer and
 * SignedIn therefore keep their callbacks in volatile fields, and call and signIn poll those
 * through Host.waitUntil.
 */
package com.prilevel.androidtools;

import android.content.Context;

import com.cyrano.Host;
import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.example.Example;
import com.prilevel.androidtools.example.Example.ApiRequest;
import com.prilevel.androidtools.network.HttpAnswer;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.network.OAuthAnswer;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.server.TokenServer;
import com.prilevel.androidtools.tools.Locker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HttpHelper against an API, and the example's Tokens against the token server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TokenServer tokenServer = new TokenServer(Example.CLIENT_ID, Example.CLIENT_SECRET, 60);
    /**
     * tokenCalls counts every request to a path other than /echo, which lets tests count attempts
     * and retries.
     */
    private final AtomicInteger tokenCalls = new AtomicInteger();
    /**
     * encodings is volatile because it is written on the server's thread and read on the test
     * thread.
     */
    private volatile String encodings;
    private String tokenUrl, apiUrl;
    private HttpServer api;

    @Before
    public void start() throws IOException {
        tokenServer.addUser("ann", "s3cret");
        tokenUrl = tokenServer.start();
        OAuthController.setInstance(new Example.Tokens(app, tokenUrl));
        // The app's API: /echo answers what it got, gzipped; /me takes valid tokens, /admin none.
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", this::serve);
        api.start();
        apiUrl = "http://" + api.getAddress().getAddress().getHostAddress() + ":" + api.getAddress().getPort();
    }

    @After
    public void stop() {
        api.stop(0);
        tokenServer.stop();
    }

    @Test
    public void gzipBothWaysForGetAndCall() {
        HttpHelper http = new HttpHelper(app);
        AtomicReference<String> got = new AtomicReference<>();
        // get's return value is stored from a separate thread and then polled for.
        new Thread(() -> got.set(http.get(app, new ApiRequest(apiUrl + "/echo?q=1", null), new Answer()))).start();
        Host.waitUntil(() -> got.get() != null);
        assertEquals("GET q=1", got.get());

        Answer answer = new Answer();
        // Passing a Locker is expected to make call wait, since parsed is read right after without
        // polling.
        http.call(app, new ApiRequest(apiUrl + "/echo", RequestBody.create(MediaType.parse("text/plain"), "hello")), answer, new Locker());
        assertEquals("the Locker waited for the answer", "POST hello", answer.parsed);
        // The POST was the last request to /echo, so this reports a gzip request body and an
        // Accept-Encoding of gzip.
        assertEquals("gzip gzip", encodings);
    }

    /** A 401 refreshes the token once and retries; a second 401 reaches onError. */
    @Test
    public void unauthorizedRefreshesTheTokenOnce() {
        Token signedIn = signIn("s3cret").response.getToken();
        // The stored token is replaced by one with a "stale" access token, the real refresh token
        // and expiry 0. The new Tokens instance then reads that token.
        new PreferencesController(app).setOAuthToken(new Token("stale", signedIn.getRefreshToken(), 0));
        OAuthController.setInstance(new Example.Tokens(app, tokenUrl));
        HttpHelper http = new HttpHelper(app);

        // Call 1 is /me with the stale token and gets a 401. After a refresh, call 2 is the retry
        // and gets a 200.
        assertEquals("ann", call(http, "/me").result);
        assertEquals(2, tokenCalls.get());
        // /admin always answers 401. The first try and the single retry bring the count to 4, and
        // no third attempt is made.
        assertTrue(call(http, "/admin").error instanceof OAuthException);
        assertEquals("one retry", 4, tokenCalls.get());
    }

    @Test
    public void passwordGrantKeptAndRefreshedWhenExpired() {
        // A wrong password yields invalid_grant and leaves no token stored.
        assertEquals("invalid_grant", signIn("guess").error.getMessage());
        assertNull(OAuthController.getInstance().getToken());

        Token token = signIn("s3cret").response.getToken();
        assertTrue(tokenServer.isValid(token.getAccessToken()));
        assertTrue(token.getExpiresAt() > System.currentTimeMillis() + 50_000);
        // A fresh Tokens instance finds the saved token without signing in.
        assertEquals("the next start reads it", token.getAccessToken(), new Example.Tokens(app, tokenUrl).getToken().getAccessToken());

        // Setting the expiry to one millisecond in the past forces getToken(app) to refresh, and
        // the new token is saved.
        new PreferencesController(app).setOAuthToken(new Token(token.getAccessToken(), token.getRefreshToken(), System.currentTimeMillis() - 1));
        Token fresh = new Example.Tokens(app, tokenUrl).getToken(app);
        assertNotEquals(token.getAccessToken(), fresh.getAccessToken());
        assertTrue(tokenServer.isValid(fresh.getAccessToken()));
        assertEquals(fresh.getAccessToken(), new PreferencesController(app).getOAuthToken().getAccessToken());
    }

    private SignedIn signIn(String password) {
        SignedIn answer = new SignedIn();
        OAuthController.getInstance().requestAccessToken(app, "ann", password, answer);
        // The wait ends on either outcome, so a failed sign-in returns too.
        Host.waitUntil(() -> answer.response != null || answer.error != null);
        return answer;
    }

    private Answer call(HttpHelper http, String path) {
        Answer answer = new Answer();
        http.call(app, new ApiRequest(apiUrl + path, null), answer);
        Host.waitUntil(() -> answer.result != null || answer.error != null);
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
        if (path.equals("/echo")) {
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            encodings = encoding + " " + exchange.getRequestHeaders().getFirst("Accept-Encoding");
            // The request body is inflated only when the client declared gzip.
            InputStream in = "gzip".equals(encoding) ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
            // A GET echoes its query, and other methods echo the body. For example, /echo?q=1
            // gives "GET q=1".
            String body = exchange.getRequestMethod() + " " + (query != null ? query : Okio.buffer(Okio.source(in)).readUtf8());
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // A length of 0 makes HttpServer send the body chunked, since the gzipped size is
            // unknown beforehand.
            exchange.sendResponseHeaders(200, 0);
            // Closing the GZIPOutputStream writes the gzip trailer and closes the exchange's body.
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write(body.getBytes());
            }
            return;
        }
        tokenCalls.incrementAndGet();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // substring(7) drops the seven characters of the "Bearer " prefix. Only /me with a valid
        // token succeeds.
        boolean valid = path.equals("/me") && authorization != null && tokenServer.isValid(authorization.substring(7));
        // A length of -1 sends no body, and 3 is the byte length of "ann".
        exchange.sendResponseHeaders(valid ? 200 : 401, valid ? 3 : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (valid) out.write("ann".getBytes());
        }
    }

    /**
     * parser returns the text unchanged. doOnSuccess fills parsed, which the Locker test reads,
     * and onSuccess fills result, which call polls.
     */
    private static class Answer extends HttpAnswer<String> {
        volatile String parsed, result;
        volatile Throwable error;

        @Override public String parser(String answer) { return answer; }
        @Override public void doOnSuccess(String answer) { parsed = answer; }
        @Override public void onSubscribe(Disposable d) {}
        @Override public void onSuccess(String value) { result = value; }
        @Override public void onError(Throwable e) { error = e; }
    }

    private static class SignedIn extends OAuthAnswer {
        volatile OAuthResponse response;
        volatile Throwable error;

        @Override public void onSubscribe(Disposable d) {}
        @Override public void onSuccess(OAuthResponse value) { response = value; }
        @Override public void onError(Throwable e) { error = e; }
    }
}
