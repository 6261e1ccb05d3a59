/*
 * Records audio and saves it under a name chosen by the user. The record button cycles the
 * Recorder between start, pause and resume, reading its state from the recorder itself. Done stops
 * recording and opens a name dialog, while cancel asks for confirmation and then stops and deletes
 * the temporary file. Timer ticks update the hour, minute and second fields, and a save callback
 * closes the dialog when the file is written. The bottom hint switches between a tap-to-record
 * prompt and the current file name.
 */
package com.cyrano.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.R;
import com.cyrano.android.Recorder;
import com.cyrano.android.Timer;
import com.cyrano.android.controller.DialogFragmentController;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.constants.EnumConstants;
import com.cyrano.constants.MainConstants;

public class RecorderFragment extends MainFragment {
  // UI
  private ImageButton _btnCancel;
  private ImageButton _btnDone;
  private ImageButton _btnRecord;
  private ImageView _imageView;
  private LinearLayout _layoutTimer;
  private ProgressBar _progressBar;
  private TextView _textHours;
  private TextView _textMinutes;
  private TextView _textSeconds;
  private TextView _textView;

  // Variables
  private Timer.OnTimeChangedListener _onTimeChanged = new CustomOnTimeChanged();
  private Recorder _recorder;
  /**
   * Empty until a recording starts; then it holds the generated name shown in the hint and offered
   * in the name dialog.
   */
  private String _filename = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is reused across view recreations, but a new Recorder is made and all
    // views are bound again each time.
    if (_main == null) {
      _main = inflater.inflate(R.layout.fragment_recorder, container, false);
    }

    // Init Recorder
    _recorder = new Recorder(getActivity());

    // Bind UI
    _layoutTimer = _main.findViewById(R.id.layoutTimer);
    _textHours = _main.findViewById(R.id.textHour);
    _textMinutes = _main.findViewById(R.id.textMin);
    _textSeconds = _main.findViewById(R.id.textSecond);
    _btnRecord = _main.findViewById(R.id.btnRecord);
    _btnDone = _main.findViewById(R.id.btnDone);
    _btnCancel = _main.findViewById(R.id.btnCancel);
    _imageView = _main.findViewById(R.id.imageView);
    _textView = _main.findViewById(R.id.textView);
    _progressBar = _main.findViewById(R.id.progressBar);

    // Done and cancel have no meaning before a recording exists, so they start disabled;
    // startRecording enables them.
    _btnDone.setEnabled(false);
    _btnCancel.setEnabled(false);

    setUpFragmentBottom();

    BtnClick btnClick = new BtnClick();
    _btnRecord.setOnClickListener(btnClick);
    _btnDone.setOnClickListener(btnClick);
    _btnCancel.setOnClickListener(btnClick);

    return _main;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Restores the tick listener that onStop clears.
    _recorder.setOnTimeChangedListener(_onTimeChanged);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Inside a pager, resume can reach fragments that are not shown, so only the visible one sets
    // the title.
    if (getUserVisibleHint()) {
      setTitle(R.string.title_recorder);
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    // The callbacks are cleared so the recorder never calls into a stopped fragment. onStart
    // restores only the time listener. The save listener is set again by the name dialog and by
    // each save.
    _recorder.setOnTimeChangedListener(null);
    _recorder.setOnFileSaved(null);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // The hint can arrive while no activity is attached, so the title is set only when one is
    // there.
    if (isVisibleToUser && getControllerActivity() != null) {
      setTitle(R.string.title_recorder);
    }
  }

  private void setUpFragmentBottom() {
    if (_recorder.isStoped()) {
      // The mask drops the alpha byte so the template gets a plain RGB value for HTML, e.g.
      // 0xFF3366CC becomes 0x3366CC.
      int highlightColor = getResources().getColor(R.color.recorder_record_time_second) & 0xffffff;

      _imageView.setImageResource(R.drawable.ic_arrow_up);
      _textView.setText(Html.fromHtml(getString(R.string.msg_tap_to_record, highlightColor)));
    } else {
      int filenameColor = getResources().getColor(R.color.filename) & 0xffffff;

      _imageView.setImageResource(R.drawable.ic_recording);
      _textView.setText(Html.fromHtml(getString(R.string.template_filename, filenameColor, _filename, MainConstants.AUDIO_RECORDER_FILE_EXT)));
    }
  }

  private void startRecording() {
    // If the recorder fails to start, nothing in the UI changes and the state stays stopped.
    if (_recorder.start()) {
      _progressBar.setVisibility(View.VISIBLE);
      _layoutTimer.setVisibility(View.VISIBLE);

      // Resets the timer display to 00 00 00 before the first tick arrives.
      _onTimeChanged.onTimeChanged(0, 0, 0);

      _btnCancel.setImageResource(R.drawable.ic_record_cancel_active);
      _btnDone.setImageResource(R.drawable.ic_record_done_active);
      _btnRecord.setImageResource(R.drawable.ic_pause);

      _btnDone.setEnabled(true);
      _btnCancel.setEnabled(true);

      // The name is set before setUpFragmentBottom so the hint shows this new name.
      _filename = FileFunctions.getFilename(System.currentTimeMillis());

      setUpFragmentBottom();
    }
  }

  private void pauseRecording() {
    _progressBar.setVisibility(View.INVISIBLE);

    _btnRecord.setImageResource(R.drawable.ic_continue);

    // The UI is switched to paused first; the next record click resumes because the recorder is
    // neither stopped nor recording.
    _recorder.pause();
  }

  private void resumeRecording() {
    _progressBar.setVisibility(View.VISIBLE);

    _btnRecord.setImageResource(R.drawable.ic_pause);

    _recorder.resume();
  }

  private void stopRecording() {
    _progressBar.setVisibility(View.INVISIBLE);
    _layoutTimer.setVisibility(View.INVISIBLE);

    _btnCancel.setImageResource(R.drawable.ic_record_cancel_inactive);
    _btnDone.setImageResource(R.drawable.ic_record_done_inactive);
    _btnRecord.setImageResource(R.drawable.ic_mic);

    _btnDone.setEnabled(false);
    _btnCancel.setEnabled(false);

    // The recorder is stopped before the hint is rebuilt, so isStoped is true and the
    // tap-to-record prompt appears.
    _recorder.stop();

    setUpFragmentBottom();
  }

  private void createConfirmDialog() {
    // Create layout
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View customDialog = inflater.inflate(R.layout.dialog_input, null);

    EditText editText = customDialog.findViewById(R.id.editInput);

    editText.setText(_filename);
    // Prefills the generated name with the cursor at its end, ready to edit.
    editText.setSelection(_filename.length());

    // Init Dialog
    DialogParamsHolder params = new DialogParamsHolder(EnumConstants.DIALOG_MODE.CONFIRM, customDialog);
    DialogFragment confirmDialog = DialogFragmentController.make(params, getFragmentManager()).show();

    // The application context is used for toasts, which can appear after the dialog or fragment is
    // gone.
    DialogBtnOnClickListener dialogBtnOnClickListener = new DialogBtnOnClickListener(
      getActivity().getApplicationContext(),
      confirmDialog,
      editText
    );

    customDialog.findViewById(R.id.btnNegative).setOnClickListener(dialogBtnOnClickListener);
    customDialog.findViewById(R.id.btnPositive).setOnClickListener(dialogBtnOnClickListener);
  }

  private class BtnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btnCancel:
          DialogParamsHolder params = new DialogParamsHolder(
            EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM,
            getString(R.string.title_confirm_delete),
            getString(R.string.msg_or_delete),
            new DeleteConfirmBtnClick()
          );

          DialogFragmentController
            .make(params, getFragmentManager())
            .show();

          break;

        case R.id.btnDone:
          // Recording is stopped before the dialog so the saved file is complete and the controls
          // are already reset.
          stopRecording();
          createConfirmDialog();

          break;

        case R.id.btnRecord:
          // Stopped starts a new recording, recording pauses, and any other state is treated as
          // paused and resumes.
          if (_recorder.isStoped()) {
            startRecording();
          } else if (_recorder.isRecording()) {
            pauseRecording();
          } else {
            resumeRecording();
          }

          break;
      }
    }
  }

  private class CustomOnTimeChanged implements Timer.OnTimeChangedListener {
    @Override
    public void onTimeChanged(int hours, int minutes, int seconds) {
      // Each part is padded to two digits, e.g. 5 becomes "05"; values from 100 print wider.
      _textHours.setText(String.format("%02d", hours));
      _textMinutes.setText(String.format("%02d", minutes));
      _textSeconds.setText(String.format("%02d", seconds));
    }
  }

  private class DeleteConfirmBtnClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Only the positive button acts; any other button leaves the recording running.
      if (which == DialogInterface.BUTTON_POSITIVE) {
        stopRecording();

        _recorder.deleteTempFile();
      }
    }
  }

  private class DialogBtnOnClickListener implements View.OnClickListener {
    private Context _context;
    private DialogFragment _dialog;
    private EditText _editText;

    DialogBtnOnClickListener(Context context, DialogFragment dialog, EditText editText) {
      _context = context;
      _dialog = dialog;
      _editText = editText;

      // The field initializer below runs before this constructor body, so _onFileSaved is already
      // set here.
      _recorder.setOnFileSaved(_onFileSaved);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btnPositive:
          // An empty name keeps the dialog open with a toast; otherwise the dialog closes only
          // when the save callback reports success.
          if (_editText.getText().length() > 0) {
            // Set again before each save because onStop clears it while the dialog may still be
            // open.
            _recorder.setOnFileSaved(_onFileSaved);
            _recorder.saveToFile(_editText.getText().toString());
          } else {
            Toast.makeText(
              _context,
              R.string.msg_must_enter_filename,
              Toast.LENGTH_SHORT
            ).show();
          }

          break;

        // Any other button, the negative one included, saves under the generated name and closes
        // the dialog without waiting for the result.
        default:
          _recorder.setOnFileSaved(_onFileSaved);
          _recorder.saveToFile(_filename);

          _dialog.dismiss();

          break;
      }
    }

    private Recorder.OnFileSaved _onFileSaved = new Recorder.OnFileSaved() {
      @Override
      public void onFileSaved(boolean success) {
        // A failed save leaves the dialog open so another name can be tried.
        if (success) {
          _dialog.dismiss();
        } else {
          Toast.makeText(_context, R.string.error_unknown, Toast.LENGTH_LONG).show();
        }
      }
    };
  }
}
