/*
 * Username and password login screen built on AuthorizeFragment. The view is inflated once, views
 * are bound into the inherited fields, and one CustomBtnClick serves all five views. The login
 * button validates the fields, shows the shared progress dialog and sends a LoginRequest whose
 * LoginAnswer ends in doLogin. Register and forgot-password swap in other fragments through
 * FragmentController; Facebook and Google fall back to BtnClick.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.R;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.api.request.LoginRequest;
import com.cyrano.constants.EnumConstants;

/**
 * Class created to manage Login fragment. Realization of Fragment class, extend AuthorizeFragment class, where already implemented
 * facebook account and google+ and super implements of Auth class
 */
public class LoginFragment extends AuthorizeFragment {

    private TextView _textForgotPassword;
    private Button _btnLogin;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call registers the Facebook callback and returns the still-null _main, which is
        // then replaced by the inflated login layout.
        if(_main == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            _main = inflater.inflate(R.layout.fragment_login, container, false);
        }
        setTitle(R.string.title_login);
        // Rebound on every call because isAuthAvailable and BtnClick read these inherited fields.
        _editUsername = _main.findViewById(R.id.editUsername);
        _editPassword = _main.findViewById(R.id.editPassword);
        _textForgotPassword = _main.findViewById(R.id.textForgotPassword);
        _btnLogin = _main.findViewById(R.id.btnLogin);
        _btnFacebook = _main.findViewById(R.id.btnFacebook);
        _btnGooglePlus = _main.findViewById(R.id.btnGooglePlus);
        _btnRegister = _main.findViewById(R.id.btnRegister);

        CustomBtnClick btnClick = new CustomBtnClick();
        _btnLogin.setOnClickListener(btnClick);
        _btnFacebook.setOnClickListener(btnClick);
        _btnGooglePlus.setOnClickListener(btnClick);
        _btnRegister.setOnClickListener(btnClick);
        _textForgotPassword.setOnClickListener(btnClick);
        return _main;
    }

    private class CustomBtnClick extends BtnClick {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLogin: {
                    // isAuthAvailable copies the typed text onto the user, so the request below
                    // reads the username and password just entered.
                    if (isAuthAvailable()) {
                        // Dismissed by doLogin when the answer arrives.
                        startLoginProgress();
                        HttpHelper.getInstance().call(getControllerActivity(),
                                new LoginRequest(getUser().getEmail(), getUser().getPassword()),
                                new LoginAnswer(getControllerActivity()));
                    }
                    break;
                }
                case R.id.btnRegister: {
                    FragmentController.changeFragment(getControllerActivity(),
                            FragmentController.getFragment(getActivity(), EnumConstants.FRAGMENT.REGISTER, true, false), EnumConstants.FRAGMENT.REGISTER, true, true);
                    break;
                }
                case R.id.textForgotPassword: {
                    FragmentController.changeFragment(getControllerActivity(), FragmentController.getFragment(getActivity(), EnumConstants.FRAGMENT.RESET_PASSWORD, true, false), EnumConstants.FRAGMENT.RESET_PASSWORD, true, true);
                    break;
                }
                // Facebook and Google clicks reach the base listener here.
                default: {
                    super.onClick(view);
                    break;
                }
            }
        }
    }
}
