/*
 * Requests OAuth2 tokens through OAuth2Client. A request that implements OAuthToken is refreshed
 * with its stored refresh token, and one that implements OAuthAuthorize also sends a username and
 * password. A response that is not successful becomes an error carrying its own exception. A
 * successful one is passed to OAuthAnswer.doOnSuccess and then to the subscribed answer on the
 * main thread. As in HttpHelper, call locks an optional Locker after subscribing, and it is
 * unlocked when the query ends. A shared instance is kept through setInstance and getInstance.
 */
package com.prilevel.androidtools.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.prilevel.androidtools.interfaces.oauth.OAuthAuthorize;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.oauth2.OAuth2Client;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OAuthHelper {

    private static OAuthHelper _instance;

    public static OAuthHelper getInstance() {
        return _instance;
    }

    public static void setInstance(OAuthHelper oauthHelper) {
        _instance = oauthHelper;
    }


    public void call(@NonNull Context context, @NonNull OAuthRequest request, @NonNull OAuthAnswer answer, int timeDelayed, Locker locker) {
        getQuery(context, request, answer, timeDelayed, locker)
                .subscribe(answer);
        if(locker != null)
            locker.lock();
    }

    public void call(@NonNull Context context, @NonNull OAuthRequest request, @NonNull OAuthAnswer answer, Locker locker) {
        call(context, request, answer, 0, locker);
    }

    public void call(@NonNull Context context, @NonNull OAuthRequest request, @NonNull OAuthAnswer answer, int timeDelayed) {
        call(context, request, answer, timeDelayed, null);
    }

    public void call(@NonNull Context context, @NonNull OAuthRequest request, @NonNull OAuthAnswer answer) {
        call(context, request, answer, null);
    }

    /**
     * Returns the Single with no delay, no scheduler and no Locker, so the caller chooses them.
     * Being synchronized only guards building the chain; the request runs later, inside
     * getResponse.
     */
    public synchronized Single<OAuthResponse> getQuery(@NonNull final Context context, @NonNull final OAuthRequest oauthRequest, @NonNull final OAuthAnswer oauthAnswer) {
        return Single.defer(new Callable<SingleSource<OAuthResponse>>() {
            @Override
            public SingleSource<OAuthResponse> call() throws Exception {
                OAuthResponse response = getResponse(context, oauthRequest);
                if (!response.isSuccessful()) {
                    // Throwing inside defer turns a response that is not successful into an error
                    // on the Single.
                    throw response.getOAuthException();
                }

                return Single.just(response);
            }
        }).doOnSuccess(new Consumer<OAuthResponse>() {
            @Override
            public void accept(OAuthResponse response) {
                // Runs on the thread that ran the request, before any observeOn the caller adds.
                oauthAnswer.doOnSuccess(response);
            }
        });
    }

    /**
     * Schedulers.single() is one shared thread, so delayed token requests start one after another
     * on it. The delay is a timer Single, as in HttpHelper.getQuery.
     */
    private synchronized Single<OAuthResponse> getQuery(@NonNull Context context, @NonNull OAuthRequest request, @NonNull OAuthAnswer answer, int timeDelayed, final Locker locker) {
        return getQuery(context, request, answer).doFinally(new Action() {
            @Override
            public void run() {
                if(locker != null)
                    locker.unlock();
            }
        }).delaySubscription(Single.timer(timeDelayed, TimeUnit.MILLISECONDS, Schedulers.single()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each getResponse call builds a new client here; no client is shared between token requests.
     */
    public OkHttpClient getHttpClient(Context context) {
        return new OkHttpClient();
    }

    /**
     * Synchronized on this helper, so refresh and authorize requests made through it run one at a
     * time.
     */
    private synchronized OAuthResponse getResponse(Context context, OAuthRequest oauthRequest) throws IOException {
        OAuth2Client.OAuth2ClientBuilder builder = OAuth2Client.builder()
                .clientId(oauthRequest.getClientId())
                .clientSecret(oauthRequest.getClientSecret())
                .url(oauthRequest.getUrl())
                .scope(oauthRequest.getScope())
                .grantType(oauthRequest.getGrantType())
                .parameters(oauthRequest.getParameters())
                .headers(oauthRequest.getHeaders())
                .okHttpClient(getHttpClient(context));

        if (oauthRequest instanceof OAuthToken) {
            // The request's getToken() must not be null here.
            return builder.build().refreshAccessToken(((OAuthToken) oauthRequest).getToken().getRefreshToken());
        } else if (oauthRequest instanceof OAuthAuthorize) {
            OAuthAuthorize oAuthAuthorize = (OAuthAuthorize) oauthRequest;
            builder.username(oAuthAuthorize.getUsername())
                    .password(oAuthAuthorize.getPassword());
            return builder.build().requestAccessToken();
        }

        // A request of neither type gets a response wrapping IllegalArgumentException, which is
        // returned rather than thrown, so getQuery decides through isSuccessful.
        return new OAuthResponse(new IllegalArgumentException());
    }


}
