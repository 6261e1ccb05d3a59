/*
 * Parcelable description of one recording: a database id, the bare name, the full path, a length,
 * the size in bytes, the modification time and two UI flags. FileFunctions fills it from disk and
 * the database, and subclasses append their own fields to its parcel layout.
 */
package com.cyrano.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordHolder implements Parcelable {
    /**
     * Stays -1 unless set, for example in holders built by FileFunctions.getFileInfo.
     */
    private int _id = -1;
    private String _filename = "";
    private String _filenameFull = "";
    private long _length = 0;
    private long _size = 0;
    private long _lastModified = 0;
    private boolean _isFavorite = false;
    private boolean _isChecked = false;

    public RecordHolder() {
    }

    /**
     * Copies all eight fields, so a subclass built from this holder starts with the same recording
     * data.
     */
    public RecordHolder(RecordHolder recordHolder) {
        _id = recordHolder.getId();
        _filename = recordHolder.getFilename();
        _filenameFull = recordHolder.getFilenameFull();
        _length = recordHolder.getLength();
        _size = recordHolder.getSize();
        _lastModified = recordHolder.getLastModified();
        _isFavorite = recordHolder.isFavorite();
        _isChecked = recordHolder.isChecked();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Booleans travel as bytes, and
     * any nonzero byte is read back as true.
     */
    protected RecordHolder(Parcel in) {
        _id = in.readInt();
        _filename = in.readString();
        _filenameFull = in.readString();
        _length = in.readLong();
        _size = in.readLong();
        _lastModified = in.readLong();
        _isFavorite = in.readByte() != 0;
        _isChecked = in.readByte() != 0;
    }

    public static final Creator<RecordHolder> CREATOR = new Creator<RecordHolder>() {
        @Override
        public RecordHolder createFromParcel(Parcel in) {
            return new RecordHolder(in);
        }

        @Override
        public RecordHolder[] newArray(int size) {
            return new RecordHolder[size];
        }
    };

    /**
     * Sets only the bare name; the full path stays empty and the file values stay 0 until set.
     */
    public RecordHolder(String filename) {
        _filename = filename;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public String getFilenameFull() {
        return _filenameFull;
    }

    public void setFilenameFull(String filenameFull) {
        _filenameFull = filenameFull;
    }

    public long getLength() {
        return _length;
    }

    public void setLength(long length) {
        _length = length;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        _size = size;
    }

    public long getLastModified() {
        return _lastModified;
    }

    public void setLastModified(long lastModified) {
        _lastModified = lastModified;
    }

    public boolean isFavorite() {
        return _isFavorite;
    }

    public void setFavorite(boolean favorite) {
        _isFavorite = favorite;
    }

    public boolean isChecked() {
        return _isChecked;
    }

    public void setChecked(boolean checked) {
        _isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses write their fields after these. Any field added here must also be read in the
     * Parcel constructor, or every subclass field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_filename);
        dest.writeString(_filenameFull);
        dest.writeLong(_length);
        dest.writeLong(_size);
        dest.writeLong(_lastModified);
        dest.writeByte((byte) (_isFavorite ? 1 : 0));
        dest.writeByte((byte) (_isChecked ? 1 : 0));
    }
}
