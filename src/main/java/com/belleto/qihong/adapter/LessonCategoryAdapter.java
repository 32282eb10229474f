/*
 * Builds an expandable list of lesson categories. The constructor turns each non-empty area of a
 * RecipeCATList, up to four, into a group title and a matching child list, in a fixed order. Each
 * child row shows up to three categories side by side, so a group's row count is its category
 * count divided by three, rounded up. getChildView calls initChildrenNum to compute the row's
 * three indices and then setChildrenData to fill the item view's left, center and right slots.
 * These two calls share the count, index and itemView fields, so they must run in that order.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belleto.qihong.compoment.LessonCategoryGroupView;
import com.belleto.qihong.compoment.LessonCategoryItemView;
import com.belleto.qihong.pojo.RecipeCATList;
import com.belleto.qihong.pojo.RecipeCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: LessonCategoryAdapter.java
 */
public class LessonCategoryAdapter extends BaseExpandableListAdapter {
    
    private Context context;
    private RecipeCATList recipeCATList;

    //父布局数据集
    private ArrayList<String> groups = new ArrayList<String>();
    //子布局数据集
    private List<ArrayList<RecipeCategory>> childrens = new ArrayList<ArrayList<RecipeCategory>>();

    //左中右
    private LessonCategoryItemView itemView;

    //子类数量
    private int count;

    //子类数组下标
    private int leftNum = 0;
    private int centerNum = 0;
    private int rightNum = 0;

    public LessonCategoryAdapter(Context context, RecipeCATList recipeCATList) {
        this.context = context;
        this.recipeCATList = recipeCATList;
        //设置父子布局数据
        setGroupAndChild();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This is the ceiling of size/3: 7 categories give 7/3 = 2, plus 1, for 3 rows, while 6
        // give exactly 2. A null child list gives 0 rows.
        return childrens != null && childrens.get(groupPosition) != null ?
                childrens.get(groupPosition).size() % 3 == 0
                        ? childrens.get(groupPosition).size()/3
                        : childrens.get(groupPosition).size()/3 +1
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child row holds up to three categories (see getChildrenCount).
        List<RecipeCategory> categories = childrens.get(groupPosition);
        // For row 2 of 7 categories this is subList(6, 7), a single item, returned as a view
        // backed by the group's list.
        return categories.subList(childPosition * 3, Math.min(childPosition * 3 + 3, categories.size()));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs restart at 0 in every group, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LessonCategoryGroupView groupView = (LessonCategoryGroupView)convertView;
        if (convertView == null){
            groupView = new LessonCategoryGroupView(context);
        }

        groupView.setData(groups.get(groupPosition));

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // itemView is a field, so each call overwrites it, and setChildrenData works on the row
        // bound by this call.
        itemView = (LessonCategoryItemView)convertView;

        if (convertView == null){
            itemView = new LessonCategoryItemView(context);
        }

        //初始化下标
        initChildrenNum(groupPosition, childPosition);
        //设置对应的数据
        setChildrenData(groupPosition);

        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * 初始化每组子 左,中,右 三个数
     *
     * @param groupPosition 父
     * @param childPosition 子
     */
    private void initChildrenNum(int groupPosition, int childPosition){
        if (childrens.get(groupPosition) != null){
            // count changes only when the group's list is non-null; otherwise the value from the
            // previous call remains.
            count = childrens.get(groupPosition).size();
        }

        // Row 1, for example, maps to indices 3, 4 and 5.
        leftNum = childPosition * 3;
        centerNum = childPosition * 3 + 1;
        rightNum = childPosition * 3 + 2;
    }

    /**
     * Titles and child lists are added in pairs, so groups.get(i) and childrens.get(i) stay
     * aligned. Null or empty areas are skipped, so a group position does not always point to the
     * same area.
     */
    private void setGroupAndChild() {
        if (recipeCATList.textRecipeArea != null && recipeCATList.textRecipeArea.size() > 0){
            groups.add("图文教程");
            childrens.add(recipeCATList.textRecipeArea);
        }

        if (recipeCATList.videoRecipeArea != null && recipeCATList.videoRecipeArea.size() > 0){
            groups.add("视频教程");
            childrens.add(recipeCATList.videoRecipeArea);
        }

        if (recipeCATList.baseRecipeArea != null && recipeCATList.baseRecipeArea.size() > 0){
            groups.add("基础教程");
            childrens.add(recipeCATList.baseRecipeArea);
        }

        if (recipeCATList.offlineRecipeArea != null && recipeCATList.offlineRecipeArea.size() > 0){
            groups.add("线下课程");
            childrens.add(recipeCATList.offlineRecipeArea);
        }
    }

    private void setChildrenData(int groupPosition){
        //判断分类
        String type = null;
        // The type code 0 to 3 comes from matching the title against the same four strings added
        // in setGroupAndChild; any other title leaves type null.
        if (groups != null && groups.size() > 0){                   //父布局
            String title = groups.get(groupPosition);
            if (title.equals("图文教程"))type = "0";
            else if (title.equals("视频教程"))type = "1";
            else if (title.equals("基础教程"))type = "2";
            else if (title.equals("线下课程"))type = "3";
        }

        //设置左中右的数据
        if (childrens != null){
            // Indices at or past count become null and those slots are not filled. With 7
            // categories, row 2 has left index 6 in range, while center 7 and right 8 are null.
            Integer left = leftNum >= count ? null : leftNum;
            Integer center = centerNum >= count ? null : centerNum;
            Integer right = rightNum >= count ? null : rightNum;

            // Each filled slot sets visibility again, so with only a left item the center and
            // right slots are hidden, and with left and center filled the right slot is hidden.
            if (left != null){
                RecipeCategory recipeCategory = childrens.get(groupPosition).get(leftNum);
                if (recipeCategory != null){
                    itemView.setLessonCategoryLeft(recipeCategory, type);
                    itemView.isShowLeft(true);
                    itemView.isShowCenter(false);
                    itemView.isShowRight(false);
                }
            }
            if (center != null){
                RecipeCategory recipeCategory = childrens.get(groupPosition).get(centerNum);
                if (recipeCategory != null){
                    itemView.setLessonCategoryCenter(recipeCategory, type);
                    itemView.isShowLeft(true);
                    itemView.isShowCenter(true);
                    itemView.isShowRight(false);
                }
            }
            if (right != null){
                RecipeCategory recipeCategory = childrens.get(groupPosition).get(rightNum);
                if (recipeCategory != null){
                    itemView.setLessonCategoryRight(recipeCategory, type);
                    itemView.isShowLeft(true);
                    itemView.isShowRight(true);
                    itemView.isShowRight(true);
                }
            }
        }
    }
}
