/*
 * Drives the WMS app's transfer, supplier-return, replenish-register, after-sale, change-code and
 * other-out screens under Robolectric, against the server inherited from ServerTestBase. Each test
 * reaches its screen through WmsSteps.menuShown, which returns the Intent the chosen tile starts,
 * or through a button on the after-sale hub, and then creates that screen with WmsSteps.openShown.
 * Each test then scans into the screen's fields and waits with Screens.waitFor or WmsSteps.await
 * for the screen to react. Most tests first check that a wrong or missing input is refused, then
 * check the good path twice: on the screen, and by asking the server directly through aspx or
 * WmsSteps.api. Screens opened for a result are handled by pickFor, or by feeding
 * ShadowActivity.receiveResult, because Robolectric records started activities but never runs them
 * or returns their results. A few tests write JustSP preferences between reaching the menu and
 * creating the screen.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterExpressRegisterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterScanV4Activity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterUploadPicActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpSendWhAfterSaleScanActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.AsChooseDialog;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateInActivity;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateOutActivity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.ui.ChangeSkuOutActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutSkuActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpExceptionOrderToWave;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPackActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPositionActivity;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackStagingActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfers, returns to suppliers and after-sale, from the app's start: login on the stand-in server, the WMS home, its menu tile and sub-menu tile,
 * then the job's screen: transfers between warehouses, returns to suppliers, the replenish wave of exception orders,
 * after-sale registration, photos and bulk scans, and change-code processing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsTransferAfterSaleTest extends ServerTestBase {

    /** Opens the screen that ACTIVITY started for a result, lets PICK choose in it, and hands its result back. */
    private static void pickFor(Activity activity, java.util.function.Consumer<Activity> pick) throws Exception {
        // Takes the Intent the opener last started and builds it into a live picker Activity,
        // since Robolectric only records startActivityForResult and launches nothing itself.
        Intent intent = WmsSteps.nextStarted(activity);
        Activity picker = WmsSteps.openShown(intent);
        pick.accept(picker);
        // Reading the picker's result only once it is finishing makes sure the choice made by PICK
        // is what gets handed back.
        Screens.waitFor(picker::isFinishing);
        // receiveResult matches the recorded Intent to its request code and calls the opener's
        // onActivityResult, doing by hand what a device does when the picker closes.
        Shadows.shadowOf(activity).receiveResult(intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    /** Opens 跨仓调拨出 and chooses the branch warehouse 演示上海分仓 as where the goods go. */
    private ErpAllocateOutActivity transferOutToBranch() throws Exception {
        // The two keys name the menu tile and its sub-tile.
        ErpAllocateOutActivity out = WmsSteps.openShown(WmsSteps.menuShown(server, "diaobo", "kuacangdiaobochu"));
        // bin_select_btn starts the warehouse chooser for a result, which pickFor then drives.
        out.findViewById(R.id.bin_select_btn).performClick();
        pickFor(out, chooser -> {
            try {
                // The branch's row is waited for before it is clicked. Consumer.accept cannot
                // throw the checked InterruptedException that waitFor declares, so it is wrapped
                // in an unchecked one.
                Screens.waitFor(() -> Screens.texts(chooser).contains("演示上海分仓"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Lays the chooser out so that its list rows exist as views before row() searches
            // them.
            WmsSteps.layOut(chooser);
            WmsSteps.row(chooser, "演示上海分仓").performClick();
        });
        return out;
    }

    @Test
    public void transferOutSendsTheScannedBoxToTheBranchWarehouse() throws Exception {
        ErpAllocateOutActivity out = transferOutToBranch();
        // The shown target joins the chosen branch and its receiving warehouse with a colon.
        assertEquals("演示上海分仓:进货仓", WmsSteps.text(out, R.id.scan_type));

        EditText pack = out.findViewById(R.id.pack_edit);
        // An unknown box comes first and is refused in a dialog, which is dismissed before the
        // good box is scanned.
        WmsSteps.scan(pack, "P09999");
        WmsSteps.waitForWholeMessage("箱号【P09999】不存在或不在库内");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(pack, "P00001");
        // A box count of 1 shows the scan joined a transfer order. Its number is read now, before
        // submitting, so it can be checked afterwards.
        Screens.waitFor(() -> "1".equals(WmsSteps.text(out, R.id.total_pack_text)));
        String ioId = WmsSteps.text(out, R.id.ioid_text);
        out.findViewById(R.id.allocate_submit_btn).performClick();
        WmsSteps.waitForWholeMessage("调拨已确认");
        // After the confirmation, the server's CheckPack no longer finds P00001, and the order
        // shown had a number beginning with 98.
        assertEquals("E:箱号【P00001】不存在", aspx(server, "/app/wms/otherOut/workservice.aspx", "CheckPack", "P00001"));
        assertTrue(ioId.startsWith("98"));
    }
    @Test
    public void transferOutAsksBeforeTakingABoxAnotherTransferHolds() throws Exception {
        ErpAllocateOutActivity out = transferOutToBranch();
        // Puts P00001 on a transfer order through the server API before the screen scans it, as
        // another device would. The answer's ioId names the order that now holds the box.
        String held = WmsSteps.api(server, "/webapi/WmsApi/Allocate/CreateAllocateByPack", "{\"PackId\":\"P00001\",\"IOId\":\"0\",\"LinkCoId\":\"10002\",\"LinkWhId\":\"3\"}");
        String ioId = JSON.parseObject(held).getString("ioId");
        WmsSteps.scan(out.findViewById(R.id.pack_edit), "P00001");
        // Scanning a box that is already on a transfer asks for confirmation first. Confirming
        // makes the screen take on that same order number.
        WmsSteps.confirm("此箱已调拨，是否继续调拨?");
        Screens.waitFor(() -> ioId.equals(WmsSteps.text(out, R.id.ioid_text)));
        assertEquals("1", WmsSteps.text(out, R.id.total_pack_text));
    }

    @Test
    public void transferInReceivesTheWholeTransferOfTheScannedBox() throws Exception {
        ErpAllocateInActivity in = WmsSteps.openShown(WmsSteps.menuShown(server, "diaobo", "kuacangdiaoboru"));
        EditText pack = in.findViewById(R.id.pack_edit);
        WmsSteps.scan(pack, "P00001");
        // A plain box that is not an incoming transfer box for this warehouse is refused.
        WmsSteps.waitForWholeMessage("箱【P00001】不是调入本仓的调拨箱");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(pack, "DB00001");
        // The transfer box DB00001 loads the whole order 98001 together with the warehouse it was
        // sent from.
        Screens.waitFor(() -> "98001".equals(WmsSteps.text(in, R.id.ioid_text)));
        assertEquals("演示上海分仓", WmsSteps.text(in, R.id.out_wh_id_text));
        in.findViewById(R.id.allocate_submit_btn).performClick();
        WmsSteps.waitForWholeMessage("调拨已确认");
        // aspx fails with an AssertionError whose message is the path, the method and the server's
        // error. Asking the server again after the screen's receipt therefore shows that order
        // 98001 counts as already received.
        assertEquals("/app/wms/pack/Allocate.aspx CheckAllocatePack: 调拨单【98001】已入库",
                assertThrows(AssertionError.class, () -> aspx(server, "/app/wms/pack/Allocate.aspx", "CheckAllocatePack", "DB00001")).getMessage());
    }

    @Test
    public void returnByBoxSendsTheBoxBackToTheSupplier() throws Exception {
        ErpPurchaseBackPackActivity back = WmsSteps.openShown(WmsSteps.menuShown(server, "caigoutuihuo", "caigoutuihuo-ax"));
        // Submitting before any box is added is refused.
        back.findViewById(R.id.purchaseback_sub_btn).performClick();
        WmsSteps.waitForWholeMessage("请先添加箱数据!");

        EditText supplier = back.findViewById(R.id.supplier_edit);
        WmsSteps.scan(supplier, "NOSUCH");
        // Supplier errors appear as text in error_info_text, not in a dialog, so that text is what
        // the test waits for.
        Screens.waitFor(() -> "供应商【NOSUCH】不存在".equals(WmsSteps.text(back, R.id.error_info_text)));
        WmsSteps.scan(supplier, "HZZZ");
        // The supplier line joins the supplier's id and name with a semicolon.
        Screens.waitFor(() -> "30001;杭州织造服饰厂".equals(WmsSteps.text(back, R.id.suppliername_txt)));

        EditText pack = back.findViewById(R.id.pack_edit);
        WmsSteps.scan(pack, "P00001");
        Screens.waitFor(() -> "1".equals(WmsSteps.text(back, R.id.count_packnum_txt)));
        // P00001 counts as one box of 6 pieces in all. The same 6 is the box's JN002-BLU-30 stock
        // read in transferOutCancelFreesTheBox.
        assertEquals("6", WmsSteps.text(back, R.id.packsumnum_txt));
        back.findViewById(R.id.purchaseback_sub_btn).performClick();
        // The box count clears once the return is submitted, and after that the server's CheckPack
        // no longer finds the box.
        Screens.waitFor(() -> WmsSteps.text(back, R.id.count_packnum_txt).isEmpty());
        assertEquals("E:箱号【P00001】不存在", aspx(server, "/app/wms/otherOut/workservice.aspx", "CheckPack", "P00001"));
    }

    /** 采购退货 按仓位: supplier, bin, SKU and quantity make a row of the list; 提交 returns them from the bin to the supplier. */
    @Test
    public void returnByBinSendsTheBinsGoodsBackToTheSupplier() throws Exception {
        ErpPurchaseBackPositionActivity back = WmsSteps.openShown(WmsSteps.menuShown(server, "caigoutuihuo", "caigoutuihuo-acz"));
        // These fields are private members reached by reflection. Before each scan, the test waits
        // for that field to take focus.
        WmsSteps.scan((EditText) ReflectionHelpers.getField(back, "supplierEdit"), "HZZZ");
        EditText bin = ReflectionHelpers.getField(back, "binEdit");
        WmsSteps.await(back, bin::hasFocus);
        WmsSteps.scan(bin, "A-01-01");
        EditText sku = ReflectionHelpers.getField(back, "skuEdit");
        WmsSteps.await(back, sku::hasFocus);
        WmsSteps.scan(sku, "TS001-RED-M");
        EditText qty = ReflectionHelpers.getField(back, "qtyEdit");
        WmsSteps.await(back, qty::hasFocus);
        WmsSteps.scan(qty, "2");
        // A list row reads as the goods followed by " x " and the quantity, so " x 2" marks the
        // row just added.
        WmsSteps.await(back, () -> WmsSteps.row(back, " x 2") != null);
        back.findViewById(R.id.backposition_sub_btn).performClick();
        // The expected 38 is 40 less the 2 returned. The 40 is this bin's stock of TS001-RED-M
        // that changeCodeTurnsTheBinsGoodsIntoAnotherSku reads and then lowers to 37.
        WmsSteps.await(back, () -> WmsSteps.binQty(server, "A-01-01", "TS001-RED-M") == 38);
    }

    /** 采购退货 按仓位 without supplier mode: the whole bin B-01-02 lists each goods with its count and the total; 提交 returns each to its own supplier. */
    @Test
    public void returnOfAWholeBinReturnsEachGoodsToItsOwnSupplier() throws Exception {
        Intent intent = WmsSteps.menuShown(server, "caigoutuihuo", "caigoutuihuo-acz");
        // Both preferences are written after menuShown and before openShown, so they are already
        // in place when the screen is created. Test mode is switched back on right after, for the
        // steps that follow.
        JustSP.get().putString("isSupplier", "false");
        // In test mode a bin of two goods or more is sent at once; outside it, one of fewer than 1000 is listed.
        JustSP.get().updateIsTest(false);
        ErpPurchaseBackPositionActivity back = WmsSteps.openShown(intent);
        JustSP.get().updateIsTest(true);
        EditText bin = ReflectionHelpers.getField(back, "binEdit");
        WmsSteps.await(back, bin::hasFocus);
        WmsSteps.scan(bin, "B-01-02");
        EditText sku = ReflectionHelpers.getField(back, "skuEdit");
        WmsSteps.await(back, sku::hasFocus);
        // Scanning the bin's own code into the SKU field is what asks for the whole bin to be
        // returned.
        WmsSteps.scan(sku, "B-01-02");
        WmsSteps.confirm("确认是否整个仓位商品退货？");
        // B-01-02 holds 20 TS001-RED-M of 杭州织造服饰厂 and 10 JN002-BLU-32 of 广州牛仔制衣有限公司.
        WmsSteps.await(back, () -> WmsSteps.row(back, " x 20") != null && WmsSteps.row(back, " x 10") != null);
        // The list total is the sum of the two rows, 20 + 10.
        assertEquals("(30)", WmsSteps.text(back, R.id.back_qty_text));
        back.findViewById(R.id.backposition_sub_btn).performClick();
        // Both SKUs must reach 0 in the bin, which shows that every piece left it.
        WmsSteps.await(back, () -> WmsSteps.binQty(server, "B-01-02", "TS001-RED-M") == 0 && WmsSteps.binQty(server, "B-01-02", "JN002-BLU-32") == 0);
        // The work log has one entry for each supplier, each with one kind of goods, so the bin
        // was split by owner.
        String log = WmsSteps.workLog(server, "采购退货").toJSONString();
        assertTrue(log, log.contains("供应商杭州织造服饰厂 从B-01-02 1种商品"));
        assertTrue(log, log.contains("供应商广州牛仔制衣有限公司 从B-01-02 1种商品"));
    }

    /** 采购退货 暂存位: supplier, SKU and quantity, then 提交, return the goods from the staging area to the supplier. */
    @Test
    public void returnFromStagingSendsTheGoodsBackToTheSupplier() throws Exception {
        ErpPurchaseBackStagingActivity back = WmsSteps.openShown(WmsSteps.menuShown(server, "caigoutuihuo", "caigoutuihuo-zcw"));
        // The supplier code comes first. The test then waits for the SKU field and, after that,
        // the quantity field to take focus before scanning each one.
        WmsSteps.scan((EditText) back.findViewById(R.id.supplier_edit), "YWPS");
        EditText sku = back.findViewById(R.id.goods_no_edit);
        WmsSteps.await(back, sku::hasFocus);
        WmsSteps.scan(sku, "SK003-WHT");
        EditText qty = back.findViewById(R.id.qty_edit);
        WmsSteps.await(back, qty::hasFocus);
        WmsSteps.scan(qty, "3");
        WmsSteps.await(back, () -> WmsSteps.row(back, "SK003-WHT") != null);
        WmsSteps.textView(back, "提交").performClick();
        // 2 left after returning 3 means 通用暂存位 held 5 of SK003-WHT when the test began.
        WmsSteps.await(back, () -> WmsSteps.binQty(server, "通用暂存位", "SK003-WHT") == 2);
    }

    /** 采购退货 暂存位 as 质检退货 of purchase order 70001: a unique code whose row is deleted can be scanned into the list again. */
    @Test
    public void qcReturnTakesAUniqueCodeAgainOnceItsRowIsDeleted() throws Exception {
        ErpPurchaseBackStagingActivity back = WmsSteps.openShown(WmsSteps.menuShown(server, "uniquecode", "uniquecode123", "caigoutuihuo", "caigoutuihuo-zcw"));
        // Switches on the return-type setting so that rl_back_type offers the return kind that the
        // next two lines choose, the QC option.
        WmsSteps.switchInSettings(back, R.id.purchase_setting_btn, R.id.ss_return_type, R.id.ss_return_type);
        back.findViewById(R.id.rl_back_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_back_type_qc).performClick();
        EditText order = back.findViewById(R.id.inCount_order_edit);
        WmsSteps.await(back, order::hasFocus);
        WmsSteps.scan(order, "70001");
        EditText sku = back.findViewById(R.id.goods_no_edit);
        WmsSteps.await(back, sku::hasFocus);
        // A unique code stands for a single piece. It is confirmed before it is added, and its row
        // shows the SKU TS001-BLK-M.
        WmsSteps.scan(sku, "SN250110101");
        WmsSteps.confirm("确认添加？");
        WmsSteps.await(back, () -> WmsSteps.row(back, "TS001-BLK-M") != null);

        // Deletes the row through its own button, then confirms the deletion.
        WmsSteps.control(WmsSteps.row(back, "TS001-BLK-M"), "删 除").performClick();
        WmsSteps.confirm("确认删除？");
        WmsSteps.await(back, () -> WmsSteps.row(back, "TS001-BLK-M") == null);
        WmsSteps.scan(sku, "SN250110101");
        // The wait ends on either outcome, the row coming back or a repeated-scan error. The count
        // check below then decides which it was: (1) means the code was taken again.
        WmsSteps.await(back, () -> WmsSteps.row(back, "TS001-BLK-M") != null || "唯一码重复扫描".equals(WmsSteps.errorShown()));
        assertEquals("(1)", WmsSteps.text(back, R.id.back_qty_text));
    }

    @Test
    public void replenishRegisterPutsTheCodeIntoAReplenishWaveForTheShortOrder() throws Exception {
        // The null means this tile has no sub-tile to choose.
        ErpExceptionOrderToWave register = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "buhuodengji", null));
        EditText bin = register.findViewById(R.id.wave_bin_edit);
        // A batch bin with no short orders is refused first.
        WmsSteps.scan(bin, "SW-99");
        WmsSteps.waitForWholeMessage("批次货位【SW-99】没有要补货的订单");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(bin, "SW-01");
        EditText sn = register.findViewById(R.id.sn_edit);
        // Once the bin is accepted, focus moves to the unique-code field.
        Screens.waitFor(sn::hasFocus);
        WmsSteps.scan(sn, "SN250110101");
        // The code loads order 90002, which needs 1 piece and now shows 1 in stock. The wave
        // number is read so it can be matched against the server's answer below.
        Screens.waitFor(() -> "90002".equals(WmsSteps.text(register, R.id.io_id_txt)));
        String wave = WmsSteps.text(register, R.id.wave_id_txt);
        assertEquals("1", WmsSteps.text(register, R.id.order_total_qty_txt));
        assertEquals("1", WmsSteps.text(register, R.id.order_instock_qty_txt));
        // Registering the same code again directly on the server fails, and the failure names the
        // wave the screen just created.
        assertEquals("/app/wms/wave/seedwave.aspx CreateReplenishWave: 唯一码【SN250110101】已登记到补货批次" + wave, assertThrows(AssertionError.class,
                () -> aspx(server, "/app/wms/wave/seedwave.aspx", "CreateReplenishWave", "{\"wave_id\":0,\"io_id\":0,\"sku_sn\":\"SN250110101\",\"original_wave_id\":60001}")).getMessage());
    }

    /** The picture chooser's result: one small JPEG photo named NAME. */
    private static Intent photoChosen(String name) throws Exception {
        // The photo is written to a real file so that the path handed back below points to an
        // existing JPEG. An 8×8 bitmap at quality 90 keeps that file small.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // putIntentResult packs the list the way PictureSelector returns a selection, so the
        // screen reads it as it would read a choice made in its picker.
        return PictureSelector.putIntentResult(new ArrayList<>(List.of(media)));
    }

    @Test
    public void afterSalePhotosAreUploadedAndAttachedToTheReturn() throws Exception {
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.menuShown(server, "shouhousaomiao", null));
        // Opens the photo-upload screen from the after-sale hub.
        after.findViewById(R.id.tv_after_sale_pic_upload).performClick();
        ErpAfterUploadPicActivity upload = WmsSteps.openShown(WmsSteps.nextStarted(after));
        upload.findViewById(R.id.btn_commit).performClick();
        // Committing is checked in order: a number is needed first, then at least one picture.
        WmsSteps.waitForWholeMessage("请输入单号");

        WmsSteps.scan(upload.findViewById(R.id.ed_aftersale_code), "YT7000000088");
        // The waybill YT7000000088 resolves to after-sale 88001.
        Screens.waitFor(() -> "售后单号：88001".equals(WmsSteps.text(upload, R.id.tv_after_num)));
        upload.findViewById(R.id.btn_commit).performClick();
        WmsSteps.waitForWholeMessage("请至少上传一张图片");

        upload.findViewById(R.id.layout_pic).performClick();
        // Clicking layout_pic starts the picker. Its result is fed straight back with one photo
        // instead of driving the picker itself.
        Shadows.shadowOf(upload).receiveResult(WmsSteps.nextStarted(upload), Activity.RESULT_OK, photoChosen("parcel88001.jpg"));
        upload.findViewById(R.id.btn_commit).performClick();
        WmsSteps.waitForWholeMessage("上传成功");
        // The form is reset for the next return: the photo gone, the add-photo tile back.
        WmsSteps.await(upload, () -> ((android.view.ViewGroup) upload.findViewById(R.id.layout_parent)).getChildCount() == 1);
        assertTrue(WmsSteps.visible(upload.findViewById(R.id.layout_pic)));

        // The server's work log records one picture uploaded for after-sale 88001.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"售后图片\"]}").contains("售后单88001 上传图片1张"));
    }

    @Test
    public void replenishRegisterRefusesARepeatedOrUnknownCode() throws Exception {
        ErpExceptionOrderToWave register = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "buhuodengji", null));
        WmsSteps.scan(register.findViewById(R.id.wave_bin_edit), "SW-01");
        EditText sn = register.findViewById(R.id.sn_edit);
        Screens.waitFor(sn::hasFocus);
        WmsSteps.scan(sn, "SN250110999");
        // An unknown unique code is refused, and the dialog is dismissed before the known code is
        // scanned.
        WmsSteps.waitForWholeMessage("唯一码【SN250110999】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(sn, "SN250110101");
        Screens.waitFor(() -> "90002".equals(WmsSteps.text(register, R.id.io_id_txt)));
        // Scanning the same code a second time is refused as already scanned, and the in-stock
        // count stays at 1.
        WmsSteps.scan(sn, "SN250110101");
        WmsSteps.waitForWholeMessage("【SN250110101】已扫描");
        assertEquals("1", WmsSteps.text(register, R.id.order_instock_qty_txt));
    }

    @Test
    public void replenishRegisterLeavesOutAnOrderAlreadySent() throws Exception {
        // The wave's order that waits for TS001-BLK-M is checked and sent meanwhile.
        aspx(server, "/app/wms/outcheck/CheckoutWave.aspx", "Checkout", "ZT7700000002");
        // This checks that the checkout really took effect before the screen opens and scans
        // against that order.
        assertTrue(WmsSteps.shipped(server, "ZT7700000002"));
        ErpExceptionOrderToWave register = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "buhuodengji", null));
        WmsSteps.scan(register.findViewById(R.id.wave_bin_edit), "SW-01");
        EditText sn = register.findViewById(R.id.sn_edit);
        Screens.waitFor(sn::hasFocus);
        WmsSteps.scan(sn, "SN250110102");
        // The screen refuses the code, and the server gives the same answer when asked directly.
        WmsSteps.waitForWholeMessage("没有等待商品【TS001-BLK-M】补货的订单");
        assertEquals("/app/wms/wave/seedwave.aspx CreateReplenishWave: 没有等待商品【TS001-BLK-M】补货的订单", assertThrows(AssertionError.class,
                () -> aspx(server, "/app/wms/wave/seedwave.aspx", "CreateReplenishWave", "{\"wave_id\":0,\"io_id\":0,\"sku_sn\":\"SN250110102\",\"original_wave_id\":60001}")).getMessage());
    }

    /** 补货登记 reset (重置, confirmed) and the same batch bin SW-01 scanned again: the wave's bins are asked again, and the bin is taken. */
    @Test
    public void replenishRegisterTakesTheBatchBinAgainAfterAReset() throws Exception {
        ErpExceptionOrderToWave register = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "buhuodengji", null));
        EditText bin = register.findViewById(R.id.wave_bin_edit);
        EditText sn = register.findViewById(R.id.sn_edit);
        // Taking SW-01 moves focus to the code field. The reset then happens with a bin already
        // taken.
        WmsSteps.scan(bin, "SW-01");
        Screens.waitFor(sn::hasFocus);
        register.findViewById(R.id.reset_btn).performClick();
        WmsSteps.confirm("是否重置?");
        // The reset gives the bin field its focus back (after a moment).
        Screens.waitFor(bin::hasFocus);

        WmsSteps.scan(bin, "SW-01");
        // The wait ends either when the bin is taken again, shown by focus on the code field, or
        // when any no-orders message appears. The check below then rules out the refusal of SW-01.
        Screens.waitFor(() -> sn.hasFocus() || WmsSteps.told("没有要补货的订单"));
        String refused = "批次货位【SW-01】没有要补货的订单";
        assertFalse(refused, WmsSteps.told(refused));
    }

    @Test
    public void expressRegisterRecordsTheReturnedParcelOnce() throws Exception {
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.menuShown(server, "shouhousaomiao", null));
        after.findViewById(R.id.tv_express_register).performClick();
        ErpAfterExpressRegisterActivity register = WmsSteps.openShown(WmsSteps.nextStarted(after));
        EditText code = register.findViewById(R.id.ed_express_code);
        WmsSteps.scan(code, "YT9000000001");
        // Scanning a waybill before any courier is chosen is refused.
        WmsSteps.waitForWholeMessage("请选择快递公司");

        register.findViewById(R.id.layout_choose_express).performClick();
        pickFor(register, list -> {
            ListView companies = list.findViewById(R.id.listview);
            try {
                // Waits for all three couriers to load, then clicks the one at position 1, which
                // the check below expects to be 圆通速递. performItemClick is given the row's view,
                // its position and an id.
                Screens.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 3);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            companies.performItemClick(companies.getAdapter().getView(1, null, companies), 1, 1);
        });
        assertEquals("圆通速递", WmsSteps.text(register, R.id.tv_ecompany));
        WmsSteps.scan(code, "YT9000000001");
        WmsSteps.waitForWholeMessage("登记成功");
        assertEquals("YT9000000001", WmsSteps.text(register, R.id.tv_ls_last));
        // Saving the same waybill again on the server is answered as already registered, so the
        // screen saved it once.
        assertEquals("快递单号【YT9000000001】已登记", aspx(server, "/mobile/service/aftersale/pda.aspx", "ExpressScanSaveData", "圆通速递", "YT9000000001"));

        // YT7000000088 is the waybill of after-sale 88001, marked for priority unpacking: registering it tells to unpack it
        // first, once, as YT9000000001, no after-sale's waybill, did not.
        String tip = "优先处理拆包，请分开放置";
        WmsSteps.scan(code, "YT7000000088");
        // Waits for the priority tip toast and for the last-message text to begin with two success
        // lines, one for each waybill registered.
        WmsSteps.await(register, () -> ShadowToast.showedToast(tip) && WmsSteps.text(register, R.id.tv_msg_last).startsWith("登记成功\n登记成功"));
        // Counts the shown toasts by the text recorded on their shadows, so the tip is shown to
        // appear exactly once, for YT7000000088 only.
        assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> tip.equals(ReflectionHelpers.getField(Shadows.shadowOf(t), "text"))).count());
    }

    /** Opens 售后扫描 › 送仓售后扫描 (the bulk scan of goods delivered to the warehouse). */
    private ErpSendWhAfterSaleScanActivity bulkAfterSaleScan() throws Exception {
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.menuShown(server, "shouhousaomiao", null));
        // Opens the bulk-scan screen from the after-sale hub.
        after.findViewById(R.id.tv_send_warehouse_after_sale_scan).performClick();
        return WmsSteps.openShown(WmsSteps.nextStarted(after));
    }

    @Test
    public void bulkAfterSaleScanReceivesTheReturnOrdersGoods() throws Exception {
        ErpSendWhAfterSaleScanActivity bulk = bulkAfterSaleScan();
        bulk.findViewById(R.id.after_scan_confirm).performClick();
        // Confirming before any goods are received is refused.
        WmsSteps.waitForWholeMessage("没有收货商品，不能执行此操作!");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(bulk.findViewById(R.id.ed_expressId), "VTH250110001");
        // The return code loads its shop.
        Screens.waitFor(() -> "演示旗舰店".equals(WmsSteps.text(bulk, R.id.ed_shop)));
        EditText sku = bulk.findViewById(R.id.ed_skuId);
        // The barcode is scanned first. Once it is accepted, focus moves to the quantity field.
        WmsSteps.scan(sku, "6901234500011");
        EditText qty = bulk.findViewById(R.id.ed_qty);
        Screens.waitFor(qty::hasFocus);
        WmsSteps.scan(qty, "2");
        // The difference shown reaches 0 once a quantity of 2 is entered.
        Screens.waitFor(() -> "0".equals(WmsSteps.text(bulk, R.id.tv_different_qty)));
        bulk.findViewById(R.id.after_scan_confirm).performClick();
        WmsSteps.waitForWholeMessage("确认收货成功!退货单号:88101");
        // Looking up the code on the server shows a received quantity of 2.
        assertTrue(String.valueOf(aspx(server, "/mobile/service/aftersale/pda.aspx", "BigScanLoadByPlateAsId", "VTH250110001", "true")).contains("\"r_qty\":2"));
    }

    /** 送仓售后扫描: the code VTH250110002 of two return orders (88102, 88103) opens their chooser; the one chosen is loaded with its shop and goods. */
    @Test
    public void bulkAfterSaleScanOfACodeOfTwoReturnOrdersLoadsTheChosenOne() throws Exception {
        ErpSendWhAfterSaleScanActivity bulk = bulkAfterSaleScan();
        WmsSteps.scan(bulk.findViewById(R.id.ed_expressId), "VTH250110002");
        // A code shared by two return orders opens an AsChooseDialog instead of loading one of
        // them.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AsChooseDialog && ShadowDialog.getLatestDialog().isShowing());
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Measures the dialog's decor view to the exact screen width and at most the screen
        // height, then lays it out by hand. A RecyclerView creates its row views only during
        // layout, so without this it would have no children to count.
        root.measure(View.MeasureSpec.makeMeasureSpec(bulk.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bulk.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        RecyclerView orders = root.findViewById(R.id.recycler_view);
        // Both orders are listed, and the second row is 售后单88103.
        assertEquals(2, orders.getChildCount());
        View second = orders.getChildAt(1);
        assertTrue(WmsSteps.texts(second).toString(), WmsSteps.texts(second).contains("VTH250110002 演示档口 售后单88103"));
        second.performClick();
        // The choice takes effect once the dialog is closed, and 88103's shop and box count of 3
        // are then loaded.
        root.findViewById(R.id.tv_close).performClick();
        Screens.waitFor(() -> "演示档口".equals(WmsSteps.text(bulk, R.id.ed_shop)));
        assertEquals("3", WmsSteps.text(bulk, R.id.tv_box_ids));
    }

    /** In the chooser BULK opened for the return orders of box XB250110002, chooses 售后单88102. */
    private static void chooseReturnOrder88102(Activity bulk) throws Exception {
        pickFor(bulk, chooser -> {
            try {
                // Waits for the chooser's rows before choosing.
                Screens.waitFor(() -> Screens.texts(chooser).contains("VTH250110002 演示旗舰店 售后单88102"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each row holds the radio button rb_sup_name. btn_choose_sup confirms the choice and
            // ends the chooser that pickFor is waiting on.
            WmsSteps.row(chooser, "售后单88102").findViewById(R.id.rb_sup_name).performClick();
            chooser.findViewById(R.id.btn_choose_sup).performClick();
        });
    }

    /** 送仓售后扫描: the platform box XB250110002 holds goods of two return orders; the one chosen in their list is loaded with its goods in the box. */
    @Test
    public void bulkAfterSaleScanOfABoxOfTwoReturnOrdersLoadsTheChosenOne() throws Exception {
        ErpSendWhAfterSaleScanActivity bulk = bulkAfterSaleScan();
        WmsSteps.scan(bulk.findViewById(R.id.ed_packId), "XB250110002");
        chooseReturnOrder88102(bulk);
        Screens.waitFor(() -> "演示旗舰店".equals(WmsSteps.text(bulk, R.id.ed_shop)));
        // Choosing the order also fills its return code and counts 1 box.
        assertEquals("VTH250110002", WmsSteps.text(bulk, R.id.ed_expressId));
        assertEquals("1", WmsSteps.text(bulk, R.id.tv_box_ids));
    }

    /** 送仓售后扫描 by box (装箱收货): the box XB250110002 of two return orders loads the one chosen, with its goods. */
    @Test
    public void bulkAfterSaleScanByBoxOfABoxOfTwoReturnOrdersLoadsTheChosenOne() throws Exception {
        ErpSendWhAfterSaleScanActivity bulk = bulkAfterSaleScan();
        // The mode chooser is driven through pickFor. layout_pack picks box receiving, which uses
        // the ed_packId_pack field.
        bulk.findViewById(R.id.after_scan_select_btn).performClick();
        pickFor(bulk, chooser -> chooser.findViewById(R.id.layout_pack).performClick());
        WmsSteps.scan(bulk.findViewById(R.id.ed_packId_pack), "XB250110002");
        chooseReturnOrder88102(bulk);
        // The chosen order's TS001-RED-L is listed, and JN002-BLU-30 is absent.
        WmsSteps.await(bulk, () -> WmsSteps.textView(bulk, "TS001-RED-L") != null);
        assertTrue(WmsSteps.textView(bulk, "JN002-BLU-30") == null);
    }

    /** 售后扫描: the line of order 50480 that its after-sale 88002 registered as 错发已发 (TS001-BLK-M) is marked so, its other line not. */
    @Test
    public void afterSaleScanMarksTheLineRegisteredAsWronglySent() throws Exception {
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.menuShown(server, "shouhousaomiao", null));
        after.findViewById(R.id.tv_after_scan_v2).performClick();
        ErpAfterScanV4Activity scan = WmsSteps.openShown(WmsSteps.nextStarted(after));
        WmsSteps.scan(scan.findViewById(R.id.after_scan_express_edit), "SF1000000480");
        // The waybill loads both lines of order 50480.
        WmsSteps.await(scan, () -> WmsSteps.textView(scan, "TS001-RED-L") != null && WmsSteps.textView(scan, "TS001-BLK-M") != null);
        // Only one visible mark is expected among all the views.
        List<View> marked = WmsSteps.find(scan, v -> v.getId() == R.id.tv_iQtype && WmsSteps.visible(v));
        assertEquals(1, marked.size());
        View line = marked.get(0);
        while (!(line.getParent() instanceof RecyclerView)) line = (View) line.getParent();
        assertTrue(((TextView) line.findViewById(R.id.tv_skuInfo)).getText().toString().startsWith("TS001-BLK-M"));
    }

    /** 售后扫描: a picture added before the save is uploaded to the after-sale the save answers with. */
    @Test
    public void afterSaleScanUploadsThePictureAddedBeforeTheSave() throws Exception {
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.menuShown(server, "shouhousaomiao", null));
        after.findViewById(R.id.tv_after_scan_v2).performClick();
        ErpAfterScanV4Activity scan = WmsSteps.openShown(WmsSteps.nextStarted(after));
        WmsSteps.scan(scan.findViewById(R.id.after_scan_express_edit), "SF1000000006");
        Screens.waitFor(() -> "演示旗舰店".equals(WmsSteps.text(scan, R.id.shop_name_tv)));
        // The waybill loads its shop, the goods number loads its line, and the count entered shows
        // in tv_qty. The test waits for each of these in turn.
        WmsSteps.scan(scan.findViewById(R.id.after_scan_goods_no_edit), "CAP004-BLK");
        Screens.waitFor(() -> WmsSteps.text(scan, R.id.tv_skuInfo).startsWith("CAP004-BLK"));
        WmsSteps.scan(scan.findViewById(R.id.after_scan_goods_num_edit), "1");
        Screens.waitFor(() -> "1".equals(WmsSteps.text(scan, R.id.tv_qty)));
        scan.findViewById(R.id.layout_pic).performClick();
        // The picture is attached before the save and is fed back as the picker's result.
        Shadows.shadowOf(scan).receiveResult(WmsSteps.nextStarted(scan), Activity.RESULT_OK, photoChosen("return6.jpg"));
        scan.findViewById(R.id.after_scan_confirm).performClick();
        WmsSteps.waitForWholeMessage("上传成功");
        // The work log of type 售后图片 shows one picture uploaded.
        assertTrue(WmsSteps.workLog(server, "售后图片").toString().contains("上传图片1张"));
    }

    /** 售后扫描: the scanned goods' row names their supplier for a user whose rights, which the home screen asks, let it see suppliers (查看供应商). */
    @Test
    public void afterSaleScanNamesTheGoodsSupplierForAUserWithTheRight() throws Exception {
        // Reaches 售后扫描 through its tile on a home screen built with the user's rights, rather than
        // through menu keys.
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHomeWithRights(server, "demo", "demo123"), "售后扫描"));
        after.findViewById(R.id.tv_after_scan_v2).performClick();
        ErpAfterScanV4Activity scan = WmsSteps.openShown(WmsSteps.nextStarted(after));
        WmsSteps.scan(scan.findViewById(R.id.after_scan_express_edit), "SF1000000006");
        Screens.waitFor(() -> "演示旗舰店".equals(WmsSteps.text(scan, R.id.shop_name_tv)));
        WmsSteps.scan(scan.findViewById(R.id.after_scan_goods_no_edit), "CAP004-BLK");
        Screens.waitFor(() -> WmsSteps.text(scan, R.id.tv_skuInfo).startsWith("CAP004-BLK"));
        // Lays the screen out so that the list's rows are built as views before they are searched.
        WmsSteps.layOut(scan);
        // A shown supplier-name view must carry the supplier of CAP004-BLK.
        assertTrue(WmsSteps.find(scan, v -> v.getId() == R.id.tv_supplier_name && v.isShown()).stream()
                .anyMatch(v -> "义乌小商品配饰行".equals(((TextView) v).getText().toString())));
        // Produced batches are off in the demo company: the line's batch text (batch, date, supplier) is hidden with its row.
        assertTrue(WmsSteps.find(scan, v -> v.getId() == R.id.batch_tv && v.isShown()).isEmpty());
    }

    @Test
    public void changeCodeTurnsTheBinsGoodsIntoAnotherSku() throws Exception {
        ChangeSkuOutActivity change = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "gaimajiagong", null));
        // Supplier first. The test then waits for the origin-bin field and the origin-goods field
        // to take focus in turn.
        WmsSteps.scan(change.findViewById(R.id.mSupplierEdit), "HZZZ");
        EditText bin = change.findViewById(R.id.mOriginBinEdit);
        Screens.waitFor(bin::hasFocus);
        WmsSteps.scan(bin, "A-01-01");
        EditText origin = change.findViewById(R.id.mOriginSkuEdit);
        Screens.waitFor(origin::hasFocus);
        WmsSteps.scan(origin, "6901234500035");
        // 6901234500035 is not held in A-01-01, so it is refused.
        WmsSteps.waitForWholeMessage("仓位不包含该商品");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(origin, "6901234500011");
        EditText target = change.findViewById(R.id.mTargetSkuEdit);
        Screens.waitFor(target::hasFocus);
        // The bin holds 40 of the origin goods. Below, 41 is refused as more than that stock,
        // while 3 is accepted.
        assertEquals("40", WmsSteps.text(change, R.id.mBinStockTV));
        WmsSteps.scan(target, "TS001-RED-L");
        EditText qty = change.findViewById(R.id.mQtyEdit);
        Screens.waitFor(qty::hasFocus);
        WmsSteps.scan(qty, "41");
        WmsSteps.waitForWholeMessage("超出仓位库存数，请输入正确的数量");
        WmsSteps.scan(qty, "3");
        // The stock text goes back to "-" once the quantity is accepted.
        Screens.waitFor(() -> "-".equals(WmsSteps.text(change, R.id.mBinStockTV)));
        String bins = String.valueOf(aspx(server, "/app/wms/Combine.aspx", "GetSkuByBin", "A-01-01"));
        // TS001-RED-M goes from 40 to 37 after 3 are changed, and TS001-RED-L now appears in the
        // bin.
        assertTrue(bins, bins.contains("\"skuId\":\"TS001-RED-M\"") && bins.contains("\"qty\":37") && bins.contains("\"skuId\":\"TS001-RED-L\""));
    }

    @Test
    public void otherOutBySkuTakesTheScannedGoodsOut() throws Exception {
        ErpOtherOutSkuActivity out = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qitachuku-anshangpin"));
        out.findViewById(R.id.otherout_submit_btn).performClick();
        // Submitting before any goods are added is refused.
        WmsSteps.waitForWholeMessage("尚未添加商品!");

        EditText sku = ReflectionHelpers.getField(out, "skuEdit");
        WmsSteps.scan(sku, "SK003-WHT");
        EditText qty = ReflectionHelpers.getField(out, "numEdit");
        WmsSteps.await(out, qty::hasFocus);
        WmsSteps.scan(qty, "2");
        // After a quantity is accepted, the SKU field is cleared and takes focus again, ready for
        // the next goods.
        WmsSteps.await(out, () -> sku.hasFocus() && sku.getText().length() == 0);
        // A row with its delete control marks the goods as added.
        WmsSteps.await(out, () -> WmsSteps.row(out, "删除") != null);
        out.findViewById(R.id.otherout_submit_btn).performClick();
        WmsSteps.confirm("确认出库？");
        WmsSteps.waitForWholeMessage("出库成功！");
        // The default pack's SK003-WHT count is 3 after 2 are taken out, so it held 5 before.
        assertEquals(3, ((JSONObject) aspx(server, "/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", "SK003-WHT", "1")).getIntValue("fromPackQty"));
    }

    /** 跨仓调拨出 by box: 取消调拨 cancels the order the scanned box joined; the box stays and goes onto a new order. */
    @Test
    public void transferOutCancelFreesTheBox() throws Exception {
        ErpAllocateOutActivity out = transferOutToBranch();
        WmsSteps.scan(out.findViewById(R.id.pack_edit), "P00001");
        Screens.waitFor(() -> "1".equals(WmsSteps.text(out, R.id.total_pack_text)));
        String ioId = WmsSteps.text(out, R.id.ioid_text);
        out.findViewById(R.id.allocate_cancel_btn).performClick();
        // The cancellation is reported in a toast, not a dialog.
        Screens.waitFor(() -> "调拨已取消".equals(WmsSteps.toast()));
        // Adding the box again, this time naming the cancelled order, must return a different
        // ioId. The box's JN002-BLU-30 stock stays at 6.
        String again = WmsSteps.api(server, "/webapi/WmsApi/Allocate/CreateAllocateByPack", "{\"PackId\":\"P00001\",\"IOId\":\"" + ioId + "\",\"LinkCoId\":\"10002\",\"LinkWhId\":\"3\"}");
        assertFalse(again, again.contains("\"ioId\":" + ioId));
        assertEquals(new BigDecimal(6), WmsSteps.stock(server, "P00001", "JN002-BLU-30"));
    }

    /** 按商品出库 with 输入单号 on: the waiting order 96401 takes the goods scanned out of the general staging area and is confirmed. */
    @Test
    public void otherOutBySkuFillsAWaitingOrder() throws Exception {
        Intent next = WmsSteps.menuShown(server, "qitachuruku", "qitachuku-anshangpin");
        // The flag is set after menuShown and before the screen is created. With it on, the order
        // field mEtIoId is scanned first.
        com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP.get().putBoolean("other_out_sku_io_id", true);
        ErpOtherOutSkuActivity out = WmsSteps.openShown(next);
        WmsSteps.scan((EditText) ReflectionHelpers.getField(out, "mEtIoId"), "96401");
        EditText sku = ReflectionHelpers.getField(out, "skuEdit");
        WmsSteps.await(out, sku::hasFocus);
        WmsSteps.scan(sku, "SK003-WHT");
        EditText qty = ReflectionHelpers.getField(out, "numEdit");
        WmsSteps.await(out, qty::hasFocus);
        WmsSteps.scan(qty, "2");
        WmsSteps.await(out, () -> WmsSteps.row(out, "删除") != null);
        out.findViewById(R.id.otherout_submit_btn).performClick();
        WmsSteps.confirm("确认出库？");
        WmsSteps.waitForWholeMessage("出库成功！");
        // The server shows order 96401 as Confirmed, and the default pack's count drops from 5 to
        // 3.
        assertEquals("Confirmed", ((com.alibaba.fastjson.JSONArray) aspx(server, "/app/wms/otherOut/OtherOut.aspx", "LoadOtherOutList", "{\"io_id\":\"96401\"}")).getJSONObject(0).getString("status"));
        assertEquals(3, ((JSONObject) aspx(server, "/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", "SK003-WHT", "1")).getIntValue("fromPackQty"));
    }
}
