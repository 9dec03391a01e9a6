/*
 * Adapts a list of shops to rows inflated from a layout, each showing a name line and one line of
 * metrics.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.R;
import cn.cyrenia.mcd.vo.takeaway.TakeawayShopDetailVo;

import java.util.List;

/**
 * 外卖商家列表：每行显示商家名及排序用到的数值
 */
public class TakeAwayPorductAdapter extends BaseAdapter {
	private final Context context;
	private final List<TakeawayShopDetailVo> shops;

	public TakeAwayPorductAdapter(Context context, List<TakeawayShopDetailVo> shops, int totalCount, int type) {
		this.context = context;
		this.shops = shops;
	}

	@Override
	public int getCount() {
		// Reads the list as it is now, so after changing it callers need notifyDataSetChanged for
		// rows to refresh.
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent but not attached, so the row gets the parent's layout params
			// and the ListView adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.takeaway_shoplist_item, parent, false);
		}
		// Fields are joined as given: score 4.8, start price 20, 30 minutes, 500 monthly sales and
		// 1.2 km give 评分4.8  起送¥20  30分钟  月售500  1.2km; null fields print as null.
		TakeawayShopDetailVo shop = shops.get(position);
		((TextView) convertView.findViewById(R.id.takeaway_shop_item_tv_name)).setText(shop.getShopName());
		((TextView) convertView.findViewById(R.id.takeaway_shop_item_tv_info)).setText("评分" + shop.getScore()
				+ "  起送¥" + shop.getStartPrice() + "  " + shop.getDeliveryTime() + "分钟  月售" + shop.getMonthSales()
				+ "  " + shop.getDistance() + "km");
		return convertView;
	}
}
