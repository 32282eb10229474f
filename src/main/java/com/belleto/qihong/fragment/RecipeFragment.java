package com.belleto.qihong.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.adapter.RecipeAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.fragment.base.BaseFragment;
import com.belleto.qihong.pojo.RecipeCATList;
import com.belleto.qihong.pojo.RecipeCategory;
import com.belleto.qihong.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 
 * 美味食材列表
 * 
 * */
public class RecipeFragment extends BaseFragment {

    private PullToRefreshListView mListView;
    private RecipeAdapter mAdapter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {

        // The two-argument inflate attaches the layout to mLayerContextView, so the returned view
        // is that container and the lookups below search the whole fragment content.
        View mView = inflater.inflate(R.layout.fragment_recipe, mLayerContextView);

        findViews(mView);
        // Must run after findViews because it uses mListView.
        setUp();
        registerListener();
        requestListRecipe();

    }

    // 初始化View
    private void findViews(final View mView) {

        mListView = (PullToRefreshListView) mView.findViewById(R.id.lvFormulaList);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void setUp() {

        mAdapter = new RecipeAdapter(getActivity());
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once a ListView already has an adapter.
        addListHeader();
        mListView.setAdapter(mAdapter);
    }

    // list注册监听器（list的下拉刷新，和list条目的点击事件监听）
    private void registerListener() {

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                requestListRecipe();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), RecipeListActivity.class);
                // Uses the parent's adapter, not mAdapter, because it wraps the header row and so
                // matches the clicked position.
                RecipeCategory recipeCategory = (RecipeCategory) parent.getAdapter().getItem(position);
                intent.putExtra("EXTRA_KEY_STRING", "EXTRA_RECIPE");
                intent.putExtra("RecipeCategoryId", recipeCategory.rtCategoryID);
                intent.putExtra("RecipeCategoryTitle", recipeCategory.rtcName);
                intent.putExtra("RecipeCategoryType", "0"); // 图文教程
                startActivity(intent);
            }
        });
    }

    private void requestListRecipe() {

        hideNoData();
        // The full loading background is shown only when the list is empty. On a pull refresh with
        // rows present, a transparent layer keeps the old rows visible.
        showLoading(mAdapter.getCount() == 0);
        APIManager mAPIManager = APIManager.getInstance(getActivity());
        mAPIManager.listRecipeCategory(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideLoading();
                showException(error);
                isShowNoNetwork(true);
                // onRefreshComplete must be called on every path, or the pull header keeps
                // spinning.
                mListView.onRefreshComplete();
            }
        }, new Response.Listener<RecipeCATList>() {

            @Override
            public void onResponse(RecipeCATList response) {

                hideLoading();
                isShowNoNetwork(false);
                if (hasError(response, false)) {

                    mListView.onRefreshComplete();

                } else {

                    mAdapter.setData(response.textRecipeArea);
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    private void addListHeader() {

        View mHeaderView = new View(getActivity());
        // This is a 55dp transparent spacer. It is added as not selectable, so taps on it do not
        // reach the item click listener.
        int height = AndroidUtil.dip2px(getActivity(), 55);
        mHeaderView.setBackgroundColor(Color.TRANSPARENT);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
    }
}
