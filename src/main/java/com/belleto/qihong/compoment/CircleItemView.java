/*
 * Renders one circle post (a Moment) as a list row and handles taps on it. The constructors
 * inflate the layout, look up the child views and attach listeners once. setData then copies a
 * Moment into those views and keeps its like state in isLike and likeCount, which the like request
 * reads and updates. Text content goes into a new WebView whose client turns taps on user or
 * recipe markers into activity launches. setData must run before any tap, since every click
 * handler reads the stored moment.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.circle.CircleDetailActivity;
import com.belleto.qihong.activity.discover.BakingDetailActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.activity.recipe.BaseRecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.Image;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.Tag;
import com.belleto.qihong.pojo.Topic;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.Log;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.example.tagtextview.TagTextView;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class CircleItemView extends RelativeLayout {

	private TextView tvName;
	private TextView tvHour;
	private TextView tvLevel;
	private TagTextView tvCategory;
	private TextView tvPraiseSum;
	private TextView tvCommentSum;
	private CircleImageView ivHeader;
	private ImageView ivSex;
	private LinearLayout llContent;
	private View lineBottom2;
	private View lineBottom;
	private CircleImagesItemView imagesItemView;
	private LinearLayout llLink;
	private ImageView ivLink;
	private TextView tvLink;
	private View line;
	private ImageView ivPraise;
	private ImageView ivComment;

	/**
	 * Last Moment passed to setData. Every click handler reads it, and a successful like toggle
	 * writes back into it.
	 */
	private Moment moment;
	/**
	 * Local copy of moment.isLike. 0 means not liked, and requestUpdateLike treats any other value
	 * as liked.
	 */
	private int isLike;
	private int likeCount;
	
	public CircleItemView(Context context) {
		super(context);
		initView();
	}

	public CircleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The layout is inflated into this view itself, so the children must be looked up before
	 * listeners that reference them are registered.
	 */
	private void initView() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.view_circle_item, this);
		findViews(view);
		registerListener();
	}

	private void findViews(View view) {
		tvName = (TextView)view.findViewById(R.id.tvName);
		
		tvHour = (TextView)view.findViewById(R.id.tvHour);
		tvLevel = (TextView)view.findViewById(R.id.tvLevel);
		tvCategory = (TagTextView)view.findViewById(R.id.tvCategory);
		tvPraiseSum = (TextView)view.findViewById(R.id.tvPraiseSum);
		tvCommentSum = (TextView)view.findViewById(R.id.tvCommentSum);
		ivHeader = (CircleImageView)view.findViewById(R.id.ivHeader);
		ivSex = (ImageView)view.findViewById(R.id.ivSexIcon);
		llContent = (LinearLayout)view.findViewById(R.id.llContent);
		lineBottom2 = view.findViewById(R.id.lineBottom2);
		lineBottom = view.findViewById(R.id.lineBottom);
		imagesItemView = (CircleImagesItemView)view.findViewById(R.id.gvImages);
		llLink = (LinearLayout)view.findViewById(R.id.llLink);
		ivLink = (ImageView)view.findViewById(R.id.ivLink);
		tvLink = (TextView)view.findViewById(R.id.tvLink);
		line = view.findViewById(R.id.line);
		ivPraise = (ImageView)view.findViewById(R.id.ivPraise);
		ivComment = (ImageView)view.findViewById(R.id.ivComment);
		this.setBackgroundColor(Color.WHITE);
	}

	private void registerListener() {
		// Tapping anywhere else on the row opens the post detail, passing the moment id as a
		// string and the author's user id.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CircleDetailActivity.class);
				
				intent.putExtra("EXTRA_MOMENT_ID", Integer.toString(moment.id));
				intent.putExtra("EXTRA_USER_ID", moment.userId);
				getContext().startActivity(intent);
			}
		});
		// One shared listener serves the like icon, the like count, the link block and the avatar,
		// and it tells them apart by comparing the clicked view.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == tvPraiseSum || v == ivPraise) {
					requestUpdateLike();
				} else if (v == llLink) {
					Intent intent = new Intent();
					// contentType "1" opens recipe detail and "2" opens baking detail, both keyed
					// by moment.linkedID. setData shows llLink only for these two values.
					if (moment.contentType.equals("1")) {
						//菜谱
						intent.setClass(getContext(), BaseRecipeDetailActivity.class);
						intent.putExtra("RecipeID", moment.linkedID);
					} else if (moment.contentType.equals("2")) {
						//烘焙
						intent.setClass(getContext(), BakingDetailActivity.class);
						intent.putExtra("EXTRA_KEY_ID", moment.linkedID);
					}
					getContext().startActivity(intent);
				} else if (v == ivHeader) {
					Intent intent = new Intent(getContext(), UserCenterActivity.class);
					intent.putExtra("EXTRA_USER_ID", moment.userId);
					intent.putExtra("EXTRA_KEY_STRING", "");
					getContext().startActivity(intent);
				}
			}
		};
		ivPraise.setOnClickListener(onClickListener);
		tvPraiseSum.setOnClickListener(onClickListener);
		llLink.setOnClickListener(onClickListener);
		ivHeader.setOnClickListener(onClickListener);
	}

	/**
	 * Toggles the like on the server and changes local state only after a successful response.
	 * With no logged-in user it shows a toast and sends nothing. Type is "1" when isLike is 0 and
	 * "2" otherwise, e.g. an unliked post with 4 likes sends Type 1 and on success shows 5.
	 */
	private void requestUpdateLike() {
		User user = SettingsManager.getUser();
		if (user == null) {
			ToastUtil.show(getContext(), "你还没有登录哦~~");
			return;
		}
		String type = "";
		if (isLike == 0) {
			type="1";
		} else {
			type="2";
		}
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("MomentID", Integer.toString(moment.id));
		parameters.put("Type", type);
		// The callbacks hold the view weakly so a pending request does not keep a discarded row
		// alive. Each callback returns early when the view has been collected.
		final WeakReference<CircleItemView> weakThis = new WeakReference<CircleItemView>(this);
		APIManager.getInstance(getContext()).updateLike(parameters, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				CircleItemView view = weakThis.get();
				if (view != null) {
					((BaseActivity)view.getContext()).showException(error);
				}
			}
		}, new Response.Listener<BaseModel>() {
			
			@Override
			public void onResponse(BaseModel response) {
				CircleItemView view = weakThis.get();
				if (view == null || response == null) {
					return;
				}
				// Passing true lets the hosting activity report a server-side error. The casts
				// here and in the error callback need the context to be a BaseActivity.
				if (((BaseActivity)view.getContext()).hasError(response, true)) {
					return;
				}
				if (isLike == 0) {
					isLike = 1;
					likeCount++;
					ToastUtil.show(getContext(), "已赞");
					ivPraise.setImageResource(R.drawable.praise2);
				} else {
					isLike = 0;
					likeCount--;
					ToastUtil.show(getContext(), "取消赞");
					ivPraise.setImageResource(R.drawable.praise1);
				}
				
				// Writing back into the Moment keeps the list's data in step, so rebinding this
				// same Moment later shows the new like state.
				moment.isLike = isLike;
				moment.likeCount = likeCount;
				tvPraiseSum.setText(likeCount + "赞");
			}
		});
	}

	/**
	 * Builds a new WebView on every bind, with JavaScript on, zoom disabled, caching off and a
	 * transparent background so the row's white background shows through.
	 */
	private WebView initWebView() {
		WebView webView = new WebView(getContext());
		webView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Make the background drawable transparent as well
        {
            // Setting the background colour alone can leave a drawable visible, so zeroing its
            // alpha hides that as well.
            Drawable drawable = webView.getBackground();
            if (drawable != null) drawable.setAlpha(0);
        }
		return webView;
	}
	
	/**
	 * The comment count has no handler of its own, so the owner supplies one here.
	 */
	public void setCommentClickListener(OnClickListener l) {
		tvCommentSum.setOnClickListener(l);
	}

	/**
	 * Binds a Moment to the row. A null moment only clears the stored reference and leaves every
	 * view as it was. An isLike value other than 0 or 1 leaves the like icon unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void setData(Moment moment) {
		this.moment = moment;
		
		if (moment != null) {
			isLike = moment.isLike;
			likeCount = moment.likeCount;
			if (isLike == 0) {
				ivPraise.setImageResource(R.drawable.praise1);
			} else if (isLike == 1) {
				ivPraise.setImageResource(R.drawable.praise2);
			}
			// Falls back to nickname when name is empty.
			if (!TextUtils.isEmpty(moment.name)) {
				tvName.setText(StringUtil.null2EmptyString(moment.name));
			} else {
				tvName.setText(StringUtil.null2EmptyString(moment.nickname));
			}
			
			if (!TextUtils.isEmpty(moment.userPic)) {
				Picasso.with(getContext()).load(moment.userPic).placeholder(R.drawable.header).error(R.drawable.header).into(ivHeader);
			} else {
				Picasso.with(getContext()).load(R.drawable.header).into(ivHeader);
			}
			
			if (moment.sex == 0) {
				Picasso.with(getContext()).load(R.drawable.add1).into(ivSex);
			} else {
				Picasso.with(getContext()).load(R.drawable.add2).into(ivSex);
			}
			tvLevel.setText(StringUtil.null2EmptyString(moment.level));
			tvHour.setText(StringUtil.null2EmptyString(moment.publicDate));
			// Only types "1" and "2" show the link block with its thumbnail and linked title.
			// Every other type hides it.
			if (moment.contentType.equals("1") || moment.contentType.equals("2")) {
				llLink.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(moment.thumbnail)) {
					Picasso.with(getContext()).load(moment.thumbnail).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(ivLink);
				} else {
					Picasso.with(getContext()).load(R.drawable.ic_default).into(ivLink);
				}
				
				tvLink.setText(StringUtil.null2EmptyString(moment.linkedTitle));
			} else {
				llLink.setVisibility(View.GONE);
			}
			setWebViewContent(moment.content, moment.mentions, moment.topics);
			ArrayList<Image> pictureArr = moment.images;
			// One image uses the single-image mode with both of its URLs, two or more pass the
			// whole list, and none hides the image area.
			if (pictureArr != null && pictureArr.size() > 0) {
				imagesItemView.setVisibility(View.VISIBLE);
				int picSize = pictureArr.size();
				if(picSize==1){//只有1张图片
					imagesItemView.isShowOneMorePic(true,false);
					imagesItemView.setOneImage(pictureArr.get(0).picurl,pictureArr.get(0).picURL2);
				}else {//有多张图片
					imagesItemView.isShowOneMorePic(false,true);
					imagesItemView.setMoreImage(pictureArr);
				}
			} else {
				imagesItemView.setVisibility(View.GONE);
			}
			
			ArrayList<Tag> tagArr = moment.tags;
			ArrayList<String> tags = new ArrayList<String>();
			if (tagArr != null) {
				// Caps tags at three: five tags show the first three, and two tags show both. When
				// tags is null the tag view is not touched, so tags from an earlier bind stay
				// until clearAllTag is called.
				int size = 3 > tagArr.size() ? tagArr.size() : 3;
				for (int i = 0; i < size; i++) {
					tags.add(tagArr.get(i).name);
				}
				tvCategory.setTextList(tags);
			}
			// Reads moment.likeCount directly, which equals the likeCount field set above.
			tvPraiseSum.setText(moment.likeCount + "赞");
			tvCommentSum.setText(moment.commentCount + "回复");
		}
	}

	/**
	 * Replaces only the reply count text, e.g. "7" becomes "7回复", and null gives just "回复".
	 */
	public void setCommentSum(String commentSum) {
		tvCommentSum.setText(StringUtil.null2EmptyString(commentSum) + "回复");	
	}

	/**
	 * Shows the post text, mentions and topics as HTML in a new WebView and replaces whatever
	 * llContent held. Text over 140 characters is cut to its first 140 before
	 * StringUtil.getCircleContent builds the markup. When there is nothing to show, or the markup
	 * is empty, llContent is only emptied.
	 */
	@SuppressWarnings("deprecation")
	private void setWebViewContent(String mentomentCotent, ArrayList<User> mentions, ArrayList<Topic> topics) {
		if (!TextUtils.isEmpty(mentomentCotent) && mentomentCotent.length()>140) {
			mentomentCotent = mentomentCotent.substring(0, 140);
		}
		String html = StringUtil.getCircleContent(mentomentCotent, mentions, topics);
		if ((TextUtils.isEmpty(mentomentCotent) && (mentions == null || mentions.size() == 0) && (topics == null || topics.size() == 0)) || TextUtils.isEmpty(html)) {
			llContent.removeAllViews();
			return;
		}
		WebView wv = initWebView();
		// Wraps the fragment in a minimal html and body document before loading it as UTF-8
		// text/html.
		html = "<html><body>"+html+"</body></html>";
		wv.loadDataWithBaseURL("", html  , "text/html", "UTF-8", "");
		llContent.removeAllViews();
		llContent.addView(wv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Computes the line height for a text size as descent minus top, rounded up, plus 2 pixels.
	 * top is negative because it lies above the baseline, so e.g. top -15.8 and descent 4.2 give
	 * 20, returned as 22.
	 */
	public int getFontHeight(float fontSize) {
	    Paint paint = new Paint();
	    paint.setTextSize(fontSize);
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/**
	 * Hides both bottom divider lines of the row.
	 */
	public void hideBottomLine() {
		lineBottom.setVisibility(View.GONE);
		lineBottom2.setVisibility(View.GONE);
	}
	
	/**
	 * Intercepts every link the content HTML opens and always returns true, so the WebView itself
	 * never navigates.
	 */
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Log.i("----url---",url);
			
			if(!TextUtils.isEmpty(url)){
				// Strips the fixed prefix. query keeps the marker character and id skips it, e.g.
				// a remainder of "@123" gives query "@123" and id "123".
				String query = url.substring("http://www.baidu.com/?".length());
				
				int endindex=url.length();
				String id = url.substring("http://www.baidu.com/?".length()+1,endindex);
				
				// "@" opens the user's page and "*" opens recipe detail. Any other marker is
				// ignored.
				if (query.startsWith("@")) {//点击用户名
					Intent intent = new Intent(getContext(), UserCenterActivity.class);
					intent.putExtra("EXTRA_USER_ID", id);
					intent.putExtra("EXTRA_KEY_STRING", "");
					getContext().startActivity(intent);
				} else if(query.startsWith("*")){//点击菜谱
					Intent intent = new Intent(getContext(), RecipeDetailActivity.class);
					intent.putExtra("RecipeID", id);
					getContext().startActivity(intent);
				}			
			}


			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		
		}
	}

	/**
	 * Removes the tag views left in tvCategory, which setData does not clear when a moment has no
	 * tags.
	 */
	public void clearAllTag() {
		tvCategory.removeAllViews();
	}
}
