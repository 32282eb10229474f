/*
 * Robolectric tests that drive the comment, reply and baking timer screens as a user would: each
 * test starts a screen from an intent, clicks its views, takes the intent a click starts and opens
 * the next screen with it, and waits for asynchronous loads before it checks toasts, list rows and
 * the '|'-joined texts of views. The timer tests share state through the application object, whose
 * getTime gives the running countdown, and through the window manager, where the floating TimeView
 * is looked up. The helpers at the end find the recipe footer sections, comment list rows and the
 * floating view.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belleto.qihong.activity.baking.TimeActivity;
import com.belleto.qihong.activity.mine.CommentActivity;
import com.belleto.qihong.activity.mine.CommentListActivity;
import com.belleto.qihong.activity.mine.ReplyActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.activity.recipe.AlarmActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.compoment.TimeView;
import com.belleto.qihong.compoment.UserCenterContentView;
import com.belleto.qihong.pojo.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on recipes and users, their replies, and the baking timer with its floating view and alarm.
 */
public class CommentsTimerTest extends AppTestBase {

	// ------------------------------------------------------------ comments

	@Test
	public void commentOnAUsersPageShowsFirstInItsCommentList() throws Exception {
		// Logging in lets the comment be sent; the logged-out refusal is checked in a separate
		// test.
		login("13800000001");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
		open.putExtra("EXTRA_USER_ID", "9");
		open.putExtra("EXTRA_KEY_STRING", "");
		UserCenterActivity center = start(UserCenterActivity.class, open);
		final ViewGroup container = (ViewGroup) center.findViewById(R.id.llContainer);
		// The user center fills its container only after loading, so the test waits for four
		// sections; the fourth one, at index 3, is the comments section.
		waitFor(() -> container.getChildCount() == 4);
		View comments = container.getChildAt(3);
		// The heading counts four comments before this test adds one, which is why the list below
		// has five rows.
		assertTrue(texts(comments).startsWith("相关评论(4)"));

		comments.findViewById(R.id.tvPublish).performClick();
		// The publish click starts the comment screen through an intent; taking that intent from
		// the shadow and starting it keeps the extras that the click put on it.
		Intent write = shadowOf(center).getNextStartedActivity();
		CommentActivity activity = start(CommentActivity.class, write);
		((EditText) activity.findViewById(R.id.etComment)).setText("  ");
		activity.findViewById(R.id.view_header_mBtnRight).performClick();
		// A text of only spaces counts as too short, so the screen is not finished.
		assertEquals("您的评论太短啦", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		((EditText) activity.findViewById(R.id.etComment)).setText("下次还来上课");
		activity.findViewById(R.id.view_header_mBtnRight).performClick();
		// A valid comment finishes the screen at once while the upload goes on; waiting for the
		// loading layout to hide ensures the server has the comment before the list is opened.
		assertTrue(activity.isFinishing());
		final View loading = activity.findViewById(R.id.activity_base_loading_layout);
		waitFor(() -> loading.getVisibility() == View.GONE);

		// 查看评论详情
		comments.findViewById(R.id.tvMore).performClick();
		CommentListActivity list = start(CommentListActivity.class, shadowOf(center).getNextStartedActivity());
		List<String> rows = commentRows(list, 5);
		// Each row reads writer nickname, reply count, time and content; the new comment is first
		// and has no replies yet.
		assertTrue(rows.get(0), rows.get(0).startsWith("小美烘焙|回复(0)|"));
		assertTrue(rows.get(0), rows.get(0).endsWith("|下次还来上课|"));
		// then the others, newest first
		assertTrue(rows.get(1), rows.get(1).endsWith("|2015-05-20 17:00|老师很耐心，课程很棒|"));
		assertTrue(rows.get(4), rows.get(4).endsWith("|环境很好|"));
	}

	/**
	 * Recipe path: comment from the recipe footer, open the comment list, then answer the oldest
	 * comment, whose reply count on the server rises from two to three.
	 */
	@Test
	public void recipeCommentRepliesAreListedAndAnswered() throws Exception {
		User me = login("13800000001");
		// openRecipe returns only once the footer has a comment section, so footerSection below
		// finds it.
		RecipeDetailActivity recipe = openRecipe("1").get();
		View footer = footerSection(recipe, "相关评论(");
		assertTrue(texts(footer), texts(footer).startsWith("相关评论(4)"));
		footer.findViewById(R.id.tvPublish).performClick();
		CommentActivity write = start(CommentActivity.class, shadowOf(recipe).getNextStartedActivity());
		((EditText) write.findViewById(R.id.etComment)).setText("做成功了");
		write.findViewById(R.id.view_header_mBtnRight).performClick();
		final View loading = write.findViewById(R.id.activity_base_loading_layout);
		waitFor(() -> loading.getVisibility() == View.GONE);

		// 查看更多评论 -> 相关评论 -> the oldest comment's 回复(2)
		footer.findViewById(R.id.tvMore).performClick();
		CommentListActivity list = start(CommentListActivity.class, shadowOf(recipe).getNextStartedActivity());
		List<String> rows = commentRows(list, 5);
		// The new comment appears under the logged-in user's nickname, so the expected prefix
		// comes from the returned user and not from a fixed name.
		assertTrue(rows.get(0), rows.get(0).startsWith(me.nickname + "|回复(0)|") && rows.get(0).endsWith("|做成功了|"));
		// Row 4 is the last of five, the oldest comment, which already has two replies.
		assertTrue(rows.get(4), rows.get(4).contains("回复(2)|2015-04-02 10:00|步骤很详细，一次就成功了|"));
		// A fresh row view is built from the adapter; its reply link starts the reply screen for
		// comment id 1.
		View oldest = rowView(list, 4);
		oldest.findViewById(R.id.tvReply).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("EXTRA_KEY_ID"));

		ReplyActivity reply = start(ReplyActivity.class, intent);
		final ListView replies = (ListView) reply.findViewById(R.id.lvComment);
		// The adapter stays null until the replies load, so it is checked for null before its
		// count.
		waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
		assertTrue(texts(replies.getAdapter().getView(0, null, replies)).contains("我也成功了"));
		View business = replies.getAdapter().getView(1, null, replies);
		assertTrue(texts(business).startsWith("麦田烘焙工作室|回复|"));

		// Tapping 回复 on a row mentions its writer; the mention alone is not sent.
		business.findViewById(R.id.tvReply).performClick();
		EditText content = (EditText) reply.findViewById(R.id.etContent);
		// The mention ends in a space so typed text follows it; sending just the mention counts as
		// empty content.
		assertEquals("@麦田烘焙工作室 ", content.getText().toString());
		reply.findViewById(R.id.tvSend).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		// append keeps the mention, so the sent reply is "@麦田烘焙工作室 请问用什么面粉".
		content.append("请问用什么面粉");
		reply.findViewById(R.id.tvSend).performClick();
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// On success the input is cleared and the new reply is listed first under the user's
		// nickname.
		assertEquals("", content.getText().toString());
		String first = texts(replies.getAdapter().getView(0, null, replies));
		assertTrue(first, first.startsWith(me.nickname + "|回复|"));
		assertTrue(first, first.endsWith("|@麦田烘焙工作室 请问用什么面粉|"));

		// The server counts it: the comment list shows 回复(3).
		CommentListActivity again = start(CommentListActivity.class, list.getIntent());
		assertTrue(commentRows(again, 5).get(4).contains("回复(3)"));
	}

	/**
	 * Each block opens a screen with incomplete input: a missing id closes the screen with a
	 * toast, and a missing login gives a refusal without moving on.
	 */
	@Test
	public void commentScreensRejectMissingIdsAndShowServerErrors() throws Exception {
		// No comment: the reply screen closes.
		ReplyActivity reply = start(ReplyActivity.class, new Intent());
		assertEquals("找不到相关回复", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isFinishing());

		Intent noUser = new Intent();
		noUser.putExtra("EXTRA_KEY_STRING", "UserCenterComment");
		// Only create() is run, so the toast and the finishing state show the missing user id is
		// caught while the screen is created.
		CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, noUser).create().get();
		assertEquals("获取userID失败", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());

		// Not logged in: the server refuses the comment and the toast says so.
		Intent write = new Intent();
		write.putExtra("EXTRA_KEY_ID", "1");
		// An id and type 0 are enough to open the comment screen; the refusal comes from the
		// server only after sending.
		write.putExtra("EXTRA_TYPE", "0");
		CommentActivity comment = start(CommentActivity.class, write);
		((EditText) comment.findViewById(R.id.etComment)).setText("好吃");
		comment.findViewById(R.id.view_header_mBtnRight).performClick();
		final View loading = comment.findViewById(R.id.activity_base_loading_layout);
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// Not logged in, a comment's 回复 only says so.
		Intent recipeComments = new Intent();
		recipeComments.putExtra("EXTRA_KEY_STRING", "RecipeDetailComment");
		recipeComments.putExtra("EXTRA_KEY_RECIPE_ID", "8");
		// Recipe 8 is expected to have exactly one comment, and commentRows waits for it before
		// the row is used.
		list = start(CommentListActivity.class, recipeComments);
		commentRows(list, 1);
		rowView(list, 0).findViewById(R.id.tvReply).performClick();
		assertEquals("您还没登录哦,请登录后回复", ShadowToast.getTextOfLatestToast());
		// No reply screen is started while logged out.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ------------------------------------------------------------ timer

	@Test
	public void timerPickedOnARecipeCountsDownInTheFloatingViewWhichStopsIt() throws Exception {
		// The controller is kept so the recipe screen can later be paused and resumed, which
		// brings the floating view back.
		ActivityController<RecipeDetailActivity> controller = openRecipe("1");
		RecipeDetailActivity recipe = controller.get();
		// The header clock opens the time picker; confirming its default selection gives 60
		// seconds.
		recipe.findViewById(R.id.view_header_mTxtRight_edit).performClick();
		Intent pick = shadowOf(recipe).getNextStartedActivity();
		TimeActivity time = start(TimeActivity.class, pick);
		time.findViewById(R.id.tvOk).performClick();
		assertTrue(time.isFinishing());
		assertEquals(60, shadowOf(time).getResultIntent().getIntExtra("time", -1));

		// Sending the picker's result back to the recipe starts the countdown; a first tick may
		// already have passed, so 01:00 and 00:59 are both accepted.
		shadowOf(recipe).receiveResult(pick, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		final MyApplication app = (MyApplication) recipe.getApplication();
		waitFor(() -> timeView() != null && texts(timeView()).matches("(01:00|00:59)\\|"));

		// Home hides the view; back on a screen it shows again.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		home.putExtra("reason", "homekey");
		app.sendBroadcast(home);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(timeView());
		controller.pause().resume();
		TimeView view = timeView();
		assertNotNull(view);

		// Held over 200 ms and dragged 30 px down, the view follows the finger (the press point counts 22 px
		// higher); here no status bar lies above the window.
		shadowOf(Looper.getMainLooper()).idle();
		// The view sits in the window by its layout params, so params.y is its vertical position
		// and changes as it is dragged.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		int top = params.y;
		long at = SystemClock.uptimeMillis();
		MotionEvent press = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, top + 20, 0);
		// The event is made at raw y top+20 and then shifted by -top, so the local y is 20 while
		// the raw y stays top+20, as for a view placed at window y top.
		press.offsetLocation(0, -top);
		view.dispatchTouchEvent(press);
		Thread.sleep(250);
		MotionEvent drag = MotionEvent.obtain(at, at + 250, MotionEvent.ACTION_MOVE, 5, top + 50, 0);
		drag.offsetLocation(0, -top);
		view.dispatchTouchEvent(drag);
		// Worked: the raw y moves from top+20 to top+50, 30 px down, plus the 22 px press offset,
		// so params.y ends at top+52.
		assertEquals(top + 30 + 22, params.y);

		// Tapping the floating view asks whether to stop; yes stops the timer.
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time, with no move between, count as a tap, which
		// opens the stop dialog.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消当前计时？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming sets the application's time to zero and removes the floating view.
		assertEquals(0, app.getTime());
		assertNull(timeView());
	}

	/**
	 * Checks that a zero selection is refused, cancel returns 0, turning the hours wheel leaves
	 * the minutes as they were, and the clock offers to cancel a running timer.
	 */
	@Test
	public void pickerRejectsNoTimeAndTheClockOffersToCancelARunningTimer() throws Exception {
		RecipeDetailActivity recipe = openRecipe("1").get();
		View clock = recipe.findViewById(R.id.view_header_mTxtRight_edit);
		clock.performClick();
		Intent pick = shadowOf(recipe).getNextStartedActivity();
		TimeActivity time = start(TimeActivity.class, pick);
		((WheelView) time.findViewById(R.id.wvChildren)).setCurrentItem(0);
		time.findViewById(R.id.tvOk).performClick();
		assertEquals("请选择定时时间", ShadowToast.getTextOfLatestToast());
		assertFalse(time.isFinishing());
		time.findViewById(R.id.tvCancel).performClick();
		// Cancel still sets a result, with time 0.
		assertEquals(0, shadowOf(time).getResultIntent().getIntExtra("time", -1));

		// 30 分, 小时转到 1 再转回 0: 仍是 30 分
		time = start(TimeActivity.class, pick);
		WheelView hours = (WheelView) time.findViewById(R.id.wvParent);
		((WheelView) time.findViewById(R.id.wvChildren)).setCurrentItem(30);
		hours.setCurrentItem(1);
		hours.setCurrentItem(0);
		time.findViewById(R.id.tvOk).performClick();
		// Worked: 0 hours and 30 minutes give 0 * 3600 + 30 * 60 = 1800 seconds.
		assertEquals(1800, shadowOf(time).getResultIntent().getIntExtra("time", -1));

		Intent result = new Intent();
		result.putExtra("time", 300);
		// A 300-second result is delivered straight to the recipe, so the view shows 05:00 or
		// 04:59.
		shadowOf(recipe).receiveResult(pick, Activity.RESULT_OK, result);
		final MyApplication app = (MyApplication) recipe.getApplication();
		waitFor(() -> timeView() != null && texts(timeView()).matches("0(5:00|4:59)\\|"));

		// With a timer running the clock opens no picker but asks to cancel it.
		clock.performClick();
		// With a timer running, the clock starts no picker.
		assertNull(shadowOf(recipe).getNextStartedActivity());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前已有一个计时正在进行，是否取消该计时？", shadowOf(dialog).getMessage().toString());
		Button cancel = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// The dialog's positive button is labelled 取消 and stops the timer.
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.getTime());
		assertNull(timeView());
	}

	@Test
	public void timerEndOpensTheAlarmWhichPlaysUntilClosed() throws Exception {
		// Every source gets default media info, so the shadow player can prepare and play the
		// alarm sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		RecipeDetailActivity recipe = openRecipe("1").get();
		recipe.findViewById(R.id.view_header_mTxtRight_edit).performClick();
		Intent result = new Intent();
		// A 2-second timer runs out within the wait; the view first shows 00:02 or 00:01.
		result.putExtra("time", 2);
		shadowOf(recipe).receiveResult(shadowOf(recipe).getNextStartedActivity(), Activity.RESULT_OK, result);
		final MyApplication app = (MyApplication) recipe.getApplication();
		waitFor(() -> timeView() != null && texts(timeView()).matches("00:0[12]\\|"));

		// The end shows as the application starting an activity; peek leaves that intent queued
		// for getNextStartedActivity below.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(0, app.getTime());
		assertNull(timeView());
		// A wake lock is held once the timer has ended.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
		// setup takes the alarm screen through create, start and resume, so the sound is already
		// playing when checked.
		ActivityController<AlarmActivity> alarmController = Robolectric.buildActivity(AlarmActivity.class, alarm).setup();
		AlarmActivity activity = alarmController.get();
		assertEquals(R.raw.alarm, shadowOf(activity.player).getSourceResId());
		assertTrue(activity.player.isPlaying());
		assertTrue(activity.player.isLooping());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("时间到啦!", shadowOf(dialog).getTitle().toString());
		// The negative button closes the alarm: playback stops and the screen finishes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.player.isPlaying());
		assertTrue(activity.isFinishing());
		// 闹钟界面关了, 屏幕不再常亮
		alarmController.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// ------------------------------------------------------------ helpers

	private static ActivityController<RecipeDetailActivity> openRecipe(String id) throws Exception {
		// Builds and sets up the recipe screen, then waits until its footer has a comment section;
		// the controller is returned so callers can drive the lifecycle.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
		intent.putExtra("RecipeID", id);
		ActivityController<RecipeDetailActivity> controller = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup();
		final RecipeDetailActivity recipe = controller.get();
		waitFor(() -> footerSection(recipe, "相关评论(") != null);
		return controller;
	}

	/** The footer section of the recipe screen whose title starts with the given text. */
	private static View footerSection(RecipeDetailActivity recipe, String title) {
		ListView list = (ListView) recipe.findViewById(R.id.lvRecipe);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last adapter position, since a HeaderViewListAdapter counts headers
		// and footers, and a fresh view is built for it.
		ViewGroup footer = (ViewGroup) adapter.getView(adapter.getCount() - 1, null, list);
		ViewGroup container = (ViewGroup) footer.findViewById(R.id.llContainer);
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			// Only UserCenterContentView children are matched, by the start of their text; null
			// when none matches yet, which openRecipe polls for.
			if (child instanceof UserCenterContentView && texts(child).startsWith(title)) {
				return child;
			}
		}
		return null;
	}

	/** Waits for the comment list to show count rows and returns their texts. */
	private static List<String> commentRows(CommentListActivity list, final int count) throws Exception {
		final ListView view = ((PullToRefreshListView) list.findViewById(R.id.lvBarking)).getRefreshableView();
		// The rows are read only once the wanted count is on screen, so a slow load is waited out
		// and not read half-filled.
		waitFor(() -> rows(view) == count);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			rows.add(texts(rowView(list, i)));
		}
		return rows;
	}

	private static View rowView(CommentListActivity list, int row) {
		ListView view = ((PullToRefreshListView) list.findViewById(R.id.lvBarking)).getRefreshableView();
		// Positions start after the list's headers, so row 0 is the first comment.
		return view.getAdapter().getView(view.getHeaderViewsCount() + row, null, view);
	}

	/** The floating time view, if one is shown. */
	private static TimeView timeView() {
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The shadow window manager keeps the views added to the window, so the floating view is
		// found there; null means it is hidden or removed.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			if (view instanceof TimeView) {
				return (TimeView) view;
			}
		}
		return null;
	}
}
