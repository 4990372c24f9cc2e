/*
 * Serializable holder of user info strings exposed as public fields with no accessors; toString
 * prints every field in quotes, so an unset field shows as 'null'.
 */
package cc.leme.jf.client.model;

import java.io.Serializable;

public class InfoBean implements Serializable{
	private static final long serialVersionUID = -7152088568170489132L;

	public String id, phone, name, state, funcid, userType, sid, tid, verifyCode;

	@Override
	public String toString() {
		return "InfoBean{" +
				"id='" + id + '\'' +
				", phone='" + phone + '\'' +
				", name='" + name + '\'' +
				", state='" + state + '\'' +
				", funcid='" + funcid + '\'' +
				", userType='" + userType + '\'' +
				", sid='" + sid + '\'' +
				", tid='" + tid + '\'' +
				", verifyCode='" + verifyCode + '\'' +
				'}';
	}
}
