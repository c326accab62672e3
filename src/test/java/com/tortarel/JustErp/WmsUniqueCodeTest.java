package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * The unique-code jobs: returns to the supplier by unique code (退货登记) and put-away by unique code (唯一码上架);
 * from the app's start: login on the stand-in server as the keeper whose own setting has unique codes on (SkuSnActivated),
 * the WMS home (app.wms.MainActivity), its menu tile and sub-menu tile, then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsUniqueCodeTest extends ServerTestBase {

    /** Returns by unique code (退货登记): a plain goods code refused, a unique code collected with its supplier, the return registered. */
    @Test
    public void returnByUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "tuihuobysn", null));
        BigDecimal before = WmsSteps.stock(server, "进货暂存位", "CAP004-BLK");
        WmsSteps.scan(screen, R.id.goods_no_edit, "CAP004-BLK");
        WmsSteps.await(screen, () -> WmsSteps.told("必须扫描唯一码"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(screen, R.id.goods_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> "1".equals(WmsSteps.text(screen, R.id.back_qty_text)));
        assertEquals("[SN250120201]添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(WmsSteps.text(screen, R.id.supplier_edit).length() > 0);

        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> "".equals(WmsSteps.text(screen, R.id.back_qty_text)));
        assertTrue(WmsSteps.workLog(server, "采购退货").getJSONObject(0).getString("description").endsWith("1种商品（按唯一码）"));
        assertEquals(before.subtract(BigDecimal.ONE), WmsSteps.stock(server, "进货暂存位", "CAP004-BLK"));
    }

    /** 退货登记: turning 校验供应商 on after a scan and refusing its reset (关闭) leaves the switch off and the code collected. */
    @Test
    public void returnByUniqueCodeLeavesTheSupplierCheckOffWhenItsResetIsRefused() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "tuihuobysn", null));
        WmsSteps.scan(screen, R.id.goods_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> "1".equals(WmsSteps.text(screen, R.id.back_qty_text)));
        SlideSwitch check = screen.findViewById(R.id.check_sup_sku);
        check.performClick();
        WmsSteps.await(screen, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        WmsSteps.await(screen, () -> !check.getState());
        assertEquals("1", WmsSteps.text(screen, R.id.back_qty_text));
    }

    /** Put-away by unique code (唯一码上架): an empty scan refused, a unique code from the staging area put on a bin. */
    @Test
    public void putAwayByUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "shangjia", "weiyimashangjia"));
        BigDecimal before = WmsSteps.stock(server, "A-01-01", "CAP004-BLK");
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("商品编码不能为空"));

        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.on_shelves_pack_qty_text).equals("(20)"));
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功"));
        assertEquals(before.add(BigDecimal.ONE), WmsSteps.stock(server, "A-01-01", "CAP004-BLK"));
        assertEquals(new BigDecimal(19), WmsSteps.stock(server, "进货暂存位", "CAP004-BLK"));
    }

    /** Put-away by unique code: a code whose save the server refuses (an unknown bin) is taken again when rescanned and put on a bin. */
    @Test
    public void aRefusedUniqueCodeCanBeScannedAgainAfterAFailedSave() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "shangjia", "weiyimashangjia"));
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.on_shelves_pack_qty_text).equals("(20)"));
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "Z-99-99");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位或箱号【Z-99-99】不存在"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.on_shelves_no_edit).equals("CAP004-BLK"));
        assertFalse(WmsSteps.told("唯一码已扫描"));
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功"));
    }

    /** Returns by unique code: confirming with nothing scanned asks nothing; a code scanned twice is counted once. */
    @Test
    public void returnCountsEachCodeOnce() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "tuihuobysn", null));
        screen.findViewById(R.id.confirm_btn).performClick();
        assertFalse(WmsSteps.dialogText().contains("确认退货"));

        WmsSteps.scan(screen, R.id.goods_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> "1".equals(WmsSteps.text(screen, R.id.back_qty_text)));
        WmsSteps.scan(screen, R.id.goods_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.told("唯一码已扫描"));
        assertEquals("1", WmsSteps.text(screen, R.id.back_qty_text));
    }

    /** Returns by unique code: a code scanned twice before the server has answered the first scan is counted once, and the screen says it was scanned. */
    @Test
    public void aCodeScannedTwiceBeforeItsLookupAnswersIsCountedOnce() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "tuihuobysn", null));
        WmsSteps.scan(screen, R.id.goods_no_edit, "SN250120201");
        WmsSteps.scan(screen, R.id.goods_no_edit, "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.told("唯一码已扫描") || "2".equals(WmsSteps.text(screen, R.id.back_qty_text)));
        assertEquals("1", WmsSteps.text(screen, R.id.back_qty_text));
    }

    /** Put-away by unique code: a bin code without its parts refused; a code that lies in no staging area refused by the server. */
    @Test
    public void putAwayRefusesWrongBinAndCodeNotWaiting() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "shangjia", "weiyimashangjia"));
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "A0101");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位扫描错误"));

        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "SN250110101");
        WmsSteps.await(screen, () -> WmsSteps.told("唯一码【SN250110101】不在暂存位，不能上架"));
        assertEquals("", WmsSteps.text(screen, R.id.on_shelves_no_edit));
    }
}
