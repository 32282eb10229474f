/*
 * Helpers that render HTML into a TextView through Html.fromHtml. A tag handler can enlarge text
 * when a custom tag closes, and an image getter loads inline images from URLs.
 */
package com.example.tagtextview;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import java.net.URL;

import org.xml.sax.XMLReader;

public class TextViewHtmlUtils {
	/**
	 * 设置标签
	 * 
	 * @param tv
	 * @param tags
	 */
	public static void setTextViewHtmlTag(TextView tv, String[] tags) {

		String htmlString = "<font size=\"12\" background-color:#99bbbb color=\"red\"><background-color>fdfsdf</background-color></font>\ufffd\u01f1\ufffdsdf";

		tv.setText(Html.fromHtml(htmlString));

	}

	/**
	 * 设置内容
	 * 
	 * @param tv
	 * @param htmlString
	 */
	public static void setTextViewHtmlWithImage(TextView tv, String htmlString) {
		htmlString = "";
		tv.setText(Html.fromHtml(htmlString, new HtmlImageGetter(), null));
	}

	/**
	 * Sets a 30-pixel AbsoluteSizeSpan when a background-color tag closes.
	 */
	public static class HtmlTagHandler implements Html.TagHandler {
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (tag.equals("background-color")) {
				// The span runs from 0 to the current end, so it covers all text emitted so far,
				// not just the tag's content: "ab<background-color>cd</background-color>" spans
				// 0..4.
				if (!opening)
					output.setSpan(new AbsoluteSizeSpan(30), 0, output.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public static class HtmlImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				// Opens the URL stream on whatever thread calls Html.fromHtml; any exception, such
				// as a malformed URL or failed read, returns null and the image is left out.
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			// Bounds are set to the intrinsic size, since Html draws the image at those bounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

}
