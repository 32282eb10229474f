/*
 * Shows a pull-to-refresh list of Recipe items from APIManager.listBakeRecommend and opens a
 * detail screen for the tapped item. Every onResume and every pull-down clears the adapter and
 * requests with Continue "0". A pull-up requests with Continue "1" without clearing. pageContinue
 * carries that choice into callCollectionAPI. The response hands its list to the adapter and then
 * switches between the empty-state tip and the list based on the adapter's row count.
 */
package com.belleto.qihong.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.BaseRecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.recipe.VideoRecipeDetailActivity;
import com.belleto.qihong.adapter.CollectionAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.RecipeList;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

public class CollectionActivity extends BaseActivity {

    private CollectionAdapter adapter;
    private PullToRefreshListView lvCollection;
    /**
     * Holds "0" for a fresh load and "1" for a pull-up. It is reset to "0" on every resume and
     * pull-down.
     */
    private String pageContinue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        lvCollection = (PullToRefreshListView) findViewById(R.id.lvCollection);
    }

    private void setUp() {
        addListHeader();
        setTitle(getString(R.string.collection));
        adapter = new CollectionAdapter(this);
        lvCollection.setAdapter(adapter);
    }

    /**
     * Adds a transparent spacer row 55 dp high at the top of the inner ListView. This shifts every
     * item's list position.
     */
    private void addListHeader() {
        View header = new View(this);
        int height = AndroidUtil.dip2px(this, 55);
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        lvCollection.getRefreshableView().addHeaderView(header);
    }

    private void registerListener() {
        lvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem is asked of the list's own adapter, which accounts for header rows. The
                // spacer was added without data, so tapping it yields null and is ignored, as is a
                // Recipe with an empty type.
                Recipe recipe = (Recipe) parent.getAdapter().getItem(position);
                if (recipe != null && !TextUtils.isEmpty(recipe.type)) {
                    // Type "0" opens RecipeDetailActivity, "1" opens VideoRecipeDetailActivity and
                    // "2" opens BaseRecipeDetailActivity. Any other non-empty type shows a toast
                    // and opens nothing.
                    if (!recipe.type.equals("0") && !recipe.type.equals("1") && !recipe.type.equals("2")) {
                        ToastUtil.show(CollectionActivity.this, "未知的收藏类型");
                    } else {
                        Intent intent = new Intent();
                        if (recipe.type.equals("0")) {
                            intent.setClass(CollectionActivity.this, RecipeDetailActivity.class);
                        } else if (recipe.type.equals("1")) {
                            intent.setClass(CollectionActivity.this, VideoRecipeDetailActivity.class);
                        } else if (recipe.type.equals("2")) {
                            intent.setClass(CollectionActivity.this, BaseRecipeDetailActivity.class);
                        }
                        intent.putExtra("RecipeID", recipe.recipeId);
                        startActivity(intent);
                    }
                }
            }
        });
        lvCollection.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down clears the current rows before reloading from the start.
                pageContinue = "0";
                if (adapter != null) {
                    adapter.removeData();
                }
                callCollectionAPI();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps the current rows and asks the server to continue.
                pageContinue = "1";
                callCollectionAPI();
            }
        });
    }

    @Override
    protected void onResume() {
        // Returning to this screen always reloads from the start, so returning from a detail
        // screen refreshes the list.
        pageContinue = "0";
        if (adapter != null) {
            adapter.removeData();
        }
        callCollectionAPI();
        super.onResume();
    }

    private void callCollectionAPI() {
        showLoading();
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("Continue", pageContinue);
        final WeakReference<CollectionActivity> weakThis = new WeakReference<CollectionActivity>(this);
        APIManager.getInstance(this).listBakeRecommend(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CollectionActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            // The pull indicator is stopped in the error, success and
                            // failed-response branches, so it never stays spinning.
                            lvCollection.onRefreshComplete();
                        }
                    }
                },
                new Response.Listener<RecipeList>() {
                    @Override
                    public void onResponse(RecipeList response) {
                        CollectionActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if (!weakActivity.hasError(response, true)) {
                                if (response.recipeList != null) {
                                    List<Recipe> list = response.recipeList;
                                    if (weakActivity.adapter != null) {
                                        weakActivity.adapter.setData(list);
                                    }
                                }
                                // The adapter is notified even when the response has no
                                // recipeList.
                                weakActivity.adapter.notifyDataSetChanged();
                                lvCollection.onRefreshComplete();
                                // The empty-state tip shows while the adapter holds no rows.
                                if (weakActivity.adapter.getCount() == 0) {
                                    weakActivity.showNoDataTips();
                                } else {
                                    weakActivity.hideNoData();
                                }
                            } else {
                                lvCollection.onRefreshComplete();
                            }
                        }
                    }
                });
    }
}
