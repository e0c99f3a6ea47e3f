/*
 * Extends SpannableString with helpers that add size, color, typeface-style, text-appearance or
 * click spans, either over an index range or over the first occurrence of each given substring.
 * Substring positions come from indexOf on the whole text, so a repeated substring is styled only
 * once, and a missing one gives start -1, which makes setSpan throw. The style helpers catch and
 * print such exceptions, so substrings after a failing one stay unstyled while earlier ones keep
 * their spans.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;

import com.galmera.ghomecore.util.GLogUtil;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.HashMap;
import java.util.Map;

public class MySpannableString extends SpannableString {

	public MySpannableString(CharSequence text) {
		super(text);
	}

	/**
	 *
	 * @param start
	 * @param end
	 * @param color
	 * @param textSizePx 字体大小
	 * @param typefaceStyle 粗体 斜体
	 *            Typeface 
	 */
	public void setTextStyle(int start, int end, int color, int textSizePx,
							 int typefaceStyle) {
		// All three spans are exclusive at both ends, so text later inserted at either boundary is
		// not styled; a bad range throws on the first setSpan.
		try {
			setSpan(new AbsoluteSizeSpan(textSizePx), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setSpan(new StyleSpan(typefaceStyle), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * typefaceStyle goes to StyleSpan, so it takes Typeface style values such as Typeface.BOLD.
	 */
	public void setTextStyle(int color, int textSizePx,
							 int typefaceStyle, String ...strs) {
		try {
			if (strs != null && strs.length > 0) {
				int start, end;
				String spanStr = toString();
				for (String str : strs) {
					// Only the first match counts: in "Read Terms and Terms", "Terms" gives start
					// 5 and end 10, leaving the second copy plain.
					start = spanStr.indexOf(str);
					end = start + str.length();

					setSpan(new AbsoluteSizeSpan(textSizePx), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					setSpan(new ForegroundColorSpan(color), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					setSpan(new StyleSpan(typefaceStyle), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fontStyle is a style resource id handed to TextAppearanceSpan; positions come from indexOf
	 * as in the other substring helpers.
	 */
	public void setFontStyle(Context context, int fontStyle, String ...strs) {
		try {
			if (strs != null && strs.length > 0) {
				int start, end;
				String spanStr = toString();
				for (String str : strs) {
					start = spanStr.indexOf(str);
					end = start + str.length();
					setSpan(new TextAppearanceSpan(context, fontStyle), start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats the resolved attribute's data as a style id and reads that style's textSize in
	 * pixels, returning 0 when the style sets none.
	 */
	private static int getAttributeSize(Context context, int attributeId) {
		TypedValue typedValue = new TypedValue();
		// 获取Theme中的属性
		context.getTheme().resolveAttribute(attributeId, typedValue, true);
		// 在TypeArray中对应的位置
		final int[] textSizeAttr = new int[]{android.R.attr.textSize};
		// 获取属性值
		TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
		int textSize = a.getDimensionPixelSize(0, 0); // 第一个参数对应 textSizeAttr 中的 android.R.attr.textSize 属性索引
		// The TypedArray must be recycled after its last read, which is why the size is copied out
		// first.
		a.recycle();
		return textSize;
	}

	/**
	 * Like the three-style variant, but adds only size and color spans.
	 */
	public void setTextStyle(int color, int textSizePx, String ...strs) {
		try {
			if (strs != null && strs.length > 0) {
				int start, end;
				String spanStr = toString();
				for (String str : strs) {
					start = spanStr.indexOf(str);
					end = start + str.length();

					setSpan(new AbsoluteSizeSpan(textSizePx), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					setSpan(new ForegroundColorSpan(color), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTextStyleSize( int textSizePx, String ...strs) {
		try {
			if (strs != null && strs.length > 0) {
				int start, end;
				String spanStr = toString();
				for (String str : strs) {
					start = spanStr.indexOf(str);
					end = start + str.length();
					setSpan(new AbsoluteSizeSpan(textSizePx), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTextStyle(int color, String ...strs) {
		try {
			if (strs != null && strs.length > 0) {
				int start, end;
				String spanStr = toString();
				for (String str : strs) {
					start = spanStr.indexOf(str);
					end = start + str.length();
					setSpan(new ForegroundColorSpan(color), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the first occurrence of spanText clickable with no underline; the TextView needs
	 * LinkMovementMethod for the tap to fire.
	 */
	public void setTextClick(Context context, String spanText, final OnClickListener onClickListener) {
		try {
			String spanStr = toString();
			// Empty text or an empty spanText is reported through GLogUtil and leaves the string
			// without a click span.
			if (StringUtil.isEmpty(spanStr) || spanStr.length() <= 0 || StringUtil.isEmpty(spanText) || spanText.length() <= 0) {
				Map<String, String> infoMap = new HashMap<>();
				infoMap.put("mSpanStr", spanStr);
				infoMap.put("text", spanText);
				GLogUtil.gLogPost(context, "MySpannableString", "setTextClick", GLogUtil.getJsonParams(infoMap, "{}"));
				return;
			}
			// A spanText that is not found gives start -1, so setSpan throws and the catch below
			// reports it through GalmeRaLog instead of printing it.
			int start = spanStr.indexOf(spanText);
			final int end = start + spanText.length();

			this.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// ClickableSpan's default draw state applies the link color and underline;
					// this keeps the color and removes the underline.
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View v) {
					onClickListener.onClick(v);
				}
			},  start , end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			GalmeRaLog.reportError(context, "class: MySpannableString, function: setTextClick, mSpanStr: " + this + ", spanText: " + spanText + ", exception: " + e.getMessage());
		}
	}

	public interface OnClickListener {

		void onClick(View widget);
	}
}
