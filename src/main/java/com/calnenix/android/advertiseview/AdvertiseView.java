/*
 * An advertising banner widget: it inflates a fixed layout holding an auto-scrolling pager, a dot
 * indicator, a description bar and a loading/tips overlay. Callers pass items to setData, or a
 * placeholder through setNoData, and the inner adapter turns each item into a network image page.
 * With more than one item on the first call, the adapter reports a huge page count and the pager
 * starts at a centre page, so it can be swiped either way. Page changes map the pager position
 * back to an item index to update the indicator and description. showLoading, showTips and
 * hideLoading swap between pager and overlay, and after release setData does nothing.
 */
package com.calnenix.android.advertiseview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.calnenix.android.imagecachelib.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告条控件
 */
public class AdvertiseView extends RelativeLayout {

    /**
     * Starting page in loop mode: page 5000 maps to item 0 and lower pages count backwards, so the
     * user can swipe back about 5000 pages before reaching page 0.
     */
    private static final int CENTER_POSITION = 5000;
    /**
     * Set only by release; once true, setData returns at once.
     */
    private boolean isDetatched;

    /**
     * The adapter keeps a reference to this same list, so clearing and refilling it here changes
     * what the adapter shows.
     */
    private final List<AdvertiseData> mDatas = new ArrayList<AdvertiseData>();

    private AutoScrollViewPager mViewPager;
    private AdPagerAdapter mAdapter;
    private View mMaskBarLayout;
    private IndecatorView mIndecatorView;

    private View mLoadingController;
    private ProgressBar mProgressBar;
    private TextView mTipsTextView;
    private TextView mDescriptionTV;
    /**
     * Passed to the adapter, but only image views created after a change pick it up; recycled
     * views keep the value they were built with.
     */
    private int mDefaultImageResource;

    private AdvertiseListener mListener;
    /**
     * Remembered so hideLoading can bring back the mask bar, which showLoading and showTips hide.
     */
    private boolean isShowDescriptionView;

    public AdvertiseView(Context context) {
        this(context, null);
    }

    public AdvertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation runs in edit mode too, while view lookup and listener setup are skipped there,
        // leaving the view fields null; several public methods check for null and then skip their
        // work.
        LayoutInflater.from(context).inflate(R.layout.view_advertise, this);
        if (!isInEditMode()) {
            findViews();
            registerListeners();
        }
        // getView loads images through ImageCacheManager.getInstance(), so the cache is set up
        // here before any page can be built.
        ImageCacheManager.init(context);
    }

    private void findViews() {
        mViewPager = (AutoScrollViewPager) this.findViewById(R.id.view_advertise_viewPager);
        mMaskBarLayout = this.findViewById(R.id.view_advertise_maskBarLayout);
        mIndecatorView = (IndecatorView) this.findViewById(R.id.view_advertise_indecatorView);
        mLoadingController = this.findViewById(R.id.view_advertise_loadingController);
        mProgressBar = (ProgressBar) findViewById(R.id.view_advertise_progressBar);
        mTipsTextView = (TextView) findViewById(R.id.view_advertise_tipsTV);
        mDescriptionTV = (TextView) findViewById(R.id.view_advertise_descriptionTV);


        // Rounded pixel value, e.g. 6 px at density 2.0.
        final int _3dp = dip2px(3);
        mIndecatorView.setGravity(Gravity.RIGHT);
        mIndecatorView.setSpace(_3dp);
        // Inactive dots are translucent white (alpha 0x99 of 0xFF) and the selected dot is opaque
        // white.
        mIndecatorView.setIndicatorColor(0x99FFFFFF, Color.WHITE);
        // Milliseconds between auto-scroll steps.
        mViewPager.setInterval(4 * 1000);
    }

    private void registerListeners() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mAdapter != null) {
                    // The raw pager position is virtual in loop mode, e.g. with 3 items page 5003
                    // becomes item 0.
                    mIndecatorView.setSelected(mAdapter.getDataPosition(position));
                    if (mDatas != null) {
                        int pos = mAdapter.getDataPosition(position);
                        // Outside loop mode the raw position comes back unchanged, so it can
                        // exceed a list that was refilled with fewer items; the text update is
                        // then skipped.
                        if (pos < mDatas.size()) {
                            mDescriptionTV.setText(getDescriptionText(mDatas.get(pos)));
                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The overlay doubles as a reload button for both the loading and tips states.
        mLoadingController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickReload(v);
                }
            }
        });
    }

    /**
     * Existing pages keep their old default image until new views are created.
     */
    public void setDefaultImageResource(int defaultImageResource) {
        this.mDefaultImageResource = defaultImageResource;
        if (mAdapter != null) {
            mAdapter.setDefaultImageResource(mDefaultImageResource);
        }
    }

    public void setDescriptionViewVisible(boolean visible) {
        isShowDescriptionView = visible;

        int visibility = visible ? VISIBLE : GONE;
        if (mMaskBarLayout != null) {
            mMaskBarLayout.setVisibility(visibility);
        }
    }

    /**
     * Handed to the adapter now if it exists, otherwise when setData creates it, so the two calls
     * can come in either order.
     */
    public void setAdvertiseListener(AdvertiseListener advertiseListener) {
        this.mListener = advertiseListener;
        if (mAdapter != null) {
            mAdapter.setAdvertiseListener(mListener);
        }
    }

    public void setData(List<? extends AdvertiseData> datas) {
        if (isDetatched) {
            return;
        }
        // Null or empty input keeps the current items and only hides the loading overlay.
        if (datas != null && !datas.isEmpty()) {
            if (mDatas != null) {
                mDatas.clear();
                mDatas.addAll(datas);
            }
            // The adapter is created only on the first non-empty call. It holds this same mDatas
            // list, so later calls change its contents in place and tell it to rebuild its pages;
            // looping and auto-scroll are decided only here.
            if (mAdapter == null) {
                mAdapter = new AdPagerAdapter(mDefaultImageResource);
                mAdapter.setData(mDatas);
                mAdapter.setAdvertiseListener(mListener);
                mViewPager.setAdapter(mAdapter);
                // With a single item, e.g. from setNoData, looping and auto-scroll stay off; with
                // 3 items the jump to page 5000, done without animation, shows item 0 and the
                // refresh rebuilds every page because getItemPosition returns POSITION_NONE.
                if (mDatas.size() > 1) {
                    mAdapter.setLoop(true);
                    mViewPager.startAutoScroll();
                    mViewPager.setCurrentItem(CENTER_POSITION, false);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }

            mViewPager.setVisibility(View.VISIBLE);
            // The count comes from the adapter, which reads this same list, and the indicator and
            // description are reset to the first item.
            mIndecatorView.setCount(mAdapter.getDataCount());
            mIndecatorView.setSelected(0);
            mDescriptionTV.setText(getDescriptionText(mDatas.get(0)));
            hideLoading();

        } else {
            hideLoading();
        }
    }

    /**
     * Shows one placeholder item with a fixed title and summary and a null image URL.
     */
    public void setNoData() {
        List<AdvertiseData> datas = new ArrayList<AdvertiseData>(1);
        AdvertiseData adItem = new AdvertiseNoData();
        datas.add(adItem);
        setData(datas);
    }

    /**
     * INVISIBLE rather than GONE keeps the pager's space in the layout while the overlay shows the
     * progress bar.
     */
    public void showLoading() {
        if (mViewPager != null) {
            mViewPager.setVisibility(View.INVISIBLE);
            mMaskBarLayout.setVisibility(View.GONE);
            mTipsTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mask bar returns only if setDescriptionViewVisible(true) was called.
     */
    public void hideLoading() {
        if (mViewPager != null) {

            mLoadingController.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            if (isShowDescriptionView) {
                mMaskBarLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Reuses the overlay with the progress bar hidden and the text shown; a click still reaches
     * onClickReload.
     */
    public void showTips(String tips) {
        if (mViewPager != null) {
            mMaskBarLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mViewPager.setVisibility(View.INVISIBLE);

            mTipsTextView.setText(tips);
            mTipsTextView.setVisibility(View.VISIBLE);
            mLoadingController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Height is given in dp and converted, e.g. 30 dp at density 1.5 becomes 45 px.
     */
    public void setMaskBarLayoutHeight(int heightDp) {
        if (mMaskBarLayout != null) {
            ViewGroup.LayoutParams lp = mMaskBarLayout.getLayoutParams();
            lp.height = dip2px(heightDp);
            mMaskBarLayout.setLayoutParams(lp);
        }
    }

    /**
     * 设置简介文字大小，单位与{@link TextView#setTextSize(int, float)}相同
     */
    public void setDescriptionTextSize(int unit, int size) {
        if (mDescriptionTV == null) {
            return;
        }
        mDescriptionTV.setTextSize(unit, size);
    }

    /**
     * Re-applies the same two colours as findViews, passing the radius value through unchanged.
     */
    public void setIndicatorViewRadis(int radisDp) {
        if (mIndecatorView != null) {
            mIndecatorView.setIndicatorColor(0x99FFFFFF, Color.WHITE, radisDp);
        }
    }

    /**
     * Summary wins, then title, else an empty string; a null item also gives an empty string.
     */
    private String getDescriptionText(AdvertiseData data) {
        return data == null ? "" : !TextUtils.isEmpty(data.getAdSummary()) ?
                data.getAdSummary() :
                !TextUtils.isEmpty(data.getAdTitle()) ?
                        data.getAdTitle() : "";
    }

    public AutoScrollViewPager getAutoScrollViewPager() {
        return mViewPager;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Empties the shared list and refreshes the adapter before dropping its listener and
     * reference; with mViewPager null afterwards, the show and hide methods do nothing.
     */
    public void release() {
        isDetatched = true;
        if (mIndecatorView != null) {
            mIndecatorView.release();
            mIndecatorView = null;
        }
        if (mDatas != null) {
            mDatas.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }

        mViewPager = null;
    }

    /**
     * Placeholder with null id and image URL; getDescriptionText shows its summary.
     */
    private static class AdvertiseNoData implements AdvertiseData {
        private static final long serialVersionUID = -4727751186870569621L;

        @Override
        public String getAdId() {
            return null;
        }

        @Override
        public String getAdTitle() {
            return "暂无数据";
        }

        @Override
        public String getAdSummary() {
            return "暂无数据";
        }

        @Override
        public String getAdImageUrl() {
            return null;
        }
    }

    /**
     * Builds one NetworkImageView per page, reusing views handed back as convertView by
     * RecyclingPagerAdapter.
     */
    private static class AdPagerAdapter extends RecyclingPagerAdapter {
        private AdvertiseListener mListener;

        private List<AdvertiseData> mDatas;
        private boolean isLoop = false;
        private int mDefaultImageResource;

        private AdPagerAdapter(int defaultImageResource) {
            this.mDefaultImageResource = defaultImageResource;
        }

        public void setDefaultImageResource(int res) {
            mDefaultImageResource = res;
        }

        public void setAdvertiseListener(AdvertiseListener l) {
            this.mListener = l;
        }

        public void setData(List<AdvertiseData> datas) {
            this.mDatas = datas;
        }

        public void setLoop(boolean loop) {
            isLoop = loop;
        }

        @Override
        public int getCount() {
            // In loop mode the count is Integer.MAX_VALUE, so pages are virtual and
            // getDataPosition maps them back to items.
            return isLoop ? Integer.MAX_VALUE : getDataCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变了, 每一页都重建
            return POSITION_NONE;
        }

        public int getDataCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        /**
         * With 3 items, 5004 gives (4 % 3) = 1, and 4995 gives (3 - 5 % 3) % 3 = 1; the outer
         * modulo turns an exact multiple such as 4997 into 0 instead of 3. An empty list gives 0.
         */
        public int getDataPosition(int position) {
            if (getDataCount() == 0) {
                position = 0;
            } else if (isLoop) {
                if (position >= CENTER_POSITION) {
                    position = (position - CENTER_POSITION) % getDataCount();
                } else {
                    // Counted back from the centre page, so page 4999 is the last item.
                    position = (getDataCount() - (CENTER_POSITION - position) % getDataCount()) % getDataCount();
                }
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            NetworkImageView iv;
            if (convertView == null) {
                iv = new NetworkImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setDefaultImageResId(mDefaultImageResource);
            } else {
                iv = (NetworkImageView) convertView;
            }

            // Out of range, the view is returned unchanged, so a recycled view keeps its previous
            // image and click target.
            if (getDataPosition(position) < mDatas.size()) {
                final AdvertiseData adItem = mDatas.get(getDataPosition(position));
                iv.setImageUrl(adItem.getAdImageUrl(), ImageCacheManager.getInstance().getImageLoader());
                // A new listener is bound on every call and captures the current item, so recycled
                // views report the item they now show.
                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.onClickAdvertiseView(v, adItem);
                    }
                });
            }
            return iv;
        }

        /**
         * Only clears the listener; the list reference stays.
         */
        private void release() {
            mListener = null;
        }
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5
     * + 0.5 = 5.
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static int getDefaultAdvertiseViewHeight(Context context) {
        return 0;
    }

}
