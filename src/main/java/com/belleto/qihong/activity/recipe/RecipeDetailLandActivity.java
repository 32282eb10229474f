/*
 * Shows a recipe's steps one page at a time in landscape, using the RecipeDetail object and start
 * page handed over by the portrait screen. A page listener tracks the current page. Turning back
 * to portrait reopens the right portrait activity at that page and finishes this one. A wake lock
 * taken in onResume and released in onPause keeps the screen on while this activity is visible,
 * and the Back key is consumed.
 */
package com.belleto.qihong.activity.recipe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.RecipeDetailLandAdapter;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.util.ToastUtil;

public class RecipeDetailLandActivity extends BaseActivity {

    private ViewPager viewPager;
    private RecipeDetailLandAdapter adapter;
    private RecipeDetail recipeDetail;
    /**
     * Starts at the page passed in and follows each page the user selects, so the portrait screen
     * can reopen at the same step.
     */
    private int currentPosition;
    /**
     * Chooses RecipingDetailActivity or RecipeDetailActivity as the portrait screen to return to.
     */
    private boolean isFromBaking;

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_recipe_detail_viewpager);
        findViews();
        recipeDetail = (RecipeDetail) getIntent().getSerializableExtra("RecipeDetail");
        currentPosition = getIntent().getIntExtra("EXTRA_KEY_POSITION", 0);
        isFromBaking = getIntent().getBooleanExtra("EXTRA_KEY_BAKING", false);

        // With no recipe passed in, for example after rotating before the portrait screen finished
        // loading, the activity closes.
        if(recipeDetail!=null) {
            registerListener();
            adapter.setData(recipeDetail.stepAreas);
            viewPager.setCurrentItem(currentPosition);
        }else{
            ToastUtil.show(RecipeDetailLandActivity.this, "找不到相关配方");
            finish();
        }
    }

    private void findViews(){
        hideHeaderView();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new RecipeDetailLandAdapter(this);
        viewPager.setAdapter(adapter);
    }

    private void registerListener(){
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent intent;
            if (isFromBaking) {
                intent = new Intent(this, RecipingDetailActivity.class);
            }else {
                intent = new Intent(this, RecipeDetailActivity.class);
            }
            intent.putExtra("EXTRA_KEY_POSITION", currentPosition);
            // FLAG_ACTIVITY_CLEAR_TOP returns to the portrait instance already on the back stack
            // and clears this one, so the two activities do not pile up.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows Back, so the only way out is rotating to portrait.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        keepScreenOn(this,false);
    }

    private void keepScreenOn(Context context, boolean on) {
        if (on) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A screen-bright lock with ON_AFTER_RELEASE keeps the screen fully on. After release,
            // the user-activity timer is reset, so the screen stays lit a little longer.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "==KeepScreenOn==");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Static, so the lock is shared across instances of this class; onPause releases it and clears
     * it to null.
     */
    private static PowerManager.WakeLock wakeLock;
}
