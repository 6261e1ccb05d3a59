/*
 * Holds three int identifiers for one menu entry. The only constructor sets all three, so the -1
 * field defaults are always replaced.
 */
package com.cyrano.android.holder;

public class MenuItemHolder {
    private int _id = -1;
    private int _titleId = -1;
    private int _drawableId = -1;

    public MenuItemHolder(int id, int titleId, int drawableId) {
        _id = id;
        _titleId = titleId;
        _drawableId = drawableId;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public int getTitleId() {
        return _titleId;
    }

    public void setTitleId(int titleId) {
        _titleId = titleId;
    }

    public int getDrawableId() {
        return _drawableId;
    }

    public void setDrawableId(int drawableId) {
        _drawableId = drawableId;
    }
}
