/*
 * Drives the app's account screens end to end under Robolectric. Every test starts MainActivity
 * through mainController, clicks and types with the helpers at the bottom, and checks texts, field
 * errors, dialogs, toasts and the user stored in SettingsManager. Screens the app launches are
 * caught as intents by started and brought up with open, so a test walks the same chain of screens
 * a user would. The server field gives the SMS codes that were sent and the base URL APIManager
 * talks to, and userInfo reads a saved profile back through APIManager.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.baking.IntentLoginActivity;
import com.belleto.qihong.activity.mine.ForgetPWActivity;
import com.belleto.qihong.activity.mine.LoginActivity;
import com.belleto.qihong.activity.mine.MessageActivity;
import com.belleto.qihong.activity.mine.PhoneRegisterActivity;
import com.belleto.qihong.activity.mine.PhoneRegisterCenterActivity;
import com.belleto.qihong.activity.mine.PwdUpdateActivity;
import com.belleto.qihong.activity.mine.RegisterActivity;
import com.belleto.qihong.activity.mine.RelatedBusinessActivity;
import com.belleto.qihong.activity.mine.UpdateUserHeadActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.activity.mine.UserEditActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.search.FollowedFansListActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.NotificationList;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Hashtable;

public class AccountsTest extends AppTestBase {

	/**
	 * Set by startMain and replaced in the recreation test. Tests pause and resume it to make
	 * MainActivity load its data again.
	 */
	private ActivityController<MainActivity> mainController;

	/**
	 * Phone sign-up takes two screens, the code request and then nickname and password. After
	 * that, the same account logs out, logs back in from a LoginActivity opened with the boolean
	 * extra set, and the user centre shows the new nickname.
	 */
	@Test
	public void registerByPhoneLogOutLogInAndReadTheUserInfo() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.tvPhoneRegister);
		PhoneRegisterActivity phone = open(PhoneRegisterActivity.class);
		type(phone, R.id.etAccount, "13812345678");
		click(phone, R.id.tvGetCode);
		// The code button turning disabled shows that the request went out; only then does the
		// server have a code to read.
		waitFor(() -> !phone.findViewById(R.id.tvGetCode).isEnabled());
		type(phone, R.id.etCode, server.smsCode("13812345678"));
		click(phone, R.id.tvNext);
		PhoneRegisterCenterActivity center = open(PhoneRegisterCenterActivity.class);
		type(center, R.id.etNickName, "新来的面包师");
		type(center, R.id.etNickPW, "abcdef");
		type(center, R.id.etRelNickPW, "abcdef");
		click(center, R.id.tvSubmit);
		// Submitting returns to MainActivity, and pausing and resuming the existing main makes the
		// Mine tab load the new user.
		started(MainActivity.class);
		mainController.pause().resume();
		assertEquals("新来的面包师", text(main, R.id.tvPersonName));
		assertBelowTitleBar(main, main.findViewById(R.id.ivHeaderImage));

		// 退出登录: 回到推荐页
		click(main, R.id.tvLoginOut);
		// Confirms the logout dialog.
		positive();
		// Logout starts MainActivity again, and the intent is given to the live instance as a new
		// intent instead of building a second MainActivity.
		mainController.newIntent(started(MainActivity.class));
		assertNull(SettingsManager.getUser());
		assertTrue(main.findViewById(R.id.tvRecommend).isSelected());

		// With this extra set, the login screen goes on to RecipeDetailActivity after a successful
		// login and closes itself.
		Intent toLogin = new Intent(main, LoginActivity.class).putExtra("EXTRA_KEY_BOOLEAN", true);
		LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.etAccount, "13812345678");
		type(login, R.id.etPwd, "abcdef");
		click(login, R.id.tvLogin);
		started(RecipeDetailActivity.class);
		assertTrue(login.isFinishing());

		// mineTab(main) switches the existing main back to the Mine tab.
		click(mineTab(main), R.id.tvCenter);
		UserCenterActivity user = open(UserCenterActivity.class);
		waitFor(() -> "新来的面包师".equals(text(user, R.id.tvUsername)));
		assertEquals("个人信息", text(user, R.id.tvUserType));
		assertBelowTitleBar(user, user.findViewById(R.id.ivTitlePic));
	}

	/**
	 * The login checks run in order. An empty account and a too short password show errors on
	 * their fields. A wrong password comes back as the login dialog with no user stored, and the
	 * right one shows the logged-in layout.
	 */
	@Test
	public void loginOnTheMineTabChecksTheFieldsAndThePassword() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.tvLogin);
		assertEquals(main.getString(R.string.phone_register_accout), error(main, R.id.etAccount));
		type(main, R.id.etAccount, "13800000001");
		// Five characters give an error on the password field right after the click, without any
		// wait.
		type(main, R.id.etPwd, "12345");
		click(main, R.id.tvLogin);
		assertEquals(main.getString(R.string.register_dialog_pw), error(main, R.id.etPwd));
		// Six characters but the wrong password: the answer arrives as an alert dialog.
		type(main, R.id.etPwd, "654321");
		click(main, R.id.tvLogin);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.login_dialog_title), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(SettingsManager.getUser());

		type(main, R.id.etPwd, "123456");
		click(main, R.id.tvLogin);
		waitFor(() -> main.findViewById(R.id.llLogined).getVisibility() == View.VISIBLE);
		assertEquals("小美烘焙", text(main, R.id.tvPersonName));
		assertEquals(View.GONE, main.findViewById(R.id.rlNoLogin).getVisibility());
		// 密码(和能登录的摘要)不留在设备上
		assertFalse(main.getSharedPreferences("Session", 0).contains("Password"));
	}

	/**
	 * Name sign-up refuses a two-character nickname with a dialog at once. It then refuses an
	 * account the server already has, and accepts a new email account, storing the user and
	 * closing the screen.
	 */
	@Test
	public void registerByNameRefusesAShortNicknameAndATakenAccount() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.tvRegister);
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.etAccount, "13800000001");
		type(register, R.id.etNickName, "ab");
		type(register, R.id.etPwd, "abcdef");
		type(register, R.id.etPwdAgain, "abcdef");
		click(register, R.id.tvRegister);
		assertEquals(register.getString(R.string.register_dialog_nick_name), dialogMessage());

		type(register, R.id.etNickName, "饼干新人");
		click(register, R.id.tvRegister);
		// Only the server knows the account is taken, so this waits for the dialog; no user is
		// stored yet.
		waitFor(() -> register.getString(R.string.register_dialog_content).equals(dialogMessage()));
		assertNull(SettingsManager.getUser());

		type(register, R.id.etAccount, "baker@example.com");
		click(register, R.id.tvRegister);
		waitFor(register::isFinishing);
		assertEquals("饼干新人", SettingsManager.getUser().nickname);
	}

	/**
	 * The phone screen checks the number before asking for a code or moving on, and a wrong code
	 * shows a toast and opens nothing.
	 */
	@Test
	public void phoneCodeIsCheckedBeforeTheNextStep() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.tvPhoneRegister);
		PhoneRegisterActivity phone = open(PhoneRegisterActivity.class);
		// With an empty number, asking for a code puts an error on the account field.
		click(phone, R.id.tvGetCode);
		assertEquals(phone.getString(R.string.getpw_phone), error(phone, R.id.etAccount));
		// Seven digits are refused as not a phone number, even with a code typed in.
		type(phone, R.id.etAccount, "1381234");
		type(phone, R.id.etCode, "123456");
		click(phone, R.id.tvNext);
		assertEquals(phone.getString(R.string.isphone), error(phone, R.id.etAccount));

		type(phone, R.id.etAccount, "13812345678");
		click(phone, R.id.tvGetCode);
		waitFor(() -> server.smsCode("13812345678") != null);
		// Types a code that surely differs from the one sent: "111111" if the real code is
		// "000000", and "000000" otherwise.
		type(phone, R.id.etCode, server.smsCode("13812345678").equals("000000") ? "111111" : "000000");
		click(phone, R.id.tvNext);
		waitFor(() -> "验证码输入错误 o(︶﹏︶)o".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing has been queued to start since the phone screen was opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * A forgotten password goes through the same phone screen and then ForgetPWActivity. Reusing
	 * the old password is refused, a new one is set, and a login on the Mine tab then works with
	 * it.
	 */
	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.tvForgetPw);
		PhoneRegisterActivity phone = open(PhoneRegisterActivity.class);
		type(phone, R.id.etAccount, "13800000002");
		click(phone, R.id.tvGetCode);
		waitFor(() -> server.smsCode("13800000002") != null);
		type(phone, R.id.etCode, server.smsCode("13800000002"));
		click(phone, R.id.tvNext);
		ForgetPWActivity forget = open(ForgetPWActivity.class);
		type(forget, R.id.etPW, "123456");
		type(forget, R.id.etSubmitPW, "123456");
		click(forget, R.id.tvSubmit);
		waitFor(() -> "新密码不能与原密码一致●︿●".equals(dialogMessage()));

		type(forget, R.id.etPW, "777777");
		type(forget, R.id.etSubmitPW, "777777");
		click(forget, R.id.tvSubmit);
		waitFor(() -> dialogMessage().startsWith("恭喜您密码设置成功"));
		positive();
		// The success dialog leads back to MainActivity, and the login below uses the fields of
		// the original main's Mine tab.
		started(MainActivity.class);

		type(main, R.id.etAccount, "13800000002");
		type(main, R.id.etPwd, "777777");
		click(main, R.id.tvLogin);
		waitFor(() -> "面包阿杰".equals(text(main, R.id.tvPersonName)));
	}

	/**
	 * Changing the password checks on the device that both new entries match. The server then
	 * rejects a wrong old password and the screen stays open. After a success, the old and new
	 * passwords give different login results.
	 */
	@Test
	public void changePasswordNeedsTwoEqualEntriesAndTakesTheNewOne() throws Exception {
		MainActivity main = startMain();
		login("13800000004");
		click(mineTab(main), R.id.tvResetPwd);
		PwdUpdateActivity update = open(PwdUpdateActivity.class);
		type(update, R.id.etNewPwd, "654321");
		// Mismatched entries give a toast at once, with no wait.
		type(update, R.id.etNewPwdAgain, "654322");
		click(update, R.id.tvConfirm);
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());

		type(update, R.id.etNewPwdAgain, "654321");
		type(update, R.id.etOldPwd, "111111");
		click(update, R.id.tvConfirm);
		waitFor(() -> "原密码错误".equals(dialogMessage()));
		positive();
		// The screen stays open after the wrong old password, so another try is possible.
		assertFalse(update.isFinishing());

		type(update, R.id.etOldPwd, "123456");
		click(update, R.id.tvConfirm);
		waitFor(() -> dialogMessage().startsWith("恭喜您密码修改成功"));
		positive();
		assertTrue(update.isFinishing());
		// Checked straight against the server with userLogin, so the result does not depend on
		// what the app stored.
		assertEquals("0", userLogin("13800000004", "123456").result);
		assertEquals("1", userLogin("13800000004", "654321").result);
	}

	/**
	 * Choosing the first dialog item asks for a camera picture, and the test writes the photo
	 * itself. After the upload and save, the stored user and the server's record carry the same
	 * new URL.
	 */
	@Test
	public void newHeadPictureIsUploadedAndSaved() throws Exception {
		MainActivity main = startMain();
		login("13800000001");
		click(mineTab(main), R.id.ivHeaderImage);
		UpdateUserHeadActivity head = open(UpdateUserHeadActivity.class);
		click(head, R.id.tvChangeUserHead);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(head).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 64x48 JPEG to the file the app named in EXTRA_OUTPUT.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The upload is over once a progress dialog has been shown and closed and the loading
		// layout is gone again.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
				&& head.findViewById(R.id.activity_base_loading_layout).getVisibility() == View.GONE);
		click(head, R.id.tvSaveUserHead);
		waitFor(head::isFinishing);
		assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
		String pic = SettingsManager.getUser().userPic;
		// The stored URL must lie under the test server's upload path; pic is also the failure
		// message.
		assertTrue(pic, pic.startsWith(server.baseUrl() + "upload/"));
		// The server's record for user 1 must carry the same picture.
		assertEquals(pic, userInfo("1").titleArea.userPic);
	}

	/**
	 * A business account edits its address, then deletes its two pictures one by one and adds one
	 * from the gallery, with the edit screen recreated during cropping. The centre is resumed
	 * after each save and must show the change.
	 */
	@Test
	public void businessEditsItsProfileAndItsCentreShowsTheChange() throws Exception {
		MainActivity main = startMain();
		login("13900000010");
		click(mineTab(main), R.id.tvCenter);
		// Built with its own controller instead of open, so the centre can be paused and resumed
		// to reload after each edit.
		ActivityController<UserCenterActivity> centre =
				Robolectric.buildActivity(UserCenterActivity.class, started(UserCenterActivity.class)).setup();
		UserCenterActivity user = centre.get();
		waitFor(() -> "上海市浦东新区张杨路500号".equals(text(user, R.id.tvAddress)));
		assertEquals("商户信息", text(user, R.id.tvUserType));
		click(user, R.id.tvModify);
		UserEditActivity edit = open(UserEditActivity.class);
		// The editor starts with the current telephone number filled in.
		assertEquals("021-58000002", text(edit, R.id.etTel));
		type(edit, R.id.etAddress, "上海市浦东新区世纪大道1号");
		click(edit, R.id.view_header_mTxtRight_share);
		waitFor(edit::isFinishing);
		// Pausing and resuming make the centre ask for the profile again.
		centre.pause().resume();
		waitFor(() -> "上海市浦东新区世纪大道1号".equals(text(user, R.id.tvAddress)));
		assertEquals("021-58000002", text(user, R.id.tvTel));
		// 只改了文字: 两张图片都还在; 再删掉第二张, 商户页只显示剩下的一张
		assertEquals(2, userInfo("10").picAreaList.size());
		deletePicture(centre, R.id.ivImage2);
		waitFor(() -> user.findViewById(R.id.ivImage2).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, user.findViewById(R.id.ivImage1).getVisibility());

		// 删掉最后一张: 没有图片区; 再从相册加一张, 裁剪时编辑页被重建, 图片区又显示出来
		deletePicture(centre, R.id.ivImage1);
		waitFor(() -> user.findViewById(R.id.llPic).getVisibility() == View.GONE);
		click(user, R.id.tvModify);
		ActivityController<UserEditActivity> fourth =
				Robolectric.buildActivity(UserEditActivity.class, started(UserEditActivity.class)).setup();
		// The second dialog item picks from the gallery, and the result carries the file URI of a
		// JPEG written to the cache directory.
		click(fourth.get(), R.id.ivImage1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File picture = new File(fourth.get().getCacheDir(), "shop.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(fourth.get()).receiveResult(shadowOf(fourth.get()).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = started(CropImage.class);
		// The crop result reaches a fresh instance, as when the system recreates the editor while
		// the crop screen is open.
		UserEditActivity recreated = fourth.recreate().get();
		// Hands back the same image path that the crop intent carried.
		shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));
		waitFor(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
		click(recreated, R.id.view_header_mTxtRight_share);
		waitFor(recreated::isFinishing);
		centre.pause().resume();
		waitFor(() -> user.findViewById(R.id.llPic).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, user.findViewById(R.id.ivImage1).getVisibility());
	}

	/**
	 * A fan is followed from the user's own fans list. The fan's centre starts with no fans, the
	 * header button follows and unfollows, and the followed list shows the fan.
	 */
	@Test
	public void followAFanFromTheFansListAndSeeItInTheFollowedList() throws Exception {
		MainActivity main = startMain();
		login("13800000001");
		click(mineTab(main), R.id.tvCenter);
		UserCenterActivity me = open(UserCenterActivity.class);
		waitFor(() -> "粉丝：5".equals(text(me, R.id.tvFans)));
		click(me, R.id.tvFans);
		FollowedFansListActivity fans = open(FollowedFansListActivity.class);
		// Only waits until the fan's row is listed; its position is not needed here.
		findRow(fans, R.id.listView, "芝士控|");
		// A refresh that cannot reach the server must end with the error and with no refreshing
		// label left.
		pullWhileOffline(fans, R.id.listView);
		clickRow(fans, R.id.listView, "芝士控");
		UserCenterActivity other = open(UserCenterActivity.class);
		waitFor(() -> "粉丝：0".equals(text(other, R.id.tvFans)));
		// The same header button toggles: following raises the count by one, and the second press
		// further down lowers it again.
		click(other, R.id.view_header_mTxtRight_share);
		waitFor(() -> "粉丝：1".equals(text(other, R.id.tvFans)));
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());

		// The user's own centre, opened earlier, leads to the followed list.
		click(me, R.id.tvAttention);
		FollowedFansListActivity followed = open(FollowedFansListActivity.class);
		findRow(followed, R.id.listView, "芝士控|无芝士不欢|");
		pullWhileOffline(followed, R.id.listView);

		click(other, R.id.view_header_mTxtRight_share);
		waitFor(() -> "粉丝：0".equals(text(other, R.id.tvFans)));
		assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A row in the related businesses list opens that business's centre, which shows its address
	 * and no edit button.
	 */
	@Test
	public void relatedBusinessesOpenTheBusinessCentre() throws Exception {
		MainActivity main = startMain();
		login("13800000001");
		click(mineTab(main), R.id.tvCenter);
		UserCenterActivity me = open(UserCenterActivity.class);
		waitFor(() -> me.findViewById(R.id.llRelatedBusiness).getVisibility() == View.VISIBLE);
		assertTrue(text(me, R.id.tvRelatedBusiness).startsWith("相关商户("));
		click(me, R.id.llRelatedBusiness);
		RelatedBusinessActivity related = open(RelatedBusinessActivity.class);
		findRow(related, R.id.lvDiscover, "麦田烘焙工作室|");
		pullWhileOffline(related, R.id.lvDiscover);
		clickRow(related, R.id.lvDiscover, "麦田烘焙工作室");
		UserCenterActivity business = open(UserCenterActivity.class);
		waitFor(() -> "上海市徐汇区漕溪北路88号".equals(text(business, R.id.tvAddress)));
		// INVISIBLE rather than GONE: the edit button is hidden on another user's centre.
		assertEquals(View.INVISIBLE, business.findViewById(R.id.tvModify).getVisibility());
	}

	/**
	 * The badge shows the unread count, the list loads five rows per page, and a long-press delete
	 * and a reopen both start it from the first page again. Clearing all empties the list and,
	 * once main resumes, hides the badge.
	 */
	@Test
	public void messagesPageDeleteClearAndTheBadgeFollows() throws Exception {
		MainActivity main = startMain();
		login("13800000001");
		mineTab(main);
		TextView badge = (TextView) main.findViewById(R.id.tvMessageSum);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("17", badge.getText().toString());
		click(main, R.id.rlMyMessage);
		ActivityController<MessageActivity> page =
				Robolectric.buildActivity(MessageActivity.class, started(MessageActivity.class)).setup();
		MessageActivity messages = page.get();
		ListView list = list(messages, R.id.lvBarking);
		waitFor(() -> rows(list) == 5);
		// Pulling with true adds a page of five rows.
		pull(messages.findViewById(R.id.lvBarking), true);
		waitFor(() -> rows(list) == 10);

		// 长按删除第一条: 列表重新从第一页显示
		int first = list.getHeaderViewsCount();
		// Positions count header rows, so the first message sits at the header count. The second
		// message's id is kept because it must come first after the delete.
		String second = ((NotificationList.Notification) list.getItemAtPosition(first + 1)).newsID;
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
		positive();
		waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 5);
		assertEquals(second, ((NotificationList.Notification) list.getItemAtPosition(first)).newsID);
		// 再翻两页, 从后往前滚动: 复用的行里有图片的消息显示图片, 没有的不显示
		pull(messages.findViewById(R.id.lvBarking), true);
		waitFor(() -> rows(list) == 10);
		pull(messages.findViewById(R.id.lvBarking), true);
		waitFor(() -> rows(list) == 15);
		View row = null;
		// Passing the previous row back as convertView makes the adapter fill one reused view for
		// every message.
		for (int p = first + rows(list) - 1; p >= first; p--) {
			row = list.getAdapter().getView(p, row, list);
			boolean picture = ((NotificationList.Notification) list.getItemAtPosition(p)).imageURL != null;
			assertEquals(picture, row.findViewById(R.id.ivRight).getVisibility() == View.VISIBLE);
		}
		// 离开再回来: 重新显示第一页
		page.pause().resume();
		waitFor(() -> rows(list) == 5);

		// The right label clears all messages, and it hides itself once the list is empty.
		click(messages, R.id.tvRightLabel);
		waitFor(() -> rows(list) == 0 && messages.findViewById(R.id.tvRightLabel).getVisibility() == View.GONE);
		// Resuming main makes it refresh the badge.
		mainController.pause().resume();
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	/**
	 * MainActivity rebuilt from saved state gets an activity result before it resumes, and the
	 * Mine tab must still come back selected.
	 */
	@Test
	public void aResultReachingTheRecreatedMainScreenBeforeItsTabIsBackIsTaken() throws Exception {
		mineTab();
		// 另一个界面打开时系统回收了 MainActivity; 重建后它的结果先于延后的选项卡恢复送到
		Bundle saved = new Bundle();
		mainController.saveInstanceState(saved).pause().stop().destroy();
		// Rebuilt up to postCreate without resuming, so the result arrives first.
		mainController = Robolectric.buildActivity(MainActivity.class).create(saved).start().restoreInstanceState(saved).postCreate(saved);
		MainActivity main = mainController.get();
		// Request code 1 with RESULT_OK and no extras.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
		mainController.resume();
		// Runs the main looper 5ms ahead, so work posted with a short delay can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		assertTrue(main.findViewById(R.id.tvMine).isSelected());
	}

	/**
	 * Declining either social sign-in leaves no user: one sign-in screen finishes in its create
	 * step, and the other reports the cancel as a toast. The same two buttons are checked again
	 * from IntentLoginActivity.
	 */
	@Test
	public void declinedWeChatAndWeiboSignInsLeaveTheUserLoggedOut() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.ivWeiXinLogin);
		// 和 Android 一样, onCreate 里 finish 的界面不再 onResume
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).create().get();
		// Only create() ran, and the screen has already finished itself there.
		assertTrue(wx.isFinishing());
		click(main, R.id.ivWeiBoLogin);
		waitFor(() -> "取消授权".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(SettingsManager.getUser());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoLogin).getVisibility());

		// 登录页 (IntentLoginActivity) 里的同一个 MineFragment
		IntentLoginActivity login = start(IntentLoginActivity.class, new Intent());
		// Clears the earlier cancel toast, so the wait below needs a new one.
		ShadowToast.reset();
		click(login, R.id.ivWeiXinLogin);
		// Only checks that the sign-in screen was asked for; it is not created here.
		started(WXEntryActivity.class);
		click(login, R.id.ivWeiBoLogin);
		waitFor(() -> "取消授权".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity startMain() {
		// setup takes the activity through create, start and resume, and the controller is kept
		// for later pause and resume calls.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		return mainController.get();
	}

	/** Starts the app's main screen and opens its Mine tab. */
	private MainActivity mineTab() throws Exception {
		return mineTab(startMain());
	}

	private static MainActivity mineTab(MainActivity main) throws Exception {
		// Selects Recommend before Mine, so the Mine click switches tabs. The wait then holds
		// until the login button is in the view tree.
		click(main, R.id.tvRecommend);
		click(main, R.id.tvMine);
		waitFor(() -> main.findViewById(R.id.tvLogin) != null);
		return main;
	}

	/** Opens the editor from the business centre, deletes the picture in the slot, saves and returns to the centre. */
	private static void deletePicture(ActivityController<UserCenterActivity> centre, int slot) throws Exception {
		click(centre.get(), R.id.tvModify);
		UserEditActivity edit = open(UserEditActivity.class);
		click(edit, slot);
		// The third dialog item deletes the picture in that slot.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(edit, R.id.view_header_mTxtRight_share);
		waitFor(edit::isFinishing);
		centre.pause().resume();
	}

	private static UserInfo userInfo(String id) throws Exception {
		Hashtable<String, String> parameters = new Hashtable<>();
		parameters.put("UserID", id);
		// The callback fills the single slot, and waitFor holds until it does; the second argument
		// is passed as null.
		UserInfo[] answer = new UserInfo[1];
		APIManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(parameters, null, r -> answer[0] = r);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Waits until the app starts the given activity and returns the intent it built. */
	private static Intent started(Class<? extends Activity> type) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each call takes the next started intent off the queue, so intents for other
			// activities are dropped while waiting.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static <T extends Activity> T open(Class<T> type) throws Exception {
		// Catches the intent the app built and starts the activity from it.
		return start(type, started(type));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs everything the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only sets the text; nothing runs on the looper.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Returns null when the field shows no error.
		return error == null ? null : error.toString();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when there is no dialog, so equals and startsWith inside waits do
		// not throw.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void positive() {
		// Clicks the positive button of the newest alert dialog and runs what that click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity, int id) {
		// The ListView inside the pull-to-refresh wrapper, which holds the rows and header views.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Waits for the first row showing the text and gives its position. */
	private static int findRow(Activity activity, int listId, String text) throws Exception {
		ListView list = list(activity, listId);
		int[] position = {-1};
		waitFor(() -> {
			// Scans from the last row up and keeps overwriting, so the match with the lowest
			// position wins. Each row is built fresh with no convert view, and positions include
			// the header rows.
			for (int i = rows(list) - 1; i >= 0; i--) {
				int p = i + list.getHeaderViewsCount();
				if (texts(list.getAdapter().getView(p, null, list)).contains(text)) {
					position[0] = p;
				}
			}
			return position[0] >= 0;
		});
		return position[0];
	}

	/** Pulls the list down while the server can't be reached: the refresh ends with the error. */
	private static void pullWhileOffline(Activity activity, int listId) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(listId);
		ShadowToast.reset();
		// Points requests at port 1 on the local host, where they fail. The server's base URL is
		// set back once the error toast has shown.
		APIManager.setBaseUrl("http://127.0.0.1:1/");
		pull(ptr, false);
		waitFor(() -> "请求数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		APIManager.setBaseUrl(server.baseUrl());
		assertFalse(texts(ptr).contains("正在刷新..."));
	}

	private static void clickRow(Activity activity, int listId, String text) throws Exception {
		// Clicks at the position findRow returned, headers included, which is the position the
		// list's item click listener receives.
		list(activity, listId).performItemClick(null, findRow(activity, listId, text + "|"), 0);
	}
}
