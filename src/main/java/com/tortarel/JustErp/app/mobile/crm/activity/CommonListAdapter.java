/*
 * Shows a list of CommonCheckModel rows as check boxes and keeps each model's isChecked flag in
 * step with taps, in single-choice or multi-choice mode. getView binds each box to its row
 * position through the view tag, and onClick reads that tag back to find the model. getChoosedData
 * then collects the checked models. In single-choice mode lastCheckIndex remembers the one checked
 * row, so the next tap or a new list can uncheck it.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.CommonCheckModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<CommonCheckModel> models;
    private LayoutInflater inflater;
    /**
     * Single choice is the default, and setSingleChoose switches the mode before any taps.
     */
    private boolean isSingleChoose = true;
    /**
     * Holds the position of the row checked in single-choice mode, or -1 when no row is checked;
     * only onClick sets it to a row.
     */
    private int lastCheckIndex = -1;

    public CommonListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setSingleChoose(boolean isSingle) {
        isSingleChoose = isSingle;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.models != null) count = models.size();
        return count;
    }

    public void notifyData(ArrayList<CommonCheckModel> models) {
        // Unchecks the remembered row in the outgoing list before the lists are swapped, so the
        // old index never points into the new list.
        if (lastCheckIndex > -1) {
            this.models.get(lastCheckIndex).isChecked = false;
            lastCheckIndex = -1;
        }
        this.models = models;
        notifyDataSetChanged();
    }

    public void clear() {
        if (models != null) {
            if (!models.isEmpty()) {
                for (CommonCheckModel itemModel : models) {
                    itemModel.isChecked = false;
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommonCheckModel model = models.get(i);
        if (view == null) {
            view = inflater.inflate(R.layout.item_shoplist, null);
        }
        CheckBox nonAuto = (CheckBox) view.findViewById(R.id.view_checkbox);
        ViewUtil.setRightBtnImg(nonAuto, 0, 0, 26, 17);
        nonAuto.setText(model.value);
        nonAuto.setOnClickListener(this);
        // The tag carries the row position, so onClick finds the right model even when this
        // recycled view is reused for another row.
        nonAuto.setTag(i);
        if (model.isChecked) nonAuto.setChecked(true);
        else nonAuto.setChecked(false);
        return view;

    }

    public CheckBox curCheckBox;

    @Override
    public void onClick(View v) {
        curCheckBox = (CheckBox) v;
        int index = (int) v.getTag();
        if (this.isSingleChoose) {
            // Example: with row 2 checked, tapping row 5 clears row 2, checks row 5 and redraws.
            // Tapping row 5 again leaves it checked, because its flag is set true again and the
            // view is refreshed.
            if (lastCheckIndex > -1) {
                models.get(lastCheckIndex).isChecked = false;
            }
            models.get(index).isChecked = true;
            lastCheckIndex = index;
            notifyDataSetChanged();
        } else {
            // In multi-choice mode the box has already toggled itself, so the model only copies
            // its new state.
            models.get(index).isChecked = curCheckBox.isChecked();
        }
    }

    public ArrayList<CommonCheckModel> getChoosedData() {
        ArrayList<CommonCheckModel> choosedCommonCheckModelList = new ArrayList<CommonCheckModel>();
        for (CommonCheckModel model : models) {
            if (model.isChecked) choosedCommonCheckModelList.add(model);
        }
        return choosedCommonCheckModelList;
    }
}
