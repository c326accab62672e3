/*
 * Collects filter values for the supplier payment list and returns them to the caller as a
 * SearchModel result. The inputs are an order number, a payment text, a start and end date, at
 * most one status, and at most one shop. onCreate reads the incoming model, builds one status
 * checkbox per tag, and copies the model's shop and dates into the views. Clicks then drive the
 * shop list (fetched over HTTP and cached), the date picker, reset, and commit. The status
 * checkboxes write straight into searchModel as they change, while the text fields are read only
 * when the user commits.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.mysupplier.Model.SearchModel;
import com.tortarel.JustErp.app.mobile.page.order.OrderSearchActivity;
import com.tortarel.JustErp.app.mobile.page.order.ShopsSelectOneWindow;
import com.tortarel.JustErp.app.mobile.page.order.TagFlowAdapter;
import com.tortarel.JustErp.app.mobile.page.order.model.SearchOrderModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.gartanix.FlowLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Several listener roles are implemented by the activity itself, so it passes itself as the
 * listener to the shop window and to its own views.
 */
public class PayInfoSearchActivity extends MobileBaseActivity implements View.OnClickListener,  TagFlowAdapter.OnTagClickListener, ShopsSelectOneWindow.OnShopSelectCommitListener {

    /**
     * Never null after initData. Its status field is changed by the checkbox listener, and its
     * remaining filters are filled in only by doCommit.
     */
    public SearchModel searchModel;
    private boolean isFromOrderListPage = false;
    private FlowLinearLayout statuTagFlowLayout;
    //标签适配器
    private TagFlowAdapter statuTagAdaper;
    private String mTitle;
    private EditText orderNumberEdit,payStyleEdit;
    private TextView selectedShopsText;
    private TextView dateTitleText;
    private ShopsSelectOneWindow shopsSelectWindow;
    //日期时间选择器
    private TimeSelector timeSelector;
    private TextView startDateText,endDateText;
    /**
     * Holds one box per statuTagArray entry in the same order, so a box's position matches
     * searchTypeArray and the switch in statuBoxClickListener.
     */
    private ArrayList<CheckBox> statuBoxArray = new ArrayList<CheckBox>();
    private int type = 0;

    //搜索关键字
    public static String[] statuTagArray = {"待审核","生效","完成","作废",};
    //搜索关键字对应ID
    public static String[] searchTypeArray = {"WaitConfirm","Confirmed","Finished","Delete"};

    //搜索条件
    private String o_id = "";
    public String pay_type ="";
    public String keyType = "";
    private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList; //店铺列表
    public List<String> StatusList = new ArrayList<String>();
    public List<Integer> ShopIdList = new ArrayList<Integer>();
    public String status = "";
    public String payment = "";
    public String startDate = "";
    public String endDate = "";
    List<OrderSearchItemBean> statuTagBeanList;

    /**
     * Seeds the date picker, and starts as the creation time in yyyy-MM-dd HH:mm:ss form.
     */
    public String cacheDate = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");

    /**
     * Decides which date field receives the picker's result, so it must be set before
     * showTimeSelector is called.
     */
    private boolean isStartDateClick = true;
    /**
     * Position of the single checked status box, or -1 when none is checked.
     */
    private int lastStatuCheckIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_info_search);
        // initData must run first because initViewData dereferences searchModel, which initData
        // guarantees is non-null; initListener needs the views found in initCompose.
        initData();
        initCompose();
        initListener();
    }

    private void initData() {
        // Read under the key "SearchModel"; this is null when the caller supplied no model.
        searchModel = (SearchModel) getIntent().getSerializableExtra("SearchModel");

        if (searchModel != null && !StringUtil.isEmpty(searchModel.status)) {
            status = searchModel.status;
        }
        // The model's status is captured before the null check below, so a missing model gives an
        // empty status and every tag bean unchecked.
        statuTagBeanList = getTagBeanList(statuTagArray, searchTypeArray, status);
        if (searchModel == null) {
            searchModel = new SearchModel();
        }
    }

    private void initCompose() {
        initTitleLayout("搜索");
        orderNumberEdit = (EditText) findViewById(R.id.ed_order_number);
         selectedShopsText = (TextView)findViewById(R.id.tv_shop_selected);
         dateTitleText = (TextView) findViewById(R.id.tv_titie_date);
         startDateText = (TextView) findViewById(R.id.tv_date_start);
         endDateText = (TextView) findViewById(R.id.tv_date_end);
         payStyleEdit = (EditText) findViewById(R.id.ed_pay_style);
        statuTagFlowLayout = (FlowLinearLayout) findViewById(R.id.id_flowlayout1);
        // The boxes are created unchecked, which matches lastStatuCheckIndex starting at -1.
        setFlowLayout(statuTagFlowLayout, statuTagArray);

        // The selector must exist before any date field can be clicked.
        initTimeSelector();
        initViewData();
    }

    private void initViewData() {
        //店铺显示
        if (searchModel.shop_id > 0) {
            //单店铺
            selectedShopsText.setText(String.format("%d",searchModel.shop_id));
        }

        // A begin date of "2000-01-01" counts as no start date and leaves the field blank.
        if (!StringUtil.isEmpty(searchModel.begin_date) && !searchModel.begin_date.equals("2000-01-01")) {
            startDateText.setText( searchModel.begin_date);
        }
        if (!StringUtil.isEmpty(searchModel.end_date)) {
            endDateText.setText( searchModel.end_date);
        }
    }

    private void initListener() {
        findViewById(R.id.iv_shop_select).setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        payStyleEdit.setOnClickListener(this);
        findViewById(R.id.ordersearch_reset).setOnClickListener(this);
        findViewById(R.id.ordersearch_sure).setOnClickListener(this);

    }

    @Override
    public void onTagClick(String tagName, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_shop_select) {
            // A cached list reuses the window directly; otherwise the list is fetched, and the
            // fetch callback opens the window on success.
            if (shopBeanList != null && !shopBeanList.isEmpty()) {
                showShopsSelectWindow();
            } else {
                postGetShopList();
            }
        } else if (id == R.id.tv_date_start) {
            isStartDateClick = true;
            showTimeSelector();
        } else if (id == R.id.tv_date_end) {
            isStartDateClick = false;
            showTimeSelector();
        } else if (id == R.id.ordersearch_reset) {
            // The handler passed to the confirmation dialog carries out the reset.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    doReset();
                }
            });
        } else if (id == R.id.ordersearch_sure) {
            doCommit();
        }
        else if (id == R.id.ed_pay_style) {

        }
    }

    /**
     * Clearing shopBeanList and shopsSelectWindow forces the next shop click to fetch again and
     * build a fresh window with no stale selections.
     */
    private void doReset() {
        selectedShopsText.setText("暂未选择店铺");
        ShopIdList.clear();
        shopBeanList = null;
        shopsSelectWindow = null;
        orderNumberEdit.setText("");
        payStyleEdit.setText("");

        startDateText.setText("");
        endDateText.setText("");
        searchModel.status = "";
        // The one checked box is found through lastStatuCheckIndex, so the whole array never needs
        // scanning.
        if (lastStatuCheckIndex != -1) {
            statuBoxArray.get(lastStatuCheckIndex).setChecked(false);
            lastStatuCheckIndex = -1;
        }
    }


    /**
     * Empty text fields are stored as empty strings, replacing whatever the incoming model held.
     */
    private void doCommit() {
        o_id = orderNumberEdit.getText().toString();
        startDate=startDateText.getText().toString();
        endDate=endDateText.getText().toString();
        payment=payStyleEdit.getText().toString();
        String shop_id=selectedShopsText.getText().toString();

        Intent intent = new Intent();
    searchModel.o_id = o_id;
        searchModel.payment = payment;
        searchModel.begin_date = startDate;
        searchModel.end_date = endDate;

        // If several shops are flagged, the last one in the list wins; if none is flagged or the
        // list is null, the model keeps its previous shop_id.
        if (shopBeanList != null && shopBeanList.size() > 0) {
              for (int j = 0; j < shopBeanList.size(); j++) {
                  if (shopBeanList.get(j).isSelected) {
                      searchModel.shop_id = shopBeanList.get(j).shop_id;
                  }
              }
        }

        intent.setClass(this, MySupplierPayInfoActivity.class);
        // The model is returned under the key "searchModel" with RESULT_OK, and the screen then
        // closes.
        intent.putExtra("searchModel", searchModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The two arrays are parallel by index. With status "Finished", only the third bean (index 2)
     * is marked checked; an empty status leaves all beans unchecked.
     */
    private List<OrderSearchItemBean> getTagBeanList(String[] statuTagArray, String[] searchTypeArray, String status) {
        List<OrderSearchItemBean> tagBeanList = new ArrayList<>();
        for (int i = 0; i < statuTagArray.length; i++) {
            OrderSearchItemBean tagbean = new OrderSearchItemBean();
            tagbean.mName = statuTagArray[i];
            if (!StringUtil.isEmpty(status)) {
                tagbean.mIsChecked = status.equals(searchTypeArray[i]);
            } else {
                tagbean.mIsChecked = false;
            }
            tagBeanList.add(tagbean);
        }
        return tagBeanList;
    }
    private void postGetShopList() {
        List<Object> list = new LinkedList<Object>();
        // The request's argument list holds a single boolean true.
        list.add(true);
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "GetShopList", list, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONArray shopArray = (JSONArray) info.Obj;
                                // The shop list is parsed from the raw return text into the cached
                                // field, so a later click reuses it without another request.
                                shopBeanList = (ArrayList<AllOrderInfoSearchShopInfo>) JSONObject.parseArray(
                                        info.SrcReturnValue, AllOrderInfoSearchShopInfo.class);
                                if (shopBeanList != null && shopBeanList.size() > 0) {
                                    showShopsSelectWindow();
                                } else {
                                    showToast("暂无店铺");
                                }
                            } else {
                                showToast("暂无店铺");
                            }

                        } catch (Exception e) {
                            // Any failure inside the callback, including a bad cast of the
                            // response, is reported through DialogJst rather than thrown.
                            DialogJst.showError(PayInfoSearchActivity.this, e, 4);
                        }
                    }
                });
    }
    /**
     * The window is built once and bound to the list at that moment; later changes to shopBeanList
     * only take effect after doReset clears the window.
     */
    private void showShopsSelectWindow() {
        View windowContent = getLayoutInflater().inflate(R.layout.view_popupwindow_ordersearch_selectshop, null);
        if (shopsSelectWindow == null) {
            shopsSelectWindow = new ShopsSelectOneWindow(windowContent, this);
            shopsSelectWindow.setShopBeanList(getShopBeanList());
            shopsSelectWindow.setOnShopSelectCommitListener(this);
        }
        // The window is shown centred, anchored on the selected-shop label.
        shopsSelectWindow.showPop(selectedShopsText, Gravity.CENTER, 0, 0, 0);
    }

    /**
     * Marks as selected each shop whose id appears in searchModel.ShopIdList, and mutates and
     * returns the same list instance. It never clears existing flags.
     */
    private ArrayList<AllOrderInfoSearchShopInfo> getShopBeanList() {
        /**单店铺**/
            if (searchModel.ShopIdList != null && searchModel.ShopIdList.size() > 0) {
                if (shopBeanList != null && shopBeanList.size() > 0) {
                    for (int i = 0; i < shopBeanList.size(); i++) {
                        AllOrderInfoSearchShopInfo shopInfo = shopBeanList.get(i);
                        if (searchModel.ShopIdList.contains(shopInfo.shop_id)) {
                            shopInfo.isSelected = true;
                        }
                    }
                }
            }
          return shopBeanList;
    }

    /**
     * Each box's tag is its position, which the click listener later reads back as an int.
     */
    private void setFlowLayout(FlowLinearLayout layout, String[] tagsArray) {

        int index = 0;
        for(String string : tagsArray){
            View contentView = getLayoutInflater().inflate(R.layout.checkbox_text, layout, false);
            CheckBox box = (CheckBox) contentView.findViewById(R.id.box);
            layout.addView(contentView);
            statuBoxArray.add(box);
            box.setTag(index);
            box.setText(string);
            box.setOnClickListener(statuBoxClickListener);
            ++ index;
        }
    }
    /**
     * Makes the status boxes act as a single-choice group. For example, if box 1 is checked and
     * the user checks box 3, box 1 is unchecked programmatically (which does not fire this click
     * listener), status becomes "Delete" and the index becomes 3. Unchecking the active box clears
     * the status and resets the index to -1.
     */
    public View.OnClickListener statuBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int)v.getTag();
            boolean isChecked = ((CheckBox) v).isChecked();
            if (isChecked) {
                if (lastStatuCheckIndex != -1) {
                    statuBoxArray.get(lastStatuCheckIndex).setChecked(false);
                }
                switch (index) {
                    case 0:
                        searchModel.status = "WaitConfirm";
                        break;
                    case 1:
                        searchModel.status = "Confirmed";
                        break;
                    case 2:
                        searchModel.status = "Finished";
                        break;
                    case 3:
                        searchModel.status = "Delete";
                        break;
                }
                lastStatuCheckIndex = index;
            } else {
                lastStatuCheckIndex = -1;
                searchModel.status = "";
            }
        }
    };
    @Override
    public void onShopSelecteCommit(String selectedShop, List<Integer> ShopIdList) {
        if (!StringUtil.isEmpty(selectedShop)) {
            selectedShopsText.setText( selectedShop);
            this.ShopIdList = ShopIdList;
        } else {
            selectedShopsText.setText( "暂未选择店铺");
            this.ShopIdList.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 0:
                    String keyWord = data.getStringExtra("text");
                    break;
            }
        }
    }

    /**
     * The picker is seeded from the chosen field's text when present, otherwise from the last
     * seed. So after opening an end field that holds X, opening an empty start field also starts
     * at X.
     */
    private void showTimeSelector() {
        timeSelector.setIsLoop(false);
        if (isStartDateClick) {
            timeSelector.setTitle("选择订单开始时间");
            if (!startDateText.getText().toString().equals("")) {
                 cacheDate = startDateText.getText().toString();
            }
        } else {
            timeSelector.setTitle("选择订单结束时间");
            if (!endDateText.getText().toString().equals("")) {
                 cacheDate = endDateText.getText().toString();
            }
        }
        timeSelector.show(cacheDate, 1);
    }
    /**
     * Created once. The callback checks isStartDateClick when a time is picked, not when the
     * selector was built.
     */
    private void initTimeSelector(){
        if(timeSelector==null){
            timeSelector=new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        startDateText.setText(time);
                    } else {
                        endDateText.setText(time);
                    }
                }
            }, "", 0);
        }
    }
    /**
     * Delegates with no model, so the second form adds no "SearchOrderModel" extra.
     */
    public static void open(Context context, boolean isFromOrderListPage) {
        open(context, isFromOrderListPage, null);
    }

    /**
     * Starts OrderSearchActivity with the flag under "isFromSearchPage", and adds the model only
     * when it is non-null.
     */
    public static void open(Context context, boolean isFromSearchPage, SearchOrderModel searchOrderModel) {
        Intent intent = new Intent();
        intent.setClass(context, OrderSearchActivity.class);
        intent.putExtra("isFromSearchPage", isFromSearchPage);
        if(searchOrderModel!=null)
        intent.putExtra("SearchOrderModel", searchOrderModel);
        context.startActivity(intent);
    }
}
