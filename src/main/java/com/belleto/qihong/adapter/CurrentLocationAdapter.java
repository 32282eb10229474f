/*
 * Lists the places found by a location search: setData swaps in a PoiItem list and refreshes, and
 * each row is a CurrentLocationItemView given the item's getTitle and getSnippet.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.services.core.PoiItem;
import com.belleto.qihong.compoment.CurrentLocationItemView;

import java.util.ArrayList;

/**
 * 当前位置搜索结果Adapter: each place shows its title and address.
 * @Title: CurrentLocationAdapter.java
 */
public class CurrentLocationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until the first setData, which getCount reads as no rows.
     */
    private ArrayList<PoiItem> poiItems;

    public CurrentLocationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the places of the previous search by reference.
     */
    public void setData(ArrayList<PoiItem> list) {
        this.poiItems = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiItems == null ? 0 : poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A handed-back row is reused as is and simply overwritten by setData.
        CurrentLocationItemView itemView = (CurrentLocationItemView) convertView;
        if (convertView == null) {
            itemView = new CurrentLocationItemView(context);
        }

        PoiItem poiItem = poiItems.get(position);
        // getSnippet supplies the address line under the title; the row view receives plain
        // strings, not the PoiItem.
        itemView.setData(poiItem.getTitle(), poiItem.getSnippet());

        return itemView;
    }
}
