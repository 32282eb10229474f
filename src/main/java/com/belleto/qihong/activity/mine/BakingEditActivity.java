/*
 * Loads one baking record from the server and lets the user edit it. Each onResume reloads it,
 * either by fetching an existing record by recordId or by creating/opening one from the recipe and
 * business-user extras. The result fills a header from titleArea, list rows from recordList and an
 * optional footer from finishArea. Tapping a bottom button, a row or the footer opens the text,
 * photo or comment editor with the whole RecordDetail, using request codes 100, 101 and 102.
 * Because onActivityResult runs before onResume, each return from an editor is followed by a
 * reload. recordId and recordType are shared state that the create/open response and the comment
 * editor's result can change, and they decide what the next reload requests.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.BakingEditAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.BakingEditFooterView;
import com.belleto.qihong.compoment.BakingEditHeaderView;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class BakingEditActivity extends BaseActivity {

    private LinearLayout llSendText, llSendPhoto, llSendComment;
    private ListView lvBakingEdit;
    private BakingEditAdapter adapter;
    private BakingEditHeaderView headerView;
    private BakingEditFooterView footerView;
    private RecordDetail recordDetail;
    /**
     * All six are read once from the launching Intent in onCreate, and any missing extra stays
     * null. recordId and recordType can change later: recordId from the create/open response, and
     * recordType from a comment editor's result.
     */
    private String recipeId, userId, recordType, recordId, businessUserID, businessUserName;
    /**
     * Holds the delete confirmation dialog, so that deleteRecordPrompt can dismiss an earlier one
     * before building a new one.
     */
    private AlertDialog promptDialog;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_edit);
        recipeId = this.getIntent().getStringExtra("EXTRA_KEY_RECIPE_ID");
        userId = this.getIntent().getStringExtra("EXTRA_USER_ID");
        recordType = this.getIntent().getStringExtra("EXTRA_KEY_RECORD_TYPE");
        recordId = this.getIntent().getStringExtra("EXTRA_KEY_RECORD_ID");
        businessUserID = this.getIntent().getStringExtra("EXTRA_KEY_BUSINESSUSER_ID");
        businessUserName = this.getIntent().getStringExtra("EXTRA_KEY_BUSINESSUER_NAME");
        // Views must exist before setUp attaches them and before registerListener sets listeners
        // on them.
        findView();
        setUp();
        registerListener();
    }

    public void findView() {
        llSendText = (LinearLayout) findViewById(R.id.llSendText);
        llSendPhoto = (LinearLayout) findViewById(R.id.llSendPhoto);
        llSendComment = (LinearLayout) findViewById(R.id.llSendComment);
        lvBakingEdit = (ListView) findViewById(R.id.lvBakingEdit);
        // The adapter, header and footer are built in code rather than found in the layout. The
        // footer is attached only later, by initData.
        adapter = new BakingEditAdapter(this);
        headerView = new BakingEditHeaderView(this);
        footerView = new BakingEditFooterView(this);
    }

    private void setUp() {
        // The header stays hidden until initData receives a titleArea. It is added with
        // isSelectable false and before setAdapter, because older ListView versions reject header
        // views added after an adapter is set.
        headerView.setVisibility(View.GONE);
        lvBakingEdit.addHeaderView(headerView, null, false);
        lvBakingEdit.setAdapter(adapter);
        // The user is cached once here and is read only by requestCreateOpenRecord.
        user = SettingsManager.getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The record is reloaded on every resume, so the screen shows edits made in the editor
        // activities it launched.
        requestRecordData();
    }

    private void registerListener() {
        setRightImageRight(R.drawable.ic_delete_orange, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecordPrompt();
            }
        });
        setmRightImageRightPadding(this, 12, 12, 12, 12);

        // One listener serves all three buttons and branches on view id: text opens with 100,
        // photo with 101 and comment with 102. recordDetail is still null if the load has not
        // finished.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llSendText) {
                    Intent intent = new Intent(BakingEditActivity.this, AddTextActivity.class);
                    intent.putExtra("RecordDetail", recordDetail);
                    startActivityForResult(intent, 100);
                } else if (v.getId() == R.id.llSendPhoto) {
                    Intent intent = new Intent(BakingEditActivity.this, AddPhotoActivity.class);
                    intent.putExtra("RecordDetail", recordDetail);
                    startActivityForResult(intent, 101);
                } else if (v.getId() == R.id.llSendComment) {
                    Intent intent = new Intent(BakingEditActivity.this, AddCommentActivity.class);
                    intent.putExtra("RecordDetail", recordDetail);
                    startActivityForResult(intent, 102);
                }
            }
        };
        llSendText.setOnClickListener(listener);
        llSendPhoto.setOnClickListener(listener);
        llSendComment.setOnClickListener(listener);

        lvBakingEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions are shifted by one because of the header view
                RecordDetail.RecordArea recordArea = (RecordDetail.RecordArea) adapter.getItem(position - 1);
                // Example: tapping the first entry gives position 1, which maps to item 0. The
                // header is not selectable, so position 0 never arrives here. A row with a
                // non-empty recordPic opens the photo editor with code 101, and any other row
                // opens the text editor with 100. The row and its index are passed along so the
                // editor knows which entry it is editing.
                if (recordArea != null) {
                    if (!TextUtils.isEmpty(recordArea.recordPic)) {
                        Intent intent = new Intent(BakingEditActivity.this, AddPhotoActivity.class);
                        intent.putExtra("RecordDetail", recordDetail);
                        intent.putExtra("RecordArea", recordArea);
                        intent.putExtra("RecordAreaPosition", position - 1);
                        startActivityForResult(intent, 101);
                    } else {
                        Intent intent = new Intent(BakingEditActivity.this, AddTextActivity.class);
                        intent.putExtra("RecordDetail", recordDetail);
                        intent.putExtra("RecordArea", recordArea);
                        intent.putExtra("RecordAreaPosition", position - 1);
                        startActivityForResult(intent, 100);
                    }
                }
            }
        });

        // The footer was added as not selectable, so it gets no item clicks. Its own listener
        // opens the comment editor with the same code 102 as the comment button.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BakingEditActivity.this, AddCommentActivity.class);
                intent.putExtra("RecordDetail", recordDetail);
                startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Applies the loaded recordDetail to the screen. It fills defaults into titleArea, shows or
     * removes the footer, shows or hides the header, and hands the rows to the adapter.
     */
    private void initData() {
        if (recordDetail != null) {
            if (recordDetail.titleArea != null) {
                if (TextUtils.isEmpty(recordDetail.titleArea.recipeName)) {
                    // An empty recipe name is replaced with a fixed default text, and an empty
                    // recipe id becomes "", so neither is null afterwards.
                    recordDetail.titleArea.recipeName = "自定义配方";
                }
                if (TextUtils.isEmpty(recordDetail.titleArea.recipeID)) {
                    recordDetail.titleArea.recipeID = "";
                }
            }

            // The footer is shown only when finishArea has a non-empty recordReview; otherwise it
            // is removed.
            if (recordDetail.finishArea != null && !TextUtils.isEmpty(recordDetail.finishArea.recordReview)) {
                // The footer is added only once. The adapter is detached and reattached around
                // addFooterView because older ListView versions only accept footers while no
                // adapter is set.
                if (lvBakingEdit.getFooterViewsCount() == 0) {
                    lvBakingEdit.setAdapter(null);
                    lvBakingEdit.addFooterView(footerView, null, false);
                    lvBakingEdit.setAdapter(adapter);
                }
                footerView.setData(recordDetail.finishArea);
            } else {
                lvBakingEdit.removeFooterView(footerView);
            }
            if (recordDetail.titleArea != null) {
                headerView.setVisibility(View.VISIBLE);
                headerView.setData(recordDetail.titleArea);
            } else {
                headerView.setVisibility(View.GONE);
            }
            ArrayList<RecordDetail.RecordArea> recordList = recordDetail.recordList;
            // A null or empty recordList leaves whatever rows the adapter already holds.
            if (recordList != null && !recordList.isEmpty()) {
                if (adapter != null) {
                    adapter.setData(recordList);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // With no record loaded, the empty-state tip is shown instead.
            showNoDataTips();
        }
    }

    private void requestRecordData() {
        // Only recordType "3" fetches an existing record by recordId. Every other value, including
        // null, goes to create/open, which shows a toast for null.
        if ("3".equals(recordType)) {
            requestGetRecord();
        } else {
            requestCreateOpenRecord();
        }
    }

    private void deleteRecordPrompt() {
        // Any earlier dialog is dismissed first, so repeated taps on the delete icon never stack
        // dialogs.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
        promptDialog = new AlertDialog.Builder(
                this).setMessage(R.string.dialog_message_delete_record)
                .setPositiveButton(R.string.positive_button_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the positive button deletes. The negative button has no
                                // listener and just closes the dialog.
                                requestDeleteRecord();
                            }
                        }).setNegativeButton(R.string.negative_button_cancel,
                        null).create();
        Window window = promptDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window is drawn at 80% opacity.
        lp.alpha = 0.8f;
        window.setAttributes(lp);
        promptDialog.show();
    }

    /**
     * recordType must be non-null here; otherwise only a toast is shown and no request is made.
     */
    private void requestCreateOpenRecord() {
        if (recordType == null) {
            ToastUtil.show(this, "烘焙记录类型出错");
        } else {
            showLoading(false);

            Hashtable<String, String> parameters = new Hashtable<String, String>();
            // The Type parameter is set only for "0", "1" and "2", so any other non-null value
            // sends no Type.
            if (recordType.equals("2")) {
                parameters.put("Type", "2");
            } else if (recordType.equals("1")) {
                parameters.put("Type", "1");
                // For type "1", userId is replaced with the cached login user's id when a user is
                // cached.
                if (user != null) {
                    userId = user.userID;
                }
            } else if (recordType.equals("0")) {
                parameters.put("Type", "0");
            }
            parameters.put("RecipeID", StringUtil.null2EmptyString(recipeId));
            parameters.put("UserID", StringUtil.null2EmptyString(businessUserID));

            // The callbacks hold the activity only weakly, so a pending request does not keep a
            // closed screen alive. If it has been collected, the response is dropped.
            final WeakReference<BakingEditActivity> weakThis = new WeakReference<BakingEditActivity>(
                    this);
            APIManager.getInstance(this).createOrOpenRecord(parameters,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            BakingEditActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                            }
                        }
                    }, new Response.Listener<RecordDetail>() {
                        @Override
                        public void onResponse(RecordDetail response) {
                            BakingEditActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                if (!weakActivity.hasError(response, true)) {
                                    weakActivity.recordDetail = response;
                                    // The id from the response is kept so that a later delete or
                                    // fetch by id targets this record.
                                    if (response != null && response.titleArea != null) {
                                        weakActivity.recordId = response.titleArea.recordID;
                                    }
                                    weakActivity.initData();
                                }
                            }
                        }
                    });
        }
    }

    private void requestDeleteRecord() {
        User loginUser = SettingsManager.getUser();
        if (loginUser != null) {
            showLoading(false);
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            // The record is deleted by the current recordId, which may have come from the Intent
            // or from the create/open response.
            parameters.put("RecordID", recordId);

            final WeakReference<BakingEditActivity> weakThis = new WeakReference<BakingEditActivity>(
                    this);
            APIManager.getInstance(this).deleteRecord(parameters,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            BakingEditActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                            }
                        }
                    }, new Response.Listener<BaseModel>() {
                        @Override
                        public void onResponse(BaseModel response) {
                            BakingEditActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                if (!weakActivity.hasError(response, true)) {
                                    ToastUtil.show(weakActivity, "删除成功");
                                    // Result code 1005 tells the caller that the record was
                                    // deleted before this screen closes.
                                    setResult(1005);
                                    weakActivity.finish();
                                }
                            }
                        }
                    });
        }
    }

    private void requestGetRecord() {
        // Without a recordId, only a toast is shown, no request is made and the screen keeps its
        // current content.
        if (TextUtils.isEmpty(recordId)) {
            ToastUtil.show(this, "没有相关记录");
        } else {
            showLoading(false);

            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("RecordID", recordId);

            final WeakReference<BakingEditActivity> weakThis = new WeakReference<BakingEditActivity>(
                    this);
            APIManager.getInstance(this).getRecord(parameters,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            BakingEditActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                            }
                        }
                    }, new Response.Listener<RecordDetail>() {
                        @Override
                        public void onResponse(RecordDetail response) {
                            BakingEditActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                if (!weakActivity.hasError(response, true)) {
                                    weakActivity.recordDetail = response;
                                    weakActivity.initData();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only comment-editor results that carry data are handled. With recordType "0" the screen
        // closes. Otherwise recordType takes the returned extra, which chooses the request made by
        // the onResume that follows; for example, "3" switches it to fetching by recordId.
        if (requestCode == 102 && data != null) {
            if ("0".equals(recordType)) {
                this.finish();
            } else {
                recordType = data.getStringExtra("EXTRA_KEY_RECORD_TYPE");
            }
        }
    }
}
