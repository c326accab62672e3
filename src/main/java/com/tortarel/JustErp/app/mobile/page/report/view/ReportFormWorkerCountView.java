/*
 * Shows a centered modal dialog that lists names with their counts. The constructor builds and
 * displays the dialog at once, fills in the title and list, and wires both the confirm text and
 * the close icon to dismiss it. The nested adapter turns each DataBean into one row and reuses
 * recycled rows through a holder kept in the view tag. The context passed in must be a
 * ReportFormsWorkerActivity, because the constructor casts it.
 */
package com.tortarel.JustErp.app.mobile.page.report.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsWorkerActivity;
import com.tortarel.JustErp.app.mobile.page.report.bean.DataBean;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ReportFormWorkerCountView
 * @Description: 查看数量界面
 */
public class ReportFormWorkerCountView {

    private LinearLayout menuPop;
    private PopupWindow mPopupWindow;
    private WindowManager.LayoutParams lp;
    private LinearLayout mPopview;
    private TextView mPopview_title;
    private ListView mPopview_lv;
    private TextView mPopview_sure;
    private ImageView mPopview_delete;
    private EditText mPopview_et;
    private ReportFormsWorkerActivity mActivity;
    private List<String> mList = new ArrayList<String>();
    private List<DataBean> mdata = new ArrayList<DataBean>();

    /**
     * Creating an instance is enough to show the dialog; the class has no separate show method.
     * The data list is kept by reference and handed straight to the adapter, so rows reflect the
     * list as it is when the ListView asks for them.
     */
    public ReportFormWorkerCountView(final Context context, final String title, List<DataBean> data) {
        // A context of any other type makes this cast throw ClassCastException before any dialog
        // is built.
        mActivity = (ReportFormsWorkerActivity) context;
        mdata = data;
        // 初始化
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        dialog.show();
        dialog.getWindow().setContentView(
                R.layout.view_popupwindow_reportform_worker);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        // Width is eleven twelfths of the screen in integer arithmetic, e.g. 1080 px gives 1080 *
        // 11 / 12 = 990 px; height wraps the content.
        window.setLayout(ScreenUtil.getInstance(context).getScreenWidth() * 11 / 12, WindowManager.LayoutParams.WRAP_CONTENT);
        // These lookups only work after the custom layout above is set; an id absent from it
        // yields null and fails at the first setText or listener call.
        mPopview_title = (TextView) dialog.findViewById(R.id.orderinfo_selectreason_popview_title);
        mPopview_lv = (ListView) dialog.findViewById(R.id.orderinfo_selectreason_popview_lv);
        mPopview_sure = (TextView) dialog.findViewById(R.id.orderinfo_selectreason_popview_ok);
        mPopview_delete = (ImageView) dialog.findViewById(R.id.orderinfo_selectreason_popview_delete);
        mPopview_et = (EditText) dialog.findViewById(R.id.orderinfo_selectreason_popview_et);
        mPopview_title.setText(title);
        mPopview_lv.setAdapter(new SimpleListAdapter(context, mdata));
        // Confirm and close behave the same: each only dismisses the dialog, and nothing is read
        // from the edit field or passed back to the activity.
        mPopview_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        mPopview_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    class SimpleListAdapter extends BaseAdapter {
        private Context mContext;
        private List<DataBean> mData;

        public SimpleListAdapter(Context context, List<DataBean> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id points to a different item once the list is
            // reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final HoldView hv;
            final DataBean code = mData.get(position);
            // Only a freshly inflated row pays for findViewById; a recycled row already carries
            // its holder in the tag.
            if (convertView == null) {
                hv = new HoldView();
                // With a null parent, the layout params declared on the item's root view are not
                // applied.
                view = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindow_reportform_worker, null);
                hv.name = (TextView) view.findViewById(R.id.item_name);
                hv.count = (TextView) view.findViewById(R.id.item_number);
                view.setTag(hv);
            } else {
                view = convertView;
                hv = (HoldView) view.getTag();
            }
            // Concatenating with an empty string turns the value into text, so a null name is
            // shown as "null".
            hv.name.setText(code.name + "");
            hv.count.setText(code.count + "");
            return view;
        }

        class HoldView {
            public TextView name;
            public TextView count;
        }
    }

}
