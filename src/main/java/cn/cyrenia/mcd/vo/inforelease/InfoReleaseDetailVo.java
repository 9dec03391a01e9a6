/*
 * Holds one post's details; with no setters, fields are filled only by reflective binding, and the
 * yes/no flags stay strings compared with "0" or "1".
 */
package cn.cyrenia.mcd.vo.inforelease;

import cn.cyrenia.mcd.vo.reserve.hotel.PicListVo;

import java.util.List;

/** 信息发布详情 */
public class InfoReleaseDetailVo {
	private String title;
	private String phone;
	private String url;
	private String isCollection;//1已收藏
	private String isNoNeedAddFriend;//0需要先加好友
	private String isFriend;//1已是好友
	private String jid;
	private String nickname;
	private String picUrl;
	/**
	 * Stays null unless the bound data contains the list.
	 */
	private List<PicListVo> picList;

	public String getTitle() {
		return title;
	}

	public String getPhone() {
		return phone;
	}

	public String getUrl() {
		return url;
	}

	public String getIsCollection() {
		return isCollection;
	}

	public String getIsNoNeedAddFriend() {
		return isNoNeedAddFriend;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public String getJid() {
		return jid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public List<PicListVo> getPicList() {
		return picList;
	}
}
