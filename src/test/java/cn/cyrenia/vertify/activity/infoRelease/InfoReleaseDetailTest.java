/*
 * Robolectric tests of the post detail screen against a local server stub, covering loading,
 * failure and retry, favourites, contacting the poster, calling, the more popup with share and
 * report, page links and back. Each test starts its own stub, or none to force failure, and waits
 * on the main looper because replies arrive from worker threads. Static sign-in state is cleared
 * before each test and the stub is stopped after it.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import static cn.cyrenia.TestSupport.shownText;
import static cn.cyrenia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.ckj10888823.R;
import cn.cyrenia.ckj10888823.YYGYContants;
import cn.cyrenia.mcd.vo.xmpp.RoasterInfoVo;
import cn.cyrenia.mcd.widget.photoview.PhotoViewPagerActivity;
import cn.cyrenia.stub.ServerStub;
import cn.cyrenia.vertify.activity.login.LoginAct;
import cn.cyrenia.vertify.activity.share.ShareAct;
import cn.cyrenia.vertify.activity.tieba.TEdit;
import cn.cyrenia.vertify.activity.xmpp.XfChatAct;
import cn.cyrenia.vertify.activity.xmpp.xf.XfPersonDetail;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InfoReleaseDetailTest {
	private ServerStub server;
	private InfoReleaseDetail activity;

	/**
	 * selfJid is static and outlives a test, so it is cleared to start each test signed out.
	 */
	@Before
	public void signedOut() {
		HQCHApplication.selfJid = null;
	}

	@After
	public void stopServer() {
		// Null in tests that never start the stub.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the screen for the post; with loaded, waits until the web view loads its page. */
	private void open(String id, String isDelete, boolean loaded) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoReleaseDetail.class)
				.putExtra("infoReleaseId", id).putExtra("isDelete", isDelete);
		// setup takes the screen through create, start and resume; calling open again replaces
		// activity, so later helpers act on the new screen.
		activity = Robolectric.buildActivity(InfoReleaseDetail.class, intent).setup().get();
		if (loaded) {
			// The loaded URL serves as the sign that the detail reply has been applied.
			waitUntil(() -> web().getLastLoadedUrl() != null);
		}
	}

	private ShadowWebView web() {
		return shadowOf((WebView) activity.findViewById(R.id.info_release_webview));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Takes the next started activity off the queue, so each intent is checked once; null when
	 * nothing was started.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Identifies the favourite icon by the drawable resource it was created from.
	 */
	private int favIcon() {
		return shadowOf(((ImageView) activity.findViewById(R.id.info_release_detail_iv_fav)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Mirrors LoginAct by storing the user id and setting the chat jid; tests pass a null jid to
	 * sign in without chat.
	 */
	private void signIn(String userId, String jid) {
		new ClientPersionInfo(RuntimeEnvironment.getApplication()).setUserId(userId);
		HQCHApplication.selfJid = jid;
	}

	/**
	 * Waits because the toast follows a server reply handled on the main looper.
	 */
	private void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsPostAndHidesProgressWhenPageLoaded() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		assertEquals("出售九成新自行车", text(R.id.info_detail_menu_title));
		assertEquals("13800000001", text(R.id.info_detail_tv_phone));
		// The page URL is built from the post id with type=2.
		assertEquals(YYGYContants.SERVER_URL + "/page?id=1&type=2", web().getLastLoadedUrl());
		assertEquals(R.drawable.icon_fav_gray, favIcon());
		View progress = activity.findViewById(R.id.wid_loaddata);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Simulates the page reaching 100 percent, at which the loading overlay should disappear.
		web().getWebChromeClient().onProgressChanged((WebView) activity.findViewById(R.id.info_release_webview), 100);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void postWithoutPhoneDeletedPostAndUnknownPost() throws Exception {
		server = ServerStub.start();
		// Post 2 has no phone, so the placeholder 暂无号码 appears, and isDelete=1 is carried into the
		// page URL.
		open("2", "1", true);
		assertEquals("暂无号码", text(R.id.info_detail_tv_phone));
		assertEquals(YYGYContants.SERVER_URL + "/page?id=2&type=2&isDelete=1", web().getLastLoadedUrl());

		// An id the stub doesn't know leaves the overlay showing the failure text.
		open("9", null, false);
		waitUntil(() -> shownText(activity.findViewById(R.id.wid_loaddata)).contains("加载失败"));
	}

	@Test
	public void withoutServerShowsFailureAndTapLoadsAgain() throws Exception {
		// No stub is running, so the request fails.
		open("1", null, false);
		View progress = activity.findViewById(R.id.wid_loaddata);
		waitUntil(() -> shownText(progress).contains("加载失败"));
		// Contact, call and share are tapped while the post is absent, and next() being null shows
		// none of them opened a screen.
		click(R.id.info_detail_ll_contact);
		click(R.id.info_release_detail_phone);
		click(R.id.info_detail_iv_more);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dialog_selpic_btn_pic).performClick();
		assertNull(next());
		// Starting the stub now lets the reload from the overlay tap succeed.
		server = ServerStub.start();
		progress.performClick();
		waitUntil(() -> web().getLastLoadedUrl() != null);
		assertEquals("出售九成新自行车", text(R.id.info_detail_menu_title));
	}

	@Test
	public void favouriteNeedsSignInThenIsStoredOnServer() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		// Signed out, favouriting opens the sign-in screen.
		click(R.id.info_detail_ll_fav);
		assertEquals(LoginAct.class.getName(), next().getComponent().getClassName());

		signIn("1001", "10888823_1001");
		click(R.id.info_detail_ll_fav);
		waitForToast("收藏成功");
		assertEquals(R.drawable.icon_fav_checked, favIcon());

		// Reopening shows the favourite state comes back from the server, then a second tap
		// removes it.
		open("1", null, true);
		assertEquals(R.drawable.icon_fav_checked, favIcon());
		click(R.id.info_detail_ll_fav);
		waitForToast("取消收藏成功");
		assertEquals(R.drawable.icon_fav_gray, favIcon());
	}

	@Test
	public void contactPosterWhoNeedsAddingAddsFriendThenChats() throws Exception {
		server = ServerStub.start();
		signIn("1001", "10888823_1001");
		open("1", null, true);
		click(R.id.info_detail_ll_contact);
		// The poster of post 1 must be added first, so the chat opens only after the friend
		// request answers.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The chat party carries the poster's name, jid and head picture URL, and the user's own
		// jid in id.
		RoasterInfoVo roaster = (RoasterInfoVo) next().getSerializableExtra(XfChatAct.SERVER_INFO_PARAM);
		assertEquals("陈先生", roaster.getRoasterName());
		assertEquals("10888823_2001", roaster.getRoasterJid());
		assertEquals(YYGYContants.SERVER_URL + "/pic/head2001.png", roaster.getRoasterHeadFace());
		assertEquals("10888823_1001", roaster.getId());

		// Once added, the poster is a friend and contact opens the chat at once, marked with the
		// chat-list constant.
		open("1", null, true);
		click(R.id.info_detail_ll_contact);
		Intent chat = next();
		assertEquals(XfChatAct.class.getName(), chat.getComponent().getClassName());
		assertEquals(XfChatAct.REQUEST_FORM_CHATLIST, chat.getIntExtra(XfChatAct.REQUEST_FROM_PARAM, 0));
	}

	@Test
	public void refusedFriendAddToastsAndOpensNothing() throws Exception {
		server = ServerStub.start();
		// Signed in with no chat jid, the friend request is expected to fail with a toast and open
		// nothing.
		signIn("1001", null);
		open("1", null, true);
		click(R.id.info_detail_ll_contact);
		waitForToast("请求失败");
		assertNull(next());
	}

	@Test
	public void contactPosterWithoutAddingBySignInAndApp() throws Exception {
		server = ServerStub.start();
		// Post 2 needs no adding, and without sign-in contact goes to LoginAct.
		open("2", null, true);
		click(R.id.info_detail_ll_contact);
		assertEquals(LoginAct.class.getName(), next().getComponent().getClassName());

		// A user id without a jid only toasts that chat is still starting.
		signIn("1001", null);
		click(R.id.info_detail_ll_contact);
		assertEquals("聊天初始化中请稍后", ShadowToast.getTextOfLatestToast());
		assertNull(next());

		// With a jid set, contact opens the poster's profile carrying the poster's jid.
		HQCHApplication.selfJid = "10888823_1001";
		click(R.id.info_detail_ll_contact);
		Intent person = next();
		assertEquals(XfPersonDetail.class.getName(), person.getComponent().getClassName());
		assertEquals("10888823_2002", person.getStringExtra("jid"));

		// For post 3, contact is expected to open nothing.
		open("3", null, true);
		click(R.id.info_detail_ll_contact);
		assertNull(next());
	}

	@Test
	public void callOpensDialerWithPhone() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		click(R.id.info_release_detail_phone);
		// ACTION_DIAL shows the number in the dialer without placing a call.
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}

	@Test
	public void morePopupCancelsAndSharesThroughChooser() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		click(R.id.info_detail_iv_more);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's shown texts in order: report, share, cancel.
		assertEquals("举报\n分享\n取消\n", shownText(popup.getContentView()));
		popup.getContentView().findViewById(R.id.dialog_selpic_btn_cancel).performClick();
		assertFalse(popup.isShowing());

		click(R.id.info_detail_iv_more);
		// The pic button is the share entry.
		popup.getContentView().findViewById(R.id.dialog_selpic_btn_pic).performClick();
		Intent share = next();
		assertEquals(ShareAct.class.getName(), share.getComponent().getClassName());
		// Share content is the title with a leading quote mark, and the link uses type=3 instead
		// of the page's type=2.
		assertEquals("\"出售九成新自行车", share.getStringExtra("content"));
		assertEquals(YYGYContants.SERVER_URL + "/page?id=1&type=3", share.getStringExtra("targetUrl"));

		// ShareAct runs on its own to check that it wraps the text in a chooser and finishes at
		// once.
		Activity shareAct = Robolectric.buildActivity(ShareAct.class, share).setup().get();
		Intent chooser = shadowOf(shareAct).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("\"出售九成新自行车\n" + YYGYContants.SERVER_URL + "/page?id=1&type=3", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(shareAct.isFinishing());
	}

	@Test
	public void reportRefusesEmptyReasonThenSendsAndClosesDetail() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		click(R.id.info_detail_iv_more);
		// The camera button is the report entry and starts TEdit for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dialog_selpic_btn_camera).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TEdit.class.getName(), forResult.intent.getComponent().getClassName());

		Activity edit = Robolectric.buildActivity(TEdit.class, forResult.intent).setup().get();
		// The form is the first child of the content frame; child 0 is the reason field and child
		// 1 the send button.
		ViewGroup form = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
		form.getChildAt(1).performClick();
		assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
		((EditText) form.getChildAt(0)).setText("虚假信息");
		form.getChildAt(1).performClick();
		// Finishing follows only a reply with result 1 from the stub.
		waitUntil(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The stub recorded exactly one report, holding the typed reason and the post id.
		assertEquals(1, server.reports.size());
		assertEquals("虚假信息", server.reports.get(0).get("content").getAsString());
		assertEquals("1", server.reports.get(0).get("infoReleaseId").getAsString());

		// Delivering RESULT_OK back to the detail screen should close it.
		shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageLinksOpenMemberCardAndPictures() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		// Fetches the page HTML from the stub and walks its href attributes in document order.
		InputStream in = new URL(web().getLastLoadedUrl()).openStream();
		Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		WebView webView = activity.findViewById(R.id.info_release_webview);
		assertTrue(links.find());
		// Returning true means the detail screen handled the link itself, here opening the member
		// card for 2001.
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, links.group(1)));
		assertEquals("2001", next().getStringExtra("infoReleaseMemberId"));
		// The next two links are pictures, and each opens the viewer at its own index with both
		// URLs in the list.
		for (int i = 0; i < 2; i++) {
			assertTrue(links.find());
			web().getWebViewClient().shouldOverrideUrlLoading(webView, links.group(1));
			Intent photo = next();
			assertEquals(PhotoViewPagerActivity.class.getName(), photo.getComponent().getClassName());
			assertEquals(i, photo.getIntExtra(PhotoViewPagerActivity.PARAM_INITPOSITION, -1));
			assertEquals(Arrays.asList(YYGYContants.SERVER_URL + "/pic/1a.png", YYGYContants.SERVER_URL + "/pic/1b.png"),
					photo.getStringArrayListExtra(PhotoViewPagerActivity.PARAM_PICURLS));
		}
	}

	@Test
	public void backClosesScreen() throws Exception {
		server = ServerStub.start();
		open("1", null, true);
		// The back button finishes the screen.
		click(R.id.info_detail_btn_back);
		assertTrue(activity.isFinishing());
	}
}
