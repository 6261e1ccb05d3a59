/*
 * Builds the ResetPassword form post, which sends only the email after the shared base fields.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class ResetPasswordRequest extends Request
{
	private String _email;

	public ResetPasswordRequest(String email)
	{
		_email = email;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder()
                .addFormDataPart("email", _email);
	}

	@Override
	String getEndpoint()
	{
		return "ResetPassword";
	}
}
