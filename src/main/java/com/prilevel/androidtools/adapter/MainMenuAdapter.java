package com.prilevel.androidtools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.holder.MenuItemHolder;

import java.util.ArrayList;

/**
 * Adapter of the drawer's menu list: each row (layout menu_item) shows the item's drawable and
 * title. The list is read live, so after changing it call notifyDataSetChanged.
 */
public class MainMenuAdapter extends BaseAdapter {
    private Context _context;
    private ArrayList<MenuItemHolder> _list;

    public MainMenuAdapter(Context context, ArrayList<MenuItemHolder> list) {
        _context = context;
        _list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public MenuItemHolder getItem(int position) {
        return _list.get(position);
    }

    /**
     * The item's own id, e.g. a menu id resource, so a click listener can switch on it.
     */
    @Override
    public long getItemId(int position) {
        return _list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.menu_item, parent, false);
        }
        MenuItemHolder item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imageView1)).setImageDrawable(item.getDrawable());
        ((TextView) convertView.findViewById(R.id.textView1)).setText(item.getTitleId());
        return convertView;
    }
}
