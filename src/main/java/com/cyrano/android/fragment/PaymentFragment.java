/*
 * Takes a card entered in the payment screen through a chain of Stripe and server callbacks that
 * ends in a completed order. A submit click reads the card, shows progress and requests a token;
 * on success a card source is created, and a customer session is started whose key provider
 * fetches an ephemeral key from the app server. Once the key arrives, the current customer is
 * retrieved and the server is asked to charge the source for that customer. On success the stored
 * current order is cleared and the completion screen is shown. Stripe failures show a toast and
 * stop progress.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.activity.Order;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.OrderPriceHolder;
import com.cyrano.android.interfaces.OnSubmitClickListener;
import com.cyrano.api.request.CreateStripeTransactionRequest;
import com.cyrano.api.request.GetStripeEphemeralKeyRequest;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.SourceCallback;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

/**
 * Payment step of the order flow; it shows the prices passed in its arguments and takes the card.
 */
public class PaymentFragment extends MainFragment {
  // UI
  private TextView _textSubtotal;
  private TextView _textDiscountMsg;
  private TextView _textDiscount;
  private TextView _textTotal;
  private TextView _textEstimate;

  private CardInputWidget _cardInputWidget;

  // Variables
  private OnSubmitClick _onSubmitClick = new OnSubmitClick();

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept and reused when the view is created again, but binding and setup
    // below run on every call.
    if (_main == null) {
      _main = super.onCreateView(inflater, container, savedInstanceState);

      _main = inflater.inflate(R.layout.fragment_payment, container, false);
    }

    setTitle(R.string.title_payment);

    // Bind UI
    _textSubtotal = _main.findViewById(R.id.textSubtotal);
    _textDiscountMsg = _main.findViewById(R.id.textDiscountMsg);
    _textDiscount = _main.findViewById(R.id.textDiscount);
    _textTotal = _main.findViewById(R.id.textTotal);
    _textEstimate = _main.findViewById(R.id.textEstimate);
    _cardInputWidget = _main.findViewById(R.id.cardInputWidget);

    // Setup Fragment
    setUpFragment();

    // Mark current order step
    ((Order) requireActivity()).setUpStep(EnumConstants.ORDER_STEP.STEP3);

    // The hosting activity must be an Order, or the cast above throws.
    return _main;
  }

  @Override
  public void onStart() {
    super.onStart();

    // The submit listener is registered on each start, so the shared submit action drives the
    // charge chain while this fragment is shown.
    setOnSubmitClickListener(_onSubmitClick);
  }

  private void setUpFragment() {
    // Without arguments or an "order" entry, prices stays null and the price texts keep their
    // layout defaults.
    OrderPriceHolder prices = null;

    if (getArguments() != null) {
      prices = getArguments().getParcelable("order");
    }

    if (prices != null) {
      _textSubtotal.setText(getString(R.string.template_price, prices.getSubtotal()));
      _textDiscountMsg.setText(prices.getDiscountMsg());
      _textDiscount.setText(getString(R.string.template_price, prices.getDiscount()));
      _textTotal.setText(getString(R.string.template_price, prices.getTotal()));
      // The estimate uses the days count, not a price, so it has its own template.
      _textEstimate.setText(getString(R.string.template_less_days, prices.getDays()));
    }
  }

  private void createToken(Card card) {
    Stripe stripe = new Stripe(requireContext(), "pk_live_YOUR_PUBLISHABLE_KEY");

    // The callback keeps this Stripe instance and the card, because its success path builds a
    // source from the same card.
    stripe.createToken(card, new CustomTokenCallback(stripe, card));
  }

  private void getCustomer(final Source source) {
    // Called only after the ephemeral key has reached Stripe, since retrieving the customer needs
    // an initialised customer session.
    CustomerSession.getInstance().retrieveCurrentCustomer(new CustomCustomerRetrievalListener(source));
  }

  private class CustomTokenCallback implements TokenCallback {
    private Stripe _stripe;
    private Card _card;

    public CustomTokenCallback(Stripe stripe, Card card) {
      _stripe = stripe;
      _card = card;
    }

    @Override
    public void onSuccess(@NonNull Token token) {
      // The source is built from the card details; the returned token itself is not passed on.
      SourceParams sourceParams = SourceParams.createCardParams(_card);

      CustomSourceCallback sourceCallback = new CustomSourceCallback();

      _stripe.createSource(sourceParams, sourceCallback);
    }

    @Override
    public void onError(Exception error) {
      // Progress was started by the submit click, so each failure path along the chain must stop
      // it.
      Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();

      getControllerActivity().stopProgress();
    }
  }

  private class CustomSourceCallback implements SourceCallback {
    @Override
    public void onSuccess(@NonNull Source source) {
      EphemeralKeyProvider provider = new CustomEphemeralKeyProvider(source);

      // Starting the session makes Stripe call createEphemeralKey on the provider below, which
      // continues the chain with this source.
      CustomerSession.initCustomerSession(requireContext(), provider);
    }

    @Override
    public void onError(Exception error) {
      Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();

      getControllerActivity().stopProgress();
    }
  }

  public class CustomEphemeralKeyProvider implements EphemeralKeyProvider {
    private Source _source;

    public CustomEphemeralKeyProvider(Source source) {
      _source = source;
    }

    @Override
    public void createEphemeralKey(@NonNull String apiVersion, @NonNull EphemeralKeyUpdateListener keyUpdateListener) {
      // Stripe can call this again when the key needs refreshing, and each call sends a new server
      // request for the user's session.
      getControllerActivity().startProgress();

      HttpHelper.getInstance().call(
          getControllerActivity(),
          new GetStripeEphemeralKeyRequest(getUser().getSession()),
          new GetStripeEphemeralKeyAnswer(getControllerActivity(), _source, keyUpdateListener)
      );
    }
  }

  private class CustomCustomerRetrievalListener implements CustomerSession.CustomerRetrievalListener {
    private Source _source;

    public CustomCustomerRetrievalListener(Source source) {
      _source = source;
    }

    @Override
    public void onCustomerRetrieved(@NonNull Customer customer) {
      getControllerActivity().startProgress();

      // The server charge needs both ids: the source created from the card and the customer from
      // the session.
      HttpHelper.getInstance().call(
          getControllerActivity(),
          new CreateStripeTransactionRequest(getUser().getSession(), _source.getId(), customer.getId()),
          new CreateStripeTransactionAnswer(getControllerActivity())
      );
    }

    @Override
    public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
      Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();

      getControllerActivity().stopProgress();
    }
  }

  private class GetStripeEphemeralKeyAnswer extends com.cyrano.api.answer.GetStripeEphemeralKeyAnswer {
    private Source _source;
    private EphemeralKeyUpdateListener _keyUpdateListener;

    GetStripeEphemeralKeyAnswer(ControllerActivity activity, Source source, EphemeralKeyUpdateListener keyUpdateListener) {
      super(activity);

      _source = source;
      _keyUpdateListener = keyUpdateListener;
    }

    @Override
    public void onSuccess(AnswerHolder holder) {
      super.onSuccess(holder);

      // Only on NO_ERROR is the key handed to Stripe; other statuses end the chain here.
      if (holder.getStatus() == ErrorCodes.NO_ERROR) {
        _keyUpdateListener.onKeyUpdate(holder.getResult());

        // The key is delivered first so that the customer retrieval below runs in an initialised
        // session.
        getCustomer(_source);
      }
    }
  }

  /**
   * Static, so it uses the activity passed to its base class rather than the fragment, which may
   * already be gone.
   */
  private static class CreateStripeTransactionAnswer extends com.cyrano.api.answer.CreateStripeTransactionAnswer {
    CreateStripeTransactionAnswer(ControllerActivity activity) {
      super(activity);
    }

    @Override
    public void onSuccess(AnswerHolder holder) {
      super.onSuccess(holder);

      if (holder.getStatus() == ErrorCodes.NO_ERROR) {
        // The database is opened only for the clear and closed right after.
        MainDBAdapter db = new MainDBAdapter(_controllerActivity);

        db.open();

        // Removes the current order records of the logged-in user so the paid order is not offered
        // again.
        db.clearCurrentOrderRecords(_controllerActivity.getCurrentUser().getId());

        db.close();

        FragmentController.changeFragment(_controllerActivity,
            FragmentController.getFragment(_controllerActivity, EnumConstants.FRAGMENT.COMPLETE, true, false),
            EnumConstants.FRAGMENT.COMPLETE, true, true);
      }
    }
  }

  private class OnSubmitClick implements OnSubmitClickListener {
    @Override
    public void onClick() {
      Card card = _cardInputWidget.getCard();

      // The widget returns null when the entered card is incomplete or invalid; the chain does not
      // start then.
      if (card == null) {
        Toast.makeText(requireContext(), R.string.error_invalid_card, Toast.LENGTH_LONG).show();

        return;
      }

      // Progress starts before any network call; later steps start it again and the error paths
      // stop it.
      getControllerActivity().startProgress();

      createToken(card);
    }
  }
}
