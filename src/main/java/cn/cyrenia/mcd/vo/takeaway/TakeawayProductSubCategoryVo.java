/*
 * A subcategory; click is the only field with a setter, holding selection state that callers
 * change.
 */
package cn.cyrenia.mcd.vo.takeaway;

/** 外卖商家子分类 */
public class TakeawayProductSubCategoryVo {
	private String subLabelId;
	private String subLabelName;
	private boolean click;//是否选中

	public String getSubLabelId() {
		return subLabelId;
	}

	public String getSubLabelName() {
		return subLabelName;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}
}
