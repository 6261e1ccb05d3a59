/*
 * Builds the TranscriptionOptions post, which sends only the shared base fields and no session
 * key.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class TranscriptionOptionsRequest extends Request
{
	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder();
	}

	@Override
	String getEndpoint()
	{
		return "TranscriptionOptions";
	}
}
