/*
 * Lets the user choose how receipts are printed and set up that printer, keeping the choice in
 * JustSP under "printType" as "0" (network), "1" or "2" (Bluetooth modes). Mode "0" shows IP and
 * port fields plus page size. Any other value shows a list of paired Bluetooth devices, and
 * tapping a device stores its address under BLUETH_PRINTER_MAC_ADDRESS at once. A popup offers the
 * three modes, and every click, including those from popup buttons, goes through the single
 * onClick, which tells views apart by identity. PrintSetController loads the saved settings after
 * the views exist and saves them on Save, except in mode "2".
 */
package com.tortarel.JustErp.app.mobile.page.other.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.other.ErpSettingAdapter;
import com.tortarel.JustErp.app.mobile.page.other.PrintSetController;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintSetActivity extends MobileBaseActivity implements View.OnClickListener {

    private ListView mListView;
    private ErpSettingAdapter menuAdapter;
    private Button mBtnSave;
    private View mLayoutIpPort;
    private View mBthDeviceLayout;
    /**
     * Holds "0" only until onResume calls updatePrintType, which reads the stored mode.
     */
    private String mPrintType = "0";
    private TextView mPrintTypeTV;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Keyed by device address and used only to skip devices already in menuList, since the scan
     * runs again on every resume and every Bluetooth mode pick.
     */
    private Map<String, String> mBthList = new HashMap<String, String>();
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    private View mPrintTemplateSetting;
    private MPopWindow printStyleWindow;
    private View mLayoutPrintType;
    private View mPopNetBtn;
    private View mPopBthBtn;
    private View mPopBtnNewBtn;
    private EditText ipEdit, edPort;
    /**
     * Read once at creation and used to pre-select the matching device when the list fills; a
     * later tap writes the store but does not change this field.
     */
    private String mLocalBthAddress;
    private TextView mPageSizeTV;
    private PrintSetController printSetController;
    private View mLayoutPageSize;
    /**
     * Set when the enable-Bluetooth request starts and read then cleared in onResume.
     */
    private boolean mBthEnableRequested;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_set);
        initCompose();
        // Must follow initCompose, because the controller is only created at its end.
        printSetController.getPrintConfig();
    }

    private void initCompose() {
        initTitleLayout("打印设置");
        mPrintTemplateSetting = findViewById(R.id.print_template_setting);
        mPrintTemplateSetting.setOnClickListener(this);
        mLayoutPrintType = findViewById(R.id.layout_print_style);
        mLayoutPrintType.setOnClickListener(this);
        mPrintTypeTV = (TextView) findViewById(R.id.text_style_print);
        mLayoutPageSize = findViewById(R.id.layout_page_size);
        mLayoutPageSize.setOnClickListener(this);
        mPageSizeTV = (TextView) findViewById(R.id.page_size_tv);
        mLayoutIpPort = findViewById(R.id.layout_ipport);
        ipEdit = (EditText) findViewById(R.id.ed_ip);
        edPort = (EditText) findViewById(R.id.ed_port);
        mBthDeviceLayout = findViewById(R.id.bth_layout);
        mListView = (ListView) findViewById(R.id.listview);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        mLocalBthAddress = JustSP.get().getString("BLUETH_PRINTER_MAC_ADDRESS");
        menuAdapter = new ErpSettingAdapter(this, menuList);
        mListView.setAdapter(menuAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
                // Clearing every row first and then marking the tapped one leaves exactly one row
                // selected.
                for (NavInfo info : menuList) {
                    info.setSelected(false);
                }
                NavInfo info = menuList.get(postion);
                // The address is saved on tap, before Save is pressed.
                JustSP.get().putString("BLUETH_PRINTER_MAC_ADDRESS", info.getValue());
                info.setSelected(true);
                menuAdapter.changeListData(menuList);
            }
        });

        // Built last, because it receives the IP, port and page-size views found above.
        printSetController = new PrintSetController(this, ipEdit, edPort, mPageSizeTV);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs first so mPrintType holds the stored mode before the Bluetooth check below.
        updatePrintType();
        // Also runs when coming back from the system's enable-Bluetooth request, so the list fills
        // once Bluetooth is on. If the request was declined, it is not shown again here.
        boolean declined = mBthEnableRequested && mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled();
        mBthEnableRequested = false;
        // In network mode there is no Bluetooth scan.
        if (!TextUtils.equals("0", mPrintType) && !declined) {
            showBlue();
        }
    }

    private void updatePrintType() {
        // A mode button in the popup ends here, so the popup closes once the mode is applied.
        if (printStyleWindow != null) {
            printStyleWindow.dismiss();
        }
        mPrintType = JustSP.get().getPrintType();
        switch (mPrintType) {
            case "0":
                mPrintTypeTV.setText("网口打印");

                mLayoutPageSize.setVisibility(View.VISIBLE);
                mPrintTemplateSetting.setVisibility(View.GONE);
                break;
            case "1":
                mPrintTypeTV.setText("蓝牙打印");

                mLayoutPageSize.setVisibility(View.VISIBLE);
                mPrintTemplateSetting.setVisibility(View.GONE);
                break;
            case "2":
                mPrintTypeTV.setText("蓝牙打印(新)");

                mLayoutPageSize.setVisibility(View.GONE);
                mPrintTemplateSetting.setVisibility(View.VISIBLE);
                break;
            // An unknown value changes only the label; page size and template rows keep their last
            // visibility.
            default:
                mPrintTypeTV.setText("选择打印方式");
                break;
        }

        // Everything except "0", including unknown values, shows the device list instead of IP and
        // port.
        if (!TextUtils.equals("0", mPrintType)) {
            mBthDeviceLayout.setVisibility(View.VISIBLE);
            mLayoutIpPort.setVisibility(View.GONE);
        } else {
            mBthDeviceLayout.setVisibility(View.GONE);
            mLayoutIpPort.setVisibility(View.VISIBLE);
        }
    }

    private void showBlue() {
        // Fetched again on each call, so mBluetoothAdapter stays null until the first scan, and
        // onResume's declined check is false before that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 为空代表设备不支持蓝牙功能
        if (mBluetoothAdapter == null) {
            return;
        }
        // When Bluetooth is off, the list is not filled now. onResume calls this again after the
        // request returns, unless Bluetooth is still off.
        if (!mBluetoothAdapter.isEnabled()) {
            mBthEnableRequested = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        } else {
            showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // initBlueTh runs 500 ms later on the main thread, through the decor view's handler.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBlueTh();
                }
            }, 500);
        }
    }

    private void initBlueTh() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // 遍历出设备列表名称
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String address = device.getAddress();
                if (mBthList.containsKey(address)) {
                    continue;
                }
                NavInfo navInfo = new NavInfo();
                navInfo.setText(device.getName());
                navInfo.setValue(address);
                // Comparing from the device's address keeps this false, without an exception, when
                // no address was stored.
                if (address.equals(mLocalBthAddress)) {
                    navInfo.setSelected(true);
                }
                mBthList.put(address, device.getName());
                menuList.add(navInfo);
            }
            menuAdapter.changeListData(menuList);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Popup buttons are null until the popup is first built; v is never null, so those checks
        // cannot match early.
        if (v == mPrintTemplateSetting) {
            RouterUtil.startActivity(this, "/app/print/qrcodeTemplate");
            return;
        }

        if (v == mLayoutPrintType) {
            showPrintStyleWindow();
            return;
        }

        if (v == mLayoutPageSize) {
            printSetController.showChoicePrintTypeDialog();
            return;
        }

        if (v == mPopNetBtn) {
            JustSP.get().putString("printType", "0");
            updatePrintType();
            return;
        }

        // showBlue does not read mPrintType, so it can run before updatePrintType, which then
        // closes the popup.
        if (v == mPopBthBtn) {
            JustSP.get().putString("printType", "1");
            showBlue();
            updatePrintType();
            return;
        }

        if (v == mPopBtnNewBtn) {
            JustSP.get().putString("printType", "2");
            showBlue();
            updatePrintType();
            return;
        }

        // The cancel button is matched by id because it is not kept in a field.
        if (id == R.id.btn_cancel) {
            printStyleWindow.dismiss();
            return;
        }

        if (v == mBtnSave) {
            // Mode "2" saves nothing through the controller; the device address was already stored
            // when tapped.
            if (TextUtils.equals("2", mPrintType)) {
                showToast("打印信息保存成功");
                finish();
            } else {
                // The flag tells the controller whether network mode is active; a null list skips
                // saving.
                List<Object> paramList = printSetController.getPrintParameter(TextUtils.equals("0", mPrintType));
                if (paramList != null) {
                    printSetController.savePrintConfig(paramList);
                }
            }
            return;
        }
    }


    private void showPrintStyleWindow() {
        // The popup and its buttons are built once and reused on later opens.
        if (printStyleWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_printstyle, null);
            printStyleWindow = new MPopWindow(view, this);
            mPopNetBtn = view.findViewById(R.id.btn_wangkou);
            mPopNetBtn.setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            mPopBthBtn = view.findViewById(R.id.btn_blue);
            mPopBthBtn.setOnClickListener(this);
            mPopBtnNewBtn = view.findViewById(R.id.btn_blue_new);
            mPopBtnNewBtn.setVisibility(View.VISIBLE);
            mPopBtnNewBtn.setOnClickListener(this);
        }
        printStyleWindow.showPop();
    }
}
