/*
 * Shows three swipeable guide pages. The last page shows a commit view that clears the
 * first-launch flag and moves on to the main screen. The adapter inflates a fresh layout for each
 * page and picks its image by position. The ivImage and vCommit fields are overwritten on every
 * instantiateItem, so they always hold the views of the page most recently created.
 */
package com.belleto.qihong.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.compoment.FixedViewPager;
import com.belleto.qihong.manager.SettingsManager;

/**
 * 引导页
 */
public class GuidePageActivity extends BaseActivity {

	private FixedViewPager mFixedViewPager;
	private GuidePagerAdapter mAdapter;
	private ImageView ivImage;
	private View vCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		findView();
		setUp();
	}

	private void findView() {
		mFixedViewPager = (FixedViewPager) findViewById(R.id.fixedViewPager);
	}

	private void setUp() {
		isHeaderTitleBarVisible(false);

		mAdapter = new GuidePagerAdapter();
		mFixedViewPager.setAdapter(mAdapter);
	}

	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count is fixed at three, matching the three images chosen in
			// instantiateItem.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for each page is the inflated layout itself, so a page matches its
			// view by identity.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout layout = (RelativeLayout) LayoutInflater
					.from(GuidePageActivity.this).inflate(R.layout.activty_guide, container, false);
			ivImage = (ImageView) layout.findViewById(R.id.view_guide_ivImage);
			vCommit = layout.findViewById(R.id.view_guide_vCommit);

			// Position 2 (and any position past it) gets the third image and is the only page
			// where this code makes the commit view visible.
			if (position == 0) {
				ivImage.setImageResource(R.drawable.welcome1);
			} else if (position == 1) {
				ivImage.setImageResource(R.drawable.welcome2);
			} else {
				ivImage.setImageResource(R.drawable.welcome3);
				vCommit.setVisibility(View.VISIBLE);
			}

			// The listener is attached on every page, but it can only be tapped where the view is
			// shown.
			vCommit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//设置引导页 false
					SettingsManager.getInstance().setFirstLaunch(false);
					Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the guide from the back stack, so pressing back on the
					// main screen does not return here.
					finish();
				}
			});

			// The layout must be added to the container and returned as the page key, or
			// isViewFromObject cannot match it.
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
