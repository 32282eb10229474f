/*
 * Builds a SpannableStringBuilder of tags, each followed by three spaces and given a background
 * color, and sets it on a TextView. A line break is inserted before any tag whose addition pushes
 * the measured width of the current line past 200 pixels.
 */
package com.example.tagtextview;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

public class TextViewSpannableUtils {

	/**
	 * 设置tag
	 * 
	 * @param tv
	 * @param tags
	 */
	public static void setTextViewTag(TextView tv, String[] tags,
			int backgroundCorlor, int foregroundColor) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String lineStr = "";
		TextPaint paint = tv.getPaint();
		for (String string : tags) {
			String text = string + "   ";
			lineStr += text;
			// The width includes the tag being added, so a first tag wider than 200 pixels also
			// gets a leading blank line.
			if (paint.measureText(lineStr) > 200F) {// 增加换行后从这个tag重新计数
				// 换行是\n\n
				lineStr = text;
				ssb.append("\n\n");
				// 调整空行的高度
				ssb.setSpan(new AbsoluteSizeSpan(10),
						ssb.length() - 2, ssb.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			int start = ssb.length();
			// The background covers the tag text only, not its three trailing spaces: "abc"
			// appended at 0 colors 0..3.
			int end = start + string.length();
			ssb.append(text);// 将指定文本追加到此序列
			ssb.setSpan(new BackgroundColorSpan(backgroundCorlor), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.setText(ssb);

	}

}
