/*
 * Builds the LoginGooglePlus form post, which sends the given token after the shared base fields.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class LoginGooglePlusRequest extends Request
{
	private String _token;

	public LoginGooglePlusRequest(String token)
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
		return "LoginGooglePlus";
	}
}
