/*
 * Shows the logged-in user's transcriptions, read from the local database, in a pull-to-refresh
 * list, and slides a bottom panel in or out when the user has an unpaid current order. A refresh
 * sends a GetTranscriptionsRequest through HttpHelper. Its answer stops the spinner and, on
 * NO_ERROR, calls the callback in _onGetTranscriptions, which reloads the adapter and sets the
 * panel from the answer's unpaid flag. That callback exists only between onStart and onStop, so
 * answers arriving while the fragment is stopped change nothing on screen.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prilevel.androidtools.network.HttpHelper;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.adapter.TranscriptionsAdapter;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.TranscriptionHolder;
import com.cyrano.api.request.GetTranscriptionsRequest;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;
import com.cyrano.type.TranscriptionsArray;

public class TranscriptionsFragment extends RecordsListFragment<TranscriptionHolder>
{
    private LinearLayout _layoutUnpaidOrder;
    private RelativeLayout _btnComplete;
    private OnGetTranscriptions _onGetTranscriptions;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The layout is inflated once and kept in _main; on later calls it is reused, but the
        // lookups and the new adapter below still run each time.
        if( _main == null )
        {
            _main = inflater.inflate( R.layout.fragment_transcriptions, container, false );
            // The value returned by the base class, not the raw inflation, is what ends up in
            // _main.
            _main = super.onCreateView( inflater, container, savedInstanceState );
        }

        _listView = _main.findViewById( R.id.list );
        _layoutUnpaidOrder = _main.findViewById( R.id.layoutUnpaidOrder );
        _btnComplete = _main.findViewById( R.id.btnCompleate );
        _listView.setEmptyView( _main.findViewById( R.id.textEmpty ) );
        _adapter = new TranscriptionsAdapter( getControllerActivity(), _list );
        _listView.setAdapter( _adapter );
        getSwipeRefreshLayout().setView( _listView );
        getSwipeRefreshLayout().setOnRefreshListener( new ListViewRefreshListener() );

        _btnComplete.setOnClickListener( new BtnClick() );
        return _main;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A fresh callback is made on each start, matching the null set in onStop.
        _onGetTranscriptions = new CustomOnGetTranscriptions();
        if( getUser().isAuth() )
        {
            // The panel first reflects the local database, before any server answer arrives.
            showUnpaidOrder( isUnpaidOrder() );
            refreshList();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only the visible page refreshes, and only for a logged-in user. A page that becomes
        // visible later refreshes through setUserVisibleHint instead.
        if( getUserVisibleHint() )
        {
            setTitle( R.string.title_transcriptions );
            if( getUser().isAuth() )
                refreshList();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // With the callback gone, a late answer still stops the spinner but skips the adapter and
        // panel updates.
        _onGetTranscriptions = null;
    }

    @Override
    public void setUserVisibleHint( final boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );
        // The hint can be set before the fragment is attached; in that case nothing runs here, and
        // onResume handles the refresh.
        if( isVisibleToUser && getControllerActivity() != null )
        {
            setTitle( R.string.title_transcriptions );
            if( getUser().isAuth() )
                refreshList();
        }
    }

    @Override
    protected TranscriptionsArray getRecords()
    {
        // Each read opens and closes its own database connection.
        final MainDBAdapter db = new MainDBAdapter( getActivity() );
        db.open();
        final TranscriptionsArray transcriptions = db.getTranscriptions( getUser().getId() );
        db.close();

        return transcriptions;
    }

    private boolean isUnpaidOrder()
    {
        final MainDBAdapter db = new MainDBAdapter( getActivity() );
        db.open();
        // Unpaid means at least one current-order record for this user; zero records hides the
        // panel.
        final boolean isUnpaid = db.getCurrentOrderRecordCount( getUser().getId() ) > 0;
        db.close();

        return isUnpaid;
    }

    private void showUnpaidOrder( final boolean show )
    {
        if( show )
        {
            // Visibility checks keep the animation from replaying, so two calls to show in a row
            // animate only once.
            if( _layoutUnpaidOrder.getVisibility() != View.VISIBLE )
            {
                _layoutUnpaidOrder.startAnimation( AnimationUtils.loadAnimation( getActivity(), R.anim.bottom_up_fast ) );
                _layoutUnpaidOrder.setVisibility( View.VISIBLE );
            }
        }
        else
        {
            if( _layoutUnpaidOrder.getVisibility() == View.VISIBLE )
            {
                _layoutUnpaidOrder.startAnimation( AnimationUtils.loadAnimation( getActivity(), R.anim.up_bottom_fast ) );
                _layoutUnpaidOrder.setVisibility( View.GONE );
            }
        }
    }

    private void refreshList()
    {
        // The call returns at once; the result arrives in GetTranscriptionsAnswer.onSuccess.
        HttpHelper.getInstance().call(
                getControllerActivity(), new GetTranscriptionsRequest( getUser().getSession() ), new GetTranscriptionsAnswer( getControllerActivity() )
        );
    }

    private class ListViewRefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {

        @Override
        public void onRefresh()
        {
            refreshList();
        }
    }

    private interface OnGetTranscriptions
    {
        void onGetTranscriptions( boolean isUnpaid );
    }

    private class CustomOnGetTranscriptions implements OnGetTranscriptions
    {

        @Override
        public void onGetTranscriptions( final boolean isUnpaid )
        {
            reloadAdapter();
            showUnpaidOrder( isUnpaid );
        }
    }

    private class BtnClick implements View.OnClickListener
    {

        @Override
        public void onClick( final View v )
        {
            if( v.getId() == R.id.btnCompleate )
            {
                // Opens the order screen with the stored current-order records and the DONE
                // status.
                openOrder( getCurrentOrderList(), EnumConstants.UPLOAD_STATUS.DONE );
            }
        }
    }

    private class GetTranscriptionsAnswer extends com.cyrano.api.answer.GetTranscriptionsAnswer
    {

        GetTranscriptionsAnswer( final ControllerActivity activity )
        {
            super( activity );
        }

        @Override
        public void onSuccess( final AnswerHolder answerHolder )
        {
            // The base answer's handling runs first; the local updates below follow it.
            super.onSuccess( answerHolder );

            // The spinner stops for every status, errors included; the null check covers a view
            // that no longer exists.
            if( getSwipeRefreshLayout() != null )
                getSwipeRefreshLayout().setRefreshing( false );

            if( answerHolder.getStatus() == ErrorCodes.NO_ERROR )
                if( _onGetTranscriptions != null )
                    _onGetTranscriptions.onGetTranscriptions( (boolean) answerHolder.getTag()[0] );
        }
    }
}
