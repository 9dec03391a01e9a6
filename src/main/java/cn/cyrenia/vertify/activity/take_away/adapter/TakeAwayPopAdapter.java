/*
 * Supplies one plain TextView per subcategory name for a popup list or grid, reusing recycled
 * views.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductSubCategoryVo;

import java.util.List;

/**
 * 分类弹框中的子分类，每行一个名称
 */
public class TakeAwayPopAdapter extends BaseAdapter {
	private final Context context;
	private final List<TakeawayProductSubCategoryVo> subCategories;
	/**
	 * True centres text both ways for grid cells; false centres only vertically, so list rows read
	 * from the left.
	 */
	private final boolean grid;

	public TakeAwayPopAdapter(Context context, List<TakeawayProductSubCategoryVo> subCategories, boolean grid) {
		this.context = context;
		this.subCategories = subCategories;
		this.grid = grid;
	}

	@Override
	public int getCount() {
		return subCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return subCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has colour, gravity and padding, so only new views are styled;
		// the name is set every time because a reused view may hold another row's text.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setTextColor(Color.DKGRAY);
			textView.setGravity(grid ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
			// 12 dp on every side through system density, so 24 px at density 2.0.
			textView.setPadding(PublicUtil.dip2px(12), PublicUtil.dip2px(12), PublicUtil.dip2px(12), PublicUtil.dip2px(12));
		}
		textView.setText(subCategories.get(position).getSubLabelName());
		return textView;
	}
}
