/*
 * Drives the phone ERP's screens end to end under Robolectric. Each test reaches a screen by
 * route, web path or router call and opens it through the shared test base. It then taps views by
 * id and waits on adapters, toasts or dialog text, and reads the outcome back from the server
 * through the aspx or api helpers. A hand-off between screens is followed by taking the next
 * started intent from the current screen's shadow, asserting its class, then opening it. Native
 * graphics mode lets the invoice test write and decode real bitmaps.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.HandworkPlaceOrderActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.OrderCenterActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterBean;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewActivity;
import com.tortarel.JustErp.app.mobile.page.stores.StoreListActivity;
import com.tortarel.JustErp.app.mobile.page.stores.StoreDetailActivity;
import com.tortarel.JustErp.app.mobile.page.distributors.DistributorsListActivity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuInfoActivity;
import com.tortarel.JustErp.app.mobile.page.stock.StockSkuDetailActivity;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchaseListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchaseListCheckActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.InvoicesPicUploadActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.NahuoActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The phone ERP's hand-placed order (its address and shop choosers), the shop and distributor tiles, the SKU and stock
 * details of the search jumps, the print settings, stall purchases received by unique code, a purchase-in's invoice
 * photos, and the quick sale's arrival count and purchase labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileOpenJobsTest extends MobileTestBase {

    /**
     * The address row opens the picker and its OK button closes it without any region being
     * tapped, so the text then holds the picker's initial selection, which must name the Shanghai
     * city and Huangpu district entries.
     */
    @Test
    public void handPlacedOrdersAddressIsChosenFromTheAreaDatabase() throws Exception {
        OrderCenterActivity centre = open(OrderCenterActivity.class, route("/mobile/orderCenter"));
        GridView grid = centre.findViewById(R.id.report_forms_gridview);
        // The tile grid fills after the screen opens, so the loop runs only once more than two
        // tiles are present; every tile whose bean name equals the hand-order label is clicked.
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("手工下单".equals(((OrderCenterBean) grid.getAdapter().getItem(i)).mName)) grid.performItemClick(null, i, 0);
        }
        // The tile click only records a started intent, and opening that intent gives the live
        // order screen.
        HandworkPlaceOrderActivity order = open(HandworkPlaceOrderActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        View picker = order.findViewById(R.id.select_address_view);
        order.findViewById(R.id.relativeAddress).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        order.findViewById(R.id.shan_address_select_ok).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        String address = ((TextView) order.findViewById(R.id.tv_address)).getText().toString();
        assertTrue(address, address.contains("上海市") && address.contains("黄浦区"));
    }

    /**
     * The order is refused first for a missing shop and then for a missing online order number
     * before it is accepted. It is then fetched from the server by the id the order card receives.
     */
    @Test
    public void handPlacedOrderTakesAShopAndGoodsAndReachesTheServer() throws Exception {
        OrderCenterActivity centre = open(OrderCenterActivity.class, route("/mobile/orderCenter"));
        GridView grid = centre.findViewById(R.id.report_forms_gridview);
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("手工下单".equals(((OrderCenterBean) grid.getAdapter().getItem(i)).mName)) grid.performItemClick(null, i, 0);
        }
        Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(HandworkPlaceOrderActivity.class.getName(), next.getComponent().getClassName());
        HandworkPlaceOrderActivity order = open(HandworkPlaceOrderActivity.class, next);
        // shown as ActivityController.visible() does (the order header listens for the chosen shop while on the window), without running the looper to idle
        org.robolectric.util.ReflectionHelpers.setField(order, "mDecor", order.getWindow().getDecorView());
        // makeVisible works on the activity's mDecor field, so that field is set from the window
        // before the reflective call.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, order, "makeVisible");
        texts(order);

        // With nothing filled in, the first refusal concerns the shop, so shop validation runs
        // before the goods and receiver checks.
        order.findViewById(R.id.sale_submit_btn).performClick();
        Screens.waitFor(() -> "请选择店铺".equals(toast()));

        // The shop row launches the shop list, which here holds exactly two rows; picking the
        // first finishes the chooser.
        order.findViewById(R.id.rela_shop).performClick();
        Intent shops = Shadows.shadowOf(order).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), shops.getComponent().getClassName());
        StoreListActivity chooser = open(StoreListActivity.class, shops);
        ListView rows = chooser.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        // The test delivers no activity result, so the shop name reaches the order header while
        // the chooser finishes, through the listener set up by making the order screen visible.
        assertEquals("演示旗舰店", ((TextView) order.findViewById(R.id.tv_shop)).getText().toString());

        // The manual add row opens the SKU list; selecting its first row and committing adds one
        // piece, and the wait on the total quantity text confirms the goods arrived.
        order.findViewById(R.id.po_add_manully_layout).performClick();
        Intent goods = Shadows.shadowOf(order).getNextStartedActivity();
        SkuListNewActivity list = open(SkuListNewActivity.class, goods);
        ListView skus = list.findViewById(R.id.sku_list_listview);
        Screens.waitFor(() -> skus.getAdapter() != null && skus.getAdapter().getCount() > 0);
        skus.performItemClick(null, 0, 0);
        list.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "1".equals(((TextView) order.findViewById(R.id.sale_total_qty_txt)).getText().toString()));

        ((EditText) order.findViewById(R.id.edit_phoneNum)).setText("13800000001");
        ((EditText) order.findViewById(R.id.tv_receiverName)).setText("手工收货人");
        ((TextView) order.findViewById(R.id.tv_address)).setText("浙江省 杭州市 西湖区");
        ((EditText) order.findViewById(R.id.edit_addressDetail)).setText("文三路1号");
        Thread.sleep(1100); // a warm run reaches here within the second after the first tap
        // Shop, goods and receiver are now set but the online order number is empty, so a shop
        // that is not offline is refused with the online-number toast.
        order.findViewById(R.id.sale_submit_btn).performClick();
        Screens.waitFor(() -> "非线下店铺的线上单号必须填写！！！".equals(toast()));
        ((EditText) order.findViewById(R.id.edit_onLineOrderNum)).setText("TB900001");
        Thread.sleep(1100); // the submit button takes one tap per second
        order.findViewById(R.id.sale_submit_btn).performClick();
        // The one-slot array lets the lambda store the intent it polls for, since
        // getNextStartedActivity removes the intent from the shadow's queue and a second call
        // would return a different one.
        Intent[] card = new Intent[1];
        Screens.waitFor(() -> (card[0] = Shadows.shadowOf(order).getNextStartedActivity()) != null);
        assertEquals(AllOrderInfoActivity.class.getName(), card[0].getComponent().getClassName());
        // The O_ID extra defaults to 0 when absent; it is passed as a string to GetOrderDetail.
        JSONObject placed = (JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", String.valueOf(card[0].getIntExtra("O_ID", 0)));
        assertEquals("手工收货人", placed.getString("receiver_name"));
        assertEquals("TB900001", placed.getString("so_id"));
        // One SKU row was committed, so the stored order holds exactly one item.
        assertEquals(1, ((JSONArray) placed.get("items")).size());
    }

    /**
     * Both tiles are reached by their web paths and must resolve to the native list screens.
     */
    @Test
    public void shopAndDistributorTilesListAndFilterTheirRows() throws Exception {
        Intent intent = dispatch("erp/shop/list.aspx");
        assertEquals(StoreListActivity.class.getName(), intent.getComponent().getClassName());
        StoreListActivity shops = open(StoreListActivity.class, intent);
        ListView rows = shops.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Tapping the first shop row opens its detail, which shows the same flagship shop the
        // order test picked.
        rows.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(shops).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        StoreDetailActivity shop = open(StoreDetailActivity.class, detail);
        assertEquals("演示旗舰店", ((TextView) shop.findViewById(R.id.tv_name_shop)).getText().toString());

        intent = dispatch("drp/supplier/list.aspx");
        assertEquals(DistributorsListActivity.class.getName(), intent.getComponent().getClassName());
        DistributorsListActivity distributors = open(DistributorsListActivity.class, intent);
        ListView list = distributors.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) distributors.findViewById(R.id.search_keywords_text)).setText("西湖");
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(distributors).contains("西湖分销商"));
    }

    @Test
    public void skuAndStockDetailsOpenFromTheSearchJumps() throws Exception {
        // One bundle serves all three jumps; the SKU info and stock detail routes both read the
        // same skuId key.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("skuId", "TS001-RED-M");
        // The router starts from the login screen, so each resulting intent is taken from the
        // login screen's shadow.
        RouterUtil.startActivity(login, "/mobile/skuinfo", bundle);
        Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
        SkuInfoActivity sku = open(SkuInfoActivity.class, intent);
        Screens.waitFor(() -> "纯棉圆领T恤".equals(((TextView) sku.findViewById(R.id.tv_name)).getText().toString()));

        RouterUtil.startActivity(login, "/mobile/stock/skuDetail", bundle);
        StockSkuDetailActivity stock = open(StockSkuDetailActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        Screens.waitFor(() -> "TS001-RED-M".equals(((TextView) stock.findViewById(R.id.tv_sku)).getText().toString()));
        // Only a non-empty quantity is required, so any stock figure, zero included, passes.
        assertTrue(((TextView) stock.findViewById(R.id.tv_qty)).getText().length() > 0);

        // Overwriting the key sends an unknown SKU, and the screen reports it in a dialog naming
        // the code rather than in a toast.
        bundle.putString("skuId", "NO-SUCH-SKU");
        RouterUtil.startActivity(login, "/mobile/skuinfo", bundle);
        open(SkuInfoActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        Screens.waitFor(() -> dialogText().contains("NO-SUCH-SKU"));
    }

    @Test
    public void printSettingsRefuseAMissingTypeAndIpThenSaveTheNetworkPrinter() throws Exception {
        RouterUtil.gotoPrintSetting(login);
        PrintSetActivity set = open(PrintSetActivity.class, Shadows.shadowOf(login).getNextStartedActivity());
        // The screen opens showing network printing, yet the first save is still refused for a
        // missing type, so the type comes only from the page-size chooser below.
        Screens.waitFor(() -> dialogText().isEmpty() && "网口打印".equals(((TextView) set.findViewById(R.id.text_style_print)).getText().toString()));
        set.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(() -> "请选择打印方式".equals(toast()));

        // The tap is repeated inside the wait until an alert dialog exists, so a tap made before
        // the row responds does not fail the test.
        Screens.waitFor(() -> {
            set.findViewById(R.id.layout_page_size).performClick();
            return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The first entry's text is kept as the expected type and must appear both in the
        // page-size field and in the saved config.
        String type = String.valueOf(types.getListView().getAdapter().getItem(0));
        types.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> type.equals(((TextView) set.findViewById(R.id.page_size_tv)).getText().toString()));
        set.findViewById(R.id.btn_save).performClick();
        // With a type chosen, the next refusal concerns the missing IP.
        Screens.waitFor(() -> "请输入打印ip".equals(toast()));

        ((EditText) set.findViewById(R.id.ed_ip)).setText("192.168.1.50");
        ((EditText) set.findViewById(R.id.ed_port)).setText("9100");
        set.findViewById(R.id.btn_save).performClick();
        Screens.waitFor(set::isFinishing);
        JSONObject config = (JSONObject) aspx(server, "/mobile/service/base/common.aspx", "GetPrintConfig");
        assertEquals("192.168.1.50:9100", config.getString("ip"));
        assertEquals(type, config.getString("printType"));
    }

    /**
     * Committing with nothing scanned is refused. Unknown, repeated and already received codes are
     * each rejected, and only new codes raise the scanned total.
     */
    @Test
    public void stallPurchasesAreReceivedByTheirUniqueCodes() throws Exception {
        Intent intent = route("/mobile/p2d/nahuo");
        assertEquals(NahuoActivity.class.getName(), intent.getComponent().getClassName());
        NahuoActivity receive = open(NahuoActivity.class, intent);
        TextView total = receive.findViewById(R.id.total_tv);
        receive.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "请先扫描商品".equals(toast()));

        scan(receive, "SN-NONE");
        Screens.waitFor(() -> dialogText().contains("唯一码【SN-NONE】不存在"));
        // Scanning the same code twice leaves the total at 1 and shows the already-scanned toast,
        // so the total counts distinct codes.
        scan(receive, "SN250110101");
        Screens.waitFor(() -> "已扫总件数：1".equals(total.getText().toString()));
        scan(receive, "SN250110101");
        Screens.waitFor(() -> "唯一码已扫描".equals(toast()));
        scan(receive, "SN250110102");
        Screens.waitFor(() -> "已扫总件数：2".equals(total.getText().toString()));

        receive.findViewById(R.id.btn_commit).performClick();
        // Commit asks for confirmation first, and pressing the positive button sends the receipt.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "入库成功".equals(toast()));
        // After a successful receipt the scanned list is cleared to 0, and scanning a received
        // code again is rejected by a dialog rather than counted.
        Screens.waitFor(() -> "已扫总件数：0".equals(total.getText().toString()));
        scan(receive, "SN250110102");
        Screens.waitFor(() -> dialogText().contains("唯一码【SN250110102】已收货"));
    }

    /**
     * Stands in for a scanner by typing the code and firing the IME done action, which the
     * screen's editor action listener handles as a finished scan.
     */
    private static void scan(android.app.Activity screen, String code) {
        EditText input = screen.findViewById(R.id.sn_edit);
        input.setText(code);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void invoicePhotosAreUploadedForAPurchaseIn() throws Exception {
        Intent intent = route("/mobile/invoicePicUpload");
        assertEquals(InvoicesPicUploadActivity.class.getName(), intent.getComponent().getClassName());
        InvoicesPicUploadActivity upload = WmsSteps.openShown(intent); // shown, so that the pictures load at the size the screen gives them
        upload.findViewById(R.id.commit_btn).performClick();
        Screens.waitFor(() -> "请输入单据号".equals(toast()));
        EditText invoice = upload.findViewById(R.id.invoice_edit);
        assertEquals("请扫描或输入单据号", invoice.getHint().toString());
        // A code with an unknown prefix is refused as an unsupported document type.
        invoice.setText("XX95001");
        invoice.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> "不支持的单据类型".equals(toast()));
        // A purchase-in code is accepted and the field keeps only its number, so CGRK95001 leaves
        // 95001, while the work log later records the full code.
        invoice.setText("CGRK95001");
        invoice.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("95001", invoice.getText().toString());

        // The joined screen texts must contain the footer's add-picture and scan labels.
        assertTrue(texts(upload).contains("添加图片 扫码"));
        upload.findViewById(R.id.layout_pic).performClick();
        // The picture row launches a picker whose intent is kept so that the result can be
        // delivered against it.
        Intent pick = Shadows.shadowOf(upload).getNextStartedActivity();
        ArrayList<LocalMedia> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) { // two photos of a camera's size
            File picture = File.createTempFile("invoice", ".png");
            // Each 1200 by 1600 ARGB_8888 bitmap takes 1200 × 1600 × 4 = 7,680,000 bytes in
            // memory; PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
            try (OutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setPath(picture.getPath());
            media.setFileName(picture.getName());
            media.setMimeType("image/png");
            photos.add(media);
        }
        // The picker's result is built by PictureSelector from the two files and delivered as
        // RESULT_OK, and the screen adds one child per photo to layout_parent.
        Shadows.shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(photos));
        ViewGroup shown = upload.findViewById(R.id.layout_parent);
        // Both thumbnails must have a decoded drawable before the button's position is measured.
        Screens.waitFor(() -> ((ImageView) shown.getChildAt(0).findViewById(R.id.iv_goods)).getDrawable() != null
                && ((ImageView) shown.getChildAt(1).findViewById(R.id.iv_goods)).getDrawable() != null);
        View commit = upload.findViewById(R.id.commit_btn);
        int[] at = new int[2];
        commit.getLocationInWindow(at);
        int window = upload.getWindow().getDecorView().getHeight();
        // The commit button must be laid out and lie fully inside the window: its top plus its
        // height may not exceed the decor height, so a top of 1700 and a height of 120 fits a 1920
        // window.
        assertTrue(at[1] + "+" + commit.getHeight() + " of the window's " + window, commit.getHeight() > 0 && at[1] + commit.getHeight() <= window);
        commit.performClick();
        Screens.waitFor(() -> "上传成功".equals(toast()));
        // The upload is confirmed through the work log of document attachments, which must mention
        // the full document code.
        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"单据附件\"]}").toJSONString().contains("CGRK95001"));
    }

    @Test
    public void quickSaleArrivalCountTakesTheCountedGoodsOff() throws Exception {
        Intent intent = route("/mobile/P2DPurchaser/check");
        assertEquals(P2DPurchaseListCheckActivity.class.getName(), intent.getComponent().getClassName());
        P2DPurchaseListCheckActivity check = open(P2DPurchaseListCheckActivity.class, intent);
        androidx.recyclerview.widget.RecyclerView rows = check.findViewById(R.id.rv_p2d);
        // The arrival-check list must load four rows. Confirming is refused first when nothing is
        // ticked, then when counts are unset, and succeeds once a count is set.
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        assertTrue(texts(check).contains("重置 确认清点"));
        check.findViewById(R.id.cb_check).performClick();
        Screens.waitFor(() -> "请勾选清点的商品".equals(toast()));
        check.findViewById(R.id.iv_select_all).performClick();
        Thread.sleep(600); // the confirm button takes one tap per half second
        check.findViewById(R.id.cb_check).performClick();
        // Ticking all rows is not enough; with no counts entered the confirm is refused for wrong
        // quantities.
        Screens.waitFor(() -> "请设置正确的清点数量".equals(toast()));

        texts(check);
        // Only rows currently attached to the RecyclerView are searched; the row for TS001-RED-M
        // gets its add button tapped twice, setting a count of 2.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            TextView sku = row.findViewById(R.id.tv_sku_id);
            if (sku != null && sku.getText().toString().contains("TS001-RED-M")) {
                row.findViewById(R.id.iv_add).performClick();
                row.findViewById(R.id.iv_add).performClick();
            }
        }
        Thread.sleep(600);
        check.findViewById(R.id.cb_check).performClick();
        Screens.waitFor(() -> "清点确认成功".equals(toast()));
        // The server's remaining count for that SKU must be 3 after the count is confirmed.
        JSONArray left = api("/webapi/WmsApi/PDAP2DSkuSn/LoadArriveCount", "{\"skuId\":\"TS001-RED-M\"}").getJSONArray("data");
        assertEquals(3, left.getJSONObject(0).getIntValue("waitCount"));
    }

    /**
     * Printing is refused with nothing selected. With all rows selected, a print batch is created
     * before the printer check fails for lack of a configured Bluetooth template.
     */
    @Test
    public void quickSalePurchaseLabelsMakeAPrintBatchBeforeThePrinterIsAsked() throws Exception {
        Intent intent = route("/mobile/P2DPurchaserList");
        assertEquals(P2DPurchaseListActivity.class.getName(), intent.getComponent().getClassName());
        P2DPurchaseListActivity list = open(P2DPurchaseListActivity.class, intent);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_p2d);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 4);
        assertTrue(texts(list).contains("补打 打印"));
        list.findViewById(R.id.cb_print).performClick();
        Screens.waitFor(() -> "请选择需打印的商品".equals(toast()));

        list.findViewById(R.id.iv_select_all).performClick();
        Thread.sleep(600); // the print button takes one tap per half second
        list.findViewById(R.id.cb_print).performClick();
        Screens.waitFor(() -> "请打开新版蓝牙打印并配置模板".equals(toast()));
        // ShadowToast.showedToast checks every toast shown, so the batch message is found even
        // though the printer toast came after it.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("批次创建成功"));
        JSONArray batches = api("/webapi/WmsApi/PDAP2DSkuSn/LoadPrintBatchList", "{}").getJSONArray("data");
        // The newest batch holds ten labels built from the four selected rows, and the list of
        // serial numbers still waiting to print is then empty.
        assertEquals(10, batches.getJSONObject(0).getIntValue("totalCount"));
        assertTrue(api("/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSkuSn", "{}").getJSONArray("data").isEmpty());
    }
}
