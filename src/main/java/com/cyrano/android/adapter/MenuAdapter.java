/*
 * Shows menu entries as rows of an icon and a title, both taken as resource ids from
 * MenuItemHolder. getView inflates a row and finds its two views only once, keeping them in a
 * ViewHolder stored in the view tag for reuse.
 */
package com.cyrano.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrano.R;
import com.cyrano.android.holder.MenuItemHolder;
import com.cyrano.android.holder.ViewHolder;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private ArrayList<MenuItemHolder> _list;
    private Context _context;

    public MenuAdapter(Context context, ArrayList<MenuItemHolder> list) {
        _context = context;
        _list = list;
    }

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
        return _list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end gives null, and the row is returned with whatever it showed
        // before.
        MenuItemHolder item = (position < _list.size()) ? _list.get(position) : null;
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.menu_item, null);

            holder = new ViewHolder();

            holder.setImageView(convertView.findViewById(R.id.imageView1));
            holder.setTextView(convertView.findViewById(R.id.textView1));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item == null)
            return convertView;

        // Both values are resource ids, so the image and text are resolved from resources rather
        // than set as raw content.
        holder.getImageView().setImageResource(item.getDrawableId());
        holder.getTextView().setText(item.getTitleId());

        return convertView;
    }
}
