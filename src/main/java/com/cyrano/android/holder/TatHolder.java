/*
 * Parcelable pair of a display title and a value. The defaults come from string resources of the
 * given Context.
 */
package com.cyrano.android.holder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.cyrano.R;

public class TatHolder implements Parcelable {
    private String _title = "";
    private String _value = "";

    /**
     * A Context is needed only for the default strings; the Parcel constructor restores both
     * fields without one.
     */
    public TatHolder(Context context) {
        _title = context.getString(R.string.default_tat_title);
        _value = context.getString(R.string.default_tat_value);
    }

    /**
     * Reads the title, then the value, matching writeToParcel.
     */
    protected TatHolder(Parcel in) {
        _title = in.readString();
        _value = in.readString();
    }

    public static final Creator<TatHolder> CREATOR = new Creator<TatHolder>() {
        @Override
        public TatHolder createFromParcel(Parcel in) {
            return new TatHolder(in);
        }

        @Override
        public TatHolder[] newArray(int size) {
            return new TatHolder[size];
        }
    };

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    @NonNull
    @Override
    public String toString() {
        // Returning the title lets adapters that render items through toString show it directly.
        return _title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_title);
        dest.writeString(_value);
    }
}
