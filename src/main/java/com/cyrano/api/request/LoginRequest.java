/*
 * Builds the Login form post, which sends the email and password as plain form parts after the
 * shared base fields.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class LoginRequest extends Request
{
	private String _email;
	private String _password;

	public LoginRequest(String email, String password)
	{
		_email = email;
		_password = password;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder()
                .addFormDataPart("email", _email)
                .addFormDataPart("password", _password);
	}

	@Override
	String getEndpoint()
	{
		return "Login";
	}
}
