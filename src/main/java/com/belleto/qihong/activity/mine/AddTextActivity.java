package com.belleto.qihong.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;

import java.sql.Date;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 烘焙记录添加/修改文字: appends a text area to the record, or replaces the area given in
 * RecordArea and RecordAreaPosition, then saves the whole record.
 */
public class AddTextActivity extends BaseActivity {
    private EditText etContent;
    private TextView tvTime;
    private RecordDetail recordDetail;
    private RecordDetail.RecordArea recordArea;
    private int recordAreaPosition;
    private String currentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_add_text);
        //数据需要通过Intent传递过来,里面包含了titleArea 和 recordlist
        recordDetail = (RecordDetail) getIntent().getSerializableExtra("RecordDetail");
        // Only set when an existing area is edited.
        recordArea = (RecordDetail.RecordArea) getIntent().getSerializableExtra("RecordArea");
        recordAreaPosition = getIntent().getIntExtra("RecordAreaPosition", -1);
        if (recordDetail == null) {
            ToastUtil.show(this, "该记录有异常,请重新请求");
            finish();
        } else {
            findView();
            setUp();
            registerListeners();
        }
    }

    private void findView() {
        etContent = (EditText) findViewById(R.id.etContent);
        tvTime = (TextView) findViewById(R.id.tvTime);
    }

    private void setUp() {
        setTitle(getString(R.string.add_text));

        currentTime = StringUtil.date2String(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm");
        tvTime.setText(currentTime);

        if (recordArea != null) {
            etContent.setText(StringUtil.null2EmptyString(recordArea.recordText));
            etContent.setSelection(etContent.getText().length());
            // An edited area keeps its own date.
            if (!TextUtils.isEmpty(recordArea.recordDate)) {
                tvTime.setText(recordArea.recordDate);
            }
        }
    }

    private void registerListeners() {
        setRightIcon(R.drawable.ic_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(AddTextActivity.this, "您还没有写内容哦");
                    return;
                }

                recordArea = areaToSave(recordDetail, recordArea, recordAreaPosition, currentTime);
                // A save that fails and is tried again then replaces this area instead of adding
                // it twice.
                recordAreaPosition = recordDetail.recordList.indexOf(recordArea);
                recordArea.recordText = content;
                saveRecord(AddTextActivity.this, recordDetail);
            }
        });
    }

    /**
     * The area to fill in before the record is saved: the edited one, put back at its position
     * (which indexes the record's own area list, as BakingEditActivity passes it), or else a new
     * area added at the end, dated date and with the record's business user.
     */
    static RecordDetail.RecordArea areaToSave(RecordDetail recordDetail,
            RecordDetail.RecordArea recordArea, int recordAreaPosition, String date) {
        if (recordDetail.recordList == null) {
            recordDetail.recordList = new ArrayList<RecordDetail.RecordArea>();
        }
        // A null or empty business user ID is sent as "".
        if (recordDetail.titleArea != null && TextUtils.isEmpty(recordDetail.titleArea.businessUserID)) {
            recordDetail.titleArea.businessUserID = "";
        }
        if (recordArea != null && recordAreaPosition >= 0
                && recordAreaPosition < recordDetail.recordList.size()) {
            recordDetail.recordList.set(recordAreaPosition, recordArea);
            return recordArea;
        }
        RecordDetail.RecordArea area = new RecordDetail.RecordArea();
        area.recordDate = date;
        if (recordDetail.titleArea != null) {
            area.businessUserId = recordDetail.titleArea.businessUserID;
            area.businessUserName = recordDetail.titleArea.businessUserName;
        }
        recordDetail.recordList.add(area);
        return area;
    }

    /**
     * Saves the whole record with updateRecord; on success the screen closes with RESULT_OK and
     * BakingEditActivity reloads the record when it resumes.
     */
    static void saveRecord(BaseActivity activity, RecordDetail recordDetail) {
        activity.showLoading(false);

        Hashtable<String, Object> parameters = new Hashtable<>();
        // The record screens are reached only when logged in.
        parameters.put("UserID", SettingsManager.getUser().userID);
        final WeakReference<BaseActivity> weakThis = new WeakReference<BaseActivity>(activity);
        APIManager.getInstance(activity).updateRecord(parameters, recordDetail, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                BaseActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (!weakActivity.hasError(response, true)) {
                        weakActivity.setResult(RESULT_OK);
                        weakActivity.finish();
                    }
                }
            }
        });
    }
}
