/*
 * Robolectric tests that drive the baking-record screens from end to end: the paged list of a
 * user's records, the record detail, the editor with its text, photo and comment sub-screens,
 * publishing a record to the circle, and the share-template screens. Each test starts activities
 * from intents and reads the intent each one launches through shadowOf. Results are handed back to
 * the caller with receiveResult, because one shadowed activity's finish is not delivered to
 * another. Server state is then read back through the APIManager singleton. The login, the
 * LocationManager values and the latest toast or dialog are process-wide, so each test sets them
 * before the screens that read them.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.belleto.qihong.activity.baking.BakeActivity;
import com.belleto.qihong.activity.baking.BakingRecordActivity;
import com.belleto.qihong.activity.baking.BakingRecordListActivity;
import com.belleto.qihong.activity.baking.MoreBakingRecordActivity;
import com.belleto.qihong.activity.baking.ShareBakeActivity;
import com.belleto.qihong.activity.baking.SharePreviewBakeActivity;
import com.belleto.qihong.activity.discover.BakingDetailActivity;
import com.belleto.qihong.activity.mine.AddCommentActivity;
import com.belleto.qihong.activity.mine.AddPhotoActivity;
import com.belleto.qihong.activity.mine.AddTextActivity;
import com.belleto.qihong.activity.mine.BakingEditActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.BakingDetailFootListView;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.BakeRecordList;
import com.belleto.qihong.pojo.CircleList;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.Record;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.pojo.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class BakingRecordsTest extends AppTestBase {

	/**
	 * Fetches one record's detail through the API. The one-slot array lets the callback lambda
	 * store a value while the local stays effectively final. The error callback does nothing, so
	 * after a failed request the slot stays null and the wait does not end on an error.
	 */
	private RecordDetail getRecord(String id) throws Exception {
		final RecordDetail[] out = new RecordDetail[1];
		Hashtable<String, String> p = new Hashtable<>();
		p.put("RecordID", id);
		APIManager.getInstance(RuntimeEnvironment.getApplication()).getRecord(p, e -> { }, r -> out[0] = r);
		waitFor(() -> out[0] != null);
		return out[0];
	}

	/** The records list as the Mine tab ("MineFragment") or the publish popup ("EXTRA_PUBLISH_BAKING_RECORD") opens it. */
	private static BakingRecordActivity myRecords(User user, String from) {
		// The user id comes from the logged-in User, so the list shows that user's own records.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BakingRecordActivity.class);
		intent.putExtra("EXTRA_KEY_STRING", from);
		intent.putExtra("EXTRA_USER_ID", user.userID);
		return start(BakingRecordActivity.class, intent);
	}

	private static void saveTitleIcon(Activity a) {
		// The editor screens save from the right-hand header button, so clicking it runs their
		// save path.
		a.findViewById(R.id.view_header_mBtnRight).performClick();
	}

	/**
	 * Depth-first search for the first view with the given id whose own visibility and every
	 * ancestor's, up to v, is VISIBLE. A hidden container hides its whole subtree: a visible row
	 * holding the button inside a GONE layout gives null, which is what the recipe test polls on.
	 */
	private static View visible(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = visible(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void myRecordsPageOnPullUpAndOpenTheDetail() throws Exception {
		User user = login("13800000001");
		BakingRecordActivity a = myRecords(user, "MineFragment");
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lvBarking);
		final ListView list = ptr.getRefreshableView();
		// The first page fills five rows.
		waitFor(() -> rows(list) == 5);
		assertTrue(texts(list), texts(list).startsWith("我烘焙了「北海道中种吐司」|2015-05-26 08:00|"));
		// Pulling up loads the next page and appends it: five plus two gives seven.
		pull(ptr, true);
		waitFor(() -> rows(list) == 7);
		// The item is looked up by list position, so the header count is added; position header+6
		// is the seventh and last row, record "1".
		assertEquals("1", ((BakeRecord) list.getAdapter().getItem(list.getHeaderViewsCount() + 6)).recordID);

		// The fourth data row (header+3) opens the detail of record "4"; it is started for a
		// result so the list can react to what the detail returns.
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("4", next.getStringExtra("EXTRA_KEY_ID"));
		BakingDetailActivity detail = start(BakingDetailActivity.class, next);
		final ListView lv = (ListView) detail.findViewById(R.id.lvDetail);
		waitFor(() -> texts(lv).contains("自己配的杂粮面包。"));
		assertTrue(texts(lv), texts(lv).startsWith("我烘焙了自定义配方|烘焙教程：自定义配方|2015-05-18 09:00|自己配的杂粮面包。|2015-05-18 11:00|"));
		assertBelowTitleBar(detail, lv);
		// The owner of the record sees the edit action in the header.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.view_header_mTxtRight_edit).getVisibility());
		// 没有评分的完成区: 星级空着
		Record unrated = new Record();
		// A Record built by hand with an empty rank checks that the finish footer shows zero stars
		// instead of failing on the empty rank.
		unrated.recordRank = "";
		BakingDetailFootListView foot = new BakingDetailFootListView(detail);
		foot.setFootData(unrated);
		assertEquals(0f, ((RatingBar) foot.findViewById(R.id.rbComment)).getRating(), 0f);
	}

	@Test
	public void startRecordFromRecipeThenAddTextAndFinishWithComment() throws Exception {
		login("13800000005");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
		intent.putExtra("RecipeID", "3");
		RecipeDetailActivity recipe = start(RecipeDetailActivity.class, intent);
		final ListView lvRecipe = (ListView) recipe.findViewById(R.id.lvRecipe);
		final ListAdapter ad = lvRecipe.getAdapter();
		waitFor(() -> visible(ad.getView(ad.getCount() - 1, null, lvRecipe), R.id.tvUploadRecord) != null);
		visible(ad.getView(ad.getCount() - 1, null, lvRecipe), R.id.tvUploadRecord).performClick();
		Intent edit = shadowOf(recipe).getNextStartedActivity();
		assertEquals(BakingEditActivity.class.getName(), edit.getComponent().getClassName());

		// Built as a controller rather than started, so the test can pause and resume it later to
		// make the editor reload.
		ActivityController<BakingEditActivity> c = Robolectric.buildActivity(BakingEditActivity.class, edit).setup();
		BakingEditActivity e = c.get();
		final ListView lv = (ListView) e.findViewById(R.id.lvBakingEdit);
		waitFor(() -> texts(lv).contains("我烘焙了「全麦吐司」"));

		e.findViewById(R.id.llSendText).performClick();
		// Starting the text screen by hand from the editor's launched intent stands in for the
		// real transition.
		AddTextActivity text = start(AddTextActivity.class, shadowOf(e).getNextStartedActivityForResult().intent);
		((EditText) text.findViewById(R.id.etContent)).setText("全麦粉吸水多，多加了水。");
		saveTitleIcon(text);
		waitFor(text::isFinishing);
		// The text screen's result is not passed back, so a pause and resume is what makes the
		// editor reload and show the new text.
		c.pause().resume();
		waitFor(() -> texts(lv).contains("全麦粉吸水多，多加了水。"));

		e.findViewById(R.id.llSendComment).performClick();
		Intent commentIntent = shadowOf(e).getNextStartedActivityForResult().intent;
		AddCommentActivity comment = start(AddCommentActivity.class, commentIntent);
		((EditText) comment.findViewById(R.id.etContent)).setText("好吃");
		saveTitleIcon(comment);
		// A two-character review with no rating is rejected with a toast and the screen stays
		// open.
		assertEquals("您写的评价太短啦", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.rbComment)).setRating(4.5f);
		((EditText) comment.findViewById(R.id.etContent)).setText("很香，下次少放点糖。");
		saveTitleIcon(comment);
		// A valid review first raises a confirmation dialog; its positive button is what saves.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the main looper runs the work posted by the dialog click before finishing and
		// the result code are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(comment.isFinishing());
		assertEquals(1003, shadowOf(comment).getResultCode());
		// Result 1003 from the comment screen, passed back by hand, makes the editor finish too.
		shadowOf(e).receiveResult(commentIntent, 1003, shadowOf(comment).getResultIntent());
		assertTrue(e.isFinishing());

		// The record is finished and rated: read back through the recipe's records.
		Hashtable<String, String> p = new Hashtable<>();
		p.put("RecipeID", "3");
		final BakeRecordList[] out = new BakeRecordList[1];
		APIManager.getInstance(e).listRecord(p, err -> { }, r -> out[0] = r);
		waitFor(() -> out[0] != null);
		// Recipe 3 has exactly one record at this point, the one just created.
		assertEquals(1, out[0].recordList.size());
		RecordDetail saved = getRecord(out[0].recordList.get(0).recordID);
		assertEquals("1", saved.titleArea.recordState);
		// The rank is stored as twice the star rating: 4.5 stars come back as 9.0.
		assertEquals(9.0, Double.parseDouble(saved.finishArea.recordRank), 0.0);
		assertEquals("很香，下次少放点糖。", saved.finishArea.recordReview);
		// The added text is the first entry of the record's content list.
		assertEquals("全麦粉吸水多，多加了水。", saved.recordList.get(0).recordText);
	}

	@Test
	public void moreRecordsOfAUserPageOnPullUp() throws Exception {
		// The user-center variant of the list, opened without a login, for user "1".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreBakingRecordActivity.class);
		intent.putExtra("EXTRA_KEY_STRING", "UserCenter");
		intent.putExtra("EXTRA_USER_ID", "1");
		MoreBakingRecordActivity a = start(MoreBakingRecordActivity.class, intent);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lvMoreBarking);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 5);
		assertTrue(texts(list), texts(list).startsWith("小美烘焙|2015-05-26 08:00|北海道中种吐司|"));
		pull(ptr, true);
		waitFor(() -> rows(list) == 7);
		// Draining the looper and counting again checks that no further page was appended after
		// the seventh row arrived.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, rows(list));
		assertEquals("1", ((BakeRecord) list.getAdapter().getItem(list.getHeaderViewsCount() + 6)).recordID);
	}

	@Test
	public void deleteFromTheDetailsEditorRemovesTheRecordFromMyList() throws Exception {
		// This account has exactly one record (record "8"), so its list shows one row.
		User user = login("13800000002");
		BakingRecordActivity a = myRecords(user, "MineFragment");
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lvBarking)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent toDetail = shadowOf(a).getNextStartedActivityForResult().intent;
		BakingDetailActivity detail = start(BakingDetailActivity.class, toDetail);
		waitFor(() -> detail.findViewById(R.id.view_header_mTxtRight_edit).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.view_header_mTxtRight_edit).performClick();
		Intent toEdit = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The detail passes the record's recipe id, "5", on to the editor.
		assertEquals("5", toEdit.getStringExtra("EXTRA_KEY_RECIPE_ID"));
		BakingEditActivity edit = start(BakingEditActivity.class, toEdit);
		final ListView lv = (ListView) edit.findViewById(R.id.lvBakingEdit);
		waitFor(() -> texts(lv).contains("割包开得很漂亮。"));

		edit.findViewById(R.id.view_header_mTxtRight_share).performClick();
		// In the editor, the right header action asks for confirmation; confirming deletes the
		// record.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(edit::isFinishing);
		// 1005 is the editor's result for a deletion.
		assertEquals(1005, shadowOf(edit).getResultCode());
		shadowOf(detail).receiveResult(toEdit, 1005, null);
		assertTrue(detail.isFinishing());
		// The chain of results runs editor → detail → list: the detail finishes on 1005 and its
		// own result, forwarded to the list, removes the row, leaving 0.
		shadowOf(a).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(0, rows(list));

		RecordDetail gone = getRecord("8");
		// The server now answers with result "0" for the deleted record.
		assertEquals("0", gone.result);
	}

	@Test
	public void editorReplacesATextAreaAndAddsAnUploadedPhoto() throws Exception {
		login("13800000004");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BakingEditActivity.class);
		intent.putExtra("EXTRA_KEY_RECORD_ID", "11");
		intent.putExtra("EXTRA_KEY_RECORD_TYPE", "3");
		ActivityController<BakingEditActivity> c = Robolectric.buildActivity(BakingEditActivity.class, intent).setup();
		BakingEditActivity e = c.get();
		final ListView lv = (ListView) e.findViewById(R.id.lvBakingEdit);
		// Record 11 of type 3 starts with a single content row.
		waitFor(() -> rows(lv) == 1);
		// Position 1 is passed as is, with no header offset added, and opens the text screen for
		// that row, prefilled with its text.
		lv.performItemClick(null, 1, 0);
		AddTextActivity text = start(AddTextActivity.class, shadowOf(e).getNextStartedActivityForResult().intent);
		EditText et = (EditText) text.findViewById(R.id.etContent);
		assertEquals("第一次揉面，手好酸。", et.getText().toString());
		et.setText("第一次揉面，揉了二十分钟。");
		saveTitleIcon(text);
		waitFor(text::isFinishing);

		e.findViewById(R.id.llSendPhoto).performClick();
		AddPhotoActivity photo = start(AddPhotoActivity.class, shadowOf(e).getNextStartedActivityForResult().intent);
		saveTitleIcon(photo);
		// Saving the photo screen before any picture is chosen gives a toast and does nothing
		// else.
		assertEquals("请先添加图片", ShadowToast.getTextOfLatestToast());
		photo.findViewById(R.id.rlAddPhoto).performClick();
		// Item 1 of the chooser dialog starts a content pick, which the next two lines check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = File.createTempFile("dough", ".png");
		// An 8x8 PNG written with ImageIO is handed back as a file URI, as if it had been picked.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The chooser's progress dialog gives way to the upload's loading view, which goes when the upload answered.
		final android.app.Dialog progress = ShadowDialog.getLatestDialog();
		final View loading = photo.findViewById(R.id.activity_base_loading_layout);
		waitFor(() -> !progress.isShowing() && loading.getVisibility() != View.VISIBLE);
		((EditText) photo.findViewById(R.id.etPhotoDesc)).setText("揉好的面团");
		saveTitleIcon(photo);
		waitFor(photo::isFinishing);
		// As with the text, only a resume makes the editor reload; the list then holds the text
		// and the photo.
		c.pause().resume();
		waitFor(() -> rows(lv) == 2);

		RecordDetail saved = getRecord("11");
		assertEquals(2, saved.recordList.size());
		assertEquals("第一次揉面，揉了二十分钟。", saved.recordList.get(0).recordText);
		assertEquals("揉好的面团", saved.recordList.get(1).recordText);
		// The uploaded picture's path contains "/upload/", so the photo reached the server before
		// the record was saved.
		assertTrue(saved.recordList.get(1).recordPic, saved.recordList.get(1).recordPic.contains("/upload/"));
	}

	@Test
	public void publishingARecordPostsItToTheCircle() throws Exception {
		User user = login("13800000006");
		// The location is set on the singleton before the list opens, so the published moment
		// carries it.
		LocationManager.getInstance().setLocationLatitude(31.23);
		LocationManager.getInstance().setLocationLongitude(121.47);
		LocationManager.getInstance().setLocationCity("上海");
		// Opened with the publish marker, a tap on a row publishes that record and closes the list
		// instead of opening its detail.
		BakingRecordActivity a = myRecords(user, "EXTRA_PUBLISH_BAKING_RECORD");
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lvBarking)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		waitFor(a::isFinishing);
		assertEquals("烘焙记录发布成功o(∩_∩)o ", ShadowToast.getTextOfLatestToast());

		final CircleList[] out = new CircleList[1];
		APIManager.getInstance(a).listMoment(new Hashtable<String, String>(), err -> { }, r -> out[0] = r);
		waitFor(() -> out[0] != null);
		Moment m = out[0].circleList.get(0);
		// The newest moment is of content type "2" and links record "10", posted by this user.
		assertEquals("2", m.contentType);
		assertEquals("10", m.linkedID);
		assertEquals(user.userID, m.userId);
	}

	@Test
	public void shareAFinishedRecordAsATemplatePreview() throws Exception {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BakingDetailActivity.class);
		intent.putExtra("EXTRA_KEY_ID", "1");
		BakingDetailActivity detail = start(BakingDetailActivity.class, intent);
		waitFor(() -> detail.findViewById(R.id.view_header_mTxtRight_share).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.view_header_mTxtRight_share).performClick();
		Intent toShare = shadowOf(detail).getNextStartedActivity();
		ShareBakeActivity share = start(ShareBakeActivity.class, toShare);
		final GridView grid = (GridView) share.findViewById(R.id.gvShareBake);
		// The record share grid offers three templates.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手账风|胶片风|甜心粉|", texts(grid));
		// After the looper is idle the grid is laid out, so child index 1 is also position 1; that
		// cell maps to template 5 in the preview URL.
		grid.getChildAt(1).performClick();
		SharePreviewBakeActivity preview = start(SharePreviewBakeActivity.class, shadowOf(share).getNextStartedActivity());
		final WebView wv = (WebView) preview.findViewById(R.id.wv_share_preview);
		waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/share/record/1?template=5"));
		// 缩略图取自共用的图片缓存: 分享过后缓存里的那张仍能用
		assertFalse(sharedThumbnail(preview, R.id.view_header_mTxtRight).isRecycled());

		// An unfinished record only tells how to finish it; someone else's record offers no edit or share.
		intent.putExtra("EXTRA_KEY_ID", "3");
		BakingDetailActivity open = start(BakingDetailActivity.class, intent);
		waitFor(() -> open.findViewById(R.id.view_header_mTxtRight_share).getVisibility() == View.VISIBLE);
		open.findViewById(R.id.view_header_mTxtRight_share).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(open).getNextStartedActivity() == null);
		// Record 9 belongs to another user, so neither share nor edit is visible once its detail
		// has loaded.
		intent.putExtra("EXTRA_KEY_ID", "9");
		BakingDetailActivity other = start(BakingDetailActivity.class, intent);
		final ListView lv = (ListView) other.findViewById(R.id.lvDetail);
		waitFor(() -> texts(lv).contains("甜点控Lily在麦香烘焙学校烘焙了「重芝士蛋糕」"));
		assertFalse(other.findViewById(R.id.view_header_mTxtRight_share).getVisibility() == View.VISIBLE);
		assertFalse(other.findViewById(R.id.view_header_mTxtRight_edit).getVisibility() == View.VISIBLE);

		// 烘焙页的分享: 不带分享标记, 模板栏空着
		BakeActivity bake = start(BakeActivity.class, new Intent());
		bake.findViewById(R.id.view_header_mTxtRight_share).performClick();
		ShareBakeActivity plain = start(ShareBakeActivity.class, shadowOf(bake).getNextStartedActivity());
		assertEquals(0, ((GridView) plain.findViewById(R.id.gvShareBake)).getAdapter().getCount());
		// 配方分享: 配方的模板
		Intent recipeShare = new Intent().putExtra("EXTRA_KEY_SHARE", "recipeShare").putExtra("RecipeID", "1");
		final GridView recipeGrid = (GridView) start(ShareBakeActivity.class, recipeShare).findViewById(R.id.gvShareBake);
		waitFor(() -> recipeGrid.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清新绿|暖阳橙|简约灰|", texts(recipeGrid));

		// 没网时预览没加载出来: 分享只提示等待
		APIManager.setBaseUrl("http://127.0.0.1:1/");
		SharePreviewBakeActivity offline = start(SharePreviewBakeActivity.class, preview.getIntent());
		waitFor(() -> offline.findViewById(R.id.activity_base_loading_layout).getVisibility() != View.VISIBLE);
		shareToWeChatFriends(offline, R.id.view_header_mTxtRight);
		assertEquals("请默默等待页面加载完毕o(∩_∩)o ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecipesRecordsListAndItsMissingId() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BakingRecordListActivity.class);
		intent.putExtra("EXTRA_KEY_RECIPE_ID", "9");
		// Recipe 9 has two records, from two different users.
		BakingRecordListActivity a = start(BakingRecordListActivity.class, intent);
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lvDiscover)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && rows(list) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(list), texts(list).contains("小美烘焙"));
		assertTrue(texts(list), texts(list).contains("甜点控Lily"));
		// 复用的行换成未评分的记录: 不留上一条的星级
		intent.putExtra("EXTRA_KEY_RECIPE_ID", "1");
		// Recipe 1's list has one rated and one unrated record, used to check row reuse.
		final ListView one = ((PullToRefreshListView) start(BakingRecordListActivity.class, intent).findViewById(R.id.lvDiscover)).getRefreshableView();
		waitFor(() -> one.getAdapter() != null && rows(one) == 2);
		// The adapter from getAdapter counts header views, so data positions start at the header
		// count.
		int first = one.getHeaderViewsCount();
		View row = one.getAdapter().getView(first + 1, null, one);
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rbEvaluate)).getRating(), 0f);
		// The rated row's view (4 stars) is passed back as convertView for the unrated record; its
		// stars must reset to 0.
		one.getAdapter().getView(first, row, one);
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.rbEvaluate)).getRating(), 0f);

		// Without a recipe id the list closes at once with a toast.
		BakingRecordListActivity none = start(BakingRecordListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BakingRecordListActivity.class));
		assertTrue(none.isFinishing());
		assertEquals("没有获取到recipeId", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editorReportsAMissingTypeAndARecordTheServerLacks() throws Exception {
		login("13800000007");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BakingEditActivity.class);
		intent.putExtra("EXTRA_KEY_RECIPE_ID", "1");
		// A recipe id without a record type is reported by a toast.
		start(BakingEditActivity.class, intent);
		assertEquals("烘焙记录类型出错", ShadowToast.getTextOfLatestToast());

		intent.putExtra("EXTRA_KEY_RECORD_TYPE", "3");
		intent.putExtra("EXTRA_KEY_RECORD_ID", "99");
		BakingEditActivity e = start(BakingEditActivity.class, intent);
		// An id the server does not know gives a toast, and the loading overlay is hidden again
		// afterwards.
		waitFor(() -> "找不到该记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, e.findViewById(R.id.activity_base_loading_layout).getVisibility());
	}
}
