/*
 * A card with a title, subtitle and network image, bound from one of four sources: Recommend,
 * RecipeCategory, AlbumList.Album, or the album part of a RecommendList. Images load through
 * Volley's NetworkImageView, using the image loader from the APIManager singleton for the
 * constructor's context. Only the recommend and category setters store their item in this view's
 * tag.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belleto.qihong.R;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.AlbumList;
import com.belleto.qihong.pojo.RecipeCategory;
import com.belleto.qihong.pojo.Recommend;
import com.belleto.qihong.pojo.RecommendList;
import com.belleto.qihong.util.StringUtil;

public class RecipeItemView extends RelativeLayout {

    /**
     * The constructor's context is kept to reach APIManager when binding images.
     */
    private Context context;
    private TextView tvTitle;
    private TextView tvDesc;
    private NetworkImageView mPic;

    public RecipeItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RecipeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                getContext().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_recipe_item, this);
        findViews(view);
        registerListener();
    }

    private void findViews(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        mPic = (NetworkImageView) view.findViewById(R.id.ivPic);
    }

    private void registerListener() {
    }

    /**
     * The tag is set before the null check, so a null recommend clears the tag but leaves the old
     * texts and image showing.
     */
    public void setRecommend(Recommend recomend) {
        setTag(recomend);
        if (recomend != null) {
            tvTitle.setText(recomend.recommendTitle);
            tvDesc.setText(recomend.recommendSubTitle);
            mPic.setImageUrl(recomend.recommendPicURL, APIManager.getInstance(context).getImageLoader());
        }
    }

    public void setRecipeCategory(RecipeCategory category) {
        setTag(category);
        if (category != null) {
            tvTitle.setText(category.rtcName);
            tvDesc.setText(category.rtcSubTitle);
            mPic.setImageUrl(category.rtcPicURL, APIManager.getInstance(context).getImageLoader());
        }
    }

    /**
     * Null names become empty text. An empty picture URL skips setImageUrl, leaving whatever image
     * the view already showed. The tag is not changed here.
     */
    public void setAlbum(AlbumList.Album album) {
        if (album != null) {
            tvTitle.setText(StringUtil.null2EmptyString(album.albumName));
            tvDesc.setText(StringUtil.null2EmptyString(album.albumBrief));
            if (!TextUtils.isEmpty(album.albumPicURL)) {
                mPic.setImageUrl(album.albumPicURL, APIManager.getInstance(context).getImageLoader());
            }
        }
    }

    /**
     * The subtitle is always cleared; only the album name and picture are shown.
     */
    public void setRecommendHead(RecommendList recommend) {
        if (recommend != null) {
            tvTitle.setText(recommend.albumName);
            tvDesc.setText("");
            if (!TextUtils.isEmpty(recommend.albumPicURL)) {
                mPic.setImageUrl(recommend.albumPicURL, APIManager.getInstance(context).getImageLoader());
            }
        }
    }
}
