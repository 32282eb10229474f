/*
 * Runs a keyword search in one of two modes chosen by the "EXTRA_KEY_STRING" tag. "NameActivity"
 * searches followed users through searchAttention, and "RecipeListActivity" searches recipes
 * through searchFavoriteRecipe. The search button and pull-down ask for page "0" and pull-up asks
 * for page "1", all through the shared pageContinue flag. Results go into a pull-to-refresh list
 * backed by a PersonAdapter or the RecipeCategoryAdapter. Tapping a result opens ISayActivity with
 * a mention text and ID, so the search ends in composing a post, not in a returned result.
 */
package com.belleto.qihong.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.PersonAdapter;
import com.belleto.qihong.adapter.RecipeCategoryAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.SearchView;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.RecipeList;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.UserList;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

public class SearchUserActivity extends BaseActivity {

    private PullToRefreshListView listView;
    /**
     * Holds user results; null until the first non-empty user search.
     */
    private PersonAdapter personAdapter;
    private SearchView searchView;
    /**
     * Holds recipe results; created once in findViews and reused for every recipe search.
     */
    private RecipeCategoryAdapter recipeCategoryAdapter;
    private String pageContinue = "0";
    /**
     * Mode tag from the intent. Each listener compares it against the two known tags, and any
     * other value makes the search and refresh listeners send no request.
     */
    private String fromTag;


    /**
     * Created with the instance, so the callbacks of every request share it. They do nothing once
     * the activity has been collected.
     */
    final WeakReference<SearchUserActivity> weakThis = new WeakReference<SearchUserActivity>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        findViews();
        setUp();
        registerListener();
    }

    private void findViews() {
        searchView = (SearchView) findViewById(R.id.searchView);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        recipeCategoryAdapter = new RecipeCategoryAdapter(this);
    }

    private void setUp() {
        fromTag = getIntent().getStringExtra("EXTRA_KEY_STRING");
        // Title and search hint are set per mode; an unknown tag keeps the defaults.
        if (fromTag != null){
            if (fromTag.equals("NameActivity")){
                setTitle("搜索联系人");
                searchView.setSearchTxt("搜索联系人", "搜索");
            }else if (fromTag.equals("RecipeListActivity")){
                setTitle("搜索教程");
                searchView.setSearchTxt("教程名、原料名", "搜索");
            }
        }
    }

    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // A user result gives "@" + nickname + a space, plus the user ID. A recipe result
                 // gives "#" + name + "# ", plus the recipe ID and type; for example, a recipe
                 // named "Bread" becomes "#Bread# ". The keys match NameActivity.KEY_NAME, KEY_ID
                 // and KEY_TYPE.
                 Intent intent = new Intent(SearchUserActivity.this, ISayActivity.class);
                 if (fromTag.equals("NameActivity")){
                     User user = (User)parent.getAdapter().getItem(position);
                     intent.putExtra("id", user.userID);
                     intent.putExtra("name", "@" + user.nickname+ " ");
                 }else if (fromTag.equals("RecipeListActivity")){
                     Recipe  recipe = (Recipe)parent.getAdapter().getItem(position);
                     intent.putExtra("name", "#"+recipe.recipeName+"# ");
                     intent.putExtra("id", recipe.recipeId);
                     intent.putExtra("type", recipe.type);
                 }
                 intent.putExtra("EXTRA_KEY_STRING", "Searching");
                 // With CLEAR_TOP, if an ISayActivity is already in the task, every activity above
                 // it, this one included, is closed and the intent goes to that position in the
                 // stack.
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
             }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down clears the no-data tip and the recipe results in both modes. It then
                // reruns the current mode's search from page "0" with the keyword now in the box.
                hideNoData();
                pageContinue = "0";
                if (recipeCategoryAdapter != null)
                    recipeCategoryAdapter.removeData();
                if (fromTag.equals("NameActivity")){
                    requestSearchAttention();
                }else if (fromTag.equals("RecipeListActivity")){
                    requestSearchFavoriteRecipe();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                hideNoData();
                pageContinue = "1";
                // Pull-up is only allowed once users or recipes of this mode have been loaded.
                // Otherwise it is limited to pull-from-start until a result comes, and the spinner
                // is stopped.
                if (fromTag.equals("NameActivity") ? personAdapter == null || personAdapter.getCount() == 0
                        : recipeCategoryAdapter.getCount() == 0) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.onRefreshComplete();
                } else {
                    if (fromTag.equals("NameActivity")){
                        requestSearchAttention();
                    }else if (fromTag.equals("RecipeListActivity")){
                        requestSearchFavoriteRecipe();
                    }
                }
            }
        });
        searchView.clickSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts from the first page.
                pageContinue = "0";
                if (fromTag.equals("NameActivity")){
                    requestSearchAttention();
                }else if (fromTag.equals("RecipeListActivity")){
                    requestSearchFavoriteRecipe();
                }
            }
        });
    }


    private void requestSearchAttention() {
        // The keyword is read each time a request is made, so a next page uses whatever text is in
        // the box at that moment. An empty keyword shows a toast and sends nothing.
        String content = searchView.getKeyWord();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, "请输入关键字");
        } else {
            showLoading(false);
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            // The request sends "Continue" as the page flag and "content" as the keyword; the
            // recipe search sends the same two.
            parameters.put("Continue", pageContinue);
            parameters.put("content", content);
            APIManager.getInstance(this).searchAttention(parameters, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    SearchUserActivity weakActivity = weakThis.get();
                    if (weakActivity != null) {
                        weakActivity.hideLoading();
                        weakActivity.showException(error);
                        weakActivity.listView.onRefreshComplete();
                    }
                }
            }, new Response.Listener<UserList>() {

                @Override
                public void onResponse(UserList response) {
                    SearchUserActivity weakActivity = weakThis.get();
                    if (weakActivity != null) {
                        weakActivity.hideLoading();
                        // An answer that is null or flagged by hasError only stops the spinner.
                        if (response != null && !weakActivity.hasError(response, true)) {
                            if (response.userList != null && response.userList.size() != 0) {
                                // A non-empty first page replaces the adapter and a next page is
                                // added after it. An empty result shows the no-data tip and leaves
                                // the current list in place.
                                if (pageContinue.equals("1")) {
                                    personAdapter.addData(response.userList);
                                } else {
                                    personAdapter = new PersonAdapter(weakActivity, response.userList);
                                    listView.setAdapter(personAdapter);
                                }
                                listView.onRefreshComplete();
                                // A non-empty page turns pull-up back on after an empty list had
                                // limited it to pull-from-start.
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                weakActivity.showNoDataTips();
                                listView.onRefreshComplete();
                            }
                        } else {
                            listView.onRefreshComplete();
                        }
                    }
                }
            });
        }
    }

       private void requestSearchFavoriteRecipe() {
        // Old recipe results and the no-data tip are cleared first, even when the keyword turns
        // out to be empty; a next page keeps the results and is added after them.
        hideNoData();
           if (recipeCategoryAdapter != null && pageContinue.equals("0"))
           recipeCategoryAdapter.removeData();
        String content = searchView.getKeyWord();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, "请输入关键字");
        } else {
            showLoading(false);
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            // Example: a search click with "cake" sends Continue "0" and content "cake"; a later
            // pull-up sends Continue "1" with the box's current text.
            parameters.put("Continue", pageContinue);
            parameters.put("content", content);
            APIManager.getInstance(this).searchFavoriteRecipe(parameters, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    SearchUserActivity weakActivity = weakThis.get();
                    if (weakActivity != null) {
                        weakActivity.hideLoading();
                        weakActivity.showException(error);
                        weakActivity.listView.onRefreshComplete();
                    }
                }
            }, new Response.Listener<RecipeList>() {


                @Override
                public void onResponse(RecipeList response) {
                    SearchUserActivity weakActivity = weakThis.get();
                    if (weakActivity != null) {
                        weakActivity.hideLoading();
                        // A null answer only stops the spinner.
                        if (response == null){
                            listView.onRefreshComplete();
                        }else {
                            List<Recipe> recipeList = response.recipeList;
                            if (recipeList != null && recipeList.size() != 0) {
                                // Each non-empty page goes to setData, and the same adapter is set
                                // on the list again.
                                recipeCategoryAdapter.setData(recipeList);
                                listView.setAdapter(recipeCategoryAdapter);
                                listView.onRefreshComplete();
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                // An empty or missing recipe list shows the no-data tip. Results
                                // cleared before a page "0" request stay cleared.
                                weakActivity.showNoDataTips();
                                weakActivity.listView.onRefreshComplete();
                            }
                        }
                    }
                }
            });
        }
    }



}
