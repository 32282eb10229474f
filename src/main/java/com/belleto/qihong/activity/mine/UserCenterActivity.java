/*
 * Shows one user's profile, business or personal, and lets the viewer follow or unfollow that
 * user. onCreate reads the target user id and a source tag from the intent, binds the views, then
 * registers click handlers. onResume fetches the profile through APIManager. Its success callback
 * fills the header, base-info and picture areas, then rebuilds llContainer with four
 * UserCenterContentView sections. followedStatus and fansCount come from that response and are
 * shared with the follow toggle, which sends requestUpdateFollowed and then updates the fan count
 * and heart icon on the device.
 */
package com.belleto.qihong.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.search.FollowedFansListActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.CircleImageView;
import com.belleto.qihong.compoment.UserCenterContentView;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;

/**
 * 用户中心的个人信息 && 商户信息 ，Activity主要是获取数据，传递给视图去显示，视图交给UserCenterContentView去处理
 *
 */
public class UserCenterActivity extends BaseActivity {

	private CircleImageView ivImage;
	private TextView tvUsername;
	/* 关注 */
	private TextView tvAttention;
	/* 粉丝 */
	private TextView tvFans;
	/* 用户类型 */
	private TextView tvUserType;
	/* 修改个人信息 */
	private TextView tvModify;
	/* 商户名称 */
	private TextView tvBusinessName;
	/* 地址 */
	private TextView tvAddress;
	/* 电话 */
	private TextView tvTel;
	private TextView tvWebsitePersonal;
	private TextView tvWebsiteBusiness;
	/* 营业时间 */
	private TextView tvHours;
	private ImageView ivPhone;
	/* 注意事项/个性签名 */
	private TextView tvDesc;
	private LinearLayout llPic;
	private ImageView ivImage1;
	private ImageView ivImage2;
	private ImageView ivImage3;
	private ImageView ivTitlePic;
	/* 注意事项 */
	private LinearLayout llMore;

	/* 基础信息--商户 */
	private LinearLayout rlBaseInfoBusiness;
	/* 基础信息--个人 */
	private LinearLayout llBaseInfoPersonal;

	/* 相关商户 */
	private RelativeLayout rlRelatedBusiness;
	private TextView tvRelatedBusiness;

	/* 将所有的数据展示区都添加到llcontainer里面 */
	private LinearLayout llContainer;
	// 分隔线，个人用户时隐藏
	private View viewLine;

	private UserCenterContentView contentView;

	/**
	 * Id of the profile being shown; comparing it with user.userID decides whether this is the
	 * viewer's own profile.
	 */
	private String userId;
	/**
	 * Last successful response; it stays null until the first load finishes, and it is what gets
	 * handed to the edit screen.
	 */
	private UserInfo userInfo;

	/**
	 * Logged-in user, read once in findViews; each use below checks it for null before touching
	 * it.
	 */
	private User user;

	/**
	 * Picture slots in display order, filled by setPicArea.
	 */
	private ImageView[] images;

	/* 启动UserCenterActivity的来源标志 */
	private String fromTag;

	/* 关注状态 0：未关注，1：已关注 */
	private String followedStatus;
	
	/* 用户类型:3为商户 */
	private String userType;
	
	/* 粉丝数量 */
	private int fansCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_user_center_head);

		// May be empty; onResume finishes the activity in that case instead of loading.
		userId = getIntent().getStringExtra("EXTRA_USER_ID");
		// Only the value "MineFragment" turns on the edit link and the related-business row.
		fromTag=getIntent().getStringExtra("EXTRA_KEY_STRING");

		// findViews must come first, because registerListener reads user and attaches listeners to
		// the views found there.
		findViews();
		registerListener();

		setTitle(getResources().getString(R.string.main_tab_user_mine));
	}

	private void findViews() {
		ivImage = (CircleImageView) findViewById(R.id.ivImage);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvAttention = (TextView) findViewById(R.id.tvAttention);
		tvFans = (TextView) findViewById(R.id.tvFans);
		tvModify = (TextView) findViewById(R.id.tvModify);
		tvBusinessName = (TextView) findViewById(R.id.tvBusinessName);
		tvUserType = (TextView) findViewById(R.id.tvUserType);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvWebsiteBusiness = (TextView) findViewById(R.id.tvWebsiteBusiness);
		tvWebsitePersonal = (TextView) findViewById(R.id.tvWebsitePersonal);
		tvHours = (TextView) findViewById(R.id.tvHours);
		ivPhone = (ImageView) findViewById(R.id.ivPhone);
		tvDesc = (TextView) findViewById(R.id.tvDesc);

		ivImage1 = (ImageView) findViewById(R.id.ivImage1);
		ivImage2 = (ImageView) findViewById(R.id.ivImage2);
		ivImage3 = (ImageView) findViewById(R.id.ivImage3);
		ivTitlePic = (ImageView) findViewById(R.id.ivTitlePic);
		

		llMore = (LinearLayout) findViewById(R.id.llMore);
		llPic = (LinearLayout) findViewById(R.id.llPic);

		rlBaseInfoBusiness = (LinearLayout) findViewById(R.id.rlBaseInfoBusiness);
		llBaseInfoPersonal = (LinearLayout) findViewById(R.id.llBaseInfoPersonal);

		llContainer = (LinearLayout) findViewById(R.id.llContainer);

		rlRelatedBusiness = (RelativeLayout) findViewById(R.id.llRelatedBusiness);
		tvRelatedBusiness = (TextView) findViewById(R.id.tvRelatedBusiness);
		viewLine = findViewById(R.id.viewLine);
		contentView = new UserCenterContentView(this);

		images = new ImageView[] { ivImage1, ivImage2, ivImage3 };

		// Read only here, so a login change made while this screen exists is not seen until it is
		// recreated.
		user = SettingsManager.getUser();
	}

	/**
	 * 处理头像 用户名等信息
	 * 
	 * @param titleArea
	 */
	private void setTitleArea(UserInfo.TitleArea titleArea) {
		// Stored in the field because setBaseInfoArea reads it, so this method must run before
		// that one.
		userType=titleArea.userType;
		
		// "3" marks a business and shows the business block; any other type shows the personal
		// block and also hides the divider line.
		if (userType.equals("3")) {
			tvUserType.setText("商户信息");
			rlBaseInfoBusiness.setVisibility(View.VISIBLE);
			llBaseInfoPersonal.setVisibility(View.GONE);
		} else {
			tvUserType.setText("个人信息");
			viewLine.setVisibility(View.GONE);
			rlBaseInfoBusiness.setVisibility(View.GONE);
			llBaseInfoPersonal.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(titleArea.userPicUrl)) {
			Picasso.with(this).load(titleArea.userPicUrl).into(ivImage);
		} else {
			// With no avatar URL, the bundled header drawable is used for the image, placeholder
			// and error alike.
			Picasso.with(this).load(R.drawable.header).placeholder(R.drawable.header).error(R.drawable.header)
					.into(ivImage);
		}

		tvUsername.setText(StringUtil.null2EmptyString(titleArea.nickname));
		tvAttention.setText("关注：" + titleArea.followedCount);
		tvFans.setText("粉丝：" + titleArea.fansCount);

		if (!TextUtils.isEmpty(titleArea.titlePicURL)) {
			Picasso.with(this).load(titleArea.titlePicURL).into(ivTitlePic);
		}

		// INVISIBLE rather than GONE keeps the edit link's space in the layout when it is hidden.
		if (fromTag.equals("MineFragment")) {
			tvModify.setVisibility(View.VISIBLE);
		} else {
			tvModify.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置基础信息
	 * 
	 * @param baseInfoArea
	 */
	private void setBaseInfoArea(UserInfo.BaseInfoArea baseInfoArea) {
		// Relies on userType already set by setTitleArea for this same response.
		if (userType.equals("3")) {
			tvBusinessName.setText(StringUtil.null2EmptyString(baseInfoArea.organizationName));
			tvAddress.setText(StringUtil.null2EmptyString(baseInfoArea.address));
			tvTel.setText(StringUtil.null2EmptyString(baseInfoArea.phone));
			tvWebsiteBusiness.setText(StringUtil.null2EmptyString(baseInfoArea.url));
			tvHours.setText(StringUtil.null2EmptyString(baseInfoArea.businessHours));

			llMore.setVisibility(View.VISIBLE);
			tvDesc.setText(StringUtil.null2EmptyString(baseInfoArea.additionInfo));
		} else {
			tvWebsitePersonal.setText(StringUtil.null2EmptyString(baseInfoArea.url));
			llMore.setVisibility(View.GONE);
		}
	}

	/**
	 * 如果有图片的时候才显示图片区
	 * 
	 * @param list
	 */
	private void setPicArea(List<UserInfo.PicArea> list) {
		// A null or empty list hides the whole picture area.
		if (list != null&&list.size()>0) {
			llPic.setVisibility(View.VISIBLE);
			// At most images.length (3) pictures are shown. With 5 entries, only the first 3 are
			// loaded; the slots beyond the list are hidden.
			for (int i = 0; i < images.length; i++) {
				images[i].setVisibility(i < list.size() ? View.VISIBLE : View.GONE);
				if (i < list.size()) {
					loadImage(list.get(i).picUrl, images[i]);
				}
			}
		} else {
			llPic.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param imageView
	 */
	private void loadImage(String url, ImageView imageView) {
		// An empty URL sets default_image at once with no network request; a failed load shows
		// addpic.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(this).load(url).placeholder(R.drawable.ic_default).error(R.drawable.addpic).into(imageView);
		} else {
			imageView.setImageResource(R.drawable.default_image);
		}
	}

	private void registerListener() {
		// The follow toggle exists only for a logged-in viewer looking at someone else's profile.
		if (user != null && !user.userID.equals(userId)) {
			setRightImageRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status "0" sends a follow request ("1"); any other status sends an unfollow
					// request ("0").
					if (followedStatus.equals("0")) {
						requestUpdateFollowed("1");
					} else {
						requestUpdateFollowed("0");
					}
				}
			});
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;

				if (v == tvModify) {
					/* 修改个人信息 */
					Intent i = new Intent(UserCenterActivity.this, UserEditActivity.class);
					// Passes the latest loaded profile, so the edit screen starts from what is
					// currently displayed.
					i.putExtra("EXTRA_KEY_USERINFO", userInfo);
					startActivity(i);
				} else if (v == ivPhone) {
					/* 拨打电话 */
					String tel = tvTel.getText().toString().trim();
					if (!TextUtils.isEmpty(tel)) {
						Intent intent1 = new Intent();
						intent1.setAction("android.intent.action.DIAL");
						intent1.setData(Uri.parse("tel:" + tel));
						startActivity(intent1);
					}
				} else if (v == rlRelatedBusiness) {
					intent = new Intent(UserCenterActivity.this, RelatedBusinessActivity.class);
					intent.putExtra("EXTRA_USER_ID", userId);
					startActivity(intent);
				}
				
				// The followed and fans lists open only from the viewer's own profile; on other
				// profiles, taps on those counts do nothing.
				if (user != null && user.userID.equals(userId)) {
					intent = new Intent(UserCenterActivity.this, FollowedFansListActivity.class);
					if (v == tvAttention) {
						/* 正在关注人数 */
						intent.putExtra("EXTRA_KEY_STRING", "FollowedList");
						startActivity(intent);
					} else if (v == tvFans) {
						intent.putExtra("EXTRA_KEY_STRING", "FansList");
						startActivity(intent);
					}
				}
			}
		};

		tvModify.setOnClickListener(listener);
		ivPhone.setOnClickListener(listener);

		tvAttention.setOnClickListener(listener);
		tvFans.setOnClickListener(listener);

		rlRelatedBusiness.setOnClickListener(listener);
	}

	private void getUserInfo() {
		// The spinner shows only on the first load; later reloads in onResume keep the old content
		// visible until the new data arrives.
		if (userInfo == null) {
			showLoading(false);
		}

		// onResume already filters out empty ids, so this branch only matters if the method is
		// called from somewhere else.
		if (TextUtils.isEmpty(userId)) {
			ToastUtil.show(this, "用户不存在");
		} else {
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("UserID", userId);

			APIManager.getInstance(this).getUserInfo(parameters, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// When weakThis no longer yields the activity, the result is dropped and no
					// views are touched.
					UserCenterActivity activity = (UserCenterActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						activity.showException(error);
						activity.isShowNoNetwork(true);
					}
				}
			}, new Response.Listener<UserInfo>() {
				@Override
				public void onResponse(UserInfo response) {
					UserCenterActivity activity = (UserCenterActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						if (response != null && !activity.hasError(response, true)) {
							// Each resume reloads, so the old sections are cleared first;
							// otherwise the four sections would pile up on every return.
							if (llContainer.getChildCount() != 0) {
								llContainer.removeAllViews();
							}
							activity.isShowNoNetwork(false);
							activity.userInfo = response;

							/* 填充数据 */
							setTitleArea(response.titleArea);
							setBaseInfoArea(response.baseInfoArea);
							setPicArea(response.picAreaList);

							/* 相关商户 仅从“我的”进入且有相关商户时显示 */
							if (fromTag.equals("MineFragment")) {
								rlRelatedBusiness.setVisibility(View.GONE);
								// organizationCount arrives as a string, e.g. "2", which shows the
								// row as "相关商户(2)"; "0" leaves it hidden.
								if (Integer.parseInt(response.titleArea.organizationCount) > 0) {
									rlRelatedBusiness.setVisibility(View.VISIBLE);
									tvRelatedBusiness.setText("相关商户(" + response.titleArea.organizationCount + ")");
								}
							} else {
								rlRelatedBusiness.setVisibility(View.GONE);
							}

							/* 相关课程 */
							UserCenterContentView v = new UserCenterContentView(UserCenterActivity.this);
							v.setRelatedLessonArea(response.titleArea.lessSum, response.lessonsAreaa);
							v.setMoreClickListener(userId);
							/* 相关菜谱 */
							UserCenterContentView v1 = new UserCenterContentView(UserCenterActivity.this);
							v1.setRelatedRecipeArea(response.titleArea.recipeSum, response.recipeAreas);
							v1.setMoreClickListener(userId);
							/* 相关记录 */
							UserCenterContentView v2 = new UserCenterContentView(UserCenterActivity.this);
							v2.setRelatedRecordArea(response.titleArea.recordSum, response.recordArea);
							v2.setMoreClickListener(userId);
							
							// This local userType shadows the field, and its default "0" means no
							// upload entry is added when titleArea is missing.
							String userType="0";
							String businessUserID="";
							String businessUserName="";
							if(response!=null&&response.titleArea!=null){
								userType=response.titleArea.userType;
								businessUserID=response.titleArea.userID;
								businessUserName=response.titleArea.nickname;
								
								followedStatus=response.titleArea.followedStatus;
								// Kept as an int so that follow and unfollow can change the shown
								// count locally without reloading.
								fansCount=Integer.parseInt(response.titleArea.fansCount);
								
								updateFollowedView();
							}
							// The upload entry on the records section is added only for a business
							// profile with a logged-in viewer.
							if(userType.equals("3")&&user!=null){
								v2.setUploadClickListener(userId, "1","",businessUserID,businessUserName);
							}
							
							/* 评论 */
							UserCenterContentView v3 = new UserCenterContentView(UserCenterActivity.this);
							v3.setRelatedCommentArea(response.commentArea);
							v3.setMoreClickListener(userId);
							// The comment publish action is offered to anonymous viewers and to
							// viewers of someone else's profile, but not on the viewer's own
							// profile.
							if (user != null) {
								if (!userId.equals(user.userID)) {
									v3.setOnClickPublishListener(userId, "1");
								}
							} else {
								v3.setOnClickPublishListener(userId, "1");
							}

							// The sections are added in a fixed order: lessons, recipes, records,
							// comments.
							llContainer.addView(v);
							llContainer.addView(v1);
							llContainer.addView(v2);
							llContainer.addView(v3);
						}
					}
				}
			});
		}
	}

	/**
	 * followedType "1" follows the user and "0" unfollows them; userId is the target of the
	 * request.
	 */
	private void requestUpdateFollowed(String followedType) {
		showLoading(false);

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("UserID", userId);
		parameters.put("Type", followedType);

		APIManager.getInstance(this).updateFollowed(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UserCenterActivity activity = (UserCenterActivity) weakThis.get();
				if (activity != null) {
					activity.hideLoading();
					activity.showException(error);
				}
			}
		}, new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel response) {
				UserCenterActivity activity = (UserCenterActivity) weakThis.get();
				if (activity != null) {
					activity.hideLoading();
					if (!activity.hasError(response, true)) {
						// Flips the cached status rather than reading followedType back. For
						// example, status "0" with 10 fans becomes "1" with 11, and a later
						// unfollow goes back to "0" with 10.
						if (followedStatus.equals("0")) {
							ToastUtil.show(activity, "已关注");
							followedStatus = "1";
							fansCount = fansCount + 1;
							tvFans.setText("粉丝：" + fansCount);
						} else {
							ToastUtil.show(activity, "取消关注");
							followedStatus = "0";
							fansCount = fansCount - 1;
							tvFans.setText("粉丝：" + fansCount);
						}

						// Syncs the heart icon with the new status.
						updateFollowedView();
					}
				}
			}
		});
	}

	private void updateFollowedView() {
		// The icon changes only on other users' profiles; a status other than "0" or "1" leaves it
		// as it is.
		if (user != null && !userId.equals(user.userID)) {
			if (followedStatus.equals("0")) {
				setRightImageRight(R.drawable.heartline);
			} else if (followedStatus.equals("1")) {
				setRightImageRight(R.drawable.heartsolid);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The profile is fetched on every resume, so changes made in screens opened from here show
		// up on return.
		if (!TextUtils.isEmpty(userId)) {
			getUserInfo();
		} else {
			ToastUtil.show(this, "没有找到该用户");
			finish();
		}
	}

}
