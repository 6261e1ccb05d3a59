/*
 * Parcelable language choice with an id and a display title. The no-argument constructor gives id
 * -1 and title "English".
 */
package com.cyrano.android.holder;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class LanguageHolder implements Parcelable {
    private int _id = -1;
    private String _title = "English";

    public LanguageHolder() {
    }

    /**
     * Reads the id, then the title, matching the write order in writeToParcel.
     */
    protected LanguageHolder(Parcel in) {
        _id = in.readInt();
        _title = in.readString();
    }

    public static final Creator<LanguageHolder> CREATOR = new Creator<LanguageHolder>() {
        @Override
        public LanguageHolder createFromParcel(Parcel in) {
            return new LanguageHolder(in);
        }

        @Override
        public LanguageHolder[] newArray(int size) {
            return new LanguageHolder[size];
        }
    };

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @NonNull
    @Override
    public String toString() {
        // Returning the title lets adapters that render items through toString show the language
        // name directly.
        return _title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_title);
    }
}
