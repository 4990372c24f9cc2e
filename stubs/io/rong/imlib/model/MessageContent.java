// Stand-in for the chat SDK's message content base (io.rong.imlib.model.MessageContent): the body of a
// message, carrying the sender's user info. Kept in memory by the io.rong.imlib stand-in.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the user info; subclasses write their own fields after it. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
    }

    /** Reads what writeToParcel wrote. */
    protected void readUserInfo(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }
}
