/*
 * Gathers the app's fixed choice sets as nested enums, used for screens, dialogs, pages, activity
 * request codes and the order and upload states. One enum also implements the tools library's
 * notification channel interface. That enum supplies the channel title, priority and sound from
 * its constant, so a new channel constant would get these same values.
 */
package com.cyrano.constants;

import android.support.v4.app.NotificationCompat;

import com.cyrano.R;

public final class EnumConstants
{
	public enum FRAGMENT
	{
		MENU, RECORDER, AUDIO_LIBRARY, LOGIN, REGISTER, RESET_PASSWORD, UPLOAD_FILES, TRANSCRIPTION_SETTINGS, PAYMENT, COMPLETE
	}

	public enum DIALOG_MODE
	{
		UNKNOWN, ERROR, CONFIRM, CUSTOM_ALERT, SIMPLE_CONFIRM
	}

	public enum ANIMATION_TYPE
	{
		NONE, RIGHT_TO_LEFT, LEFT_TO_RIGHT
	}

	public enum FILE_ERROR
	{
		UNKNOWN, SUCCESS, EXISTS
	}

	public enum PAGER_MAIN
	{
		RECORDER, AUDIO_LIBRARY, TRANSCRIPTIONS
	}

	public enum ACTIVITY_REQUEST_CODE
	{
		AUTH, ORDER, REQUEST_CODE_PICK_ACCOUNT, GOOGLE_SIGN_IN_REQUIRED
	}

	public enum ORDER_STATUS
	{
		FINISHED, UNPAID, IN_PROGRESS
	}

	public enum UPLOAD_STATUS
	{
		UPLOADING, DONE, NONE
	}

	public enum ORDER_STEP
	{
		STEP1, STEP2, STEP3, STEP4
	}

	/**
	 * The name is the channel id: UploadFileService posts to "MAIN".
	 */
	public enum NOTIFICATION_CHANNEL implements com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL
	{
		MAIN;

		/**
		 * Each constant uses the upload service title string and the default notification
		 * priority.
		 */
		public int getTitleResId() { return R.string.title_upload_service; }

		public int getPriority() { return NotificationCompat.PRIORITY_DEFAULT; }

		/**
		 * A sound value of 0 is returned for this channel.
		 */
		public int getSound() { return 0; }
	}
}
