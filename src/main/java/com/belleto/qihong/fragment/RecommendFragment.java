package com.belleto.qihong.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.course.LessonListActivity;
import com.belleto.qihong.activity.recipe.BaseRecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.activity.recipe.VideoRecipeDetailActivity;
import com.belleto.qihong.adapter.RecommendAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.fragment.base.BaseFragment;
import com.belleto.qihong.pojo.HomeData;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.Recommend;
import com.belleto.qihong.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.android.advertiseview.AdvertiseData;
import com.calnenix.android.advertiseview.AdvertiseListener;
import com.calnenix.android.advertiseview.AdvertiseView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * 推荐列表
 * 
 */
public class RecommendFragment extends BaseFragment {

    private PullToRefreshListView lvRecommend;
    private AdvertiseView adHome;
    /**
     * The last banner list is kept so it can be shown again in onResume and showFragment without a
     * new request.
     */
    private ArrayList<Recipe> adData;
    private RecommendAdapter adapter;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {

        View mView = inflater.inflate(R.layout.fragment_recommend, mLayerContextView);
        findView(mView);
        // Must come after findView, since the listeners are set on adHome and lvRecommend, which
        // findView creates.
        registerListener();
        requestListHomeData();
    }

    // 初始化View
    private void findView(View mView) {

        adHome = new AdvertiseView(getActivity());
        int height = AndroidUtil.dip2px(getActivity(), 240);
        // The banner is a ListView header, so it needs AbsListView.LayoutParams. Its height is
        // 240dp converted to pixels.
        adHome.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adHome.setDefaultImageResource(R.drawable.ic_default_big);
        adHome.setDescriptionViewVisible(true);

        lvRecommend = (PullToRefreshListView) mView.findViewById(R.id.lvRecommend);
        // The banner is added as a header before setAdapter below, because older ListView versions
        // reject headers added later.
        lvRecommend.getRefreshableView().addHeaderView(adHome);
        lvRecommend.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new RecommendAdapter(this.getActivity());
        lvRecommend.setAdapter(adapter);
    }

    @Override
    public void onResume() {

        // A hidden fragment is skipped here; it restores the banner and unread count through
        // showFragment when it is shown.
        if (!isHidden()) {

            // adData stays null until the first successful response, so there is nothing to
            // restore before then.
            if (adHome != null && adData != null) {

                adHome.setData(adData);
            }

            callNotificationCountAPI();
        }
        super.onResume();
    }

    @Override
    public void showFragment() {

        if (adHome != null && adData != null) {

            adHome.setData(adData);
        }

        callNotificationCountAPI();
        super.showFragment();
    }

    @Override
    public void onDestroyView() {

        if (adHome != null) {

            // The banner is released together with the view; a later onCreateView builds a new
            // AdvertiseView.
            adHome.release();
        }
        super.onDestroyView();
    }

    // list注册监听器（list的下拉刷新，和list条目的点击事件监听）
    private void registerListener() {

        adHome.setAdvertiseListener(new AdvertiseListener() {

            @Override
            public void onClickReload(View v) {

                // 重新加载数据
                requestListHomeData();
            }

            @Override
            public void onClickAdvertiseView(View v, AdvertiseData data) {

                // 点击图片条目的跳转方法
                Recipe scrollRecommend = (Recipe) data;
                Intent intent = new Intent();
                // The banner item type picks the detail screen: "0", "1" or "2". Every screen gets
                // the same RecipeID extra.
                if (scrollRecommend.type.equals("0")) {

                    intent.setClass(getActivity(), RecipeDetailActivity.class);
                } else if (scrollRecommend.type.equals("1")) {

                    intent.setClass(getActivity(), VideoRecipeDetailActivity.class);
                } else if (scrollRecommend.type.equals("2")) {

                    intent.setClass(getActivity(), BaseRecipeDetailActivity.class);
                }
                intent.putExtra("RecipeID", scrollRecommend.recipeId);
                startActivity(intent);
            }
        });

        lvRecommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // 下拉刷新
                requestListHomeData();
            }

        });
        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is taken from the parent's adapter, which counts the banner header,
                // so it lines up with the rows.
                Recommend recommend = (Recommend) parent.getAdapter().getItem(position);
                Intent intent = new Intent();

                // "0" opens the recipe list and "2" opens the lesson list. Both get the type extra
                // so the target can tell the source.
                if (recommend.recommendType.equals("0")) { // 美食推荐条目

                    // 点击推荐条目 跳到美食列表界面
                    intent.setClass(getActivity(), RecipeListActivity.class);
                    intent.putExtra("EXTRA_KEY_STRING", "EXTRA_RECOMMEND");
                } else if (recommend.recommendType.equals("2")) { // 课程推荐条目

                    // 点击推荐条目 跳到课程列表界面
                    intent.setClass(getActivity(), LessonListActivity.class);
                    intent.putExtra("EXTRA_KEY_STRING", "EXTRA_RECOMMEND");
                } else {
                    // Other types have no screen to open.
                    return;
                }
                intent.putExtra("RecipeCategoryId", recommend.recommendID);
                intent.putExtra("RecipeCategoryType", recommend.recommendType);
                startActivity(intent);
            }
        });
    }

    private void requestListHomeData() {

        // The full loading background appears only when there are no rows yet, the same as in the
        // recipe list.
        showLoading(adapter.getCount() == 0);
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("Continue", "0");
        APIManager mAPIManager = APIManager.getInstance(getActivity());
        mAPIManager.listHomeData(parameters, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideLoading();
                showException(error);
                isShowNoNetwork(true);
                lvRecommend.onRefreshComplete();
            }
        }, new Response.Listener<HomeData>() {

            @Override
            public void onResponse(HomeData response) {

                hideLoading();
                isShowNoNetwork(false);
                if (hasError(response, false)) {

                    lvRecommend.onRefreshComplete();

                } else {

                    // The banner data is stored before it is shown so onResume and showFragment
                    // can reapply it.
                    adData = response.scrollRecommend;
                    adHome.setData(adData);

                    adapter.setData(response.recommendList);
                    // The refresh is completed on success, error and failed response alike.
                    lvRecommend.onRefreshComplete();
                }
            }

        });
    }
}
