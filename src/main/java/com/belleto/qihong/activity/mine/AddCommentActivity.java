/*
 * Lets the user rate and review a finished baking record, then saves the whole record back to the
 * server. onCreate takes a RecordDetail from the Intent and closes at once if there is none.
 * Otherwise it binds the views, shows the current time and fills in any existing review. The save
 * icon checks the text, writes rating, text and time into the record's finish area, and calls
 * APIManager.updateRecord with the signed-in user's ID. On success a prompt asks for confirmation,
 * and confirming returns result code 1003 to the caller.
 */
package com.belleto.qihong.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.Record;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.util.MathUtil;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;

import java.sql.Date;
import java.util.Hashtable;

/**
 * 记录完成后添加评论和打分
 */

public class AddCommentActivity extends BaseActivity {
    private TextView tvTime;
    private EditText etContent;
    private RatingBar rbComment;
    private AlertDialog promptDialog;
    /**
     * Passed in under the RecordDetail key and edited in place before being sent. Its finishArea
     * holds the review.
     */
    private RecordDetail recordDetail;
    /**
     * The time the screen was set up, formatted as yyyy-MM-dd HH:mm. Every save stamps the review
     * with this value, not with the time of the click.
     */
    private String currentTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_add_comment);
        //数据需要通过Intent传递过来,里面包含了titleArea 和 recordlist
        recordDetail = (RecordDetail) getIntent().getSerializableExtra("RecordDetail");
        if(recordDetail == null){
            ToastUtil.show(this,"该记录有异常,请重新请求");
            finish();
        }else {
            // View binding and listeners are skipped when the record is missing, since the
            // activity is already finishing.
            findView();
            setUp();
            registerListeners();
        }

    }

    private void findView() {
        etContent = (EditText) findViewById(R.id.etContent);
        rbComment = (RatingBar) findViewById(R.id.rbComment);
        tvTime = (TextView) findViewById(R.id.tvTime);
    }

    private void setUp() {
        setTitle(getApplication().getString(R.string.add_comment));

        currentTime = StringUtil.date2String(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm");
        tvTime.setText(StringUtil.null2EmptyString(currentTime));

        if (recordDetail != null && hasComment(recordDetail.finishArea)) {
            initData(recordDetail.finishArea);
        }
    }

    public void initData(Record record) {
        if (hasComment(record)) {
            if (!TextUtils.isEmpty(record.recordRank)) {
                // Stored ranks are on a scale twice that of the stars. A rank of 8 shows as 4
                // stars, and saving multiplies the rating by 2 again.
                rbComment.setRating(Float.parseFloat(StringUtil.null2EmptyString(record.recordRank)) / 2.0f);
            }
            etContent.setText(StringUtil.null2EmptyString(record.recordReview));
            if (!TextUtils.isEmpty(record.recordDate)) {
                // An existing review keeps its own date on screen in place of the current time,
                // though saving still writes currentTime.
                tvTime.setText(record.recordDate);
            }
        }
    }

    private void registerListeners() {

        setRightIcon(R.drawable.ic_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String contentStr = etContent.getText().toString();
                float value = rbComment.getRating();

                // Reviews shorter than three characters are rejected with a toast, and nothing is
                // sent.
                if (TextUtils.isEmpty(contentStr) || contentStr.length() < 3) {
                    ToastUtil.show(AddCommentActivity.this, "您写的评价太短啦");
                } else {
                    // A finish area that already holds a rank, text or date is updated in place.
                    // Otherwise a new Record replaces it, and the record's state is set to "1".
                    if (hasComment(recordDetail.finishArea)) {
                        recordDetail.finishArea.recordRank = "" + MathUtil.multiply(value, 2.0);
                        recordDetail.finishArea.recordReview = contentStr;
                        recordDetail.finishArea.recordDate = currentTime;
                    } else {
                        Record commentRecord = new Record();
                        commentRecord.recordRank = "" + MathUtil.multiply(value, 2.0);
                        commentRecord.recordReview = contentStr;
                        commentRecord.recordDate = currentTime;
                        recordDetail.finishArea = commentRecord;
                        //如果该记录是进行中  添加了评论后说明该记录已经完成
                        if(recordDetail.titleArea != null){
                            recordDetail.titleArea.recordState = "1";
                        }
                    }
                    // A null or empty business user ID is set to an empty string before the record
                    // is sent.
                    if(recordDetail.titleArea != null && TextUtils.isEmpty(recordDetail.titleArea.businessUserID)){
                        recordDetail.titleArea.businessUserID = "";
                    }
                    requestAddComment();
                }
            }
        });

        setLeftIcon(R.drawable.ic_big_into);
    }

    private void requestAddComment() {
        showLoading(false);

        Hashtable<String, Object> parameters = new Hashtable<>();
        // The user ID goes in the parameters, while the edited record is passed separately to
        // updateRecord.
        parameters.put("UserID", SettingsManager.getUser().userID);
        APIManager.getInstance(this).updateRecord(parameters, recordDetail, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddCommentActivity weakActivity = (AddCommentActivity) weakThis.get();
                if(weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {

                AddCommentActivity weakActvity = (AddCommentActivity) weakThis.get();
                if(weakActvity != null){
                    weakActvity.hideLoading();
                    if (!weakActvity.hasError(response, false)) {
                        finishRecordPrompt();
                    }
                }

            }
        });
    }

    private void finishRecordPrompt() {
        // Any prompt already open is dismissed first, so a repeated success never stacks two
        // dialogs.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
        promptDialog = new AlertDialog.Builder(this).setMessage(R.string.dialog_message_finish_record)
                .setPositiveButton(R.string.positive_button_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_KEY_RECORD_TYPE", "3");
                        // Only the confirm button returns a result. Cancelling leaves the user on
                        // this screen with the record already saved.
                        setResult(1003,intent );
                        finish();
                    }
                })
                .setNegativeButton(R.string.negative_button_cancel, null)
                .create();
        Window window = promptDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog window 80% opaque.
        lp.alpha = 0.8f;
        window.setAttributes(lp);
        promptDialog.show();
    }



    /**
     * True when any one of review text, date or rank is non-empty. A null record counts as having
     * no comment.
     */
    private boolean hasComment(Record record) {
        return record != null && (!TextUtils.isEmpty(record.recordReview) || !TextUtils.isEmpty(record.recordDate) || !TextUtils.isEmpty(record.recordRank));
    }


}
