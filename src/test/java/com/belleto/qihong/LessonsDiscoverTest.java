/*
 * Robolectric tests for the discover tab's merchant list, lesson categories, lesson albums from
 * the recommend tab, lesson lists of a category or user, lesson detail and nearby lessons. Each
 * test sets or fakes a location where needed, starts a screen, pulls or clicks, and then checks
 * the adapter items of the given class, the intent the click started, or the latest toast. Small
 * helpers pick data rows by type, find a position or a row, and join a screen's texts for
 * substring checks. The tall screen qualifier keeps every row of these short lists laid out, so
 * text searches find them.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.course.LessonCategoryActivity;
import com.belleto.qihong.activity.course.LessonDetailActivity;
import com.belleto.qihong.activity.course.LessonListActivity;
import com.belleto.qihong.activity.course.LessonNearbyActivity;
import com.belleto.qihong.activity.course.LessonRecommendActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.activity.recipe.AlbumActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.pojo.OrganizationList;
import com.belleto.qihong.pojo.Recommend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screen is tall enough that every row of these short lists is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
public class LessonsDiscoverTest extends AppTestBase {

	/** The rows of a list that hold data of the given class, in order (headers skipped). */
	private static <T> java.util.List<T> rows(ListView list, Class<T> type) {
		// Items are filtered by class so header and footer positions, whose items are of other
		// types, drop out; a null adapter gives an empty list.
		java.util.List<T> out = new java.util.ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				out.add(type.cast(adapter.getItem(i)));
			}
		}
		return out;
	}

	private static int positionOf(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared by identity, so the item must come from this same adapter; -1
			// when it is absent.
			if (list.getAdapter().getItem(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/** The list's row that shows the text. */
	private static View rowOf(ListView list, String text) {
		View row = findText(list, text);
		// Climbs from the text's view to the list's direct child, the row the list treats as an
		// item.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		return row;
	}

	private static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static String names(java.util.List<OrganizationList.Merchant> merchants) {
		StringBuilder sb = new StringBuilder();
		for (OrganizationList.Merchant m : merchants) {
			// Each name is followed by a comma, so the result is "a,b," with a trailing comma, as
			// the expected strings are written.
			sb.append(m.userName).append(',');
		}
		return sb.toString();
	}

	private MainActivity openDiscoverTab() throws Exception {
		// A device fix is set first so the discover request carries a position; the latitude wait
		// makes sure it is stored before the tab opens.
		deviceAt(31.196, 121.438);
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> !LocationManager.getInstance().getLocationLatitude().isEmpty());
		main.findViewById(R.id.tvDiscover).performClick();
		// The list view exists only after the tab is shown, so it is checked before its rows.
		waitFor(() -> main.findViewById(R.id.lvDiscover) != null
				&& rows(lvDiscover(main), OrganizationList.Merchant.class).size() == 4);
		return main;
	}

	private static ListView lvDiscover(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.lvDiscover)).getRefreshableView();
	}

	@Test
	public void discoverListsMerchantsNearestFirstAndPullUpAddsOnlyTheNextPage() throws Exception {
		// 还没定到位: 提示, 不发请求; 下拉时再定位, 之后的下拉用这次的位置
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.tvDiscover).performClick();
		waitFor(() -> "定位未完成，请稍后刷新重试( ^_^ )!".equals(ShadowToast.getTextOfLatestToast()));
		View discover = main.getSupportFragmentManager().findFragmentByTag("Discover").getView();
		// No request is sent without a fix, so the loading layout is hidden.
		assertEquals(View.GONE, discover.findViewById(R.id.fragment_base_loading_layout).getVisibility());
		final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lvDiscover);
		deviceAt(31.196, 121.438);
		// The first pull comes before the fix is stored and only starts locating; the second,
		// after the wait, sends the request.
		pull(ptr, false);
		waitFor(() -> !LocationManager.getInstance().getLocationLatitude().isEmpty());
		pull(ptr, false);
		final ListView list = lvDiscover(main);
		waitFor(() -> rows(list, OrganizationList.Merchant.class).size() == 4);
		// The order is by distance from 31.196, 121.438, the point set above.
		String nearestFirst = "麦田烘焙工作室,麦香烘焙学校,杭州甜心烘焙坊,北京焙思烘焙教室,";
		assertEquals(nearestFirst, names(rows(list, OrganizationList.Merchant.class)));
		assertTrue(screen(main).contains("麦田烘焙工作室|"));

		// All four fit on the first page of five: a pull-up finds no more and repeats none.
		pull(ptr, true);
		// The loading text shows while the pull-up runs and is gone once it ends.
		assertTrue(texts(ptr).contains("正在加载"));
		waitFor(() -> !texts(ptr).contains("正在加载"));
		assertEquals(nearestFirst, names(rows(list, OrganizationList.Merchant.class)));

		// A pull-down starts over from the first page.
		pull(ptr, false);
		assertTrue(texts(ptr).contains("正在刷新"));
		waitFor(() -> !texts(ptr).contains("正在刷新"));
		assertEquals(nearestFirst, names(rows(list, OrganizationList.Merchant.class)));
	}

	@Test
	public void tappingAMerchantOpensItsUserCenter() throws Exception {
		MainActivity main = openDiscoverTab();
		rowOf(lvDiscover(main), "麦田烘焙工作室").performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
		// The merchant row passes its user id, 9, to the user center, which then shows the
		// merchant's address.
		assertEquals("9", next.getStringExtra("EXTRA_USER_ID"));
		final UserCenterActivity center = start(UserCenterActivity.class, next);
		waitFor(() -> screen(center).contains("漕溪北路88号"));
	}

	@Test
	public void lessonCategoriesOpenRecipeListsAndOfflinePackages() throws Exception {
		final LessonCategoryActivity activity = start(LessonCategoryActivity.class, new Intent());
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.eListView);
		waitFor(() -> list.getExpandableListAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = screen(activity);
		assertTrue(shown, shown.contains("教程分类|"));
		assertTrue(shown, shown.contains("图文教程|面包|"));
		assertTrue(shown, shown.contains("线下课程|周末体验课|零基础也能上手 · 3门课程|专业进阶课|"));

		((View) findText(list, "蛋糕").getParent()).performClick();
		Intent recipes = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecipeListActivity.class.getName(), recipes.getComponent().getClassName());
		assertEquals("2", recipes.getStringExtra("RecipeCategoryId"));
		assertEquals("0", recipes.getStringExtra("RecipeCategoryType"));
		// The category id, type and title are all passed on to the recipe list.
		assertEquals("蛋糕", recipes.getStringExtra("RecipeCategoryTitle"));

		// The header row is the album list.
		rowOf(list, "专辑").performClick();
		assertEquals(AlbumActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// An offline category opens the nearby offline lessons.
		((View) findText(list, "周末体验课").getParent()).performClick();
		assertEquals(LessonNearbyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// 一个线下分类的课程 (分类号与类型, 如同其他列表所收)
		Intent offline = new Intent().putExtra("RecipeCategoryId", "8").putExtra("RecipeCategoryType", "3");
		LessonRecommendActivity lessons = start(LessonRecommendActivity.class, offline);
		PullToRefreshListView lv = (PullToRefreshListView) lessons.findViewById(R.id.listView);
		// Category 8 of type 3 is expected to hold three lessons, the first being the weekend
		// toast class.
		waitFor(() -> rows(lv) == 3);
		assertEquals("周末吐司体验课", rows(lv.getRefreshableView(), Lesson.class).get(0).lessonName);
		// 只给专辑号也行: 那个课程专辑的课程
		LessonRecommendActivity album = start(LessonRecommendActivity.class, new Intent().putExtra("RecipeCategoryId", "4"));
		PullToRefreshListView albumLessons = (PullToRefreshListView) album.findViewById(R.id.listView);
		waitFor(() -> rows(albumLessons) == 4);
	}

	@Test
	public void recommendTabLessonAlbumOpensItsLessonList() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		final ListView home = ((PullToRefreshListView) main.findViewById(R.id.lvRecommend)).getRefreshableView();
		// The home list loads asynchronously, so the rows are read only once any recommend item is
		// present.
		waitFor(() -> !rows(home, Recommend.class).isEmpty());
		Recommend lessonAlbum = null;
		for (Recommend r : rows(home, Recommend.class)) {
			// Type "2" marks a lesson album; when several match, the last one is used.
			if (r.recommendType.equals("2")) {
				lessonAlbum = r;
			}
		}
		// The item click uses the item's adapter position, which already counts header rows.
		home.performItemClick(null, positionOf(home, lessonAlbum), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LessonListActivity.class.getName(), next.getComponent().getClassName());

		final LessonListActivity activity = start(LessonListActivity.class, next);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lvDiscover)).getRefreshableView();
		// The album is expected to hold four lessons.
		waitFor(() -> rows(list, Lesson.class).size() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = screen(activity);
		assertTrue(shown, shown.contains("上海周末烘焙课|"));
		assertTrue(shown, shown.contains("周末吐司体验课|"));
		assertTrue(shown, shown.contains("蛋挞与挞派|"));
		assertTrue(shown, shown.contains("麦香烘焙学校|"));
		// The second lesson is tapped, and its own id must be the one passed to the detail screen.
		Lesson lesson = rows(list, Lesson.class).get(1);
		list.performItemClick(null, positionOf(list, lesson), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(lesson.lessonID, detail.getStringExtra("EXTRA_KEY_LESSON_ID"));
	}

	@Test
	public void lessonListOfAUserAndItsMissingOrUnknownIds() throws Exception {
		// The user center's "more lessons" entry: the lessons that merchant gives.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class);
		intent.putExtra("EXTRA_KEY_STRING", "EXTRA_USERCENTER");
		intent.putExtra("EXTRA_USER_ID", "10");
		final LessonListActivity activity = start(LessonListActivity.class, intent);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lvDiscover)).getRefreshableView();
		// Merchant 10 is expected to give two lessons, in this order.
		waitFor(() -> rows(list, Lesson.class).size() == 2);
		assertEquals("亲子饼干课", rows(list, Lesson.class).get(0).lessonName);
		assertEquals("蛋挞与挞派", rows(list, Lesson.class).get(1).lessonName);

		// The same intent with unknown user 99 leads to the server's "user does not exist" toast.
		intent.putExtra("EXTRA_USER_ID", "99");
		start(LessonListActivity.class, intent);
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		Intent noId = new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class);
		noId.putExtra("EXTRA_KEY_STRING", "EXTRA_RECOMMEND");
		noId.putExtra("RecipeCategoryType", "2");
		// Without a category id, the recommend list cannot load and finishes at once.
		assertTrue(start(LessonListActivity.class, noId).isFinishing());
		assertEquals("获取数据失败●︿●", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lessonDetailShowsTheLessonDialsItsPhoneAndOpensItsRecipe() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class);
		intent.putExtra("EXTRA_KEY_LESSON_ID", "1");
		final LessonDetailActivity activity = start(LessonDetailActivity.class, intent);
		waitFor(() -> screen(activity).contains("周末吐司体验课课程详情|"));
		String shown = screen(activity);
		// One substring fixes the order of time, address, merchant and teacher on the screen.
		assertTrue(shown, shown.contains("每周六 14:00-17:00|上海市徐汇区漕溪北路88号|麦田烘焙工作室|王老师|"));
		assertTrue(shown, shown.contains("021-64000001|"));

		activity.findViewById(R.id.ivPhone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone icon dials, not calls: ACTION_DIAL with the number as a tel: URI.
		assertEquals("tel:021-64000001", dial.getDataString());

		activity.findViewById(R.id.llRecipe).performClick();
		Intent recipe = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecipeDetailActivity.class.getName(), recipe.getComponent().getClassName());
		// The lesson's recipe link opens recipe 1.
		assertEquals("1", recipe.getStringExtra("RecipeID"));

		// Lesson 99 does not exist, so the detail screen shows a toast and keeps no lesson to act
		// on.
		intent.putExtra("EXTRA_KEY_LESSON_ID", "99");
		LessonDetailActivity missing = start(LessonDetailActivity.class, intent);
		waitFor(() -> "找不到该课程".equals(ShadowToast.getTextOfLatestToast()));
		// 没有课程: 电话和食谱都点不开
		missing.findViewById(R.id.llRecipe).performClick();
		missing.findViewById(R.id.ivPhone).performClick();
		assertNull(shadowOf(missing).getNextStartedActivity());
		// With no lesson id at all, the screen finishes right away.
		assertTrue(start(LessonDetailActivity.class, new Intent()).isFinishing());
		assertEquals("LessonId为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyLessonsNeedAFixAndComeNearestFirst() throws Exception {
		final LessonNearbyActivity activity = start(LessonNearbyActivity.class, new Intent());
		// Without a fix, opening the screen only shows a toast.
		assertEquals("暂时还没定到位，请稍后再来~~", ShadowToast.getTextOfLatestToast());

		// The position is put straight into LocationManager, and the pull-down then loads lessons
		// for it.
		LocationManager.getInstance().setLocationLatitude(30.27);
		LocationManager.getInstance().setLocationLongitude(120.14);
		final PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lvBarking);
		pull(ptr, false);
		// Six lessons come back, ordered by distance from 30.27, 120.14, nearest first.
		waitFor(() -> rows(ptr.getRefreshableView(), Lesson.class).size() == 6);
		assertEquals("马卡龙体验课", rows(ptr.getRefreshableView(), Lesson.class).get(0).lessonName);
		assertEquals("法式面包专业课", rows(ptr.getRefreshableView(), Lesson.class).get(5).lessonName);
		shadowOf(Looper.getMainLooper()).idle();
		// A nearby row shows the lesson's address.
		assertTrue(screen(activity), screen(activity).contains("杭州市西湖区文三路200号|"));
	}
}
