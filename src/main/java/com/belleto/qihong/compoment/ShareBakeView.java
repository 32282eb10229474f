/*
 * A grid item for a baking record's share template. setData stores the Template in this view's tag
 * and the record ID in a field, then shows the template's picture and name. A click reads both
 * back to start SharePreviewBakeActivity, so it sends whatever the last accepted setData left in
 * place.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.baking.SharePreviewBakeActivity;
import com.belleto.qihong.pojo.Template;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * 烘焙记录的分享模板项，点击进入分享预览
 */
public class ShareBakeView extends LinearLayout {

    private RoundImageView ivShare;
    private TextView tvShare;
    private String recordId;

    public ShareBakeView(Context context) {
        super(context);
        initView(context);
    }

    public ShareBakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_gv_share_bake, this);
        findView(view);
    }

    private void findView(View view) {
        ivShare = (RoundImageView) view.findViewById(R.id.ivShare);
        tvShare = (TextView) view.findViewById(R.id.tvShare);

        // The listener covers the whole item, not only the image or text. The template travels as
        // an intent extra, so Template must be a type putExtra accepts, such as Parcelable or
        // Serializable. It is null if setData never stored one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Template template = (Template) v.getTag();
                Intent intent = new Intent(getContext(), SharePreviewBakeActivity.class);
                intent.putExtra("template", template);
                intent.putExtra("EXTRA_KEY_SHARE", "bakingDetailShare");
                intent.putExtra("EXTRA_KEY_RECORD_ID", recordId);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * A null template returns early, keeping the previous tag, recordId, picture and name.
     * recordId is stored as given, null included.
     */
    public void setData(Template template, String recordId) {
        if (template != null) {
            this.recordId = recordId;
            setTag(template);

            // An empty picture URL skips Picasso, so ivShare keeps its current image.
            if (!TextUtils.isEmpty(template.templatePicURL)) {
                Picasso.with(getContext())
                        .load(template.templatePicURL)
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .into(ivShare);
            }

            tvShare.setText(StringUtil.null2EmptyString(template.templateName));
        }
    }
}
