/*
 * Lists paired Bluetooth devices so the user can pick a printer, and stores that choice and a
 * one-to-one printing flag in mSp. init builds the list and restores both saved values. onResume
 * either asks once for Bluetooth to be turned on, or schedules initBlueTh 500 ms later through
 * mHandler. initBlueTh adds each paired device once, keyed by MAC in data, marks the saved printer
 * as selected, then starts discovery. Tapping a row clears all selections, saves that row's MAC
 * and redraws; onDestroy drops pending callbacks and stops a running discovery.
 */
package com.tortarel.JustErp.app.about;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
* 蓝牙打印机设置列表
*/

public class JstBlueThPrinterActivity extends AboutBaseActivity {
    private TextView titleTxt;                                          //标题

    private View backBtn;                                               //返回按钮

    private CheckBox mCheckBox;                                         //勾选是否一对一打印

    private RecyclerView mListView;                                     //菜单列表
    private BaseRecyclerAdapter<NavInfo> menuAdapter;
    private List<NavInfo> menuList = new ArrayList<>();                 //菜单列表源

    private BluetoothAdapter mBluetoothAdapter;                         //蓝牙适配器
    private String printerMacAddress;                                   //选择打印机MAC地址
    /**
     * Limits the system enable request to one per activity instance, even though onResume runs
     * again after that request closes.
     */
    private boolean enablePromptShown;                                  //是否已弹出打开蓝牙提示
    /**
     * Runs the delayed listing; its queue is emptied in onDestroy so initBlueTh cannot run after
     * teardown.
     */
    private Handler mHandler = new Handler();
    /**
     * Maps MAC address to device name for devices already listed; used to skip repeats, since
     * initBlueTh runs on each resume.
     */
    private Map<String, String> data = new HashMap<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blueth_result_list);
        init();
    }

    private void init() {
        mListView = (RecyclerView) findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mCheckBox = (CheckBox) findViewById(R.id.phone_blueth_checkBox);
        backBtn.setOnClickListener(btnClick);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Stored as the string true or false, not a boolean; init reads it back with
                    // the same string comparison.
                    mSp.putString("BLUETH_PRINTER_ONE_TO_ONE","true");

                }else {
                    mSp.putString("BLUETH_PRINTER_ONE_TO_ONE","false");
                }
            }
        });

        menuAdapter = new BaseRecyclerAdapter<NavInfo>(JstBlueThPrinterActivity.this, R.layout.layout_erp_setting_item) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, final NavInfo item) {
                holder.setText(R.id.menu_item_name, item.getText());
                holder.setText(R.id.menu_item_detail_info, item.getValue());
                holder.setVisibility(R.id.floor_right_more, View.GONE);
                // Only the selected row shows the tick image.
                holder.setVisibility(R.id.floor_right_select_img, item.isSelected()?View.VISIBLE:View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: every item is cleared before the tapped one is marked.
                        for (NavInfo navInfo : menuList) {
                            navInfo.setSelected(false);
                        }
                        NavInfo buyedLabInfo = menuList.get(position);
                        // Saves the choice at once, with no confirm step; the next init reads it
                        // back into printerMacAddress.
                        mSp.putString("BLUETH_PRINTER_MAC_ADDRESS", buyedLabInfo.getValue());
                        buyedLabInfo.setSelected(true);
                        menuAdapter.clearAndAddList(menuList);
                    }
                });
            }
        };
        mListView.setAdapter(menuAdapter);
        titleTxt.setText("选择蓝牙打印机2");
        // Read once here; initBlueTh compares each paired address against it to mark the saved
        // printer.
        printerMacAddress = mSp.getString("BLUETH_PRINTER_MAC_ADDRESS");
        if (mSp.getString("BLUETH_PRINTER_ONE_TO_ONE").equals("true")) {
            mCheckBox.setChecked(true);
        }else {
            mCheckBox.setChecked(false);
        }
    }

    private void searchBth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A discovery still running when the screen closes is cancelled in onDestroy.
        mBluetoothAdapter.startDiscovery();
    }


    private void initBlueTh() {
        // 设备不支持蓝牙时无已配对设备可列出
        if (mBluetoothAdapter == null) {
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String bluetoothMacAddress = device.getAddress();
                // Skips devices already listed; e.g. a second onResume with the same two paired
                // devices adds nothing.
                if (data.containsKey(bluetoothMacAddress)) {
                    continue;
                }
                NavInfo navInfo = new NavInfo();
                navInfo.setText(device.getName());
                navInfo.setValue(bluetoothMacAddress);
                // The selection comes from the MAC saved earlier, so the stored printer appears
                // ticked on entry.
                if (bluetoothMacAddress.equals(printerMacAddress)) {
                    navInfo.setSelected(true);
                }
                data.put(bluetoothMacAddress, device.getName());
                menuList.add(navInfo);
            }
            // Redraws once after the loop, with the whole list.
            menuAdapter.clearAndAddList(menuList);
            searchBth();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume; null means the device has no Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the system enable prompt is shown once. Listing waits for the next
        // onResume after the user returns.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            if (!enablePromptShown) {
                enablePromptShown = true;
                //弹出对话框提示用户是后打开
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enabler);
            }
        } else {
            // Also reached when the adapter is null; initBlueTh then returns at once after the
            // delay.
            showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // The 500 ms callback is removed by onDestroy if it is still pending.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    initBlueTh();
                }
            }, 500);
        }

    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backBtn) {
                finish();
                // Called after finish so the screen closes with the slide-out animation.
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };
}
