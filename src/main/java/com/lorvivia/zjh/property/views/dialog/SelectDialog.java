/*
 * Shows a cancelable dialog that lists strings in a ListView. The adapter is bound once to the
 * dialog's own list. setItems refills that list in place and refreshes the view, and item clicks
 * go to a listener the caller supplies.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvivia.zjh.property.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：选择对话框
 */
public class SelectDialog extends Dialog {
    /**
     * The adapter keeps this exact list, so it must be changed in place. Assigning a new list
     * would leave the view showing old data.
     */
    private List<String> mDataList = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    public SelectDialog(Activity activity) {
        super(activity, R.style.select_dialog_style);
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.dialog_select);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, R.id.text1, mDataList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * A null argument just empties the list, so no rows are shown.
     */
    public void setItems(List<String> dataList) {
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick) {
        mListView.setOnItemClickListener(onItemClick);
    }
}
