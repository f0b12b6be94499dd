/*
 * Turns the text between a start tag and an end tag into a clickable span that carries the tag's
 * target attribute. handleStartTag marks where the tag's text begins in the shared builder. The
 * text is appended in between, and handleEndTag spans from that mark to the builder's current end.
 */
package com.lorvivia.zjh.property.utils.html;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.Attributes;

/**
 * HtmlText clickable tag handler
 * 
 */
public class JumpTagHandler extends TagHandler {

	/** start index */
	private int startIndex = 0;

	/** end index */
	private int endIndex = 0;

	//target tag
	private String target;

	/**
	 * constructor
	 * 
	 * @param context context
	 * @param spannableStringBuilder SpannableStringBuilder instance
	 */
	public JumpTagHandler(Context context, final SpannableStringBuilder spannableStringBuilder) {
		super(context, spannableStringBuilder);
	}


	@Override
	public void handleStartTag(String tag, Attributes attributes) {
		// Only one start mark and one target are kept, so a nested tag of this kind overwrites the
		// outer one.
		startIndex = mSpannableStringBuilder.length();
		target = attributes.getValue("target");
	}

	@Override
	public void handleEndTag(String tag) {
		endIndex = mSpannableStringBuilder.length();
		// Example: the start mark is 3, "repair" is appended, and the end is 9, so the span covers
		// 3 to 9. The exclusive flags keep text inserted later at either edge outside the span. A
		// missing target attribute gives a null target.
		mSpannableStringBuilder.setSpan(new ClickSpan(mContext, target), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Clickable span for the tagged text
	 * 
	 */
	public static class ClickSpan extends ClickableSpan implements View.OnClickListener {

		private String target;
		private Context mContext;

		public ClickSpan(Context context, String t) {
			target = t;
			mContext = context;
		}

		@Override
		public void onClick(View view) {
			// The target is compared, ignoring case, against four fixed links; a null target
			// matches none of them.
			if("zanjiahao://weixiu/new".equalsIgnoreCase(target)) {
			} else if("zanjiahao://jiaofei/list".equalsIgnoreCase(target)) {
			} else if("zanjiahao://visitor/new".equalsIgnoreCase(target)) {
			} else if("zanjiahao://out/new".equalsIgnoreCase(target)) {
			}
		}


	}
}
