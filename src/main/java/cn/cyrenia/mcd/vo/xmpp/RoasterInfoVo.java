/*
 * Describes the other party of a chat and is Serializable so it can travel as an intent extra, as
 * XfChatAct reads it.
 */
package cn.cyrenia.mcd.vo.xmpp;

import java.io.Serializable;

/** 聊天会话的对方信息 */
public class RoasterInfoVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;//当前登录用户的jid
	/**
	 * The other party's jid, such as 10888823_2001, paired with id holding the signed-in user's
	 * own jid.
	 */
	private String roasterJid;
	private String roasterName;
	private String roasterHeadFace;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoasterJid() {
		return roasterJid;
	}

	public void setRoasterJid(String roasterJid) {
		this.roasterJid = roasterJid;
	}

	public String getRoasterName() {
		return roasterName;
	}

	public void setRoasterName(String roasterName) {
		this.roasterName = roasterName;
	}

	public String getRoasterHeadFace() {
		return roasterHeadFace;
	}

	public void setRoasterHeadFace(String roasterHeadFace) {
		this.roasterHeadFace = roasterHeadFace;
	}
}
