/*
 * Shows one supplier for creating or editing, sends it to the server and offers binding actions in
 * a popup. The intent's add flag picks the mode: add mode starts with the switch on, while edit
 * mode has getSupplierDetail fetch the record by the intent id and setSupplierDeatilData copy it
 * into the fields, bind state and detailJson. Saving gathers the form through getArgsJson and
 * posts it. Each server call posts a method name and an argument list to the same supplier service
 * and handles the AjaxInfo reply in a Handler; successful save, delete or unbind set RESULT_OK and
 * close, while a successful GetUd opens a web page.
 */
package com.tortarel.JustErp.app.mobile.page.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supplier.model.BindRequestBean;
import com.tortarel.JustErp.app.mobile.page.supplier.model.SupplierSavaRequestBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SupplierSaveActivity extends MobileBaseActivity implements View.OnClickListener {
    private SlideSwitch useSlide;
    private TextView codeTxt, bindStatuTxt;
    private EditText subNameEdit;
    private EditText supplierNameEdit, supplierCodeEdit, addressEdit, managerEdit, telPhoneEdit, mobileEdit, remark0Edit, remark1Edit, remark2Edit;
    /**
     * Set only by setSupplierDeatilData, so it stays false in add mode; the popup and the bind
     * button read it.
     */
    private boolean isBind;
    private String supplier_co_id;
    /**
     * Raw record from GetSupplierDetail; stays null in add mode, so the bind request that reads it
     * needs an edit-mode load first.
     */
    private JSONObject detailJson;
    private Button commitBtn;
    /**
     * Built on the first tap of the top-right icon and reused on later taps.
     */
    private MPopWindow handleWindow;
    View handleLayout;
    private ImageView rightImg;
    /**
     * Read from the intent; decides the title, field editability, the mnemonic autofill, the
     * removal of supplier_id and the success toast.
     */
    private boolean add = false;
    /**
     * Sent to the detail, delete and unbind calls and copied into the save request.
     */
    private String id = "";
    private String mAddTitle = "新增供应商";
    private String mUpdataTitle = "供应商详情";
    /**
     * All ten form fields share one editability rule, so the loop below locks or unlocks them
     * together.
     */
    private List<EditText> mEditableViews = new ArrayList<EditText>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_save);
        initComponse();
    }

    private void initComponse() {

        commitBtn = (Button) findViewById(R.id.btn_commit);
        useSlide = (SlideSwitch) findViewById(R.id.check_is_use);
        codeTxt = (TextView) findViewById(R.id.tv_code_custom);
        rightImg = (ImageView) findViewById(R.id.top_home_btn);
        rightImg.setImageResource(R.drawable.wholesale_more);
        // The enabled switch can be slid only when isFC is false.
        useSlide.setSlideable(!isFC);
        add = getIntent().getBooleanExtra("add", false);
        id = getIntent().getStringExtra("id");

        if (add) {
            initTitleLayout(mAddTitle);
            useSlide.setState(true);
            codeTxt.setText("自动生成");
        } else {
            initTitleLayout(mUpdataTitle);
            // The reply is written into the edit fields looked up below, so it must be handled
            // only after this method has returned.
            getSupplierDetail();
        }

        bindStatuTxt = (TextView) findViewById(R.id.tv_statu_bind);
        supplierNameEdit = (EditText) findViewById(R.id.ed_name_supplier);
        supplierCodeEdit = (EditText) findViewById(R.id.ed_code_supplier);
        addressEdit = (EditText) findViewById(R.id.ed_address);
        managerEdit = (EditText) findViewById(R.id.ed_manager);
        telPhoneEdit = (EditText) findViewById(R.id.ed_telphone);
        mobileEdit = (EditText) findViewById(R.id.ed_phone);
        remark0Edit = (EditText) findViewById(R.id.ed_remark_0);
        remark1Edit = (EditText) findViewById(R.id.ed_remark_1);
        remark2Edit = (EditText) findViewById(R.id.ed_remark_2);
        subNameEdit = (EditText) findViewById(R.id.tv_name_sub);
        mEditableViews.add(supplierNameEdit);
        mEditableViews.add(supplierCodeEdit);
        mEditableViews.add(addressEdit);
        mEditableViews.add(managerEdit);
        mEditableViews.add(telPhoneEdit);
        mEditableViews.add(mobileEdit);
        mEditableViews.add(remark0Edit);
        mEditableViews.add(remark1Edit);
        mEditableViews.add(remark2Edit);
        mEditableViews.add(subNameEdit);

        // Editing is allowed when isFC is false and always when adding; for example isFC true with
        // add false hides the commit button and disables every field.
        commitBtn.setVisibility((!isFC || add) ? View.VISIBLE : View.GONE);
        commitBtn.setOnClickListener(this);

        for (EditText view : mEditableViews) {
            view.setEnabled(!isFC || add);

        }

        supplierNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fill the mnemonic from the name while adding
                if (add) {
                    // Runs on every change to the name and overwrites the mnemonic field, so a
                    // mnemonic typed by hand is replaced by the next name edit.
                    String code = PinYinCodeUtil.getConvertCode(s.toString(), 10);
                    subNameEdit.setText(code);
                }

            }
        });

    }

    /**
     * Keys differ from the field names in places: contacts fills the manager field, and remark,
     * remark2 and remark3 fill the three remark fields in order.
     */
    private void setSupplierDeatilData(JSONObject json) {

        codeTxt.setText(json.getString("supplier_id"));
        supplierNameEdit.setText(json.getString("name"));
        supplierCodeEdit.setText(json.getString("supplier_code"));
        addressEdit.setText(json.getString("address"));
        managerEdit.setText(json.getString("contacts"));
        subNameEdit.setText(json.getString("mnemonic"));
        boolean usestatu = json.getBoolean("enabled");
        useSlide.setState(usestatu);
        isBind = json.getBoolean("isBind");

        if (isBind) {

            // The icon that opens the popup gets its listener only for a bound supplier and is
            // shown only when isFC is false.
            rightImg.setVisibility(!isFC ? View.VISIBLE : View.GONE);
            rightImg.setOnClickListener(this);
            bindStatuTxt.setText("已绑定");
        } else {
            bindStatuTxt.setText("未绑定");
        }
        telPhoneEdit.setText(json.getString("phone"));
        mobileEdit.setText(json.getString("mobile"));
        remark0Edit.setText(json.getString("remark"));
        remark1Edit.setText(json.getString("remark2"));
        remark2Edit.setText(json.getString("remark3"));
        supplier_co_id = json.getString("supplier_co_id");

    }

    /**
     * Serialises a SupplierSavaRequestBean with fastjson, taking every value from the form and the
     * intent id rather than from detailJson.
     */
    private String getArgsJson() {

        SupplierSavaRequestBean mbean = new SupplierSavaRequestBean();
        mbean.supplier_id = id;
        mbean.name = supplierNameEdit.getText().toString();
        mbean.supplier_code = supplierCodeEdit.getText().toString();
        mbean.address = addressEdit.getText().toString();
        mbean.contacts = managerEdit.getText().toString();
        mbean.phone = telPhoneEdit.getText().toString();
        mbean.mobile = mobileEdit.getText().toString();
        mbean.remark = remark0Edit.getText().toString();
        mbean.remark2 = remark1Edit.getText().toString();
        mbean.remark3 = remark2Edit.getText().toString();
        String code = subNameEdit.getText().toString();
        // An empty mnemonic falls back to the code derived from the name, the same conversion the
        // name watcher applies in add mode.
        mbean.mnemonic = StringUtil.isEmpty(code) ? PinYinCodeUtil.getConvertCode(mbean.name, 10) : code;

        // The server receives enabled as the string true or false, not as a JSON boolean.
        if (useSlide.getState()) {
            mbean.enabled = "true";
        } else {
            mbean.enabled = "false";
        }

        JSONObject json = (JSONObject) JSONObject.toJSON(mbean);

        // A new supplier is saved without an id
        if (json.containsKey("supplier_id") && add) {
            json.remove("supplier_id");
        }

        // In edit mode the payload keeps supplier_id set to the intent id; the whole object
        // travels as one JSON string argument.
        return json.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request code 10 with a non-null result intent; the URL is read from
        // AppConfig.data, not from the returned intent, and is encoded so it survives as a single
        // query parameter of the web route.
        if (data != null && requestCode == 10) {
            String url = AppConfig.data.getStringExtra("url");
            AppConfig.AT_MAIN_MSG = 1;
            RouterUtil.startActivity(SupplierSaveActivity.this, "/web/main?url=" + URLEncoder.encode(url));
        }
    }

    @Override
    public void onClick(View v) {

        // This local holds the clicked view's resource id and hides the supplier id field for the
        // rest of the method.
        int id = v.getId();
        if (id == R.id.top_home_btn) {
            showHandleWindow();
        } else if (id == R.id.btn_commit) {
            updataSupplier(getArgsJson());
        } else if (id == R.id.btn_delete) {
            // Deletion runs only from the confirm dialog's Handler; the popup is dismissed as soon
            // as the dialog has been requested.
            DialogJst.sendConfrimMessage(mBaseActivity, "确认删除该供应商？", new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    delSupplier();
                }
            });
            handleWindow.dismiss();
        } else if (id == R.id.btn_bind) {

            // A bound supplier is unbound directly; otherwise a bind request built from the loaded
            // record and the current user goes to GetUd, whose reply opens the binding page.
            if (isBind) {
                removeSupplierBind();
            } else {

                BindRequestBean bindRequest = new BindRequestBean();
                bindRequest.type = "bingdingBuyers";
                bindRequest.supplier_id = detailJson.getString("supplier_id");
                bindRequest.name = detailJson.getString("name");
                bindRequest.phone = detailJson.getString("phone");
                bindRequest.coid = detailJson.getString("co_id");
                bindRequest.userId = mSp.getUserID();
                JSONObject rJson = (JSONObject) JSONObject.toJSON(bindRequest);
                getUd(rJson.toString());
            }

            handleWindow.dismiss();
        } else if (id == R.id.btn_cancel) {
            handleWindow.dismiss();
        }
    }


    private void showHandleWindow() {

        // Because the popup is built once, the bind button's label and visibility reflect isBind
        // as it was on the first show.
        if (handleWindow == null) {

            handleLayout = getLayoutInflater().inflate(R.layout.popu_supplier, null);
            handleWindow = new MPopWindow(handleLayout, SupplierSaveActivity.this);
            Button bindBtn = (Button) handleLayout.findViewById(R.id.btn_bind);
            bindBtn.setOnClickListener(SupplierSaveActivity.this);

            if (isBind) {
                bindBtn.setBackgroundResource(R.drawable.shape_roundconer_whitebg);
                bindBtn.setVisibility(View.VISIBLE);
                bindBtn.setText("解除绑定");
            } else {
                bindBtn.setVisibility(View.GONE);
            }

            // Delete and its divider are always hidden, leaving the bind and cancel buttons as the
            // popup's reachable actions.
            handleLayout.findViewById(R.id.btn_delete).setVisibility(View.GONE);
            handleLayout.findViewById(R.id.v_delete_line).setVisibility(View.GONE);
            handleLayout.findViewById(R.id.btn_cancel).setOnClickListener(SupplierSaveActivity.this);
        }

        handleWindow.showPop();

    }


    /**
     * On success keeps the raw record in detailJson for a later bind request and fills the form
     * from it.
     */
    private void getSupplierDetail() {

        final List<Object> argsList = new LinkedList<Object>();
        argsList.add(id);
        argsList.add("true");

        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetSupplierDetail", argsList, SupplierSaveActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {

                    AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;

                    // A failed reply shows the server's message; a reply that cannot be cast, or
                    // an error while filling the form, is caught and shown instead.
                    if (ajaxinfo.IsSuccess) {

                        JSONObject bean = (JSONObject) ajaxinfo.Obj;
                        detailJson = bean;
                        setSupplierDeatilData(bean);

                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, ajaxinfo.ErrorMsg, 2);
                    }
                } catch (Exception e) {

                    DialogJst.showError(SupplierSaveActivity.this, e, 4);
                }
            }

        });

    }


    /**
     * Receives the JSON payload built by getArgsJson. On success the screen returns RESULT_OK and
     * closes, with a toast chosen by add.
     */
    private void updataSupplier(String id) {

        final List<Object> argsList = new LinkedList<Object>();
        argsList.add(id);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "SaveSupplier", argsList, SupplierSaveActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {

                    AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;

                    if (ajaxinfo.IsSuccess) {
                        JSONObject bean = (JSONObject) ajaxinfo.Obj;
                        setResult(RESULT_OK);

                        if (add) {
                            showToast("添加成功");
                        } else {
                            showToast("修改成功");
                        }

                        finish();

                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, ajaxinfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {

                    DialogJst.showError(SupplierSaveActivity.this, e, 4);
                }
            }

        });
    }

    /**
     * Deletes the supplier with the intent id; success returns RESULT_OK and closes the screen.
     */
    private void delSupplier() {
        final List<Object> argsList = new LinkedList<Object>();
        argsList.add(id);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "DelSupplier", argsList, SupplierSaveActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {

                    AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;

                    if (ajaxinfo.IsSuccess) {
                        JSONObject bean = (JSONObject) ajaxinfo.Obj;
                        setResult(RESULT_OK);

                        showToast("删除成功");
                        finish();

                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, ajaxinfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {

                    DialogJst.showError(SupplierSaveActivity.this, e, 4);
                }
            }

        });
    }


    /**
     * Removes the binding of the supplier with the intent id; success closes the screen with
     * RESULT_OK, so the unbound state is never shown here.
     */
    private void removeSupplierBind() {

        final List<Object> argsList = new LinkedList<Object>();
        argsList.add(id);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "RemoveSupplierBind", argsList, SupplierSaveActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {

                    AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;

                    if (ajaxinfo.IsSuccess) {
                        JSONObject bean = (JSONObject) ajaxinfo.Obj;
                        setResult(RESULT_OK);

                        showToast("成功解除绑定");
                        finish();

                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, ajaxinfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {

                    DialogJst.showError(SupplierSaveActivity.this, e, 4);
                }
            }

        });
    }


    /**
     * Sends the serialised bind request; on success opens the binding page instead of closing,
     * with RESULT_OK already set for whenever this screen finishes.
     */
    private void getUd(String id) {

        final List<Object> argsList = new LinkedList<Object>();
        argsList.add(id);
        WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetUd", argsList, SupplierSaveActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {

                    AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;

                    if (ajaxinfo.IsSuccess) {
                        JSONObject bean = (JSONObject) ajaxinfo.Obj;
                        setResult(RESULT_OK);
                        String mdz = MapiConfig.getErpRoot();
                        // The reply's Ud becomes the page's ud parameter, e.g. Ud abc gives the
                        // ERP root plus /mobile/h5/plus/supplier2.aspx?ud=abc; encoding keeps that
                        // address's own ? and = inside the route's url parameter.
                        String https = mdz + "/mobile/h5/plus/supplier2.aspx?ud=" + bean.getString("Ud");

                        RouterUtil.startActivity(SupplierSaveActivity.this, "/web/main?url=" + URLEncoder.encode(https) + "&title=绑定供应商");

                    } else {
                        DialogJst.showError(SupplierSaveActivity.this, ajaxinfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(SupplierSaveActivity.this, e, 4);
                }
            }

        });
        String userId = mSp.getUserID();
    }
}
