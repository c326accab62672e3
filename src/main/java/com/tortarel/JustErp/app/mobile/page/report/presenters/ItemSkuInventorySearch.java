/*
 * Fetches virtual item categories from the report service one second after being asked and
 * broadcasts a non-empty result over EventBus, then turns the checked state of a shared checkbox
 * list into request values. The activity is held weakly and the handler runs on its main looper,
 * so the delayed task can run on the UI thread but bails out once the activity is gone. Nothing in
 * this class adds to the checkbox list: callers fill it through getVirtualItems, and
 * setRequestVirtual reads whatever boxes are there at call time.
 */
package com.tortarel.JustErp.app.mobile.page.report.presenters;

import android.os.Handler;
import android.widget.CheckBox;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.activity.ItemSkuInventorySearchActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.VirtualCategoryBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ItemSkuInventorySearch {

    /**
     * TYPE_BRAND uses the layout_brand resource id as is and TYPE_VIRTUAL adds 1, so the two
     * values always differ by exactly one.
     */
    public enum FlowId {
        TYPE_BRAND(R.id.layout_brand),
        TYPE_VIRTUAL(R.id.layout_brand + 1);

        public int value;

        FlowId(int value) {
            this.value = value;
        }
    }

    /**
     * Message code put on the EventBus message that carries the loaded categories, so subscribers
     * can tell this payload apart.
     */
    public static final int DATA_VIRTUAL = 10;

    /**
     * Four consecutive ids built from one resource id, at offsets 0, 1, 2 and 3.
     */
    public enum CheckBoxId {
        TYPE_BRAND(R.id.virtual_checkbox),
        TYPE_VIRTUAL(R.id.virtual_checkbox + 1),
        TYPE_LABEL(R.id.virtual_checkbox + 2),
        TYPE_CATEGORY(R.id.virtual_checkbox + 3);

        public int value;

        CheckBoxId(int value) {
            this.value = value;
        }
    }


    /**
     * Weak so the pending delayed task does not pin the activity; run() checks for null before
     * using it.
     */
    private final WeakReference<ItemSkuInventorySearchActivity> mContext;
    private final Handler handler;
    private ArrayList<CheckBox> mVirtualArray = new ArrayList<>();

    public ItemSkuInventorySearch(ItemSkuInventorySearchActivity context) {
        this.mContext = new WeakReference<>(context);
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * The request starts only after 1000 ms; a null or empty result posts no event, and failures
     * are swallowed, so subscribers hear nothing in either case.
     */
    public final void loadItemVirtual() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ItemSkuInventorySearchActivity context = mContext.get();
                if (context == null) {
                    return;
                }
                JustRequestUtil.post(context, "/mobile/service/report/report.aspx", "LoadItemVirtualCategorys", new RequestCallBack<List<VirtualCategoryBean>>() {
                    @Override
                    public void onSuccess(final List<VirtualCategoryBean> black, String desc) {
                        if (null == black || black.isEmpty()) {
                            return;
                        }
                        EventBus.getDefault().post(new EventBusMsgModel(DATA_VIRTUAL, black));
                    }

                    @Override
                    public void onFailure(int errCode, String desc) {

                    }
                });
            }
        }, 1000);
    }

    /**
     * Returns the field itself, so boxes added by the caller are the ones setRequestVirtual later
     * reads.
     */
    public final List<CheckBox> getVirtualItems() {
        return mVirtualArray;
    }

    /**
     * Clears the caller's list and refills it in box order, e.g. boxes tagged "a", "b", "c" with a
     * and c checked leave ["a", "c"]; every tag must be a String or the cast throws.
     */
    public final void setRequestVirtual(List<String> list) {
        list.clear();
        for (CheckBox checkBox : mVirtualArray) {
            if (checkBox.isChecked()) {
                list.add((String) checkBox.getTag());
            }
        }
    }
}
