/*
 * Renders a list of recorded audio files waiting for upload, one row per record, on top of the
 * shared ListRecordsAdapter base. Each row has an expandable panel of four action buttons. getView
 * binds each row from its record and from the adapter-wide upload status, then attaches a per-row
 * click handler. That handler routes taps to panel toggling, player show/hide, a comment dialog, a
 * trim dialog or a delete confirmation. The comment and trim dialogs write straight back into the
 * record object, while a confirmed delete calls the server and, on a success status, removes the
 * record from the local database and from the list.
 */
package com.cyrano.android.adapter;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.controller.DialogFragmentController;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.android.holder.ViewHolder;
import com.cyrano.api.request.DeleteAudioRequest;
import com.cyrano.constants.EnumConstants.DIALOG_MODE;
import com.cyrano.constants.EnumConstants.UPLOAD_STATUS;
import com.cyrano.constants.MainConstants;
import com.cyrano.db.MainDBAdapter;
import com.cyrano.ui.rangeseekbar.RangeSeekBar;

import java.util.ArrayList;

public class UploadFilesAdapter extends ListRecordsAdapter<CurrentOrderRecordHolder> {

    /**
     * Upload phase shared by all rows: only NONE shows the player, comment and trim buttons, and
     * UPLOADING together with a remote id of -1 swaps the length text for a progress bar. A change
     * through setStatus only affects rows bound after it.
     */
    private UPLOAD_STATUS _status;

    public UploadFilesAdapter(ControllerActivity activity, ArrayList<CurrentOrderRecordHolder> recordList, UPLOAD_STATUS status) {
        super(activity, recordList);

        _status = status;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final CurrentOrderRecordHolder record;

        // A position past the end yields null, and such a row is returned after being inflated or
        // recycled, with none of its widgets rebound.
        record = (position < getCount()) ? (CurrentOrderRecordHolder) getItem(position) : null;

        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.upload_files_item_record, null);

            // The holder caches the widget lookups once per inflated row and travels with the view
            // as its tag, so a recycled convertView reuses it in the else branch without new
            // findViewById calls.
            holder = new ViewHolder();
            holder.setBtnCheck(convertView.findViewById(R.id.btnCheck));
            holder.setTextFilename(convertView.findViewById(R.id.textFilename));
            holder.setTextLength(convertView.findViewById(R.id.textLength));
            holder.setTextSize(convertView.findViewById(R.id.textSize));
            holder.setLayoutInfo(convertView.findViewById(R.id.layoutInfo));
            holder.setLayoutPanel(convertView.findViewById(R.id.layoutPanel));
            holder.setBtnSubmit1(convertView.findViewById(R.id.btnSubmit1));
            holder.setBtnSubmit2(convertView.findViewById(R.id.btnSubmit2));
            holder.setBtnSubmit3(convertView.findViewById(R.id.btnSubmit3));
            holder.setBtnSubmit4(convertView.findViewById(R.id.btnSubmit4));
            holder.setProgressBar(convertView.findViewById(R.id.progressBarUpload));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (record == null) {
            return convertView;
        }

        // A fresh listener is made on every bind because it captures this position's record and
        // holder; keeping the one from a recycled row would act on the record previously shown
        // there.
        BtnClick btnClick = new BtnClick(record, holder);
        holder.getLayoutInfo().setOnClickListener(btnClick);
        holder.getBtnSubmit1().setOnClickListener(btnClick);
        holder.getBtnSubmit2().setOnClickListener(btnClick);
        holder.getBtnSubmit3().setOnClickListener(btnClick);
        holder.getBtnSubmit4().setOnClickListener(btnClick);

        // The delete button is left untouched here, so its visibility does not depend on the
        // upload status.
        if (_status == UPLOAD_STATUS.NONE) {
            holder.getBtnSubmit1().setVisibility(View.VISIBLE);
            holder.getBtnSubmit2().setVisibility(View.VISIBLE);
            holder.getBtnSubmit3().setVisibility(View.VISIBLE);
        } else {
            holder.getBtnSubmit1().setVisibility(View.GONE);
            holder.getBtnSubmit2().setVisibility(View.GONE);
            holder.getBtnSubmit3().setVisibility(View.GONE);
        }

        // A remote id of 0 gets the error icon in place of the expand arrow.
        if (record.getRemoteId() == 0) {
            holder.getBtnCheck().setImageResource(R.drawable.ic_error);
        } else {
            holder.getBtnCheck().setImageResource(R.drawable.btn_ic_arrow_selector);
        }

        // Only an active upload together with remote id -1 shows the progress bar; every other row
        // shows its length, so a recycled row never keeps a stale bar.
        if (_status == UPLOAD_STATUS.UPLOADING && record.getRemoteId() == -1) {
            holder.getTextLength().setVisibility(View.INVISIBLE);
            holder.getProgressBar().setVisibility(View.VISIBLE);
        } else {
            holder.getTextLength().setVisibility(View.VISIBLE);
            holder.getProgressBar().setVisibility(View.INVISIBLE);
        }

        // A recycled row's panel opened for another record is closed, and the check arrow
        // mirrors the expanded-panel state.
        closeRecycledPanel(holder, record);
        holder.getBtnCheck().setSelected(holder.getLayoutPanel().isSelected());

        // Color is masked to RGB so it can be used in the HTML template
        holder.getTextFilename().setText(
            Html.fromHtml(_activity.getString(R.string.template_filename,
                    _activity.getResources().getColor(R.color.filename) & 0xffffff, record.getFilename(), MainConstants.AUDIO_RECORDER_FILE_EXT))
            );
        holder.getTextLength().setText(Functions.formatElapsedTime(record.getLength()));
        holder.getTextSize().setText(Formatter.formatShortFileSize(_activity, record.getSize()));

        return convertView;
    }

    /**
     * Recomputes the indicators from the record: the comment button is lit for a non-empty
     * comment, and the trim button when the start is after zero or the end before the full length,
     * while the play and delete buttons start cleared. Example: from 0 and to 60000 on a 125500 ms
     * record lights the trim button, since 60000 < 125500.
     */
    @Override
    protected void setUpButtons(ViewHolder holder, CurrentOrderRecordHolder record) {
        holder.getBtnSubmit1().setSelected(false);
        holder.getBtnSubmit2().setSelected(record.getComment() != null && record.getComment().length() > 0);
        holder.getBtnSubmit3().setSelected(record.getFrom() > 0 || record.getTo() < record.getLength());
        holder.getBtnSubmit4().setSelected(false);
    }

    public void setStatus(UPLOAD_STATUS status) {
        _status = status;
    }

    /**
     * Opens a confirm dialog around a freshly inflated comment panel prefilled with the record's
     * current comment.
     */
    private void createCommentDialog(CurrentOrderRecordHolder record, View button) {
        final View panelComment;

        panelComment = LayoutInflater.from(_activity).inflate(R.layout.dialog_comment, null);
        EditText editComment = panelComment.findViewById(R.id.editInput);
        editComment.setText(record.getComment());

        DialogFragment dialog = DialogFragmentController.make(
                new DialogParamsHolder(DIALOG_MODE.CONFIRM, panelComment), _activity.getSupportFragmentManager()
        ).show();

        // The panel's own positive and negative buttons are wired after the dialog is shown, and
        // their listener dismisses it itself; the button passed in is the row's comment button,
        // whose indicator is recomputed on close.
        CommentDialogBtnOnClickListener dialogBtnOnClick = new CommentDialogBtnOnClickListener(dialog, editComment, record, button);
        panelComment.findViewById(R.id.btnNegative).setOnClickListener(dialogBtnOnClick);
        panelComment.findViewById(R.id.btnPositive).setOnClickListener(dialogBtnOnClick);
    }

    /**
     * Edits the record's from/to window, kept in milliseconds on the record, with a range bar that
     * counts whole seconds.
     */
    private void createTrimDialog(CurrentOrderRecordHolder record, View button) {
        final View panelTrim;
        final TextView textFrom;
        final TextView textTo;
        final RangeSeekBar<Long> rangeBar;

        panelTrim = LayoutInflater.from(_activity).inflate(R.layout.dialog_trim, null);
        textFrom = panelTrim.findViewById(R.id.textFrom);
        textTo = panelTrim.findViewById(R.id.textTo);
        // Integer division drops the fraction of a second: a 125500 ms record gives a bar from 0
        // to 125.
        rangeBar = new RangeSeekBar<>(0L, record.getLength() / 1000, _activity);
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
                // The labels multiply back by 1000, so while dragging they show whole seconds; a
                // thumb at 60 shows 60000 ms.
                setTrimValue(textFrom, minValue * 1000);
                setTrimValue(textTo, maxValue * 1000);
            }
        });
        rangeBar.setSelectedMinValue(record.getFrom() / 1000);
        rangeBar.setSelectedMaxValue(record.getTo() / 1000);
        // Before any drag the labels show the stored millisecond values as they are, while the
        // thumbs sit on the truncated seconds.
        setTrimValue(textFrom, record.getFrom());
        setTrimValue(textTo, record.getTo());
        ((ViewGroup) panelTrim.findViewById(R.id.rangeBar)).addView(rangeBar);

        DialogFragment dialog = DialogFragmentController.make(
                new DialogParamsHolder(DIALOG_MODE.CONFIRM, panelTrim), _activity.getSupportFragmentManager()
        ).show();

        // The listener gets the dialog, the bar and the record, so it can read the final thumb
        // positions and write them back.
        TrimDialogBtnOnClickListener dialogBtnOnClick = new TrimDialogBtnOnClickListener(dialog, rangeBar, record, button);
        panelTrim.findViewById(R.id.btnNegative).setOnClickListener(dialogBtnOnClick);
        panelTrim.findViewById(R.id.btnPositive).setOnClickListener(dialogBtnOnClick);
    }

    private void setTrimValue(TextView view, long value) {
        view.setText(Functions.formatElapsedTimeShort(value));
    }

    /**
     * Per-row click router: it holds the record and holder of the row it was bound to and
     * dispatches on the clicked view's id.
     */
    private class BtnClick implements View.OnClickListener {

        private CurrentOrderRecordHolder _record;
        private ViewHolder _holder;

        BtnClick(CurrentOrderRecordHolder record, ViewHolder holder) {
            super();

            _record = record;
            _holder = holder;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.layoutInfo:
                    // After the inherited toggle, the arrow copies the panel's selected flag, the
                    // same rule getView applies when binding.
                    toggleLayoutPanel(_holder, _record);
                    _holder.getBtnCheck().setSelected(_holder.getLayoutPanel().isSelected());
                    break;

                case R.id.btnSubmit1:
                    // With no player callback set, a tap does nothing, not even flipping the
                    // button state.
                    if (_onPlayerAction != null) {
                        if (view.isSelected()) {
                            _onPlayerAction.hide();
                        } else {
                            _onPlayerAction.show();
                        }
                        // The flip follows the call, so a selected button means the player was
                        // last shown.
                        view.setSelected(!view.isSelected());
                    }
                    break;

                case R.id.btnSubmit2:
                    // The button stays lit while the dialog is open; the dialog listener resets it
                    // from the record's comment when either dialog button is pressed.
                    view.setSelected(true);
                    createCommentDialog(_record, view);
                    break;

                case R.id.btnSubmit3:
                    // Lit while the trim dialog is open; the trim listener recomputes it from the
                    // stored window on close.
                    view.setSelected(true);
                    createTrimDialog(_record, view);
                    break;

                case R.id.btnSubmit4:
                    // Delete asks first, and the button stays lit until DeleteConfirmBtnClick
                    // clears it, whichever choice is made.
                    DialogFragmentController.make(
                            new DialogParamsHolder(DIALOG_MODE.SIMPLE_CONFIRM, _activity.getString(R.string.title_confirm_delete), _activity.getString(R.string.msg_or_delete), new DeleteConfirmBtnClick(_record, view)), _activity.getSupportFragmentManager()
                    ).show();
                    view.setSelected(true);
                    break;
            }
        }
    }

    private class DeleteConfirmBtnClick implements DialogInterface.OnClickListener {

        private CurrentOrderRecordHolder _record;
        private View _button;

        DeleteConfirmBtnClick(CurrentOrderRecordHolder record, View button) {
            super();

            _record = record;
            _button = button;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive answer closes the open panel and sends the delete request; the
            // local record is removed later, and only if the server reports success.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                closeLastOpenedPanel();
                HttpHelper.getInstance().call(_activity, new DeleteAudioRequest(_activity.getCurrentUser().getSession(), _record.getRemoteId(),getCount()-1), new DeleteAudioAnswer(_activity, _record));
            }
            // Runs for every answer, so the delete button is cleared whether or not the delete was
            // confirmed.
            _button.setSelected(false);
        }
    }

    /**
     * Extends the shared delete answer with local cleanup for the one record it was created for.
     */
    private class DeleteAudioAnswer extends com.cyrano.api.answer.DeleteAudioAnswer {

        private CurrentOrderRecordHolder _record;

        DeleteAudioAnswer(ControllerActivity activity, CurrentOrderRecordHolder record) {
            super(activity);

            _record = record;
        }

        @Override
        public void onSuccess(AnswerHolder holder) {
            // The base handling runs first, whatever the status.
            super.onSuccess(holder);

            // Any other status leaves the database row and the list untouched.
            if (holder.getStatus() == ErrorCodes.NO_ERROR) {
                // A database handle is opened just for this delete, keyed by the record's local id
                // rather than its remote id, and closed straight after.
                MainDBAdapter dbAdapter = new MainDBAdapter(_activity);
                dbAdapter.open();
                dbAdapter.deleteCurrentOrderRecord(_record.getId());
                dbAdapter.close();

                // Removing the record and then notifying redraws the list without it.
                remove(_record);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Static, so it holds no adapter reference; everything it needs comes through the constructor.
     */
    private static class CommentDialogBtnOnClickListener implements View.OnClickListener {

        private DialogFragment _dialog;
        private EditText _editText;
        private CurrentOrderRecordHolder _record;
        private View _button;

        CommentDialogBtnOnClickListener(DialogFragment dialog, EditText editText, CurrentOrderRecordHolder record, View button) {
            _dialog = dialog;
            _editText = editText;
            _record = record;
            _button = button;
        }

        @Override
        public void onClick(View view) {
            // Positive stores the text as typed, including an empty string, while negative keeps
            // the previous comment; both dismiss the dialog.
            if (view.getId() == R.id.btnPositive) {
                _record.setComment(_editText.getText().toString());
                _dialog.dismiss();
            } else {
                _dialog.dismiss();
            }
            // Saving an empty comment turns the indicator off, since its length is 0.
            _button.setSelected(_record.getComment() != null && _record.getComment().length() > 0);
        }
    }

    /**
     * Handles the trim dialog buttons; only the positive one changes the record.
     */
    private static class TrimDialogBtnOnClickListener implements View.OnClickListener {

        private DialogFragment _dialog;
        private RangeSeekBar<Long> _rangeBar;
        private CurrentOrderRecordHolder _record;
        private View _button;

        TrimDialogBtnOnClickListener(DialogFragment dialog, RangeSeekBar<Long> rangeBar, CurrentOrderRecordHolder record, View button) {
            _dialog = dialog;
            _rangeBar = rangeBar;
            _record = record;
            _button = button;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnPositive) {
                // The stored range is a whole number of seconds times 1000; an end at the bar's
                // last second is stored as 0, the whole length with its fraction of a second.
                _record.setFrom(_rangeBar.getSelectedMinValue() * 1000);
                // Example on a 125500 ms record: thumbs at 5 and 60 store from 5000 and to 60000.
                _record.setTo(_rangeBar.getSelectedMaxValue() * 1000);

                // The stored start is a multiple of 1000, so a value below 1000 can only come from
                // a thumb at 0.
                if (_record.getFrom() < 1000) {
                    _record.setFrom(0);
                }
                // The end is also set to 0 when its thumb is at 0 seconds; with thumbs at 0 and
                // 125 on a 125500 ms record, both stored values end up 0.
                if (_record.getTo() < 1000 || _rangeBar.getSelectedMaxValue() == _record.getLength() / 1000) {
                    _record.setTo(0);
                }
            }

            // Keeping the full range on a 125500 ms record leaves the indicator off.
            _button.setSelected(_record.getFrom() > 0 || _record.getTo() < _record.getLength());

            // Dismissal comes last, after the record and the indicator are updated; the negative
            // button only reaches the indicator update and this line.
            _dialog.dismiss();
        }
    }
}
