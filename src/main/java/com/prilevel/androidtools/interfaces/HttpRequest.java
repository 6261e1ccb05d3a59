package com.prilevel.androidtools.interfaces;

import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * A request that HttpHelper sends. getRequest is read only for POST; any other method is sent as
 * a GET to getUrl.
 */
public interface HttpRequest {
    enum METHOD {
        POST, GET
    }

    String getUrl();

    METHOD getMethod();

    Headers getHeaders();

    RequestBody getRequest();
}
