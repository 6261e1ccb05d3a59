/*
 * Base for every API call here. Every request posts a multipart form to one URL built from
 * MainConstants, and a subclass differs only in its event name and extra fields. getRequest calls
 * getParams, and each subclass starts from getParamsBuilder, so the time, app version and event
 * come first.
 */
package com.cyrano.api.request;

import com.prilevel.androidtools.interfaces.HttpRequest;
import com.cyrano.constants.MainConstants;

import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

abstract class Request implements HttpRequest {

	Request(){}

	@Override
	public String getUrl() {
		// Read on each call, so values set by MainConstants.load are used once it has run.
		return MainConstants.HTTP_PROTOCOL + MainConstants.HTTP_SERVER_HOST + MainConstants.HTTP_PATH;
	}

	@Override
	public METHOD getMethod() {
		return METHOD.POST;
	}

	@Override
	public Headers getHeaders() {
		return Headers.of(new HashMap<String, String>());
	}

	@Override
	public RequestBody getRequest() {
		return getParams().build();
	}

	abstract MultipartBody.Builder getParams();

	abstract String getEndpoint();

	MultipartBody.Builder getParamsBuilder() {
		// The "_" part holds the current time in milliseconds, so two bodies differ even with the
		// same fields; app_version is fixed at 7.
		return new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("_", String.valueOf(System.currentTimeMillis()))
				.addFormDataPart("app_version", String.valueOf(7))
				.addFormDataPart("event", getEndpoint());
	}
}
