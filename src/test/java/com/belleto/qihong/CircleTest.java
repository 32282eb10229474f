/*
 * Robolectric tests for the circle: the moment feed with its paging, links, images and filter
 * menu, likes and the liker list, a moment's detail with comments and replies, and composing a
 * moment with a picture, an @ mention, a # topic and a place. The helpers at the end read rows
 * through the adapter that the header wrapper holds, so row indexes exclude header views, and
 * clickRow adds the header count back before tapping. Location, login, the APIManager request
 * queue and the latest toast are process-wide; openCircle waits for a location before it logs in,
 * because the main screen drops an older login. Results from picker screens are passed back by
 * hand with receiveResult or newIntent.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.circle.CircleDetailActivity;
import com.belleto.qihong.activity.circle.CurrentLocationActivity;
import com.belleto.qihong.activity.circle.ISayActivity;
import com.belleto.qihong.activity.circle.NameActivity;
import com.belleto.qihong.activity.circle.PraiseActivity;
import com.belleto.qihong.activity.circle.PublishActivity;
import com.belleto.qihong.activity.circle.SearchUserActivity;
import com.belleto.qihong.activity.discover.BakingDetailActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.activity.recipe.BaseRecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.CircleFilterView;
import com.belleto.qihong.manager.LocationManager;
import com.calnenix.android.imagecachelib.ImageCacheManager;
import com.calnenix.android.imageviewer.activity.ImageViewerActivity;
import com.calnenix.android.imageviewer.component.LargeDetailViewPager;
import com.example.tagtextview.TextViewSpannableUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;

/** The circle: the moment feed, likes, a moment's detail and comments, and publishing a moment. */
public class CircleTest extends AppTestBase {

	@Test
	public void feedShowsNewestMomentsFirstOpensTheirLinksAndPagesOnPullUp() throws Exception {
		// The feed waits for a device location, so one is set before the main screen opens.
		deviceAt(31.23, 121.47);
		MainActivity main = openCircle(null).get();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.lvFormulaList);
		waitFor(() -> rows(feed) == 5);
		// 链接的烘焙记录和基础教程
		rowView(feed, indexOf(feed, "|小美烘焙烘焙了「经典白吐司」|")).findViewById(R.id.llLink).performClick();
		assertOpened(main, BakingDetailActivity.class, "EXTRA_KEY_ID", "1");
		rowView(feed, indexOf(feed, "|淡奶油的打发|")).findViewById(R.id.llLink).performClick();
		assertOpened(main, BaseRecipeDetailActivity.class, "RecipeID", "18");
		// 单张图片: 行里量尺寸用过的图仍在共用缓存里, 看大图时拿到的不是回收了的图
		ImageView one = (ImageView) rowView(feed, indexOf(feed, "杭州甜心烘焙坊|")).findViewById(R.id.ivOnePic);
		// The row switches the single picture to FIT_XY once it has sized it, which marks that the
		// image has loaded.
		waitFor(() -> one.getScaleType() == ImageView.ScaleType.FIT_XY);
		one.performClick();
		String big = shadowOf(main).getNextStartedActivity().getStringArrayListExtra(ImageViewerActivity.KEY_URLS).get(0);
		Bitmap[] cached = new Bitmap[1];
		// Volley's ImageLoader calls onResponse synchronously when the URL is already in its
		// cache, so cached[0] is set before get returns; the assert relies on that bitmap still
		// being cached and not recycled.
		ImageCacheManager.getInstance().getImageLoader().get(big, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				cached[0] = response.getBitmap();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		assertFalse(cached[0].isRecycled());

		pull(feed, true);
		// The second page's size is not fixed here, so the count after it is recorded in all.
		waitFor(() -> rows(feed) > 5);
		int all = rows(feed);
		// 多张图片排成九宫格, 点一张从它开始看大图
		ViewGroup grid = (ViewGroup) rowView(feed, indexOf(feed, "抹茶星人|")).findViewById(R.id.ivMorePic);
		// A moment with three pictures lays out three cells in the grid.
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(1).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		// Tapping cell 1 opens the viewer at index 1 of the same URL list.
		assertEquals(1, viewer.getIntExtra(ImageViewerActivity.KEY_INDEX, 0));
		assertTrue(viewer.getStringArrayListExtra(ImageViewerActivity.KEY_URLS).get(1).endsWith("/img/moment4_2.png"));
		LargeDetailViewPager pager = (LargeDetailViewPager) start(ImageViewerActivity.class, viewer)
				.findViewById(R.id.imageViewPager);
		assertEquals(1, pager.getCurrentItem());
		// 只有第一张图带链接: 翻到第二张时链接按钮隐藏
		ArrayList<Intent> links = new ArrayList<Intent>();
		links.add(new Intent(main, RecipeDetailActivity.class));
		ImageViewerActivity linked = start(ImageViewerActivity.class, new Intent(viewer)
				.putExtra(ImageViewerActivity.KEY_INDEX, 0).putParcelableArrayListExtra(ImageViewerActivity.KEY_INTENTS, links));
		View toWeb = linked.findViewById(R.id.toWeb);
		assertEquals(View.VISIBLE, toWeb.getVisibility());
		((LargeDetailViewPager) linked.findViewById(R.id.imageViewPager)).setCurrentItem(1, false);
		assertEquals(View.GONE, toWeb.getVisibility());
		// 最早的一条在最后
		assertTrue(row(feed, all - 1), row(feed, all - 1).contains("|2015-05-02 14:00|") && row(feed, all - 1).contains("|7赞|"));
		// Pulling past the last page only shows a toast; the row count stays as it was.
		pull(feed, true);
		waitFor(() -> "已经是最后一页了(⊙ｏ⊙)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, rows(feed));
	}

	@Test
	public void filterMenuNarrowsTheFeedByTagCityAndPromotion() throws Exception {
		deviceAt(31.23, 121.47);
		MainActivity main = openCircle("13800000001").get();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.lvFormulaList);
		waitFor(() -> rows(feed) == 5);
		// The filter panel is located by its type in the decor view; its tag container is filled
		// with six tags from the server.
		View filter = find(main.getWindow().getDecorView(), v -> v instanceof CircleFilterView);
		waitFor(() -> ((ViewGroup) filter.findViewById(R.id.tvTag)).getChildCount() == 6);

		filter.findViewById(R.id.llInterest).performClick();
		// The panel is laid out after it opens, so the tag area has a real height.
		layOut(main);
		assertTrue(filter.findViewById(R.id.tvTag).getHeight() > 0);
		// 标签折成几行时, 量出的高也装得下最后一行
		ViewGroup tags = (ViewGroup) filter.findViewById(R.id.tvTag);
		// For each width from 60 to 400, the tags are measured at that exact width with an
		// unconstrained height and laid out at the measured height; the last tag's bottom must
		// fit, so the measured height covers every wrapped line, including widths where each tag
		// ends up on a line of its own.
		for (int w = 60; w <= 400; w++) {
			tags.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			tags.layout(0, 0, w, tags.getMeasuredHeight());
			assertTrue("width " + w, tags.getChildAt(tags.getChildCount() - 1).getBottom() <= tags.getHeight());
		}
		layOut(main);
		findText(filter, "下午茶").performClick();
		filter.findViewById(R.id.btnSubmit).performClick();
		// A selected tag narrows the feed to two moments.
		waitFor(() -> rows(feed) == 2);
		assertTrue(row(feed, 0).startsWith("杭州甜心烘焙坊|") && row(feed, 1).startsWith("抹茶星人|"));

		// 没有动态的标签: 空列表上拉不翻页; 再有动态时上拉又能翻页
		findText(filter, "快手").performClick();
		filter.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows(feed) == 0);
		pull(feed, true);
		filter.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows(feed) == 5);
		pull(feed, true);
		waitFor(() -> rows(feed) == 8);

		// 同城: 上海的动态 (上次提交已清空所选标签)
		filter.findViewById(R.id.llCity).performClick();
		filter.findViewById(R.id.btnSubmit).performClick();
		// The city filter keeps moments from the device's city, five of them, newest first.
		waitFor(() -> rows(feed) == 5 && row(feed, 0).startsWith("甜点控Lily|"));
		assertTrue(row(feed, 4), row(feed, 4).startsWith("小美烘焙|"));

		// 精准推荐: 商户的动态
		filter.findViewById(R.id.llCity).performClick();
		filter.findViewById(R.id.llRecommend).performClick();
		filter.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows(feed) == 2);
		assertTrue(row(feed, 1), row(feed, 0).startsWith("杭州甜心烘焙坊|") && row(feed, 1).startsWith("麦田烘焙工作室|"));
	}

	@Test
	public void spannableTagsWrapWithinTheirWidth() {
		// 一行放不下的标签换到下一行, 下一行从它算起
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		// Twenty long tags are too wide for one line, so they wrap onto several.
		String[] tags = new String[20];
		Arrays.fill(tags, "Matcha red bean chiffon cake");
		TextViewSpannableUtils.setTextViewTag(tv, tags, Color.LTGRAY, Color.BLACK);
		// Lines are separated by a blank line; each must fit within 200 pixels, the width the test
		// expects the utility to wrap at.
		String[] lines = tv.getText().toString().split("\n\n");
		assertTrue(lines.length > 2);
		for (String line : lines) {
			assertTrue(line, tv.getPaint().measureText(line) <= 200F);
		}
	}

	@Test
	public void likingAMomentCountsItListsTheLikerAndUnlikingTakesItBack() throws Exception {
		deviceAt(31.23, 121.47);
		MainActivity main = openCircle(null).get();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.lvFormulaList);
		waitFor(() -> rows(feed) == 5);
		// The row view is built once and kept, so later clicks on it are checked against the
		// counts it shows.
		View item = rowView(feed, indexOf(feed, "杭州甜心烘焙坊|"));
		item.findViewById(R.id.ivPraise).performClick();
		// Liking while logged out only gives a toast.
		assertEquals("你还没有登录哦~~", ShadowToast.getTextOfLatestToast());

		login("13800000001");
		item.findViewById(R.id.ivPraise).performClick();
		waitFor(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
		// The like raises this moment's count from 1 to 2.
		assertTrue(texts(item), texts(item).contains("|2赞|"));

		item.performClick();
		CircleDetailActivity detail = start(CircleDetailActivity.class, shadowOf(main).getNextStartedActivity());
		TextView praiseCount = (TextView) detail.findViewById(R.id.tvPraiseCount);
		waitFor(() -> "2".equals(praiseCount.getText().toString()));
		detail.findViewById(R.id.ivMore).performClick();
		Intent likersIntent = shadowOf(detail).getNextStartedActivity();
		// The likers intent is kept and started again later, to check that the list follows the
		// unlike.
		PraiseActivity praise = start(PraiseActivity.class, likersIntent);
		PullToRefreshListView likers = (PullToRefreshListView) praise.findViewById(R.id.listView);
		waitFor(() -> rows(likers) == 2);
		assertEquals("2人点赞", ((TextView) praise.findViewById(R.id.view_header_mTxtTitle)).getText().toString());
		assertEquals("小美烘焙|", row(likers, 0));
		assertEquals("抹茶星人|", row(likers, 1));

		// Tapping the count of a moment already liked takes the like back, down to 1.
		item.findViewById(R.id.tvPraiseSum).performClick();
		waitFor(() -> "取消赞".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(item), texts(item).contains("|1赞|"));
		praise = start(PraiseActivity.class, likersIntent);
		PullToRefreshListView after = (PullToRefreshListView) praise.findViewById(R.id.listView);
		waitFor(() -> rows(after) == 1);
		assertEquals("抹茶星人|", row(after, 0));
	}

	@Test
	public void detailShowsCommentsAReplyIsPostedAndCountedAndCommentsPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
		intent.putExtra("EXTRA_MOMENT_ID", "1");
		intent.putExtra("EXTRA_USER_ID", "1");
		CircleDetailActivity guest = start(CircleDetailActivity.class, intent);
		((TextView) guest.findViewById(R.id.etComment)).setText("好看");
		guest.findViewById(R.id.tvSend).performClick();
		assertEquals("你还没有登录哦，请登录后再来~~", ShadowToast.getTextOfLatestToast());

		login("13800000001");
		CircleDetailActivity detail = start(CircleDetailActivity.class, intent);
		PullToRefreshListView comments = (PullToRefreshListView) detail.findViewById(R.id.lvReply);
		// The first comment page holds five rows.
		waitFor(() -> rows(comments) == 5);
		// 第一行是下拉提示, 第二行是动态本身
		View head = comments.getRefreshableView().getAdapter().getView(1, null, comments.getRefreshableView());
		// The moment row shows 8 replies and 7 likes, and the newest comment is itself a reply.
		waitFor(() -> texts(head).contains("|8回复|"));
		assertTrue(texts(head), texts(head).startsWith("小美烘焙|") && texts(head).contains("|7|"));
		assertTrue(row(comments, 0), row(comments, 0).startsWith("小美烘焙|") && row(comments, 0).endsWith("|回复@戚风小王子:180度35分钟|"));

		// 7 人点赞: 上拉把第一页之后的两人接在后面
		detail.findViewById(R.id.ivMore).performClick();
		PraiseActivity praise = start(PraiseActivity.class, shadowOf(detail).getNextStartedActivity());
		PullToRefreshListView likers = (PullToRefreshListView) praise.findViewById(R.id.listView);
		// Seven likers come as a page of five, and a pull appends the other two.
		waitFor(() -> rows(likers) == 5);
		pull(likers, true);
		waitFor(() -> rows(likers) == 7);

		// 点一条评论即回复评论人
		clickRow(comments, 1);
		TextView input = (TextView) detail.findViewById(R.id.etComment);
		assertEquals("回复戚风小王子:", input.getHint().toString());
		input.setText("上火170度");
		detail.findViewById(R.id.tvSend).performClick();
		waitFor(() -> "评论成功o(∩_∩)o ".equals(ShadowToast.getTextOfLatestToast()));
		// The new reply lands at the top and the reply count rises from 8 to 9.
		waitFor(() -> texts(head).contains("|9回复|") && row(comments, 0).endsWith("|回复@戚风小王子:上火170度|"));

		// 上拉: 后一页接在已列出的评论后面
		pull(comments, true);
		// Nine comments now exist: a pull appends the four after the first five.
		waitFor(() -> rows(comments) == 9);
		assertTrue(row(comments, 8), row(comments, 8).startsWith("面包阿杰|") && row(comments, 8).endsWith("|看起来很棒！|"));

		// 点动态自己的回复数: 评论的是动态本身; 发出后从第一页重新列出
		head.findViewById(R.id.tvCommentSum).performClick();
		input.setText("配方收藏了");
		detail.findViewById(R.id.tvSend).performClick();
		waitFor(() -> texts(head).contains("|10回复|") && rows(comments) == 5);
		assertTrue(row(comments, 0), row(comments, 0).startsWith("小美烘焙|") && row(comments, 0).endsWith("|配方收藏了|"));

		// 动态不存在: 没列出评论和点赞的人时上拉只是停下
		CircleDetailActivity gone = start(CircleDetailActivity.class, new Intent(intent).putExtra("EXTRA_MOMENT_ID", "99"));
		waitFor(() -> "该动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		pull((PullToRefreshListView) gone.findViewById(R.id.lvReply), true);
		Intent noLikers = new Intent(RuntimeEnvironment.getApplication(), PraiseActivity.class).putExtra("EXTRA_MOMENT_ID", "99");
		pull((PullToRefreshListView) start(PraiseActivity.class, noLikers).findViewById(R.id.listView), true);

		// 没带动态: 提示后关闭. 先等 99 的每个请求都有了回应, 免得晚到的"该动态不存在"盖掉这条提示
		Set<?> unanswered = (Set<?>) field(RequestQueue.class, field(APIManager.class, APIManager.getInstance(gone), "mRequestQueue"), "mCurrentRequests");
		waitFor(unanswered::isEmpty);
		// Without a moment id the detail closes at once with a toast.
		assertTrue(start(CircleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)).isFinishing());
		assertEquals("传送门异常，数据未到达-_-。sorry！", ShadowToast.getTextOfLatestToast());

		// 打开后马上离开: 表情面板稍后照样加上
		ActivityController<CircleDetailActivity> left = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup();
		// The screen stops right after it opens, and 300 ms pass while it is stopped; after a
		// restart the emoji fragment must be in place, so its delayed add still happens.
		left.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		left.start().resume();
		assertNotNull(left.get().getSupportFragmentManager().findFragmentById(R.id.llEmoji));
	}

	@Test
	public void publishedMomentWithMentionTopicPlaceAndPictureLeadsTheFeed() throws Exception {
		deviceAt(39.91, 116.40);
		ActivityController<MainActivity> home = openCircle("13800000001");
		MainActivity main = home.get();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.lvFormulaList);
		// The right header button appears only once the circle tab is set up; it opens the publish
		// screen.
		waitFor(() -> rows(feed) == 5 && main.findViewById(R.id.view_header_mBtnRight).isShown());
		main.findViewById(R.id.view_header_mBtnRight).performClick();
		PublishActivity publish = start(PublishActivity.class, shadowOf(main).getNextStartedActivity());
		// Idling lets the publish screen show its picture popup.
		shadowOf(Looper.getMainLooper()).idle();
		// 从相册选一张图片, 它带到发布页
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tvPhotoAlbum).performClick();
		Intent gallery = shadowOf(publish).getNextStartedActivity();
		File picture = new File(publish.getCacheDir(), "bread.png");
		// The base64 PNG is written to a cache file and returned as the gallery's result; the
		// publish screen then finishes and forwards the picture to the editor, which shows one
		// image.
		Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> publish.isFinishing());
		ISayActivity say = start(ISayActivity.class, shadowOf(publish).getNextStartedActivity());
		assertEquals(1, ((ViewGroup) say.findViewById(R.id.llImageArea)).getChildCount());
		EditText text = (EditText) say.findViewById(R.id.etText);
		text.setText("周末烤了吐司，");
		// The cursor is put at the end, so the mention and topic are added after the typed text.
		text.setSelection(text.length());

		// @ 关注的人: 面包阿杰在第二页
		say.findViewById(R.id.ivAt).performClick();
		Intent pickName = shadowOf(say).getNextStartedActivity();
		NameActivity name = start(NameActivity.class, pickName);
		PullToRefreshListView people = (PullToRefreshListView) name.findViewById(R.id.lvAddress);
		waitFor(() -> rows(people) == 5);
		pull(people, true);
		// After the pull the list holds only the second page's two entries, so row 0 is the first
		// person on that page.
		waitFor(() -> rows(people) == 2);
		assertEquals("面包阿杰|", row(people, 0));
		clickRow(people, 0);
		shadowOf(say).receiveResult(pickName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

		// # 收藏的教程
		say.findViewById(R.id.ivTopic).performClick();
		Intent pickRecipe = shadowOf(say).getNextStartedActivity();
		RecipeListActivity recipes = start(RecipeListActivity.class, pickRecipe);
		PullToRefreshListView favourites = (PullToRefreshListView) recipes.findViewById(R.id.lvDiscover);
		waitFor(() -> rows(favourites) == 5);
		clickRow(favourites, indexOf(favourites, "北海道中种吐司"));
		shadowOf(say).receiveResult(pickRecipe, shadowOf(recipes).getResultCode(), shadowOf(recipes).getResultIntent());

		// 所在位置
		say.findViewById(R.id.llLocation).performClick();
		Intent pickPlace = shadowOf(say).getNextStartedActivity();
		CurrentLocationActivity place = start(CurrentLocationActivity.class, pickPlace);
		((EditText) place.findViewById(R.id.etSearchInput)).setText("王府井");
		place.findViewById(R.id.tvSearch).performClick();
		PullToRefreshListView places = (PullToRefreshListView) place.findViewById(R.id.lvAddress);
		waitFor(() -> rows(places) == 1);
		clickRow(places, 0);
		shadowOf(say).receiveResult(pickPlace, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("王府井步行街", ((TextView) say.findViewById(R.id.tvLocation)).getText().toString());

		// The mention, the topic and the typed text make up the final text in that order, each
		// token followed by a space.
		assertEquals("周末烤了吐司，@面包阿杰 #北海道中种吐司# ", text.getText().toString());
		say.findViewById(R.id.tvRightLabel).performClick();
		waitFor(() -> "发布成功o(∩_∩)o ".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(say.isFinishing());

		// 回到圈子时列表重新加载, 新动态在最前; 正文里的 @ 和 # 是链接
		home.pause().resume();
		waitFor(() -> row(feed, 0).startsWith("小美烘焙|") && row(feed, 0).contains("|0赞|0回复|"));
		View mine = rowView(feed, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ivOnePic).getVisibility());
		WebView content = (WebView) find(mine, v -> v instanceof WebView);
		String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
		// The content is HTML in a WebView; mentions and topics become anchors whose links end
		// with "?@" plus a user id or "?*" plus a recipe id.
		assertTrue(html, html.contains("周末烤了吐司，<a") && html.contains("?@2>@面包阿杰</a>") && html.contains("?*2>#北海道中种吐司#</a>"));
		// Feeding such a link to the WebViewClient opens user 2's center; the "?*2" link opens
		// recipe 2.
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.baidu.com/?@2");
		assertOpened(main, UserCenterActivity.class, "EXTRA_USER_ID", "2");
		shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.baidu.com/?*2");
		assertOpened(main, RecipeDetailActivity.class, "RecipeID", "2");
	}

	@Test
	public void aPhotoTakenWhileThePublishScreenIsRecreatedReachesTheEditor() throws Exception {
		ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tvTakePhoto).performClick();
		// The camera intent names the output file through EXTRA_OUTPUT; the test writes the PNG
		// there itself, as a camera would.
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), Base64.getDecoder().decode(PNG));
		// 相机开着时发布页被重建: 照片交给新的发布页
		PublishActivity publish = controller.recreate().get();
		// The result reaches the recreated instance with null data, so it must already know the
		// output path to hand the photo on.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> publish.isFinishing());
		Intent say = shadowOf(publish).getNextStartedActivity();
		assertEquals(ISayActivity.class.getName(), say.getComponent().getClassName());
		// The editor receives a path to a file that is not empty.
		assertTrue(say.getStringExtra("PhotoPath"), new File(say.getStringExtra("PhotoPath")).length() > 0);
	}

	@Test
	public void searchScreensHandAFollowedUserOrAFavouriteRecipeToTheEditor() throws Exception {
		login("13800000001");
		// Built as a controller so results that come back as new intents can be delivered with
		// newIntent.
		ActivityController<ISayActivity> editor = Robolectric.buildActivity(ISayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ISayActivity.class)).setup();
		ISayActivity say = editor.get();
		say.findViewById(R.id.ivAt).performClick();
		NameActivity name = start(NameActivity.class, shadowOf(say).getNextStartedActivity());
		// The search field on the follow list closes that list and opens the search screen in its
		// place.
		name.findViewById(R.id.etSearch).performClick();
		assertTrue(name.isFinishing());
		SearchUserActivity search = start(SearchUserActivity.class, shadowOf(name).getNextStartedActivity());
		search.findViewById(R.id.tvSearch).performClick();
		// Searching with no keyword only gives a toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.etSearchInput)).setText("面包");
		search.findViewById(R.id.tvSearch).performClick();
		PullToRefreshListView users = (PullToRefreshListView) search.findViewById(R.id.listView);
		waitFor(() -> rows(users) == 1);
		assertEquals("面包阿杰|", row(users, 0));
		clickRow(users, 0);
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(ISayActivity.class.getName(), back.getComponent().getClassName());
		// The pick comes back as a new intent to the editor with CLEAR_TOP set, not as an activity
		// result.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		editor.newIntent(back);
		EditText text = (EditText) say.findViewById(R.id.etText);
		assertEquals("@面包阿杰 ", text.getText().toString());

		say.findViewById(R.id.ivTopic).performClick();
		RecipeListActivity recipes = start(RecipeListActivity.class, shadowOf(say).getNextStartedActivity());
		recipes.findViewById(R.id.llSearchView).performClick();
		// The recipe list opens the same search screen class, here searching recipes.
		search = start(SearchUserActivity.class, shadowOf(recipes).getNextStartedActivity());
		PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.listView);
		// 搜索前上拉不碍事; 六个收藏的教程用到糖: 上拉接着列出第六个, 再搜一次从第一页起
		pull(found, true);
		((EditText) search.findViewById(R.id.etSearchInput)).setText("糖");
		search.findViewById(R.id.tvSearch).performClick();
		waitFor(() -> rows(found) == 5);
		pull(found, true);
		waitFor(() -> rows(found) == 6);
		search.findViewById(R.id.tvSearch).performClick();
		waitFor(() -> rows(found) == 5);
		((EditText) search.findViewById(R.id.etSearchInput)).setText("吐司");
		search.findViewById(R.id.tvSearch).performClick();
		waitFor(() -> rows(found) == 2);
		clickRow(found, indexOf(found, "经典白吐司"));
		editor.newIntent(shadowOf(search).getNextStartedActivity());
		assertEquals("@面包阿杰 #经典白吐司# ", text.getText().toString());
	}

	@Test
	public void publishingNeedsALoginAndSomethingToSay() throws Exception {
		ISayActivity say = start(ISayActivity.class, new Intent(RuntimeEnvironment.getApplication(), ISayActivity.class));
		((EditText) say.findViewById(R.id.etText)).setText("你好");
		// Publishing while logged out gives a toast before the text is checked.
		say.findViewById(R.id.tvRightLabel).performClick();
		assertEquals("你还没有登录，登录后才能发圈子哦~~", ShadowToast.getTextOfLatestToast());

		login("13800000001");
		((EditText) say.findViewById(R.id.etText)).setText("  ");
		say.findViewById(R.id.tvRightLabel).performClick();
		assertEquals("说点什么吧^o^", ShadowToast.getTextOfLatestToast());
		assertFalse(say.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the main screen, logs in after it (it drops an older login) and shows the circle tab. */
	private static ActivityController<MainActivity> openCircle(String phone) throws Exception {
		// The main screen is set up and its location is waited for before the login, because the
		// main screen drops an older login.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !LocationManager.getInstance().getLocationLatitude().isEmpty());
		if (phone != null) {
			login(phone);
		}
		// This tab button switches to the circle; idling lets the tab show and start loading.
		home.get().findViewById(R.id.tvFormula).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** A 4x4 PNG. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP438AARwzEcQB+ohfxXaFgBQAAAABJRU5ErkJggg==";

	/** The screen last started by an activity, and one of its extras. */
	private static void assertOpened(Activity from, Class<?> screen, String key, String value) {
		// Robolectric's getNextStartedActivity takes each started intent off the queue, so
		// consecutive calls check consecutive launches.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
	}

	/** A data row of a list as its adapter draws it, and its texts. */
	private static View rowView(PullToRefreshListView ptr, int i) {
		ListView list = ptr.getRefreshableView();
		// The adapter held inside the header wrapper is used, so i counts data rows only; passing
		// a null convertView builds a fresh view from the adapter's current data each call.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static String row(PullToRefreshListView ptr, int i) {
		return texts(rowView(ptr, i));
	}

	private static int indexOf(PullToRefreshListView ptr, String text) {
		// rows is read again on each pass, and a missing text fails the test with an
		// AssertionError rather than returning an index.
		for (int i = 0; i < rows(ptr); i++) {
			if (row(ptr, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Taps a data row shown on screen. */
	private static void clickRow(PullToRefreshListView ptr, int i) {
		ListView list = ptr.getRefreshableView();
		// A short idle lets the list lay out its children before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		int position = list.getHeaderViewsCount() + i;
		// The header count is added back to get a list position; its child index is that position
		// minus the first visible one, and the position is also passed as the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}
}
