/*
 * Lets the user set the shipping-pack options: switches and two number fields, all kept in one
 * IOConfig and stored as JSON in preferences under "ErpToShippingPackSetting". onCreate binds the
 * views and attaches every listener in initView, then initValue fills the views from the stored
 * JSON. Each listener writes its flag into config and calls saveConfig, so every change is
 * persisted at once rather than on exit. Several switches depend on each other: use-existing-pack,
 * batch pack and auto save are kept exclusive, and IO merge pack is tied to use-existing-pack. On
 * finish the activity returns RESULT_OK with a "change" flag comparing the starting JSON with the
 * current config.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOConfig;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

import java.math.BigDecimal;

public class ErpToShippingPackSettingActivity extends ErpBaseActivity implements View
        .OnClickListener {
    private SettingSwitchItem scanPiciSlide;
    private SettingSwitchItem useExistPackSlide;
    private SettingSwitchItem autoSaveSlide;
    private SettingSwitchItem batchPackSlide;
    private SettingSwitchItem autoPrintPackListSlide;
    private SettingSwitchItem autoPrintBoxSlide;
    private SettingSwitchItem useBthPrinter;
    private SettingSwitchItem printQtySlide;
    private EditText perPackMaxEditText;
    private EditText printQtyEditText;
    private TextView top_title;
    private Button autoSaveConfirmBtn;
    private Button printQtyConfirmBtn;
    /**
     * Starts as a fresh IOConfig, so when nothing is stored every option keeps IOConfig's defaults
     * and initValue leaves the views in their layout state.
     */
    private IOConfig config = new IOConfig();
    /**
     * Snapshot of the JSON read at start; it is never rewritten, so finish can compare it against
     * the current config to report whether anything changed.
     */
    private String localConfigStr = "";
    private SettingSwitchItem ssPrintCode;
    private SettingSwitchItem ssIoMergePack;
    private SettingSwitchItem mSsiForceCombineSku;//强制合并标签
    private SettingSwitchItem mScanBizCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_shipping_pack_setting);
        // initView must run before initValue, because initValue writes into the view fields that
        // initView assigns; in the other order those fields would still be null.
        initView();
        initValue();
    }

    private void initValue() {
        setTitle("发货装箱设置");
        localConfigStr = mSp.getString("ErpToShippingPackSetting");
        // Stored JSON is parsed only when present; otherwise the default config stays and none of
        // the views below are touched.
        if (!StringUtil.isEmpty(localConfigStr)) {
            config = JSON.parseObject(localConfigStr, IOConfig.class);
            // With no printer configured, both auto-print flags are forced off and written back
            // immediately, so a stored "on" cannot outlive the printer setup.
            if (getPrinterSet().size() == 0) {
                config.autoPrintBox = false;
                config.autoPrintPackList = false;
                saveConfig();
            }
            scanPiciSlide.setCheckedByInit(config.scanPici);
            autoPrintPackListSlide.setCheckedByInit(config.autoPrintPackList);
            autoPrintBoxSlide.setCheckedByInit(config.autoPrintBox);
            useBthPrinter.setCheckedByInit(config.useBthPrinter);

            useExistPackSlide.setCheckedByInit(config.useExistPack);

            batchPackSlide.setCheckedByInit(config.batchPack);

            autoSaveSlide.setCheckedByInit(config.autoSave);
            // The per-pack limit field is shown only when auto save is on, and filled only for a
            // limit above zero; e.g. a stored perPackMaxQty of 0 leaves the field visible but
            // empty.
            if (config.autoSave) {
                perPackMaxEditText.setVisibility(View.VISIBLE);
                if (DecimalUtil.greaterThanZero(config.perPackMaxQty)) {
                    perPackMaxEditText.setText(DecimalUtil.getShowBigDecimal(config.perPackMaxQty));
                }
                perPackMaxEditText.setFocusable(true);
            }

            // A print count above 1 is read as the print-quantity switch being on; a count of 1,
            // which turning the switch off stores, leaves switch and field in their layout state.
            if (config.printQty > 1) {
                printQtySlide.setCheckedByInit(true);
                printQtyEditText.setVisibility(View.VISIBLE);
                printQtyEditText.setText("" + config.printQty);
                printQtyEditText.setFocusable(true);

            }

            ssPrintCode.setCheckedByInit(config.scanPrintCode);
            ssIoMergePack.setCheckedByInit(config.isIoMergePack);
            mSsiForceCombineSku.setCheckedByInit(config.isForceCombine);
            mScanBizCode.setCheckedByInit(config.isScanBizCode);

        }
    }

    private void initView() {
        scanPiciSlide = (SettingSwitchItem) findViewById(R.id.scanPiciSlide);
        autoPrintPackListSlide = (SettingSwitchItem) findViewById(R.id.autoPrintPackListSlide);
        autoPrintBoxSlide = (SettingSwitchItem) findViewById(R.id.autoPrintBoxSlide);
        useBthPrinter = (SettingSwitchItem) findViewById(R.id.switch_blue_print);
        useExistPackSlide = (SettingSwitchItem) findViewById(R.id.useExistPackSlide);
        batchPackSlide = (SettingSwitchItem) findViewById(R.id.batchPackSlide);
        autoSaveSlide = (SettingSwitchItem) findViewById(R.id.autoSaveSlide);
        perPackMaxEditText = (EditText) findViewById(R.id.perPackMaxEditText);
        top_title = (TextView) findViewById(R.id.top_title);
        autoSaveConfirmBtn = (Button) findViewById(R.id.autoSaveConfirmBtn);
        printQtySlide = (SettingSwitchItem) findViewById(R.id.printQtySlide);
        printQtyEditText = (EditText) findViewById(R.id.printQtyEditText);
        printQtyConfirmBtn = (Button) findViewById(R.id.printQtyConfirmBtn);
        ssPrintCode = findViewById(R.id.ss_printer_code);
        ssIoMergePack = findViewById(R.id.ss_io_merge_pack);
        mSsiForceCombineSku = findViewById(R.id.ssi_force_combine_sku);
        mScanBizCode = findViewById(R.id.scan_biz_code);


        // Each confirm button is visible only while its field has focus, so clearing focus after a
        // save also hides the button.
        printQtyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    printQtyConfirmBtn.setVisibility(View.VISIBLE);
                } else {
                    printQtyConfirmBtn.setVisibility(View.GONE);
                }

            }
        });

        perPackMaxEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    autoSaveConfirmBtn.setVisibility(View.VISIBLE);
                } else {
                    autoSaveConfirmBtn.setVisibility(View.GONE);
                }

            }
        });


        scanPiciSlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.scanPici = isChecked;
                saveConfig();
            }
        });


        // Turning auto-print on is refused while getPrinterSet is empty: showSetPrint is called,
        // the switch is reset and false is stored. saveConfig runs in every branch.
        autoPrintPackListSlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {


                if (isChecked) {

                    if (getPrinterSet().size() == 0) {
                        showSetPrint();
                        autoPrintPackListSlide.setCheckedByInit(false);
                        config.autoPrintPackList = false;
                    } else {
                        config.autoPrintPackList = true;
                    }
                } else {
                    config.autoPrintPackList = false;
                }
                saveConfig();
            }
        });

        // Same printer check as the pack-list switch, applied to box auto-print.
        autoPrintBoxSlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if (isChecked) {

                    if (getPrinterSet().size() == 0) {
                        showSetPrint();
                        autoPrintBoxSlide.setCheckedByInit(false);
                        config.autoPrintBox = false;
                    } else {
                        config.autoPrintBox = true;
                    }
                } else {
                    config.autoPrintBox = false;
                }
                saveConfig();
            }
        });

        // Bluetooth printing needs a stored address under "BLUETH_PRINTER_MAC_ADDRESS"; without
        // one the switch is reset and a confirm dialog offers to open the print settings, while
        // cancelling does nothing. Otherwise the choice is also written to "USE_BLUETOOTH_PRINT"
        // through JustSP, outside the config JSON.
        useBthPrinter.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked && StringUtil.isEmpty(mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                    useBthPrinter.setChecked(false);
                    config.useBthPrinter = false;
                    DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            RouterUtil.gotoPrintSetting(ErpToShippingPackSettingActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                } else {
                    JustSP.get().putBoolean("USE_BLUETOOTH_PRINT", isChecked);
                    config.useBthPrinter = isChecked;
                }
                saveConfig();
            }
        });

        // Turning use-existing-pack on clears batch pack and auto save in both config and
        // switches. Turning it off switches IO merge pack off, which pairs with the merge-pack
        // listener switching this one on.
        useExistPackSlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.useExistPack = isChecked;
                if (isChecked) {
                    config.batchPack = false;
                    config.autoSave = false;
                    autoSaveSlide.setChecked(false);
                    batchPackSlide.setChecked(false);
                } else {
                    ssIoMergePack.setChecked(false);
                }
                saveConfig();
            }
        });

        // Turning batch pack on switches auto save and use-existing-pack off; turning it off
        // changes nothing else.
        batchPackSlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.batchPack = isChecked;
                if (isChecked) {
                    autoSaveSlide.setChecked(false);
                    useExistPackSlide.setChecked(false);
                }
                saveConfig();
            }
        });

        // Turning auto save on clears the two other pack modes and opens the limit field, but
        // stores no limit until saveQty accepts one. Turning it off resets perPackMaxQty to zero
        // and hides the field and its button.
        autoSaveSlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.autoSave = isChecked;
                if (isChecked) {
                    useExistPackSlide.setChecked(false);
                    batchPackSlide.setChecked(false);
                    perPackMaxEditText.setVisibility(View.VISIBLE);
                    autoSaveConfirmBtn.setVisibility(View.VISIBLE);
                    perPackMaxEditText.setFocusable(true);
                } else {
                    config.perPackMaxQty = BigDecimal.ZERO;
                    perPackMaxEditText.setVisibility(View.GONE);
                    autoSaveConfirmBtn.setVisibility(View.GONE);
                }
                saveConfig();
            }
        });

        autoSaveConfirmBtn.setOnClickListener(this);

        // Enter saves the limit; returning false leaves the event to the default editor handling.
        perPackMaxEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    saveQty();
                }
                return false;
            }
        });

        // Turning the switch on only opens the field, and nothing is saved until savePrintQty
        // succeeds. Turning it off resets the count to 1 and saves at once.
        printQtySlide.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    printQtyEditText.setVisibility(View.VISIBLE);
                    printQtyConfirmBtn.setVisibility(View.VISIBLE);
                    printQtyEditText.setFocusable(true);
                } else {
                    config.printQty = 1;
                    printQtyEditText.setVisibility(View.GONE);
                    printQtyConfirmBtn.setVisibility(View.GONE);
                    saveConfig();
                }
            }
        });

        printQtyConfirmBtn.setOnClickListener(this);

        printQtyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    savePrintQty();
                }
                return false;
            }
        });
        // Requesting focus on the scroll view keeps it off both EditTexts at start, so their
        // confirm buttons are not shown by the focus listeners.
        findViewById(R.id.scrollView).requestFocus();

        ssPrintCode.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.scanPrintCode = isChecked;
                saveConfig();
            }
        });

        // Merge pack on also switches use-existing-pack on, so merge pack is only kept together
        // with use-existing-pack.
        ssIoMergePack.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.isIoMergePack = isChecked;
                if (isChecked) {
                    useExistPackSlide.setChecked(true);
                }
                saveConfig();
            }
        });
        mSsiForceCombineSku.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.isForceCombine = isChecked;
                saveConfig();
            }
        });

        mScanBizCode.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                config.isScanBizCode = isChecked;
                saveConfig();
            }
        });
    }

    /**
     * The current user ID is stamped into config before serializing, and the whole config is
     * written each time, replacing the previous JSON.
     */
    private void saveConfig() {
        config.uid = mSp.getUserID();
        mSp.putString("ErpToShippingPackSetting", JSON.toJSONString(config));
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Only the final state counts: an option turned on and back off in one visit gives the
        // same JSON, so "change" stays false.
        intent.putExtra("change", !TextUtils.equals(localConfigStr, JSON.toJSONString(config)));
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * Both confirm buttons share this listener and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.autoSaveConfirmBtn) {
            saveQty();

        } else if (id == R.id.printQtyConfirmBtn) {
            savePrintQty();

        }
    }

    /**
     * Accepts only non-empty text that StringUtil.isQty passes, converts it to BigDecimal and
     * saves. On success focus moves to the title and the keyboard is hidden; on failure a toast is
     * shown and the previous limit is kept.
     */
    private void saveQty() {
        if (perPackMaxEditText.getText().toString().length() > 0 && StringUtil.isQty(perPackMaxEditText.getText().toString())) {
            config.perPackMaxQty = DecimalUtil.toBigDecimal(perPackMaxEditText.getText().toString());
            saveConfig();
            showToast("保存成功");
            perPackMaxEditText.clearFocus();
            top_title.requestFocus();
            hideInputSoft(perPackMaxEditText);
        } else {
            showToast("请设置有效的装箱自动保存数量！");
        }
    }

    private void savePrintQty() {
        // Only text that StringUtil.isNumeric accepts and that gives at least 1 is taken. Anything
        // else keeps the previous count.
        if (printQtyEditText.getText().toString().length() > 0 && StringUtil.isNumeric(printQtyEditText.getText().toString())
                && StringUtil.str2int(printQtyEditText.getText().toString()) > 0) {
            // The text is parsed again to store it; e.g. "3" stores 3, which initValue later shows
            // with the switch on, while "1" stores 1 and reopens with the switch off.
            config.printQty = StringUtil.str2int(printQtyEditText.getText().toString());
            saveConfig();
            showToast("保存成功");
            // Clearing focus and focusing the title fires the focus listener, which hides the
            // confirm button.
            printQtyEditText.clearFocus();
            top_title.requestFocus();
            hideInputSoft(printQtyEditText);

        } else {
            showToast("请设置有效的打印份数！");
        }
    }

}
