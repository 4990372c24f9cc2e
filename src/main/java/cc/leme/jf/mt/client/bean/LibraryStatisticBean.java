/*
 * Carries one row of library statistics between screens as a Parcelable. The Parcel constructor
 * reads position with readInt and the other eight fields with readString in the order
 * writeToParcel writes them; both must stay in step, because a Parcel has no field names and one
 * mismatch shifts every later value. borrowdate has no setter and keeps what parsing or the parcel
 * supplied.
 */
package cc.leme.jf.mt.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图书借阅统计的一行（按书、按学生或按班级），也用于流通记录
 */
public class LibraryStatisticBean implements Parcelable {

    /**
     * The only int field, so it uses writeInt and readInt where the rest use strings.
     */
    private int position;
    private String bookid;
    private String bookname;
    private String imei;
    private String cname;
    /**
     * Kept as text as delivered, not as a number.
     */
    private String count;
    private String nickname;
    private String classid;
    private String borrowdate;

    public LibraryStatisticBean() {
    }

    protected LibraryStatisticBean(Parcel in) {
        position = in.readInt();
        bookid = in.readString();
        bookname = in.readString();
        imei = in.readString();
        cname = in.readString();
        count = in.readString();
        nickname = in.readString();
        classid = in.readString();
        borrowdate = in.readString();
    }

    /**
     * Static factory that Parcelable needs to rebuild single objects and arrays.
     */
    public static final Creator<LibraryStatisticBean> CREATOR = new Creator<LibraryStatisticBean>() {
        @Override
        public LibraryStatisticBean createFromParcel(Parcel in) {
            return new LibraryStatisticBean(in);
        }

        @Override
        public LibraryStatisticBean[] newArray(int size) {
            return new LibraryStatisticBean[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getBorrowdate() {
        return borrowdate;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(bookid);
        dest.writeString(bookname);
        dest.writeString(imei);
        dest.writeString(cname);
        dest.writeString(count);
        dest.writeString(nickname);
        dest.writeString(classid);
        dest.writeString(borrowdate);
    }
}
