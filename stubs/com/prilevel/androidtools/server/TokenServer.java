/*
 * Stand-in for an OAuth 2 authorization server (not to be had here): the token endpoint of
 * RFC 6749 for the password and refresh_token grants, on this machine's loopback address. It
 * checks the client's credentials (HTTP Basic, or client_id alone for a client without a secret),
 * the user's password and the refresh token, issues access tokens that expire after the given
 * lifetime and a new refresh token each time (the old one stops working), and tells a resource
 * server whether an access token is valid.
 */
package com.prilevel.androidtools.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class TokenServer implements HttpHandler {
    private final String _clientId;
    private final String _clientSecret;
    private final long _lifetimeSeconds;
    private final Map<String, String> _passwords = new HashMap<>();
    private final Map<String, Long> _accessTokens = new HashMap<>();
    private final Map<String, String> _refreshTokens = new HashMap<>();
    private final SecureRandom _random = new SecureRandom();
    private HttpServer _server;

    /** A null clientSecret makes a public client, known by its client_id alone. */
    public TokenServer(String clientId, String clientSecret, long lifetimeSeconds) {
        _clientId = clientId;
        _clientSecret = clientSecret;
        _lifetimeSeconds = lifetimeSeconds;
    }

    public synchronized void addUser(String username, String password) {
        _passwords.put(username, password);
    }

    /** Starts on a free port and returns the token endpoint's URL. */
    public String start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/token", this);
        _server.start();
        InetSocketAddress address = _server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/token";
    }

    public void stop() {
        _server.stop(0);
    }

    /** What a resource server asks: the access token was issued here and has not expired. */
    public synchronized boolean isValid(String accessToken) {
        Long expiresAt = _accessTokens.get(accessToken);
        return expiresAt != null && System.currentTimeMillis() < expiresAt;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = error("invalid_request");
        } else {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            synchronized (this) {
                String grantType = form.get("grant_type");
                String user = null;
                if (!isClient(exchange.getRequestHeaders().getFirst("Authorization"), form.get("client_id"))) {
                    status = 401;
                    body = error("invalid_client");
                } else if ("password".equals(grantType)) {
                    String password = _passwords.get(form.get("username"));
                    if (password != null && password.equals(form.get("password"))) user = form.get("username");
                    body = user != null ? issue(user) : error("invalid_grant");
                } else if ("refresh_token".equals(grantType)) {
                    user = _refreshTokens.remove(form.get("refresh_token"));
                    body = user != null ? issue(user) : error("invalid_grant");
                } else {
                    body = error("unsupported_grant_type");
                }
                if (status == 200 && user == null) status = 400;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean isClient(String authorization, String clientId) throws UnsupportedEncodingException {
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            return pair.length == 2 && _clientId.equals(URLDecoder.decode(pair[0], "UTF-8"))
                    && _clientSecret != null && _clientSecret.equals(URLDecoder.decode(pair[1], "UTF-8"));
        }
        return _clientSecret == null && _clientId.equals(clientId);
    }

    private String issue(String user) {
        String accessToken = newToken();
        String refreshToken = newToken();
        _accessTokens.put(accessToken, System.currentTimeMillis() + _lifetimeSeconds * 1000);
        _refreshTokens.put(refreshToken, user);
        return "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\",\"expires_in\":" + _lifetimeSeconds
                + ",\"refresh_token\":\"" + refreshToken + "\"}";
    }

    private String newToken() {
        return new BigInteger(128, _random).toString(16);
    }

    private static String error(String code) {
        return "{\"error\":\"" + code + "\"}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
