/*
 * Builds one list row at runtime from a ViewsBean config and later refills it with item data.
 * initView walks the views of cell1, and for each one layoutView gets a widget from createView,
 * sizes and places it inside layoutItem, and records it in map under its config id. loadData must
 * then be given the same config, so it can find widgets by their order among layoutItem's children
 * or through map, and write the item's values into them.
 */
package com.tortarel.JustErp.app.mobileNew.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobileNew.model.ViewsBean;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/** 列表条目封装 */
public class CommonAdapterView extends RelativeLayout {
    public CommonNumberView mCommonNumberView;
    public RelativeLayout layoutItem;
    /**
     * Widgets created by layoutView, keyed by their config id. A later entry with the same id
     * replaces the earlier one, and loadData reads text labels back from here.
     */
    public Map<String, Object> map = new HashMap<>();
    public Map<String, Object> mapData = new HashMap<>();

    public CommonAdapterView(Context context) {
        super(context);
        init(context);
    }

    public CommonAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.adapter_view, this);
        bindView();
    }

    private void bindView() {
        layoutItem = findViewById(R.id.layout_item);
    }

    public void initView(ViewsBean listBean) {
        // Screen width is read once and passed to every layoutView call, so all sizes in the row
        // scale against the same width.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        for (int i = 0; i < listBean.getCell1().getViews().size(); i++) {
            layoutView(listBean.getCell1().getViews().get(i), widthPixels);
        }
    }

    /**
     * 完成view的创建和简单属性的配置
     */
    public View createView(ViewsBean type) {
        View ret = null;
        switch (type.getType()) {
            case "textLabel":
                ret = new TextView(getContext());
                if (!StringUtil.isEmpty(type.getText()))
                    ((TextView) ret).setText(type.getText());
                if (!StringUtil.isEmpty(type.getColor()))
                    ((TextView) ret).setTextColor(Color.parseColor(type.getColor()));
                ((TextView) ret).setTextSize(StringUtil.toInt(type.getFont_size()));
                break;
            case "numberLabel":
                ret = new TextView(getContext());
                ((TextView) ret).setBackgroundResource(R.drawable.shape_oval_bluestroke);
                ((TextView) ret).setTextColor(ContextCompat.getColor(getContext(), R.color.blue_text));
                ((TextView) ret).setTextSize(StringUtil.toInt(type.getFont_size()));
                ((TextView) ret).setGravity(Gravity.CENTER);
                // The fixed id key1 lets loadData find this label and write the row number into
                // it.
                ret.setId(R.id.key1);
                break;
            case "image":
                ret = new ImageView(getContext());
                ((ImageView) ret).setImageResource(R.drawable.floor_right_more);
                break;
        }
        return ret;
    }

    /**
     * 设置view的x,y,height和width及对齐方式等
     */
    public void layoutView(ViewsBean view, int window_width) {
        View ret = createView(view);
        // createView returns null for any type it does not handle, so such entries add nothing to
        // the row.
        if (ret == null) return;
        if (!StringUtil.isEmpty(view.getId()))
            map.put(view.getId(), ret);
        int width;
        // "fill" spans the whole screen width; any other value is a design size that getSize
        // scales.
        if (view.getWidth().equals("fill"))
            width = window_width;
        else
            width = getSize(view.getWidth(), window_width);
        int height = getSize(view.getHeight(), window_width);
        int x = getSize(view.getX(), window_width);
        int y = getSize(view.getY(), window_width);
        LayoutParams param = new LayoutParams(width, height);
        // Each corner sets only the margins that face its edges, so x counts from the left or
        // right edge and y from the top or bottom. leftTop needs no rule because RelativeLayout
        // already places children at the top left. An unmatched align gets no margins.
        switch (view.getAlign()) {
            case "rightTop":
                param.setMargins(0, y, x, 0);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "leftTop":
                param.setMargins(x, y, 0, 0);
                break;
            case "leftBottom":
                param.setMargins(x, 0, 0, y);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case "rightBottom":
                param.setMargins(0, 0, x, y);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        if (!(StringUtil.isEmpty(view.getMargin_right())))
            param.rightMargin = StringUtil.toInt(view.getMargin_right());
        ret.setLayoutParams(param);
        layoutItem.addView(ret);
    }

    /**
     * Converts a size given against a layout 375 units wide into pixels. For example, on a
     * 1080-pixel screen "20" becomes 20 / 375 * 1080 = 57.6, which is cast down to 57. Dividing as
     * float first keeps values below 375 from becoming 0.
     */
    public int getSize(String str, int window_width) {
        return (int) ((StringUtil.toInt(str) / 375f) * window_width);
    }

    /**
     * Fills a row built by initView. data must be the same config, so that the children after the
     * layout's own first child match its laid-out views in order.
     * position is zero-based and shown as position + 1.
     */
    public void loadData(ViewsBean data, Map<String, String> dataBean, int position) {
        int child = 0;
        for (int i = 0; i < data.getCell1().getViews().size(); i++) {
            String type = data.getCell1().getViews().get(i).getType();
            // Only the types createView builds are counted, in step with layoutView skipping the
            // others, so child follows the added widgets.
            if (type.equals("textLabel") || type.equals("numberLabel") || type.equals("image"))
                child++;
            if (data.getCell1().getViews().get(i).getType().equals("numberLabel")) {
                ((TextView) (layoutItem.getChildAt(child).findViewById(R.id.key1))).setText(String.valueOf(position + 1));
            }
            if (data.getCell1().getViews().get(i).getType().equals("textLabel") && !StringUtil.isEmpty(data.getCell1().getViews().get(i).getId())) {
                TextView textView = (TextView) map.get(data.getCell1().getViews().get(i).getId());
                if (!StringUtil.isEmpty(dataBean.get(data.getCell1().getViews().get(i).getId()))) {
                    // The id "enabled" is not shown raw: "true" picks the config's _true text and
                    // colour, and any other value picks the _false pair.
                    if (data.getCell1().getViews().get(i).getId().equals("enabled")) {
                        if (dataBean.get("enabled").equals("true")) {
                            textView.setText(data.getCell1().getViews().get(i).getText_json().get_true());
                            textView.setTextColor(Color.parseColor(data.getCell1().getViews().get(i).getColor_json().get_true()));
                        } else {
                            textView.setText(data.getCell1().getViews().get(i).getText_json().get_false());
                            textView.setTextColor(Color.parseColor(data.getCell1().getViews().get(i).getColor_json().get_false()));
                        }
                    } else
                        textView.setText(dataBean.get(data.getCell1().getViews().get(i).getId()));
                } else {
                    // A missing or empty value clears the label, so it does not keep text from an
                    // earlier loadData call.
                    textView.setText("");
                }
            }
        }
    }
}
