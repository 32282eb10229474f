/*
 * Shows a moment's pictures either as one sized image or as a nine-grid, with isShowOneMorePic
 * choosing which is visible. For one image, setOneImage first asks the shared Volley image loader
 * for the bitmap so its callback can size the view, then sets the thumbnail URL and opens a viewer
 * on the large URL when tapped. Multiple images are handed straight to the grid.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Image;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.Log;
import com.calnenix.android.imagecachelib.ImageCacheManager;
import com.calnenix.android.imageviewer.activity.ImageViewerActivity;

import java.util.ArrayList;

public class CircleImagesItemView extends LinearLayout {
	private CustomImageView ivOnePic;
	/**9宫格布局**/
	private NineGridLayout ivMorePic;
	
	public CircleImagesItemView(Context context) {
		super(context);
		inintView();
	}
	
	public CircleImagesItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inintView();
	}
	
	private void inintView(){
		LayoutInflater inflate = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflate.inflate(R.layout.view_circle_images_item, this);
		ivOnePic = (CustomImageView) layout.findViewById(R.id.ivOnePic);
		ivMorePic = (NineGridLayout) layout.findViewById(R.id.ivMorePic);
	}
	
	/**
	 * 设置单张图片和多张图片是否显示
	 * @param isOnePic
	 * @param isMorePic
	 */
	public void isShowOneMorePic(boolean isOnePic, boolean isMorePic) {
		ivOnePic.setVisibility(isOnePic ? VISIBLE : GONE);
		// The two flags are independent, so callers decide whether both, one or neither view
		// shows.
		ivMorePic.setVisibility(!isMorePic ? GONE : VISIBLE);
	}
	
	/**
	 * 设置一张图片
	 * @param imageUrl
	 * @param bigImageUrl
	 */
	public void setOneImage(String imageUrl, final String bigImageUrl) {
		//设置图片的布局
		setOnPicLayoutParams(imageUrl);
		ivOnePic.setImageUrl(imageUrl);
		ivOnePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(bigImageUrl);
				Intent intent = new Intent(getContext(), ImageViewerActivity.class);
				// The viewer gets a one-item list holding the large image, so the start index is
				// always 0.
				intent.putExtra("ImageViewerActivity_index", 0);
				intent.putStringArrayListExtra("ImageViewerActivity_urls", imageUrls);
				getContext().startActivity(intent);
			}
		});
	}
	
	/**
	 * 设置多张图片数据
	 * @param imgs
	 */
	public void setMoreImage(ArrayList<Image> imgs) {
		ivMorePic.setImageData(imgs);
	} ;
	
	/**
	 * 提前设置单张图片大小布局，避免图片加载的时候布局重绘
	 * @param imageUrl
	 */
	private void setOnPicLayoutParams(String imageUrl) {
		// Volley calls onResponse at once, with a null bitmap if the image is not cached, and
		// again once it is loaded; the null check skips the empty call. On error the view keeps
		// its current size.
		ImageCacheManager.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					// Bitmap pixel sizes are treated as dp and scaled up, so the on-screen size
					// grows with screen density.
					int dipw = AndroidUtil.dip2px(getContext(), bitmap.getWidth());
					int diph = AndroidUtil.dip2px(getContext(), bitmap.getHeight());
					// availableWidth is the window width minus 20dp. For example, a 1080px window at density 3
					// gives 1080 - 60 = 1020.
					int availableWidth = AndroidUtil.windowWidth(getContext()) - AndroidUtil.dip2px(getContext(), 20);
					//如果图片的宽不大于高，且高超过可用宽度，就把高限制为可用宽度，宽度按比例缩放
					if (bitmap.getWidth() <= bitmap.getHeight()) {
						if (diph > availableWidth) {
							diph = availableWidth;
							dipw = diph * bitmap.getWidth() / bitmap.getHeight();
						} 
					} else {
						//如果图片的宽大于高，且宽超过可用宽度，就把宽限制为可用宽度，高度按比例缩放
						if (dipw > availableWidth) {
							dipw = availableWidth;
							diph = dipw * bitmap.getHeight() / bitmap.getWidth();
						}
					}
					ViewGroup.LayoutParams ps = ivOnePic.getLayoutParams();
					ps.height = diph;
					ps.width = dipw;
					ivOnePic.setLayoutParams(ps);
					// FIT_XY fills the computed box, and the box keeps the bitmap's aspect ratio
					// up to rounding, so the picture is not visibly distorted.
					ivOnePic.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.i("Image", "获取图片失败");
			}
		});
	}
}
