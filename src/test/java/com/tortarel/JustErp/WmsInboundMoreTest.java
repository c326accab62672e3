package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.app.wms.erp.incount.ui.activity.ErpSerialEnterActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.WhIdChooseActivity;
import com.tortarel.JustErp.app.wms.erp.openbox.ErpPackSnOpenActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuBinBindActivity;
import com.tortarel.JustErp.app.wms.erp.skubind.ErpSkuCodeBindActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.math.BigDecimal;

/**
 * The put-away staging picker, serial-number entry, opening a box by its box code, binding goods and barcodes and counting one SKU on a bin,
 * from the app's start: login on the stand-in server, the WMS home (app.wms.MainActivity),
 * its menu tile and sub-menu tile, then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsInboundMoreTest extends ServerTestBase {

    /**
     * Put-away's staging picker (/wms/whidchoose, opened without dataJson) lists the server's staging areas, and the one
     * chosen comes back to the put-away screen.
     */
    @Test
    public void putAwayStagingPicker() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "jincangshangjia"));
        screen.findViewById(R.id.rl_on_sheleves_position).performClick();
        Intent pick = WmsSteps.nextStarted(screen);
        assertEquals(WhIdChooseActivity.class.getName(), pick.getComponent().getClassName());

        Activity picker = WmsSteps.open(pick);
        WmsSteps.await(picker, () -> {
            WmsSteps.layOut(picker);
            return WmsSteps.row(picker, "通用暂存位") != null;
        });
        WmsSteps.row(picker, "通用暂存位").performClick();
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("通用暂存位", ((TextView) screen.findViewById(R.id.txt_on_sheleves_position)).getText().toString());
    }

    /** The serial numbers recorded for a SKU of inbound order IO, as the screen's next LoadInoutSkuSnInfo shows them. */
    private int snQty(String io, String sku) throws Exception {
        JSONObject info = (JSONObject) aspx(server, "/app/wms/InCount/InCount.aspx", "LoadInoutSkuSnInfo", "{\"ioId\":\"" + io + "\"}");
        for (Object row : info.getJSONArray("items")) {
            if (sku.equals(((JSONObject) row).getString("sku_id"))) return ((JSONObject) row).getIntValue("sn_qty");
        }
        return -1;
    }

    /** 序列号补入: inbound order, SKU, serial numbers (a repeat is refused), then 确认 records them on the server. */
    @Test
    public void serialNumberEntry() throws Exception {
        // 进仓's child xuliehaoburu shows with GetSeriesNumberSku: the second company's user.
        Activity screen = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "jincang", "xuliehaoburu"));
        assertEquals(ErpSerialEnterActivity.class, screen.getClass());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku), "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描商品编号"));
        WmsSteps.dismissDialog();

        WmsSteps.scan((EditText) screen.findViewById(R.id.et_io_id), "95001");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_io_info).startsWith("入库单：95001"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku), "JN002-BLU-30");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_sku_info).contains("入库数：5"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sn), "snh10001");
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sn), "SNH10001");
        WmsSteps.await(screen, () -> WmsSteps.told("序列号【SNH10001】已扫描"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sn), "SNH10002");
        assertEquals("已扫描：2", WmsSteps.text(screen, R.id.tv_sn_count));

        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_sn_count).equals("已扫描：0"));
        assertEquals(2, snQty("95001", "JN002-BLU-30"));
    }

    /**
     * 默认进仓 as snreceiver (GetSeriesNumberSku, simple unique codes on) with 录入序列号 switched on: a unique code of TS001-BLK-M asks for the serial
     * numbers; two are entered, a long press on the row's 序列号 lists them and one is deleted there, and the receipt keeps the other.
     */
    @Test
    public void receivingSerialGoodsKeepsTheSerialsEntered() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "snreceiver", "snreceiver123", "jincang", "morenjincang"));
        WmsSteps.switchInSettings(screen, R.id.layout_input_sn, R.id.setting_input_sn);
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "SN250110101");
        EditText sn = screen.findViewById(R.id.et_input_sn);
        WmsSteps.await(screen, sn::hasFocus);
        WmsSteps.scan(sn, "XLH0001");
        WmsSteps.settle();
        WmsSteps.scan(sn, "XLH0002");
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "序列号：2") != null);

        ((View) WmsSteps.textView(screen, "序列号：2").getParent()).performLongClick();
        android.app.Dialog list = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View window = list.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
        assertTrue(String.join(" ", WmsSteps.texts(window)).contains("1 XLH0001 删除 2 XLH0002 删除"));
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_update_sn);
        rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_sn_number)).getText().toString());
        list.findViewById(R.id.btn_sn_update_cancel).performClick();
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "序列号：1") != null);

        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("保存成功"));
        String io = WmsSteps.workLog(server, "采购入库").getJSONObject(0).getString("ioId");
        assertEquals(1, snQty(io, "TS001-BLK-M"));
    }

    /** 箱唯一码开箱: the box code, its serial numbers (all must be scanned, none from elsewhere), then the box is open on the server. */
    @Test
    public void openBoxByBoxCode() throws Exception {
        // xiangweiyimakaixiang shows with PackSkuSnActivated: the second company's user.
        Activity screen = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "xiangweiyimakaixiang", null));
        assertEquals(ErpPackSnOpenActivity.class, screen.getClass());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_pack_sn), "XS20250110002");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_pack_info).contains("商品：TS001-RED-L"));
        screen.findViewById(R.id.btn_open).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("箱内还有3个序列号未扫描"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_sn), "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.told("序列号【SN250120201】不在该箱内"));
        WmsSteps.dismissDialog();

        for (String sn : new String[]{"SN250110001", "SN250110002", "SN250110003"}) {
            WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_sn), sn);
        }
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.send_result_text).contains("XS20250110002开箱成功"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_pack_sn), "XS20250110002");
        WmsSteps.await(screen, () -> WmsSteps.told("箱唯一码【XS20250110002】已开箱或已作废"));
    }

    /** 仓位商品绑定: a bin before any SKU is refused; a SKU without a bin, then the bin, binds it on the server. */
    @Test
    public void bindSkuToBin() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // The Intent the WMS home builds for chushihua-cwspbd.
        Activity screen = WmsSteps.open(new Intent(login, ErpSkuBinBindActivity.class));
        WmsSteps.scan((EditText) screen.findViewById(R.id.bin_edit), "A-02-01");
        assertEquals("请先扫描商品!", WmsSteps.text(screen, R.id.error_info_text));

        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "CAP004-BLK");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.bin_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.bin_edit), "a-02-01");
        WmsSteps.await(screen, () -> WmsSteps.told("绑定完成!"));
        assertTrue(aspx(server, "/app/wms/Combine.aspx", "GetBindSkuListByBin", "A-02-01").toString().contains("CAP004-BLK"));
    }

    /** 库存单品盘点 (/wms/inventBinSku): its staging picker opens; bin, SKU (an empty one refused), count, then the bin's stock is the count. */
    @Test
    public void countSingleSkuOnBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "kuncundanpinpandian"));
        screen.findViewById(R.id.rl_count_bin_sku_position).performClick();
        Intent pick = WmsSteps.nextStarted(screen);
        Activity picker = WmsSteps.open(pick);
        WmsSteps.await(picker, () -> {
            WmsSteps.layOut(picker);
            return WmsSteps.row(picker, "进货暂存位") != null;
        });

        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "A-01-02");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_no_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描商品编号"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "TS001-RED-L");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_count_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_count_edit), "7");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_no_edit).isFocused());
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "盘点前库存") != null);
        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("已更新"));
        assertEquals(7, WmsSteps.binQty(server, "A-01-02", "TS001-RED-L"));
    }

    /** 商品条形码绑定: a SKU that has a barcode asks before overwriting it; confirmed, the new barcode finds the SKU on the server. */
    @Test
    public void bindBarcodeToSku() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // The Intent the WMS home builds for chushihua-sptxmbd.
        Intent intent = new Intent(login, ErpSkuCodeBindActivity.class);
        intent.putExtra("type", "init");
        intent.putExtra("title", "商品条形码绑定");
        Activity screen = WmsSteps.open(intent);
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku), "CAP004-BLK");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_skuCode).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_skuCode), "6909990000010");
        Field popup = ErpSkuCodeBindActivity.class.getDeclaredField("popView");
        popup.setAccessible(true);
        View confirm = (View) popup.get(screen);
        assertEquals("是否覆盖商品条形码?", ((TextView) confirm.findViewById(R.id.text_content)).getText().toString());
        confirm.findViewById(R.id.btn_commit).performClick();
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_last_sku).equals("上一个商品编码：CAP004-BLK"));
        assertTrue(aspx(server, "/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", "6909990000010").toString().contains("CAP004-BLK"));
    }

    /**
     * 进货暂存位装箱 with the box-label printer set and 打印装箱清单 on: a new box, a SKU of the receiving staging area and its quantity
     * packed, then 打印箱唛 prints the box's label and its packing list, which the server builds from the box's goods.
     */
    @Test
    public void packIntoBoxAndPrintItsLabelAndList() throws Exception {
        // The box-label printer (PACK) as the print settings screen keeps it, and 打印装箱清单 as the packing settings keep it.
        AppConfig.setMapVal("PrinterSetting", new JSONObject().fluentPut("PACK", new JSONObject().fluentPut("id", 3).fluentPut("ip", "127.0.0.1").fluentPut("port", 9100)).toJSONString());
        JustSP.get().putBoolean("isPrint", true);
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "zhuangxiang", "zhuangxiang-jhzcw"));
        EditText pack = screen.findViewById(R.id.pack_edit);
        WmsSteps.scan(pack, "");
        WmsSteps.await(screen, () -> !pack.getText().toString().isEmpty());
        String packId = pack.getText().toString();
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_count_edit).hasFocus());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_count_edit), "2");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_pack_stock_text).equals("2"));
        assertEquals(new BigDecimal(2), WmsSteps.stock(server, packId, "TS001-RED-M"));

        screen.findViewById(R.id.print_pack_btn).performClick();
        WmsSteps.await(screen, () -> ShadowToast.showedToast("箱[" + packId + "]已发送打印!") && ShadowToast.showedToast("已发送装箱清单打印!"));
        assertEquals(packId, WmsSteps.workLog(server, "箱唛").getJSONObject(0).getString("packId"));
        assertEquals(packId, WmsSteps.workLog(server, "装箱清单").getJSONObject(0).getString("packId"));
    }

    /**
     * 进货暂存位装箱 printing box labels by 蓝牙打印(新): 打印箱唛 is refused with 请配置打印信息 and opens 打印设置, where 箱唛's 纸张, 模板,
     * 品牌 and 型号 are chosen; then the box's label print command goes on to the printer (none is bound here).
     */
    @Test
    public void boxLabelPrintByBluetoothTakesTheBoxLabelSettingsChosen() throws Exception {
        JustSP.get().putBoolean("USE_BLUETOOTH_PRINT", true);
        JustSP.get().putString("printType", "2");
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "zhuangxiang", "zhuangxiang-jhzcw"));
        EditText pack = screen.findViewById(R.id.pack_edit);
        WmsSteps.scan(pack, "");
        WmsSteps.await(screen, () -> !pack.getText().toString().isEmpty());
        screen.findViewById(R.id.print_pack_btn).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("请配置打印信息"));
        Screens.choosePrintSettings(Screens.waitForStarted(PrintSetActivity.class), "箱唛", "100x100", "箱唛(100*100)", "TSC", "TTP-244 Pro");
        screen.findViewById(R.id.print_pack_btn).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("请配置打印机"));
    }

    /** 进货暂存位装箱 with mixing off: a second goods scanned into a box holding another is refused, and the quantity typed next packs the box's own goods. */
    @Test
    public void aBoxRefusesASecondGoodsAndKeepsPackingItsOwn() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "zhuangxiang", "zhuangxiang-jhzcw"));
        EditText pack = screen.findViewById(R.id.pack_edit), goods = screen.findViewById(R.id.goods_no_edit), count = screen.findViewById(R.id.goods_count_edit);
        WmsSteps.scan(pack, "");
        WmsSteps.await(screen, () -> !pack.getText().toString().isEmpty());
        String packId = pack.getText().toString();
        WmsSteps.scan(goods, "TS001-RED-M");
        WmsSteps.await(screen, count::hasFocus);
        WmsSteps.scan(count, "2");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_pack_stock_text).equals("2"));

        WmsSteps.scan(goods, "CAP004-BLK");
        WmsSteps.await(screen, () -> WmsSteps.told("不允许混装"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(count, "1");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_pack_stock_text).equals("3"));
        assertEquals(new BigDecimal(3), WmsSteps.stock(server, packId, "TS001-RED-M"));
        assertEquals(BigDecimal.ZERO, WmsSteps.stock(server, packId, "CAP004-BLK"));
    }
}
