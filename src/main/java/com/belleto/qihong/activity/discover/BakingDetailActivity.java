/*
 * Shows one baking record as a list of its steps, with a header card for the recipe and an
 * optional footer for the finished review. setUp prepares the adapter, the hidden header and the
 * footer, and reads the record ID from the Intent. onResume then fetches the record with
 * APIManager.getRecord each time the screen comes to the front, so changes made in the edit screen
 * show up. The response decides whether the header and footer stay and fills them. When the
 * signed-in user owns the record, it also adds edit and share icons. A result from the edit screen
 * can close this screen and pass the record ID on to the caller.
 */
package com.belleto.qihong.activity.discover;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.baking.ShareBakeActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.mine.BakingEditActivity;
import com.belleto.qihong.adapter.BakingDetailAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.BakingDetailFooterView;
import com.belleto.qihong.compoment.BakingDetailHeaderView;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.pojo.User;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 我自己的烘焙记录的详情
 */
public class BakingDetailActivity extends BaseActivity {
    /**
     * The record to load. When the Intent has no EXTRA_KEY_ID value, onResume never sends a
     * request.
     */
    private String recordID;
    /**
     * Filled from each response and handed to the edit screen. A missing recipe ID is stored as an
     * empty string.
     */
    private String recipeId;
    private String fromTag;
    private ListView mListView;
    private BakingDetailAdapter mAdapter;
    private BakingDetailHeaderView headerView;
    private BakingDetailFooterView footView;
    /**
     * Last state from the server. "1" lets the share icon open the share screen, "0" shows a
     * prompt instead, and any other value makes the icon do nothing.
     */
    private String recordState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_baking_detail);

        findViews();
        setUp();
        registerListener();
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.lvDetail);
    }


    private void setUp() {
        mAdapter = new BakingDetailAdapter(this);
        headerView = new BakingDetailHeaderView(this);
        footView = new BakingDetailFooterView(this);
        recordID = getIntent().getStringExtra("EXTRA_KEY_ID");
        fromTag = getIntent().getStringExtra("EXTRA_KEY_STRING");

        // The header is added hidden and not selectable, before setAdapter, so nothing shows until
        // a response with a title area arrives.
        headerView.setVisibility(View.GONE);
        mListView.addHeaderView(headerView, null, false);
        mListView.setAdapter(mAdapter);

    }

    private void registerListener() {
    }


    private void showBakingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_prompt));
        builder.setMessage(getString(R.string.dialog_baking_content));
        builder.setNegativeButton(getString(R.string.dialog_close), null);
        builder.create().show();
    }

    private void requestGetRecord() {
        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("RecordID", recordID);
        APIManager.getInstance(this).getRecord(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideLoading();
                showException(error);
            }
        }, new Response.Listener<RecordDetail>() {
            @Override
            public void onResponse(RecordDetail response) {
                hideLoading();

                if (!hasError(response, false)) {
                    if (response != null) {
                        if (response.titleArea != null) {
                            recordState = response.titleArea.recordState;
                            // A missing recipe name is shown with a fixed default label instead of
                            // being blank.
                            if (TextUtils.isEmpty(response.titleArea.recipeName)) {
                                response.titleArea.recipeName = "自定义配方";
                            }
                            if (TextUtils.isEmpty(response.titleArea.recipeID)) {
                                response.titleArea.recipeID = "";
                            }
                            recipeId = response.titleArea.recipeID;
                        }

                        if (response.finishArea != null && !TextUtils.isEmpty(response.finishArea.recordReview)) {
                            // The footer is added at most once. Older Android versions accept
                            // addFooterView only while no adapter is set, so the adapter is
                            // detached and put back around the call.
                            if (mListView.getFooterViewsCount() == 0) {
                                mListView.setAdapter(null);
                                mListView.addFooterView(footView, null, false);
                                mListView.setAdapter(mAdapter);
                            }
                            footView.setFootData(response.finishArea);
                        } else {
                            // Without a review the footer is removed, so a record whose review was
                            // cleared loses it on the next resume.
                            mListView.removeFooterView(footView);
                        }

                        if (response.titleArea != null) {
                            headerView.setVisibility(View.VISIBLE);
                            headerView.setHeaderData(response.titleArea);
                            User user = SettingsManager.getUser();
                            // Edit and share icons appear only when the signed-in user's ID equals
                            // the record owner's ID. With no signed-in user, neither is shown.
                            if (user != null && user.userID.equals(response.titleArea.userID)) {
                                setRightImageCenter(R.drawable.ic_edit_xh, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(BakingDetailActivity.this, BakingEditActivity.class);
                                        intent.putExtra("EXTRA_KEY_RECIPE_ID", recipeId);
                                        intent.putExtra("EXTRA_KEY_RECORD_ID", recordID);
                                        intent.putExtra("EXTRA_KEY_RECORD_TYPE", "3");
                                        // Request code 1004 is matched in onActivityResult.
                                        startActivityForResult(intent, 1004);
                                    }
                                });
                                setRightImageRight(R.drawable.wshare, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (recordState != null) {
                                            if (recordState.equals("1")) {//已经完成
                                                Intent intent = new Intent(BakingDetailActivity.this, ShareBakeActivity.class);
                                                intent.putExtra("EXTRA_KEY_RECORD_ID", recordID);
                                                intent.putExtra("EXTRA_KEY_SHARE", "bakingDetailShare");
                                                startActivity(intent);
                                            } else if (recordState.equals("0")) {//还在补充中
                                                showBakingDialog();
                                            }

                                        }
                                    }
                                });
                            }
                        } else {
                            // Without a title area the header is taken off the list rather than
                            // left hidden.
                            mListView.removeHeaderView(headerView);
                        }
                        ArrayList<RecordDetail.RecordArea> recordList = response.recordList;
                        // A null or empty step list leaves the adapter's current rows in place
                        // instead of clearing them.
                        if (recordList != null && !recordList.isEmpty() && mAdapter != null) {
                            mAdapter.setData(recordList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showNoDataTips();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each return to this screen, including coming back from the edit screen, reloads the
        // record from the server.
        if (recordID != null) {
            requestGetRecord();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On result 1005 from the edit request, the record ID goes back to the caller under
        // DeleteRecordID with result code 1006, and this screen closes.
        if (requestCode == 1004 && resultCode == 1005) {
            Intent intent = new Intent();
            intent.putExtra("DeleteRecordID", recordID);
            setResult(1006, intent);
            finish();
        }

    }
}
