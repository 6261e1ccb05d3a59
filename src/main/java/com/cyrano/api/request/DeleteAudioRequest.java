/*
 * Builds the DeleteAudio form post, which sends the session key, the audio id and a count.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class DeleteAudioRequest extends Request
{
	private String _session;
	private int _audioId;
	/**
	 * Sent under the form name in_queue, written as a decimal string.
	 */
	private int _count;

	public DeleteAudioRequest(String session, int audioId, int count)
	{
		_session = session;
		_audioId = audioId;
		_count = count;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder()
				.addFormDataPart("api_session_key", _session)
				.addFormDataPart("audio_id", String.valueOf(_audioId))
				.addFormDataPart("in_queue", String.valueOf(_count));
	}

	@Override
	String getEndpoint()
	{
		return "DeleteAudio";
	}	
}
