/*
 * A horizontally scrolling strip of text tabs with a single selected tab. init places one
 * horizontal LinearLayout inside the scroll view, which accepts only one direct child, and every
 * tab view lives in that container. setColumnData only stores the list, so it must be called
 * before refreshTabColumn, which reads the list size and rebuilds one TextView per entry. Each
 * tab's view id is its list index, and a click passes that id to setSelect. setSelect updates the
 * selected flags, stores the index in columnSelectIndex and notifies the listener.
 */
package com.lorvivia.zjh.property.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.CommonTools;

import java.io.Serializable;
import java.util.List;

/**
* 水平滚动的Tab控件
*/
public class HorizontalColumnLayout extends HorizontalScrollView {
	/**
	 * Starts at 0, so the first tab built by refreshTabColumn is shown selected until setSelect
	 * picks another one.
	 */
	private int columnSelectIndex = 0;
	private OnSelectChangedListener onSelectChangedListener;
	
    /**
     * Held by reference, so changes the caller makes to the list show up in later lookups and
     * refreshes.
     */
    private List<? extends ColumnTab> mColumnsList;
    private LinearLayout mCategoryContainer;
    
    public HorizontalColumnLayout(Context context) {
        super(context);
        init();
    }

    public HorizontalColumnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalColumnLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalColumnLayout(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mCategoryContainer = new LinearLayout(getContext());
        mCategoryContainer.setGravity(Gravity.CENTER_VERTICAL);
        mCategoryContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(mCategoryContainer, params);
    }

    
    public void setColumnData(List<? extends ColumnTab> columns){
    	this.mColumnsList = columns;
    }
    
    public Object getSelectColumnData(){
    	// Returns null when no list is set or the stored index is past its end, for example index
    	// 3 with two entries.
    	return mColumnsList != null && columnSelectIndex < mColumnsList.size() ? mColumnsList.get(columnSelectIndex) : null;
    }
    
	public Object getColumnData(int position) {
		return mColumnsList != null && position < mColumnsList.size() ? mColumnsList.get(position) : null;
	}
	
	public int getSelectPosition(){
		return columnSelectIndex;
	}

	public int getColumnCount() {
		// Counts the built tab views rather than the list entries, so the two differ until
		// refreshTabColumn has run.
		return mCategoryContainer.getChildCount();
	}
    
    /**
     * 刷新上面tab的栏目
     */
    public void refreshTabColumn() {
        if (mCategoryContainer != null) {
        	// Drops the previous tabs so that repeated refreshes do not append duplicates.
        	mCategoryContainer.removeAllViews();
        	int count = mColumnsList.size();
        	for(int i = 0; i < count; i++){
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        		// With 5dp on each side, neighbouring tabs end up 10dp apart.
        		params.leftMargin = CommonTools.dip2px(getContext(), 5.0f);
        		params.rightMargin = CommonTools.dip2px(getContext(), 5.0f);
        		
        		TextView columnTextView = new TextView(getContext());
        		columnTextView.setTextAppearance(getContext(), R.style.top_category_scroll_view_item_text);
        		columnTextView.setGravity(Gravity.CENTER);
        		columnTextView.setPadding(15, 0, 15, 0);
        		// The click handler below reads this id back as the tab's position, so the id must
        		// equal the list index.
        		columnTextView.setId(i);
        		columnTextView.setText(mColumnsList.get(i).name);
        		columnTextView.setTextColor(getResources().getColorStateList(R.color.hori_scroll_color_color_list));
        		// Selection is taken from columnSelectIndex, so the chosen tab stays highlighted
        		// across rebuilds.
        		if(columnSelectIndex == i){
            		columnTextView.setSelected(true);
            	}
        		columnTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int clickIndex = v.getId();
						setSelect(clickIndex);
					}
				});
        		
        		mCategoryContainer.addView(columnTextView, i ,params);
        	}
        }
    }
    
    public void setSelect(int position){
    	// Positions outside the built tabs are ignored, and the listener is not called for them.
    	if(position < 0 || position >= mCategoryContainer.getChildCount()){
			return;
		}
    	int len = mCategoryContainer.getChildCount();
    	for(int i = 0; i < len; i++){
    		View tabView = mCategoryContainer.getChildAt(i);
    		if(i != position){
    			tabView.setSelected(false);
    		}else{
    			tabView.setSelected(true);
	            columnSelectIndex = i;
    		}
    	}
    	// Fires on every valid call, including when the tab that is already selected is chosen
    	// again.
    	if(onSelectChangedListener != null){
    		onSelectChangedListener.onSelectChanged(this);
    	}
    }
    
    
    public void setOnSelectChangedListener(OnSelectChangedListener l){
    	this.onSelectChangedListener = l;
    }
    
    public static interface OnSelectChangedListener{
    	public void onSelectChanged(HorizontalColumnLayout layout);
    }

    public static class ColumnTab implements Serializable {

        private static final long serialVersionUID = 1L;
		public String name;
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
    }
}
