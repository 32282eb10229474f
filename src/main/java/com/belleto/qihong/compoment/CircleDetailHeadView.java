/*
 * Renders the header of a moment's detail screen: an embedded CircleItemView for the moment, plus
 * a praise strip with the like count and up to six liker avatars. The constructors inflate the
 * layout and cache the child views, so setData can be called at any time afterwards. setData fills
 * the item, shows or hides the praise strip, and wires the clicks that open a liker's user center
 * or the full praise list. The comment count and comment click listener pass straight through to
 * the item view.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.circle.PraiseActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CircleDetailHeadView extends RelativeLayout {
	private CircleItemView circleItemView;
	/**点赞 > 人数 **/
	private TextView tvPraiseSum;
	/**点赞区域**/
	private LinearLayout rlPraiseArea;
	/**点赞 > 按钮**/
	private ImageView ivMore;
	/**点赞人像和序号**/
	private ArrayList<RoundImageView> imageViews = new ArrayList<RoundImageView>();
	
	public CircleDetailHeadView(Context context) {
		super(context);
		initView();
	}
	
	public CircleDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		LayoutInflater inflate = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflate.inflate(R.layout.view_circle_detail_head, this);
		findViews(layout);
	}
	
	private void findViews(View layout){
		circleItemView = (CircleItemView) layout.findViewById(R.id.circleItemView);
		tvPraiseSum = (TextView) layout.findViewById(R.id.tvPraiseCount);
		ivMore = (ImageView) layout.findViewById(R.id.ivMore);
		rlPraiseArea = (LinearLayout) layout.findViewById(R.id.rlPraiseArea);
		for(int i=0; i<6; i++){
			// The slot id is computed by adding i to ivPraiseUserPic1, so the six avatar ids must
			// be consecutive resource ids in display order; the list index then matches the liker
			// index used in setPraiseAreaData.
			RoundImageView img = (RoundImageView)findViewById(R.id.ivPraiseUserPic1 + i);
			imageViews.add(img);
		}
	}
	
	/**
	 * 设置评论数
	 * @param commentSum
	 */
	public void updateCommentSum(String commentSum) {
		circleItemView.setCommentSum(commentSum);
	};
	
	/**
	 * 设置数据
	 * @param moment
	 */
	public void setData(final Moment moment){
		circleItemView.hideBottomLine();
		circleItemView.setData(moment);
		//如果点赞数为0,则隐藏
		if (moment.likeCount == 0) {
			rlPraiseArea.setVisibility(View.GONE);
		} else {
			rlPraiseArea.setVisibility(View.VISIBLE);
			setPraiseAreaData(moment);
		}
		//点赞区域点击监听事件
		ivMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PraiseActivity.class);
				intent.putExtra("EXTRA_MOMENT_ID", Integer.toString(moment.id));
				intent.putExtra("EXTRA_KEY_ID", moment.likeCount);
				getContext().startActivity(intent);
			}
		});
	}
	
	/**
	 * 设置点赞区域数据
	 * @param moment
	 */
	private void setPraiseAreaData(Moment moment){
		// The count comes from likeCount, not the list size, so it shows the full total even when
		// likedUsers is null or holds fewer entries.
		tvPraiseSum.setText(String.valueOf(moment.likeCount));
		final ArrayList<User> likedUsers = moment.likedUsers;
		if (likedUsers != null && likedUsers.size() > 0) {
			int k = 0;
			// Only the first six likers get an avatar: 9 likers gives k = 6, and 3 likers gives k
			// = 3.
			if (likedUsers.size() <= 6) {
				k = likedUsers.size();
			} else {
				k = 6;
			}			
			for (int i = 0; i < k; i ++) {
				imageViews.get(i).setVisibility(VISIBLE);
				if (!TextUtils.isEmpty(likedUsers.get(i).userPic)) {
					Picasso.with(getContext()).load(likedUsers.get(i).userPic).placeholder(R.drawable.header).error(R.drawable.header).into(imageViews.get(i));
				} else {
					Picasso.with(getContext()).load(R.drawable.header).into(imageViews.get(i));
				}
				// A final copy of i is needed for the anonymous listener; each avatar opens the
				// user center for the liker at its own position.
				final int index = i;
				imageViews.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), UserCenterActivity.class);
						intent.putExtra("EXTRA_USER_ID", likedUsers.get(index).userID);
						intent.putExtra("EXTRA_KEY_STRING", "");
						getContext().startActivity(intent);
					}
				});
			}
		}
	}
	
	public void setCommentListener(OnClickListener listener){
		circleItemView.setCommentClickListener(listener);;
	}
	
}
