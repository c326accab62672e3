/*
 * Shows a paged list of buyers from GetBuyerList and returns the tapped one to the caller as a
 * "model" extra with RESULT_OK. The request filters live in requestModel. initRequestParams
 * creates a fresh one at page 1, getParamsList copies the page index and size into it and sends it
 * as one JSON string, and doHandleDataResult parses the "datas" array into ClientModel items. The
 * search button hands requestModel to ClientSearchActivity; when that returns OK, the edited model
 * replaces the current one and the list reloads from page 1.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.BaseListActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.model.ClientListRequestModel;
import com.tortarel.JustErp.app.mobile.page.order.model.ClientModel;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClientChooseActivity extends BaseListActivity<ClientModel> {

    private ClientChoseAdapter mAdapter;
    
    private static final int REQUESTCODE_SEARCH = 100;
    /**
     * Reused for each request: cleared and refilled so it always holds exactly one JSON string.
     */
    List list;
    private ClientListRequestModel requestModel;
    
    @Override
    public void initRequestUrl() {
        BASE_URL = "/mobile/service/crm/buyer.aspx";
        METHOD = "GetBuyerList";
    }

    @Override
    public int setMContentView() {
        return R.layout.activity_client_choose;
    }

    @Override
    public void initCompose() {
        this.initTitleLayout("选择客户");
        ImageView imBtn1 = (ImageView) this
            .findViewById(R.id.top_right_btn1);
        imBtn1.setVisibility(View.VISIBLE);
        imBtn1.setImageResource(R.drawable.search_96);
        imBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientChooseActivity.this,
                    ClientSearchActivity.class);
                // The current filters go to the search screen, so a new search starts from the
                // filters already applied.
                intent.putExtra("model", requestModel);
                startActivityForResult(intent, REQUESTCODE_SEARCH);
                overridePendingTransition(R.anim.anim_from_right,
                    R.anim.anim_to_left);
            }
        });
        mListView.setDividerHeight(10);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions outside beanList are ignored, so no result is set and the screen stays
                // open.
                if(position < 0 || position>= beanList.size()) {
                    return;
                }
                ClientModel model = beanList.get(position);
                Intent intent = new Intent();
                intent.putExtra("model", model);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        
    }

    @Override
    public void initRequestParams() {
        pageIndex=1;
        requestModel = new ClientListRequestModel();
    }

    @Override
    public List getParamsList() {
        if(list == null){
            list = new ArrayList();
        }else{
            list.clear();
        }
        requestModel.pageIndex = pageIndex;
        requestModel.pageSize = pageSize;
        // The sort order is set again on every request, overriding any order_by the search model
        // carried.
        requestModel.order_by = "shop_buyer_id_en,shop_site";
        String jsonString = JSONObject.toJSON(requestModel).toString();
        list.add(jsonString);
        return list;
    }

    @Override
    public MBaseAdapter initAdapter() {
        if (null == mAdapter) {
            mAdapter = new ClientChoseAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public ArrayList doHandleDataResult(JSONObject result) {
        // The response must contain a "datas" JSON array, and each element maps to one
        // ClientModel.
        ArrayList beanList = (ArrayList) JSONObject.parseArray(
            result.getString("datas"), ClientModel.class);
        return beanList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUESTCODE_SEARCH&&resultCode==Activity.RESULT_OK){
            // Assumes the search screen returned an Intent with a serializable "model"; later
            // pages then keep using these filters.
            requestModel=(ClientListRequestModel) data.getSerializableExtra("model");
            pageIndex = 1;
            // pageIndex is reset before getParamsList copies it, so the filtered results start at
            // page 1.
            loadDate(getParamsList());
        }
    }
    
}
