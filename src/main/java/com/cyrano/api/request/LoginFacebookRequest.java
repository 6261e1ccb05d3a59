/*
 * Builds the LoginFacebook form post, which sends the given token after the shared base fields.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class LoginFacebookRequest extends Request
{
	private String _token;

	public LoginFacebookRequest(String token)
	{
		_token = token;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder()
				.addFormDataPart("token", _token);
	}

	@Override
	String getEndpoint()
	{
		return "LoginFacebook";
	}
}
