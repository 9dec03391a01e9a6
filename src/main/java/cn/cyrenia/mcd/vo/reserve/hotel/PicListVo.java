/*
 * One picture entry, holding only its URL.
 */
package cn.cyrenia.mcd.vo.reserve.hotel;

public class PicListVo {
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}
}
