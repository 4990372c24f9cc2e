/*
 * Holds one pushed or chat message, with setters that return this so a message can be built in one
 * chained expression. The full constructor fills every field except id, which is set apart through
 * setId. getMtimeEx shortens the timestamp for display and leaves the stored value unchanged.
 */
package com.norneren.mt.client.service;

import io.rong.imlib.model.Message;

public class MessageInfo {
	
	/**
	 * Neither constructor sets it, so it stays 0 until setId is called.
	 */
	private int id;
	
	/**id由roomid/访问令牌+"/"+消息id组成（若mtype消息类型为CMD类型，则此字段不填写），可唯一标识推送中的某条消息*/
	private String msgid;
	
	/**消息类型,取值：0 ——接收的消息；1––软键盘输入的消息；2——语音消息；3——地图位置；4——通知消息
	5——命令消息（通知客户端执行某个动作）；6——资源类消息（抢答题/竞答题）；7——实时语音聊天消息*/
	private String mtype;
	
	/**会话ID*/
	private String roomid;
	
	/**发送方节点号（或ID号/标识）*/
	private String fid;
	
	/**发送方用户类型,教师端：t；家长端：p*/
	private String ftype;
	
	/**发送方昵称*/
	private String fnick;
	
	/**消息内容，按文件类型编码如下：
	文本：必填,正文
	语音：语音文件id[要播放通过id去获取语音文件]
	地图位置：xy经纬度[逗号分隔][@地址文本]
	通知：文本
	资源类消息：资源id[@资源名称]
	命令类消息：命令内容*/
	private String body;
	
	/**网络扩展类型
	文本：无此字段（空）
	语音：格式/时长[如.mp3/30表示mp3格式，30秒]
	地图：地图类型
	通知：无
	资源里：无
	命令类：无
	图片：是否原图为@org，鉴权操作为@ak（二选一）*/
	private String mime;
	
	/**时间戳，若为CMD类型,此值为0*/
	private String mtime;
	
	/**预设字段1*/
	private String ex1;
	
	/**预设字段2*/
	private String ex2;

	public String getMsgid() {
		return msgid;
	}

	/**
	 * Returns this, like every other setter except setId, so calls can be chained.
	 */
	public MessageInfo setMsgid(String msgid) {
		this.msgid = msgid;
		return this;
	}

	public String getMtype() {
		return mtype;
	}

	public MessageInfo setMtype(String mtype) {
		this.mtype = mtype;
		return this;
	}

	public String getRoomid() {
		return roomid;
	}

	public MessageInfo setRoomid(String roomid) {
		this.roomid = roomid;
		return this;
	}

	public String getFid() {
		return fid;
	}

	public MessageInfo setFid(String fid) {
		this.fid = fid;
		return this;
	}

	public String getFtype() {
		return ftype;
	}

	public MessageInfo setFtype(String ftype) {
		this.ftype = ftype;
		return this;
	}

	public String getFnick() {
		return fnick;
	}

	public MessageInfo setFnick(String fnick) {
		this.fnick = fnick;
		return this;
	}

	public String getBody() {
		return body;
	}

	public MessageInfo setBody(String body) {
		this.body = body;
		return this;
	}

	public String getMime() {
		return mime;
	}

	public MessageInfo setMime(String mime) {
		this.mime = mime;
		return this;
	}

	public String getMtime() {
		return mtime;
	}

	public MessageInfo setMtime(String mtime) {
		this.mtime = mtime;
		return this;
	}

	public String getEx1() {
		return ex1;
	}

	public MessageInfo setEx1(String ex1) {
		this.ex1 = ex1;
		return this;
	}

	public String getEx2() {
		return ex2;
	}

	public MessageInfo setEx2(String ex2) {
		this.ex2 = ex2;
		return this;
	}

	
	/**
	 * Leaves every string field null and id at 0.
	 */
	public MessageInfo() {
		super();
	}

	public MessageInfo(String msgid, String mtype, String roomid, String fid, String ftype, String fnick, String body, String mime, String mtime, String ex1, String ex2) {
		super();
		this.msgid = msgid;
		this.mtype = mtype;
		this.roomid = roomid;
		this.fid = fid;
		this.ftype = ftype;
		this.fnick = fnick;
		this.body = body;
		this.mime = mime;
		this.mtime = mtime;
		this.ex1 = ex1;
		this.ex2 = ex2;
	}

	public MessageInfo(Message msg,String inout) {
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "MessageInfo [id=" + id + ", msgid=" + msgid + ", mtype=" + mtype + ", roomid=" + roomid + ", fid=" + fid + ", ftype=" + ftype + ", fnick=" + fnick + ", body=" + body + ", mime="
				+ mime + ", mtime=" + mtime + ", ex1=" + ex1 + ", ex2=" + ex2 + "]";
	}
	
	/**
	 * A timestamp of 16 or more characters loses its first five characters, and shorter values or
	 * null come back unchanged. A 19-character value becomes the 14 characters starting at index
	 * 5, while a 15-character value is returned whole.
	 */
	public String getMtimeEx(){
		String mtimeEx = mtime;
		if(mtimeEx!=null && mtimeEx.length()>=16){
			mtimeEx = mtimeEx.substring(5);
		}
		return mtimeEx;
	}

	
}
