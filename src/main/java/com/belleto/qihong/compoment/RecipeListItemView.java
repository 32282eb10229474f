/*
 * A row of a recipe list that binds a Recipe's name, complexity, duration, author nickname, author
 * avatar, cover picture and an optional type flag. Images load with Picasso into ivHeader and
 * ivBg, showing default drawables while loading and on failure.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Recipe;
import com.squareup.picasso.Picasso;

/**
 * 菜谱列表的listviewItem
 */
public class RecipeListItemView extends RelativeLayout {
    /**
     * The constructor's context is kept for Picasso.with in setRecipe.
     */
    private Context context;
    private ImageView ivBg;
    private TextView tvFoodName;
    private TextView tvComplex;
    private TextView tvTime;
    private TextView tvName;
    private RoundImageView ivHeader;
    private TextView tvType;
    private FlagsView flagsView;

    public RecipeListItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RecipeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                getContext().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_recipe_category_item, this);
        findViews(view);
    }

    private void findViews(View view) {
        ivBg = (ImageView) view.findViewById(R.id.ivBg);
        tvFoodName = (TextView) view.findViewById(R.id.tvFoodName);
        tvComplex = (TextView) view.findViewById(R.id.tvComplex);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivHeader = (RoundImageView) view.findViewById(R.id.ivHeader);
        tvType = (TextView) view.findViewById(R.id.tvType);
        flagsView = (FlagsView) view.findViewById(R.id.vFlagsView);
    }

    /**
     * The recipe goes into the tag even when null, so click handlers can read it back. A null
     * recipe leaves every displayed field unchanged.
     */
    public void setRecipe(Recipe recipe) {
        setTag(recipe);
        if (recipe != null) {
            tvFoodName.setText(recipe.recipeName);
            tvComplex.setText("复杂度：" + recipe.complexity);
            tvTime.setText("耗时：" + recipe.duration);
            tvName.setText(recipe.nickname);
            // An empty avatar URL means no Picasso request is made, and ivHeader is left as it is.
            if (!TextUtils.isEmpty(recipe.userPicURL)) {
                Picasso.with(context)
                        .load(recipe.userPicURL)
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(ivHeader);
            }
            // The cover uses the larger default drawable as both its placeholder and its error
            // image; an empty URL skips the load in the same way.
            if (!TextUtils.isEmpty(recipe.recipePicURL)) {
                Picasso.with(context)
                        .load(recipe.recipePicURL)
                        .placeholder(R.drawable.ic_default_big)
                        .error(R.drawable.ic_default_big)
                        .into(ivBg);
            }
            // type is only checked for emptiness. When it is set, tvType and the flag show, the
            // flag with recipe.text and recipe.color; otherwise both are hidden.
            String type = recipe.type;
            if (TextUtils.isEmpty(type)) {
                tvType.setVisibility(GONE);
                flagsView.setVisibility(GONE);
            } else {
                tvType.setVisibility(VISIBLE);
                flagsView.setVisibility(VISIBLE);
                flagsView.setTitle(recipe.text, recipe.color);
            }
        }
    }
}
