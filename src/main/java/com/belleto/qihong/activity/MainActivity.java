package com.belleto.qihong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.belleto.qihong.Constant;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.fragment.CircleFragment;
import com.belleto.qihong.fragment.DiscoverFragment;
import com.belleto.qihong.fragment.MineFragment;
import com.belleto.qihong.fragment.RecommendFragment;
import com.belleto.qihong.fragment.base.BaseFragment;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.User;

/**
 * Hosts the four bottom tabs. Each tab is a fragment in the content layout, tagged with its
 * TabPosition name. Also receives AMap location callbacks.
 */
public class MainActivity extends BaseActivity implements AMapLocationListener  {

    private FrameLayout mContentLayout;

    private TextView tvRecommend,tvFormula,tvUnreadMsg;

    private TextView tvDiscover,tvMine; //推荐、配方、发现、我的

    private TabPosition mCurrentTab;

    private BaseFragment fragment;

    private Toast exitToast;

    private long lastPressedBackKeyTime;

    private AlertDialog promptDialog;

    private LocationManagerProxy mAmapLocationManager;

    /**
     * The constant names are used as fragment tags and as the saved tab state. Renaming one
     * orphans existing fragments and saved state.
     */
    public enum TabPosition {

        Recommed, Formula, Discover, Mine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String versionName =SettingsManager.getInstance().getVersionName();
        String currenVersionName = getVersionName();
        // A stored version name that differs from the installed one clears the login session and
        // the stored login. After an upgrade the user must log in again.
        if(!versionName.equals(currenVersionName)){
            LoginManager.getInstance(this).deleteLoginSession();
            SettingsManager.deleteLogin();
        }
        // The installed version is stored afterwards, so the clearing runs only once per version
        // change.
        SettingsManager.getInstance().setVersionName(currenVersionName);
        LocationManager.getInstance().startLocation();
        findView();
        registerListener();
        // Only on a fresh start. After recreation the fragment manager restores the fragments and
        // onRestoreInstanceState re-selects the tab.
        if (savedInstanceState == null) {
            showTab(TabPosition.Recommed);
            mCurrentTab = TabPosition.Recommed;
            initTabView();
        }

    }
    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    private String getVersionName(){
        String version = "";
        PackageManager packageManager=getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    private void activeLocation() {
        mAmapLocationManager = LocationManagerProxy.getInstance(this);
        mAmapLocationManager.setGpsEnable(true);
        mAmapLocationManager.requestLocationData(
                "lbs", -1, 15, this);
    }

    private void findView() {
        mContentLayout = (FrameLayout) findViewById(R.id.activity_main_contentLayout);
        tvRecommend = (TextView) findViewById(R.id.tvRecommend);
        tvFormula = (TextView) findViewById(R.id.tvFormula);
        tvUnreadMsg = (TextView)findViewById(R.id.tvMessageSum);
        tvDiscover = (TextView) findViewById(R.id.tvDiscover);
        tvMine = (TextView) findViewById(R.id.tvMine);
        showBackBtn(false);
    }

    private void registerListener() {
        // One listener serves all four tabs and branches on the view id. showTab must run before
        // initTabView, because initTabView reads the mCurrentTab that showTab sets.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.tvRecommend) {
                    showTab(TabPosition.Recommed);
                    initTabView();

                } else if (i == R.id.tvFormula) {
                    showTab(TabPosition.Formula);
                    initTabView();

                } else if (i == R.id.tvDiscover) {
                    showTab(TabPosition.Discover);
                    initTabView();

                } else if (i == R.id.tvMine) {
                    showTab(TabPosition.Mine);
                    initTabView();

                }
            }

        };

        tvRecommend.setOnClickListener(listener);
        tvFormula.setOnClickListener(listener);
        tvDiscover.setOnClickListener(listener);
        tvMine.setOnClickListener(listener);
    }

    /**
     * When logged out, asks the user to log in. A user with an empty recipeID gets a no-recipe
     * prompt, and any other user opens the recipe detail. A null user does nothing.
     */
    private void doClickBake(){
        if (!LoginManager.getInstance(this).isLogin()) {
            showPromptMessage(getApplication().getString(R.string.dialog_message_login_to_see_recipe));
        } else {
            User user = SettingsManager.getUser();
            if ( user != null) {
                if(TextUtils.isEmpty(user.recipeID)){

                    showPromptMessage(getApplication().getString(R.string.dialog_message_no_recipe ));
                }
                else{

                    gotoRecipeDetailActivity(user);
                }
            }

        }
    }

    private void showPromptMessage(String message) {
        // Any earlier prompt is dismissed first, so at most one is on screen.
        if (promptDialog !=null){
            promptDialog.dismiss();
            promptDialog = null;
        }
        promptDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(getApplication().getString(R.string.positive_button_confirm), null)
                .setCancelable(false).create();
        Window window = promptDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha 0.8 makes the dialog window slightly translucent.
        lp.alpha =0.8f;
        window.setAttributes(lp);
        promptDialog.show();
    }

    private void gotoRecipeDetailActivity(User user){
        Intent intent =new Intent();
        intent.setClass(this, RecipeDetailActivity.class);
        // The detail screen is given the recipe id under the key "RecipeID".
        intent.putExtra("RecipeID",user.recipeID);
        startActivity(intent);
    }

    /**
     * Clears every tab's selection, then selects only mCurrentTab. The Recommend branch sets no
     * title because the search bar replaces it. The Formula branch leaves the back and right
     * buttons as they were.
     */
    private void initTabView() {
        tvRecommend.setSelected(false);
        tvFormula.setSelected(false);

        tvDiscover.setSelected(false);
        tvMine.setSelected(false);

        if (mCurrentTab == TabPosition.Recommed) {
            tvRecommend.setSelected(true);
            showBackBtn(false);
            showRightBtn(false);

        } else if (mCurrentTab == TabPosition.Formula) {
            tvFormula.setSelected(true);
            setTitle(getString(R.string.main_tab_formula));


        } else if (mCurrentTab == TabPosition.Discover) {
            tvDiscover.setSelected(true);
            setTitle(getString(R.string.main_tab_discover));
            showBackBtn(false);
            showRightBtn(false);

        } else if (mCurrentTab == TabPosition.Mine) {
            tvMine.setSelected(true);
            setTitle(getString(R.string.main_tab_mine));
            showBackBtn(false);
            showRightBtn(false);
        }
    }

    private void showTab(TabPosition clickPosition) {
        // Tapping the tab that is already current does nothing.
        if (clickPosition == mCurrentTab) return;

        fragment = getFragmentByPosition(clickPosition);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            // Hides every attached fragment before the target is shown. The hideFragment hook lets
            // each BaseFragment react.
            for (Fragment f : fragmentManager.getFragments()) {
                transaction.hide(f);
                if (f instanceof BaseFragment) {
                    ((BaseFragment)f).hideFragment();
                }
            }
        }

        // Each tab fragment is created once and then kept. Later visits find it by tag and show it
        // again, so its state survives tab switches.
        if (fragment == null) {
            if (clickPosition == TabPosition.Recommed) {
                fragment = new RecommendFragment();
            } else if (clickPosition == TabPosition.Formula) {
                fragment = new CircleFragment();
            } else if (clickPosition == TabPosition.Discover) {
                fragment = new DiscoverFragment();
            } else if (clickPosition == TabPosition.Mine) {
                fragment = new MineFragment();
            }

            if (fragment != null) {
                transaction.add(R.id.activity_main_contentLayout, fragment, clickPosition.toString());
            }
        } else {
            transaction.show(fragment);
            fragment.showFragment();
        }

        // commit() only schedules the transaction. mCurrentTab and the header are updated right
        // away, so the UI state follows the new tab at once.
        transaction.commit();
        mCurrentTab = clickPosition;
        visibilityOfHeader();
    }



    /**
     * Returns null for a null position or for a tab whose fragment hasn't been created yet.
     */
    private BaseFragment getFragmentByPosition(TabPosition position) {
        BaseFragment fragment = null;
        if (position != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            String tag = position.toString();
            fragment = (BaseFragment)fragmentManager.findFragmentByTag(tag);
        }
        return fragment;
    }


    private void visibilityOfHeader() {
        //初始化头部导航栏的试图
        if (mCurrentTab == TabPosition.Recommed) {
            showSearchLayout();
        } else {
            hideSearchLayout();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onRestoreInstanceState so the selected tab survives recreation.
        outState.putSerializable("currentTab", mCurrentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final TabPosition currentPosition =  (TabPosition)savedInstanceState.getSerializable("currentTab");
        // A result can arrive before the posted showTab runs; it goes to the restored tab's fragment.
        fragment = getFragmentByPosition(currentPosition);

        // After recreation mCurrentTab is null, so showTab never returns early here. It finds the
        // restored fragment by its tag and shows it rather than adding a second one. Posting
        // delays the call until the current restore pass has finished.
        MyApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTab(currentPosition);
                initTabView();
            }
        }, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded, and only to the fragment of the current tab.
        if (resultCode == Activity.RESULT_OK) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitToast == null) {
                exitToast = Toast.makeText(this, getString(R.string.exit_toast), Toast.LENGTH_LONG);
            }

            // Exit needs a second back press within the toast's display time: 3500 ms for a long
            // toast, 2000 ms for a short one. Example: a press at 0 ms shows the toast, and a
            // press at 3000 ms exits. If the second press comes at 4000 ms instead, the toast
            // shows again.
            long delay = exitToast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
            if (System.currentTimeMillis() - lastPressedBackKeyTime < delay) {
                getMyApplication().quit();
                exitToast.cancel();
                finish();
            } else {
                exitToast.show();
            }

            // Updated on every back press, so the window always counts from the latest press.
            lastPressedBackKeyTime = System.currentTimeMillis();
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TabPosition mineTabPosition = (TabPosition)intent.getSerializableExtra(Constant.TAB_POSITION_KEY_MINE);
        TabPosition recommendTabPosition = (TabPosition)intent.getSerializableExtra(Constant.TAB_POSITION_KEY_RECOMMEND);
        // A tab passed under the Mine key wins over one passed under the Recommend key. The
        // loading indicator is hidden before switching.
        if (mineTabPosition != null) {
            hideLoading();
            showTab(mineTabPosition);
            initTabView();
        } else if (recommendTabPosition != null) {
            hideLoading();
            showTab(recommendTabPosition);
            initTabView();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if(amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0){
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread badge is refreshed on every resume, so changes made on other screens show up
        // when returning.
        updateUnreadMsg();
    }

    /**
     * The badge shows only when logged in with a stored count above zero. A count of zero or less
     * hides it. An empty stored value leaves the badge as it was.
     */
    public void updateUnreadMsg(){
        if(LoginManager.getInstance(this).isLogin()){
            String unreadCount = SettingsManager.getUnreadCount();
            if(!TextUtils.isEmpty(unreadCount)){
                int count = Integer.parseInt(unreadCount);
                tvUnreadMsg.setVisibility(View.GONE);
                if (count >0) {
                    tvUnreadMsg.setText(""+count);
                    tvUnreadMsg.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            tvUnreadMsg.setVisibility(View.GONE);
        }
    }
}
