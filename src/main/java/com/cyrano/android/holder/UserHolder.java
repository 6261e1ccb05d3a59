/*
 * Parcelable account data: an id, an email, a password, a session, two external ids, an access
 * token and an authenticated flag. The flag has no setter of its own: setSession derives it, and a
 * Parcel copies it as stored.
 */
package com.cyrano.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHolder implements Parcelable {
    private int _id = -1;
    private String _email = null;
    /**
     * Starts empty rather than null, unlike the other strings here.
     */
    private String _password = "";
    private String _session = null;
    private String _fbId = null;
    private String _gId = null;
    private String _accessToken = null;
    private boolean _isAuth = false;

    public UserHolder() {
    }

    /**
     * Reads all eight fields in write order. isAuth comes back from its own byte and is not
     * recomputed from the session.
     */
    protected UserHolder(Parcel in) {
        _id = in.readInt();
        _email = in.readString();
        _password = in.readString();
        _session = in.readString();
        _fbId = in.readString();
        _gId = in.readString();
        _accessToken = in.readString();
        _isAuth = in.readByte() != 0;
    }

    public static final Creator<UserHolder> CREATOR = new Creator<UserHolder>() {
        @Override
        public UserHolder createFromParcel(Parcel in) {
            return new UserHolder(in);
        }

        @Override
        public UserHolder[] newArray(int size) {
            return new UserHolder[size];
        }
    };

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        _email = email;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getSession() {
        return _session;
    }

    /**
     * Any non-null session, even an empty one, marks the user authenticated; passing null clears
     * the flag.
     */
    public void setSession(String session) {
        _session = session;
        _isAuth = _session != null;
    }

    public String getFBId() {
        return _fbId;
    }

    public void setFBId(String fbId) {
        _fbId = fbId;
    }

    public String getGId() {
        return _gId;
    }

    public void setGId(String gId) {
        _gId = gId;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String accessToken) {
        _accessToken = accessToken;
    }

    public boolean isAuth() {
        return _isAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_email);
        dest.writeString(_password);
        dest.writeString(_session);
        dest.writeString(_fbId);
        dest.writeString(_gId);
        dest.writeString(_accessToken);
        dest.writeByte((byte) (_isAuth ? 1 : 0));
    }
}
