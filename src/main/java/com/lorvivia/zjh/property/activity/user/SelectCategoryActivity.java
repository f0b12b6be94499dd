/*
 * Fetches the category list with one GET, keeps only the entries whose type is 3, and shows them
 * in a SectionListFragment with its side bar hidden. Tapping a row returns that CategoryVo to the
 * caller as a Serializable extra under EXTRA_RESULT_CATEGORY and closes the screen. The list vos
 * is both what the fragment shows and what the click handler indexes by position, so the two stay
 * in the same order.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.fragments.SectionListFragment;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签选择
 */

public class SelectCategoryActivity extends BaseActivity {
    /**
     * The filtered categories; a row position in the fragment is used directly as an index into
     * this list.
     */
    private List<CategoryVo> vos = new ArrayList<CategoryVo>();
    private SectionListFragment mFragment;
    /**
     * Key under which the picked CategoryVo is returned; callers read the result with it.
     */
    public static String EXTRA_RESULT_CATEGORY = "extra_result_category";

    @Override
    protected int getContentRes() {
        return R.layout.activity_select_category;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.select_tags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = (SectionListFragment) getSupportFragmentManager().findFragmentById(
                R.id.sideBar_list_fragment);
        mFragment.setSideBarVisible(View.GONE);
        mFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes vos directly, because the fragment was filled with this
                // same list.
                CategoryVo vo = vos.get(position);
                Intent data = new Intent();
                data.putExtra(SelectCategoryActivity.EXTRA_RESULT_CATEGORY, vo);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Start 0 and no limit, so the request carries only start=0.
        loadCategory(0L, null);
    }

    /**
     * 加载所有分类信息
     * 
     * @param start
     * @param limit
     */
    private void loadCategory(Long start, Integer limit) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (start != null) {
            params.put("start", start);
        }
        if (limit != null) {
            params.put("limit", limit);
        }
        this.sendRequestByGet(0, Constants.URL.GROUP_CATEGORY, params);
        showLoadingDialog();
    }

    @Override
    public void httpCallbackOnUiThread(int reqCode, String url, String data) {
        switch (reqCode) {
            case 0:
                if (!TextUtils.isEmpty(data)) {
                    int errorCode = parseErrorCode(data);
                    if (errorCode == 0) {
                        try {
                            JsonObject joRetValue = mJsonParser.parse(data).getAsJsonObject();
                            if (joRetValue.has("data")) {
                                // Expects the rows array inside the data object.
                                JsonArray joRows = joRetValue.get("data")
                                        .getAsJsonObject().get("rows").getAsJsonArray();
                                List<CategoryVo> categories = mGson
                                        .fromJson(joRows,
                                                new TypeToken<List<CategoryVo>>() {

                                                }.getType());
                                if (categories != null) {
                                    for (CategoryVo category : categories) {
                                        // Keeps only type 3 and drops entries whose type is null;
                                        // for example, rows with types 1, 3 and 3 leave two
                                        // entries.
                                        if (category.type != null && category.type == 3L) {
                                            vos.add(category);
                                        }
                                    }
                                    // The entries are appended to vos rather than replacing them,
                                    // and this callback follows the single load started in
                                    // onCreate.
                                    mFragment.set(vos);
                                    dismissLoadingDialog();
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtils.show(SelectCategoryActivity.this, R.string.data_format_error, Toast.LENGTH_LONG);
                            dismissLoadingDialog();
                        }
                    } else {
                        ToastUtils.show(SelectCategoryActivity.this, parseMsg(data), Toast.LENGTH_LONG);
                        dismissLoadingDialog();
                    }
                }
                break;
        }
    }

    /**
     * Serializable so that it can travel as an Intent extra. Its shown name comes from
     * SectionListFragment.Entity, and PublishArticleActivity reads it as vo.name.
     */
    public static class CategoryVo extends SectionListFragment.Entity implements Serializable {
        private static final long serialVersionUID = -1085541003350974316L;
        public Long categoryID;
        /**
         * Only the value 3 survives the filter in httpCallbackOnUiThread.
         */
        public Long type;
        public Long isPublic;

        public Long getCategoryID() {
            return categoryID;
        }

        public void setCategoryID(Long categoryID) {
            this.categoryID = categoryID;
        }

        public Long getType() {
            return type;
        }

        public void setType(Long type) {
            this.type = type;
        }

        public Long getIsPublic() {
            return isPublic;
        }

        public void setIsPublic(Long isPublic) {
            this.isPublic = isPublic;
        }

    }

}
