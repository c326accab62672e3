/*
 * Lets the user pick main product categories from a list passed in through the "list" extra.
 * Tapping a row flips the selected flag on the matching model, and the search view narrows the
 * shown rows by name. Confirm returns the whole list, selected rows and others alike, to the
 * caller through setResult. open starts the screen for a result with REQUEST_CODE, so the calling
 * activity can recognise the reply in onActivityResult.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.MainCategoryListAdapter;
import com.tortarel.JustErp.app.mobile.crm.model.ProductCategoryModel;
import com.tortarel.JustErp.app.mobile.crm.view.SearchView;

import java.util.ArrayList;

public class MainCategoryListActivity extends MobileBaseActivity implements View.OnClickListener {
    private SearchView mViewSearch;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private RecyclerView mRecyclerView;
    private MainCategoryListAdapter adapter;
    /**
     * Holds the full list from the intent. Filtered views are built from it and confirm sends it
     * back, so selections survive changes to the filter.
     */
    private ArrayList<ProductCategoryModel> productCategoryModelList;
    public static final int REQUEST_CODE = 0x1234;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category_list_layout);
        // initView creates the adapter, so it has to run before initEvent registers the item
        // listener on it.
        initView();
        initEvent();
        initViewData();
    }

    private void initView() {
        mViewSearch = findViewById(R.id.view_search);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerView);
        initTitleLayout("主营类目");
        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new MainCategoryListAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    private void initEvent() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProductCategoryModel productCategoryModel = (ProductCategoryModel) adapter.getItem(position);
                // The tapped row may come from a filtered list, so the toggle is applied to the
                // full list by CategoryId rather than by position.
                updateProductSelect(productCategoryModel.CategoryId, !productCategoryModel.selected);
            }
        });
        mViewSearch.setSearchTextChangeListener(new SearchView.SearchTextChangeListener() {
            @Override
            public void onChange(String text) {
                filterData(text);
            }
        });
    }

    private void initViewData() {
        productCategoryModelList = (ArrayList<ProductCategoryModel>) getIntent().getSerializableExtra("list");
        adapter.addData(productCategoryModelList);
        mViewSearch.setHint("输入类名名称");
    }

    /**
     * 根据名称筛选数据
     */
    private void filterData(String name) {
        ArrayList<ProductCategoryModel> list = new ArrayList<>();
        for (int i = 0; i < productCategoryModelList.size(); i++) {
            ProductCategoryModel productCategoryModel = productCategoryModelList.get(i);
            // Matching is a case-sensitive substring test on CategoryName. An empty query matches
            // every row, which restores the full list.
            if (productCategoryModel.CategoryName.contains(name)) {
                // The filtered list holds the same model objects as the full list, so a selection
                // made while filtered shows in both.
                list.add(productCategoryModel);
            }
        }
        adapter.setDataList(list);
    }

    private void updateProductSelect(String categoryId, boolean selected) {
        for (int i = 0; i < productCategoryModelList.size(); i++) {
            ProductCategoryModel productCategoryModel = productCategoryModelList.get(i);
            // Only the first model with a matching CategoryId is changed, and then the loop stops.
            if (productCategoryModel.CategoryId.equals(categoryId)) {
                productCategoryModel.selected = selected;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED and
            // no list.
            finish();
        } else if (id == R.id.btn_confirm) {
            Intent intent = new Intent();
            intent.putExtra("list", productCategoryModelList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    public static void open(Activity context, ArrayList<ProductCategoryModel> productCategoryModelList){
        Intent intent=new Intent();
        intent.setClass(context, MainCategoryListActivity.class);
        intent.putExtra("list",productCategoryModelList);
        context.startActivityForResult(intent,REQUEST_CODE);
    }
}
