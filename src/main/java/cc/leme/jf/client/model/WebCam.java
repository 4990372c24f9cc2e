/*
 * Holds the connection details for one camera: its location, device id, user name and password as
 * strings. All fields start null with the no-argument constructor, and each setter returns this,
 * so the details can be set in one chained expression or passed together to the four-argument
 * constructor in location, device, user, password order.
 */
package cc.leme.jf.client.model;

public class WebCam {
    private String location;//摄像头位置
    private String deviceID;//摄像头设备号
    private String userName;//摄像头用户名
    private String password;//摄像头密码

    public WebCam() {
    }

    public WebCam(String location, String deviceID, String userName, String password) {
        this.location = location;
        this.deviceID = deviceID;
        this.userName = userName;
        this.password = password;
    }

    public String getLocation() {
        return location;
    }

    public WebCam setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public WebCam setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public WebCam setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public WebCam setPassword(String password) {
        this.password = password;
        return this;
    }
}
