/*
 * A top-level category with its id, name and nested list of subcategories.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.List;

/** 外卖商家分类 */
public class TakeawayProductCategoryVo {
	private String labelId;
	private String labelName;
	private List<TakeawayProductSubCategoryVo> takeawayLabelSubList;

	public String getLabelId() {
		return labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public List<TakeawayProductSubCategoryVo> getTakeawayLabelSubList() {
		return takeawayLabelSubList;
	}
}
