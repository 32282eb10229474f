/*
 * Shows one reply to a circle post: the sender's avatar, name, time and content, with a "回复@name:"
 * prefix when the reply is addressed to someone. The layout is inflated once, setData binds a
 * Message, and the owner wires the reply icon through setReplyImageClickListener.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Message;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class CircleReplyItemView extends RelativeLayout {

	private RoundImageView ivHeader;
	private TextView tvName;
	private TextView tvTime;
	private ImageView ivReply;
	private TextView tvContent;

	public CircleReplyItemView(Context context) {
		super(context);
		initView();
	}

	public CircleReplyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.view_circle_reply_item, this);
		findViews(view);
	}

	private void findViews(View view) {
		ivHeader = (RoundImageView)view.findViewById(R.id.ivHeader);
		tvName = (TextView)view.findViewById(R.id.tvName);
		tvTime = (TextView)view.findViewById(R.id.tvTime);
		ivReply = (ImageView)view.findViewById(R.id.ivReply);
		tvContent = (TextView)view.findViewById(R.id.tvContent);
	}

	/**
	 * A null message changes nothing. Avatar, name and content are updated only when fromUser is
	 * set, while the publish time is always written.
	 */
	public void setData(Message message) {
		if (message != null) {
			User fromUser = message.fromUser;
			User toUser = message.toUser;
			if (fromUser != null) {
				if (!TextUtils.isEmpty(fromUser.userPic)) {
					Picasso.with(getContext()).load(fromUser.userPic).placeholder(R.drawable.header).error(R.drawable.header).into(ivHeader);
				} else {
					Picasso.with(getContext()).load(R.drawable.header).into(ivHeader);
				}
				tvName.setText(StringUtil.null2EmptyString(fromUser.nickname));
				if (toUser != null) {
					// With a recipient, the content becomes HTML in which "@nickname" is coloured,
					// e.g. recipient A and content "hi" render as 回复@A:hi.
					tvContent.setText(Html.fromHtml("回复<font color='#5CACEE'>@"+toUser.nickname+"</font>:"+message.content));
				} else {
					tvContent.setText(StringUtil.null2EmptyString(message.content));
				}
			}
			tvTime.setText(StringUtil.null2EmptyString(message.publicDate));
		}
	}

	public void setReplyImageClickListener(OnClickListener l) {
		ivReply.setOnClickListener(l);
	}
}
