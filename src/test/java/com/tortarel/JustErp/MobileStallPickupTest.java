package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PayHistoryActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupDetailActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupStallListActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupUnableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The phone ERP's stall pickup: the stalls with goods to pick up, one stall's goods picked and paid, wrong labels refused, a voided label picked up and today's bill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileStallPickupTest extends MobileTestBase {

    @Test
    public void aStallsGoodsArePickedUpAndPaidThenWrongLabelsAreRefused() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        TextView todo = detail.findViewById(R.id.tab_todo);
        Screens.waitFor(() -> "待拿货(3)".equals(todo.getText().toString()));
        detail.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "请选择标签".equals(toast()));

        detail.findViewById(R.id.ll_check).performClick();
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_all_check)).getText().toString());
        detail.findViewById(R.id.btn_commit).performClick();
        assertTrue(dialogText().contains("是否确认拿货") && dialogText().contains("修改金额"));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "待拿货(0)".equals(todo.getText().toString()));
        assertTrue(api("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}")
                .getJSONObject("data").getJSONArray("pendingSkuList").isEmpty());
        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"档口拿货\"]}").toJSONString().contains("拿货3件"));

        detail.findViewById(R.id.goto_pickup).performClick();
        Intent scanIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PickupActivity.class.getName(), scanIntent.getComponent().getClassName());
        PickupActivity scan = open(PickupActivity.class, scanIntent);
        scan(scan, "NH26010101");
        Screens.waitFor(() -> "唯一码已拿货[NH26010101]".equals(toast()));
        scan(scan, "NH26020101");
        Screens.waitFor(() -> "当前标签不属于该档口[NH26020101]".equals(toast()));
        scan(scan, "NH-NONE");
        Screens.waitFor(() -> "唯一码不存在[NH-NONE]".equals(toast()));
    }

    @Test
    public void labelsRegisteredOutOfStockMoveToTheExceptionsAndTheScanRefusesThem() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        TextView todo = detail.findViewById(R.id.tab_todo), exception = detail.findViewById(R.id.tab_exception);
        Screens.waitFor(() -> "待拿货(3)".equals(todo.getText().toString()));
        detail.findViewById(R.id.btn_lack).performClick();
        Screens.waitFor(() -> "请选择标签".equals(toast()));

        detail.findViewById(R.id.ll_check).performClick();
        detail.findViewById(R.id.btn_lack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "拿货异常(3)".equals(exception.getText().toString()));
        assertEquals("待拿货(0)", todo.getText().toString());

        detail.findViewById(R.id.goto_pickup).performClick();
        PickupActivity scan = open(PickupActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        Screens.waitFor(() -> {
            scan(scan, "NH26010102");
            return "档口缺货[NH26010102]".equals(toast());
        });
    }

    @Test
    public void scannedLabelsArePickedUpOnceFromTheScanScreen() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        Screens.waitFor(() -> "待拿货(3)".equals(((TextView) detail.findViewById(R.id.tab_todo)).getText().toString()));
        detail.findViewById(R.id.goto_pickup).performClick();
        PickupActivity scan = open(PickupActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        TextView count = scan.findViewById(R.id.check_total_text);
        scan.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "请先扫码拿货".equals(toast()));

        scan(scan, "NH26010201");
        Screens.waitFor(() -> "已选 1（扫码 1，点数 0）".equals(count.getText().toString()));
        scan(scan, "NH26010201");
        Screens.waitFor(() -> "重复扫描".equals(toast()));
        assertEquals("已选 1（扫码 1，点数 0）", count.getText().toString());
        scan.findViewById(R.id.btn_commit).performClick();
        assertTrue(dialogText().contains("是否确认拿货"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "拿货成功".equals(toast()));
        Screens.waitFor(() -> "已选 0（扫码 0，点数 0）".equals(count.getText().toString()));
        assertEquals(2, api("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}")
                .getJSONObject("data").getJSONArray("pendingSkuList").getJSONObject(0).getJSONArray("skuSnList").size());
    }

    @Test
    public void aVoidedLabelIsPickedUpOnTheVoidedLabelScreenAndListedInTodaysBill() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        Screens.waitFor(() -> "待拿货(3)".equals(((TextView) detail.findViewById(R.id.tab_todo)).getText().toString()));
        detail.findViewById(R.id.goto_pickup).performClick();
        PickupActivity scan = open(PickupActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        scan(scan, "NH26010103");
        Screens.waitFor(() -> "标签已作废[NH26010103]".equals(toast()));

        scan.findViewById(R.id.top_right_setting).performClick();            // 废标拿货 from the more menu
        View menu = Shadows.shadowOf(scan.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        ((androidx.recyclerview.widget.RecyclerView) menu.findViewById(R.id.pop_item_rv)).getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(scan).getNextStartedActivity();
        assertEquals(PickupUnableActivity.class.getName(), next.getComponent().getClassName());
        PickupUnableActivity unable = open(PickupUnableActivity.class, next);
        scan(unable, "NH26010101");
        Screens.waitFor(() -> "不是作废标签[NH26010101]".equals(toast()));
        scan(unable, "NH26010103");
        Screens.waitFor(() -> "1".equals(((TextView) unable.findViewById(R.id.tv_all_check)).getText().toString()));
        unable.findViewById(R.id.btn_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "拿货成功".equals(toast()));

        unable.findViewById(R.id.right_title_text_view).performClick();       // ￥账单
        PayHistoryActivity bill = open(PayHistoryActivity.class, Shadows.shadowOf(unable).getNextStartedActivity());
        Screens.waitFor(() -> texts(bill).contains("数量：1"));
        JSONObject record = api("/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}").getJSONArray("data").getJSONObject(0);
        assertEquals(0, new java.math.BigDecimal("22").compareTo(record.getBigDecimal("amount")));
        assertTrue(texts(bill).contains("流水号：" + record.getString("payId")));
        scan(scan, "NH26010103");
        Screens.waitFor(() -> "唯一码已拿货[NH26010103]".equals(toast()));
    }

    /** The stall list as the ERP tab opens it, and the pickup list of the stall tapped there. */
    private PickupDetailActivity openStall(String name) throws Exception {
        Intent intent = route("/mobile/jht/pickupList");
        assertEquals(PickupStallListActivity.class.getName(), intent.getComponent().getClassName());
        PickupStallListActivity stalls = open(PickupStallListActivity.class, intent);
        Screens.waitFor(() -> texts(stalls).contains(name));
        assertTrue(texts(stalls).contains("牛仔档口202"));
        row(stalls.getWindow().getDecorView(), name).performClick();
        Intent next = Shadows.shadowOf(stalls).getNextStartedActivity();
        assertEquals(PickupDetailActivity.class.getName(), next.getComponent().getClassName());
        return open(PickupDetailActivity.class, next);
    }

    /** The list row (the child of its RecyclerView) that shows this text. */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            View v = view;
            while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void scan(Activity screen, String code) {
        EditText input = screen.findViewById(R.id.ed_input);
        input.setText(code);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }
}
