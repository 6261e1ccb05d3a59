/*
 * Base list adapter over a mutable ArrayList of records, shared by the audio and transcription
 * lists, with getView left to subclasses. It keeps at most one action panel open: _lastOpenedPanel
 * and _lastOpenedRecord remember the latest, opening another closes it first, and closing any open
 * panel also hides the player through the optional callback. A panel's selected flag is what marks
 * it open. Subclasses call toggleLayoutPanel, closePanel and closeRecycledPanel from their binding
 * and click code.
 */
package com.cyrano.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyrano.R;
import com.cyrano.android.Player;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.android.holder.ViewHolder;

import java.util.ArrayList;

public class ListRecordsAdapter<V extends RecordHolder> extends BaseAdapter {
    ControllerActivity _activity;
    private ArrayList<V> _list;
    private LinearLayout _lastOpenedPanel;
    private V _lastOpenedRecord;
    Player.OnPlayerAction _onPlayerAction;
    @Override
    public int getCount() {
        return _list.size();
    }
    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is the record's own id, not its position.
        return _list.get(position).getId();
    }
    ListRecordsAdapter(ControllerActivity activity, ArrayList<V> list) {
        _activity = activity;
        _list = list;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
    /**
     * With true, the last opened panel is closed without animation before the list is redrawn.
     */
    public void notifyDataSetChanged(boolean closeLastPanel) {
        notifyDataSetChanged(closeLastPanel, false);
    }
    private void notifyDataSetChanged(boolean closeLastPanel, boolean exitAnimation) {
        if (closeLastPanel)
            closePanel(_lastOpenedPanel, exitAnimation);

        super.notifyDataSetChanged();
    }
    boolean remove(V record) {
        return _list.remove(record);
    }
    public void setOnPlayerAction(Player.OnPlayerAction onPlayerAction) {
        _onPlayerAction = onPlayerAction;
    }

    /**
     * A selected panel slides closed. Otherwise the previously open panel is shut without
     * animation, this one slides in and becomes the one remembered. Buttons are reset either way.
     */
    void toggleLayoutPanel(ViewHolder holder, V record) {
        LinearLayout panel = holder.getLayoutPanel();

        if (panel.isSelected()) {
            closePanel(panel, true);
        } else {
            closePanel(_lastOpenedPanel, false);

            panel.setTag(record.getFilenameFull());
            panel.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.enter_right));
            panel.setVisibility(View.VISIBLE);
            panel.setSelected(true);

            _lastOpenedPanel = panel;
            _lastOpenedRecord = record;
        }

        setUpButtons(holder, record);
    }
    /**
     * Clears the action buttons and sets the favorite button from the record; btnSubmit4 is
     * checked for null because transcription rows only have three buttons.
     */
    protected void setUpButtons(ViewHolder holder, V record) {
        holder.getBtnSubmit1().setSelected(false);
        holder.getBtnSubmit2().setSelected(false);
        holder.getBtnSubmit3().setSelected(record.isFavorite());

        if (holder.getBtnSubmit4() != null)
            holder.getBtnSubmit4().setSelected(false);
    }
    public View getLastOpenedPanel() {
        return _lastOpenedPanel;
    }
    /**
     * Rows are recycled: a row bound to another record than the one its panel was opened for gets
     * the panel closed.
     */
    void closeRecycledPanel(ViewHolder holder, V record) {
        // The check compares references, so it relies on the list holding the same record objects
        // between binds.
        if (record != _lastOpenedRecord)
            closePanel(holder, record, false);
    }
    void closeLastOpenedPanel() {
        closePanel(_lastOpenedPanel, false);
    }
    void closePanel(ViewHolder holder, V record, boolean exitAnimation) {
        closePanel(holder.getLayoutPanel(), exitAnimation);
        setUpButtons(holder, record);
    }
    /**
     * Does nothing for a null or already closed panel, so the player is hidden only when a panel
     * really closes. _lastOpenedPanel is not cleared on close; the selected check keeps later
     * calls on it harmless.
     */
    private void closePanel(View panel, boolean exitAnimation) {
        if (panel != null && panel.isSelected()) {
            if (exitAnimation)
                panel.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.exit_left));

            panel.setVisibility(View.GONE);
            panel.setSelected(false);

            hidePlayer();
        }
    }
    private void hidePlayer() {
        if (_onPlayerAction != null)
            _onPlayerAction.hide();
    }
}
