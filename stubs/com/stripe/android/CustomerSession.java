/*
 * Stand-in for Stripe's CustomerSession (not to be had here). initCustomerSession starts a new
 * session and asks the provider for an ephemeral key at once. The key is the JSON text that
 * Stripe's ephemeral keys have; the session's customer is the id of its "associated_objects"
 * entry of type "customer", e.g.
 * {"id": "ephkey_1", "secret": "ek_1", "associated_objects": [{"type": "customer", "id": "cus_1"}]}.
 * retrieveCurrentCustomer answers from that key, or waits for it; a key that is not such JSON,
 * or has no customer, answers onError.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Customer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSession {
    public static final String API_VERSION = "2019-05-16";
    /**
     * The error code for a key that gives no customer.
     */
    public static final int INVALID_KEY = 400;

    private static CustomerSession _instance = null;

    private String _customerId = null;
    private int _errorCode;
    private String _errorMessage = null;
    private CustomerRetrievalListener _waitingListener = null;

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    private CustomerSession() {
    }

    public static void initCustomerSession(Context context, EphemeralKeyProvider keyProvider) {
        final CustomerSession session = new CustomerSession();
        _instance = session;
        keyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(String rawKey) {
                try {
                    JSONArray objects = new JSONObject(rawKey).getJSONArray("associated_objects");
                    for (int i = 0; i < objects.length(); i++) {
                        JSONObject object = objects.getJSONObject(i);
                        if ("customer".equals(object.optString("type"))) {
                            session.setCustomer(object.getString("id"));
                            return;
                        }
                    }
                    session.setError(INVALID_KEY, "The ephemeral key has no customer");
                } catch (JSONException e) {
                    session.setError(INVALID_KEY, "Invalid ephemeral key: " + e.getMessage());
                }
            }
        });
    }

    public static CustomerSession getInstance() {
        if (_instance == null)
            throw new IllegalStateException("initCustomerSession was not called");
        return _instance;
    }

    public void retrieveCurrentCustomer(CustomerRetrievalListener listener) {
        _waitingListener = listener;
        answer();
    }

    private void setCustomer(String customerId) {
        _customerId = customerId;
        _errorMessage = null;
        answer();
    }

    private void setError(int errorCode, String errorMessage) {
        _customerId = null;
        _errorCode = errorCode;
        _errorMessage = errorMessage;
        answer();
    }

    private void answer() {
        CustomerRetrievalListener listener = _waitingListener;
        if (listener == null || _customerId == null && _errorMessage == null)
            return;
        _waitingListener = null;
        if (_customerId != null)
            listener.onCustomerRetrieved(new Customer(_customerId));
        else
            listener.onError(_errorCode, _errorMessage, null);
    }
}
