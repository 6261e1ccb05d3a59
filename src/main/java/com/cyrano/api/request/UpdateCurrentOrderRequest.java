/*
 * Builds the UpdateCurrentOrder form post from the session key and the options stored in a
 * CurrentOrderHolder.
 */
package com.cyrano.api.request;

import com.cyrano.android.holder.CurrentOrderHolder;

import okhttp3.MultipartBody;

public class UpdateCurrentOrderRequest extends Request
{
	private String _session;
	/**
	 * Its values are read when the body is built, so changes made to the holder before sending are
	 * included.
	 */
	private CurrentOrderHolder _order;

	public UpdateCurrentOrderRequest(String session, CurrentOrderHolder holder)
	{
		_session = session;
		_order = holder;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		// getLanguage must not return null, since its id is read directly; that id is sent as a
		// decimal string under the name language.
		return getParamsBuilder()
                .addFormDataPart("api_session_key", _session)
				.addFormDataPart("text_format", _order.getTextFormat())
				.addFormDataPart("timestamping", _order.getTimestamping())
				.addFormDataPart("subtitle", _order.getSubtitle())
				.addFormDataPart("speaker", _order.getSpeaker())
				.addFormDataPart("tat", _order.getTat())
				.addFormDataPart("language", String.valueOf(_order.getLanguage().getId()));
	}

	@Override
	String getEndpoint()
	{
		return "UpdateCurrentOrder";
	}
}
