/*
 * Represents a recording attached to an order. It adds a remote id, a from–to range within the
 * recording and a comment to RecordHolder, and carries all of them through a Parcel.
 */
package com.cyrano.android.holder;

import android.os.Parcel;

public class CurrentOrderRecordHolder extends RecordHolder {
    private int _remoteId = -1;
    private long _from = 0;
    private long _to = 0;
    private String _comment = null;

    public CurrentOrderRecordHolder() {
    }

    /**
     * Copies every RecordHolder field; the remote id, the range and the comment keep their
     * defaults.
     */
    public CurrentOrderRecordHolder(RecordHolder recordHolder) {
        super(recordHolder);
    }

    /**
     * Reads the parent fields first, then these four in the order writeToParcel writes them.
     * Changing one order without the other corrupts every field read after the change.
     */
    protected CurrentOrderRecordHolder(Parcel in) {
        super(in);
        _remoteId = in.readInt();
        _from = in.readLong();
        _to = in.readLong();
        _comment = in.readString();
    }

    /**
     * Declared here so that unparceling through this type builds the subclass and reads the extra
     * fields.
     */
    public static final Creator<CurrentOrderRecordHolder> CREATOR = new Creator<CurrentOrderRecordHolder>() {
        @Override
        public CurrentOrderRecordHolder createFromParcel(Parcel in) {
            return new CurrentOrderRecordHolder(in);
        }

        @Override
        public CurrentOrderRecordHolder[] newArray(int size) {
            return new CurrentOrderRecordHolder[size];
        }
    };

    public int getRemoteId() {
        return _remoteId;
    }

    public void setRemoteId(int remoteId) {
        _remoteId = remoteId;
    }

    public long getFrom() {
        return _from;
    }

    public void setFrom(long from) {
        _from = from;
    }

    public long getTo() {
        // A stored end of 0 or less means up to the full length: with _to at 0 and a length of
        // 90000, this returns 90000.
        return _to > 0 ? _to : getLength();
    }

    public void setTo(long to) {
        _to = to;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(_remoteId);
        dest.writeLong(_from);
        dest.writeLong(_to);
        dest.writeString(_comment);
    }
}
