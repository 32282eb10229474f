/*
 * Item view in the user centre that shows either a comment or a reply to one: avatar, nickname, a
 * reply button, date and text. setComment or setReply stores its object and fills the views, and
 * the reply button then acts on what was stored. For a comment it opens ReplyActivity with that
 * comment's ID; for a reply it passes the nickname to the caller's OnReplyClickListener. Either
 * path needs a logged-in user, read once from SettingsManager when the view is inflated.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.mine.ReplyActivity;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.Comment;
import com.belleto.qihong.pojo.ReplyList;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.squareup.picasso.Picasso;

public class UserCenterCommentView extends RelativeLayout {

	private RoundImageView ivIcon;
	private TextView tvUsername;
	private TextView tvReply;
	private TextView tvTime;
	private TextView tvComment;

	private User user;
	private Comment comment;
	private ReplyList.Reply reply;

	private OnReplyClickListener replyClickListener;

	public UserCenterCommentView(Context context) {
		super(context);
		initView();
	}

	public UserCenterCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_user_center_comment_item, this);
		findViews(v);
		registerListener();
	}

	private void findViews(View v) {
		ivIcon = (RoundImageView) v.findViewById(R.id.ivIcon);
		tvUsername = (TextView) v.findViewById(R.id.tvUsername);
		tvReply = (TextView) v.findViewById(R.id.tvReply);
		tvTime = (TextView) v.findViewById(R.id.tvTime);
		tvComment = (TextView) v.findViewById(R.id.tvComment);
		// Snapshot of the logged-in user taken at inflation; the reply button checks this value,
		// not a fresh one.
		user = SettingsManager.getUser();
	}

	private void registerListener() {
		tvReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == user) {
					ToastUtil.show(getContext(), "您还没登录哦,请登录后回复");
				} else {
					// A stored comment takes priority over a stored reply if both have been set.
					if (null != comment) {
						Intent intent = new Intent(getContext(),
								ReplyActivity.class);
						intent.putExtra("EXTRA_KEY_ID",
								comment.commentID);
						getContext().startActivity(intent);
					} else {
						// With neither a comment nor a reply listener set, the click does nothing.
						if (null != reply && null != replyClickListener) {
							replyClickListener.OnReplyClick(reply.nickname);
						}
					}
				}
			}
		});
	}
	
	public void setComment(Comment comment) {
		// A null comment is ignored, keeping the earlier comment and the views as they were.
		if (null != comment) {
			this.comment = comment;

			if (!TextUtils.isEmpty(comment.userPicURL)) {
				Picasso.with(getContext()).load(comment.userPicURL)
						.placeholder(R.drawable.default_pic)
						.error(R.drawable.default_pic).into(ivIcon);

			}

			tvUsername.setText(StringUtil.null2EmptyString(comment.nickName));
			// Shows the reply count in the label, so replySum 3 gives 回复(3).
			tvReply.setText("回复(" + comment.replySum + ")");
			tvTime.setText(StringUtil.null2EmptyString(comment.commentDate));
			tvComment.setText(StringUtil
					.null2EmptyString(comment.commentContent));
		}
	}
	
	public void setReply(ReplyList.Reply reply) {
		if (null != reply) {
			this.reply = reply;

			if (!TextUtils.isEmpty(reply.userPicURL)) {
				Picasso.with(getContext())
						.load(StringUtil
								.null2EmptyString(reply.userPicURL))
						.placeholder(R.drawable.default_pic)
						.error(R.drawable.default_pic).into(ivIcon);
			}
			tvUsername
					.setText(StringUtil.null2EmptyString(reply.nickname));
			// In reply mode the button shows the plain reply string instead of a count.
			tvReply.setText(getResources().getString(R.string.reply));
			tvTime.setText(StringUtil.null2EmptyString(reply.replyDate));
			tvComment.setText(StringUtil.null2EmptyString(reply.replyContent));

		}
	}
	
	public interface OnReplyClickListener {
		/**
		 * Receives the nickname of the reply whose button was tapped.
		 */
		public void OnReplyClick(String nickname);
	}

	public void setOnReplyClickListener(OnReplyClickListener listener) {
		this.replyClickListener = listener;
	}
}
