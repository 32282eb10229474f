/*
 * Robolectric tests that drive the recipe screens end to end: the recommend tab and its banner,
 * category, related and search lists with paging and filters, picture, video and base recipe
 * details, favourites and the collection, albums, and WeChat sharing. Each test starts real
 * activities, waits with waitFor until their network answers have landed in the views, then taps
 * rows or pages and checks the intents taken from the shadow activity's queue. Login, the device
 * location, saved settings and the API base URL are shared global state, so each test sets them
 * before it starts the screens that read them. The private helpers at the end find rows, pages and
 * ancestors by walking the live view tree.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.course.LessonListActivity;
import com.belleto.qihong.activity.mine.CollectionActivity;
import com.belleto.qihong.activity.recipe.AlbumActivity;
import com.belleto.qihong.activity.recipe.BaseRecipeDetailActivity;
import com.belleto.qihong.activity.recipe.MouldListActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailLandActivity;
import com.belleto.qihong.activity.recipe.RecipingDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.activity.recipe.VideoRecipeDetailActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.fragment.RecipeFragment;
import com.belleto.qihong.compoment.ItemFilterView;
import com.belleto.qihong.compoment.ToolItemView;
import com.belleto.qihong.pojo.AlbumList;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.pojo.Recommend;
import com.belleto.qihong.util.WeChatUtil;
import com.calnenix.android.advertiseview.AdvertiseView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Hashtable;

/**
 * Inherits start, waitFor, rows, pull, login, find, findText, texts, field and the server used by
 * every test here.
 */
public class RecipesTest extends AppTestBase {

	@Test
	public void recommendTabShowsBannerAndAlbumsAndOpensThem() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		PullToRefreshListView list = ptr(main, R.id.lvRecommend);
		waitFor(() -> rows(list) == 5);
		// 轮播: 收藏最多的五个教程, 往回翻到最后一个
		TextView banner = (TextView) main.findViewById(R.id.view_advertise_descriptionTV);
		assertEquals("原味戚风蛋糕", banner.getText().toString());
		// The description view sits inside the AdvertiseView, so climbing to that ancestor reaches
		// the auto-scrolling pager, whose pages can then be set directly.
		ViewPager pager = ((AdvertiseView) ancestor(banner, AdvertiseView.class)).getAutoScrollViewPager();
		// Positions 5004 and 4999 are five apart, matching the five banners, so a pager that loops
		// over them must show the same description at both.
		pager.setCurrentItem(5004, false);
		String last = banner.getText().toString();
		pager.setCurrentItem(4999, false);
		assertEquals(last, banner.getText().toString());
		pager.setCurrentItem(5000, false);
		// Idling lets the pager settle at 5000 before currentPage looks for the child aligned with
		// the scroll offset.
		shadowOf(Looper.getMainLooper()).idle();
		currentPage(pager).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees only
		// activities started after this one.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("RecipeID"));
		// 一次收藏让基础教程「淡奶油的打发」进了轮播第 4 页: 下拉刷新后点那一页打开的是它
		login("13800000002");
		// The one-element array lets the success callback set a flag from inside a lambda; the
		// error callback does nothing, so only a successful update ends the wait.
		Hashtable<String, String> favourite = new Hashtable<String, String>();
		favourite.put("RecipeID", "18");
		favourite.put("Type", "1");
		favourite.put("RecipeType", "1");
		boolean[] done = new boolean[1];
		APIManager.getInstance(main).updateFavorite(favourite, error -> { }, response -> done[0] = true);
		waitFor(() -> done[0]);
		// 刷新前已在看第 4 页: 新数据到了 (简介回到第一项) 这一页也换成新的
		pager.setCurrentItem(5003, false);
		pull(list, false);
		waitFor(() -> "原味戚风蛋糕".equals(banner.getText().toString()));
		// The extra 100 ms lets the rebuilt page be laid out before it is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		currentPage(pager).performClick();
		Intent base = shadowOf(main).getNextStartedActivity();
		assertEquals(BaseRecipeDetailActivity.class.getName(), base.getComponent().getClassName());
		assertEquals("18", base.getStringExtra("RecipeID"));

		// 推荐的专辑: 课程专辑开课程列表, 教程专辑开教程列表
		assertShows(list, "上海周末烘焙课");
		// clickRow positions count header views, unlike recipeName indexes, which count only data
		// rows.
		clickRow(list.getRefreshableView(), 2);
		assertEquals(LessonListActivity.class.getName(), opened(main));
		clickRow(list.getRefreshableView(), 4);
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(RecipeListActivity.class.getName(), album.getComponent().getClassName());
		// 其他类型的推荐没有页面可开: 点了不跳
		((Recommend) list.getRefreshableView().getItemAtPosition(4)).recommendType = "1";
		clickRow(list.getRefreshableView(), 4);
		assertNull(shadowOf(main).getNextStartedActivity());

		// The intent captured from the album click is replayed to open the very list it requested.
		RecipeListActivity recipes = start(RecipeListActivity.class, album);
		PullToRefreshListView lv = ptr(recipes, R.id.lvDiscover);
		waitFor(() -> rows(lv) == 5);
		assertShows(lv, "新手必学的五款面包", "第一次做面包？从这五款开始");
		assertBelowTitleBar(recipes, find(lv, v -> v.getId() == R.id.recipeItemView));
		clickRow(lv.getRefreshableView(), 2);
		assertEquals("1", shadowOf(recipes).getNextStartedActivity().getStringExtra("RecipeID"));
	}

	@Test
	public void recipeFragmentListsTextCategoriesAndOpensOne() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		// commitNow adds the fragment synchronously, so its list view can be found on the next
		// line.
		main.getSupportFragmentManager().beginTransaction().add(R.id.activity_main_contentLayout, new RecipeFragment()).commitNow();
		PullToRefreshListView lv = ptr(main, R.id.lvFormulaList);
		waitFor(() -> rows(lv) == 3);
		clickRow(lv.getRefreshableView(), 3);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals("2", list.getStringExtra("RecipeCategoryId"));
		RecipeListActivity recipes = start(RecipeListActivity.class, list);
		PullToRefreshListView found = ptr(recipes, R.id.lvDiscover);
		waitFor(() -> rows(found) == 3);
	}

	@Test
	public void categoryListPagesAndFilters() throws Exception {
		// 分类页(教程分类的一格)打开的列表
		RecipeListActivity activity = start(RecipeListActivity.class, new Intent().putExtra("EXTRA_KEY_STRING", "EXTRA_RECIPE")
				.putExtra("RecipeCategoryId", "1").putExtra("RecipeCategoryTitle", "面包").putExtra("RecipeCategoryType", "0"));
		PullToRefreshListView lv = ptr(activity, R.id.lvDiscover);
		// Waiting also for the right header button matters because the filter steps below click
		// it.
		waitFor(() -> rows(lv) == 5 && activity.findViewById(R.id.view_header_mBtnRight).getVisibility() == View.VISIBLE);
		// Pulling with true loads the next page, which the count rising from 5 to 7 confirms.
		pull(lv, true);
		waitFor(() -> rows(lv) == 7);
		assertEquals("肉松面包", recipeName(lv, 6));
		// 复杂度与耗时在橙色底上看得清 (对比度至少 4.5)
		TextView complex = (TextView) find(lv, v -> v.getId() == R.id.tvComplex);
		float text = Color.luminance(complex.getCurrentTextColor());
		float ground = Color.luminance(((ColorDrawable) activity.findViewById(R.id.llContainer).getBackground()).getColor());
		// Ratio of the two relative luminances, each offset by 0.05; black on white gives (1.0 +
		// 0.05) / (0 + 0.05) = 21, while 4.5 is the lowest ratio accepted here.
		assertTrue((Math.max(text, ground) + 0.05f) / (Math.min(text, ground) + 0.05f) >= 4.5f);
		// With no page left, another pull only shows the last-page toast and keeps all seven rows.
		pull(lv, true);
		waitForToast("已经是最后一页了(⊙ｏ⊙)");
		assertEquals(7, rows(lv));

		// 筛选: 欧包, 最新发布
		activity.findViewById(R.id.view_header_mBtnRight).performClick();
		// Filter items are searched from the window's decor view, so the search covers every view
		// attached to the activity's window.
		View root = activity.getWindow().getDecorView();
		filterItem(root, "欧包").performClick();
		filterItem(root, "最新发布").performClick();
		submitFilter(activity);
		waitFor(() -> rows(lv) == 2);
		assertEquals("乡村欧包", recipeName(lv, 0));
		assertEquals("法棍", recipeName(lv, 1));
		// 再选回全部: 从第一页重新开始
		filterItem(root, "全部").performClick();
		filterItem(root, "默认排序").performClick();
		submitFilter(activity);
		waitFor(() -> rows(lv) == 5);
		assertEquals("经典白吐司", recipeName(lv, 0));
	}

	@Test
	public void relatedRecipesAndPickingAFavouriteForATopic() throws Exception {
		Intent related = new Intent().putExtra("EXTRA_KEY_STRING", "EXTRA_RELATED_RECIPE").putExtra("EXTRA_USER_ID", "9");
		RecipeListActivity activity = start(RecipeListActivity.class, related);
		PullToRefreshListView lv = ptr(activity, R.id.lvDiscover);
		waitFor(() -> rows(lv) == 6);
		// The title keeps its trailing space, and the comparison is exact.
		assertEquals("相关教程 ", title(activity));

		// 发动态时选一个收藏的教程作话题 (基础教程不在其中)
		login("13800000001");
		// In this mode a tapped row ends the screen with a result instead of opening a detail.
		RecipeListActivity pick = start(RecipeListActivity.class, new Intent().putExtra("EXTRA_KEY_STRING", "EXTRA_SEARCH_#"));
		PullToRefreshListView picks = ptr(pick, R.id.lvDiscover);
		waitFor(() -> rows(picks) == 5);
		assertEquals("视频·软欧包", recipeName(picks, 0));
		clickRow(picks.getRefreshableView(), 1);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The chosen name comes back wrapped in # signs with a trailing space, ready to be
		// inserted into the post text.
		assertEquals("#视频·软欧包# ", shadowOf(pick).getResultIntent().getStringExtra("name"));
		assertEquals("1", shadowOf(pick).getResultIntent().getStringExtra("type"));
	}

	@Test
	public void searchFromTheRecommendTabWaitsForALocation() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		((EditText) main.findViewById(R.id.etSearchInput)).setText(" 吐司 ");
		main.findViewById(R.id.tvSearchTxt).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		// The search text arrives trimmed of the spaces typed around it.
		assertEquals("吐司", search.getStringExtra("content"));

		// 还没有定位: 提示后开始定位, 下拉时再搜
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings.sp", 0).edit().clear().commit();
		deviceAt(31.196, 121.438);
		RecipeListActivity activity = start(RecipeListActivity.class, search);
		// The toast is read right after start, so it must already appear while the screen is being
		// created.
		assertEquals("定位未完成，请稍后刷新重试~~", ShadowToast.getTextOfLatestToast());
		PullToRefreshListView lv = ptr(activity, R.id.lvDiscover);
		// The stored latitude turning non-empty shows the location fix was saved, after which a
		// pull-down refresh can run the search.
		waitFor(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("Settings.sp", 0)
				.getString("locationLatitude", "").isEmpty());
		pull(lv, false);
		waitFor(() -> rows(lv) == 3);
		assertEquals("搜索结果", title(activity));
		assertTrue(recipeName(lv, 0).contains("吐司") && recipeName(lv, 2).contains("吐司"));
	}

	@Test
	public void recipeDetailScalesByServingsAndMouldAndShowsStepsInLandscape() throws Exception {
		// The controller is kept for pause, resume, configuration changes and the new intent
		// delivered later.
		ActivityController<RecipeDetailActivity> controller = Robolectric.buildActivity(RecipeDetailActivity.class,
				recipe("8")).setup();
		RecipeDetailActivity activity = controller.get();
		View lvRecipe = activity.findViewById(R.id.lvRecipe);
		waitFor(() -> texts(lvRecipe).contains("原味戚风蛋糕"));
		assertShows(lvRecipe, "分类：蛋糕·戚风", "低筋面粉|50克", "6寸圆模");

		// 份数 1 -> 2
		activity.findViewById(R.id.ivPlus).performClick();
		assertShows(lvRecipe, "低筋面粉|100克", "蛋黄|6.0个");

		// 换成 8 寸圆模: 用量按容积比例换算, 重新加载后仍然保留
		ancestor(findText(lvRecipe, "6寸圆模"), ToolItemView.class).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The request code is carried back by passing pick.intent to receiveResult below.
		assertEquals(102, pick.requestCode);
		MouldListActivity moulds = start(MouldListActivity.class, pick.intent);
		ListView lvMould = (ListView) moulds.findViewById(R.id.lvMould);
		waitFor(() -> rows(lvMould) == 3);
		assertShows(lvMould, "4寸圆模|");
		// 点顶上留白的那一行: 不选模具
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
			lvMould.dispatchTouchEvent(e);
			e.recycle();
		}
		// Waiting 500 ms lets any delayed click handling run before checking that the picker
		// stayed open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(moulds.isFinishing());
		clickRow(lvMould, 3);
		assertTrue(moulds.isFinishing());
		// Keeping the current plus button lets the wait below detect that the detail views were
		// rebuilt.
		View plus = activity.findViewById(R.id.ivPlus);
		// Delivers the picker's result code and data to the detail screen as its activity result.
		shadowOf(activity).receiveResult(pick.intent, shadowOf(moulds).getResultCode(), shadowOf(moulds).getResultIntent());
		// Pausing and resuming makes the detail reload; a new plus view appearing marks the
		// reloaded content as shown.
		controller.pause().resume();
		waitFor(() -> activity.findViewById(R.id.ivPlus) != plus);
		assertShows(lvRecipe, "8寸圆模", "低筋面粉|89克", "蛋黄|5个");

		// 横屏: 一页一个步骤, 转回竖屏时带回当前页
		RuntimeEnvironment.setQualifiers("+land");
		// After turning to landscape the portrait screen itself starts the landscape step screen,
		// whose intent is taken from its queue.
		controller.configurationChange();
		ActivityController<RecipeDetailLandActivity> land = Robolectric.buildActivity(RecipeDetailLandActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		ViewPager pager = (ViewPager) land.get().findViewById(R.id.viewPager);
		// Each of the recipe's four steps gets one page.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(currentPage(pager), "蛋白霜分次与蛋黄糊翻拌均匀，倒入模具。");
		RuntimeEnvironment.setQualifiers("+port");
		// Turning back to portrait ends the step screen, and the intent it starts is handed to the
		// portrait screen as a new intent carrying the current page.
		land.configurationChange();
		assertTrue(land.get().isFinishing());
		controller.newIntent(shadowOf(land.get()).getNextStartedActivity());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The next landscape switch passes that page on again; the default of -1 shows when the
		// extra is missing.
		assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("EXTRA_KEY_POSITION", -1));

		// 烘焙中的教程也由自己转到步骤页, 不被重建
		RuntimeEnvironment.setQualifiers("+port");
		// The baking screen is built in portrait and then rotated, so its own handling of the
		// change is what starts the step screen.
		ActivityController<RecipingDetailActivity> baking = Robolectric.buildActivity(RecipingDetailActivity.class,
				recipe("8")).setup();
		RuntimeEnvironment.setQualifiers("+land");
		baking.configurationChange();
		Intent steps = shadowOf(baking.get()).getNextStartedActivity();
		assertEquals(RecipeDetailLandActivity.class.getName(), steps.getComponent().getClassName());
		assertTrue(steps.getBooleanExtra("EXTRA_KEY_BAKING", false));
	}

	@Test
	public void recipeDetailWithoutMaterialsOrTheirPictures() throws Exception {
		// 「面团的揉制」有份数, 没有材料: 加份数照样加
		RecipeDetailActivity activity = start(RecipeDetailActivity.class, recipe("16"));
		waitFor(() -> texts(activity.findViewById(R.id.lvRecipe)).contains("面团的揉制"));
		activity.findViewById(R.id.ivPlus).performClick();
		assertEquals("2", ((EditText) activity.findViewById(R.id.etNum)).getText().toString());
		// 没有图片的材料 (图片地址为空) 照样列出
		RecipeDetail.MaterialArea.MaterialContent salt = new RecipeDetail.MaterialArea.MaterialContent();
		salt.materialName = "盐";
		salt.quantity = "3";
		salt.unit = "克";
		salt.materialPicURL = "";
		ToolItemView item = new ToolItemView(activity);
		item.setMaterialContent(salt);
		assertShows(item, "盐|3克");
	}

	@Test
	public void favouriteNeedsLoginAndShowsInMyCollection() throws Exception {
		RecipeDetailActivity guest = start(RecipeDetailActivity.class, recipe("3"));
		waitFor(() -> texts(guest.findViewById(R.id.lvRecipe)).contains("全麦吐司"));
		// A guest gets no favourite icon.
		assertFalse(guest.findViewById(R.id.view_header_mTxtRight_clock).isShown());
		start(CollectionActivity.class, new Intent());
		waitForToast("请先登录");

		// 还没有收藏的用户: 我的收藏显示没有数据, 收藏一个后回来只见那一行
		login("13800000007");
		// A controller is kept so the collection can be resumed after the favourite is added.
		ActivityController<CollectionActivity> collection = Robolectric.buildActivity(CollectionActivity.class, new Intent()).setup();
		View noData = collection.get().findViewById(R.id.activity_base_nodata_layout);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		RecipeDetailActivity activity = start(RecipeDetailActivity.class, recipe("3"));
		ImageView heart = (ImageView) activity.findViewById(R.id.view_header_mTxtRight_clock);
		waitFor(() -> heart.isShown());
		// icon compares the drawable resource the heart was created from.
		assertEquals(R.drawable.heartline, icon(heart));
		heart.performClick();
		waitForToast("收藏成功 ");
		assertEquals(R.drawable.heartsolid, icon(heart));

		// Resuming reloads the collection, which now holds exactly the one new favourite.
		collection.pause().resume();
		PullToRefreshListView lv = ptr(collection.get(), R.id.lvCollection);
		waitFor(() -> rows(lv) == 1);
		assertEquals("全麦吐司", recipeName(lv, 0));
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void collectionPagesOnPullUpAndOpensEachKind() throws Exception {
		login("13800000001");
		CollectionActivity activity = start(CollectionActivity.class, new Intent());
		PullToRefreshListView lv = ptr(activity, R.id.lvCollection);
		// Five rows on the first page, and a pull up adds the next three.
		waitFor(() -> rows(lv) == 5);
		pull(lv, true);
		waitFor(() -> rows(lv) == 8);
		assertEquals("经典白吐司", recipeName(lv, 7));
		// 新收藏的在前: 18 基础, 13 视频, 11 图文
		clickRow(lv.getRefreshableView(), 2);
		assertEquals(BaseRecipeDetailActivity.class.getName(), opened(activity));
		clickRow(lv.getRefreshableView(), 3);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoRecipeDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("13", video.getStringExtra("RecipeID"));
		clickRow(lv.getRefreshableView(), 4);
		assertEquals(RecipeDetailActivity.class.getName(), opened(activity));
	}

	@Test
	public void videoRecipeSeeksToATappedStepAndFavourites() throws Exception {
		login("13800000002");
		ActivityController<VideoRecipeDetailActivity> controller = Robolectric.buildActivity(VideoRecipeDetailActivity.class,
				recipe("13")).setup();
		VideoRecipeDetailActivity activity = controller.get();
		ListView lvStep = (ListView) activity.findViewById(R.id.lvStep);
		waitFor(() -> rows(lvStep) == 4);
		assertShows(lvStep, "视频·软欧包", "视频里用的是厨师机，手揉时间加倍。", "蔓越莓干|50克");
		VideoView video = (VideoView) activity.findViewById(R.id.video);
		// The video path is built from the API base URL and the recipe ID.
		assertEquals(APIManager.getBaseUrl() + "video/13", shadowOf(video).getVideoPath());
		clickRow(lvStep, 2);
		// Tapping the step row seeks the video to that step's start position.
		assertEquals(95000, video.getCurrentPosition());
		// 横屏时视频占满屏幕, 步骤列表隐去
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, lvStep.getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, lvStep.getVisibility());

		ImageView heart = (ImageView) activity.findViewById(R.id.view_header_mTxtRight_clock);
		assertEquals(R.drawable.heartline, icon(heart));
		heart.performClick();
		waitForToast("收藏成功");
		assertEquals(R.drawable.heartsolid, reopenedHeart(VideoRecipeDetailActivity.class, "13", R.id.view_header_mTxtRight_clock));
	}

	@Test
	public void baseRecipeShowsItsArticleAndFavourites() throws Exception {
		login("13800000002");
		BaseRecipeDetailActivity activity = start(BaseRecipeDetailActivity.class, recipe("16"));
		ImageView heart = (ImageView) activity.findViewById(R.id.view_header_mTxtRight_edit);
		waitFor(() -> heart.isShown());
		// The article is loaded into the web view from the base URL plus the recipe ID.
		assertEquals(APIManager.getBaseUrl() + "article/16",
				shadowOf((android.webkit.WebView) activity.findViewById(R.id.wv_share_preview)).getLastLoadedUrl());
		assertEquals(R.drawable.heartline, icon(heart));
		heart.performClick();
		waitForToast("收藏成功");
		assertEquals(R.drawable.heartsolid, reopenedHeart(BaseRecipeDetailActivity.class, "16", R.id.view_header_mTxtRight_edit));
	}

	@Test
	public void albumListShowsEveryAlbumAndOpensByType() throws Exception {
		AlbumActivity activity = start(AlbumActivity.class, new Intent());
		PullToRefreshListView lv = ptr(activity, R.id.lvFormulaList);
		waitFor(() -> rows(lv) == 8);
		clickRow(lv.getRefreshableView(), 2);
		assertEquals(LessonListActivity.class.getName(), opened(activity));
		clickRow(lv.getRefreshableView(), 3);
		Intent recipes = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecipeListActivity.class.getName(), recipes.getComponent().getClassName());
		assertEquals("2", recipes.getStringExtra("RecipeCategoryId"));
		// 其他类型的专辑没有页面可开: 点了不跳
		((AlbumList.Album) lv.getRefreshableView().getItemAtPosition(3)).albumType = "1";
		clickRow(lv.getRefreshableView(), 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wechatShareWaitsForItsTemplateAndLeavesTheCachedThumbnailAlone() throws Exception {
		// 连不上服务器: 分享模板没有来, 点微信分享只提示
		APIManager.setBaseUrl("http://127.0.0.1:1/");
		RecipeDetailActivity offline = start(RecipeDetailActivity.class, recipe("8"));
		shareToWeChatFriends(offline, R.id.view_header_mTxtRight_share);
		assertEquals("请默默等待数据加载完毕o(∩_∩)o ", ShadowToast.getTextOfLatestToast());
		// The real test server is restored before the next screens start.
		APIManager.setBaseUrl(server.baseUrl());

		// 缩略图取自共用的图片缓存: 分享过后缓存里的那张仍能用
		int share = R.id.view_header_mTxtRight_share;
		// Each detail kind is shared once, and the thumbnail it used must still be usable in the
		// shared image cache afterwards.
		assertFalse(sharedThumbnail(start(RecipeDetailActivity.class, recipe("8")), share).isRecycled());
		assertFalse(sharedThumbnail(start(VideoRecipeDetailActivity.class, recipe("13")), share).isRecycled());
		assertFalse(sharedThumbnail(start(BaseRecipeDetailActivity.class, recipe("16")), share).isRecycled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoSharedToWeChatCarriesAThumbnailOfTheSdkSize() {
		// Native graphics mode makes drawing and compression real, so the byte size and decoded
		// width below are actual results.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		final IWXAPI wx = app.wxAPI;
		final SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
		// The wrapper records the last request and forwards every call to the original API object,
		// so sharing behaves as before.
		app.wxAPI = new IWXAPI() {
			public boolean registerApp(String appId) { return wx.registerApp(appId); }
			public boolean isWXAppInstalled() { return wx.isWXAppInstalled(); }
			public int getWXAppSupportAPI() { return wx.getWXAppSupportAPI(); }
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return wx.handleIntent(intent, handler); }
			public boolean sendReq(BaseReq req) {
				sent[0] = (SendMessageToWX.Req) req;
				return wx.sendReq(req);
			}
		};
		// A full-screen gradient gives the compressor real content instead of a single flat
		// colour.
		Bitmap photo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 1080, 1920, Color.YELLOW, Color.rgb(120, 60, 20), Shader.TileMode.CLAMP));
		new Canvas(photo).drawPaint(paint);
		WeChatUtil.shareImgToFriend(photo, app);
		// 微信只收 32 KB 以内的缩略图
		byte[] thumb = sent[0].message.thumbData;
		// 32 * 1024 = 32768 bytes; the message reports the actual length when the check fails.
		assertTrue(thumb.length + " bytes", thumb.length <= 32 * 1024);
		// The thumbnail must be scaled to a width of 150 pixels.
		assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
	}

	@Test
	public void unknownRecipeIsReportedAndCannotBeShared() throws Exception {
		RecipeDetailActivity activity = start(RecipeDetailActivity.class, recipe("999"));
		waitForToast("找不到该教程");
		// The template is read reflectively; waiting until it is set makes the share reach the
		// recipe data check instead of the still-loading toast.
		waitFor(() -> field(RecipeDetailActivity.class, activity, "templateContent") != null);
		shareToWeChatFriends(activity, R.id.view_header_mTxtRight_share);
		assertEquals("分享失败,服务器返回数据不全╯﹏╰", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * On failure the message is the whole text found, so the missing part can be seen.
	 */
	private static void assertShows(View view, String... parts) {
		String shown = texts(view);
		for (String part : parts) {
			assertTrue(shown, shown.contains(part));
		}
	}

	/**
	 * Only the most recent toast is compared, so an earlier one with the same text does not count.
	 */
	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The favourite icon of a detail screen opened anew, once its answer came. */
	private static int reopenedHeart(Class<? extends Activity> type, String id, int viewId) throws Exception {
		ImageView heart = (ImageView) start(type, recipe(id)).findViewById(viewId);
		waitFor(() -> heart.isShown());
		return icon(heart);
	}

	/**
	 * Takes the next started intent from the queue, so the same intent cannot be read twice.
	 */
	private static String opened(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static Intent recipe(String id) {
		return new Intent().putExtra("RecipeID", id);
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.view_header_mTxtTitle)).getText().toString();
	}

	private static PullToRefreshListView ptr(Activity activity, int id) {
		return (PullToRefreshListView) activity.findViewById(id);
	}

	/**
	 * Reads the wrapped adapter, so the row index skips header views and counts only recipes.
	 */
	private static String recipeName(PullToRefreshListView lv, int row) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getRefreshableView().getAdapter();
		return ((com.belleto.qihong.pojo.Recipe) adapter.getWrappedAdapter().getItem(row)).recipeName;
	}

	/** Taps the row at a list position (headers count), scrolling it into sight first. */
	private static void clickRow(ListView lv, int position) {
		// Selecting the position scrolls it into view, and the immediate layout creates its child
		// view without waiting for a frame.
		lv.setSelection(position);
		layout(lv);
		// Children are numbered from the first visible position, so position 4 with position 2
		// first visible is child 2.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
	}

	/** Lays the list out again now, as the next frame would. */
	private static void layout(View v) {
		// Measures at exactly the current size and lays out at the same bounds, so only the list's
		// contents are rebuilt.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/**
	 * The page whose left edge equals the pager's scroll offset is the one shown; mid-scroll no
	 * child matches and the assertion fails.
	 */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page in sight");
	}

	private static View ancestor(View view, Class<?> type) {
		// There is no stop condition other than finding the type, so a view without such an
		// ancestor ends in an exception, not null.
		while (!type.isInstance(view)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * The label's text view is found first, then its ItemFilterView container, which is the
	 * clickable item.
	 */
	private static View filterItem(View root, String label) {
		return ancestor(findText(root, label), ItemFilterView.class);
	}

	private static void submitFilter(Activity activity) {
		activity.findViewById(R.id.btnSubmit).performClick();
		// Idles 500 ms so the filtered request is started before the caller waits for rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
