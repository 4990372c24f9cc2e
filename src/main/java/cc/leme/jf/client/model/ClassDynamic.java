/*
 * Holds one dynamic-info record as plain values: a numeric id plus eight strings for content,
 * time, relePeo, sendId, role, sendHead, title and commentAmount. Every setter returns the same
 * instance, so a record can be filled by chaining calls such as new
 * ClassDynamic().setId(1).setTitle(t), or all at once through the nine-argument constructor.
 */
package cc.leme.jf.client.model;

/**
 * @detail 动态信息的数据Bean
 */
public class ClassDynamic {

    /**
     * The only numeric field; the no-argument constructor leaves it at 0, while every string field
     * starts as null.
     */
    private int id;
    private String content;
    private String time;
    private String relePeo;
    private String sendId;
    private String role;
    private String sendHead;
    private String title;
    private String commentAmount;

    public ClassDynamic() {
    }

    /**
     * Arguments are assigned in declaration order, so callers must pass them in exactly this
     * sequence; since all but id are strings, swapping two of them still compiles.
     */
    public ClassDynamic(int id, String content, String time, String relePeo, String sendId,
                        String role, String sendHead, String title, String commentAmount) {
        this.id = id;
        this.content = content;
        this.time = time;
        this.relePeo = relePeo;
        this.sendId = sendId;
        this.role = role;
        this.sendHead = sendHead;
        this.title = title;
        this.commentAmount = commentAmount;
    }

    public int getId() {
        return id;
    }

    public ClassDynamic setId(int id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ClassDynamic setContent(String content) {
        this.content = content;
        return this;
    }

    public String getTime() {
        return time;
    }

    public ClassDynamic setTime(String time) {
        this.time = time;
        return this;
    }

    public String getRelePeo() {
        return relePeo;
    }

    public ClassDynamic setRelePeo(String relePeo) {
        this.relePeo = relePeo;
        return this;
    }

    public String getSendId() {
        return sendId;
    }

    public ClassDynamic setSendId(String sendId) {
        this.sendId = sendId;
        return this;
    }

    public String getRole() {
        return role;
    }

    public ClassDynamic setRole(String role) {
        this.role = role;
        return this;
    }

    public String getSendHead() {
        return sendHead;
    }

    public ClassDynamic setSendHead(String sendHead) {
        this.sendHead = sendHead;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ClassDynamic setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The comment count is kept as text, so a caller that needs a number must parse it.
     */
    public String getCommentAmount() {
        return commentAmount;
    }

    public ClassDynamic setCommentAmount(String commentAmount) {
        this.commentAmount = commentAmount;
        return this;
    }

    /**
     * Prints only id, content, time and commentAmount; the other five fields are left out of the
     * text.
     */
    @Override
    public String toString() {
        return "ClassDynamic [id=" + id + ",content=" + content + ",time=" + time + ",commentAmount=" + commentAmount + "]";
    }
}
