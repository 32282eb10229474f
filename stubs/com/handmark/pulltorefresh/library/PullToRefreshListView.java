// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): a ListView that refreshes
// when pulled down at its top or up at its end. Its pull indicator is the list's first header row (position
// 0), so rows added by callers with addHeaderView follow it, as the callers' positions expect.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list takes the layout's attributes (divider, selector ...) but not its id or padding.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setPadding(0, 0, 0, 0);
        mStartIndicator.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEndIndicator.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(mStartIndicator, null, false);
        listView.addFooterView(mEndIndicator, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = mRefreshableView;
        if (listView.getChildCount() == 0) {
            return true;
        }
        // While idle the indicator row has no height, and a scrolled list drops it as out of sight.
        int first = listView.getFirstVisiblePosition();
        return (first == 0 || first == 1 && mStartIndicator.getHeight() == 0)
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = mRefreshableView;
        int count = listView.getChildCount();
        if (count == 0) {
            return true;
        }
        // The last row is the end indicator; hidden it has no height and may lie just out of sight.
        return listView.getLastVisiblePosition() >= listView.getCount() - 2
                && listView.getChildAt(count - 1).getBottom()
                <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected void onEndIndicatorChanged() {
        // Keeps the growing end indicator (the last row) in sight at the bottom of the list.
        mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /** Removes the lines between rows. */
    public void clearDivider() {
        mRefreshableView.setDivider(null);
        mRefreshableView.setDividerHeight(0);
    }
}
