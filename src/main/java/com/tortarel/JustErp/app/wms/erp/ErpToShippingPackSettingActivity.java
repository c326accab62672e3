/*
 * Edits the shipping-pack options held in one IOConfig and stores them as JSON in the user setting
 * ErpToShippingPackSetting. onCreate binds the views first. initValue then loads the stored JSON
 * and sets each switch and field to match it. The switch listeners and both quantity editors
 * change the shared config, and most of them call saveConfig. saveConfig writes the whole object
 * back and sets an OK result with a change flag for the calling screen. The listeners keep
 * useExistPack, batchPack and autoSave mutually exclusive, and the two auto-print switches can
 * only be turned on while a printer is set.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOConfig;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

public class ErpToShippingPackSettingActivity extends ErpBaseActivity implements View.OnClickListener {
    private SlideSwitch autoPrintBoxSlide;
    private SlideSwitch autoPrintPackListSlide;
    private SlideSwitch useExistPackSlide;
    private SlideSwitch batchPackSlide;
    private SlideSwitch autoSaveSlide;
    private SlideSwitch scanPiciSlide;
    private SlideSwitch printQtySlide;
    private EditText perPackMaxEditText;
    private EditText printQtyEditText;
    private TextView top_title;
    private Button autoSaveConfirmBtn;
    private Button printQtyConfirmBtn;
    /**
     * Holds the defaults when nothing is stored yet. initValue replaces this instance with the
     * parsed one, so listeners must read the field each time rather than keep their own copy.
     */
    private IOConfig config = new IOConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_shipping_pack_setting);
        // initView must run first, because initValue calls setState on the switches and reads the
        // edit texts that initView looks up.
        initView();
        initValue();
    }

    private void initValue() {
        setTitle("发货装箱设置");

        // An empty or missing value leaves every switch in its layout state and keeps config as a
        // new IOConfig.
        String senseSetting = mSp.getJustSetting("ErpToShippingPackSetting");
        if (!StringUtil.isEmpty(senseSetting)) {
            config = JSON.parseObject(senseSetting, IOConfig.class);
            // With no printer configured, both auto-print flags are cleared and saved back at
            // once, so a stored true does not survive once the printers are gone.
            if (getPrinterSet().size() == 0) {
                config.autoPrintBox = false;
                config.autoPrintPackList = false;
                saveConfig();
            }
            // Only true flags are applied here; a false flag leaves its switch in whatever state
            // the layout gave it.
            if (config.scanPici) {
                scanPiciSlide.setState(true, false);
            }
            if (config.autoPrintPackList) {
                autoPrintPackListSlide.setState(true, false);
            }
            if (config.autoPrintBox) {
                autoPrintBoxSlide.setState(true, false);
            }
            if (config.useExistPack) {
                useExistPackSlide.setState(true, false);
            }
            if (config.batchPack) {
                batchPackSlide.setState(true, false);
            }
            if (config.autoSave) {
                autoSaveSlide.setState(true, false);
                perPackMaxEditText.setVisibility(View.VISIBLE);
                // A quantity of 0, which closing autoSaveSlide writes, leaves the field empty
                // instead of showing 0.
                if (config.perPackMaxQty > 0) {
                    perPackMaxEditText.setText("" + config.perPackMaxQty);
                }
                perPackMaxEditText.setFocusable(true);
            }
            // A printQty of 1 means one copy and keeps the switch off. Only 2 or more turns it on;
            // for example, 3 shows the field with 3 in it.
            if (config.printQty > 1) {
                printQtySlide.setState(true, false);
                printQtyEditText.setVisibility(View.VISIBLE);
                printQtyEditText.setText("" + config.printQty);
                printQtyEditText.setFocusable(true);
            }
        }
    }

    private void initView() {
        scanPiciSlide = (SlideSwitch) findViewById(R.id.scanPiciSlide);
        autoPrintPackListSlide = (SlideSwitch) findViewById(R.id.autoPrintPackListSlide);
        autoPrintBoxSlide = (SlideSwitch) findViewById(R.id.autoPrintBoxSlide);
        useExistPackSlide = (SlideSwitch) findViewById(R.id.useExistPackSlide);
        batchPackSlide = (SlideSwitch) findViewById(R.id.batchPackSlide);
        autoSaveSlide = (SlideSwitch) findViewById(R.id.autoSaveSlide);
        perPackMaxEditText = (EditText) findViewById(R.id.perPackMaxEditText);
        top_title = (TextView) findViewById(R.id.top_title);
        autoSaveConfirmBtn = (Button) findViewById(R.id.autoSaveConfirmBtn);
        printQtySlide = (SlideSwitch) findViewById(R.id.printQtySlide);
        printQtyEditText = (EditText) findViewById(R.id.printQtyEditText);
        printQtyConfirmBtn = (Button) findViewById(R.id.printQtyConfirmBtn);

        // Each confirm button is shown while its edit text has focus and hidden when focus leaves
        // it.
        printQtyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    printQtyConfirmBtn.setVisibility(View.VISIBLE);
                } else {
                    printQtyConfirmBtn.setVisibility(View.GONE);
                }
            }
        });

        perPackMaxEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoSaveConfirmBtn.setVisibility(View.VISIBLE);
                } else {
                    autoSaveConfirmBtn.setVisibility(View.GONE);
                }
            }
        });
        scanPiciSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                config.scanPici = true;
                saveConfig();
            }

            @Override
            public void close() {
                config.scanPici = false;
                saveConfig();
            }
        });
        autoPrintPackListSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Without a printer, showSetPrint is called and the switch is pushed back off,
                // leaving the config flag unchanged.
                if (getPrinterSet().size() == 0) {
                    showSetPrint();
                    autoPrintPackListSlide.setState(false, false);
                } else {
                    config.autoPrintPackList = true;
                    saveConfig();
                }
            }

            @Override
            public void close() {
                config.autoPrintPackList = false;
                saveConfig();
            }
        });
        autoPrintBoxSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (getPrinterSet().size() == 0) {
                    showSetPrint();
                    autoPrintBoxSlide.setState(false, false);
                } else {
                    config.autoPrintBox = true;
                    saveConfig();
                }
            }

            @Override
            public void close() {
                config.autoPrintBox = false;
                saveConfig();
            }
        });
        // Turning on useExistPack clears batchPack and autoSave in the config and switches them
        // off. The same pattern in the next two listeners leaves only the switch just opened
        // turned on among the three.
        useExistPackSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                config.useExistPack = true;
                config.batchPack = false;
                config.autoSave = false;
                autoSaveSlide.setState(false);
                batchPackSlide.setState(false);
                saveConfig();
            }

            @Override
            public void close() {
                config.useExistPack = false;
                saveConfig();
            }
        });

        batchPackSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                config.useExistPack = false;
                config.batchPack = true;
                config.autoSave = false;
                autoSaveSlide.setState(false);
                useExistPackSlide.setState(false);
                saveConfig();
            }

            @Override
            public void close() {
                config.batchPack = false;
                saveConfig();
            }
        });

        autoSaveSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // The autoSave flag is only set in memory here. It is written when saveConfig next
                // runs, for example from saveQty after a quantity is confirmed.
                config.autoSave = true;
                config.useExistPack = false;
                config.batchPack = false;
                useExistPackSlide.setState(false);
                batchPackSlide.setState(false);
                perPackMaxEditText.setVisibility(View.VISIBLE);
                autoSaveConfirmBtn.setVisibility(View.VISIBLE);
                perPackMaxEditText.setFocusable(true);
            }

            @Override
            public void close() {
                config.autoSave = false;
                // Closing resets the stored limit to 0, which initValue treats as no limit to
                // show.
                config.perPackMaxQty = 0;
                perPackMaxEditText.setVisibility(View.GONE);
                autoSaveConfirmBtn.setVisibility(View.GONE);
                saveConfig();
            }
        });
        autoSaveConfirmBtn.setOnClickListener(this);
        perPackMaxEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    saveQty();
                }
                // Returning false leaves the editor action unconsumed, so the default handling of
                // the key still runs.
                return false;
            }
        });

        printQtySlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Opening only reveals the field; printQty stays as it is until savePrintQty
                // stores a value.
                printQtyEditText.setVisibility(View.VISIBLE);
                printQtyConfirmBtn.setVisibility(View.VISIBLE);
                printQtyEditText.setFocusable(true);
            }

            @Override
            public void close() {
                // Closing falls back to one copy, which initValue reads as the switch being off.
                config.printQty = 1;
                printQtyEditText.setVisibility(View.GONE);
                printQtyConfirmBtn.setVisibility(View.GONE);
                saveConfig();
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

        // Focus goes to the scroll view so that neither edit text starts with focus and shows its
        // confirm button through the focus listeners.
        findViewById(R.id.scrollView).requestFocus();
    }

    /**
     * Stamps the current user id and stores the whole config as JSON under the key that initValue
     * reads. It also sets RESULT_OK with change=true on every call, so the caller can tell that
     * settings were changed.
     */
    private void saveConfig() {
        config.uid = mSp.getUserID();
        mSp.addJustSetting("ErpToShippingPackSetting", JSON.toJSONString(config));
        Intent intent = new Intent();
        intent.putExtra("change", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // Both confirm buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.autoSaveConfirmBtn:
                saveQty();
                break;
            case R.id.printQtyConfirmBtn:
                savePrintQty();
                break;
        }
    }

    private void saveQty() {
        // The text must be non-empty and pass StringUtil.isNumeric before str2int converts it. No
        // minimum is checked here, so a saved 0 is stored as is and later left out of the field by
        // initValue.
        if (perPackMaxEditText.getText().toString().length() > 0 && StringUtil.isNumeric(perPackMaxEditText.getText().toString())) {
            config.perPackMaxQty = StringUtil.str2int(perPackMaxEditText.getText().toString());
            saveConfig();
            showToast("保存成功");
            // After a save, focus moves to the title and the keyboard is hidden. The field losing
            // focus also hides the confirm button through its focus listener.
            perPackMaxEditText.clearFocus();
            top_title.requestFocus();
            hideInputSoft(perPackMaxEditText);
        } else {
            showToast("请设置有效的装箱自动保存数量！");
        }
    }

    /**
     * Same rules as saveQty, applied to the number of copies to print, which must also be at least 1.
     */
    private void savePrintQty() {
        // Example: "0" passes the numeric check but fails the greater-than-zero test and shows the
        // error toast. "2" is stored, and the print switch is turned on at the next load.
        if (printQtyEditText.getText().toString().length() > 0 && StringUtil.isNumeric(printQtyEditText.getText().toString())
                && StringUtil.str2int(printQtyEditText.getText().toString()) > 0) {
            config.printQty = StringUtil.str2int(printQtyEditText.getText().toString());
            saveConfig();
            showToast("保存成功");
            printQtyEditText.clearFocus();
            top_title.requestFocus();
            hideInputSoft(printQtyEditText);
        } else {
            showToast("请设置有效的打印份数！");
        }
    }
}
