/*
 * Renders one notification row with sender avatar, name, message, time, an optional image on the
 * right and a new-message marker, all filled by setData. setData keeps the notification in a field
 * that the avatar's click handler reads later to open the sender's user center, so tapping the
 * avatar before any data is set does nothing. A null notification is ignored and keeps whatever
 * was shown before.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.pojo.NotificationList;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class MessageItemView extends RelativeLayout {
    private NotificationList.Notification notification;
    private ImageView ivHeader, ivRight;
    private TextView tvName, tvMessage, tvTime, tvLogo;

    public MessageItemView(Context context) {
        super(context);
        initView();
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_message_item, this);
        findViews(view);
    }

    private void findViews(View view) {
        ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        ivRight = (ImageView) view.findViewById(R.id.ivRight);
        tvLogo = (TextView) view.findViewById(R.id.tvLogo);

        // The listener is registered once at inflation and reads the notification field at click
        // time, so it always uses the most recently set data.
        ivHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification != null) {
                    Intent intent = new Intent(getContext(), UserCenterActivity.class);
                    intent.putExtra("EXTRA_USER_ID", notification.fromUserID);
                    intent.putExtra("EXTRA_KEY_STRING", "");
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void isShowLogo(boolean isShow) {
        tvLogo.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setData(NotificationList.Notification notification) {
        if (notification != null) {
            this.notification = notification;
            // The avatar falls back to the bundled header image when the URL is empty, and also
            // uses it while a remote load runs and if it fails.
            if (!TextUtils.isEmpty(notification.userPic)) {
                Picasso.with(getContext()).
                        load(notification.userPic).
                        placeholder(R.drawable.header).
                        error(R.drawable.header).
                        into(ivHeader);
            } else {
                Picasso.with(getContext()).load(R.drawable.header).into(ivHeader);
            }

            // The right-hand image is hidden entirely when there is no URL, rather than showing a
            // placeholder.
            if (!TextUtils.isEmpty(notification.imageURL)) {
                ivRight.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).
                        load(notification.imageURL).
                        placeholder(R.drawable.ic_default).
                        error(R.drawable.ic_default).
                        into(ivRight);
            } else {
                ivRight.setVisibility(View.GONE);
            }
            tvName.setText(StringUtil.null2EmptyString(notification.nickname));
            tvMessage.setText(StringUtil.null2EmptyString(notification.content));
            tvTime.setText(StringUtil.null2EmptyString(notification.publicDate));

            // Hiding first and showing only when isNew equals "1" resets the marker on each call,
            // so a reused row does not keep a marker from an earlier notification; any other
            // value, including null, leaves it hidden.
            isShowLogo(false);
            if ("1".equals(notification.isNew)) {
                isShowLogo(true);
            }
        }
    }
}
