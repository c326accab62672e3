/*
 * Drives the scheduled-delivery screen under Robolectric in its by box-and-goods, by box and by
 * goods modes, as supplier or as purchaser, and then checks each booking through the server's API
 * or work log. Every test starts at home(), which waits until the app config names the logged-in
 * company. After that, openWith switches one delivery mode on in the settings screen and hands the
 * result back, while openAndFind keeps the settings a new user has. choosePurchaserAndOrder and
 * bookOnFirstOrder chain field entries, and each step waits for the focus to move on before the
 * next entry. Robolectric does not launch the activities that taps start, so their intents are
 * pulled from the shadow, opened by hand, and their results fed back with receiveResult.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.activity.ScheduleDeliveryActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.ScheduleDeliverySettingActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.SchedulePurchaserListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.ScheduleWarehouseInfoListActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The phone ERP's scheduled delivery: the supplier chooses the purchaser and its order (typed or picked from its list), packs goods in a box and books them; the purchaser books goods of its order with a supplier. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileScheduleDeliveryTest extends MobileTestBase {

    @Test
    public void supplierPacksAPurchasersOrderIntoABoxAndBooksIt() throws Exception {
        // In by box-and-goods mode, a confirm before anything is entered must be refused with
        // 暂无提交数据, with no booking made.
        ScheduleDeliveryActivity delivery = openWith(R.id.ssi_delivery_by_pack_sku);
        delivery.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "暂无提交数据".equals(toast()));

        // The role is chosen by tapping its label text rather than a view id.
        WmsSteps.textView(delivery, "我是供应商").performClick();
        EditText purchaser = delivery.findViewById(R.id.et_supplier_purchaser);
        // Pressing Enter on an empty purchaser field is refused with a toast before any lookup.
        purchaser.onEditorAction(KeyEvent.KEYCODE_ENTER);
        Screens.waitFor(() -> "输入不能为空".equals(toast()));
        EditText pack = choosePurchaserAndOrder(delivery);
        // An empty box number here is not refused: the screen fills in a new box number starting
        // with YY9. That number is read back and later looked up on the server.
        enter(pack, "");
        Screens.waitFor(() -> pack.getText().toString().startsWith("YY9"));
        String box = pack.getText().toString();

        EditText sku = delivery.findViewById(R.id.et_sku_id);
        EditText qty = delivery.findViewById(R.id.et_qty);
        // TS001-BLK-M is not on order 72001, so a dialog names it and no line is added.
        enter(sku, "TS001-BLK-M");
        Screens.waitFor(() -> dialogText().contains("采购单不包含商品：TS001-BLK-M"));
        enter(sku, "TS001-RED-M");
        Screens.waitFor(qty::isFocused);
        // A quantity of 25 is refused as 禁止超入, while the later entry of 12 is accepted.
        enter(qty, "25");
        Screens.waitFor(() -> dialogText().contains("禁止超入"));
        enter(qty, "12");
        // The detail count reading 1 and the focus back on the SKU field together mean the line
        // was taken and the form is ready for the next item.
        Screens.waitFor(() -> "1".equals(((TextView) delivery.findViewById(R.id.tv_detail_qty)).getText().toString()) && sku.isFocused());

        Thread.sleep(1100); // the submit button takes one tap per second
        delivery.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "预约成功".equals(toast()));
        // The first line of order 72001 is expected to show 8 still bookable once these 12 are
        // booked.
        JSONObject line = api("/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser", "{\"PurchaserCoId\":\"10003\",\"PoId\":\"72001\"}").getJSONArray("data").getJSONObject(0);
        assertEquals(8, line.getIntValue("able_bio_qty"));
        // CheckAndCreatePack, asked with the box number read back earlier, returns that box with
        // its single item at quantity 12.
        JSONObject boxed = api("/webapi/WmsApi/Pack/CheckAndCreatePack", "{\"packId\":\"" + box + "\"}").getJSONObject("data");
        assertEquals(12, boxed.getJSONArray("items").getJSONObject(0).getIntValue("qty"));
    }

    @Test
    public void byBoxRefusesEmptyAndUnknownBoxesAndBooksAFilledOnesGoods() throws Exception {
        // In by-box mode only a box number is entered: an empty one is refused, an unknown one
        // names itself in a dialog, and an existing filled box is taken whole.
        ScheduleDeliveryActivity delivery = openWith(R.id.ssi_delivery_by_pack);
        delivery.findViewById(R.id.tv_im_supplier).performClick();
        EditText pack = choosePurchaserAndOrder(delivery);
        enter(pack, "");
        Screens.waitFor(() -> "输入不能为空".equals(toast()));
        enter(pack, "YY000404");
        Screens.waitFor(() -> dialogText().contains("箱号【YY000404】不存在"));
        enter(pack, "YY800001");
        TextView boxes = delivery.findViewById(R.id.tv_detail_qty);
        // An accepted box raises the count to 1 and empties the field for the next box, so the
        // wait needs both conditions.
        Screens.waitFor(() -> "1".equals(boxes.getText().toString()) && pack.getText().length() == 0);

        delivery.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "预约成功".equals(toast()));
        // Index 1 is the order's second line. The test expects TS001-RED-L there, with 6 still
        // bookable after the box's goods are booked.
        JSONObject line = api("/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser", "{\"PurchaserCoId\":\"10003\",\"PoId\":\"72001\"}").getJSONArray("data").getJSONObject(1);
        assertEquals("TS001-RED-L", line.getString("sku_id"));
        assertEquals(6, line.getIntValue("able_bio_qty"));
    }

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void supplierOfTheSecondCompanyPicksThePurchasersOrderFromItsListAndBooksGoods() throws Exception {
        // The partial name typed is expected to resolve to the purchaser's full name before the
        // order field takes focus.
        ScheduleDeliveryActivity delivery = openAndFind(R.id.tv_im_supplier, "城东", "城东服饰店");
        delivery.findViewById(R.id.ll_select_purchase_order).performClick();
        // The order chooser must be asked for supplier company "1", the company of the login used
        // by this test.
        Intent pick = Shadows.shadowOf(delivery).getNextStartedActivity();
        assertEquals("1", pick.getStringExtra("SupplierCoId"));
        SchedulePurchaserListActivity orders = open(SchedulePurchaserListActivity.class, pick);
        RecyclerView rows = orders.findViewById(R.id.rcv_date);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 1);   // 72101 only: 72001 is the demo company's
        bookOnFirstOrder(delivery, pick, orders, "TS001-BLK-M", "5");
        JSONObject line = api("/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser", "{\"PurchaserCoId\":\"10003\",\"SupplierCoId\":\"1\",\"PoId\":\"72101\"}")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(10, line.getIntValue("able_bio_qty"));
    }

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void purchaserFindsItsSupplierByCodePicksItsOrderAndBooksGoods() throws Exception {
        // 我是采购商: the supplier typed by its code, the order it confirmed picked from its list, goods booked against it; by goods, as a new user has the settings
        ScheduleDeliveryActivity delivery = openAndFind(R.id.tv_im_purchaser, "HZZZ", "杭州织造服饰厂");
        // the form takes its room above the list: 确定 shows within its scroll area, unscrolled
        View confirm = delivery.findViewById(R.id.btn_confirm), form = delivery.findViewById(R.id.lsv_container);
        // The loop adds each view's top offset from the button up to the form, which gives the
        // button's bottom edge in the form's own coordinates. For example, a 48-pixel button at
        // top 900 inside a child at top 100 gives 1048, and that must not exceed the form's
        // height. The loop needs the button to be a descendant of the form.
        int bottom = confirm.getHeight();
        for (View v = confirm; v != form; v = (View) v.getParent()) bottom += v.getTop();
        assertTrue(bottom <= form.getHeight());

        delivery.findViewById(R.id.ll_select_purchase_order).performClick();
        Intent pick = Shadows.shadowOf(delivery).getNextStartedActivity();
        SchedulePurchaserListActivity orders = open(SchedulePurchaserListActivity.class, pick);
        RecyclerView rows = orders.findViewById(R.id.rcv_date);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 1);   // 72051 only: 72052 waits for the supplier's confirmation
        // The chooser's row must name the supplier that was typed by its code.
        assertTrue(texts(orders).contains("杭州织造服饰厂"));
        bookOnFirstOrder(delivery, pick, orders, "TS001-RED-M", "5");
        JSONObject line = api("/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser", "{\"PurchaserCoId\":\"1\",\"SupplierCoId\":\"9301\",\"PoId\":\"72051\"}")
                .getJSONArray("data").getJSONObject(0);
        // After booking 5 of TS001-RED-M, the first line of order 72051 is expected to show 25
        // still bookable.
        assertEquals(25, line.getIntValue("able_bio_qty"));
    }

    /**
     * The ERP tile's 预约送货 by goods with the order field shown, the settings as a new user has them: the role tapped, the
     * other side typed and found, the order field next.
     */
    private ScheduleDeliveryActivity openAndFind(int role, String typed, String found) throws Exception {
        // home() has to run first so that the app config names the user's company before the
        // delivery screen reads it.
        home();
        ScheduleDeliveryActivity delivery = open(ScheduleDeliveryActivity.class, route("/mobile/ScheduleDelivery"));
        delivery.findViewById(role).performClick();
        EditText other = delivery.findViewById(R.id.et_supplier_purchaser);
        enter(other, typed);
        // The typed text only counts as found once the lookup has replaced it with the full name
        // and the focus has moved on to the order field.
        Screens.waitFor(() -> found.equals(other.getText().toString()) && delivery.findViewById(R.id.et_purchase_order).isFocused());
        return delivery;
    }

    /** Picks the first of the order chooser's rows, enters the goods and their quantity, and books them (预约成功). */
    private void bookOnFirstOrder(ScheduleDeliveryActivity delivery, Intent pick, SchedulePurchaserListActivity orders, String skuId, String quantity) throws Exception {
        ((RecyclerView) orders.findViewById(R.id.rcv_date)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Shadows.shadowOf(delivery).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(orders).getResultIntent());
        EditText sku = delivery.findViewById(R.id.et_sku_id), qty = delivery.findViewById(R.id.et_qty);
        // Once an order is chosen, the focus moves to the SKU field, and entering goods earlier
        // would miss it.
        Screens.waitFor(sku::isFocused);
        enter(sku, skuId);
        Screens.waitFor(qty::isFocused);
        enter(qty, quantity);
        // The focus returning to the SKU field marks the quantity as accepted, and only then may
        // the confirm be tapped.
        Screens.waitFor(sku::isFocused);
        Thread.sleep(1100); // the submit button takes one tap per second
        delivery.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "预约成功".equals(toast()));
    }

    /** 送货仓储方: the purchaser's warehouses are offered, and the booking goes to the one chosen. */
    @Test
    public void theBookingGoesToTheWarehouseChosenForThePurchaser() throws Exception {
        ScheduleDeliveryActivity delivery = openWith(R.id.ssi_delivery_by_pack);
        delivery.findViewById(R.id.tv_im_supplier).performClick();
        EditText pack = choosePurchaserAndOrder(delivery);
        // This opens the chooser of the warehousing party. It is caught and opened by hand like
        // the other started activities.
        delivery.findViewById(R.id.rl_warehouse_owner).performClick();
        Intent pick = Shadows.shadowOf(delivery).getNextStartedActivity();
        ScheduleWarehouseInfoListActivity parties = open(ScheduleWarehouseInfoListActivity.class, pick);
        // The chooser must offer both the purchaser itself and the warehouse it has managed for
        // it.
        Screens.waitFor(() -> texts(parties).contains("城东服饰店") && texts(parties).contains("城东云仓（代管）"));
        WmsSteps.row(parties, "城东云仓（代管）").performClick();
        // The chosen row's result intent is passed back so that the delivery screen shows the
        // choice and uses it for the booking.
        Shadows.shadowOf(delivery).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(parties).getResultIntent());
        assertEquals("城东云仓（代管）", ((TextView) delivery.findViewById(R.id.tv_warehouse_owner)).getText().toString());

        enter(pack, "YY800001");
        Screens.waitFor(() -> "1".equals(((TextView) delivery.findViewById(R.id.tv_detail_qty)).getText().toString()));
        delivery.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "预约成功".equals(toast()));
        // The 预约送货 work log must record party 10013, which shows the booking went to the warehouse
        // chosen rather than to the purchaser.
        assertTrue(WmsSteps.workLog(server, "预约送货").toJSONString().contains("送至仓储方10013"));
    }

    /** The home screen, the ERP tile's screen, and its setting screen with one delivery mode switched on. */
    private ScheduleDeliveryActivity openWith(int mode) throws Exception {
        home();
        Intent intent = route("/mobile/ScheduleDelivery");
        // The route string must resolve to the delivery activity, which checks the tile's routing
        // as well.
        assertEquals(ScheduleDeliveryActivity.class.getName(), intent.getComponent().getClassName());
        ScheduleDeliveryActivity delivery = open(ScheduleDeliveryActivity.class, intent);

        delivery.findViewById(R.id.top_right_setting).performClick();
        Intent settingIntent = Shadows.shadowOf(delivery).getNextStartedActivity();
        // The settings screen is started by the delivery screen but not launched by Robolectric,
        // so a controller builds it from the caught intent.
        ActivityController<ScheduleDeliverySettingActivity> setting = Robolectric.buildActivity(ScheduleDeliverySettingActivity.class, settingIntent).create().start().resume();
        ((SettingSwitchItem) setting.get().findViewById(mode)).setChecked(true);
        // The settings screen is paused before the delivery screen gets its RESULT_OK, so whatever
        // it does on pause has run before the delivery screen reacts.
        setting.pause();
        Shadows.shadowOf(delivery).receiveResult(settingIntent, Activity.RESULT_OK, null);
        return delivery;
    }

    /** The home screen the login hands on to: once its GetAppConfig has answered, it names the user's own company, so the supplier side shows. */
    private void home() throws Exception {
        // MainActivity is started from the login context kept by the base class, as the login
        // screen would hand it on.
        Robolectric.buildActivity(com.tortarel.JustErp.app.main.MainActivity.class, new Intent(login, com.tortarel.JustErp.app.main.MainActivity.class)).create().start().resume();
        // The wait ends only when the config's c_co_name matches the company name stored at login,
        // which shows GetAppConfig has answered.
        Screens.waitFor(() -> AppConfig.getMapVal("c_co_name").equals(JustSP.get().getString("uconame", "")));
    }

    /** The purchaser found by name, then its order 72001; answers the box field, focused next. */
    private static EditText choosePurchaserAndOrder(ScheduleDeliveryActivity delivery) throws Exception {
        EditText purchaser = delivery.findViewById(R.id.et_supplier_purchaser);
        // The partial name is typed, and the wait below holds until the lookup writes the full
        // purchaser name back.
        enter(purchaser, "城东");
        Screens.waitFor(() -> "城东服饰店".equals(purchaser.getText().toString()));
        EditText pack = delivery.findViewById(R.id.et_pack_id);
        // Entering order 72001 moves the focus to the box field once the order is accepted. The
        // returned field is that box field.
        enter(delivery.findViewById(R.id.et_purchase_order), "72001");
        Screens.waitFor(pack::isFocused);
        return pack;
    }

    private static void enter(EditText field, String text) {
        // Each screen takes an entry through the field's editor action, so the text is set first
        // and then the action is fired.
        field.setText(text);
        field.onEditorAction(KeyEvent.KEYCODE_ENTER);
    }

    @Test
    public void byBoxAndGoodsAsksForABoxBeforeItsGoods() throws Exception {
        ScheduleDeliveryActivity delivery = openWith(R.id.ssi_delivery_by_pack_sku);
        WmsSteps.textView(delivery, "我是供应商").performClick();
        EditText pack = choosePurchaserAndOrder(delivery);
        EditText sku = delivery.findViewById(R.id.et_sku_id);
        EditText qty = delivery.findViewById(R.id.et_qty);
        // The SKU is entered before any box number, which this mode must not accept.
        enter(sku, "TS001-RED-M");
        Screens.waitFor(qty::isFocused);
        enter(qty, "12");
        // The quantity's entry is refused with 请先录入箱号, and the focus is sent back to the box
        // field.
        Screens.waitFor(() -> "请先录入箱号".equals(toast()) && pack.isFocused());
        // No line was recorded, so the detail count stays at 0.
        assertEquals("0", ((TextView) delivery.findViewById(R.id.tv_detail_qty)).getText().toString());

        Thread.sleep(1100); // the submit button takes one tap per second
        delivery.findViewById(R.id.btn_confirm).performClick();
        // With no line recorded, the confirm finds nothing to submit.
        Screens.waitFor(() -> "暂无提交数据".equals(toast()));
    }
}
