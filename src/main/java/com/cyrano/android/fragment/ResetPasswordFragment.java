/*
 * Lets the user request a password reset by username. A tap on the reset button checks the field,
 * hides the keyboard, shows progress and posts a ResetPasswordRequest. ResetPasswordAnswer then
 * confirms with a toast and returns to the previous fragment when the server reports no error.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.api.request.ResetPasswordRequest;

public class ResetPasswordFragment extends MainFragment {
	private EditText _editUsername;

	private Button _btnResetPassword;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
		// Built once and reused afterwards; the title, lookups and listener below are set on every
		// call.
		if (_main == null) {
			_main = super.onCreateView(inflater, container, savedInstanceState);

			_main = inflater.inflate(R.layout.fragment_reset_password, container, false);
		}

		setTitle(R.string.reset_password);

		_editUsername = _main.findViewById(R.id.editUsername);

		_btnResetPassword = _main.findViewById(R.id.btnResetPassword);

		_btnResetPassword.setOnClickListener(new BtnClick());

		return _main;
	}

	private void resetPassword (String username) {
		getControllerActivity().startProgress();
		HttpHelper.getInstance().call(getControllerActivity(),
				new ResetPasswordRequest(username), new ResetPasswordAnswer(getControllerActivity())
		);
	}

	private class BtnClick implements View.OnClickListener {
		@Override
		public void onClick (View v) {
			switch (v.getId()) {
				case R.id.btnResetPassword:
					// An empty field never reaches the server; the user gets a toast asking for a
					// username instead.
					if (!Functions.isEmpty(_editUsername)) {
						Functions.hideKeyboard(requireActivity());
						resetPassword(_editUsername.getText().toString());
					}
					else {
						Toast.makeText(getActivity(), R.string.msg_enter_username, Toast.LENGTH_SHORT)
								.show();
					}
					break;
			}
		}
	}

	private class ResetPasswordAnswer extends com.cyrano.api.answer.ResetPasswordAnswer {

		ResetPasswordAnswer (ControllerActivity controllerActivity) {
			super(controllerActivity);
		}

		@Override
		public void onSuccess (AnswerHolder answer) {
			super.onSuccess(answer);

			// Any other status leaves the user on this screen, with only the superclass handling
			// the answer.
			if (answer.getStatus() == ErrorCodes.NO_ERROR) {
				Toast.makeText(getActivity(), R.string.msg_password_reseted, Toast.LENGTH_SHORT)
						.show();

				FragmentController.backFragment(_controllerActivity, false);
			}
		}
	}
}
