/*
 * Backs a baking record list with MoreBakingRecordView rows. setBakeRecordList appends batches to
 * an internal list, removeData empties it and sets it to null, and removeItem drops the first
 * record with a given ID. Each change calls notifyDataSetChanged, and getView binds the record at
 * a position to a recycled or new row.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.MoreBakingRecordView;
import com.belleto.qihong.pojo.BakeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 *烘焙记录页 Adapter
 *@Title: MoreBakingRecordAdapter.java
 */
public class MoreBakingRecordAdapter extends BaseAdapter {

    private List<BakeRecord> recordList;
    private Context context;

    public MoreBakingRecordAdapter(Context context) {
        this.context = context;
    }

    public void setBakeRecordList(List<BakeRecord> list) {
        if (this.recordList == null)
            this.recordList = new ArrayList<BakeRecord>();
        // Appends to the current list: a batch of 10 after a batch of 10 gives 20 rows, so paging
        // keeps earlier results until removeData is called.
        this.recordList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * 删除数据,清空
     */
    public void removeData(){
        if(recordList != null) {
            recordList.clear();
            // With the list null, getCount returns 0 and the next setBakeRecordList starts a new
            // list.
            recordList = null;
        }

        this.notifyDataSetChanged();
    }

    /**
     * 删除指定ID的item
     * @param recordID 当前item的id
     */
    public void removeItem(String recordID){
        if(recordList !=null) {
           for(int i=0; i<recordList.size(); i++){
               BakeRecord record = recordList.get(i);
               // equals is called on the stored record's ID, so stored records need a non-null
               // recordID. Only the first match is removed before the loop breaks, and no match
               // means no redraw.
               if(record.recordID.equals(recordID)){
                   recordList.remove(i);
                   this.notifyDataSetChanged();
                   break;
               }
           }
        }
    }

    @Override
    public int getCount() {
        return recordList != null ? recordList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes a list has been set; valid positions run from 0 to getCount minus 1.
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreBakingRecordView bakingRecordView;

        // A view is cast only when one is recycled; otherwise a new row is built.
        if (convertView == null) {
            bakingRecordView = new MoreBakingRecordView(context);
        } else {
            bakingRecordView = (MoreBakingRecordView) convertView;
        }

        final BakeRecord bakeRecord = recordList.get(position);
        bakingRecordView.setData(bakeRecord);

        return bakingRecordView;
    }
}
