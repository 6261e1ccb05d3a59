/*
 * Builds the CreateStripeTransaction form post, which holds the shared base fields from Request
 * plus the session key, the Stripe card and the customer id, each sent as a plain text form part.
 */
package com.cyrano.api.request;

import okhttp3.MultipartBody;

public class CreateStripeTransactionRequest extends Request
{
	private String _session;
	private String _stripeCard;
	private String _customerId;

	public CreateStripeTransactionRequest(String session, String stripeCard, String customerId)
	{
		_session = session;
		_stripeCard = stripeCard;
		_customerId = customerId;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		return getParamsBuilder()
				.addFormDataPart("api_session_key", _session)
				.addFormDataPart("stripe_card", _stripeCard)
				.addFormDataPart("customer_id", _customerId);
	}

	@Override
	String getEndpoint()
	{
		return "CreateStripeTransaction";
	}
}
