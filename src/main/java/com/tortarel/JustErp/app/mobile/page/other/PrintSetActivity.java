/*
 * Screen for choosing how to print: over the network by IP and port, or over Bluetooth by picking
 * a paired device. The mode is stored as the "printType" setting ("0" for network, "1" for
 * Bluetooth) and decides which inputs are visible. In Bluetooth mode, every resume checks that the
 * adapter is on, asks once to enable it, and otherwise lists bonded devices. Tapping a device
 * saves its MAC immediately. The network fields, model choice and final save go through
 * PrintSetController, which loads the stored config after the views are built.
 */
package com.tortarel.JustErp.app.mobile.page.other;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.other.model.PrintConfigModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintSetActivity extends MobileBaseActivity implements View.OnClickListener {

    private MPopWindow printStyleWindow;
    private TextView printStyleText;
    private EditText ipEdit;
    private EditText edPort;
    private Button mBtnSave;
    private PrintSetController printSetController;
    private PrintConfigModel mPrintConfigModel;
    private PrintConfigModel.PrintTypeModel choicePrintTypeModel;
    private TextView mTvChoicePrintType;

    private ListView mListView;//蓝牙连接名称
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True means network printing; set from the stored "printType" and changed by the popup
     * buttons.
     */
    private boolean isWangkou = true;
    /**
     * Ensures the enable-Bluetooth request is launched only once. Because onResume calls showBlue
     * again after that request returns, a user who declines would otherwise be prompted in a loop.
     */
    private boolean blueEnableAsked = false;

    /**
     * Maps device address to name for rows already listed, so repeated scans on each resume do not
     * add duplicate rows.
     */
    private Map<String, String> data = new HashMap<String, String>();
    private List<NavInfo> menuList = new ArrayList<NavInfo>();
    private ErpSettingAdapter menuAdapter;
    private String printerMacAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_set);
        initCompose();
        // Runs after initCompose because the controller is created there.
        printSetController.getPrintConfig();
    }

    private void initCompose() {
        initTitleLayout("打印设置");
        // The saved MAC, read once here, preselects the matching device row when paired devices
        // are listed.
        printerMacAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
        mListView = (ListView) findViewById(R.id.listview);
        menuAdapter = new ErpSettingAdapter(this, menuList);
        mListView.setAdapter(menuAdapter);

        mTvChoicePrintType = (TextView) findViewById(R.id.tv_choice_printType);
        findViewById(R.id.layout_model).setOnClickListener(this);
        findViewById(R.id.layout_print_style).setOnClickListener(this);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        printStyleText = (TextView) findViewById(R.id.text_style_print);
        ipEdit = (EditText) findViewById(R.id.ed_ip);
        edPort = (EditText) findViewById(R.id.ed_port);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every row before marking the tapped one, so only one device is selected
                // at a time.
                for(NavInfo menu:menuList){
                    menu.setSelected(false);
                }
                NavInfo menu=menuList.get(position);
                // The choice is persisted on tap, independent of the save button.
                mSp.addJustSetting("BLUETH_PRINTER_MAC_ADDRESS",menu.getValue());
                menu.setSelected(true);
                menuAdapter.changeListData(menuList);
            }
        });
        // Must exist before onCreate calls getPrintConfig and before any click reaches onClick.
        printSetController = new PrintSetController(this, ipEdit, edPort, mTvChoicePrintType);
        initViewData();
    }

    private void initViewData(){
        // Any stored value other than "0" is treated as Bluetooth.
        isWangkou = mSp.getJustSetting("printType").equals("0");
        String wangkou = isWangkou ? "网口打印" : "蓝牙打印";
        printStyleText.setText(wangkou);


        // Only Bluetooth mode changes visibility here; network mode keeps the layout's defaults.
        if (!isWangkou) {
            View ipEditParent = (View) ipEdit.getParent();
            View edPortParent = (View) edPort.getParent();
            ipEditParent.setVisibility(View.GONE);
            edPortParent.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isWangkou){
            showBlue();
        }
    }
    private void showBlue() {
        // 初始化 Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 设备不支持蓝牙
        if (mBluetoothAdapter == null) {
            // Without an adapter, nothing is listed and the device list stays empty.
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // 如果蓝牙未打开，则请求打开
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            if (!blueEnableAsked) {
                blueEnableAsked = true;
                startActivity(intent);
            }

        } else {
            // Once Bluetooth is on, the flag is reset so a later switch-off can prompt again.
            blueEnableAsked = false;
            showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
            // Reading bonded devices is deferred by 500 ms, using a Handler on the current (UI)
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBlueTh();
                }
            }, 500);
        }
    }

    private void initBlueTh() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // 显示已配对设备
        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {
                String adress=device.getAddress();
                if(data.containsKey(adress)){
                    continue;
                }
                NavInfo menu = new NavInfo();
                menu.setText(device.getName());
                menu.setValue(adress);
                if (adress.equals(printerMacAddress)) {
                    menu.setSelected(true);
                }
                data.put(adress, device.getName());
                menuList.add(menu);
            }
            menuAdapter.changeListData(menuList);
        }
    }

    @Override
    public void onClick(View v) {

        // The parent rows are looked up on every click but are used only by the network and
        // Bluetooth branches.
        View ipEditParent = (View) ipEdit.getParent();
        View edPortParent = (View) edPort.getParent();
        int mId = v.getId();
        if (mId == R.id.layout_model) {
            printSetController.showChoicePrintTypeDialog();

        } else if (mId == R.id.layout_print_style) {
            showPrintStyleWindow();

        } else if (mId == R.id.btn_wangkou) {
            printStyleText.setText("网口打印");
            printStyleWindow.dismiss();
            isWangkou = true;
            ipEditParent.setVisibility(View.VISIBLE);
            edPortParent.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            // The mode is saved as soon as it is picked, before the save button is pressed.
            mSp.addJustSetting("printType", "0");

        } else if (mId == R.id.btn_blue) {
            printStyleText.setText("蓝牙打印");
            printStyleWindow.dismiss();
            isWangkou = false;
            ipEditParent.setVisibility(View.GONE);
            edPortParent.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSp.addJustSetting("printType", "1");
            // Reset so choosing Bluetooth again can re-prompt to enable it even after an earlier
            // request.
            blueEnableAsked = false;
            showBlue();

        } else if (mId == R.id.btn_cancel) {
            printStyleWindow.dismiss();

        } else if (mId == R.id.btn_save) {
            // The controller builds the parameters from the current mode; a null result means
            // nothing is saved.
            List<Object> printParameter = printSetController.getPrintParameter(isWangkou);
            if (printParameter != null) {
                printSetController.savePrintConfig(printParameter);
            }
        }
    }

    private void showPrintStyleWindow() {
        // The popup is built lazily on first use, and its three buttons route back to this
        // onClick.
        if (printStyleWindow == null) {
            View layout = getLayoutInflater().inflate(
                    R.layout.popu_printstyle, null);
            printStyleWindow = new MPopWindow(layout, this);
            layout.findViewById(R.id.btn_wangkou).setOnClickListener(this);
            layout.findViewById(R.id.btn_blue).setOnClickListener(this);
            layout.findViewById(R.id.btn_cancel).setOnClickListener(this);
        }
        printStyleWindow.showPop();
    }

    /**
     * Starts this screen from any BaseActivity.
     */
    public static void open(BaseActivity context) {
        Intent intent = new Intent();
        intent.setClass(context, PrintSetActivity.class);
        context.startActivity(intent);
    }
}
