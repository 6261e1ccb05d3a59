/*
 * Builds the GetTranscriptions form post, which sends the session key and a timestamp filter.
 */
package com.cyrano.api.request;

import com.cyrano.StaticVariables;

import okhttp3.MultipartBody;

public class GetTranscriptionsRequest extends Request
{
	private String _session;

	public GetTranscriptionsRequest(String session)
	{
		_session = session;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		// The timestamp is read from StaticVariables when the body is built, not when the request
		// is constructed, so a later update is picked up.
		return getParamsBuilder()
                .addFormDataPart("api_session_key", _session)
				.addFormDataPart("filters[timestamp]", String.valueOf(StaticVariables.getLastTranscription()));
	}

	@Override
	String getEndpoint()
	{
		return "GetTranscriptions";
	}
}
