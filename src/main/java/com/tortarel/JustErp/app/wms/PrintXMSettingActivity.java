/*
 * Lets the user set up carton-label printing. Three OptionPickers choose the print style, label
 * model and brand. The style choice stores a printType setting ("0" or "1") and switches between
 * the IP/port rows and a list of paired Bluetooth devices. Tapping a device row stores its address
 * under BLUETH_PRINTER_MAC_ADDRESS. The address already stored, read once in initComponse, marks
 * the matching row as selected when the list is filled. Devices are loaded only after a
 * non-network style is picked with Bluetooth enabled, 500 ms after the pick, and settings go
 * through mSp.
 */
package com.tortarel.JustErp.app.wms;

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

import com.tortarel.JustErp.app.wms.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrintXMSettingActivity extends  ErpBaseActivity implements   View.OnClickListener{
	private TextView printStyleText,modelText,brandText;

	private EditText ipEdit,edPort;
	private RelativeLayout previewLayout;
	/**
	 * The style listener compares the picked text with the same literal as the first entry here,
	 * so any other entry, including the second, means Bluetooth mode.
	 */
	private static final String[] printStyleArray = {"网口打印","蓝牙打印"};
	private static final String[] modelArray = {"箱唛7.5x5","箱唛4x6"};
	private static final String[] brandlArray = {"佳博","斑马"};
    private OptionPicker printStylePicker = null,modelPicker = null,brandPicker = null;
	private ListView mListView;
	/**
	 * Keyed by device address, it records which bonded devices already have a row in menuList, so
	 * repeated lookups in the same activity do not add the same device twice.
	 */
	private Map<String,String> data = new HashMap<String,String>();
	private List<NavInfo> menuList =new ArrayList<NavInfo>();
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Loaded once at creation and not updated when a row is tapped, so it only decides which rows
	 * start selected when they are first added.
	 */
	private String printerMacAddress;
	private ErpSettingAdapter menuAdapter;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_xmsetting);
		initComponse();
		initListener();
	}
	private void initComponse(){
		setTitle("打印箱唛设置");
		printStyleText=(TextView)findViewById(R.id.text_style_print);
		modelText=(TextView)findViewById(R.id.tv_choice_printType);
		brandText=(TextView)findViewById(R.id.tv_choice_brand);
		previewLayout=(RelativeLayout)findViewById(R.id.layout_preview);
		mListView=(ListView)findViewById(R.id.listview);
		ipEdit=(EditText)findViewById(R.id.ed_ip);
		edPort=(EditText)findViewById(R.id.ed_port);
		// Read before the list is filled so initBlueTh can preselect the previously chosen
		// printer.
		printerMacAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
		menuAdapter = new ErpSettingAdapter(this, menuList);
		mListView.setAdapter(menuAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clearing every row first keeps a single row selected; the tapped row's value,
				// its device address, is saved before the adapter redraws.
				for (NavInfo navInfo : menuList) {
					navInfo.setSelected(false);
				}
				NavInfo navinfo = menuList.get(position);
				mSp.addJustSetting("BLUETH_PRINTER_MAC_ADDRESS",navinfo.getValue());
				navinfo.setSelected(true);
				menuAdapter.changeListData(menuList);
			}
		});

	}
	private void initListener(){
		findViewById(R.id.layout_brand).setOnClickListener(this);
		findViewById(R.id.layout_model).setOnClickListener(this);
		findViewById(R.id.layout_print_style).setOnClickListener(this);
		findViewById(R.id.btn_preview).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_brand:
			showBrandPicker();
			break;
		case R.id.layout_model:
			showModelPicker();
			break;
		case R.id.layout_print_style:
			showPrintStylePicker();
			break;
		case R.id.btn_preview:
			// overridePendingTransition is called right after startActivity so the slide animation
			// applies to that transition.
			Intent intent = new Intent(this,PreviewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			break;
		}
	}

	private void showPrintStylePicker(){
		// The picker is built once and reused, so its listener is registered a single time and
		// later taps only show it again; setSelectedIndex(1) starts the wheel on the second
		// option.
		if(printStylePicker==null){
			printStylePicker = new OptionPicker(this, printStyleArray);
			printStylePicker.setOffset(2);
			printStylePicker.setSelectedIndex(1);
			printStylePicker.setTextSize(16);
			printStylePicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
				@Override
				public void onOptionPicked(int position, String option) {
					printStyleText.setText(option);
					View ipParent=(View)ipEdit.getParent();
					View portParent=(View)edPort.getParent();
					// Network mode shows the parent rows of the IP and port fields, hides the
					// device list and stores printType "0". Any other option hides those rows,
					// shows the list, stores "1" and starts the Bluetooth lookup.
					if(option.equals("网口打印")){
						ipParent.setVisibility(View.VISIBLE);
						portParent.setVisibility(View.VISIBLE);

						mListView.setVisibility(View.GONE);
						mSp.addJustSetting("printType", "0");
					}else{
						ipParent.setVisibility(View.GONE);
						portParent.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						mSp.addJustSetting("printType", "1");
						showBlue();
					}
				}
			});
		}
		printStylePicker.show();
	}
	private void showModelPicker(){
		if(modelPicker==null){
			modelPicker = new OptionPicker(this, modelArray);
			modelPicker.setOffset(2);
			modelPicker.setSelectedIndex(1);
			modelPicker.setTextSize(16);
			modelPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
				@Override
				public void onOptionPicked(int position, String option) {
					modelText.setText(option);
					// The preview section stays hidden until a label model is chosen, and nothing
					// here hides it again.
					if(previewLayout.getVisibility()==View.GONE){
						previewLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		modelPicker.show();
	}
	private void showBrandPicker(){
		if(brandPicker==null){
			brandPicker = new OptionPicker(this, brandlArray);
			brandPicker.setOffset(2);
			brandPicker.setSelectedIndex(1);
			brandPicker.setTextSize(16);
			brandPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
				@Override
				public void onOptionPicked(int position, String option) {
					brandText.setText(option);
				}
			});
		}
		brandPicker.show();
	}
	private void showBlue(){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// When Bluetooth is off, only the system enable request is started and no devices are
		// listed, so the style has to be picked again afterwards to run the lookup.
		if (!mBluetoothAdapter.isEnabled()) {
			// 告诉用户用户蓝牙没有打开，让用户打开
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivity(enableBtIntent);
		} else {
			showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
			// The Handler is created on the thread that calls showBlue, the UI thread in the
			// picker callback, so initBlueTh runs there half a second later and can change
			// menuList and the adapter.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					initBlueTh();
				}
			}, 500);
		}
	}
	private void initBlueTh() {
		// Only bonded devices are listed and no discovery runs. Devices already in data are
		// skipped, so rows only accumulate across calls. When nothing is bonded the adapter is not
		// refreshed.
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();

		if (devices.size() > 0) { // 判断是否有配对过的设备
			for (BluetoothDevice bluetoothDevice : devices) { // 有则遍历所有设备
				String address = bluetoothDevice.getAddress();
				if (data.containsKey(address)) {
					continue;
				}
				NavInfo navInfo = new NavInfo();
				navInfo.setText(bluetoothDevice.getName());
				navInfo.setValue(bluetoothDevice.getAddress());
				if (address.equals(printerMacAddress)) {
					navInfo.setSelected(true);
				}
				data.put(address, bluetoothDevice.getName());
				menuList.add(navInfo);
			}
			menuAdapter.changeListData(menuList);
		}
	}
}
