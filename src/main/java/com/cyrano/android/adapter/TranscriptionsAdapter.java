/*
 * Binds transcription orders to list rows; finished orders open a panel offering DOCX and PDF
 * downloads and a favorite toggle, while unfinished ones only show a toast. Downloads go through
 * the system DownloadManager using a URL built from server constants, the current user's session
 * and a document id. Favorite changes are saved through MainDBAdapter.updateTranscription, and
 * panel handling comes from the ListRecordsAdapter base.
 */
package com.cyrano.android.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.TranscriptionHolder;
import com.cyrano.android.holder.ViewHolder;
import com.cyrano.constants.MainConstants;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;

public class TranscriptionsAdapter extends ListRecordsAdapter<TranscriptionHolder> {
    public TranscriptionsAdapter(
            ControllerActivity activity,
            ArrayList<TranscriptionHolder> list
    ) {
        super(activity, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TranscriptionHolder record = (position < getCount()) ? (TranscriptionHolder) getItem(position) : null;
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.transcriptions_item_record, null);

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

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (record == null)
            return convertView;

        final BtnClick btnClick = new BtnClick(record, holder);

        // Unlike the audio list, btnCheck gets no listener here; it only shows status.
        holder.getLayoutInfo().setOnClickListener(btnClick);
        holder.getBtnSubmit1().setOnClickListener(btnClick);
        holder.getBtnSubmit2().setOnClickListener(btnClick);
        holder.getBtnSubmit3().setOnClickListener(btnClick);

        // The icon is chosen on every bind, since a recycled row may hold an order in the other
        // state.
        holder.getBtnCheck().setImageResource(
                record.isFinished() ? R.drawable.ic_download : R.drawable.ic_in_progress);
        holder.getBtnCheck().setSelected(record.isChecked());
        holder.getImageFavorite().setSelected(record.isFavorite());
        // So does the panel, which is closed if it was opened for another record.
        closeRecycledPanel(holder, record);
        // Color is masked to RGB so it can be used as an HTML color in the template
        holder.getTextFilename().setText(
                Html.fromHtml(
                        _activity.getString(
                                R.string.template_filename,
                                _activity.getResources().getColor(R.color.filename)
                                        & 0x00ffffff,
                                FileFunctions.extractFilename(record.getFilename()),
                                FileFunctions.extractExt(record.getFilename()))));
        holder.getTextLength().setText(Functions.formatElapsedTime(record.getLength()));
        holder.getTextLastModified().setText(Functions.getLastModified(record.getLastModified()));
        holder.getTextSize().setText(Formatter.formatShortFileSize(_activity, record.getSize()));

        return convertView;
    }

    private void saveRecordToDB(TranscriptionHolder record) {
        MainDBAdapter dbAdapter = new MainDBAdapter(_activity);
        dbAdapter.open();
        dbAdapter.updateTranscription(record, false);
        dbAdapter.close();
    }

    private String getUrl(int id) {
        // The request carries the event name, the current user's session key and the document id;
        // for id 42 the URL ends with "&id=42".
        return MainConstants.HTTP_PROTOCOL + MainConstants.HTTP_SERVER_HOST + MainConstants.HTTP_PATH
                + "?event=DownloadTranscription&api_session_key=" + _activity.getCurrentUser().getSession() + "&id=" + id;
    }

    /**
     * Queues the download with the system service, which shows it in the downloads list and keeps
     * a notification visible after it completes; the title shown is the given filename.
     */
    private void downloadFile(int id, String filename) {
        DownloadManager downloadManager = (DownloadManager) _activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getUrl(id)));

        request.setVisibleInDownloadsUi(true)
                .setDescription(_activity.getString(R.string.title_my_downloads))
                .setTitle(filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);
    }

    private String getFilename(TranscriptionHolder record, String ext) {
        // The part of the record's filename returned by FileFunctions.extractFilename, followed by
        // the given extension such as ".docx".
        return FileFunctions.extractFilename(record.getFilename()) + ext;
    }

    /**
     * Handles the info area and three panel buttons of one bound row, acting on the record and
     * holder given at bind time.
     */
    private class BtnClick implements View.OnClickListener {
        private TranscriptionHolder _record;
        private ViewHolder _holder;

        public BtnClick(TranscriptionHolder record, ViewHolder holder) {
            _record = record;
            _holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutInfo:
                    // Only finished orders open the panel; otherwise a short toast says the order
                    // is incomplete.
                    if (_record.isFinished())
                        toggleLayoutPanel(_holder, _record);
                    else
                        Toast.makeText(
                                TranscriptionsAdapter.this._activity,
                                R.string.text_order_incomplete,
                                Toast.LENGTH_SHORT
                        ).show();

                    break;
                case R.id.btnSubmit1:
                    // getDOC and getPDF supply the id of the document that getUrl puts into the
                    // download URL.
                    downloadFile(_record.getDOC(), getFilename(_record, ".docx"));

                    break;
                case R.id.btnSubmit2:
                    downloadFile(_record.getPDF(), getFilename(_record, ".pdf"));

                    break;
                case R.id.btnSubmit3:
                    // The favorite flag is flipped, saved, the panel slides closed, and the list
                    // is refreshed so the favorite image picks up the new state.
                    _record.setFavorite(!_record.isFavorite());
                    v.setSelected(_record.isFavorite());

                    saveRecordToDB(_record);
                    closePanel(_holder, _record, true);
                    notifyDataSetChanged();

                    break;
            }
        }
    }
}
