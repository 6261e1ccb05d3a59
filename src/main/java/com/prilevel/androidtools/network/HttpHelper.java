/*
 * Runs requests described by HttpRequest through one OkHttpClient and turns the body string into a
 * result with an HttpAnswer, either blocking (get) or asynchronously (call). Requests that
 * implement OAuthToken get a Bearer header. For those requests a 401 becomes an OAuthException,
 * and if OAuthController allows it the token is refreshed and the request is run once more. With
 * gzip on, an interceptor compresses request bodies and unzips encoded responses. A shared
 * instance is kept through setInstance and getInstance.
 */
package com.prilevel.androidtools.network;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuthException;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

public class HttpHelper {
    private final OkHttpClient _okHttpClient;
    /**
     * The constructor sets this before getHttpClientBuilder, which reads it to decide whether to
     * add the gzip interceptor.
     */
    private boolean _isGzip;

    /**
     * Null until setInstance is called.
     */
    private static HttpHelper _instance;

    public static HttpHelper getInstance() {
        return _instance;
    }

    public static void setInstance(HttpHelper httpHelper) {
        _instance = httpHelper;
    }

    public HttpHelper(Context context, boolean isGzip) {
        _isGzip = isGzip;
        _okHttpClient = getHttpClientBuilder(context)
                .build();
    }

    public HttpHelper(Context context) {
        this(context, true);
    }

    /**
     * Blocks until the query finishes. Any failure, including one thrown by the parser, is printed
     * and turned into null, so null can also mean the parser returned null.
     */
    public <T> T get(Context context, @NonNull HttpRequest request, HttpAnswer<T> answer, int timeDelayed) {
        try {
            return getQuery(context, request, answer, timeDelayed, null)
                    .blockingGet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T> T get(Context context, @NonNull HttpRequest request, HttpAnswer<T> answer) {
        return get(context, request, answer, 0);
    }

    /**
     * The answer subscribes to the query. When a Locker is given, lock() is called after
     * subscribing, and the query's doFinally calls unlock().
     */
    public <T> void call(@NonNull Context context, @NonNull HttpRequest request, @NonNull HttpAnswer<T> answer, int timeDelayed, Locker locker) {
        getQuery(context, request, answer, timeDelayed, locker)
                .subscribe(answer);

        if(locker != null)
            locker.lock();
    }

    public <T> void call(@NonNull Context context, @NonNull HttpRequest request, @NonNull HttpAnswer<T> answer, Locker locker) {
        call(context, request, answer, 0, locker);
    }

    public <T> void call(@NonNull Context context, @NonNull HttpRequest request, @NonNull HttpAnswer<T> answer, int timeDelayed) {
        call(context, request, answer, timeDelayed, null);
    }

    public <T> void call(@NonNull Context context, @NonNull HttpRequest request, @NonNull HttpAnswer<T> answer) {
        call(context, request, answer, null);
    }

    /**
     * Order: execute, then on an OAuth error refresh and retry once, then parse, the success
     * callback, and unlock. The start is delayed on a new thread, and results arrive on the main
     * thread. The delay is a timer Single: with delaySubscription(time, unit, scheduler), a timer
     * that fires before the subscribing thread has attached it is disposed late by that thread,
     * which interrupts the request running on the timer's thread.
     */
    private <T> Single<T> getQuery(@NonNull final Context context, @NonNull final HttpRequest httpRequest, @NonNull final HttpAnswer<T> onAnswer, int timeDelayed, final Locker locker) {
        // defer makes executeQuery run when the chain is subscribed, on the timer's thread, rather
        // than while getQuery builds it.
        return Single.defer(new Callable<SingleSource<String>>() {
            @Override
            public SingleSource<String> call() throws Exception {
                return Single.just(executeQuery(context, httpRequest));
            }
        }).onErrorResumeNext(new Function<Throwable, SingleSource<String>>() {
            @Override
            public SingleSource<String> apply(Throwable throwable) throws Exception {
                // Errors that are not OAuth errors, and OAuth errors when the controller does not
                // allow a refresh, are rethrown unchanged.
                if (!isOAuth(throwable) || !OAuthController.getInstance().isRefreshToken())
                    throw (Exception) throwable;

                // Only one retry: this sits upstream of nothing else that catches errors, so a
                // second 401 from the repeated executeQuery ends the Single with an error.
                return refreshTokenAndExecuteQuery(context, httpRequest);
            }
        }).map(new Function<String, T>() {
            @Override
            public T apply(String s) {
                // The parser turns the body string into T. An exception it throws fails the
                // Single.
                return onAnswer.parser(s);
            }
        }).doOnSuccess(new Consumer<T>() {
            @Override
            public void accept(T t) {
                // This runs before observeOn, so the answer's doOnSuccess runs on the worker
                // thread, while the subscribed answer receives the result on the main thread.
                onAnswer.doOnSuccess(t);
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                // doFinally runs on success, error and dispose, so the locker is released in each
                // case.
                if(locker != null)
                    locker.unlock();
            }
        }).delaySubscription(Single.timer(timeDelayed, TimeUnit.MILLISECONDS, Schedulers.newThread()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public OkHttpClient.Builder getHttpClientBuilder(Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (_isGzip) {
            builder.addInterceptor(new GzipRequestInterceptor());
        }

        return builder;
    }

    /**
     * Only a 401 on an OAuth request raises an error here. Any other status, including other error
     * codes, returns its body as a string.
     */
    private String executeQuery(Context context, HttpRequest request) throws Exception {
        Response response = _okHttpClient.newCall(getRequest(request)).execute();

        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && isOAuth(request)) {
            // The response is closed before throwing so its connection is released.
            response.close();
            throw new OAuthException(new AuthenticatorException());
        }

        return response.body().string();
    }


    private Single<String> refreshTokenAndExecuteQuery(final Context context, final HttpRequest httpRequest) {
        return OAuthController.getInstance().refreshAccessToken(context).map(new Function<OAuthResponse, String>() {
            @Override
            public String apply(OAuthResponse response) throws Exception {
                return executeQuery(context, httpRequest);
            }
        });
    }

    /**
     * A request counts as OAuth when it implements OAuthToken.
     */
    private boolean isOAuth(HttpRequest request) {
        return request instanceof OAuthToken;
    }

    /**
     * Also looks inside CompositeException, because an OAuthException may arrive wrapped together
     * with other errors.
     */
    private boolean isOAuth(Throwable throwable) {
        if (throwable instanceof OAuthException)
            return true;

        if (throwable instanceof CompositeException) {
            for (Throwable t : ((CompositeException) throwable).getExceptions()) {
                if (t instanceof OAuthException) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * cache-control is set after copying the request's headers, so header() replaces any value
     * they carried. Because Accept-Encoding is set explicitly, OkHttp does not unzip the response
     * itself, so GzipRequestInterceptor's decompress does it instead.
     */
    private Request getRequest(HttpRequest httpRequest) {
        Request.Builder builder = new Request.Builder()
                .headers(httpRequest.getHeaders())
                .header("cache-control", "no-cache");

        if (_isGzip) {
            builder.header("Accept-Encoding", "gzip");
        }

        addAuthorization(httpRequest, builder);

        // Only POST sends the request body; every other method is sent as GET.
        if (httpRequest.getMethod() == HttpRequest.METHOD.POST) {
            builder.url(httpRequest.getUrl())
                    .post(httpRequest.getRequest());
        } else {
            builder.url(httpRequest.getUrl())
                    .get();
        }

        return builder.build();
    }

    /**
     * No authorization header is added when the token or its access token is null.
     */
    private void addAuthorization(HttpRequest httpRequest, Request.Builder builder) {
        if (isOAuth(httpRequest)) {

            Token token = ((OAuthToken) httpRequest).getToken();
            if (token != null && token.getAccessToken() != null) {
                builder.header("authorization", "Bearer " + token.getAccessToken());
            }
        }
    }

    /**
     * Gzip-compresses outgoing bodies and unzips responses that carry a Content-Encoding header.
     */
    private class GzipRequestInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request request = originalRequest;
            // Compress only non-empty requests that aren't already encoded.
            if (originalRequest.body() != null
                    && originalRequest.header("Content-Encoding") == null) {
                request = originalRequest.newBuilder()
                        .header("Accept-Encoding", "gzip")
                        .header("Content-Encoding", "gzip")
                        .method(originalRequest.method(), compress(originalRequest.body()))
                        .build();
            }

            // Any Content-Encoding value sends the response through decompress; without the header
            // it is returned as it is.
            Response response = chain.proceed(request);
            if (response.body() == null
                    || response.header("Content-Encoding") == null) {
                return response;
            }

            return response.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .body(decompress(response.body()))
                    .build();
        }

        private RequestBody compress(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The compressed size is unknown until written, so -1 lets OkHttp send the
                    // body chunked.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer, so the body is not complete
                    // without it.
                    gzipSink.close();
                }

            };
        }

        private ResponseBody decompress(final ResponseBody body) {
            return new ResponseBody() {
                @Override
                @Nullable
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // The unzipped length is unknown ahead of reading, so -1 is reported.
                    return -1;
                }

                @Override
                public BufferedSource source() {
                    return Okio.buffer(new GzipSource(body.source()));
                }
            };
        }


    }



}
