/*
 * Runs the order flow as a stack of fragments under a four-image step indicator and one shared
 * submit button. onCreate sets up the custom action bar and views, then opens the upload-files
 * fragment with the launching intent's upload status. setUpStep moves the indicator and rewrites
 * the button's caption and icon, and a submit tap is forwarded to whatever _onSubmitClick holds.
 * Back pops a fragment or finishes with RESULT_CANCELED, logout finishes with an isError extra,
 * and every finish plays the slide-out animation.
 */
package com.cyrano.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.R;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.constants.EnumConstants;

public class Order extends ControllerActivity {

	// Elements
	private ImageView _imageStep1;
	private ImageView _imageStep2;
	private ImageView _imageStep3;
	private ImageView _imageStep4;

	/**
	 * _btnSubmit1 is the clickable layout, and _btnSubmitCaption is its label, whose text and left
	 * icon change with each step.
	 */
	private RelativeLayout _btnSubmit1;
	private TextView _btnSubmitCaption;

	// ############### Required methods ############### //
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);

		// Init Action Bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setCustomView(R.layout.menu_top_default);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Get User
		setUser(getIntent());

		// Init UI
		setTextTitle(findViewById(R.id.textTitle));
		setProgressBar(findViewById(R.id.progressBar));

		_pager = findViewById(R.id.pager);

		_imageStep1 = findViewById(R.id.imageStep1);
		_imageStep2 = findViewById(R.id.imageStep2);
		_imageStep3 = findViewById(R.id.imageStep3);
		_imageStep4 = findViewById(R.id.imageStep4);

		_btnBack = findViewById(R.id.btnBack);

		_btnSubmit1 = findViewById(R.id.btnSubmit1);
		_btnSubmitCaption = findViewById(R.id.btnSubmitCaption);

		BtnClick click = new BtnClick();
		_btnBack.setOnClickListener(click);
		_btnSubmit1.setOnClickListener(click);

		// Open first fragment
		FragmentController.changeFragment(this,
				FragmentController.getFragment(this, EnumConstants.FRAGMENT.UPLOAD_FILES, getUploadFilesArgs(), true, false),
				EnumConstants.FRAGMENT.UPLOAD_FILES, false, false);
	}

	// Send BACK Key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The hardware back key behaves exactly like the on-screen back button.
			close();
			return true;
		} else
			return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Applied on every finish, including those from close and logout, so leaving always plays
		// the same transition.
		overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_right);
	}

	public class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnBack:
					close();
					break;
				case R.id.btnSubmit1:
					// The submit action lives in _onSubmitClick; while it is null a tap does
					// nothing.
					if (_onSubmitClick != null)
						_onSubmitClick.onClick();
					break;
			}
		}
	}

	/**
	 * Finish activity on Logout action
	 */
	@Override
	public void logout() {
		Intent intent = new Intent();
		// close never sets this extra, so a cancelled result carries isError=true only after
		// logout.
		intent.putExtra("isError", true);
		setResult(RESULT_CANCELED, intent);
		
		finish();
	}

	/**
	 * Step controller
	 * @param step
	 * @param status
	 */
	public void setUpStep(EnumConstants.ORDER_STEP step, EnumConstants.UPLOAD_STATUS status) {
		// For step N, images 1 to N are selected, image N+1 gets the arrow background and the rest
		// get step_bg; STEP4 selects all four and shows no arrow. For example, STEP2 selects
		// images 1 and 2, puts the arrow on image 3 and sets the caption to proceed_payment with
		// the pay icon.
		switch (step) {
			case STEP1:
				_imageStep1.setBackgroundResource(R.drawable.step_bg);
				_imageStep2.setBackgroundResource(R.drawable.ic_path_arrow);
				_imageStep3.setBackgroundResource(R.drawable.step_bg);
				_imageStep4.setBackgroundResource(R.drawable.step_bg);

				_imageStep1.setSelected(true);
				_imageStep2.setSelected(false);
				_imageStep3.setSelected(false);
				_imageStep4.setSelected(false);

				// Only STEP1 reads status; its caption follows the upload's progress rather than
				// the step.
				setUpStatus(status);

				break;
			case STEP2:
				_imageStep1.setBackgroundResource(R.drawable.step_bg);
				_imageStep2.setBackgroundResource(R.drawable.step_bg);
				_imageStep3.setBackgroundResource(R.drawable.ic_path_arrow);
				_imageStep4.setBackgroundResource(R.drawable.step_bg);

				_imageStep1.setSelected(true);
				_imageStep2.setSelected(true);
				_imageStep3.setSelected(false);
				_imageStep4.setSelected(false);

				_btnSubmitCaption.setText(R.string.proceed_payment);
				_btnSubmitCaption.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pay), null, null,
						null);
				_btnSubmit1.setEnabled(true);
				break;
			case STEP3:
				_imageStep1.setBackgroundResource(R.drawable.step_bg);
				_imageStep2.setBackgroundResource(R.drawable.step_bg);
				_imageStep3.setBackgroundResource(R.drawable.step_bg);
				_imageStep4.setBackgroundResource(R.drawable.ic_path_arrow);

				_imageStep1.setSelected(true);
				_imageStep2.setSelected(true);
				_imageStep3.setSelected(true);
				_imageStep4.setSelected(false);

				_btnSubmitCaption.setText(R.string.place_order);
				_btnSubmitCaption.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_order), null, null,
						null);
				_btnSubmit1.setEnabled(true);
				break;
			case STEP4:
				_imageStep1.setBackgroundResource(R.drawable.step_bg);
				_imageStep2.setBackgroundResource(R.drawable.step_bg);
				_imageStep3.setBackgroundResource(R.drawable.step_bg);
				_imageStep4.setBackgroundResource(R.drawable.step_bg);

				_imageStep1.setSelected(true);
				_imageStep2.setSelected(true);
				_imageStep3.setSelected(true);
				_imageStep4.setSelected(true);

				_btnSubmitCaption.setText(R.string.back_to_recorder);
				_btnSubmitCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				_btnSubmit1.setEnabled(true);
				break;
		}
	}

	public void setUpStep(EnumConstants.ORDER_STEP step) {
		// Passes no status, which setUpStep reads only for STEP1.
		setUpStep(step, null);
	}

	private void setUpStatus(EnumConstants.UPLOAD_STATUS status) {
		// NONE and UPLOADING show text only, while every other status, DONE included, offers
		// proceed_order with the cart icon. The button is enabled in all three branches.
		switch (status) {
			case NONE:
				_btnSubmitCaption.setText(R.string.upload_records);
				_btnSubmitCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				_btnSubmit1.setEnabled(true);
				break;
			case UPLOADING:
				_btnSubmitCaption.setText(R.string.uploading);
				_btnSubmitCaption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				_btnSubmit1.setEnabled(true);
				break;
			default:
				_btnSubmitCaption.setText(R.string.proceed_order);
				_btnSubmitCaption.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_cart), null, null,
						null);
				_btnSubmit1.setEnabled(true);
				break;
		}
	}

	/**
	 * Returns the arguments for the first fragment. It holds the "status" ordinal from
	 * the launching intent, defaulting to DONE when the intent or extra is missing.
	 */
	private Bundle getUploadFilesArgs() {
		Bundle bundle = new Bundle();

		bundle.putInt("status", getIntent() != null ? getIntent().getIntExtra("status", EnumConstants.UPLOAD_STATUS.DONE.ordinal())
				: EnumConstants.UPLOAD_STATUS.DONE.ordinal());

		return bundle;
	}

	private void close() {
		// Finishes only when FragmentController.backFragment returns false, closing with
		// RESULT_CANCELED and no extras.
		if (!FragmentController.backFragment(this, false)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
