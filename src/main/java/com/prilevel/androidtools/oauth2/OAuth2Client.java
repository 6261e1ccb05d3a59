/*
 * Gets OAuth 2 tokens through a blocking OkHttp call. builder() collects the endpoint, client
 * credentials, scope, extra fields and the OkHttpClient, and build() copies them into final
 * fields. Each public request starts a form with its grant's own fields and hands it to execute,
 * which adds the shared fields, picks the client authentication and posts it. getResponse then
 * turns the status and JSON body into an OAuthResponse holding a Token or an OAuthException.
 */
package com.prilevel.androidtools.oauth2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.prilevel.androidtools.tools.JsonFunctions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Token requests of OAuth 2 (RFC 6749): a form POST to the token endpoint, answered with JSON.
 * With a client secret the client authenticates with HTTP Basic; without one, client_id goes in
 * the form. A network failure throws IOException; an error status, an "error" member or a missing
 * access_token gives an unsuccessful OAuthResponse.
 */
public class OAuth2Client {
    private final String _clientId;
    private final String _clientSecret;
    private final String _url;
    private final String _scope;
    private final String _grantType;
    private final Map<String, String> _parameters;
    private final Headers _headers;
    /**
     * Every request goes through this client, and build() sets no default for it.
     */
    private final OkHttpClient _okHttpClient;
    private final String _username;
    private final String _password;

    public static OAuth2ClientBuilder builder() {
        return new OAuth2ClientBuilder();
    }

    private OAuth2Client(OAuth2ClientBuilder builder) {
        _clientId = builder._clientId;
        _clientSecret = builder._clientSecret;
        _url = builder._url;
        _scope = builder._scope;
        _grantType = builder._grantType;
        _parameters = builder._parameters;
        _headers = builder._headers;
        _okHttpClient = builder._okHttpClient;
        _username = builder._username;
        _password = builder._password;
    }

    /**
     * Resource owner password credentials grant. The grant type is "password" unless another was
     * given.
     */
    public OAuthResponse requestAccessToken() throws IOException {
        FormBody.Builder form = new FormBody.Builder()
                .add("grant_type", isEmpty(_grantType) ? "password" : _grantType)
                .add("username", _username)
                .add("password", _password);
        // Passing null as the fallback means a successful answer without refresh_token yields a
        // Token whose refresh token is null.
        return execute(form, null);
    }

    /**
     * Always sent with the grant type "refresh_token", whatever grant type was given. When the
     * answer holds no new refresh token, the token keeps this one.
     */
    public OAuthResponse refreshAccessToken(String refreshToken) throws IOException {
        FormBody.Builder form = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken);
        // The old refresh token is passed along only so that getResponse can keep it when the
        // server sends no new one.
        return execute(form, refreshToken);
    }

    private OAuthResponse execute(FormBody.Builder form, String refreshToken) throws IOException {
        // FormBody.Builder.add appends, so an extra parameter named like grant_type is sent twice
        // rather than replacing the grant's own field.
        if (!isEmpty(_scope)) form.add("scope", _scope);
        if (_parameters != null) {
            for (Map.Entry<String, String> parameter : _parameters.entrySet()) {
                form.add(parameter.getKey(), parameter.getValue());
            }
        }

        Request.Builder request = new Request.Builder().url(_url);
        // This is set first because headers() replaces every header so far. The Authorization and
        // Accept headers set after it replace any same-named entries from _headers.
        if (_headers != null) request.headers(_headers);
        if (!isEmpty(_clientSecret)) {
            // RFC 6749 2.3.1: both parts are form-encoded before they are joined.
            request.header("Authorization", Credentials.basic(URLEncoder.encode(_clientId, "UTF-8"), URLEncoder.encode(_clientSecret, "UTF-8")));
        } else if (!isEmpty(_clientId)) {
            form.add("client_id", _clientId);
        }
        request.header("Accept", "application/json").post(form.build());

        // try-with-resources closes the response and its body even when reading throws. The body
        // can be read only once, so it is read here and passed on as a string.
        try (Response response = _okHttpClient.newCall(request.build()).execute()) {
            return getResponse(response, response.body() == null ? "" : response.body().string(), refreshToken);
        }
    }

    private OAuthResponse getResponse(Response response, String body, String refreshToken) {
        JsonObject json;
        // A body that is not JSON, such as an HTML error page, is not thrown. json stays null and
        // the outcome is left to the checks below.
        try {
            json = JsonFunctions.getJsonObject(body);
        } catch (JsonParseException | IllegalStateException e) {
            json = null;
        }

        String error = JsonFunctions.getString(json, "error");
        String accessToken = JsonFunctions.getString(json, "access_token");
        // A 200 answer that carries an error member still fails, as does any non-2xx status even
        // with a token in the body.
        if (!response.isSuccessful() || !error.isEmpty() || accessToken.isEmpty()) {
            String description = JsonFunctions.getString(json, "error_description");
            // For example, a 400 with {"error":"invalid_grant","error_description":"bad password"}
            // gives "invalid_grant: bad password", while a 502 with neither member gives "HTTP 502
            // without access_token".
            String message = error.isEmpty() ? "HTTP " + response.code() + " without access_token" : error;
            return new OAuthResponse(new OAuthException(description.isEmpty() ? message : message + ": " + description));
        }

        String newRefreshToken = JsonFunctions.getString(json, "refresh_token");
        // expires_in is in seconds and becomes an absolute time in milliseconds: 3600 read at time
        // t gives t + 3,600,000, and a value of 0 or below gives 0.
        long expiresIn = JsonFunctions.getLong(json, "expires_in");
        return new OAuthResponse(new Token(accessToken, newRefreshToken.isEmpty() ? refreshToken : newRefreshToken,
                expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0));
    }

    /**
     * Null and "" both count as unset, so an empty secret or scope is treated like an absent one.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Each setter stores its value as given and returns the builder for chaining.
     */
    public static class OAuth2ClientBuilder {
        private String _clientId;
        private String _clientSecret;
        private String _url;
        private String _scope;
        private String _grantType;
        private Map<String, String> _parameters;
        private Headers _headers;
        private OkHttpClient _okHttpClient;
        private String _username;
        private String _password;

        public OAuth2ClientBuilder clientId(String clientId) {
            _clientId = clientId;
            return this;
        }

        public OAuth2ClientBuilder clientSecret(String clientSecret) {
            _clientSecret = clientSecret;
            return this;
        }

        public OAuth2ClientBuilder url(String url) {
            _url = url;
            return this;
        }

        public OAuth2ClientBuilder scope(String scope) {
            _scope = scope;
            return this;
        }

        public OAuth2ClientBuilder grantType(String grantType) {
            _grantType = grantType;
            return this;
        }

        public OAuth2ClientBuilder parameters(Map<String, String> parameters) {
            _parameters = parameters;
            return this;
        }

        public OAuth2ClientBuilder headers(Headers headers) {
            _headers = headers;
            return this;
        }

        public OAuth2ClientBuilder okHttpClient(OkHttpClient okHttpClient) {
            _okHttpClient = okHttpClient;
            return this;
        }

        public OAuth2ClientBuilder username(String username) {
            _username = username;
            return this;
        }

        public OAuth2ClientBuilder password(String password) {
            _password = password;
            return this;
        }

        /**
         * Each call makes a new client from the values set so far, so changing a setter afterwards
         * does not affect clients already built.
         */
        public OAuth2Client build() {
            return new OAuth2Client(this);
        }
    }
}
