/*
 * Shows one list of recipes whose source is picked by the "EXTRA_KEY_STRING" extra: recommended
 * recipes with a banner header, a category with a right-side filter menu, one user's recipes,
 * search results, or a favorites list from which a recipe is picked and returned. onCreate reads
 * the extras, lays out the screen for the mode, builds the filter menu in category mode, attaches
 * listeners and calls requestData, which sends the request for that mode. The pageContinue field
 * is shared by the pull handlers, the filter callback and every response handler: "0" makes a
 * response replace the rows, "1" adds them as the next page. Response callbacks first look up the
 * activity through a WeakReference and do nothing if it has been collected.
 */
package com.belleto.qihong.activity.recipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.circle.SearchUserActivity;
import com.belleto.qihong.adapter.RecipeCategoryAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.RecipeFilterView;
import com.belleto.qihong.compoment.RecipeFilterView.OnClickFilterItemListener;
import com.belleto.qihong.compoment.RecipeListHeaderView;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.pojo.Category;
import com.belleto.qihong.pojo.Category.Order;
import com.belleto.qihong.pojo.Category.SubCategory;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.RecipeList;
import com.belleto.qihong.pojo.RecommendList;
import com.belleto.qihong.pojo.SearchRecipeList;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RecipeListActivity extends BaseActivity {
    /**
     * Mode selector read from the "EXTRA_KEY_STRING" extra; it must be present, since onCreate and
     * later handlers call equals on it directly.
     */
    private String fromTag;
    /**
     * "0" asks for the first page and makes a response clear the adapter first; "1" asks for the
     * next page and keeps the existing rows. It is sent as the "Continue" parameter by the
     * category, search and favorites requests only.
     */
    private String pageContinue;
    /**
     * Shared weak reference read by the response callbacks of every request method except the
     * search, which creates its own local one.
     */
    private WeakReference<RecipeListActivity> weakThis = new WeakReference<RecipeListActivity>(this);
    /**
     * Created only in "EXTRA_RECIPE" mode and stays null otherwise, which is why the listener
     * setup checks it before use.
     */
    private SlidingMenu slidingMenu;
    private String userId;
    private String content;
    private LinearLayout llContainer;
    private LinearLayout llSearchView;
    private TextView tvDesc;
    /**
     * The filter menu content; like slidingMenu it exists only in "EXTRA_RECIPE" mode.
     */
    private RecipeFilterView filterView;
    private PullToRefreshListView mListView;
    private RecipeCategoryAdapter mAdapter;
    private RecipeListHeaderView headerView;
    /**
     * Category id and type come from the intent and are sent as the id/type parameters of the
     * category, filter and recommend requests.
     */
    private String recipeCategoryId;
    private String recipeCategoryType;
    private String recipeCategoryTitle;
    /**
     * Current filter choice; null until the user taps an item in the filter menu, in which case
     * callAPIListRecipe sends "0" for it.
     */
    private Category.SubCategory subCategory;
    private Category.Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        fromTag = getIntent().getStringExtra("EXTRA_KEY_STRING");
        recipeCategoryId = getIntent().getStringExtra("RecipeCategoryId");
        recipeCategoryTitle = getIntent().getStringExtra("RecipeCategoryTitle");
        recipeCategoryType = getIntent().getStringExtra("RecipeCategoryType");
        // 初始化控件
        findViews();
        setUp();
        // The menu and filter view must exist before registerListener runs, because that method
        // only attaches their listeners when they are non-null.
        if (fromTag.equals("EXTRA_RECIPE")) {
            initSlidMenu();
            requestListCategory();
        }
        // 注册监听器并初始化数据
        registerListener();
        // initData runs after setUp, so a non-empty category title replaces the title set in setUp
        // for favorites mode.
        initData();
        // 请求数据
        requestData();
    }

    // 初始化控件
    private void findViews() {
        // View
        llContainer = (LinearLayout) findViewById(R.id.llContainer);
        llSearchView = (LinearLayout) findViewById(R.id.llSearchView);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        // ListView
        mListView = (PullToRefreshListView) findViewById(R.id.lvDiscover);
        // Adapter
        mAdapter = new RecipeCategoryAdapter(this);
    }

    // 设置数据
    private void setUp() { // 颜色，headrView
        // Recommend mode gets a banner header that callAPIListRecommend fills or hides once the
        // response arrives.
        if (fromTag.equals("EXTRA_RECOMMEND")) {
            headerView = new RecipeListHeaderView(this);
            mListView.getRefreshableView().addHeaderView(headerView);
            llSearchView.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            llContainer.setBackgroundColor(getResources().getColor(R.color.main_color));
        } else if (fromTag.equals("EXTRA_SEARCH_#")) {
            setTitle("收藏教程");
            llSearchView.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            llContainer.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            // Every other mode adds a transparent spacer row 55 dp tall, converted to pixels, as
            // the list's first header.
            View header = new View(this);
            int hight = AndroidUtil.dip2px(this, 55);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, hight));
            header.setBackgroundColor(Color.TRANSPARENT);
            llContainer.setBackgroundColor(getResources().getColor(R.color.main_color));
            mListView.getRefreshableView().addHeaderView(header);
            llSearchView.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
        }
        // Headers are added before the adapter is set, because on older Android versions ListView
        // refuses addHeaderView after setAdapter.
        mListView.setAdapter(mAdapter);
        // Start from the first page so the first response replaces rather than appends.
        pageContinue = "0";
    }

    // 初始化数据
    private void initData() {
        if (!TextUtils.isEmpty(recipeCategoryTitle)) {
            setTitle(recipeCategoryTitle);
        }
        // These checks run after the category title, so for related and search modes the fixed
        // titles win.
        if (fromTag.equals("EXTRA_RELATED_RECIPE")) {
            setTitle("相关教程 ");
        }
        if (fromTag.equals("EXTRA_SEARCH")) {
            setTitle("搜索结果");
        }
    }

    // 请求数据
    private void requestData() {
        // EXTRA_RECOMMEND 推荐列表
        if (fromTag.equals("EXTRA_RECOMMEND")) {
            // PULL_FROM_START allows only pull-down refresh, so recommend and related lists never
            // page; BOTH also enables pull-up for the next page.
            mListView.setMode(Mode.PULL_FROM_START);
            callAPIListRecommend();
        } else if (fromTag.equals("EXTRA_RECIPE")) { //EXTRA_RECIPE 课程
            mListView.setMode(Mode.BOTH);
            // Reuses the filter choice last stored by the filter callback; both are null on first
            // load.
            callAPIListRecipe(subCategory, order);
            // 相关课程
        } else if (fromTag.equals("EXTRA_RELATED_RECIPE")) {
            mListView.setMode(Mode.PULL_FROM_START);
            // The user id is read here rather than in onCreate, so every refresh takes it from the
            // intent again.
            userId = getIntent().getStringExtra("EXTRA_USER_ID");
            callAPIListUserRecipe();
            // 搜索全部
        } else if (fromTag.equals("EXTRA_SEARCH")) {
            mListView.setMode(Mode.BOTH);
            content = getIntent().getStringExtra("content");
            callAPISearchRecipeList();
            // 收藏教程
        } else if (fromTag.equals("EXTRA_SEARCH_#")) {
            mListView.setMode(Mode.BOTH);
            callAPIListFavoriteRecipe();
        }
    }

    // 监听器
    private void registerListener() {
        // Opens the search screen, tagging the request with this class's name, and closes this
        // list.
        llSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecipeListActivity.this, SearchUserActivity.class);
                intent.putExtra("EXTRA_KEY_STRING", "RecipeListActivity");
                startActivity(intent);
                finish();
            }
        });
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always goes back to the first page. If the list is empty, pull-up is
                // switched off and the spinner stopped at once, but the request is still sent.
                pageContinue = "0";
                if (mAdapter.getCount() == 0) {
                    mListView.setMode(Mode.PULL_FROM_START);
                    mListView.onRefreshComplete();
                }
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; with an empty list there is nothing to extend,
                // so it switches pull-up off and sends no request.
                pageContinue = "1";
                if (mAdapter.getCount() == 0) {
                    mListView.setMode(Mode.PULL_FROM_START);
                    mListView.onRefreshComplete();
                } else {
                    requestData();
                }
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 点击跳转
                Recipe recipe = (Recipe) parent.getAdapter().getItem(position);
                if (recipe != null) {
                    String type = recipe.type;
                    Intent intent = new Intent();
                    // Favorites mode hands the picked recipe back to the caller instead of opening
                    // it; a recipe named "Cake" is returned as name "#Cake# " with its id and
                    // type.
                    if (fromTag.equals("EXTRA_SEARCH_#")) {
                        // 返回所选教程
                        intent.putExtra("name", "#" + recipe.recipeName + "# ");
                        intent.putExtra("id", recipe.recipeId);
                        intent.putExtra("type", recipe.type);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // The recipe type chooses the detail screen: "0" plain, "1" video, "2"
                        // base recipe; all three get the id under "RecipeID".
                        if (type.equals("0")) {
                            intent.setClass(RecipeListActivity.this, RecipeDetailActivity.class);
                        } else if (type.equals("1")) {
                            intent.setClass(RecipeListActivity.this, VideoRecipeDetailActivity.class);
                        } else if (type.equals("2")) {
                            intent.setClass(RecipeListActivity.this, BaseRecipeDetailActivity.class);
                        }
                        intent.putExtra("RecipeID", recipe.recipeId);
                        startActivity(intent);
                    }
                }
            }
        });
        // When the filter menu closes, the filter view refreshes its display.
        if (slidingMenu != null) {
            slidingMenu.setOnClosedListener(new OnClosedListener() {
                @Override
                public void onClosed() {
                    filterView.updateFilterView();
                }
            });
        }
        if (filterView != null) {
            filterView.setOnClickFilterItemListener(new OnClickFilterItemListener() {
                @Override
                public void clickItem(final Category.SubCategory subCategory, final Category.Order order) {
                    // Stored on the activity so later pull-down or pull-up requests keep using
                    // this filter.
                    RecipeListActivity.this.subCategory = subCategory;
                    RecipeListActivity.this.order = order;
                    if (slidingMenu != null) {
                        slidingMenu.showContent();
                    }
                    // The reload runs 500 ms after showContent has begun closing the menu.
                    slidingMenu.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                // Emptying the adapter makes callAPIListRecipe show the full
                                // loading indicator, and resetting pageContinue makes the response
                                // replace the rows.
                                mAdapter.removeData();
                            }
                            pageContinue = "0";
                            callAPIListRecipe(subCategory, order);
                        }
                    }, 500);
                }
            });
        }

    }

    // 初始化菜单
    private void initSlidMenu() {
        // Right-side menu with swiping off; showFilterView turns swiping on only after the filter
        // categories have loaded.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // SLIDING_CONTENT makes the menu slide only the content area of this activity.
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        filterView = new RecipeFilterView(this);
        slidingMenu.setMenu(filterView);

    }

    /**
     * Called only from the category response, so the funnel icon and swipe gesture appear only
     * once filter data exists.
     */
    private void showFilterView() {
        if (fromTag.equals("EXTRA_RECIPE")) {
            setRightIcon(R.drawable.funnel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slidingMenu != null) {
                        slidingMenu.showMenu();
                    }

                }
            });
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
    }

    // 搜索课程列表
    private void callAPISearchRecipeList() {
        // Search needs a location: without both coordinates no request is sent, the user is told
        // to retry, and location updates are started for the next attempt.
        String latitude = LocationManager.getInstance().getLocationLatitude();
        String longitude = LocationManager.getInstance().getLocationLongitude();
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            ToastUtil.show(this, "定位未完成，请稍后刷新重试~~");
            LocationManager.getInstance().startLocation();
        } else {
            // The full loading indicator appears only when the list is empty; on refresh or paging
            // the pull spinner is the only feedback.
            if (mAdapter.getCount() == 0) {
                showLoading();
            } else {
                hideLoading();
            }
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("Continue", pageContinue);
            parameters.put("content", content);
            parameters.put("latitude", latitude);
            parameters.put("longitude", longitude);
            // Local weak reference that hides the field of the same name for this request's
            // callbacks.
            final WeakReference<RecipeListActivity> weakThis = new WeakReference<RecipeListActivity>(RecipeListActivity.this);
            APIManager.getInstance(this).listSearchRecipe(parameters, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    RecipeListActivity weakActivity = weakThis.get();
                    if (weakActivity != null) {
                        weakActivity.hideLoading();
                        weakActivity.mListView.onRefreshComplete();
                        weakActivity.showException(error);
                    }
                }
            }, new Response.Listener<SearchRecipeList>() {
                @Override
                public void onResponse(SearchRecipeList response) {
                    RecipeListActivity weakActivity = weakThis.get();
                    if (weakActivity != null) {
                        weakActivity.hideLoading();
                        if (weakActivity.hasError(response, true)) {
                            weakActivity.mListView.onRefreshComplete();
                        } else { // 获取搜索列表数据
                            if (response.recipeList != null) {
                                ArrayList<Recipe> recipeList = response.recipeList;
                                if (weakActivity.mAdapter != null) {
                                    // On the first page the old rows are removed before the new
                                    // ones are passed to setData.
                                    if (pageContinue.equals("0")) {
                                        mAdapter.removeData();
                                    }
                                    weakActivity.mAdapter.setData(recipeList);
                                }
                                weakActivity.mListView.onRefreshComplete();
                            }
                            // 没有数据
                            if (weakActivity.mAdapter.getCount() == 0) {
                                weakActivity.showNoDataTips();
                                mListView.setMode(Mode.PULL_FROM_START);
                            }
                            weakActivity.mListView.onRefreshComplete();
                        }
                    }

                }
            });
        }
    }

    // 推荐课程列表
    private void callAPIListRecommend() {
        // Recommend requests carry no "Continue" value; they send the category id and type as
        // RecommendID and RecommendType.
        if (mAdapter.getCount() == 0) {
            showLoading();
        } else {
            hideLoading();
        }
        Hashtable<String, String> parameter = new Hashtable<String, String>();
        parameter.put("RecommendID", recipeCategoryId);
        parameter.put("RecommendType", recipeCategoryType);
        APIManager.getInstance(this).listRecommend(parameter, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    // On failure the banner header is hidden along with the loading indicator.
                    headerView.setVisibility(View.GONE);
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                    mListView.onRefreshComplete();
                }
            }

        }, new Listener<RecommendList>() {
            @Override
            public void onResponse(RecommendList response) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (weakActivity.hasError(response, true)) {
                        mListView.onRefreshComplete();
                    } else {
                        List<Recipe> recipeList = response.recipeList;
                        if (recipeList == null || recipeList.size() == 0) {
                            showNoDataTips();
                            headerView.setVisibility(View.GONE);
                            mListView.onRefreshComplete();
                        } else { // 加载Banner
                            // The banner header receives the whole response, while the adapter
                            // gets only its recipe list.
                            headerView.setData(response);
                            if (mAdapter != null) {
                                if (pageContinue.equals("0")) {
                                    mAdapter.removeData();
                                }
                                mAdapter.setData(recipeList);
                            }
                            mListView.onRefreshComplete();
                        }
                    }
                }
            }
        });
    }

    // 课程列表
    private void callAPIListRecipe(SubCategory subCategory, Order order) {
        // Without a filter choice both ids are sent as "0"; for example, no sub-category and an
        // order with orderByID "3" sends Category2ID "0" and OrderByID "3".
        String subCategoryId = "0";
        String orderId = "0";
        if (subCategory != null) {
            subCategoryId = subCategory.category2ID;
        }
        if (order != null) {
            orderId = order.orderByID;
        }
        // The loading indicator is shown only for an empty list, as in the other request methods.
        if (mAdapter.getCount() == 0) {
            showLoading();
        } else {
            hideLoading();
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("id", recipeCategoryId);
        parameters.put("OrderByID", orderId);
        parameters.put("Category2ID", subCategoryId);
        parameters.put("Continue", pageContinue);
        parameters.put("Type", recipeCategoryType);
        APIManager apiManager = APIManager.getInstance(this);
        apiManager.listRecipe(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                    mListView.onRefreshComplete();
                }
            }
        }, new Listener<RecipeList>() {

            @Override
            public void onResponse(RecipeList response) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (weakActivity.hasError(response, true)) {
                        mListView.onRefreshComplete();
                    } else {
                        List<Recipe> recipeList = response.recipeList;
                        // For the next page an empty result keeps the current rows, shows a
                        // last-page toast and returns before the no-data tip below.
                        if (pageContinue.equals("1")) {
                            if (recipeList == null || recipeList.size() == 0) {
                                mListView.onRefreshComplete();
                                ToastUtil.show(weakActivity, "已经是最后一页了(⊙ｏ⊙)");
                                return;
                            }
                        }
                        // A first-page response with no recipes shows the no-data tip.
                        if (recipeList == null || recipeList.size() == 0) {
                            showNoDataTips();
                            mListView.onRefreshComplete();
                        } else { // 获取列表数据
                            if (mAdapter != null) {
                                if (pageContinue.equals("0")) {
                                    mAdapter.removeData();
                                }
                                mAdapter.setData(recipeList);
                            }
                            mListView.onRefreshComplete();
                        }
                    }
                }
            }
        });
    }

    // 同一个用户的所有课程，相关课程
    private void callAPIListUserRecipe() {
        // Lists all recipes of the user from the intent; pull-up is never enabled in this mode, so
        // pageContinue stays "0" and each response replaces the rows.
        if (mAdapter.getCount() == 0) {
            showLoading();
        } else {
            hideLoading();
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // The only parameter is the user id; this request sends no paging value.
        parameters.put("UserID", userId);
        APIManager.getInstance(this).listUserRecipe(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                    mListView.onRefreshComplete();
                }
            }
        }, new Listener<RecipeList>() {

            @Override
            public void onResponse(RecipeList response) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (weakActivity.hasError(response, true)) {
                        mListView.onRefreshComplete();
                    } else {
                        List<Recipe> recipeList = response.recipeList;
                        if (recipeList == null || recipeList.size() == 0) {
                            showNoDataTips();
                            mListView.onRefreshComplete();
                        } else { // 获取列表数据
                            if (mAdapter != null) {
                                if (pageContinue.equals("0")) {
                                    mAdapter.removeData();
                                }
                                mAdapter.setData(recipeList);
                            }
                            mListView.onRefreshComplete();
                        }
                    }
                }
            }
        });
    }

    // 获取课程列表类型
    private void requestListCategory() {
        // Fetches the filter categories once from onCreate in category mode; it runs alongside the
        // first list request and always shows the loading indicator.
        showLoading();
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("id", recipeCategoryId);
        parameters.put("type", recipeCategoryType);
        APIManager apiManager = APIManager.getInstance(this);
        apiManager.listCategory(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                    weakActivity.mListView.onRefreshComplete();
                }
            }
        }, new Listener<Category>() {

            @Override
            public void onResponse(Category response) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (weakActivity.hasError(response, true)) {
                        weakActivity.mListView.onRefreshComplete();
                    } else { // 数据列表筛选
                        // Filling the menu and then calling showFilterView adds the funnel icon
                        // and lets the menu be swiped open.
                        if (filterView != null) {
                            filterView.setFilterData(response);
                            showFilterView();
                        }
                        weakActivity.mListView.onRefreshComplete();
                    }
                }

            }
        });
    }

    // 收藏课列表
    private void callAPIListFavoriteRecipe() {
        // Favorites are paged by the "Continue" value alone; no category or user is sent.
        if (mAdapter.getCount() == 0) {
            showLoading();
        } else {
            hideLoading();
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("Continue", pageContinue);
        APIManager.getInstance(this).listFavoriteRecipe(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                    weakActivity.mListView.onRefreshComplete();
                }
            }
        }, new Listener<RecipeList>() {

            @Override
            public void onResponse(RecipeList response) {
                RecipeListActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // Unlike the other handlers, this one also treats a null response as an error
                    // before calling hasError.
                    if (response == null || weakActivity.hasError(response, true)) {
                        weakActivity.mListView.onRefreshComplete();
                    } else { // 获取列表数据
                        List<Recipe> recipeList = response.recipeList;
                        if (recipeList == null || recipeList.size() == 0) {
                            weakActivity.showNoDataTips();
                            weakActivity.mListView.onRefreshComplete();
                        } else {
                            if (mAdapter != null) {
                                if (pageContinue.equals("0")) {
                                    mAdapter.removeData();
                                }
                                weakActivity.mAdapter.setData(recipeList);
                            }
                            weakActivity.mListView.onRefreshComplete();
                        }
                    }
                }
            }
        });
    }

}
