/*
 * Lists recordings stored in the database and lets the user check some of them. Checked records
 * can be deleted after a confirmation dialog or sent to a transcription order. The record list,
 * list view, adapter and player widgets are fields of the RecordsListFragment base; this class
 * wires them to its layout, supplies getRecords() and adds its own button handlers. A swipe
 * refresh runs a record sync in parallel and reloads the adapter when the sync ends. The checked
 * flag on each RecordHolder is the shared selection that both delete and transcription read.
 */
package com.cyrano.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrano.R;
import com.cyrano.android.adapter.AudioLibraryAdapter;
import com.cyrano.android.controller.DialogFragmentController;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.android.task.AsyncTaskExecutionHelper;
import com.cyrano.android.task.SyncRecords;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;
import java.util.ListIterator;

public class AudioLibraryFragment extends RecordsListFragment<RecordHolder> {

    private RelativeLayout _btnDelete;
    private RelativeLayout _btnTranscribe;

    public AudioLibraryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only while _main is null, so a view kept from an earlier call is
        // reused. The value returned by super.onCreateView then becomes _main.
        if (_main == null) {
            _main = inflater.inflate(R.layout.fragment_audio_library, container, false);
            _main = super.onCreateView(inflater, container, savedInstanceState);
        }

        // These lookups, and the new adapter below, run on every call, even when the view was
        // reused.
        this._listView = _main.findViewById(R.id.list);

        getSwipeRefreshLayout().setView(_listView);
        getSwipeRefreshLayout().setOnRefreshListener(new ListViewRefreshListener());

        _btnDelete = _main.findViewById(R.id.btnDelete);
        _btnTranscribe = _main.findViewById(R.id.btnTranscribe);

        _listView.setEmptyView(_main.findViewById(R.id.textEmpty));

        _layoutPlayer = _main.findViewById(R.id.layoutPlayer);
        _seekBar = _main.findViewById(R.id.seekBar);
        _btnPlay = _main.findViewById(R.id.btnPlay);
        _btnStop = _main.findViewById(R.id.btnStop);
        _textElapsed = _main.findViewById(R.id.textElapsed);
        _textLength = _main.findViewById(R.id.textLength);

        // The adapter wraps the base class's _list, so removing items from _list and then
        // notifying the adapter updates the screen.
        _adapter = new AudioLibraryAdapter(getControllerActivity(), _list);
        _listView.setAdapter(_adapter);

        _seekBar.setOnSeekBarChangeListener(new CustomOnSeekBarChangeListener());

        CustomBtnClick btnClick = new CustomBtnClick();

        _btnDelete.setOnClickListener(btnClick);
        _btnTranscribe.setOnClickListener(btnClick);
        _btnPlay.setOnClickListener(btnClick);
        _btnStop.setOnClickListener(btnClick);

        return _main;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when this page is marked visible, so a hidden page does not take
        // over the title.
        if (getUserVisibleHint()) {
            this.setTitle(R.string.title_audio_library);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity check covers a call made before the fragment is attached; onResume handles
        // the case where visibility was set first.
        if (isVisibleToUser && getControllerActivity() != null) {
            this.setTitle(R.string.title_audio_library);
        }
    }

    // -- Data --

    @Override
    protected ArrayList<RecordHolder> getRecords() {
        // A database connection is opened only for this read and closed before returning.
        MainDBAdapter dbAdapter = new MainDBAdapter(getActivity());
        dbAdapter.open();
        ArrayList<RecordHolder> result = dbAdapter.getRecords();
        dbAdapter.close();
        return result;
    }

    // -- Transcription order --

    private ArrayList<CurrentOrderRecordHolder> getSelectedList() {
        // Keeps the list order and wraps each checked record in a new order holder; an empty
        // result means nothing is checked.
        ArrayList<CurrentOrderRecordHolder> list = new ArrayList<>();
        for (RecordHolder item : _list) {
            if (item.isChecked()) {
                list.add(new CurrentOrderRecordHolder(item));
            }
        }

        return list;
    }

    private void openNewCurrentOrder() {

        ArrayList<CurrentOrderRecordHolder> list = getSelectedList();

        if (list.size() > 0) {
            // A new order starts with upload status NONE, while an existing current order is
            // reopened with DONE.
            this.openOrder(list, EnumConstants.UPLOAD_STATUS.NONE);
        } else {
            Toast.makeText(getActivity(), R.string.msg_select_records, Toast.LENGTH_LONG).show();
        }

    }

    // -- Interface --

    // OnClick buttons

    private class CustomBtnClick extends BtnClick {

        @Override
        public void onClick(View v) {

            // Any other id, such as play and stop, is handled by the base BtnClick.
            switch (v.getId()) {
                default:
                    super.onClick(v);
                    break;
                case R.id.btnDelete:

                    // The confirmation is shown only when at least one record is checked; the
                    // deletion itself runs in DeleteConfirmBtnClick.
                    if (getSelectedList().size() > 0) {
                        DialogParamsHolder dialogParams = new DialogParamsHolder(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM, getString(R.string.title_confirm_delete), getString(R.string.msg_or_delete_selected), new DeleteConfirmBtnClick());
                        DialogFragmentController.make(dialogParams, getFragmentManager()).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.msg_select_records, Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.btnTranscribe:

                    // Transcription needs a signed-in user. An existing current order comes first:
                    // if getCurrentOrderList returns records, that order is reopened and the
                    // current selection is ignored.
                    if (getUser().isAuth()) {

                        ArrayList<CurrentOrderRecordHolder> list = getCurrentOrderList();

                        if (list.size() > 0) {
                            openOrder(list, EnumConstants.UPLOAD_STATUS.DONE);
                        } else {
                            openNewCurrentOrder();
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.msg_must_login, Toast.LENGTH_SHORT).show();
                    }

                    break;
            }

        }
    }

    // DeleteConfirm dialog

    private class DeleteConfirmBtnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Only the positive button deletes; the negative button does nothing here.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                MainDBAdapter dbAdapter = new MainDBAdapter(getActivity());
                dbAdapter.open();

                // Removing through the iterator allows items to be dropped while the list is being
                // walked. Each checked record loses its database row, its file and its list entry,
                // in that order.
                ListIterator<RecordHolder> iter = _list.listIterator();
                RecordHolder selectedItem;

                while (iter.hasNext()) {
                    selectedItem = iter.next();
                    if (selectedItem.isChecked()) {
                        dbAdapter.deleteRecord(selectedItem.getId());
                        FileFunctions.delete(selectedItem.getFilenameFull());
                        iter.remove();
                    }
                }

                dbAdapter.close();

                // The adapter is refreshed once, after all deletions are done.
                _adapter.notifyDataSetChanged(true);
            }

        }
    }

    // -- List view internal class events --

    private class ListViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // The sync runs through the parallel execution helper.
            AsyncTaskExecutionHelper.executeParallel(new CustomSyncRecords(getActivity()));
        }
    }

    private class CustomSyncRecords extends SyncRecords {

        CustomSyncRecords(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            // The refresh layout may already be gone, so each use is null-checked.
            if (getSwipeRefreshLayout() != null) {
                getSwipeRefreshLayout().setRefreshing(true);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (getSwipeRefreshLayout() != null) {
                getSwipeRefreshLayout().setRefreshing(false);
            }
            // The list is reloaded after the sync finishes.
            reloadAdapter();
        }

    }


}
