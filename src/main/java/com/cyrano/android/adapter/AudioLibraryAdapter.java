/*
 * Binds recorded audio entries to list rows showing a check mark, a favorite mark, the filename,
 * length, modification date and size, plus a slide-out action panel of four buttons. getView
 * reuses rows through a ViewHolder kept in the view tag and attaches a fresh BtnClick on every
 * bind, so clicks act on the record the row currently shows. Opening and closing the panel, and
 * hiding the player, go through the ListRecordsAdapter base, which tracks the single open panel.
 * Renaming runs through a confirm dialog whose DialogBtnOnClickListener renames the file on disk
 * and then saves the record and refreshes the list; favorite toggles are saved the same way.
 */
package com.cyrano.android.adapter;

import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.controller.DialogFragmentController;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.android.holder.ViewHolder;
import com.cyrano.constants.EnumConstants;
import com.cyrano.constants.MainConstants;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;

public class AudioLibraryAdapter extends ListRecordsAdapter<RecordHolder> {
    public AudioLibraryAdapter(ControllerActivity activity, ArrayList<RecordHolder> list) {
        super(activity, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordHolder record = (position < getCount()) ? (RecordHolder) getItem(position) : null;
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.audio_library_item_record, null);

            holder = new ViewHolder();

            holder.setBtnCheck(convertView.findViewById(R.id.btnCheck));
            holder.setImageFavorite(convertView.findViewById(R.id.imageFavorite));
            holder.setTextFilename(convertView.findViewById(R.id.textFilename));
            holder.setTextLength(convertView.findViewById(R.id.textLength));
            holder.setTextLastModified(convertView.findViewById(R.id.textLastModified));
            holder.setTextSize(convertView.findViewById(R.id.textSize));
            holder.setLayoutInfo(convertView.findViewById(R.id.layoutInfo));
            holder.setLayoutPanel(convertView.findViewById(R.id.layoutPanel));
            holder.setBtnSubmit1(convertView.findViewById(R.id.btnSubmit1));
            holder.setBtnSubmit2(convertView.findViewById(R.id.btnSubmit2));
            holder.setBtnSubmit3(convertView.findViewById(R.id.btnSubmit3));
            holder.setBtnSubmit4(convertView.findViewById(R.id.btnSubmit4));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (record == null)
            return convertView;

        // A new listener is made on each bind because a recycled row may now show a different
        // record, and setOnClickListener replaces the one left by the previous bind.
        final BtnClick btnClick = new BtnClick(record, holder);

        holder.getBtnCheck().setOnClickListener(btnClick);
        holder.getLayoutInfo().setOnClickListener(btnClick);

        holder.getBtnSubmit1().setOnClickListener(btnClick);
        holder.getBtnSubmit2().setOnClickListener(btnClick);
        holder.getBtnSubmit3().setOnClickListener(btnClick);
        holder.getBtnSubmit4().setOnClickListener(btnClick);

        // Selection states are reset from the record on every bind, so a recycled row never keeps
        // the check or favorite marks of the record it showed before.
        holder.getBtnCheck().setSelected(record.isChecked());
        holder.getImageFavorite().setSelected(record.isFavorite());
        // So does the panel, which is closed if it was opened for another record.
        closeRecycledPanel(holder, record);
        // Color is masked to RGB so it can be used as an HTML color in the template
        holder.getTextFilename().setText(Html.fromHtml(_activity.getString(R.string.template_filename,
                _activity.getResources().getColor(R.color.filename) & 0x00ffffff,
                record.getFilename(),
                MainConstants.AUDIO_RECORDER_FILE_EXT)));
        holder.getTextLength().setText(Functions.formatElapsedTime(record.getLength()));
        holder.getTextLastModified().setText(Functions.getLastModified(record.getLastModified()));
        // The size is formatted from a byte count with the locale-aware short form of the platform
        // Formatter.
        holder.getTextSize().setText(Formatter.formatShortFileSize(_activity, record.getSize()));

        return convertView;
    }

    /**
     * Shows the rename dialog with the current filename filled in. The view argument is the rename
     * button, which the listener captures so it can be deselected when the dialog closes.
     */
    private void createConfirmDialog(RecordHolder record, View view) {
        View panelInput = LayoutInflater.from(_activity).inflate(R.layout.dialog_input, null);

        EditText editText = panelInput.findViewById(R.id.editInput);

        editText.setText(record.getFilename());
        // Puts the cursor after the last character; for a filename of 5 characters the selection
        // is at 5.
        editText.setSelection(record.getFilename().length());

        DialogFragment dialog = DialogFragmentController.make(new DialogParamsHolder(
                EnumConstants.DIALOG_MODE.CONFIRM,
                panelInput
        ), _activity.getSupportFragmentManager()).show();

        // The listener captures the original button here, before the local variable is reused
        // below for the two dialog buttons.
        DialogBtnOnClickListener dialogBtnOnClick = new DialogBtnOnClickListener(dialog, editText, record, view);

        view = panelInput.findViewById(R.id.btnNegative);
        view.setOnClickListener(dialogBtnOnClick);

        view = panelInput.findViewById(R.id.btnPositive);
        view.setOnClickListener(dialogBtnOnClick);
    }

    /**
     * Opens a database connection for a single update and closes it straight away, so each call
     * writes one record on its own.
     */
    private void saveRecordToDB(RecordHolder record) {
        MainDBAdapter dbAdapter = new MainDBAdapter(_activity);
        dbAdapter.open();
        dbAdapter.updateRecord(record);
        dbAdapter.close();
    }

    /**
     * Handles every clickable view of one bound row, choosing the action by view id and acting on
     * the record and holder given at bind time.
     */
    private class BtnClick implements View.OnClickListener {
        private RecordHolder _record;
        private ViewHolder _holder;

        public BtnClick(RecordHolder record, ViewHolder holder) {
            _record = record;
            _holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCheck:
                    // Checking changes only the in-memory record; it is not written to the
                    // database.
                    _record.setChecked(!_record.isChecked());
                    v.setSelected(_record.isChecked());

                    break;
                case R.id.layoutInfo:
                    // The panel opens only while the audio file is still on disk; otherwise a long
                    // toast reports that the record does not exist.
                    if (FileFunctions.exists(_record.getFilenameFull()))
                        toggleLayoutPanel(_holder, _record);
                    else
                        Toast.makeText(
                                AudioLibraryAdapter.this._activity,
                                R.string.msg_record_do_not_exists,
                                Toast.LENGTH_LONG
                        ).show();

                    break;
                case R.id.btnSubmit1:
                    // Toggles the player, with the button's selected state tracking whether it was
                    // shown; with no player callback set the click does nothing.
                    if (_onPlayerAction != null) {
                        if (v.isSelected())
                            _onPlayerAction.hide();
                        else
                            _onPlayerAction.show();

                        v.setSelected(!v.isSelected());
                    }

                    break;
                case R.id.btnSubmit2:
                    // The rename button stays selected while the dialog is open;
                    // DialogBtnOnClickListener clears it on either dialog button.
                    v.setSelected(true);
                    createConfirmDialog(_record, v);

                    break;
                case R.id.btnSubmit3:
                    _record.setFavorite(!_record.isFavorite());
                    v.setSelected(_record.isFavorite());

                    saveRecordToDB(_record);
                    closePanel(_holder, _record, true);
                    notifyDataSetChanged();

                    break;
                case R.id.btnSubmit4:
                    // Upload starts only if the file exists, with the panel closed first; a
                    // missing file gives the same toast as the info click.
                    if (FileFunctions.exists(_record.getFilenameFull())) {
                        closePanel(_holder, _record, true);
                        uploadFileToDropBox();
                    } else
                        Toast.makeText(
                                AudioLibraryAdapter.this._activity,
                                R.string.msg_record_do_not_exists,
                                Toast.LENGTH_LONG
                        ).show();
            }
        }

        private void uploadFileToDropBox() {
            _activity.uploadFileToDropBox(_record);
        }
    }

    /**
     * Serves both buttons of the rename dialog. The positive button renames and saves; any other
     * button just closes the dialog.
     */
    private class DialogBtnOnClickListener implements View.OnClickListener {
        private DialogFragment _dialog;
        private EditText _editText;
        private RecordHolder _record;
        private View _button;

        DialogBtnOnClickListener(
                DialogFragment dialog,
                EditText editText,
                RecordHolder record,
                View button
        ) {
            _dialog = dialog;
            _editText = editText;
            _record = record;
            _button = button;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnPositive) {
                // Empty input is refused with a short toast, and the dialog stays open for another
                // try.
                if (_editText.getText().length() > 0) {
                    String filename = _editText.getText().toString();
                    // The new full name is built from the entered text by
                    // FileFunctions.getFilename, then passed with the current full name to the
                    // rename.
                    String filenameFull = FileFunctions.getFilename(filename);

                    EnumConstants.FILE_ERROR fileError = rename(_record.getFilenameFull(), filenameFull);

                    // EXISTS and UNKNOWN each show a toast and leave the dialog open; every other
                    // result counts as success.
                    switch (fileError) {
                        case EXISTS:
                            Toast.makeText(
                                    AudioLibraryAdapter.this._activity,
                                    _activity.getString(R.string.error_file_exists, filename),
                                    Toast.LENGTH_LONG
                            ).show();

                            break;
                        case UNKNOWN:
                            Toast.makeText(
                                    AudioLibraryAdapter.this._activity,
                                    R.string.error_unknown,
                                    Toast.LENGTH_LONG
                            ).show();

                            break;
                        default:
                            // The record is updated and saved only after the file has been
                            // renamed, so the stored names follow the file on disk.
                            _record.setFilename(filename);
                            _record.setFilenameFull(filenameFull);

                            saveRecordToDB(_record);

                            _dialog.dismiss();
                            // Passing true closes the last opened panel without animation before
                            // the list refreshes.
                            notifyDataSetChanged(true);

                            _button.setSelected(false);

                            break;
                    }
                } else
                    Toast.makeText(
                            AudioLibraryAdapter.this._activity,
                            R.string.msg_must_enter_filename,
                            Toast.LENGTH_SHORT
                    ).show();
            } else {
                // Cancelling leaves the file and record as they were and only clears the rename
                // button's selection.
                _dialog.dismiss();
                _button.setSelected(false);
            }
        }

        private EnumConstants.FILE_ERROR rename(String fullFilename, String newFullFilename) {
            return FileFunctions.rename(fullFilename, newFullFilename);
        }
    }
}
