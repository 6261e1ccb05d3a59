/*
 * Second order step: the user picks text format, timestamping, speaker count and subtitles with
 * paired radio buttons, plus turnaround and language from spinners filled from the fragment
 * arguments. The submit listener, registered in onStart, builds a CurrentOrderHolder from the
 * current controls. It sends that holder with the user's session as an UpdateCurrentOrderRequest.
 * On a no-error answer it opens the payment fragment with the returned order. The nine radio
 * buttons form four groups (1–2, 3–5, 6–7, 8–9), and one shared listener keeps each group
 * exclusive.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.activity.Order;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.CurrentOrderHolder;
import com.cyrano.android.holder.LanguageHolder;
import com.cyrano.android.holder.TatHolder;
import com.cyrano.android.interfaces.OnSubmitClickListener;
import com.cyrano.api.request.UpdateCurrentOrderRequest;
import com.cyrano.constants.EnumConstants;
import com.cyrano.type.LanguagesArray;
import com.cyrano.type.TatArray;

import java.util.ArrayList;

public class TranscriptionSettingsFragment extends MainFragment {
	private RadioButton _radioButton1;
	private RadioButton _radioButton2;
	private RadioButton _radioButton3;
	private RadioButton _radioButton4;
	private RadioButton _radioButton5;
	private RadioButton _radioButton6;
	private RadioButton _radioButton7;
	private RadioButton _radioButton8;
	private RadioButton _radioButton9;

	private Spinner _spinnerTat;
	private Spinner _spinnerLanguage;

	private OnSubmitClick _onSubmitClick = new OnSubmitClick();

	@Override
	public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
		if (_main == null) {
			_main = super.onCreateView(inflater, container, savedInstanceState);

			_main = inflater.inflate(R.layout.fragment_transcription_settings, container, false);
		}

		setTitle(R.string.title_transcription_settings);

		_radioButton1 = _main.findViewById(R.id.radioButton1);
		_radioButton2 = _main.findViewById(R.id.radioButton2);
		_radioButton3 = _main.findViewById(R.id.radioButton3);
		_radioButton4 = _main.findViewById(R.id.radioButton4);
		_radioButton5 = _main.findViewById(R.id.radioButton5);
		_radioButton6 = _main.findViewById(R.id.radioButton6);
		_radioButton7 = _main.findViewById(R.id.radioButton7);
		_radioButton8 = _main.findViewById(R.id.radioButton8);
		_radioButton9 = _main.findViewById(R.id.radioButton9);

		_spinnerTat = _main.findViewById(R.id.spinnerTat);
		_spinnerLanguage = _main.findViewById(R.id.spinnerLanguage);

		CustomOnCheckedChangeListener checkedChangeListener = new CustomOnCheckedChangeListener();
		_radioButton1.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton2.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton3.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton4.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton5.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton6.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton7.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton8.setOnCheckedChangeListener(checkedChangeListener);
		_radioButton9.setOnCheckedChangeListener(checkedChangeListener);

		// An absent argument list is replaced by a one-entry default, so each spinner still has
		// something to show.
		_spinnerTat.setAdapter(new ArrayAdapter<>(
				requireContext(), R.layout.dropdown_item, getTats()
		));
		_spinnerLanguage.setAdapter(new ArrayAdapter<>(
				requireActivity(), R.layout.dropdown_item, getLanguages()
		));

		// Starting at the first entry keeps getSelectedItem non-null when the order is built, as
		// long as the lists are non-empty; the hosting activity must be an Order for the step cast
		// that follows.
		_spinnerTat.setSelection(0);
		_spinnerLanguage.setSelection(0);

		((Order) requireActivity()).setUpStep(EnumConstants.ORDER_STEP.STEP2);

		return _main;
	}

	@Override
	public void onStart () {
		super.onStart();

		// Registered in onStart rather than onCreateView, so it is set again each time the
		// fragment comes back to the front.
		setOnSubmitClickListener(_onSubmitClick);
	}

	private LanguagesArray getLanguages () {
		// Requires the arguments bundle to be set; a list found under languages must actually be a
		// LanguagesArray, or the cast throws ClassCastException.
		ArrayList<Parcelable> tags = getArguments().getParcelableArrayList("languages");

		return (LanguagesArray) (tags == null ? getDefaultLanguage() : tags);
	}

	private TatArray getTats () {
		// Same rule as getLanguages: the list under tats must be a TatArray.
		ArrayList<Parcelable> tags = getArguments().getParcelableArrayList("tats");

		return (TatArray) (tags == null ? getDefaultTat() : tags);
	}

	private LanguagesArray getDefaultLanguage () {
		LanguagesArray languagesArray = new LanguagesArray();
		languagesArray.add(new LanguageHolder());

		return languagesArray;
	}

	private TatArray getDefaultTat () {
		TatArray tatsArray = new TatArray();
		tatsArray.add(new TatHolder(requireContext()));

		return tatsArray;
	}

	/**
	 * Button 2 gives full verbatim; button 1, or no choice at all, gives clean verbatim.
	 */
	private String getTextFormat () {
		if (_radioButton2.isChecked()) {
			return "full_verbatim";
		}
		else {
			return "clean_verbatim";
		}
	}

	/**
	 * Button 4 maps to every 2 minutes and button 5 to change of speaker; button 3, or nothing
	 * checked, means not required.
	 */
	private String getTimestamping () {
		if (_radioButton4.isChecked()) {
			return "every_2_minutes";
		}
		else if (_radioButton5.isChecked()) {
			return "change_of_speaker";
		}
		else {
			return "not_required";
		}
	}

	private String getSubtitle () {
		// Button 9 requests SRT subtitles; button 8 or no choice means none.
		if (_radioButton9.isChecked()) {
			return "srt";
		}
		else {
			return "not_required";
		}
	}

	private String getSpeaker () {
		// Button 7 means at least three speakers; button 6 or no choice falls back to at most two.
		if (_radioButton7.isChecked()) {
			return "min_3";
		}
		else {
			return "max_2";
		}
	}

	private String getTat () {
		// The spinner holds only TatHolder items, and the order stores just the selected entry's
		// value string.
		return ((TatHolder) _spinnerTat.getSelectedItem()).getValue();
	}

	private CurrentOrderHolder getOrder () {
		CurrentOrderHolder order = new CurrentOrderHolder();
		order.setTextFormat(getTextFormat());
		order.setTimestamping(getTimestamping());
		order.setSubtitle(getSubtitle());
		order.setSpeaker(getSpeaker());
		order.setTat(getTat());
		// The language goes in as the whole selected holder, whereas turnaround is reduced to its
		// value string.
		order.setLanguage((LanguageHolder) _spinnerLanguage.getSelectedItem());

		return order;
	}

	// Keeps the radio buttons of each option group mutually exclusive
	private class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
			// The setChecked(false) calls below fire this listener again with isChecked false;
			// returning here stops that from cascading.
			if (!isChecked) {
				return;
			}

			// Checking a button clears only the other buttons in its own group. Example: checking
			// button 4 clears 3 and 5 but leaves 1, 2 and 6–9 as they are.
			switch (buttonView.getId()) {
				case R.id.radioButton2:
					_radioButton1.setChecked(false);
					break;
				case R.id.radioButton1:
					_radioButton2.setChecked(false);
					break;
				case R.id.radioButton5:
					_radioButton3.setChecked(false);
					_radioButton4.setChecked(false);
					break;
				case R.id.radioButton4:
					_radioButton3.setChecked(false);
					_radioButton5.setChecked(false);
					break;
				case R.id.radioButton3:
					_radioButton4.setChecked(false);
					_radioButton5.setChecked(false);
					break;
				case R.id.radioButton7:
					_radioButton6.setChecked(false);
					break;
				case R.id.radioButton6:
					_radioButton7.setChecked(false);
					break;
				case R.id.radioButton9:
					_radioButton8.setChecked(false);
					break;
				case R.id.radioButton8:
					_radioButton9.setChecked(false);
					break;
			}
		}
	}

	private class UpdateCurrentOrderAnswer
			extends com.cyrano.api.answer.UpdateCurrentOrderAnswer {
		UpdateCurrentOrderAnswer (ControllerActivity controllerActivity) {
			super(controllerActivity);
		}

		@Override
		public void onSuccess (AnswerHolder answer) {
			super.onSuccess(answer);

			// The first tag element is taken as the updated order and passed to the payment
			// fragment under the key order; any other status stays on this step.
			if (answer.getStatus() == ErrorCodes.NO_ERROR) {
				Bundle args = new Bundle();
				args.putParcelable("order", (Parcelable) answer.getTag()[0]);

				FragmentController.changeFragment(
						getControllerActivity(),
						FragmentController.getFragment(
								getControllerActivity(), EnumConstants.FRAGMENT.PAYMENT, args,
								true, false
						),
						EnumConstants.FRAGMENT.PAYMENT,
						true,
						true
				);
			}
		}
	}

	private class OnSubmitClick implements OnSubmitClickListener {
		@Override
		public void onClick () {
			// The order is built from the controls at the moment of the tap, so any later change
			// needs another submit.
			getControllerActivity().startProgress();

			HttpHelper.getInstance().call(
					getControllerActivity(),
					new UpdateCurrentOrderRequest(getUser().getSession(), getOrder()),
					new UpdateCurrentOrderAnswer(getControllerActivity())
			);
		}
	}
}
