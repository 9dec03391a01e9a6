/*
 * Shows one published info item whose id arrives in the launching intent, rendering its page in a
 * WebView and letting the user favourite it, dial its phone number, chat with or view the poster,
 * report it or share it. onCreate reads the id and delete flag, and initViews wires the views and
 * fires the detail request. Every web service reply comes back through ResultHandler, switched on
 * the request code (view 1, collect 2, contact 3). The view reply fills detailVo, url, collected
 * and picList and then calls bindDetail; until it arrives, the contact, phone and share clicks do
 * nothing because detailVo is null. The "more" popup is built on first use and sends its button
 * clicks back into the same onClick.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.ckj10888823.R;
import cn.cyrenia.ckj10888823.YYGYContants;
import cn.cyrenia.mcd.util.ButtonColorFilter;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.jsonparse.JsonParserUtil;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.inforelease.InfoReleaseDetailVo;
import cn.cyrenia.mcd.vo.reserve.hotel.PicListVo;
import cn.cyrenia.mcd.vo.xmpp.RoasterInfoVo;
import cn.cyrenia.mcd.widget.IReloadDataProgress;
import cn.cyrenia.mcd.widget.LoadDataProgress;
import cn.cyrenia.mcd.widget.photoview.PhotoViewPagerActivity;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.activity.share.ShareAct;
import cn.cyrenia.vertify.activity.tieba.TEdit;
import cn.cyrenia.vertify.activity.xmpp.XfChatAct;
import cn.cyrenia.vertify.activity.xmpp.xf.XfPersonDetail;
import cn.cyrenia.vertify.network.request.WebServicePool;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoReleaseDetail extends AppBaseAct implements View.OnClickListener{
	private TextView titleView,phoneView,xfTextView;
	private WebView webView;
	
	/**
	 * Web service method names passed to each WebServicePool; the request codes below come back as
	 * Message.what in ResultHandler's switch, so they must stay distinct from one another.
	 */
	private final String viewMethod = "getInfoReleaseView";
	private final String reportMethod = "reportInfoReleaseSource";
	private final String autoAddFriendMethod = "autoAddFriendInfoRelease";
	private final int viewRequestCode = 1;

	private final String collectMethod = "infoReleaseCollect";
	private final int collectRequestCode = 2;
	private final int contactRequestCode = 3;
	
	
	private String infoReleaseId;
	private ResultHandler resultHandler;
	private LoadDataProgress loadProgress;
	private InfoReleaseDetailVo detailVo;
	private ImageView favImage,moreImage;
	/**
	 * Mirrors the server's isCollection flag once the detail loads and is flipped only by a
	 * successful collect reply; it decides whether a favourite tap sends operateType "0" or "1".
	 */
	private boolean collected=false;//是否收藏
	/**
	 * url is built from the detail reply and loaded by bindDetail; deleteFlag "1" appends
	 * "&isDelete=1" to both the shown page and the shared link.
	 */
	private String url,deleteFlag="0";
	private LinearLayout favLayout,contactLayout,phoneLayout;
	private RelativeLayout topMenuLayout;
	private Button backButton,shareButton,cancelButton,reportButton;
	
	private MorePopup morePopup;

	/**
	 * picList holds the image records from the latest detail reply; picUrls is rebuilt from it in
	 * the same order each time a picture link is tapped, so a link index matches a viewer page.
	 */
	private ArrayList<PicListVo> picList = new ArrayList<PicListVo>();
	private ArrayList<String> picUrls = new ArrayList<String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_release_detail_layout);
		infoReleaseId = getIntent().getStringExtra("infoReleaseId");
        // getStringExtra yields null when the extra is absent; every use compares with
        // "1".equals(deleteFlag), so null simply means no delete parameter.
        deleteFlag = getIntent().getStringExtra("isDelete");
		initViews();
		
		// Runs after initViews because it styles topMenuLayout, backButton and moreImage, which
		// are only assigned there.
		setTopMenuViewColor();
     
    }
    
    @Override
    public void setTopMenuViewColor() {
    	FunctionPublic.setTextColorFromRootView(topMenuLayout);
    	FunctionPublic.setButtonBg(mContext,backButton , R.drawable.t_back_new, R.drawable.black_back);
    	FunctionPublic.setImageBg(mContext,moreImage , R.drawable.icon_more_white, R.drawable.black_more);
    }
    
    /**
     * 初始化
     */
    private void initViews(){
		topMenuLayout = (RelativeLayout)findViewById(R.id.info_detail_topmenubg);
        // Shown by requestAddFriend and dismissed when the contact reply reaches ResultHandler.
        loadDialog = createLoadingDialog(R.string.loaddata);
		FunctionPublic.setBackgroundColor(HQCHApplication.PERSIONCENTER_TOP_COLOR, topMenuLayout);
		backButton = (Button)findViewById(R.id.info_detail_btn_back);
		titleView = (TextView)findViewById(R.id.info_detail_menu_title);
		phoneView = (TextView)findViewById(R.id.info_detail_tv_phone);
		favLayout = (LinearLayout)findViewById(R.id.info_detail_ll_fav);
		contactLayout = (LinearLayout)findViewById(R.id.info_detail_ll_contact);
		phoneLayout = (LinearLayout)findViewById(R.id.info_release_detail_phone);
		favImage = (ImageView)findViewById(R.id.info_release_detail_iv_fav);
		moreImage = (ImageView)findViewById(R.id.info_detail_iv_more);
		webView = (WebView)findViewById(R.id.info_release_webview);
		
		// The handler must exist before requestDetail, because each pool is given it to deliver
		// its reply; it is created on the main thread, so replies are handled there.
		resultHandler = new ResultHandler();
		loadProgress = (LoadDataProgress)findViewById(R.id.wid_loaddata);
		// The request goes out before the click listeners are attached, and the clicks that need
		// detailVo ignore taps until the reply is parsed.
		requestDetail(viewRequestCode);
		
		contactLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreImage.setOnClickListener(this);
    }
    
    /** 请求详情数据
     * @param requestCode
     */
    private void requestDetail(int requestCode){
    	// Sends the app flag, current member id and release id as JSON; the reload callback in
    	// ResultHandler calls this again with the same code.
    	Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		paramsMap.put("memberId", getInfo().getUserId());
		paramsMap.put("releaseId", infoReleaseId);
		
		WebServicePool pool = new WebServicePool(requestCode, resultHandler, "json", map2Json(paramsMap),
				"http://ws.app.example", YYGYContants.INFO_RELEASE_BASE, viewMethod);
		pool.doRequest(pool);
    }
    
    /**
     * 请求加好友
     * @param requestCode
     */
    private void requestAddFriend(final int requestCode,String roasterJid){
    	
    	// The dialog stays up until the contactRequestCode reply arrives, whether that reply
    	// succeeds or fails.
    	loadDialog.show();
    	
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userJID", HQCHApplication.selfJid);
		paramsMap.put("friendJID", roasterJid);
		WebServicePool pool = new WebServicePool(requestCode, resultHandler, "json", map2Json(paramsMap),
				"http://ws.app.example", YYGYContants.XMPP_MEG, autoAddFriendMethod);
		pool.doRequest(pool);
	}
    
	/** 请求收藏数据
	 * @param requestCode
	 */
	private void requestCollect(int requestCode,String operateType){
		// operateType "1" adds the favourite and "0" removes it; onClick picks the value from
		// collected.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		paramsMap.put("memberId", getInfo().getUserId());
		paramsMap.put("infoReleaseId", infoReleaseId);
		paramsMap.put("operateType", operateType);
		WebServicePool pool = new WebServicePool(requestCode, resultHandler, "json", map2Json(paramsMap),
				"http://ws.app.example", YYGYContants.INFO_RELEASE_BASE, collectMethod);
		pool.doRequest(pool);
	}
	
	/**
	 * 绑定详细信息
	 */
	private void bindDetail(){
		// Called only after detailVo is parsed and url is built; a reload repeats the whole
		// WebView setup below.
		titleView.setText(detailVo.getTitle());
		if(StringUtil.isNotNull(detailVo.getPhone())){
			phoneView.setText(detailVo.getPhone());
		}else{
			phoneView.setText("暂无号码");
		}
		
		//设置详情为网页形式
		//不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);    
		webView.requestFocus();    
		//允许使用JAVASCRIPT脚本
		webView.getSettings().setJavaScriptEnabled(true);  
		//清除缓存数据
		webView.clearCache(true);
		//设置编码
		webView.getSettings().setDefaultTextEncodingName("UTF-8");   
		//允许访问文件
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		//先阻塞网络图片，页面加载完成后再加载
		webView.getSettings().setBlockNetworkImage(true);

        //不跳系统的浏览器
        webView.setWebViewClient(new WebViewClient()
        {
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
        	{
        		
        		//点击跳转名片页
        		if(url.startsWith("url-memberid:")){
        			String memberId = url.substring("url-memberid:".length(),url.length());
	            	Intent intent = new Intent(InfoReleaseDetail.this,InfoReleaseMemberDetail.class);
	            	intent.putExtra("infoReleaseMemberId", memberId);
	            	startActivity(intent);
        		}else if(url.startsWith("url-pic:")){//点击大图
        			
                    // For "url-pic:3" the position is "3", converted with FunctionPublic.str2int
                    // and used as the viewer's starting index into picUrls.
                    String position = url.substring("url-pic:".length(),url.length());
                    
    				picUrls.clear();
					for (int i = 0; i < picList.size() ; i++) {
						if(picList != null && picList.size() >0){
							picUrls.add(picList.get(i).getPicUrl());
						}
	            	} 	
    				
                    Intent i = new Intent(InfoReleaseDetail.this, PhotoViewPagerActivity.class);
                    i.putExtra(PhotoViewPagerActivity.PARAM_PICURLS, picUrls);
                    i.putExtra(PhotoViewPagerActivity.PARAM_INITPOSITION,FunctionPublic.str2int(position));
                    startActivity(i);
                    
        		}
                return true;
            }
        	  @Override 
     	    public void onPageStarted(WebView view, String url, Bitmap favicon) 
     	    { 
     	        super.onPageStarted(view, url, favicon); 
     	    }

     	    @Override 
     	    public void onPageFinished(WebView view, String url)  
     	    { 
     	        super.onPageFinished(view, url); 

     	        //网页加载完成后 加载图片
     	       webView.getSettings().setBlockNetworkImage(false);
     	    }
        });
        //只是用为了设置loadProgress
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress widget is hidden only on reaching 100; lower values leave it
                // showing.
                if(newProgress==100){
                    loadProgress.hidden();
                }
            }
        });
        // Loads the url field built in ResultHandler, which carries "&type=2" and the optional
        // delete parameter.
        webView.loadUrl(url); 
	}
	
	@Override
	public void onClick(View btn) {
		switch (btn.getId()) {
		// When isNoNeedAddFriend is "0", chat needs friendship: a friend opens the chat at once,
		// otherwise an add-friend request is sent and the chat opens on its success. In any other
		// case, after the login and chat-ready checks, the poster's profile opens only when the
		// jid part before the first "_" equals CLIENT_FLAG, e.g. jid "abc_9" with flag "abc".
		case R.id.info_detail_ll_contact://进入聊天
			if(detailVo == null) break;
			if("0".equals(detailVo.getIsNoNeedAddFriend())){
				if("1".equals(detailVo.getIsFriend())){
					RoasterInfoVo chatSession = new RoasterInfoVo();
					chatSession.setId(HQCHApplication.selfJid);//当前登陆用户的jid
					chatSession.setRoasterHeadFace(detailVo.getPicUrl());
					chatSession.setRoasterJid(detailVo.getJid());
					chatSession.setRoasterName(detailVo.getNickname());
					Intent intent = new Intent(InfoReleaseDetail.this, XfChatAct.class);
					intent.putExtra(XfChatAct.REQUEST_FROM_PARAM, XfChatAct.REQUEST_FORM_CHATLIST);
					intent.putExtra(XfChatAct.SERVER_INFO_PARAM, chatSession);
					startActivity(intent);
				}else{
					requestAddFriend(contactRequestCode,detailVo.getJid());	
				}
			}else{
				if (getInfo().getUserId() == null) {
					startActivity(new Intent(InfoReleaseDetail.this,YYGYContants.getLoginClass()));
                    break;
                }
				if(StringUtil.isNull(HQCHApplication.selfJid)){
					// Returning here ends onClick just as break would, since nothing follows the
					// switch.
					initToast("聊天初始化中请稍后");
					
					return;
				}
				if (StringUtil.isNotNull(detailVo.getJid())) {
					if (detailVo.getJid().split("_")[0].equals(HQCHApplication.CLIENT_FLAG)) {
						Intent intent = new Intent(this, XfPersonDetail.class);
						intent.putExtra("jid", detailVo.getJid());
						startActivity(intent);
					} else {
						System.out.println("appid不同，不允许点击查看");
					}
				}
			}			
			break;
		case R.id.info_detail_ll_fav://收藏
			if (getInfo().getUserId() == null) {
				startActivity(new Intent(InfoReleaseDetail.this,YYGYContants.getLoginClass()));
                break;
            }
			// A stored favourite sends "0" to cancel it, otherwise "1" to add it; the icon changes
			// only once the reply succeeds.
			if(collected){
				requestCollect(collectRequestCode,"0");
			}else{
				requestCollect(collectRequestCode,"1");
			}
			break;
		// These three ids live in the popup layout; MorePopup registers this activity as their
		// listener, so their clicks arrive here.
		case R.id.dialog_selpic_btn_cancel://取消更多
			morePopup.dismiss();
			break;
		case R.id.info_detail_iv_more://更多
			// Created on the first tap and reused afterwards, so the same tap toggles it between
			// shown and dismissed.
			if(morePopup == null){
				morePopup = new MorePopup(InfoReleaseDetail.this, "");
			}
			if (morePopup.isShowing()) {
				morePopup.dismiss();
			}else{
				morePopup.showAtLocation(phoneLayout,
						Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.info_detail_btn_back://返回
			finish();
			break;
		case R.id.info_release_detail_phone://拨打电话
			if(detailVo == null) break;
			// ACTION_DIAL only fills in the dialer with the number; the user still places the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+detailVo.getPhone()));//仅拨号
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
			
			break;
		case R.id.dialog_selpic_btn_camera://举报
				// Opens the report editor with request code 1; onActivityResult closes this screen
				// when the editor returns RESULT_OK.
				Intent intent2 = new Intent(InfoReleaseDetail.this,TEdit.class);
				intent2.putExtra("operateType", 1);
				intent2.putExtra("isInfo","1");
				intent2.putExtra("infoReleaseId", infoReleaseId);
				startActivityForResult(intent2,1);
			break;
		case R.id.dialog_selpic_btn_pic://分享
			if(detailVo == null) break;
			Intent shareIntent = new Intent(InfoReleaseDetail.this,ShareAct.class);
			Bundle bundle = new Bundle();
			// The shared link uses "&type=3" where the page shown here uses "&type=2"; the delete
			// parameter follows the same deleteFlag rule.
			bundle.putString("content", "\""+detailVo.getTitle());
			bundle.putString("targetUrl", detailVo.getUrl()+"&type=3" + ("1".equals(deleteFlag)?"&isDelete=1" : ""));
			bundle.putString("imgpath", "");
			shareIntent.putExtras(bundle);
			startActivity(shareIntent);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 here is the startActivityForResult code of the report editor, unrelated to the
		// handler's viewRequestCode.
		if(requestCode == 1&&resultCode == RESULT_OK){
			finish();
		}
	}

	/**
	 * Reads the raw reply under "soresult" and handles it according to which request produced it.
	 */
	class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle res = msg.getData();
			String result = res.getString("soresult");
			
			switch (msg.what) {
			case viewRequestCode:
				// No data, a network error or a failed result check all show the error state with
				// a retry that redisplays the progress and calls requestDetail again.
				if (WebServiceRequest.NO_DATA.equals(result)
						|| WebServiceRequest.WEB_ERROR.equals(result)||!YYGYContants.checkResult(result)) {
					loadProgress.showError(R.string.loadfail, true, false, "255");
					loadProgress.setInterfaceRef(new IReloadDataProgress() {
						@Override
						public void reloadData() {
							loadProgress.show(R.string.loaddata, true, true, "255");
							requestDetail(viewRequestCode);
						}
					});
				}else{
					detailVo = (InfoReleaseDetailVo)JsonParserUtil.parseJson2Vo(result, InfoReleaseDetailVo.class);
					// With a detail url U and deleteFlag "1", url becomes U +
					// "&type=2&isDelete=1"; without the flag it is U + "&type=2".
					url = detailVo.getUrl()+"&type=2" + ("1".equals(deleteFlag)?"&isDelete=1" : "");
					//收藏
					if ("1".equals(detailVo.getIsCollection())) {
						collected = true;
						favImage.setImageResource(R.drawable.icon_fav_checked);
					}else{
						collected = false;
						favImage.setImageResource(R.drawable.icon_fav_gray);
					}
					// Cleared before refilling, so a reload never keeps images from an earlier
					// reply; a null picture list leaves it empty.
					picList.clear();
					if(detailVo.getPicList() != null){
						picList.addAll(detailVo.getPicList());
					}
					
					if(detailVo != null)
						bindDetail();
				}
				break;
			case collectRequestCode:
				// The failure and success messages are chosen from collected before it flips, so
				// they describe the action just requested.
				if(checkResult(result, collected?"取消收藏失败":"收藏失败",collected?"取消收藏成功":"收藏成功")){
					if(collected){
						collected = false;
						favImage.setImageResource(R.drawable.icon_fav_gray);
					}else{
						collected = true;
						favImage.setImageResource(R.drawable.icon_fav_checked);
					}
				}
				break;
			case contactRequestCode:
				// Dismissed before the check so the dialog closes on failure too.
				loadDialog.dismiss();
				if(checkResult(result, "请求失败")){
					RoasterInfoVo chatSession = new RoasterInfoVo();
					chatSession.setId(HQCHApplication.selfJid);//当前登陆用户的jid
					// detailVo is known to be set here, since the add-friend request is only sent
					// from onClick after its null check.
					chatSession.setRoasterHeadFace(detailVo.getPicUrl());
					chatSession.setRoasterJid(detailVo.getJid());
					chatSession.setRoasterName(detailVo.getNickname());
					Intent intent = new Intent(InfoReleaseDetail.this, XfChatAct.class);
					intent.putExtra(XfChatAct.REQUEST_FROM_PARAM, XfChatAct.REQUEST_FORM_CHATLIST);
					intent.putExtra(XfChatAct.SERVER_INFO_PARAM, chatSession);
					startActivity(intent);
				}
				break;
			}
		}
	}
	
	/**
	 * 更多弹出框
	 */
	class MorePopup extends PopupWindow {
		/**
		 * Inflates the popup layout, hides its xf text, stores the three buttons in the activity's
		 * fields and points their clicks at the activity's onClick. It fills the screen width,
		 * wraps its height and accepts outside touches.
		 */
		public MorePopup(Context context, String from) {
	        super(context);
	        View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	                R.layout.dialog_selpic, null);
	        
	        xfTextView = (TextView)popupView.findViewById(R.id.xf_tv);
	        xfTextView.setVisibility(View.GONE);
	        reportButton = (Button)popupView.findViewById(R.id.dialog_selpic_btn_camera);
	        shareButton = (Button)popupView.findViewById(R.id.dialog_selpic_btn_pic);
	        cancelButton = (Button)popupView.findViewById(R.id.dialog_selpic_btn_cancel);		
	        
			reportButton.setText("举报");
			shareButton.setText("分享");
			ButtonColorFilter.setButtonFocusChanged(cancelButton);
			ButtonColorFilter.setButtonFocusChanged(reportButton);
			ButtonColorFilter.setButtonFocusChanged(shareButton);
	        reportButton.setOnClickListener(InfoReleaseDetail.this);
	        shareButton.setOnClickListener(InfoReleaseDetail.this);
	        cancelButton.setOnClickListener(InfoReleaseDetail.this);

	        this.setBackgroundDrawable(null);
	        this.setContentView(popupView);
	        this.setWidth(LayoutParams.FILL_PARENT);
	        this.setHeight(LayoutParams.WRAP_CONTENT);

	        this.setOutsideTouchable(true);
	        this.setTouchable(true);
		}
		
	}
	
	/**
	 * Clears the WebView cache and destroys the WebView when the screen goes away, if it was ever
	 * created.
	 */
	@Override  
    public void onDestroy() {  
        super.onDestroy();  
        if(webView!=null){
            webView.clearCache(true);
            webView.destroy();
        }
    }  
	
}
