/*
 * Shows one purchase order for printing and editing. Order ids and header text come from the
 * launching Intent, a GetSupplierOrderDetail call returns the line items, and each item is
 * inflated as a row into parentLayout. Each row's checkbox, date view and two quantity fields are
 * stored in parallel arrays at the same index as the item's bean in itemBeanList, and later
 * actions read them by that index. Checked rows feed the GetPrintString request and the bulk
 * SaveQty request, while a row's date picker sends SaveDate and its keyboard send action sends
 * SaveQty for that row alone. The status extra sets the title and decides whether the
 * planned-arrival button appears and whether edits are blocked; the overflow menu stitches the
 * page into one saved screenshot.
 */
package com.tortarel.JustErp.app.mobile.page.supply.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.adapter.PurchaseDetialAdapter;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PrintRequsetBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseItemBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.SaveQtyRequestBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.SkuBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.BottomMenuWindow;
import com.tortarel.JustErp.lib.utils.ViewShotUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 采购打印详情页面
 */
public class PurchaseDetailActivity extends MobileBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private PurchaseDetialAdapter mAdapter;
    /**
     * Item beans in server order. Index i here matches index i of checkArray and the other row
     * arrays, since handleData appends one bean for each row it builds.
     */
    private ArrayList<PurchaseItemBean> itemBeanList;
    private BottomMenuWindow bottomMenuWindow;

    // 整块UI
    private CheckBox allCheck;
    /**
     * Its label shows the running selection count, set in onCheckedChanged and
     * setAllBoxCheckStatu.
     */
    private Button printBtn;//打印按钮
    /**
     * Only looked up when statu is "已确认" and stays null otherwise, so code that touches it checks
     * for null or compares by reference.
     */
    private TextView planCountBtn;//修改商品预计到货数量
    private ImageView rightBtn;
    private ScrollView mScrollView;

    // 头部UI
    private TextView numText;  //采购单号
    private TextView dateText;  //单据日期
    private TextView sellerText; //卖家

    //动态生成的UI
    private RecyclerView mRecycleView;

    private LinearLayout parentLayout;
    /**
     * Per-row views, sized to the item count in handleData and filled by addItemView.
     * countPrintArray holds the quantity sent for printing, and countPlanArray holds the planned
     * arrival quantity.
     */
    private CheckBox[] checkArray;
    private TextView[] dateTextArray;
    private EditText[] countPrintArray;
    private EditText[] countPlanArray;

    // 数据

    private String co_id;
    private String po_id;
    private String is_confirm;

    private TimeSelector timeSelector;
    /**
     * Row whose date view the shared TimeSelector callback writes to. It is set just before the
     * picker is shown because the callback reads it only when a date is chosen.
     */
    private int curTimeSelectIndex = 0; //当前选择的日期位置

    /**
     * Order status from the Intent, compared against "已确认" and "已完成" to gate the plan-count
     * button, the plan field and the date picker.
     */
    String statu;

    /**
     * Number of checked rows. Checkbox callbacks step it by one, and the select-all path resets it
     * outright.
     */
    private int selectedItemCount = 0;
    /**
     * Set only by the plan-count button, so the SaveQty success handler knows to copy each checked
     * row's ordered quantity into its plan field. The per-row keyboard path leaves it false.
     */
    private boolean isRightTextClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);
        // Views must be found before initData writes header text into them, and the ids read by
        // initData must be set before loadData builds the detail request.
        initComponse();
        initData();
        loadData(true, null); //加载数据
    }

    private void initComponse() {
        statu = getIntent().getStringExtra("statu");
        if (StringUtil.isEmpty(statu)) {
            initTitleLayout("采购打印");
        } else {
            initTitleLayout("采购打印-" + statu);
        }

        numText = (TextView) findViewById(R.id.tv_num);
        dateText = (TextView) findViewById(R.id.tv_date);
        sellerText = (TextView) findViewById(R.id.tv_seller);
        parentLayout = (LinearLayout) findViewById(R.id.layout_parent);

        allCheck = (CheckBox) findViewById(R.id.check_all);
        ViewUtil.setLeftBtnImg(allCheck, 20);
        allCheck.setOnClickListener(this);

        printBtn = (Button) findViewById(R.id.btn_print);
        printBtn.setOnClickListener(this);

        if (!StringUtil.isEmpty(statu) && statu.equals("已确认")) {
            planCountBtn = (TextView) findViewById(R.id.btn_count_plan);
            planCountBtn.setVisibility(View.VISIBLE);
            planCountBtn.setOnClickListener(this);
        }


        rightBtn = (ImageView) findViewById(R.id.top_home_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.wholesale_more));
        rightBtn.setOnClickListener(this);


        //动态生成部分

        // 布局管理者
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycleView = (RecyclerView) this.findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(layoutManager);
        // adapter
        mAdapter = new PurchaseDetialAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);


    }


    private void initData() {
        Intent intent = getIntent();
        co_id = intent.getStringExtra("co_id");
        po_id = intent.getStringExtra("poId");
        is_confirm = intent.getStringExtra("is_confirm");
        String date = intent.getStringExtra("po_date");
        String seller = intent.getStringExtra("seller");
        numText.setText(po_id);
        dateText.setText(date);
        sellerText.setText(seller);
    }


    @Override
    public void onClick(View v) {
        // allCheck uses a click listener, not a checked-change one, so only a user tap lands here.
        // The programmatic setChecked calls in onCheckedChanged do not rerun the select-all logic.
        if (v == allCheck) {
            try {
                boolean statu = allCheck.isChecked();
                setAllBoxCheckStatu(statu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == printBtn) {
            // An empty string means no row is checked, because getArgsJson returns "" in that
            // case.
            String argJson = getArgsJson();
            if (!StringUtil.isEmpty(argJson)) {
                loadData(false, argJson);
            } else {
                showToast("请选择打印选项");
            }
        } else if (v == planCountBtn) {
            ArrayList<PurchaseItemBean> checkedItemBeanList = getCheckedItemBeanList();
            if (!checkedItemBeanList.isEmpty()) {
                // The flag must be set before saveQty so that the asynchronous success handler
                // sees it.
                isRightTextClick = true;
                ArrayList<String> countArray = new ArrayList<>();
                for (int i = 0; i < checkedItemBeanList.size(); i++) {
                    // Sends each checked item's ordered qty as its planned arrival quantity. For
                    // example, a row ordered at 10 and planned at 6 is saved as 10.
                    countArray.add(checkedItemBeanList.get(i).qty);
                }
                saveQty(checkedItemBeanList, countArray);
            } else {
                showToast("请选择商品");
            }

        } else if (v == rightBtn) {
            showBottomWindow();
        }
    }

    private void showBottomWindow() {
        // The menu has the single entry "截图". Whatever entry is picked, the handler toasts its
        // text and takes a screenshot.
        bottomMenuWindow = new BottomMenuWindow(this, new BottomMenuWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                showToast(str);
                // Posting defers the capture to a later pass of the UI message loop instead of
                // running it inside the item click.
                rightBtn.post(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bp1 = ViewShotUtil.getViewBp(findViewById(R.id.layout_top));
                        Bitmap bp2 = ViewShotUtil.getViewBp(findViewById(R.id.layout_top0));
                        // The scroll view is captured across its whole content rather than only
                        // the visible part. The four bitmaps are stacked top to bottom in the
                        // order passed to addBitmaps, then saved under a name built from po_id.
                        Bitmap bp3 = ViewShotUtil.getScrollViewShotBitmap(mScrollView);
                        Bitmap bp4 = ViewShotUtil.getViewBp(findViewById(R.id.layout_bottom));
                        Bitmap bp = ViewShotUtil.addBitmaps(bp1, bp2, bp3, bp4);
                        ViewShotUtil.saveBitmap("采购单-" + po_id, bp, PurchaseDetailActivity.this);
                        PurchaseDetailActivity.this.showToast("截图成功，请在相册里查看");
                    }
                });
            }
        }, "截图");
        bottomMenuWindow.show();

    }

    /**
     * Both requests go to the same endpoint and differ only in method name and parameters. The
     * detail call sends co_id, po_id and is_confirm in that order, and the print call sends the
     * single JSON string from getArgsJson.
     */
    private void loadData(final boolean isDetailRequest, String argJson) {
        List<Object> params = new LinkedList<>();
        String methodName = "";
        if (isDetailRequest) {
            params.add(co_id);
            params.add(po_id);
            params.add(is_confirm);
            methodName = "GetSupplierOrderDetail";
        } else {
            params.add(argJson);
            methodName = "GetPrintString";
        }
        WMSHttpUtil.postObject("/mobile/service/o2o/supplier.aspx", methodName, params,
                this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            // A successful reply carries a JSONObject. Its items array feeds
                            // handleData for the detail call, and its data array feeds printItems
                            // for the print call. A failed reply shows its ErrorMsg, and any
                            // exception while reading the reply is shown as an error instead.
                            if (ai.IsSuccess) {
                                JSONObject res = (JSONObject) ai.Obj;
                                JSONArray json;
                                if (isDetailRequest) {
                                    json = res.getJSONArray("items");
                                    handleData(json);
                                } else {
                                    json = res.getJSONArray("data");
                                    printItems(json);
                                }
                            } else {
                                DialogJst.showError(PurchaseDetailActivity.this, ai.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(PurchaseDetailActivity.this, e, 4);
                        }
                    }

                });
    }

    /**
     * Builds rows for every item in the array. The row arrays are replaced with new ones sized to
     * the array, while itemBeanList is created only when null and is then appended to.
     */
    private void handleData(JSONArray jsonArray) {
        if (itemBeanList == null) {
            itemBeanList = new ArrayList<>();
        }
        int len = jsonArray.size();

        checkArray = new CheckBox[len];
        dateTextArray = new TextView[len];
        countPrintArray = new EditText[len];
        countPlanArray = new EditText[len];

        for (int i = 0; i < len; i++) {
            // Bean i and row i are added together so that list and array indexes stay matched.
            PurchaseItemBean bean = jsonArray.getObject(i, PurchaseItemBean.class);
            itemBeanList.add(bean);
            addItemView(bean, i);//添加商品item
        }

    }

    /**
     * Inflates one item row, fills it from the bean, records its editable views at index in the
     * row arrays and wires its listeners.
     */
    private void addItemView(final PurchaseItemBean bean, int index) {
        View layout = getLayoutInflater().inflate(R.layout.item_purchase_detail, null);
        parentLayout.addView(layout);

        ImageView imgGoods = (ImageView) layout.findViewById(R.id.iv_goods);
        TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
        TextView tvStyle = (TextView) layout.findViewById(R.id.tv_style);
        TextView tvNum = (TextView) layout.findViewById(R.id.tv_style_number);
        TextView tvSku = (TextView) layout.findViewById(R.id.tv_sku);
        TextView tvPrice = (TextView) layout.findViewById(R.id.tv_price);
        TextView tvCount = (TextView) layout.findViewById(R.id.tv_count);
        TextView tvQtyIn = (TextView) layout.findViewById(R.id.tv_qty_in);
        CheckBox check = (CheckBox) layout.findViewById(R.id.check);
        TextView tvDate = (TextView) layout.findViewById(R.id.tv_date);
        View tvPlus = layout.findViewById(R.id.tv_plus);
        View tvDel = layout.findViewById(R.id.tv_del);
        final EditText edCountPlan = (EditText) layout.findViewById(R.id.ed_count);
        final EditText edCountPrint = (EditText) layout.findViewById(R.id.ed_count_print);

        gotoShowImgActUrl(bean.pic, imgGoods, false);

        checkArray[index] = check;
        dateTextArray[index] = tvDate;
        countPrintArray[index] = edCountPrint;
        countPlanArray[index] = edCountPlan;

        // A null delivery_date becomes an empty string. Otherwise only the part before the first
        // space is kept, which drops any time portion. An empty result leaves the layout's default
        // text.
        String pDate = (bean.delivery_date == null ? "" : bean.delivery_date).split(" ")[0];
        if (!StringUtil.isEmpty(pDate)) {
            tvDate.setText(pDate);
        }
        // Both quantity fields start from plan_arrive_qty, so the print count defaults to the
        // planned arrival count.
        if (!StringUtil.isEmpty(bean.plan_arrive_qty)) {
            edCountPlan.setText(bean.plan_arrive_qty);
            edCountPrint.setText(bean.plan_arrive_qty);
        }
        // The tag keeps the ordered quantity so the SaveQty success handler can write it back into
        // this field after the plan-count button is used.
        edCountPlan.setTag(bean.qty);
        tvName.setText(bean.name);
        tvStyle.setText(bean.properties_value);
        tvNum.setText(bean.i_id);
        tvSku.setText(bean.sku_id);
        tvPrice.setText(" ¥ " + bean.price);
        tvCount.setText(" x " + bean.qty);

        String ioQty = bean.ioQty;
        if (!StringUtil.isEmpty(ioQty)) {
            tvQtyIn.setText(ioQty);
        }

        ViewUtil.setLeftBtnImg(check, 20);
        check.setOnCheckedChangeListener(this);
        // The tags carry the row index, which itemClickListener reads back to find the row's
        // views.
        tvDate.setTag(index);
        tvPlus.setTag(index);
        tvDel.setTag(index);
        tvDate.setOnClickListener(itemClickListener);
        tvPlus.setOnClickListener(itemClickListener);
        tvDel.setOnClickListener(itemClickListener);

        // Completed orders keep the plan field visible but stop it from taking clicks or focus.
        if (statu.equals("已完成")) {
            //不能在点击；
            edCountPlan.setClickable(false);
            edCountPlan.setFocusable(false);
        }


        // Send on the keyboard submits only this row, and its typed value becomes the planned
        // arrival quantity through saveQty. An empty value is refused with a toast. Returning true
        // consumes the action in both cases.
        edCountPlan.setImeOptions(EditorInfo.IME_ACTION_SEND);

        edCountPlan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String value = edCountPlan.getText().toString();
                    if (StringUtil.isEmpty(value)) {
                        showToast("请填入数量");
                        return true;
                    }
                    ArrayList<PurchaseItemBean> beanArray = new ArrayList<PurchaseItemBean>();
                    beanArray.add(bean);
                    ArrayList<String> countArray = new ArrayList<>();
                    countArray.add(value);
                    saveQty(beanArray, countArray);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Shared by the date, plus and minus views of every row. The view id picks the action and the
     * tag gives the row index.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int index = (int) v.getTag();
            if (id == R.id.tv_date) {
                if (statu.equals("已完成")) {
                    showToast("已完成订单不能操作");
                } else {
                    curTimeSelectIndex = index;
                    showTimeSelector();
                }

            } else if (id == R.id.tv_del) {
                // Minus and plus change only the print count field, starting from BigDecimal.ZERO
                // when it is empty and stepping by one. Neither path sends a request; the new
                // value is read later by getSkuBeanList when printing.
                BigDecimal count = BigDecimal.ZERO;
                String countStr = countPrintArray[index].getText().toString();
                if (!StringUtil.isEmpty(countStr)) {
                    count = DecimalUtil.toBigDecimal(countStr);
                }
                count = DecimalUtil.subtract(count, BigDecimal.ONE);
                countPrintArray[index].setText(count + "");
            } else if (id == R.id.tv_plus) {
                BigDecimal count = BigDecimal.ZERO;
                String countStr = countPrintArray[index].getText().toString();
                if (!StringUtil.isEmpty(countStr)) {
                    count = DecimalUtil.toBigDecimal(countStr);
                }
                count = DecimalUtil.add(count, BigDecimal.ONE);
                countPrintArray[index].setText(count + "");
            }

        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When this check completes the set, the select-all box is ticked too, and setChecked does
        // not fire allCheck's click listener. For example, with three rows, two checked and the
        // label "打印(2)", checking the third ticks allCheck and gives "打印(3)".
        if (isChecked) {
            if (isAllBoxChecked()) {
                if (!allCheck.isChecked()) {
                    allCheck.setChecked(true);
                }
            }
            selectedItemCount++;
        } else if (!isChecked) {
            // Unticking any row clears select-all without touching the other rows.
            if (allCheck.isChecked()) {
                allCheck.setChecked(false);
            }
            selectedItemCount--;
        }
        printBtn.setText("打印(" + selectedItemCount + ")");
        // planCountBtn is null unless the order status is "已确认".
        if (planCountBtn != null) {
            planCountBtn.setText("可到货(" + selectedItemCount + ")");
        }
    }

    /**
     * Only boxes whose state differs are changed. Each change fires onCheckedChanged, which
     * adjusts the counter and both labels one step at a time. The counter is then set outright to
     * the row count or to zero and written to the print label.
     */
    private void setAllBoxCheckStatu(boolean statu) {
        if (checkArray != null) {
            for (int i = 0; i < checkArray.length; i++) {
                try {
                    if (checkArray[i].isChecked() != statu) {
                        checkArray[i].setChecked(statu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (statu) {
            selectedItemCount = checkArray.length;
            printBtn.setText("打印(" + selectedItemCount + ")");
        } else {
            selectedItemCount = 0;
            printBtn.setText("打印(" + selectedItemCount + ")");
        }
    }

    /**
     * Stops at the first unchecked box. With no rows the loop never runs and the result is true.
     */
    private boolean isAllBoxChecked() {
        boolean state = true;
        for (int i = 0; i < checkArray.length; i++) {
            try {
                if (!checkArray[i].isChecked()) {
                    state = false;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Builds the print payload from checked rows only. Name, spec and ids come from the bean at
     * the same index, and the quantity comes from that row's print count field as typed, which may
     * be empty.
     */
    private ArrayList<SkuBean> getSkuBeanList() {
        ArrayList<SkuBean> skuList = new ArrayList<>();
        if (checkArray != null) {
            for (int i = 0; i < checkArray.length; i++) {
                try {
                    if (checkArray[i].isChecked()) {
                        PurchaseItemBean item = itemBeanList.get(i);
                        SkuBean skuBean = new SkuBean();
                        skuBean.sku_id = item.sku_id;
                        skuBean.name = item.name;
                        skuBean.spec = item.properties_value;
                        skuBean.qty = countPrintArray[i].getText().toString();
                        skuBean.supplier_i_id = item.supplier_i_id;
                        skuList.add(skuBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return skuList;
    }

    /**
     * Returns the beans of checked rows in row order. An empty list means nothing is checked.
     */
    private ArrayList<PurchaseItemBean> getCheckedItemBeanList() {
        ArrayList<PurchaseItemBean> skuList = new ArrayList<>();
        if (checkArray != null) {
            for (int i = 0; i < checkArray.length; i++) {
                try {
                    if (checkArray[i].isChecked()) {
                        skuList.add(itemBeanList.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return skuList;
    }

    /**
     * Serializes po_id, co_id and the checked SKUs. It returns "" when no row is checked so the
     * caller can tell that nothing was chosen.
     */
    private String getArgsJson() {
        PrintRequsetBean bean = new PrintRequsetBean();
        bean.po_id = po_id;
        bean.co_id = co_id;
        bean.JsonData = getSkuBeanList();
        if (!bean.JsonData.isEmpty()) {
            return JSONObject.toJSON(bean).toString();
        }
        return "";
    }


    /**
     * One TimeSelector is created on first use and then reused. Its callback writes the chosen
     * date into the row at curTimeSelectIndex and sends it with saveDate for that row's item.
     */
    private void showTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String date) {
                    dateTextArray[curTimeSelectIndex].setText(date);
                    PurchaseItemBean item = itemBeanList.get(curTimeSelectIndex);
                    saveDate(item, date);
                }
            }, "日期选择");
        }
        timeSelector.show();
    }

    /**
     * 生成修改预计到货数量的请求参数
     */
    public String getSaveQtyJsonStr(ArrayList<PurchaseItemBean> beanArray, ArrayList<String> countArray) {
        //需要的参数：数量、po_id, co_id, sku_id
        SaveQtyRequestBean requestBean = new SaveQtyRequestBean();
        // beanArray and countArray are paired by index, so countArray needs at least as many
        // entries as beanArray. Each pair becomes one list entry carrying sku_id, name,
        // supplier_i_id and the quantity as sku_qty.
        requestBean.po_id = po_id;
        requestBean.co_id = co_id;
        requestBean.list = new ArrayList<>();
        //参数
        for (int i = 0; i < beanArray.size(); i++) {
            SaveQtyRequestBean.ItemBean itemBean = new SaveQtyRequestBean.ItemBean();
            PurchaseItemBean bean = beanArray.get(i);
            itemBean.sku_id = bean.sku_id;
            itemBean.name = bean.name;
            itemBean.supplier_i_id = bean.supplier_i_id;
            itemBean.sku_qty = countArray.get(i);
            requestBean.list.add(itemBean);
        }

        return JSONObject.toJSON(requestBean).toString();

    }

    /**
     * 修改预计到货数量
     */
    private void saveQty(ArrayList<PurchaseItemBean> beanArray, ArrayList<String> countArray) {
        // Used by both the bulk plan-count button and a single row's keyboard send. The success
        // handler's write-back runs only for the button, as signalled by isRightTextClick, and the
        // flag is cleared there.
        String jsonStr = getSaveQtyJsonStr(beanArray, countArray);
        List<Object> params = new LinkedList<>();
        params.add(jsonStr);
        WMSHttpUtil.postObject("/mobile/service/o2o/supplier.aspx", "SaveQty", params,
                this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (ai.IsSuccess) {
                                showToast("修改预计到货数量成功");
                                if (isRightTextClick) {
                                    isRightTextClick = false;
                                    for (int i = 0; i < checkArray.length; i++) {
                                        try {
                                            if (checkArray[i].isChecked()) {
                                                // The tag set in addItemView holds the ordered qty,
                                                // which is the same value the button sent, so the
                                                // field now shows what was saved.
                                                countPlanArray[i].setText((String) countPlanArray[i].getTag());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(PurchaseDetailActivity.this, e, 4);
                        }
                    }
                });
    }


    private void saveDate(PurchaseItemBean item, String date) {

        // Reuses the SaveQty request bean but fills sDate and sku_list instead of list, with a
        // single sku_id for the picked row.
        SaveQtyRequestBean requestBean = new SaveQtyRequestBean();
        requestBean.po_id = po_id;
        requestBean.co_id = co_id;
        requestBean.sDate = date;
        requestBean.sku_list = new ArrayList<String>();

        //参数
        requestBean.sku_list.add(item.sku_id);
        String jsonStr = JSONObject.toJSON(requestBean).toString();

        List<Object> params = new LinkedList<>();
        params.add(jsonStr);
        WMSHttpUtil.postObject("/mobile/service/o2o/supplier.aspx", "SaveDate", params,
                this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (ai.IsSuccess) {
                                // The date view was already updated before the request was sent,
                                // so success only confirms with a toast.
                                PurchaseDetailActivity.this.showToast("修改预计到货时间成功");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(PurchaseDetailActivity.this, e, 4);
                        }
                    }
                });
    }
}
