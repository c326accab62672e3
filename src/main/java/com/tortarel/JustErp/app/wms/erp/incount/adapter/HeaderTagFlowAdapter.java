/*
 * Builds one tag view per string for a TagFlowLayout, inflating a fresh label for each position
 * from the list passed to the constructor.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.List;

public class HeaderTagFlowAdapter extends TagAdapter {
  private Context mContext;
  private List<String> mData;
  private TagFlowLayout flowLayout;
  private TextView tv;

  public HeaderTagFlowAdapter(Context context, TagFlowLayout flowLayout, List<String> datas) {
    super(datas);
    this.mData = datas;
    this.mContext = context;
    this.flowLayout = flowLayout;
  }



  @Override
  public View getView(FlowLayout parent, final int position, Object o) {
    // flowLayout is passed only to resolve layout params; false keeps the view unattached so the
    // flow layout can add it itself.
    View convertView = LayoutInflater.from(this.mContext).inflate(R.layout.view_taglayout_selected_condition, flowLayout, false);
    // The tv field is overwritten on each call, so it refers only to the most recently created
    // tag.
    tv = (TextView) convertView.findViewById(R.id.allorder_selected_condition);
    // Concatenating with "" turns a null entry into the text "null".
    tv.setText(""+mData.get(position));

    return convertView;
  }
}
