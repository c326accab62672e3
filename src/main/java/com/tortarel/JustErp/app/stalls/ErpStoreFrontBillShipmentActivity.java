/*
 * Lets the user choose between on-site pickup and express delivery for a store-front bill, and
 * returns the choice to the calling activity as a JSON string. onCreate wires the views, restores
 * an earlier choice from the "shipmentData" extra, loads the carrier list from the config cache or
 * the server, sizes the wheels and builds cascading province, city and district pickers from
 * CityDbOpter rows. One listener, btnClick, drives every button. The region popup and the carrier
 * picker started for request 100 fill the shared receiver_* and lc_* fields, which submit checks
 * before setResult(100) and finish.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.CityDbOpter;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.com.pickervew.ArrayWheelAdapter;
import com.tortarel.JustErp.lib.utils.com.pickervew.OnWheelChangedListener;
import com.tortarel.JustErp.lib.utils.com.pickervew.WheelView;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ErpStoreFrontBillShipmentActivity extends ErpBaseActivity {

     //声明所有需要用到的控件
     private View 				          backBtn;
     private View                         submitBtn;
     private TextView 		         	  titleTxt;
     private ImageView					  localImg;
     private ImageView					  expressImg;
     private TextView					  expressTxt;
     private EditText					  addressEdit;      //地址
     private EditText					  nameEdit;      //收货人姓名
     private EditText					  mobileEdit;      //收货人手机
     private EditText					  freightEdit;      //运费

     private View                         cancelBtn;
     private View                         okBtn;
     private TextView					  pcdTxt;
    //定义省市县Views
    private WheelView provinceView;
    private WheelView cityView;
    private WheelView districtView;
    private ImageView                     clearImg;
    private LinearLayout                  areaLayout;
    /**
     * Rows from CityDbOpter, read by their "id" and "name" keys; position i of a list, of the
     * matching array and of its wheel all refer to the same row.
     */
    private List<Map<String,String>> provinceList;
    private List<Map<String,String>> cityList;
    private List<Map<String,String>> districtList;
    private String [] provinceArray;
    private String [] cityArray;
    private String [] districtArray;
    /**
     * Region ids kept only when the OK button confirms a choice. They stay null before that, so
     * the wheels start at index 0; later rebuilds of the city and district wheels use them to
     * reselect the last confirmed entry.
     */
    private String provinceId,cityId,districtId;
    private CityDbOpter db;
    private View 						localBtn;
    private View 						expressBtn;
    private View 						pcrBtn;
    private View 						selExpressBtn;
    private RelativeLayout              freightLayout;
    /**
     * Set from the "source" extra; the value "Distribution" hides the freight row.
     */
    private String                        mSource;
    private View							addressLayout;
    /**
     * Carrier list handed to the picker. It stays an empty array until the cache or the server
     * reply fills it, so opening the picker earlier sends "[]".
     */
    private JSONArray lcList 		  	= new JSONArray();
    /**
     * Display names of the chosen region, not ids; submit and the carrier button both need all
     * three to be non-empty.
     */
    private String receiver_state="";
    private String receiver_city="";
    private String receiver_district="";
    private String lc_id="";
    private String lc_name="";
    /**
     * Config cache key for the carrier list, built once in initValue as the company id plus
     * ".bill_pay".
     */
    private String key 				= "";
    /**
     * Only "现场取货" or "快递" is ever assigned; submit adds the receiver fields only for "快递".
     */
    private String shipmentType       ="现场取货";
    private int count                = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storefront_bill_shipment);
        db=new CityDbOpter(this.getApplicationContext());
        mSource = getIntent().getStringExtra("source");
        // initComponse must come before initValue, because initValue writes into the views and its
        // callOnClick depends on btnClick already being attached.
        initComponse();
        initValue();
        // Sets the static WheelView sizes before initArea gives the wheels their adapters.
        initSize();
        initArea();
        provinceView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    changeCityView(newValue);
                }
        });
    }

    /**
     * 初始化所有控件
     */
    private void initComponse() {
        backBtn 				= this.findViewById(R.id.top_back_btn);
        submitBtn 				= this.findViewById(R.id.btn_submit);
        titleTxt 		= (TextView) this.findViewById(R.id.top_title);
        localImg   = (ImageView) this.findViewById(R.id.img_ship_get_local);
        expressImg  = (ImageView) this.findViewById(R.id.img_ship_get_express);
        provinceView    = (WheelView)this.findViewById(R.id.picker_provice);
        cityView    = (WheelView)this.findViewById(R.id.picker_city);
        districtView    = (WheelView)this.findViewById(R.id.picker_area);
        clearImg    = (ImageView) this.findViewById(R.id.top_right_btn2);
        cancelBtn   = this.findViewById(R.id.shan_address_select_cancel);
        okBtn   = this.findViewById(R.id.shan_address_select_ok);
        areaLayout = (LinearLayout) this.findViewById(R.id.shan_select_area);

        backBtn.setOnClickListener(btnClick);
        pcdTxt   = (TextView) this.findViewById(R.id.txt_ship_expess_pcr);
        expressTxt  = (TextView) this.findViewById(R.id.txt_ship_expess_info);
        expressTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addressLayout = this.findViewById(R.id.layout_ship_get_express);
        localBtn  = this.findViewById(R.id.btn_ship_get_local);
        expressBtn  = this.findViewById(R.id.btn_ship_get_express);
        pcrBtn = this.findViewById(R.id.btn_ship_expess_pcr);
        selExpressBtn=this.findViewById(R.id.btn_ship_expess_info);
        addressEdit = (EditText) this.findViewById(R.id.edit_address);
        nameEdit = (EditText) this.findViewById(R.id.edit_receiver_name);
        mobileEdit = (EditText) this.findViewById(R.id.edit_receiver_mobile);
        freightEdit=(EditText) this.findViewById(R.id.edit_freight);
        freightLayout=(RelativeLayout) this.findViewById(R.id.edit_freight_layout);

        clearImg.setImageDrawable(getResources().getDrawable(R.drawable.top_clear_img));
        clearImg.setVisibility(View.VISIBLE);

        localBtn.setOnClickListener(btnClick);
        expressBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        pcrBtn.setOnClickListener(btnClick);
        selExpressBtn.setOnClickListener(btnClick);
        okBtn.setOnClickListener(btnClick);
        cancelBtn.setOnClickListener(btnClick);

        clearImg.setOnClickListener(btnClick);
        freightEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //隐藏运费
        if ("Distribution".equals(mSource)) {
            freightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the wheel item padding and text size from the display width in pixels. For example,
     * 480 gives 20 and 20, 1080 gives 40 and 45, and any other width, such as 720, gives 20 and
     * 30. These values are static, so every WheelView shares them.
     */
    private void initSize() {
        Display currDisplay = getWindowManager().getDefaultDisplay();
        int dispalyWidth = currDisplay.getWidth();
        System.out.println("width:"+dispalyWidth);
        if(dispalyWidth ==480){
            WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
            WheelView.TEXT_SIZE = 20;
            return;
        } else if(dispalyWidth ==1080){
            WheelView.ADDITIONAL_ITEM_HEIGHT = 40;
            WheelView.TEXT_SIZE = 45;
            return;
        } else {
            WheelView.ADDITIONAL_ITEM_HEIGHT = 20;
            WheelView.TEXT_SIZE = 30;
            return;
        }
    }


    /**
     * 初始化所有控件内容，JSON值
     */
    private void initValue() {
        titleTxt.setText("货运方式");
        // Earlier choice passed in by the caller as JSON. Only a "快递" entry restores fields;
        // otherwise the default local pickup stays.
        String jsonStr=getIntent().getStringExtra("shipmentData");
        if(!StringUtil.isEmpty(jsonStr)){
            JSONObject jsonobj=JSONObject.parseObject(jsonStr);
            if(jsonobj!=null){
                if(jsonobj.getString("shipment").equals("快递")){
                    // Runs the express branch of btnClick, so the address block is shown and
                    // shipmentType becomes "快递" before the fields are filled.
                    expressBtn.callOnClick();
                    receiver_state=jsonobj.getString("receiver_state");
                    receiver_city=jsonobj.getString("receiver_city");
                    receiver_district=jsonobj.getString("receiver_district");
                    nameEdit.setText(jsonobj.getString("receiver_name"));
                    mobileEdit.setText(jsonobj.getString("receiver_mobile"));
                    addressEdit.setText(jsonobj.getString("receiver_address"));
                    lc_id=jsonobj.getString("lc_id");
                    lc_name=jsonobj.getString("lc_name");
                    // Rebuilt from the names alone. No region ids are restored, so the wheels
                    // still open on their first entries.
                    pcdTxt.setText(receiver_state+" "+receiver_city+" "+receiver_district);
                    freightEdit.setText(jsonobj.getString("freight"));
                    expressTxt.setText(lc_name);
                 }
             }
        }
        /** 获取物流公司*/
        String mReturnValue=mSp.getString("ReturnValue");
        // Reads the login reply saved in the base activity's storage to get the company id for the
        // cache key.
        JSONObject mJBase=JSONObject.parseObject(mReturnValue);
        String u_co_id=mJBase.getString("u_co_id");
        key+=u_co_id+".bill_pay";
        String conf=AppConfig.getMapVal(key);
        // With no cached list, the list is requested from the server; otherwise the cached JSON is
        // parsed into lcList.
        if(StringUtil.isEmpty(conf)){
            GetLogisticsCompany();
        }else{
            lcList=JSONArray.parseArray(conf);
        }

    }


    /** 获取店铺物流并写入配置文件 */
    private void GetLogisticsCompany() {
        // Sends the "GetLogisticsCompany" call with no parameters. The Handler is created on the
        // UI thread, so the reply is handled on the main thread and can replace lcList without
        // locking.
        WMSHttpUtil.postObject("/app/storefront/bill/Pay.aspx", "GetLogisticsCompany",
                null, this, new Handler(){
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info=(AjaxInfo) msg.obj;
                            if(info.IsSuccess){
                                // If the reply has no Obj, lcList keeps its current list and
                                // nothing is cached.
                                JSONArray list=(JSONArray)info.Obj;
                                if(list!=null){
                                    lcList=list;
                                    // Caches the list under the same key, so later openings of
                                    // this screen read it from config instead of calling the
                                    // server.
                                    addConfData(key, lcList.toJSONString(),false);
                                }
                            }
                        } catch (Exception ex) {
                            // Any error while reading the reply, for example a cast failure, is
                            // shown in an error dialog instead of ending the activity.
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    };
                });

    }

    /**
     * 按钮点击事件
     */
    OnClickListener btnClick= new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Branches compare the clicked view by identity with the stored fields, so exactly one
            // branch runs per click.
            if (view == backBtn) {
                finish();
                overridePendingTransition(
                        R.anim.anim_from_left, R.anim.anim_to_right);
            }else if (view == clearImg) {
                // Clears the visible form, the carrier and the selected region.
                DialogJst.sendConfrimMessage(mBaseActivity, "确认请空地址？", new Handler() {
                    // Runs from the confirm dialog. shipmentType and the remembered region ids are
                    // left as they are, so the mode stays and the wheels keep their last confirmed
                    // position.
                    public void handleMessage(Message msg) {
                        nameEdit.setText("");
                        mobileEdit.setText("");
                        addressEdit.setText("");
                        lc_id="";
                        lc_name="";
                        expressTxt.setText("");
                        pcdTxt.setText("");
                        receiver_state="";
                        receiver_city="";
                        receiver_district="";
                        freightEdit.setText("");
                    }

                });
            }else if(view==pcrBtn){
                // Opens the region popup; cancelBtn and okBtn hide it again with INVISIBLE.
                areaLayout.setVisibility(View.VISIBLE);
            }else if(view==selExpressBtn){
                // A carrier can be picked only after all three region names and a typed street
                // address are present.
                if(StringUtil.isEmpty(receiver_state) || StringUtil.isEmpty(receiver_city)|| StringUtil.isEmpty(receiver_district)
                    || StringUtil.isEmpty(addressEdit.getText().toString()) ){
                    ErpStoreFrontBillShipmentActivity.this.showToast("请选择省,市,区和收货地址");
                }else{
                    Intent intent = new Intent(ErpStoreFrontBillShipmentActivity.this, JstSearchListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择快递公司");
                    bundle.putString("method", "express");
                    bundle.putString("jsonStr",lcList.toJSONString());
                    intent.putExtras(bundle);
                    // The picker's answer comes back through onActivityResult, which reacts to
                    // result code 100.
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                }


            }else if(view==localBtn){
                localImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));
                expressImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
                // Hides the address block but keeps what was typed; submit ignores those values
                // while shipmentType is local pickup.
                addressLayout.setVisibility(View.GONE);
                shipmentType="现场取货";

            }else if(view==expressBtn){
                localImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_cancel));
                expressImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_status_ok));
                addressLayout.setVisibility(View.VISIBLE);
                shipmentType="快递";
            }else if(view==submitBtn){
                // Local pickup produces only {"shipment":"现场取货"}; express adds the receiver name,
                // mobile, state, city, district and address, lc_id, lc_name and a numeric freight.
                JSONObject dataMap=new JSONObject();
                dataMap.put("shipment",shipmentType);
                if(shipmentType.equals("快递")){
                    // A blank freight field counts as 0. For example, "12.5" passes the format
                    // check and is stored as 12.5f. A value below zero is rejected, while 0 itself
                    // passes.
                    float freight=0.0f;
                    String freightStr=freightEdit.getText().toString();
                    if(!StringUtil.isEmpty(freightStr)){
                        if(!StringUtil.isIntOrPoint(freightStr)){
                            showToast("运费金额不合法");
                            return;
                        }else{
                            freight=StringUtil.toFloat(freightStr);
                            if(freight<0){
                                showToast("请输入大于零的运费金额!");
                                return;
                            }
                        }
                    }
                    String receiver_name=nameEdit.getText().toString();
                    String receiver_mobile =mobileEdit.getText().toString();
                    String receiver_address=addressEdit.getText().toString();
                    // All receiver fields and a chosen carrier are required; the state, city and
                    // district checked here are the display names set by changAddrInfo or restored
                    // in initValue.
                    if(StringUtil.isEmpty(receiver_name) || StringUtil.isEmpty(receiver_mobile)
                        || StringUtil.isEmpty(receiver_state) || StringUtil.isEmpty(receiver_city)
                        || StringUtil.isEmpty(receiver_district) || StringUtil.isEmpty(receiver_address)
                        || StringUtil.isEmpty(lc_id) || StringUtil.isEmpty(lc_name)){
                        showToast("请填写收件信息并选择快递");
                        return;
                    }
                    dataMap.put("receiver_name",receiver_name);
                    dataMap.put("receiver_mobile",receiver_mobile);
                    dataMap.put("receiver_state",receiver_state);
                    dataMap.put("receiver_city",receiver_city);
                    dataMap.put("receiver_district",receiver_district);
                    dataMap.put("receiver_address",receiver_address);
                    dataMap.put("lc_id",lc_id);
                    dataMap.put("lc_name",lc_name);
                    dataMap.put("freight",freight);
                }

                Intent intent = new Intent();
                intent.putExtra("method", "shipment");
                intent.putExtra("value", dataMap.toJSONString());
                // Result code 100 with method "shipment" tells the caller how to read "value".
                ErpStoreFrontBillShipmentActivity.this.setResult(100, intent);
                ErpStoreFrontBillShipmentActivity.this.finish();
                ErpStoreFrontBillShipmentActivity.this.overridePendingTransition(
                        R.anim.anim_from_left, R.anim.anim_to_right);
            }else if(view==cancelBtn){
                areaLayout.setVisibility(View.INVISIBLE);
            }else if(view==okBtn){
                // Copies the wheel selection into the fields before the popup is hidden. Cancel
                // hides it without this step, so the earlier names stay.
                changAddrInfo();
                areaLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 返回控件的回调函数，处理相关事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. The returned "value" is JSON
        // holding the chosen item's "text" and "value".
        if (resultCode == 100) {
            String valueJson = data.getStringExtra("value");
            String method = data.getStringExtra("method");
            JSONObject dataMap=JSONObject.parseObject(valueJson);
            String text=dataMap.getString("text");
            String value=dataMap.getString("value");
            if (method.equals("express")) {
                // The "{EMPTY}" marker means no carrier, so the carrier id, name and label are
                // cleared.
                if(value.equals("{EMPTY}")){
                    lc_id="";
                    lc_name="";
                    expressTxt.setText("");
                }else{
                    lc_id=value;
                    lc_name=text;
                    expressTxt.setText(text);
                }

            }
        }
    }

    /**
     * 初始地区选择器
     */
    private void initArea(){
      // The rows returned for code "1" fill the province wheel; each later level is queried with
      // the parent row's "id".
      provinceList=db.getList("1");
      provinceArray=getArray(provinceList);
      // provinceId is still null here, so the first province is selected.
      int currentItem=getCurrentIndex(provinceList, provinceId);
      provinceView.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
      provinceView.setCurrentItem(currentItem);
      provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changeCityView(newValue);
            }
        });
        // Fills the city wheel, which also loads districts for the selected city.
        changeCityView(currentItem);
        // Reloads the districts for city index 0; on first entry that is the same city
        // changeCityView picked.
        changedistrictView(0);
    }

    /**
     * 改变城市
     * @param index
     */
    private void changeCityView(int index){
        // Precondition: index must lie inside provinceList, and the province must have rows under
        // its id for the district step that follows.
        String code=provinceList.get(index).get("id");
        cityList=db.getList(code);
        cityArray=getArray(cityList);
        // Reselects the last confirmed city if it belongs to this province; otherwise it falls
        // back to the first city.
        int currentItem = getCurrentIndex(cityList, cityId);
        cityView.setAdapter(new ArrayWheelAdapter<String>(cityArray));
        cityView.setCurrentItem(currentItem);
        // Keeps the cascade consistent: whenever the city list changes, the district wheel is
        // rebuilt for the selected city.
        changedistrictView(currentItem);
        cityView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changedistrictView(newValue);
            }
        });
    }

    /**
     * 改变地区
     * @param index
     */
  private void  changedistrictView(int index){
      // Precondition: cityList must hold the index; the districts are the rows stored under that
      // city's id.
      String code = cityList.get(index).get("id");
      districtList = db.getList(code);
      districtArray = getArray(districtList);
      int currentItem=getCurrentIndex(districtList, districtId);
      districtView.setAdapter(new ArrayWheelAdapter<String>(districtArray));
      districtView.setCurrentItem(currentItem);
  }

  /**
   * Reads the three wheel positions, stores their ids, then finds each index again by id and takes
   * the display name from the array. With unique ids this is the wheel position itself; for
   * example, province wheel at 2 with id "13" gives index 2 and provinceArray[2]. The label reads
   * "state city district" joined by spaces.
   */
  private void changAddrInfo() {
      try {
          int provinceCurrentItem=provinceView.getCurrentItem();
          provinceId = provinceList.get(provinceCurrentItem).get("id");
          int cityCurrentItem=cityView.getCurrentItem();
          cityId = cityList.get(cityCurrentItem).get("id");
          int districtCurrentItem=districtView.getCurrentItem();
          districtId = districtList.get(districtCurrentItem).get("id");
          StringBuffer sb = new StringBuffer();
          int index=getCurrentIndex(provinceList, provinceId);
          receiver_state = provinceArray[index];
          sb.append(receiver_state);

          int cityIndex=getCurrentIndex(cityList, cityId);
          receiver_city = cityArray[cityIndex];
          sb.append(" " + receiver_city);

          int districtIndex=getCurrentIndex(districtList, districtId);
          receiver_district = districtArray[districtIndex];
          sb.append(" " + receiver_district);

          pcdTxt.setText(sb.toString());
      }catch (Exception ex){
            showToast(ex.getMessage());
      }
  }

  /**
   * Builds the display names in list order, so a wheel position indexes straight back into the
   * list it came from.
   */
  private String[] getArray(List<Map<String,String>> map){
        int size=map.size();
        String[] array=new String[size];
        for(int i=0;i<size;i++){
            String name=map.get(i).get("name");
            if (StringUtil.isEmpty(name) && name.length() >= 5) {
                name = name.substring(0, 4) + "...";
            }
            array[i]=name;
        }
        return array;
  }

  // 未找到匹配的id时返回0
  private int getCurrentIndex(List<Map<String,String>> map,String  curString){
      int index=0;
      int position=0;
      for(Map<String,String> item:map){
          String id=item.get("id");
          // A null or empty curString never matches, so the first row is selected.
          if(!StringUtil.isEmpty(curString) && id.equals(curString)){
              index=position;
              break;
          }
          position++;
      }
      return index;
  }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false for null. The number is trimmed, and any length outside 1 to 11 returns false
     * before the pattern is tried with find on the trimmed text.
     */
    public boolean isMobile(String number)
    {
        if(number==null) return false;
        number=number.trim();
        boolean isLegal=false;
        if(number.length()<1 || number.length()>11)
        {
            return false;
        }
        Pattern p = Pattern.compile("1[3|5|7|8]\\d{9}");
        java.util.regex.Matcher m = p.matcher(number);
        isLegal=m.find();

        return isLegal;
    }

    @Override
    protected void onDestroy() {

        // Drops two view references and swaps in an empty content view before the base class
        // finishes its own teardown.
        backBtn 				= null;
        titleTxt 		= null;

        setContentView(new View(getApplication()));

        super.onDestroy();
    }
}
