/*
 * Shows a pageable list of takeaway shops, filtered by a label and sub-label and ordered by a
 * chosen sort type, as a LinearLayout that a host screen embeds. The constructor runs init, which
 * builds the views and sends two web-service requests: one for the label tree that feeds the
 * category popup, and one for page one of the shop list. Replies arrive as Messages on
 * ResultHandler, which routes them by request code. Shop replies go through onShopListLoaded,
 * which fills shopList, resizes this view to fit its rows and redraws the sub-label tabs. Every
 * filter or sort change sets page back to 1 and reloads through loadShopList, whose requestIdle
 * guard lets only one list request run at a time.
 */
package cn.cyrenia.vertify.activity.free.dyn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.ckj10888823.R;
import cn.cyrenia.ckj10888823.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.util.jsonparse.JsonParserDyn;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.buy.JsonParserBuy;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductCategoryVo;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductSubCategoryVo;
import cn.cyrenia.mcd.vo.takeaway.TakeawayShopDetailVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.PullDownListView;
import cn.cyrenia.vertify.activity.ILoadDataEndListener;
import cn.cyrenia.vertify.activity.ISelfViewDyn;
import cn.cyrenia.vertify.activity.take_away.TakeAwayShopList;
import cn.cyrenia.vertify.activity.take_away.TakeawayShopDetail;
import cn.cyrenia.vertify.activity.take_away.TakeawayproductSearchList;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeAwayPopAdapter;
import cn.cyrenia.vertify.activity.take_away.adapter.TakeAwayPorductAdapter;
import cn.cyrenia.vertify.base.ClientPersionInfo;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 外卖-商铺列表
 */
public class DynTakeawayShopList extends LinearLayout implements View.OnClickListener, ISelfViewDyn {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Created in init on the constructing thread. A Handler built with no arguments delivers to
     * that thread's Looper, so every reply and every view update below runs on the thread that
     * built this view.
     */
    private ResultHandler handler;//接口回调消息
    private ClientPersionInfo personInfo;

    /**
     * Shown only by the cart/refresh button, and dismissed both in onShopListLoaded and in the
     * failure branch of the shop-list handler.
     */
    private Dialog loadingDialog;

    //more底部部分
    private RelativeLayout moreLayout;
    /**
     * Tapping moreText opens the full shop list screen. onShopListLoaded shows moreLayout when the
     * server count is larger than the number of loaded rows, and shows noticeLayout otherwise.
     */
    private TextView moreText;
    private LinearLayout noticeLayout;

    private RelativeLayout topMenuLayout; //右上角搜索条件
    private LinearLayout categoryContainer;
    private TextView cartCountView;//购物车的件数
    /**
     * init replaces the cart icon with a refresh icon, and onClick treats a tap here as a reload
     * of page one.
     */
    private FrameLayout cartLayout;//购物车面板
    private ImageView cartImage;

    private LinearLayout categoryMoreLayout;

    private PullDownListView shopListView;
    private TakeAwayPorductAdapter shopAdapter;

    /**
     * Read from the reply's "count" node before onShopListLoaded runs, because both the adapter
     * and the more/notice footer read it.
     */
    private String totalCount;//商家列表总记录数
    private String shopCartCount;//购物车数量
    private String labelId;
    private String subLabelId;
    /**
     * realPage, realCount and isRevert form a paging cursor. Page one sends "1", "0" and "0", and
     * each later request sends back the values that the previous reply returned.
     */
    private String realPage;
    private String realCount;
    private String isRevert;

    private LoadDataProgress loadProgress;//进度

    private ArrayList<TakeawayProductCategoryVo> topCategories;//头部的父分类
    /**
     * The list that the category popup reads. The label reply refills this same instance in place,
     * while topCategories is replaced by each parse.
     */
    private ArrayList<TakeawayProductCategoryVo> categoryList;//解析来的分類
    private ArrayList<TakeawayShopDetailVo> shopList;
    private ArrayList<TakeawayProductSubCategoryVo> subCategoryList;
    /**
     * Sub-labels parsed from the "labelList" node of each shop-list reply. The instance
     * initializer does not create it, so it stays null until the first successful shop reply.
     */
    private ArrayList<TakeawayProductSubCategoryVo> subCategories;

    /**
     * Text views of the popup's category column, kept so that a tap can reset every row to the
     * unselected look.
     */
    private ArrayList<TextView> categoryViews;

    /**
     * Message what codes that ResultHandler switches on. loadRequest and refreshRequest share one
     * branch, which differs only in whether the list is cleared and which code goes to
     * loadEndListener.
     */
    private final int loadRequest = 1;//加载商家列表請求
    private final int labelRequest = 2;//加载標簽
    private final int refreshRequest = 3;

    private final String shopListAction = "getTakeawayShopList";
    private final String labelListAction = "getTakeawayLabelList";

    /**
     * Advanced only when a reply returns at least one shop, so an empty reply leaves it on the
     * same page.
     */
    private int page = 1;//当前页码
    private boolean requestIdle = true;//加载未完成时不能再次加载

    //列表展開后的pop
    private boolean popShowGrid;//是否以grid显示，否则以list显示
    private PopupWindow categoryPopup;
    private PopupWindow sortPopup;//排序

    private TextView closestText, soldHighText, sortText, selectText, msgText;//距離最近， 销量最高，排序，重选筛选，提示信息
    private LinearLayout sortRootLayout, sortLayout;
    private TextView comprehensiveText, goodText, lowPriceText, fastText;//综合排序，好评优先，起送价最低，配送最快
    private LinearLayout noDataLayout,topCategoryLayout;
    private Button backButton,searchButton;
    private TextView titleView;

    private String sortType = "1";//1综合，2好评优先，3起送价最低，4配送最快，5销量最高，6距离最近

    private boolean autoHeight = true;//自适应高度

    private TakeAwayPopAdapter popAdapter;

    private boolean enableRefresh = true;
    private ILoadDataEndListener loadEndListener;

    /**
     * The context is cast to FragmentActivity, so any other Context type fails here with
     * ClassCastException. init runs inside the constructor, after the instance initializer at the
     * bottom of the class has created the lists it uses.
     */
    public DynTakeawayShopList(Context context, String labelId, String subLabelId) {
        super(context);
        this.context = (FragmentActivity) context;
        this.labelId = labelId;
        this.subLabelId = subLabelId;
        init();
    }


    @Override
    public void init() {
        // The handler must exist before either request below is sent, because both pools are given
        // it to post their replies to.
        handler = new ResultHandler();

        personInfo = new ClientPersionInfo(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then attached with addView below.
        View view = inflater.inflate(R.layout.takeaway_shoplist_layout, null);
        loadingDialog = HQCHApplication.createLoadingDialog(HQCHApplication.mainActivity,R.string.loaddata);
        topMenuLayout = (RelativeLayout) view.findViewById(R.id.takeaway_productlist_topmenubg);
        categoryContainer = (LinearLayout) view.findViewById(R.id.takeaway_productlist_ll_dyn_catrgory);
        backButton = (Button) view.findViewById(R.id.takeaway_productlist_btn_back);
        searchButton = (Button) view.findViewById(R.id.takeaway_productlist_btn_search);
        titleView = (TextView) view.findViewById(R.id.takeaway_productlist_title);
        categoryMoreLayout = (LinearLayout) view.findViewById(R.id.takeaway_productlist_ll_dyn_catrgory_more);
        shopListView = (PullDownListView) view.findViewById(R.id.takeaway_productlist_listview);
        sortLayout = (LinearLayout) view.findViewById(R.id.takeaway_productlist_ll_sort);
        soldHighText = (TextView) view.findViewById(R.id.takeaway_productlist_tv_soldhight);
        closestText = (TextView) view.findViewById(R.id.takeaway_productlist_tv_closest);
        sortText = (TextView) view.findViewById(R.id.takeaway_productlist_tv_sort);
        sortRootLayout = (LinearLayout) view.findViewById(R.id.takeaway_productlist_ll_sortroot);
        selectText = (TextView) view.findViewById(R.id.takeaway_shoplist_tv_select);
        msgText = (TextView) view.findViewById(R.id.takeaway_shoplist_tv_msg);
        noDataLayout = (LinearLayout) view.findViewById(R.id.takeaway_shoplist_ll_nodata);
        loadProgress = (LoadDataProgress) view.findViewById(R.id.wid_loaddata);

        cartLayout = (FrameLayout) view.findViewById(R.id.takeaway_productlist_fl_cart);
        cartCountView = (TextView) view.findViewById(R.id.takeaway_productlist_fl_tv_count);
        cartImage = (ImageView) view.findViewById(R.id.takeaway_productlist_iv_cart);
        cartCountView.setVisibility(View.GONE);
        topCategoryLayout = (LinearLayout) view.findViewById(R.id.takeaway_productlist_ll_topcategory);
        // The top menu starts hidden. It is also the anchor that the category popup drops down
        // from.
        topMenuLayout.setVisibility(GONE);
        //各種默认背景色
        ((GradientDrawable) selectText.getBackground()).setColor(FunctionPublic.convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR));

        addView(view);

        //进行頭部资源修改
        cartImage.setImageResource(R.drawable.icon_refresh_white);

        //添加foot
        view = inflater.inflate(R.layout.takeaway_shoplist_foot, null);
        moreLayout = (RelativeLayout) view.findViewById(R.id.rel_more);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        noticeLayout = (LinearLayout) view.findViewById(R.id.ll_notice);
        // The footer has to be in place before the list gets an adapter, which happens only later
        // in onShopListLoaded; older platform versions reject addFooterView after setAdapter. The
        // footer sits right after the last shop row.
        shopListView.addFooterView(view);


        //设置各种色號
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, categoryContainer);
        FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, categoryMoreLayout);


        //是否显示分类
        if (StringUtil.isNull(subLabelId)) {
            // Whenever StringUtil.isNull accepts the sub-label, it becomes "0", and that is the
            // value the request then sends as sublabelId.
            subLabelId = "0";
        }
        if ("0".equals(subLabelId)) {
            topCategoryLayout.setVisibility(View.VISIBLE);
        } else {
            topCategoryLayout.setVisibility(View.GONE);
        }

        topCategoryLayout.setVisibility(GONE);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        categoryMoreLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        soldHighText.setOnClickListener(this);
        closestText.setOnClickListener(this);
        noDataLayout.setOnClickListener(null);
        titleView.setOnClickListener(this);
        selectText.setOnClickListener(this);
        cartLayout.setOnClickListener(this);

        moreText.setOnClickListener(this);

        //初始加載
        loadLabels(labelRequest);

        // Both requests start here without being chained: the shop-list request is sent without
        // waiting for the labels reply.
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one for the list's header row. For example, with 20
                // shops, taps at positions 1 to 20 open indices 0 to 19, while position 21 is the
                // footer added in init and fails the bound check.
                if (position <= shopList.size()) {
                    Intent it = new Intent(context, TakeawayShopDetail.class);
                    it.putExtra("shopId", shopList.get(position - 1).getShopId());
                    context.startActivity(it);
                }
            }
        });
        page = 1;

        loadShopList(loadRequest);

    }

    /**
     * 设置商铺的父分类
     */
    private void refreshSubCategoryTabs() {
        // The strip is rebuilt from scratch on each call. Removing the old views first keeps
        // repeated calls from stacking duplicate tabs.
        categoryContainer.removeAllViews();
        //刷新父分类显示

        int size = subCategories.size() > 4 ? 4 : subCategories.size();
        // Marks as selected any sub-label whose id equals subLabelId, so after a reload the
        // current filter's tab shows as selected. This loop only sets flags and never clears them.
        for (int i = 0; i < subCategories.size(); i++) {
            if (subLabelId.equals(subCategories.get(i).getSubLabelId())) {
                subCategories.get(i).setClick(true);
            }
        }
        // Only the first four sub-labels get tabs, each with weight 1 so they share the width
        // equally. For example, six sub-labels give four tabs, each a quarter of the width.
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.takeaway_product_tablayout, null);
            TextView nameText = (TextView) view.findViewById(R.id.takeway_product_tab_tv_name);
            View lineView = view.findViewById(R.id.takeway_product_tab_line);
            nameText.setText(subCategories.get(i).getSubLabelName());
            // The selected tab is drawn at full opacity with its underline; the other tabs are
            // dimmed to half opacity with no underline.
            if (subCategories.get(i).isClick()) {
                nameText.setAlpha(1);
                lineView.setVisibility(VISIBLE);
            } else {
                nameText.setAlpha(0.5f);
                lineView.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            categoryContainer.addView(view, params);

            // The tag stores the index into subCategories, which the click handler reads back.
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every flag is cleared before the tapped one is set, and the strip is redrawn
                    // at once, so the highlight moves before the new list arrives.
                    for (int i = 0; i < subCategories.size(); i++) {
                        subCategories.get(i).setClick(false);
                    }
                    subCategories.get((Integer) v.getTag()).setClick(true);
                    refreshSubCategoryTabs();
                    subLabelId = subCategories.get((Integer) v.getTag()).getSubLabelId();
                    page = 1;
                    loadShopList(loadRequest);
                }
            });
        }
    }

    /**
     * 加載商家數據
     */
    private void loadShopList(int what) {
        // requestIdle is a single-flight guard. While a list request is outstanding, further calls
        // are dropped silently, including a sort or category change made in the meantime. It is
        // set back to true at the end of onShopListLoaded, or when the request fails.
        if (!requestIdle) {
            return;
        }
        // The failure branch of the handler and a successful response that reaches
        // onShopListLoaded both reopen the guard.
        requestIdle = false;

        // Page one resets the cursor to its starting values. Later pages send whatever values the
        // last successful reply stored.
        if (page == 1) {
            realPage = "1";
            realCount = "0";
            isRevert = "0";
        }
        // All values are sent as one JSON object. pageSize is fixed at 20 shops per request.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("memberId", personInfo.getUserId());
        map.put("labelId", labelId);
        map.put("sublabelId", subLabelId);
        map.put("adCode", HQCHApplication.adCode);
        // Longitude comes first, joined to latitude by a comma.
        map.put("location", HQCHApplication.currentLng + "," + HQCHApplication.currentLat);
        map.put("type", sortType);
        map.put("realPage", realPage);
        map.put("realCount", realCount);
        map.put("isRevert", isRevert);
        map.put("currPage", page);
        map.put("pageSize", 20);

        String data = PublicUtil.map2Json(map);

        // The request code what travels with the pool and comes back as Message.what. That is how
        // the handler tells a first load from a pull-down refresh.
        WebServicePool pool = new WebServicePool(what, handler, "json", data, "http://ws.takeaway.example", YYGYContants.TAKEAWAY_BASE,
                shopListAction);
        pool.doRequest(pool);
    }

    /**
     * 加載標簽
     */
    private void loadLabels(int what) {
        // Unlike loadShopList, this request has no guard and no paging, and it sends the fixed
        // YYGYContants.LOCATION instead of the current coordinates.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", HQCHApplication.CLIENT_FLAG);
        map.put("location", YYGYContants.LOCATION);
        map.put("adCode", HQCHApplication.adCode);
        String data = PublicUtil.map2Json(map);
        WebServicePool pool = new WebServicePool(what, handler, "json", data, "http://ws.takeaway.example", YYGYContants.TAKEAWAY_BASE,
                labelListAction);
        pool.doRequest(pool);
    }

    /**
     * 加載商家数据成功，进行界面更新
     *
     * @param result
     */
    private void onShopListLoaded(ArrayList<TakeawayShopDetailVo> result, boolean isRefresh) {
        //刷新列表数据
        loadingDialog.dismiss();
        // A pull-down refresh always clears the list; otherwise only page one clears it, so later
        // pages append to the rows already shown.
        if (page == 1 || isRefresh) {
            shopList.clear();
        }
        // page moves forward only when rows arrived; an empty or null result keeps the current
        // page.
        if (result != null && result.size() > 0) {
            shopList.addAll(result);
            page++;
        }
        // The adapter is built once, around shopList itself, so later changes only need
        // notifyDataSetChanged. Its total-count argument comes from the first reply that reaches
        // this point.
        if (shopAdapter == null) {
            shopAdapter = new TakeAwayPorductAdapter(context, shopList, FunctionPublic.str2int(totalCount), 0);
            shopListView.setAdapter(shopAdapter);
        } else {
            shopAdapter.notifyDataSetChanged();
        }

        // Sets this view's height to fit every row at once instead of letting the list scroll.
        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
        if (autoHeight) {
            ListAdapter adapter = shopListView.getAdapter();

            if (adapter == null) {
                return;
            }
            int totalHeight = 0;
            // Once a footer is added, the list returns a wrapping adapter, so header and footer
            // positions are measured along with the shop rows.
            for (int i = 0; i < adapter.getCount(); i++) {
                View rowView = adapter.getView(i, null, shopListView);
                rowView.measure(0, 0);
                totalHeight += rowView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = this.getLayoutParams();
            totalHeight += 200;
            // 200 px of extra space is added, then one divider per gap between rows. For example,
            // three rows of 100 px with a 2 px divider give 300 + 200 + 2 × 2 = 504.
            params.height = totalHeight + (shopListView.getDividerHeight() * (adapter.getCount() - 1));
            this.setLayoutParams(params);

        }
        // subCategories was just replaced from the reply, so the tabs are redrawn from the
        // server's current sub-label list.
        if (subCategories.size() > 0) {
            refreshSubCategoryTabs();
        }
        // With no rows, the list is hidden, the empty state shows "暂无商家", and this view gets a
        // fixed 280 dp height that overrides the measured height set above.
        if (shopList.size() == 0) {
            noDataLayout.setVisibility(VISIBLE);
            selectText.setVisibility(GONE);
            msgText.setText("暂无商家");
            shopListView.setVisibility(GONE);
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.height = PublicUtil.dip2px(280);
            this.setLayoutParams(params);
        } else {
            noDataLayout.setVisibility(GONE);
            shopListView.setVisibility(VISIBLE);
        }

        // The footer offers more rows only while the server count is larger than what is loaded.
        // For example, a count of 45 with 20 rows shows the more link, and 20 of 20 shows the
        // notice.
        if (shopList != null && shopList.size() > 0) {
            int num = FunctionPublic.str2int(totalCount);
            if(num > shopList.size()){
                moreLayout.setVisibility(VISIBLE);
                noticeLayout.setVisibility(GONE);
            } else {
                moreLayout.setVisibility(GONE);
                noticeLayout.setVisibility(VISIBLE);
            }
            shopListView.onFootNodata(0, 0);
        } else {
            shopListView.onFootNodata(0, 0);
        }
        requestIdle = true;
    }

    /**
     * 展开pop，选择商家分类
     */
    private void showCategoryPopup() {
        // The popup and its category column are built only once, on the first open after the labels
        // have arrived. Until then a tap does nothing. Later opens reuse them, so labels loaded
        // afterwards do not appear in the column.
        if (categoryList.size() == 0) {
            return;
        }
        if (categoryPopup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.takeaway_product_popwindows_layout, null);
            // Built as a focusable popup so that it receives key events, which the back-key
            // listener below depends on.
            categoryPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            View emptyView = view.findViewById(R.id.takeaway_product_poplayout_viewempty);
            LinearLayout closeLayout = (LinearLayout) view.findViewById(R.id.takeaway_product_poplayout_ll_close);
            LinearLayout dynRoot = (LinearLayout) view.findViewById(R.id.takeaway_product_poplayout_ll_dynroot);


            final PullDownListView subCategoryListView = (PullDownListView) view.findViewById(R.id.takeaway_product_poplayout_listview);
            final GridView subCategoryGrid = (GridView) view.findViewById(R.id.takeaway_product_poplayout_gridview);

            // Taps on the empty area and on the close row both reach onClick, which dismisses this
            // popup.
            emptyView.setOnClickListener(this);
            closeLayout.setOnClickListener(this);


            categoryPopup.setContentView(view);
            //获取当前选中的分类，动态添加
            popShowGrid = false; //默认显示列表
            // Adds one row per top-level category. The first row starts white and bold, to match
            // the sub-labels shown when the popup opens.
            for (int i = 0; i < categoryList.size(); i++) {
                TextView textView = new TextView(context);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(FunctionPublic.convertColor("333333"));
                textView.setBackgroundColor(FunctionPublic.convertColor("F5F5F5"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PublicUtil.dip2px(44));
                textView.setText("" + categoryList.get(i).getLabelName());
                // The tag holds the category index that bindPopupList uses to pick that category's
                // sub-labels.
                textView.setTag(i);
                if (i == 0) {
                    textView.setBackgroundColor(FunctionPublic.convertColor("FFFFFF"));
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row is reset to the grey, normal style before the tapped row is
                        // made white and bold, so exactly one row looks selected.
                        for (int i = 0; i < categoryViews.size(); i++) {
                            categoryViews.get(i).setBackgroundColor(FunctionPublic.convertColor("F5F5F5"));
                            categoryViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                        v.setBackgroundColor(FunctionPublic.convertColor("FFFFFF"));
                        ((TextView) v).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // The field popShowGrid is passed in here, so the mode set when the popup
                        // was built decides between the list and the grid.
                        bindPopupList(subCategoryListView, subCategoryGrid, popShowGrid, (Integer) v.getTag());
                    }
                });
                categoryViews.add(textView);
                dynRoot.addView(textView, params);
            }
            // The popup opens showing the sub-labels of the first category.
            bindPopupList(subCategoryListView, subCategoryGrid, popShowGrid, 0);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // The listener returns true for every key, consuming it, and only the back key closes
            // the popup.
            view.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        categoryPopup.dismiss();
                    }
                    return true;
                }
            });
            categoryPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            categoryPopup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
            PublicUtil.showAsDropDown(categoryPopup, topMenuLayout, 0, 0);

        } else {
            PublicUtil.showAsDropDown(categoryPopup, topMenuLayout, 0, 0);
        }
    }

    /**
     * Shows the sub-labels of category position in either the grid or the list, with a new adapter
     * on each call. Item taps switch both labelId and subLabelId to the chosen category and
     * sub-label and reload from page one. The popShowGrid parameter shadows the field of the same
     * name.
     */
    private void bindPopupList(final PullDownListView subCategoryListView, final GridView subCategoryGrid, boolean popShowGrid, final int position) {
        if (popShowGrid) {   //以grid格式显示
            // Each branch hides the other view, so only one of the grid and the list is visible.
            popAdapter = new TakeAwayPopAdapter(context, categoryList.get(position).getTakeawayLabelSubList(), popShowGrid);
            subCategoryGrid.setVisibility(View.VISIBLE);
            subCategoryListView.setVisibility(View.GONE);
            subCategoryGrid.setAdapter(popAdapter);
            subCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int subPosition, long id) {
                    // position is the category captured when this listener was set, so a tap
                    // always resolves within the category that was shown.
                    subLabelId = categoryList.get(position).getTakeawayLabelSubList().get(subPosition).getSubLabelId();
                    labelId = categoryList.get(position).getLabelId();
                    page = 1;
                    loadShopList(loadRequest);
                    sortPopup.dismiss();
                }
            });
        } else {

            popAdapter = new TakeAwayPopAdapter(context, categoryList.get(position).getTakeawayLabelSubList(), popShowGrid);
            subCategoryListView.setVisibility(View.VISIBLE);
            subCategoryGrid.setVisibility(View.GONE);
            subCategoryListView.setAdapter(popAdapter);
            subCategoryListView.onFootNodata(0, 0);
            subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int subPosition, long id) {
                    // PullDownListView adds a header row, so the tapped index is shifted by one.
                    // The grid branch has no header and uses subPosition directly.
                    subLabelId = categoryList.get(position).getTakeawayLabelSubList().get(subPosition - 1).getSubLabelId();
                    labelId = categoryList.get(position).getLabelId();
                    page = 1;
                    loadShopList(loadRequest);
                    categoryPopup.dismiss();
                }
            });
        }
    }

    /**
     * 展开pop，进行排序选择
     */
    private void showSortPopup() {
        // The popup and its four option views are created on the first open only. The option
        // fields stay null until then, and onClick and resetSortColors reach them only through
        // taps on those views.
        if (sortPopup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.takeaway_product_sort_poplayout, null);
            sortPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            View emptyView = view.findViewById(R.id.takeaway_product_popsort_view_empty);
            comprehensiveText = (TextView) view.findViewById(R.id.takeaway_product_popsort_tv_zhonghe);
            goodText = (TextView) view.findViewById(R.id.takeaway_product_popsort_tv_good);
            lowPriceText = (TextView) view.findViewById(R.id.takeaway_product_popsort_tv_lowprice);
            fastText = (TextView) view.findViewById(R.id.takeaway_product_popsort_tv_fast);

            emptyView.setOnClickListener(this);
            comprehensiveText.setOnClickListener(this);
            goodText.setOnClickListener(this);
            lowPriceText.setOnClickListener(this);
            fastText.setOnClickListener(this);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // As in the category popup, the key listener consumes every key, and only the back key
            // dismisses.
            view.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        sortPopup.dismiss();
                    }
                    return true;
                }
            });
            PublicUtil.showAsDropDown(sortPopup, sortRootLayout, 0, 0);

        } else {
            PublicUtil.showAsDropDown(sortPopup, sortRootLayout, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        // One listener serves the page, the footer and both popups, switching on the view id. Ids
        // from a popup can arrive only after that popup has been built.
        switch (v.getId()) {
            case R.id.takeaway_productlist_btn_back:
                break;
            case R.id.takeaway_productlist_btn_search:
                //外卖商家搜索的单独界面
                Intent it = new Intent(context, TakeawayproductSearchList.class);
                context.startActivity(it);
                break;
            // With the refresh icon set in init, a tap reloads page one. The dialog is shown after
            // the request is sent and is closed by onShopListLoaded or by the failure branch.
            case R.id.takeaway_productlist_fl_cart:
                //重新加载列表
                page = 1;
                loadShopList(loadRequest);
                loadingDialog.show();
                break;
            case R.id.takeaway_productlist_ll_dyn_catrgory_more:
                showCategoryPopup();
                break;
            // Sold-high and closest are sort types 5 and 6 from the sortType table, chosen
            // directly from the tab bar. The chosen tab turns dark grey 333333 and the other two
            // turn light grey 666666.
            case R.id.takeaway_productlist_tv_soldhight:
                sortText.setTextColor(FunctionPublic.convertColor("666666"));
                soldHighText.setTextColor(FunctionPublic.convertColor("333333"));
                closestText.setTextColor(FunctionPublic.convertColor("666666"));
                sortType = "5";
                page = 1;
                loadShopList(loadRequest);

                break;
            // Opening the sort popup highlights its tab at once, but sortType keeps its old value
            // until an option is picked.
            case R.id.takeaway_productlist_ll_sort:

                showSortPopup();
                sortText.setTextColor(FunctionPublic.convertColor("333333"));
                soldHighText.setTextColor(FunctionPublic.convertColor("666666"));
                closestText.setTextColor(FunctionPublic.convertColor("666666"));
                break;
            case R.id.takeaway_productlist_tv_closest:
                sortText.setTextColor(FunctionPublic.convertColor("666666"));
                soldHighText.setTextColor(FunctionPublic.convertColor("666666"));
                closestText.setTextColor(FunctionPublic.convertColor("333333"));
                sortType = "6";
                page = 1;
                loadShopList(loadRequest);

                break;
            case R.id.takeaway_product_poplayout_ll_close:
            case R.id.takeaway_product_poplayout_viewempty:
                categoryPopup.dismiss();
                break;
            case R.id.takeaway_product_popsort_view_empty:
                sortPopup.dismiss();
                break;
            // Each option clears all four checkmarks and colors, marks itself orange with a check
            // icon, closes the popup, writes its name into the sort tab and reloads page one with
            // sort type 1 to 4.
            case R.id.takeaway_product_popsort_tv_zhonghe:
                resetSortColors();
                comprehensiveText.setTextColor(FunctionPublic.convertColor("FD8F33"));
                comprehensiveText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_check_orange), null);
                sortPopup.dismiss();
                sortText.setText("综合排序");
                sortType = "1";
                page = 1;
                loadShopList(loadRequest);
                break;
            case R.id.takeaway_product_popsort_tv_good:
                resetSortColors();
                goodText.setTextColor(FunctionPublic.convertColor("FD8F33"));
                goodText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_check_orange), null);
                sortPopup.dismiss();
                sortText.setText("好评优先");
                sortType = "2";
                page = 1;
                loadShopList(loadRequest);

                break;
            case R.id.takeaway_product_popsort_tv_lowprice:
                resetSortColors();
                lowPriceText.setTextColor(FunctionPublic.convertColor("FD8F33"));
                lowPriceText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_check_orange), null);
                sortPopup.dismiss();
                sortText.setText("起送价最低");
                sortType = "3";
                page = 1;
                loadShopList(loadRequest);

                break;
            case R.id.takeaway_product_popsort_tv_fast:
                resetSortColors();
                fastText.setTextColor(FunctionPublic.convertColor("FD8F33"));
                fastText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_check_orange), null);
                sortPopup.dismiss();
                sortText.setText("配送最快");
                sortType = "4";
                page = 1;
                loadShopList(loadRequest);
                break;
            // Opens the standalone shop list screen with the current label and sub-label, under
            // the extras "label" and "subLabel".
            case R.id.tv_more:
                Intent intent = new Intent(context, TakeAwayShopList.class);
                intent.putExtra("label", labelId);
                intent.putExtra("subLabel", subLabelId);
                context.startActivity(intent);
                break;

        }
    }

    /**
     * Sets all four sort options back to grey with no check icon. It relies on showSortPopup
     * having created them, which holds because only taps on those options call it.
     */
    private void resetSortColors() {
        comprehensiveText.setTextColor(FunctionPublic.convertColor("666666"));
        goodText.setTextColor(FunctionPublic.convertColor("666666"));
        lowPriceText.setTextColor(FunctionPublic.convertColor("666666"));
        fastText.setTextColor(FunctionPublic.convertColor("666666"));

        comprehensiveText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        goodText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        lowPriceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        fastText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Marks the request as a refresh, so onShopListLoaded clears the list and the handler reports
     * code 3 instead of 2. If a list request is still outstanding, this call is dropped, and the
     * header spinner stops when that earlier reply arrives.
     */
    @Override
    public void onRefresh() {
        page = 1;
        loadShopList(refreshRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public boolean isCache() {
        return false;
    }

    @Override
    public boolean isOnMethod() {
        return false;
    }

    @Override
    public void setLoadendListener(ILoadDataEndListener loadEndListener)
    {
        this.loadEndListener = loadEndListener;
    }


    /**
     * Forwards to loadEndListener when one is set; with none registered, the call does nothing.
     */
    public void loadSuccess(int what)
    {
        if (loadEndListener!=null)loadEndListener.onLoadSuccess(what);
    }

    public void loadFail(int what)
    {
        if (loadEndListener!=null)loadEndListener.onLoadFail(what);
    }

    /**
     * Each reply carries its body under the "soresult" key of the message data.
     * WebServiceRequest.NO_DATA, WebServiceRequest.WEB_ERROR or a failed YYGYContants.checkResult
     * is treated as a failure.
     */
    class ResultHandler extends Handler {


        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String result = bundle.getString("soresult");
            switch (msg.what) {
                case loadRequest:
                case refreshRequest:
                    // The pull-down header and footer spinners stop first, on both success and
                    // failure.
                    shopListView.onHeadRefreshComplete();
                    shopListView.onFootRefreshComplete();

                    if(WebServiceRequest.NO_DATA.equals(result)||WebServiceRequest.WEB_ERROR.equals(result)|| !YYGYContants.checkResult(result)){
                        requestIdle = true;
                        loadingDialog.dismiss();
                        loadProgress.showError(R.string.loadfail, true, false, "255");

                        // The retry action reloads both the shop list and the labels, starting
                        // from page one.
                        loadProgress.setInterfaceRef(new IReloadDataProgress() {

                            @Override
                            public void reloadData() {
                                loadProgress.show(R.string.loaddata, true, true, "255");
                                page = 1;
                                loadShopList(loadRequest);
                                loadLabels(labelRequest);
                            }
                        });

                        // Load failures report 2 and refresh failures report 3 to loadEndListener;
                        // the success branch below uses the same pair.
                        if (msg.what==loadRequest){
                            loadFail(2);
                        }else{
                            loadFail(3);
                        }

                    }else{
                        loadProgress.hidden();
                        if (msg.what==loadRequest){
                            loadSuccess(2);
                        }else{
                            loadSuccess(3);
                        }

                        // These top-level fields are stored before the rows are applied.
                        // totalCount feeds the adapter and the footer, and realPage, realCount and
                        // isRevert become the cursor for the next page.
                        totalCount = JsonParserBuy.parseNodeResult(result, "count");
                        shopCartCount = JsonParserBuy.parseNodeResult(result, "shopCartCount");
                        realPage = JsonParserBuy.parseNodeResult(result, "realPage");
                        realCount = JsonParserBuy.parseNodeResult(result, "realCount");
                        isRevert = JsonParserBuy.parseNodeResult(result, "isRevert");
                        // The badge is hidden only for exactly "0", and its text is capped at
                        // "99+". For example, 120 shows "99+" and 7 shows "7".
                        if("0".equals(shopCartCount)){
                            cartCountView.setVisibility(GONE);
                        } else {
                            cartCountView.setVisibility(VISIBLE);
                            if(FunctionPublic.str2int(shopCartCount)>99){
                                cartCountView.setText("99+");
                            } else {
                                cartCountView.setText(shopCartCount);
                            }
                        }

                        ArrayList<TakeawayShopDetailVo> lists = JsonParserDyn.parseItem2Vo(result, new TypeToken<ArrayList<TakeawayShopDetailVo>>() {
                        }.getType(), "shopList");
                        // The shop reply carries its own "labelList", parsed here as sub-labels
                        // for the tab strip; the label reply parses the same key as top-level
                        // categories.
                        subCategories = JsonParserDyn.parseItem2Vo(result, new TypeToken<ArrayList<TakeawayProductSubCategoryVo>>() {
                        }.getType(), "labelList");

                        onShopListLoaded(lists,msg.what==refreshRequest);
                    }

                    break;
                case labelRequest:
                    // A failed label load shows the same retry panel but leaves requestIdle alone,
                    // because label requests never close the guard.
                    if (WebServiceRequest.NO_DATA.equals(result) || WebServiceRequest.WEB_ERROR.equals(result)|| !YYGYContants.checkResult(result)) {
                        loadProgress.showError(R.string.loadfail, true, false, "255");
                        loadProgress.setInterfaceRef(new IReloadDataProgress() {
                            @Override
                            public void reloadData() {
                                loadProgress.show(R.string.loaddata, true, true, "255");
                                page = 1;
                                loadShopList(loadRequest);
                                loadLabels(labelRequest);
                            }

                        });
                    } else {
                        loadProgress.hidden();
                        topCategories = JsonParserDyn.parseItem2Vo(result, new TypeToken<ArrayList<TakeawayProductCategoryVo>>() {
                        }.getType(), "labelList");
                        // Refilled in place rather than replaced, so categoryList keeps pointing
                        // at the same instance.
                        categoryList.clear();
                        categoryList.addAll(topCategories);
                    }
                    break;
            }

        }
    }

    //初始商品列表數據
    {
        // This instance initializer runs after super(context) but before the constructor body, so
        // these lists exist when the constructor calls init. subCategories is not created here.
        topCategories = new ArrayList<TakeawayProductCategoryVo>();
        categoryList = new ArrayList<TakeawayProductCategoryVo>();
        shopList = new ArrayList<TakeawayShopDetailVo>();
        subCategoryList = new ArrayList<TakeawayProductSubCategoryVo>();
        categoryViews = new ArrayList<TextView>();

    }
}
