/*
 * Settings screen for box-label printing. Three option pickers set the print mode, label model and
 * brand text. Choosing network printing shows the ip and port fields; choosing Bluetooth shows a
 * list of bonded devices. The mode is saved in mSp as "printType", and tapping a device saves its
 * MAC address as "BLUETH_PRINTER_MAC_ADDRESS". That saved address preselects the matching device
 * when the list is filled. Each picker is built on first use and then reused.
 */
package com.tortarel.JustErp.app.wms.erp.printset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class PrintXMSettingActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * The mode picker compares the chosen item with the first entry, so that string decides
     * network mode.
     */
    private static final String[] printStyleArray = new String[]{"网口打印", "蓝牙打印"};
    private static final String[] modelArray = new String[]{"箱唛7.5x5", "箱唛4x6"};
    private static final String[] brandlArray = new String[]{"佳博", "斑马"};
    private OptionPicker printStylePicker = null;
    private OptionPicker modelPicker = null;
    private OptionPicker brandPicker = null;

    private TextView printStyleText;
    private TextView modelText;
    private TextView brandText;

    private RelativeLayout previewLayout;
    private ListView mListView;
    private ErpSettingAdapter menuAdapter;
    private EditText ipEdit;
    private EditText edPort;

    private BluetoothAdapter mBluetoothAdapter;


    /**
     * Read once at creation; it only marks the saved device as selected when the list is filled.
     */
    private String printerMacAddress;
    /**
     * MAC address to device name for devices already listed, so repeated Bluetooth scans add each
     * device once.
     */
    private Map<String, String> data = new HashMap<>();

    private List<NavInfo> menuList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_print_xmsetting);

        initComponse();
        initListener();
    }

    /**
     * 页面组件控件
     */
    private void initComponse() {
        this.setTitle("打印箱唛设置");

        printStyleText = (TextView) this.findViewById(R.id.text_style_print);
        modelText = (TextView) this.findViewById(R.id.tv_choice_printType);
        brandText = (TextView) this.findViewById(R.id.tv_choice_brand);
        previewLayout = (RelativeLayout) this.findViewById(R.id.layout_preview);
        mListView = (ListView) this.findViewById(R.id.listview);
        ipEdit = (EditText) this.findViewById(R.id.ed_ip);
        edPort = (EditText) this.findViewById(R.id.ed_port);

        printerMacAddress = mSp.getString("BLUETH_PRINTER_MAC_ADDRESS");

        menuAdapter = new ErpSettingAdapter(this, menuList);
        mListView.setAdapter(menuAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All rows are cleared first so only the tapped device stays selected.
                for (NavInfo item : menuList) {
                    item.setSelected(false);
                }
                NavInfo currentNav = menuList.get(position);
                // The row value is the device's MAC address, saved at once without a separate
                // confirm.
                mSp.putString("BLUETH_PRINTER_MAC_ADDRESS", currentNav.getValue());
                currentNav.setSelected(true);
                menuAdapter.changeListData(menuList);
            }
        });
    }

    private void initListener() {
        this.findViewById(R.id.layout_brand).setOnClickListener(PrintXMSettingActivity.this);
        this.findViewById(R.id.layout_model).setOnClickListener(PrintXMSettingActivity.this);
        this.findViewById(R.id.layout_print_style).setOnClickListener(PrintXMSettingActivity.this);
        this.findViewById(R.id.btn_preview).setOnClickListener(PrintXMSettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_brand) {
            showBrandPicker();
        } else if (id == R.id.layout_model) {
            showModelPicker();
        } else if (id == R.id.layout_print_style) {
            showPrintStylePicker();
        } else if (id == R.id.btn_preview) {
            startActivity(new Intent(PrintXMSettingActivity.this, PreviewActivity.class));
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    private void showPrintStylePicker() {
        if (printStylePicker == null) {
            printStylePicker = new OptionPicker(this, printStyleArray);
            // Every picker opens with its second entry highlighted, whatever was picked before.
            printStylePicker.setOffset(2);
            printStylePicker.setSelectedIndex(1);
            printStylePicker.setTextSize(16);
            printStylePicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    printStyleText.setText(item);

                    // The parent views are toggled so each field's whole row hides or shows with
                    // it.
                    View ipLayout = (View) ipEdit.getParent();
                    View portLayout = (View) edPort.getParent();
                    if (item.equals("网口打印")) {
                        ipLayout.setVisibility(View.VISIBLE);
                        portLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        // "0" marks network printing and "1" Bluetooth.
                        mSp.putString("printType", "0");
                    } else {
                        ipLayout.setVisibility(View.GONE);
                        portLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mSp.putString("printType", "1");
                        showBlue();
                    }
                }
            });
        }
        printStylePicker.show();
    }

    private void showModelPicker() {
        if (modelPicker == null) {
            modelPicker = new OptionPicker(this, modelArray);
            modelPicker.setOffset(2);
            modelPicker.setSelectedIndex(1);
            modelPicker.setTextSize(16);
            modelPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    modelText.setText(item);
                    // The preview area appears once a model is picked and then stays visible.
                    if (previewLayout.getVisibility() == View.GONE) {
                        previewLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        modelPicker.show();
    }

    private void showBrandPicker() {
        if (brandPicker == null) {
            brandPicker = new OptionPicker(this, brandlArray);
            brandPicker.setOffset(2);
            brandPicker.setSelectedIndex(1);
            brandPicker.setTextSize(16);
            brandPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    brandText.setText(item);
                }
            });
        }
        brandPicker.show();
    }

    /**
     * 显示蓝牙列表
     */
    private void showBlue() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, the system is asked to enable it and the list is not filled;
        // Bluetooth must be picked again afterwards.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableIntent);
        } else {
            showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // Bonded devices are read after a 500 ms delay on the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    initBlueTh();
                }
            }, 500);
        }
    }

    private void initBlueTh() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // The adapter is refreshed only when at least one bonded device exists.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getAddress();
                // Skips devices already listed by an earlier scan.
                if (data.containsKey(deviceName)) {
                    continue;
                }
                NavInfo nav = new NavInfo();
                nav.setText(device.getName());
                nav.setValue(deviceName);
                if (deviceName.equals(printerMacAddress)) {
                    nav.setSelected(true);
                }
                data.put(deviceName, device.getName());
                menuList.add(nav);
            }
            menuAdapter.changeListData(menuList);
        }
    }
}
