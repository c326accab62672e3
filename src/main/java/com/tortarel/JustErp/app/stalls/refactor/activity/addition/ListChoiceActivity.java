/*
 * Lets the user pick one item from a list passed in by the caller and returns that item's id to
 * the calling activity. open starts the screen for a result, passing a title and the ItemModel
 * list. onCreate builds the RecyclerView and search box, then reads those extras and fills the
 * adapter. Typing in the box fires a DelayedTrigger whose callback filters the full itemModels
 * list by text. Tapping a row sets RESULT_OK with the row's id under "value" and finishes.
 */
package com.tortarel.JustErp.app.stalls.refactor.activity.addition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.adapter.ListChoiceAdapter;
import com.tortarel.JustErp.app.stalls.refactor.model.ItemModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;

import java.util.ArrayList;

public class ListChoiceActivity extends ErpBaseActivity {

    private ListChoiceAdapter adapter;
    private RecyclerView mRecyclerListChoice;
    private EditText mSearchKeywordsText;
    private String title;
    private DelayedTrigger delayedTrigger = new DelayedTrigger();
    private TextView mTopTitle;
    /**
     * Holds the full, unfiltered list. getIntentData replaces this empty list with the one from
     * the intent, and every search filters from it rather than from what is on screen.
     */
    private ArrayList<ItemModel> itemModels = new ArrayList<ItemModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_choice_layout);
        // initView must run before initEvent, because the listeners attach to adapter and
        // mSearchKeywordsText, which initView creates. getIntentData must run before setViewData,
        // which displays what it reads.
        initView();
        initEvent();
        getIntentData();
        setViewData();
    }

    private void initView(){
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mRecyclerListChoice = (RecyclerView) this.findViewById(R.id.recycler_list_choice);
        adapter = new ListChoiceAdapter(this);
        mRecyclerListChoice.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerListChoice.setAdapter(adapter);
        mSearchKeywordsText = (EditText) findViewById(R.id.search_keywords_text);
    }

    private void initEvent(){
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the list currently shown, so after a search it picks from the
                // filtered items rather than from itemModels.
                ListChoiceAdapter l_adapter = (ListChoiceAdapter) adapter;
                ItemModel itemModel = l_adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("value",itemModel.id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mSearchKeywordsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trigger fires here. The text is read later in delayedTriggerCallBack,
                // so it reflects what is in the box when the callback runs.
                delayedTrigger.trigger();
            }
        });
        delayedTrigger.setDelayedTriggerListener(new DelayedTrigger.DelayedTriggerListener() {
            @Override
            public void delayedTriggerCallBack() {
                String key = mSearchKeywordsText.getText().toString();
                // An empty key restores the full list instead of filtering.
                if(StringUtil.isEmpty(key)){
                    adapter.setDataList(itemModels);
                }else {
                    filterDataByKey(key);
                }
            }
        });
    }

    /**
     * Keeps items whose text contains key as a case-sensitive substring, in their original order.
     * For example, key "red" keeps "dark red" but not "Red", and no match gives an empty list.
     */
    private void filterDataByKey(String key){
        ArrayList<ItemModel> keyModels = new ArrayList<ItemModel>();
        for (ItemModel model : itemModels){
            if(model.text.contains(key)){
                keyModels.add(model);
            }
        }
        adapter.setDataList(keyModels);
    }

    private void getIntentData(){
        title = getIntent().getStringExtra("title");
        itemModels = (ArrayList<ItemModel>) getIntent().getSerializableExtra("itemModels");
    }

    private void setViewData(){
        mTopTitle.setText(title);
        adapter.addData(itemModels);
    }

    /**
     * The list travels as a Serializable extra, and the result arrives in the caller's
     * onActivityResult under requestCode.
     */
    public static void open(Activity context, String title, int requestCode, ArrayList<ItemModel> itemModels){
        Intent intent = new Intent();
        intent.setClass(context, ListChoiceActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("itemModels",itemModels);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
