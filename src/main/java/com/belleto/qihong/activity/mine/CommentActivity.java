/*
 * Collects a comment and sends it with the ID and Type extras given by the launching screen. The
 * save icon trims the text and rejects an empty result with a toast. Otherwise it starts the
 * sendComment request and finishes the screen at once without waiting for the reply. The callbacks
 * only hide the loading indicator and report errors.
 */
package com.belleto.qihong.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.util.ToastUtil;

import java.util.Hashtable;

public class CommentActivity extends BaseActivity {
    private EditText etComment;
    private String id;
    private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        findViews();
        setUp();
        registerListener();
    }

    private void findViews(){
        etComment=(EditText)findViewById(R.id.etComment);
        // Both extras are read once here. If either is missing from the Intent, it stays null.
        id=this.getIntent().getStringExtra("EXTRA_KEY_ID");
        type=this.getIntent().getStringExtra("EXTRA_TYPE");
    }

    private void setUp(){

    }

    private void registerListener(){
        setRightIcon(R.drawable.ic_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content =etComment.getText().toString().trim();
                // Whitespace-only input trims to empty and is stopped here, so no request is made
                // and the screen stays open.
                if(TextUtils.isEmpty(content) || content.length()<1){
                    ToastUtil.show(CommentActivity.this, "您的评论太短啦");
                    return;
                }
                // The request is queued before finish(), so it is sent even though the screen is
                // closing.
                callSendCommentAPI(content);
                finish();

            }
        });
    }

    private void callSendCommentAPI(String content){
        showLoading();
        Hashtable<String,String> parameter=new Hashtable<String, String>();
        parameter.put("ID", id);
        parameter.put("Type", type);
        parameter.put("CommentContent", content);
        APIManager.getInstance(this).sendComment(parameter, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // weakThis.get() returns null once the activity has been collected. The callback
                // then does nothing.
                CommentActivity weakActivity = (CommentActivity) weakThis.get();
                if (weakActivity != null){
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                CommentActivity weakActivity = (CommentActivity) weakThis.get();
                if (weakActivity != null){
                    weakActivity.hideLoading();
                    if (!weakActivity.hasError(response, true)){

                    }
                }
            }
        });
    }
}
