/*
 * Holds a menu entry's id, title string resource id, badge count and optional icon, with setters
 * that return this for chaining.
 */
package com.prilevel.androidtools.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;

public class MenuItemHolder implements Serializable {
    private int _id;
    private int _titleId;
    /**
     * The count is 0 unless it is given through setCount or the five-argument constructor.
     */
    private int _count = 0;
    // A Drawable can't be serialized, so the icon is left out.
    private transient Drawable _drawable;

    public MenuItemHolder setCount(int count) {
        this._count = count;
        return this;
    }

    public MenuItemHolder setDrawable(Drawable drawable) {
        this._drawable = drawable;
        return this;
    }

    public MenuItemHolder setId(int id) {
        this._id = id;
        return this;
    }

    public MenuItemHolder setTitleId(int titleId) {
        this._titleId = titleId;
        return this;
    }

    public int getId() {
        return _id;
    }

    public int getTitleId() {
        return _titleId;
    }

    /**
     * Returns null when no icon was loaded and on a deserialized copy, since the transient icon is
     * not restored.
     */
    public Drawable getDrawable() {
        return _drawable;
    }

    /**
     * A drawableResId of 0 or below leaves the icon null. Otherwise the icon is loaded at once
     * through getDrawable(Context, int).
     */
    public MenuItemHolder(Context context, int id, int titleId, int drawableResId) {
        this._id = id;
        this._titleId = titleId;
        if (drawableResId > 0)
            this._drawable = this.getDrawable(context, drawableResId);
    }

    public int getCount() {
        return _count;
    }

    public MenuItemHolder(Context context, int id, int titleId, int drawableResId, int count) {
        this(context, id, titleId, drawableResId);
        this._count = count;
    }

    public Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
