/*
 * Shows the replies under one comment, whose ID arrives in the launching intent, and lets the
 * signed-in user post a new one. setUp loads the list through APIManager.listUserReply and wires
 * the send button, or shows a toast and closes the screen when no ID was given. Tapping a nickname
 * in the list fills the input with an @mention. A successful sendReply adds a locally built reply
 * to the front of the same list instead of reloading it. The network callbacks reach the activity
 * through the weakThis field and skip their work once it is gone.
 */
package com.belleto.qihong.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.ReplyAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.ReplyList;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class ReplyActivity extends BaseActivity {

    private ListView listView;
    private EditText etContent;
    private TextView tvSend;
    private ReplyAdapter adapter;
    private ReplyList replyList;
    /**
     * atNickname holds the last nickname picked from the list; nothing clears it, so it still
     * holds that name after a reply is sent.
     */
    private String commentID, atNickname;
    /**
     * The signed-in user cached from SettingsManager in setUp; newReply copies its ID, nickname
     * and picture into each reply added locally.
     */
    private User user;

    /**
     * Created together with the instance, so all callbacks share one weak reference instead of
     * making one per request.
     */
    private final WeakReference<ReplyActivity> weakThis = new WeakReference<ReplyActivity>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        findViews();
        setUp();
    }

    private void findViews(){
        listView = (ListView) findViewById(R.id.lvComment);
        etContent = (EditText) findViewById(R.id.etContent);
        tvSend = (TextView) findViewById(R.id.tvSend);
    }

    private void setUp(){
        setTitle(getApplication().getString(R.string.reply));

        listView.setDividerHeight(0);

        user = SettingsManager.getUser();
        commentID = getIntent().getStringExtra("EXTRA_KEY_ID");

        // Without a comment ID there is nothing to load or reply to, so the send listener is never
        // attached and the screen closes.
        if (!TextUtils.isEmpty(commentID)){
            requestListUserReply();
            registerListener();
        }else {
            ToastUtil.show(ReplyActivity.this,"找不到相关回复");
            finish();
        }
    }

    private void requestListUserReply(){
        showLoading(false);

        Hashtable<String,String> parameters = new Hashtable<>();
        parameters.put("CommentID",commentID);

        APIManager.getInstance(ReplyActivity.this).listUserReply(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ReplyActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                        }
                    }
                },
                new Response.Listener<ReplyList>() {
                    @Override
                    public void onResponse(ReplyList response) {
                        ReplyActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if (!weakActivity.hasError(response,true) && response != null) {
                                weakActivity.replyList = response;
                                weakActivity.adapter = new ReplyAdapter(weakActivity,weakActivity.replyList.replyList);
                                weakActivity.listView.setAdapter(adapter);
                                weakActivity.adapter.notifyDataSetChanged();
                                // atSomebody sets its listener on the adapter, so it can only run
                                // here, once the adapter has been created.
                                weakActivity.atSomebody();
                            }
                        }
                    }
                });
    }

    private void atSomebody(){
        adapter.setOnClickReplyListener(new ReplyAdapter.OnClickReplyListener() {
            @Override
            public void onClick(String nickname) {
                // Empty nicknames are ignored; otherwise any typed text is replaced by "@name "
                // and the name is remembered for the emptiness check in checkToSendReply.
                if (!TextUtils.isEmpty(nickname)) {
                    atNickname = nickname;
                    etContent.setText("@" + nickname + " ");
                }
            }
        });
    }

    private void registerListener(){
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToSendReply();
            }
        });
    }

    private void checkToSendReply(){
        // String concatenation turns the Editable into text, and trim drops the trailing space
        // that atSomebody appends.
        final String replyContent = (etContent.getText()+"").trim();
        // A reply that is only the prefilled mention counts as empty: with atNickname "Ann", "@Ann
        // " trims to "@Ann", whose length 4 equals 3 + 1, so it is rejected. Only the length is
        // compared, so any text of that length that starts with "@" is rejected too.
        if (TextUtils.isEmpty(replyContent) || (replyContent.startsWith("@") && atNickname != null && replyContent.length() == atNickname.length()+1)){
            ToastUtil.show(this,"回复内容不能为空");
        }else {
            requestSendReply(replyContent);
        }
    }

    private void requestSendReply(final String replyContent){

        showLoading(false);

        Hashtable<String,String> parameters = new Hashtable<>();
        parameters.put("ReplyContent",replyContent);
        parameters.put("CommentID",commentID);

        APIManager.getInstance(ReplyActivity.this).sendReply(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ReplyActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                        }
                    }
                },
                new Response.Listener<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel response) {
                        ReplyActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if (!weakActivity.hasError(response,true)) {

                                // The adapter is still null when the first load failed or returned
                                // no body, so an empty list and adapter are made first to give
                                // newReply a list to add to.
                                if (weakActivity.adapter == null) {
                                    weakActivity.initReplyList();
                                    weakActivity.adapter = new ReplyAdapter(weakActivity, weakActivity.replyList.replyList);
                                    weakActivity.listView.setAdapter(weakActivity.adapter);
                                }

                                // The list is updated locally rather than reloaded from the
                                // server, so the new entry shows the device clock and the cached
                                // profile.
                                weakActivity.newReply(replyContent);
                                weakActivity.adapter.notifyDataSetChanged();
                                ToastUtil.show(weakActivity,"回复成功");
                                // The input is cleared only on success, so text from a failed send
                                // stays in the field.
                                weakActivity.etContent.setText("");
                            }
                        }
                    }
                });
    }

    private void initReplyList(){
        replyList = new ReplyList();
        replyList.replyList = new ArrayList<>();
    }

    private void newReply(String replyContent){
        ReplyList.Reply reply = new ReplyList.Reply();
        reply.userID = user.userID;
        reply.nickname = user.nickname;
        reply.replyContent = replyContent;
        reply.userPicURL = user.userPic;
        // The timestamp is the device's current time, formatted as yyyy-MM-dd HH:mm:ss.
        reply.replyDate = StringUtil.date2String(new Date(System.currentTimeMillis()),"yyyy-MM-dd HH:mm:ss");

        // Inserted at index 0, so it becomes the first item in the list the adapter shows.
        replyList.replyList.add(0,reply);
    }
}
