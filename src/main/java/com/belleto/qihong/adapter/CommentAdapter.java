package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.UserCenterCommentView;
import com.belleto.qihong.pojo.Comment;

import java.util.List;

/**
 * 相关评论列表Adapter: each comment is a UserCenterCommentView row, whose reply button opens the
 * comment's replies.
 * @Title: CommentAdapter.java
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private List<Comment> comments;

    /**
     * The list is kept by reference, so later changes need notifyDataSetChanged from the caller.
     */
    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCenterCommentView view = (UserCenterCommentView) convertView;
        if (convertView == null) {
            view = new UserCenterCommentView(context);
        }

        view.setComment(comments.get(position));

        return view;
    }
}
