/*
 * Shows the circle list screen with a filter menu that slides in from the left. onCreate finds the
 * pull-to-refresh list and adds a spacer header, builds the sliding menu holding a
 * CircleFilterView, hands the adapter field to the list, then wires the title-bar buttons and the
 * filter callback. The right icon opens PublishActivity, the left button opens the menu, and
 * picking a filter closes it again and shows a toast. initSlidingMenu must run before
 * registerListener, because registerListener calls slidingMenu without a null check.
 */
package com.belleto.qihong.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.CircleAdapter;
import com.belleto.qihong.compoment.CircleFilterView;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 圈子界面
 */
public class CircleActivity extends BaseActivity {

    private SlidingMenu slidingMenu;
    private PullToRefreshListView listView;
    private CircleAdapter adapter;
    private CircleFilterView filterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recipe);

        // findViews has to run before setUp, because setUp gives the adapter to the list that
        // findViews looks up.
        findViews();
        initSlidingMenu();
        setUp();
        registerListener();
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lvFormulaList);
        addListHead();
    }

    private void setUp() {
        setTitle(getString(R.string.main_tab_formula));

        listView.setAdapter(adapter);
    }

    private void registerListener() {
        setRightIcon(R.drawable.add2, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CircleActivity.this,
                        PublishActivity.class);
                startActivity(intent);
            }
        });

        setLeftBtn(R.drawable.funnel, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (slidingMenu != null) {
                    slidingMenu.showMenu();
                }
            }
        });

        // Edge swipes open the menu only from this point on. initSlidingMenu starts with touch
        // mode none, so the menu can't be dragged open before the buttons and the filter callback
        // are wired.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        if (null != filterView)
            filterView
                    .setOnClickFilterListener(new CircleFilterView.OnClickFilterListener() {
                        @Override
                        public void clickItem(String city, String popularize,
                                              String filterNames) {
                            if (slidingMenu != null) {
                                slidingMenu.showContent();
                            }
                            ToastUtil.show(CircleActivity.this, ".........");
                        }
                    });
    }

    private void addListHead() {
        View headView = new View(this);
        // The header is an empty, transparent row 55 dp high, converted to pixels for this screen,
        // so the first real row starts that far down the list.
        int headHeight = AndroidUtil.dip2px(this, 55f);
        headView.setBackgroundColor(Color.TRANSPARENT);
        headView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, headHeight));
        listView.getRefreshableView().addHeaderView(headView);
    }

    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // Swipes are turned off while the menu is built; registerListener later switches to margin
        // touch mode.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.circle_filter_shadow);
        // The behind offset is the width of the content that stays visible when the menu is open,
        // taken from a dimension resource.
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The filter view is created here, so the null check in registerListener only fails if
        // this method has not run.
        filterView = new CircleFilterView(this);
        slidingMenu.setMenu(filterView);
    }

}
