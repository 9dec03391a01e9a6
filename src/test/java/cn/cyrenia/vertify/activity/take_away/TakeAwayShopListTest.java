/*
 * Robolectric tests that launch TakeAwayShopList with optional label and subLabel extras against a
 * local ServerStub, wait for the asynchronous shop load, and then check the shop list, its footer,
 * the cart badge, the sort tabs, the popups and the activities started from them. Before each
 * test, signIn stores user id 1001. After each test, stopServer stops any server still running.
 * The server has to be started before open is called with loaded set to true, because open then
 * waits for the list adapter to appear. Each call of open replaces the activity and list fields,
 * and every helper reads those fields.
 */
package cn.cyrenia.vertify.activity.take_away;

import static cn.cyrenia.TestSupport.shownText;
import static cn.cyrenia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.R;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.vo.takeaway.TakeawayShopDetailVo;
import cn.cyrenia.stub.ServerStub;
import cn.cyrenia.vertify.activity.ILoadDataEndListener;
import cn.cyrenia.vertify.activity.free.dyn.DynTakeawayShopList;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class TakeAwayShopListTest {
	/**
	 * Null when the test never started a server or already stopped it itself; tests that stop it
	 * mid-run set it back to null so stopServer does not stop it twice.
	 */
	private ServerStub server;
	private Activity activity;
	private ListView list;

	/**
	 * The cart badge checks depend on this user id; one test switches to 1002 and then to null
	 * before opening the activity again.
	 */
	@Before
	public void signIn() {
		new ClientPersionInfo(RuntimeEnvironment.getApplication()).setUserId("1001");
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the launcher for the extras; with loaded, waits for the first page of shops. */
	private DynTakeawayShopList open(String label, String subLabel, boolean loaded) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeAwayShopList.class)
				.putExtra("label", label).putExtra("subLabel", subLabel);
		// setup() takes the activity through create, start and resume, which is what starts the
		// first load.
		activity = Robolectric.buildActivity(TakeAwayShopList.class, intent).setup().get();
		list = activity.findViewById(R.id.takeaway_productlist_listview);
		// The adapter is only set once a load has succeeded, so a failed load leaves it null and
		// this wait would time out.
		if (loaded) {
			waitUntil(() -> list.getAdapter() != null);
		}
		// Relies on the layout nesting: the content root's first child is a container whose first
		// child holds the DynTakeawayShopList as its own first child, so a change in that nesting
		// breaks these casts.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (DynTakeawayShopList) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Reads items from the wrapped adapter, which skips the header and footer views that
	 * HeaderViewListAdapter adds. It returns an empty list while no adapter is set, so waitUntil
	 * can poll it before the first load.
	 */
	private List<TakeawayShopDetailVo> shops() {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<TakeawayShopDetailVo> shops = new ArrayList<TakeawayShopDetailVo>();
		for (int i = 0; adapter != null && i < adapter.getWrappedAdapter().getCount(); i++) {
			shops.add((TakeawayShopDetailVo) adapter.getWrappedAdapter().getItem(i));
		}
		return shops;
	}

	/** True when 20 shops are listed in the order of the key (descending with a negative sign). */
	private boolean ordered(Function<TakeawayShopDetailVo, String> key, int sign) {
		List<TakeawayShopDetailVo> shops = shops();
		for (int i = 1; i < shops.size(); i++) {
			// The values are compared as numbers, not strings. With sign -1 and sales "120" then
			// "80", -1 * compare(120, 80) = -1, which passes the descending check; with sign 1 the
			// same pair fails.
			if (sign * Double.compare(Double.parseDouble(key.apply(shops.get(i - 1))), Double.parseDouble(key.apply(shops.get(i)))) > 0) {
				return false;
			}
		}
		// A page with fewer than 20 shops counts as not ordered, so a wait keeps polling until the
		// reloaded first page is complete.
		return shops.size() == 20;
	}

	/**
	 * The footer sits at the adapter's last position; its view is built fresh, with no recycled
	 * view, and the id is looked up inside it.
	 */
	private View footer(int id) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list).findViewById(id);
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void failedLoadShowsErrorAndTapLoadsAgain() throws Exception {
		open(null, null, false);
		View progress = activity.findViewById(R.id.wid_loaddata);
		waitUntil(() -> shownText(progress).contains("加载失败"));
		View categories = activity.findViewById(R.id.takeaway_productlist_ll_dyn_catrgory_more);
		// Clicked while the load has failed and nothing is loaded; the test only needs this click
		// to cause no error.
		categories.performClick();

		server = ServerStub.start();
		// Tapping the failed progress view starts the load again, this time against the running
		// server.
		progress.performClick();
		waitUntil(() -> shops().size() == 20);
		assertEquals(View.GONE, progress.getVisibility());
		// The click is retried inside the wait, so the test does not depend on when the category
		// popup can first be shown.
		waitUntil(() -> {
			categories.performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});
		LinearLayout labels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takeaway_product_poplayout_ll_dynroot);
		assertEquals("甜品饮品", ((TextView) labels.getChildAt(1)).getText().toString());
	}

	@Test
	public void firstLoadShowsFirstPageMoreLinkAndCartCount() throws Exception {
		server = ServerStub.start();
		open(null, null, true);
		List<TakeawayShopDetailVo> shops = shops();
		assertEquals(20, shops.size());
		// String.format gives "s01" for i = 0 and "s20" for i = 19, so this checks the first page
		// in the default order.
		for (int i = 0; i < 20; i++) {
			assertEquals(String.format("s%02d", i + 1), shops.get(i).getShopId());
		}
		// After the first page of the default list, the footer shows the "more" link and hides the
		// end notice.
		assertEquals(View.VISIBLE, footer(R.id.rel_more).getVisibility());
		assertEquals(View.GONE, footer(R.id.ll_notice).getVisibility());
		assertEquals(View.VISIBLE, text(R.id.takeaway_productlist_fl_tv_count).getVisibility());
		assertEquals("3", text(R.id.takeaway_productlist_fl_tv_count).getText().toString());
	}

	@Test
	public void cartBadgeEndNoticeAndNoShopsPlaceholder() throws Exception {
		server = ServerStub.start();
		// Set before open so the load sends this user; the badge is expected to show the capped
		// text 99+.
		new ClientPersionInfo(RuntimeEnvironment.getApplication()).setUserId("1002");
		open("2", "0", true);
		assertEquals("99+", text(R.id.takeaway_productlist_fl_tv_count).getText().toString());
		// For label 2 and sublabel 0, the expected footer is the end notice instead of the "more"
		// link.
		assertEquals(View.GONE, footer(R.id.rel_more).getVisibility());
		assertEquals(View.VISIBLE, footer(R.id.ll_notice).getVisibility());

		// With no user id the badge is hidden. Label 3 with sublabel 32 is expected to list no
		// shops, so the placeholder shows and the list is hidden.
		new ClientPersionInfo(RuntimeEnvironment.getApplication()).setUserId(null);
		open("3", "32", true);
		assertEquals(View.GONE, text(R.id.takeaway_productlist_fl_tv_count).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.takeaway_shoplist_ll_nodata).getVisibility());
		assertEquals("暂无商家", text(R.id.takeaway_shoplist_tv_msg).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void bestSellingAndNearestReloadInThatOrder() throws Exception {
		server = ServerStub.start();
		open(null, null, true);
		text(R.id.takeaway_productlist_tv_soldhight).performClick();
		waitUntil(() -> ordered(TakeawayShopDetailVo::getMonthSales, -1));
		// The tab that was chosen turns 333333. The next step checks that the tab chosen earlier
		// returns to 666666.
		assertEquals(FunctionPublic.convertColor("333333"), text(R.id.takeaway_productlist_tv_soldhight).getCurrentTextColor());

		text(R.id.takeaway_productlist_tv_closest).performClick();
		waitUntil(() -> ordered(TakeawayShopDetailVo::getDistance, 1));
		assertEquals(FunctionPublic.convertColor("333333"), text(R.id.takeaway_productlist_tv_closest).getCurrentTextColor());
		assertEquals(FunctionPublic.convertColor("666666"), text(R.id.takeaway_productlist_tv_soldhight).getCurrentTextColor());
	}

	@Test
	public void sortPopupChecksChosenOptionAndReloadsInThatOrder() throws Exception {
		server = ServerStub.start();
		open(null, null, true);
		// These four arrays are parallel: index i gives the popup option, the label shown
		// afterwards, the sort key and its direction. Score is the only key expected in descending
		// order.
		int[] ids = {R.id.takeaway_product_popsort_tv_good, R.id.takeaway_product_popsort_tv_lowprice,
				R.id.takeaway_product_popsort_tv_fast, R.id.takeaway_product_popsort_tv_zhonghe};
		String[] names = {"好评优先", "起送价最低", "配送最快", "综合排序"};
		List<Function<TakeawayShopDetailVo, String>> keys = new ArrayList<Function<TakeawayShopDetailVo, String>>();
		keys.add(TakeawayShopDetailVo::getScore);
		keys.add(TakeawayShopDetailVo::getStartPrice);
		keys.add(TakeawayShopDetailVo::getDeliveryTime);
		// For the overall order, the expected key is the number in the shop id: "s07" becomes
		// "07", which parses as 7.
		keys.add(shop -> shop.getShopId().substring(1));
		int[] signs = {-1, 1, 1, 1};
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(R.id.takeaway_productlist_ll_sort).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(ids[i]).performClick();
			assertFalse(popup.isShowing());
			// Copied into an effectively final local so the lambda can capture the loop index.
			int key = i;
			waitUntil(() -> ordered(keys.get(key), signs[key]));
			assertEquals(names[i], text(R.id.takeaway_productlist_tv_sort).getText().toString());
			for (int id : ids) {
				TextView option = popup.getContentView().findViewById(id);
				assertEquals(FunctionPublic.convertColor(id == ids[i] ? "FD8F33" : "666666"), option.getCurrentTextColor());
				// Index 2 of getCompoundDrawables is the right-hand drawable, which only the
				// chosen option carries.
				assertEquals(id == ids[i], option.getCompoundDrawables()[2] != null);
			}
		}
	}

	@Test
	public void tapOnShopOpensItsDetail() throws Exception {
		server = ServerStub.start();
		open(null, null, true);
		// Position 2 gives s02 while the first shop is s01, so one header view sits before the
		// shops in the list.
		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TakeawayShopDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("s02", next.getStringExtra("shopId"));
	}

	@Test
	public void moreLinkOpensListForCurrentLabel() throws Exception {
		server = ServerStub.start();
		open("1", "0", true);
		// The new activity is expected to receive the same label and subLabel extras the current
		// one was opened with.
		footer(R.id.tv_more).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TakeAwayShopList.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("label"));
		assertEquals("0", next.getStringExtra("subLabel"));
	}

	@Test
	public void reloadButtonShowsDialogAndReloadsFirstPage() throws Exception {
		server = ServerStub.start();
		open(null, null, true);
		// Clicking this frame shows a dialog and reloads from the first page; the dialog closes
		// when the load ends.
		activity.findViewById(R.id.takeaway_productlist_fl_cart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		waitUntil(() -> !dialog.isShowing());
		assertEquals(20, shops().size());
		assertEquals("s01", shops().get(0).getShopId());

		// Once the server is stopped, the same click shows the dialog again, and the failed load
		// both closes it and shows the load-failed text.
		server.stop();
		server = null;
		activity.findViewById(R.id.takeaway_productlist_fl_cart).performClick();
		assertTrue(dialog.isShowing());
		waitUntil(() -> shownText(activity.findViewById(R.id.wid_loaddata)).contains("加载失败"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void refreshReportsToListenerWithCodeThree() throws Exception {
		server = ServerStub.start();
		DynTakeawayShopList view = open(null, null, true);
		List<String> told = new ArrayList<String>();
		// The listener records each callback as text so that the waits can look for the reported
		// code.
		view.setLoadendListener(new ILoadDataEndListener() {
			@Override
			public void onLoadSuccess(int what) {
				told.add("success " + what);
			}

			@Override
			public void onLoadFail(int what) {
				told.add("fail " + what);
			}
		});
		// onRefresh is expected to report code 3 on success, and also on failure once the server
		// is stopped.
		view.onRefresh();
		waitUntil(() -> told.contains("success 3"));
		server.stop();
		server = null;
		view.onRefresh();
		waitUntil(() -> told.contains("fail 3"));
	}

	@Test
	public void categoryPopupPickReloadsForThatSubLabel() throws Exception {
		server = ServerStub.start();
		open(null, null, true);
		activity.findViewById(R.id.takeaway_productlist_ll_dyn_catrgory_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		LinearLayout labels = popup.getContentView().findViewById(R.id.takeaway_product_poplayout_ll_dynroot);
		assertEquals("甜品饮品", ((TextView) labels.getChildAt(1)).getText().toString());
		// Picking the second top-level category fills the sub-category list inside the same popup.
		labels.getChildAt(1).performClick();
		ListView subLabels = popup.getContentView().findViewById(R.id.takeaway_product_poplayout_listview);
		assertEquals("奶茶", ((TextView) subLabels.getAdapter().getView(1, null, subLabels)).getText().toString());
		// Picking a sub-category closes the popup and reloads; two shops are expected, starting
		// with s22.
		shadowOf(subLabels).performItemClick(1);
		assertFalse(popup.isShowing());
		waitUntil(() -> shops().size() == 2);
		assertEquals("s22", shops().get(0).getShopId());
	}

	@Test
	public void subCategoryTabClickMarksTabAndReloads() throws Exception {
		server = ServerStub.start();
		open("1", "0", true);
		ViewGroup tabs = activity.findViewById(R.id.takeaway_productlist_ll_dyn_catrgory);
		assertEquals(2, tabs.getChildCount());
		// Label 1 gives two tabs. Picking the second tab reloads nine shops starting with s13, and
		// moves the underline from the first tab to the second.
		tabs.getChildAt(1).performClick();
		waitUntil(() -> shops().size() == 9);
		assertEquals("s13", shops().get(0).getShopId());
		View second = tabs.getChildAt(1);
		assertEquals("面馆", ((TextView) second.findViewById(R.id.takeway_product_tab_tv_name)).getText().toString());
		assertEquals(View.VISIBLE, second.findViewById(R.id.takeway_product_tab_line).getVisibility());
		assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.takeway_product_tab_line).getVisibility());
	}
}
