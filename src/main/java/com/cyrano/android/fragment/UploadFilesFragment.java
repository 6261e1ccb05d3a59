/*
 * Runs the first order step, listing recordings and uploading them, with behaviour chosen by the
 * upload status from the "status" argument. In NONE the list comes from the activity intent's
 * "list" extra; submitting saves those records as current-order records, writes them back to the
 * intent, switches to UPLOADING and starts the upload service. While the fragment is started, the
 * service's callback copies remote ids onto matching rows and switches to DONE once none remain.
 * Submitting in DONE fetches transcription options and opens the settings fragment with the
 * languages and turnaround times.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.UploadFileService;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.activity.Order;
import com.cyrano.android.adapter.UploadFilesAdapter;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.interfaces.OnSubmitClickListener;
import com.cyrano.api.request.TranscriptionOptionsRequest;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;
import com.cyrano.type.LanguagesArray;
import com.cyrano.type.TatArray;

import java.util.ArrayList;

public class UploadFilesFragment extends RecordsListFragment<CurrentOrderRecordHolder>
{
    private OnSubmitClick _onSubmitClick = new OnSubmitClick();
    private EnumConstants.UPLOAD_STATUS _status = EnumConstants.UPLOAD_STATUS.DONE;
    private Order _activity;

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        // As in other list fragments, the view is inflated once and reused, while lookups and the
        // adapter are redone on each call.
        if( _main == null )
        {
            _main = inflater.inflate( R.layout.fragment_upload_files, container, false );
            _main = super.onCreateView( inflater, container, savedInstanceState );
        }

        // The host activity must be an Order, or this cast throws.
        _activity = (Order) getActivity();
        setTitle( R.string.title_upload_file );
        // The stored ordinal maps back to the enum; a missing key falls back to DONE.
        _status = EnumConstants.UPLOAD_STATUS.values()[ getArguments().getInt( "status", EnumConstants.UPLOAD_STATUS.DONE.ordinal() ) ];
        _listView = _main.findViewById( R.id.list );
        // Pull-to-refresh is off; the list changes only through reloadAdapter.
        getSwipeRefreshLayout().setEnabled( false );
        _listView.setEmptyView( _main.findViewById( R.id.textEmpty ) );

        // Player views are bound to inherited fields here, before their listeners are attached
        // below.
        _layoutPlayer = _main.findViewById( R.id.layoutPlayer );
        _seekBar = _main.findViewById( R.id.seekBar );
        _btnPlay = _main.findViewById( R.id.btnPlay );
        _btnStop = _main.findViewById( R.id.btnStop );
        _textElapsed = _main.findViewById( R.id.textElapsed );
        _textLength = _main.findViewById( R.id.textLength );

        _adapter = new UploadFilesAdapter( getControllerActivity(), _list, _status );
        _listView.setAdapter( _adapter );

        _seekBar.setOnSeekBarChangeListener( new CustomOnSeekBarChangeListener() );

        final BtnClick btnClick = new BtnClick();
        _btnPlay.setOnClickListener( btnClick );
        _btnStop.setOnClickListener( btnClick );

        return _main;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The visible hint is forced true while started and false on stop.
        setUserVisibleHint( true );
        // The upload callback is registered only while started and removed in onStop.
        UploadFileService.setOnFileUploaded( new CustomOnFileUploaded() );
        setOnSubmitClickListener( _onSubmitClick );
        // The step indicator shows step one with the current status, which the submit and upload
        // paths update again.
        _activity.setUpStep( EnumConstants.ORDER_STEP.STEP1, _status );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        setUserVisibleHint( false );
        UploadFileService.setOnFileUploaded( null );
    }

    @Override
    protected ArrayList<CurrentOrderRecordHolder> getRecords()
    {
        // Any status except NONE prefers the database: three stored current-order records in
        // UPLOADING returns those three. NONE, or an empty table, falls back to the intent extra.
        if( _status != EnumConstants.UPLOAD_STATUS.NONE )
        {
            final ArrayList<CurrentOrderRecordHolder> currentOrder = getCurrentOrderList();
            if( currentOrder.size() > 0 )
                return currentOrder;
        }


        ArrayList<CurrentOrderRecordHolder> list = requireActivity().getIntent().getParcelableArrayListExtra( "list" );
        // A missing extra gives an empty list, never null.
        if( list == null )
            list = new ArrayList<>();

        return list;
    }

    @Override
    protected void reloadAdapter()
    {
        // In NONE the list loads only while empty, so reloads keep the selection already shown;
        // other statuses always replace it.
        if( _status != EnumConstants.UPLOAD_STATUS.NONE || _list.size() == 0 )
        {
            _list.clear();
            _list.addAll( getRecords() );
            if( _adapter != null )
                _adapter.notifyDataSetChanged( true );
        }
    }

    private void uploadFiles()
    {
        final MainDBAdapter db = new MainDBAdapter( getActivity() );
        db.open();
        for( CurrentOrderRecordHolder record : _list )
            db.createCurrentOrderRecord( record, getUser().getId() );
        db.close();

        // The list switches to UPLOADING before the service starts.
        reloadList();

        Functions.startUploadService( getActivity() );
    }

    private void reloadList()
    {
        // The intent extra now holds the database records, so the fallback in getRecords sees
        // them; the status then becomes UPLOADING for both fragment and adapter.
        requireActivity().getIntent().putExtra( "list", getCurrentOrderList() );

        ( (UploadFilesAdapter) _adapter ).setStatus( _status = EnumConstants.UPLOAD_STATUS.UPLOADING );
        _activity.setUpStep( EnumConstants.ORDER_STEP.STEP1, _status );
        // Because the status is no longer NONE, this reload reads from the database.
        reloadAdapter();
    }

    private class CustomOnFileUploaded implements UploadFileService.OnFileUploaded
    {

        @Override
        public void onFileUploaded( final CurrentOrderRecordHolder record, final int remaining )
        {
            // Rows are matched by local id and only the first match is updated; with no match
            // nothing changes, yet the adapter is still refreshed.
            for( CurrentOrderRecordHolder listedRecord : _list )
            {
                if( listedRecord.getId() == record.getId() )
                {
                    listedRecord.setRemoteId( record.getRemoteId() );
                    break;
                }
            }
            // No record left to upload moves the whole fragment to DONE and updates the step indicator.
            if( remaining == 0 )
            {
                ( (UploadFilesAdapter) _adapter ).setStatus( _status = EnumConstants.UPLOAD_STATUS.DONE );
                _activity.setUpStep( EnumConstants.ORDER_STEP.STEP1, _status );
            }

            _adapter.notifyDataSetChanged( true );
        }
    }

    private class OnSubmitClick implements OnSubmitClickListener
    {

        @Override
        public void onClick()
        {
            // UPLOADING has no case, so submitting during an upload does nothing.
            switch( _status )
            {
                case DONE:
                    HttpHelper.getInstance().call(
                            getControllerActivity(), new TranscriptionOptionsRequest(), new TranscriptionOptionsAnswer( getControllerActivity() )
                    );
                    break;
                case NONE:
                    // With nothing selected, a toast asks for records instead of uploading.
                    if( _list.size() > 0 )
                        uploadFiles();
                    else
                        Toast.makeText( getActivity(), R.string.msg_select_records, Toast.LENGTH_LONG ).show();
                    break;
            }
        }
    }

    private class TranscriptionOptionsAnswer extends com.cyrano.api.answer.TranscriptionOptionsAnswer
    {

        TranscriptionOptionsAnswer( final ControllerActivity activity )
        {
            super( activity );
        }

        @Override
        public void onSuccess( final AnswerHolder answerHolder )
        {
            super.onSuccess( answerHolder );

            // Only NO_ERROR moves on; the first tag holds the languages and the second the
            // turnaround times.
            if( answerHolder.getStatus() == ErrorCodes.NO_ERROR )
            {
                final Bundle bundle = new Bundle();
                bundle.putParcelableArrayList( "languages", (LanguagesArray) answerHolder.getTag()[ 0 ] );
                bundle.putParcelableArrayList( "tats", (TatArray) answerHolder.getTag()[ 1 ] );

                // The options travel in the bundle to the newly built settings fragment.
                FragmentController.changeFragment(
                        getControllerActivity(), FragmentController.getFragment( getControllerActivity(), EnumConstants.FRAGMENT.TRANSCRIPTION_SETTINGS, bundle, true, false ),
                        EnumConstants.FRAGMENT.TRANSCRIPTION_SETTINGS, true, true );
            }
        }
    }
}
