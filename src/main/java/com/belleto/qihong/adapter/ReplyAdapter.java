/*
 * Feeds reply rows to a ListView. Each row is a UserCenterCommentView bound to one
 * ReplyList.Reply, and a tap on a row's reply control is passed on as the nickname to the single
 * listener registered on the adapter.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.UserCenterCommentView;
import com.belleto.qihong.pojo.ReplyList;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    private Context context;
    private List<ReplyList.Reply> replies;
    /**
     * Read when a row is tapped, not when it is bound, so a listener set after rows are drawn
     * still gets clicks; while it is null, taps are dropped.
     */
    private OnClickReplyListener listener;

    public interface OnClickReplyListener {
        void onClick(String nickname);
    }

    public ReplyAdapter(Context context, List<ReplyList.Reply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies != null ? replies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an index past the end gives null instead of throwing; negative positions
        // are not checked.
        if (replies != null && position < replies.size()) {
            return replies.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes any convertView is a row this method built earlier.
        UserCenterCommentView view = (UserCenterCommentView) convertView;
        if (convertView == null) {
            view = new UserCenterCommentView(context);
        }

        final ReplyList.Reply reply = replies.get(position);
        view.setReply(reply);
        // A new callback is attached on every bind, so a recycled row reports only through the
        // current adapter listener.
        view.setOnReplyClickListener(new UserCenterCommentView.OnReplyClickListener() {
            @Override
            public void OnReplyClick(String nickname) {
                if (listener != null) {
                    listener.onClick(nickname);
                }
            }
        });
        return view;
    }

    public void setOnClickReplyListener(OnClickReplyListener listener) {
        this.listener = listener;
    }
}
