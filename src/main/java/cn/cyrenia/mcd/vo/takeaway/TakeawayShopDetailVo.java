/*
 * Read-only data for one takeaway shop; every metric, including score, price and distance, is kept
 * as a string and displayed as received.
 */
package cn.cyrenia.mcd.vo.takeaway;

/** 外卖商家 */
public class TakeawayShopDetailVo {
	private String shopId;
	private String shopName;
	private String score;//评分
	private String startPrice;//起送价
	private String deliveryTime;//配送分钟
	private String monthSales;//月销量
	private String distance;//距离km

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getScore() {
		return score;
	}

	public String getStartPrice() {
		return startPrice;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public String getMonthSales() {
		return monthSales;
	}

	public String getDistance() {
		return distance;
	}
}
