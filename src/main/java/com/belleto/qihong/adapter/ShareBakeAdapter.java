package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.ShareBakeView;
import com.belleto.qihong.pojo.Template;

import java.util.List;

/**
 * 分享模板宫格Adapter: each cell is a ShareBakeView bound to its template and the shared id.
 * @Title: ShareBakeAdapter.java
 */
public class ShareBakeAdapter extends BaseAdapter {

    private Context context;
    private List<Template> templateList;
    private String id;

    public ShareBakeAdapter() {
    }

    /**
     * Replaces the templates by reference. The id (a record or recipe id) is handed to every cell.
     */
    public void setData(Context context, List<Template> list, String id) {
        this.context = context;
        this.templateList = list;
        this.id = id;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templateList == null ? 0 : templateList.size();
    }

    @Override
    public Object getItem(int position) {
        return templateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareBakeView item = (ShareBakeView) convertView;
        if (convertView == null) {
            item = new ShareBakeView(context);
        }

        item.setData(templateList.get(position), id);

        return item;
    }
}
