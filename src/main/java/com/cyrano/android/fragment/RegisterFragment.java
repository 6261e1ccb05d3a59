/*
 * Shows the registration form and sends a registration request for the current user's email and
 * password, logging in when the server answers successfully. One click handler serves all three
 * buttons. Registration is handled here, and the social-login buttons fall through to the
 * inherited AuthorizeFragment handler.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.api.request.RegisterRequest;

public class RegisterFragment extends AuthorizeFragment {
	@Override
	public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
		// The view is inflated only once and reused when the view is requested again, but the
		// lookups and listeners below are redone on every call.
		if (_main == null) {
			_main = super.onCreateView(inflater, container, savedInstanceState);

			_main = inflater.inflate(R.layout.fragment_register, container, false);
		}

		setTitle(R.string.title_register);

		_editUsername = _main.findViewById(R.id.editUsername);
		_editPassword = _main.findViewById(R.id.editPassword);

		_btnRegister = _main.findViewById(R.id.btnRegister);
		_btnFacebook = _main.findViewById(R.id.btnFacebook);
		_btnGooglePlus = _main.findViewById(R.id.btnGooglePlus);

		CustomBtnClick btnClick = new CustomBtnClick();
		_btnFacebook.setOnClickListener(btnClick);
		_btnGooglePlus.setOnClickListener(btnClick);
		_btnRegister.setOnClickListener(btnClick);

		return _main;
	}

	private class CustomBtnClick extends AuthorizeFragment.BtnClick {
		@Override
		public void onClick (View v) {
			switch (v.getId()) {
				case R.id.btnRegister:
					if (isAuthAvailable()) {
						startLoginProgress();
						// Credentials come from getUser(), not from the edit fields looked up
						// above.
						HttpHelper.getInstance().call(getControllerActivity(), new RegisterRequest(
								getUser().getEmail(),
								getUser().getPassword()
						), new RegisterAnswer(getControllerActivity()));
					}
					break;
				default:
					super.onClick(v);
					break;
			}
		}
	}

	/**
	 * Shares its simple name with its superclass, which is therefore written out in full; inside
	 * this fragment RegisterAnswer means this inner class, whose success path logs in with the
	 * returned answer.
	 */
	private class RegisterAnswer extends com.cyrano.api.answer.RegisterAnswer {
		public RegisterAnswer (ControllerActivity controllerActivity) {
			super(controllerActivity);
		}

		@Override
		public void onSuccess (AnswerHolder answer) {
			super.onSuccess(answer);

			doLogin(answer);
		}
	}
}
