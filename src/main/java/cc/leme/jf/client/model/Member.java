/*
 * Describes a member by name, mobile, role type, state and Jid, plus a photo url and a student
 * name. The first five fields default to empty strings and have chaining setters that return this.
 * cphotourl and stuname default to null and have void setters, so a chain of calls cannot continue
 * past them.
 */
package cc.leme.jf.client.model;

public class Member {
	private String userName = ""; // 用户名字
	private String userMobile = ""; // 用户手机号码
	private String userCType = ""; // 用户角色类型
	private String userState = ""; // 用户的状态
	private String Jid = ""; // 用户的Jid
    private String cphotourl;
    private String stuname;

	public Member() {
	}
	
	/**
	 * Leaves userState and Jid at their empty-string defaults.
	 */
	public Member(String userName, String userMobile, String userCType) {
		super();
		this.userName = userName;
		this.userMobile = userMobile;
		this.userCType = userCType;
	}
	 

	/**
	 * Adds userState; Jid stays empty.
	 */
	public Member(String userName, String userMobile, String userCType,
			String userState) {
		super();
		this.userName = userName;
		this.userMobile = userMobile;
		this.userCType = userCType;
		this.userState = userState;
	}

	/**
	 * Sets all five string fields that have defaults; cphotourl and stuname still start null.
	 */
	public Member(String userName, String userMobile, String userCType,
			String userState, String jid) {
		super();
		this.userName = userName;
		this.userMobile = userMobile;
		this.userCType = userCType;
		this.userState = userState;
		Jid = jid;
	}

	public String getUserName() {
		return userName;
	}

	public Member setUserName(String userName) {
		this.userName = userName;
		return this;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public Member setUserMobile(String userMobile) {
		this.userMobile = userMobile;
		return this;
	}

	public String getUserCType() {
		return userCType;
	}

	public Member setUserCType(String userCType) {
		this.userCType = userCType;
		return this;
	}

	public String getUserState() {
		return userState;
	}

	public Member setUserState(String userState) {
		this.userState = userState;
		return this;
	}

	public String getJid() {
		return Jid;
	}

	public Member setJid(String jid) {
		Jid = jid;
		return this;
	}

    public String getCphotourl() {
        return cphotourl;
    }

    public void setCphotourl(String cphotourl) {
        this.cphotourl = cphotourl;
    }

    public String getStuname() {
        return stuname;
    }

    public void setStuname(String stuname) {
        this.stuname = stuname;
    }
}
