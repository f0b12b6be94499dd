package com.lorvivia.zjh.property.utils.html;

import android.content.Context;
import android.text.SpannableStringBuilder;

import org.xml.sax.Attributes;

/**
 * Html Tag Handler, this is a abstract class.
 * 
 */
public abstract class TagHandler {

	protected SpannableStringBuilder mSpannableStringBuilder;

	protected Context mContext;

	/**
	 * constructor
	 * 
	 * @param context context
	 * @param spannableStringBuilder SpannableStringBuilder instance
	 */
	public TagHandler(final Context context, final SpannableStringBuilder spannableStringBuilder) {
		mSpannableStringBuilder = spannableStringBuilder;
		mContext = context;
	}

	/**
	 * handle start tag, prepare to parser
	 * 
	 * @param tag html tag
	 * @param attributes tag attributes
	 */
	public abstract void handleStartTag(final String tag, final Attributes attributes);

	/**
	 * handle end tag ,prepare to display
	 * 
	 * @param tag html tag
	 */
	public abstract void handleEndTag(final String tag);

}
