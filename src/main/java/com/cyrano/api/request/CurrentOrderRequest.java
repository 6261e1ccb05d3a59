/*
 * Builds the CurrentOrder form post, which carries only the shared base fields and the session
 * key.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class CurrentOrderRequest extends Request
{
	private String _session;

	public CurrentOrderRequest(String session)
	{
		_session = session;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder()
				.addFormDataPart("api_session_key", _session);
	}

	@Override
	String getEndpoint()
	{
		return "CurrentOrder";
	}
}
