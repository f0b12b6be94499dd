/*
 * A row view that shows a key label and a value label, and also holds a secondary key label that
 * only adjustInviteChange makes visible. init inflates the row layout and looks up the three
 * labels. It then applies optional XML attributes: key and value text, one text size shared by key
 * and value, a drawable left of the key and a drawable right of the value. Finally it adds the
 * inflated row as this layout's only child. After construction the setters replace the texts and
 * getValue reads back the trimmed value.
 */
package com.lorvivia.zjh.property.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;

/**
 * 用于呈现单个键值对的视图控件
 */
public class MapView extends LinearLayout {
	// 键
	private TextView mKeyTextView;
	// 键次要
	private TextView mKeySubTextView;
	// 值
	private TextView mValueTextView;


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MapView(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		// The layout is inflated without a parent, so its root layout params are not applied;
		// explicit params are set at addView below.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_map_view, null);

		//以下是findViewById
		{
			mKeyTextView = (TextView)view.findViewById(R.id.tv_key);
			mKeySubTextView = (TextView)view.findViewById(R.id.sub_key);
			mValueTextView = (TextView)view.findViewById(R.id.tv_value);}
		if (attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MapView);
			{
				String key = ta.getString(R.styleable.MapView_key);
				setKey(key);}
			{
				String value = ta.getString(R.styleable.MapView_value);
				setValue(value);}
			// 以下为drawable处理
			{
				// 尺寸
				int leftDrawableWidth = (int)ta.getDimension(R.styleable.MapView_drawableWidth, -1);
				int drawableKeyLeft = ta.getResourceId(R.styleable.MapView_drawableKeyLeft, 0);
				int textSize = (int)ta.getDimension(R.styleable.MapView_mapTextSize, 0);
				// 0 means the attribute was not given. When set, the pixel size applies to the key
				// and value labels but not to the secondary key.
				if (textSize != 0){
					mKeyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
				int padding = getResources().getDimensionPixelSize(R.dimen.public_drawable_padding);
				// A resource id of 0 means no drawable was configured.
				if (drawableKeyLeft > 0){
					Drawable leftDrawable = getResources().getDrawable(drawableKeyLeft);
					if (leftDrawableWidth > 0){
						// A width of 24px, for example, gives 24×24 bounds. setCompoundDrawables
						// uses the bounds as set, so they must be set before this call.
						leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableWidth);
						mKeyTextView.setCompoundDrawables(leftDrawable, null, null, null);
					}else{
						mKeyTextView.setCompoundDrawablesWithIntrinsicBounds(drawableKeyLeft, 0, 0, 0);
					}
					mKeyTextView.setCompoundDrawablePadding(padding);
				}
				int drawableKeyRight = ta.getResourceId(R.styleable.MapView_drawableKeyRight, 0);
				if (drawableKeyRight > 0){
					mValueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableKeyRight, 0);
					mValueTextView.setCompoundDrawablePadding(padding);
				}
			}
			ta.recycle();
		}
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		addView(view, layoutParams);
	}

	public void setKey(String key)
	{mKeyTextView.setText(key);}
	public void setValue(String value)
	{mValueTextView.setText(value);}
	public void setValue(CharSequence value)
	{mValueTextView.setText(value);}
	/**
	 * Trimmed, so the spaces that adjustInviteChange appends are not returned.
	 */
	public String getValue()
	{return mValueTextView.getText().toString().trim();}

	public void adjustInviteChange(){
		mValueTextView.setTextColor(Color.RED);
		// The value is trimmed before four spaces are appended, so repeated calls do not pile up
		// spaces. An empty value stays empty.
		String content = mValueTextView.getText().toString().trim();
		if (!TextUtils.isEmpty(content)){
			mValueTextView.setText(content + "    " );
		}
		mKeySubTextView.setVisibility(View.VISIBLE);
	}
}
