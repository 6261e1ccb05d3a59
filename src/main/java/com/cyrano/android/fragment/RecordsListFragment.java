/*
 * Base for swipe-refreshable lists of recordings that share one audio player panel. Subclasses
 * supply the rows through getRecords, and reloadAdapter copies them into _list whenever the page
 * becomes visible; leaving the page stops playback. The adapter and the Player both report to one
 * CustomOnPlayerAction. It slides the player panel in or out and keeps the seek bar, time labels
 * and play icon in step, and it is wired in onStart and cleared in onStop. openOrder launches the
 * Order activity, and onActivityResult routes its outcome to the controller activity.
 */
package com.cyrano.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrano.R;
import com.cyrano.android.Player;
import com.cyrano.android.activity.Order;
import com.cyrano.android.adapter.ListRecordsAdapter;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;

abstract class RecordsListFragment<V extends RecordHolder> extends SwipeFragment {
	/**
	 * Refilled in place by reloadAdapter rather than reassigned, so any holder of this reference
	 * sees the new rows.
	 */
	ArrayList<V> _list = new ArrayList<>();

	/**
	 * Must be assigned before onStart, which uses it without a null check; only reloadAdapter
	 * tolerates null here.
	 */
	ListRecordsAdapter<V> _adapter;

	ListView _listView;

	TextView _textElapsed;
	TextView _textLength;
	ImageButton _btnPlay;
	ImageButton _btnStop;
	SeekBar _seekBar;
	LinearLayout _layoutPlayer;

	private Player _player = new Player();
	private Player.OnPlayerAction _onPlayerAction = new CustomOnPlayerAction();

	/**
	 * True only while the user drags the seek bar, so progress pushed from the player through
	 * setCurrentProgess does not loop back into seekTo.
	 */
	private boolean _isMoveingSeekBar = false;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart () {
		super.onStart();

		_adapter.setOnPlayerAction(_onPlayerAction);
		_player.setOnPlayerAction(_onPlayerAction);
	}

	@Override
	public void onResume () {
		super.onResume();

		// A pager page can resume while off screen: only the visible one reloads its rows, and a
		// hidden one makes sure nothing keeps playing.
		if (getUserVisibleHint()) {
			reloadAdapter();
		}
		else {
			stopPlayer();
		}
	}

	@Override
	public void onStop () {
		super.onStop();

		// Stops playback first, then detaches both listeners so neither the adapter nor the player
		// calls back into a stopped fragment.
		stopPlayer();

		_adapter.setOnPlayerAction(null);
		_player.setOnPlayerAction(null);
	}

	@Override
	public void setUserVisibleHint (boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The hint can arrive before the fragment is attached; without a controller activity there
		// is nothing to reload or stop yet.
		if (getControllerActivity() == null) {
			return;
		}

		if (isVisibleToUser) {
			reloadAdapter();
		}
		else {
			stopPlayer();
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only the Order activity's reply is handled here: OK opens transcriptions when
		// showTranscriptions is set and otherwise the recorder, while a cancel carrying isError
		// logs out; any other request code goes to the superclass.
		if (requestCode == EnumConstants.ACTIVITY_REQUEST_CODE.ORDER.ordinal()) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					if (data != null && data.getBooleanExtra("showTranscriptions", false)) {
						getControllerActivity().openTranscriptions();
					}
					else {
						getControllerActivity().openRecorder();
					}
					break;
				case Activity.RESULT_CANCELED:
					if (data != null && data.getBooleanExtra("isError", false)) {
						getControllerActivity().logout();
					}
					break;
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected abstract ArrayList<V> getRecords ();

	protected void reloadAdapter () {
		_list.clear();
		_list.addAll(getRecords());
		if (_adapter != null) {
			_adapter.notifyDataSetChanged(true);
		}
	}

	ArrayList<CurrentOrderRecordHolder> getCurrentOrderList () {
		// Opens the database for this single read and closes it before returning the current
		// user's order records.
		MainDBAdapter db = new MainDBAdapter(getActivity());
		db.open();
		ArrayList<CurrentOrderRecordHolder> list = db.getCurrentOrderRecords(getUser().getId());
		db.close();
		return list;
	}

	void openOrder (ArrayList<CurrentOrderRecordHolder> list, EnumConstants.UPLOAD_STATUS status) {
		Intent intent = new Intent(getActivity(), Order.class);
		intent.putExtra("user", getUser());
		intent.putParcelableArrayListExtra("list", list);
		intent.putExtra("status", status.ordinal());
		// The ORDER request code is what lets onActivityResult recognise the reply.
		startActivityForResult(intent, EnumConstants.ACTIVITY_REQUEST_CODE.ORDER.ordinal());

		getActivity().overridePendingTransition(R.anim.enter_left, R.anim.exit_fade_out);
	}

	/**
	 * Toggles playback through three states: stopped or reset starts playing, playing pauses, and
	 * anything else resumes; the icon then shows what the next tap will do.
	 */
	private void playPlayer () {

		if (_player.isStopped() || _player.isReseted()) {
			if (!_player.isReseted()) {
				// On a fresh start, the player is reset with the tag string of the adapter's last
				// opened panel; a player already reset keeps what it was loaded with.
				_player.reset(_adapter.getLastOpenedPanel().getTag().toString());
			}
			_player.play();

			_btnPlay.setImageResource(R.drawable.ic_pause_player);
		}
		else if (_player.isPlaying()) {
			_player.pause();

			_btnPlay.setImageResource(R.drawable.ic_play_player);
		}
		else {
			_player.resume();

			_btnPlay.setImageResource(R.drawable.ic_pause_player);
		}
	}

	private void stopPlayer () {
		if (!_player.isStopped()) {
			_player.stop();

			_btnPlay.setImageResource(R.drawable.ic_play_player);
		}
	}

	class CustomOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
			if (_isMoveingSeekBar) {
				_player.seekTo(progress);

				_textElapsed.setText(Functions.formatElapsedTimeShort(progress));
			}
		}

		@Override
		public void onStartTrackingTouch (SeekBar seekBar) {
			_isMoveingSeekBar = true;
		}

		@Override
		public void onStopTrackingTouch (SeekBar seekBar) {
			_isMoveingSeekBar = false;
		}
	}

	protected class BtnClick implements View.OnClickListener {
		@Override
		public void onClick (View v) {
			switch (v.getId()) {
				case R.id.btnPlay:
					playPlayer();
					break;
				case R.id.btnStop:
					stopPlayer();
					break;
			}
		}
	}

	private class CustomOnPlayerAction implements Player.OnPlayerAction {
		@Override
		public void show () {
			// The panel's selected state doubles as its shown flag, so repeated show calls neither
			// replay the animation nor restart playback.
			if (_layoutPlayer != null && !_layoutPlayer.isSelected()) {
				_layoutPlayer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.enter_bottom
				));

				_layoutPlayer.setVisibility(View.VISIBLE);
				_layoutPlayer.setSelected(true);

				playPlayer();
			}
		}

		@Override
		public void hide () {
			if (_layoutPlayer != null && _layoutPlayer.isSelected()) {
				_layoutPlayer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.exit_bottom
				));

				_layoutPlayer.setVisibility(View.GONE);
				_layoutPlayer.setSelected(false);

				stopPlayer();
			}
		}

		@Override
		public void setMaxProgress (int max) {
			_seekBar.setMax(max);
			_textLength.setText(Functions.formatElapsedTimeShort(max));
		}

		@Override
		public void setCurrentProgess (int progress) {
			_seekBar.setProgress(progress);
			_textElapsed.setText(Functions.formatElapsedTimeShort(progress));
		}

		@Override
		public void stop () {
			// Only resets the play icon; the player's own state is left to the Player.
			_btnPlay.setImageResource(R.drawable.ic_play_player);
		}
	}
}
