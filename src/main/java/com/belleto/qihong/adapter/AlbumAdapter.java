/*
 * Feeds album rows to a list: each position becomes a RecipeItemView filled from the matching
 * album in the caller's list, with the row count taken from that list's current size.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.RecipeItemView;
import com.belleto.qihong.pojo.AlbumList;

import java.util.List;

/**
 * 专辑列表Adapter
 * @Title: AlbumAdapter.java
 */
public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumList.Album> albumList;

    /**
     * The album list is kept by reference, so later changes need notifyDataSetChanged from the
     * caller.
     */
    public AlbumAdapter(Context context, List<AlbumList.Album> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks neither getItem nor getView for any
        // position.
        return albumList == null ? 0 : albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views coming only from this adapter; when none is handed
        // back a new row is built, otherwise the old row is refilled with setAlbum.
        RecipeItemView item = (RecipeItemView) convertView;
        if (convertView == null) {
            item = new RecipeItemView(context);
        }

        item.setAlbum(albumList.get(position));

        return item;
    }
}
