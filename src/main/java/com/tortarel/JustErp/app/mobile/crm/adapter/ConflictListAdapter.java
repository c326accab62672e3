/*
 * Lists clients whose names conflict, one ClientDetailModel per row, with owner, signing status
 * and a pick-up action. The ViewHolder is an inner class, so it reads the adapter's pubPowerEnable
 * flag and pick-up listener at bind and click time. A change to pubPowerEnable only appears on
 * rows bound after it, for example after notifyDataSetChanged. The holder keeps the last bound
 * item, so its single click listener, set up once in the constructor, reports whichever client the
 * row currently shows.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;

public class ConflictListAdapter extends BaseQuickAdapter<ClientDetailModel, ConflictListAdapter.ViewHolder> {

    /**
     * Defaults to false, which hides the pick-up button on every row until setPubPowerEnable(true)
     * is called.
     */
    private boolean pubPowerEnable = false;
    OnPickUpClickListener onPickUpClickListener;

    public void setPubPowerEnable(boolean pubPowerEnable) {
        this.pubPowerEnable = pubPowerEnable;
    }

    public ConflictListAdapter(Context context) {
        super(R.layout.adapter_conflict_list_item);
    }

    @Override
    protected void convert(ViewHolder helper, ClientDetailModel item) {
        helper.bindViewData(item);
    }

    public void setOnPickUpClickListener(OnPickUpClickListener onPickUpClickListener) {
        this.onPickUpClickListener = onPickUpClickListener;
    }

    public interface OnPickUpClickListener{
        void onClick(ClientDetailModel item);
    }

    /**
     * 1：已签约
     0：未签约
     2：提交合同
     3:作废**/
    public class ViewHolder extends BaseViewHolder {

        public ClientDetailModel item;
        /** ------组件------ */
        public TextView tvConflictTitle, tvClientState, tvPickUp, tvStatu;
        public View view;
        public View arrow;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvConflictTitle = view.findViewById(R.id.tv_conflict_title);
            tvClientState = view.findViewById(R.id.tv_clientState);
            tvPickUp = view.findViewById(R.id.tv_pickUp);
            tvStatu = view.findViewById(R.id.tv_statu);
            arrow = view.findViewById(R.id.arrow);

            initEvent();
        }

        public void bindViewData(ClientDetailModel item) {
            this.item = item;
            tvConflictTitle.setText("名称冲突：" + item.cus_buyer_id);
            // An owner_id of 0 marks a public client with no owner; any other value shows the
            // owner's name.
            tvClientState.setText(item.owner_id == 0 ? "公有客户" : "占有人：" + item.ownername);
            // Pick-up is offered only for a public client and only while pubPowerEnable is set.
            // GONE removes the button from the layout.
            tvPickUp.setVisibility((item.owner_id == 0 && pubPowerEnable) ? View.VISIBLE : View.GONE);
            int statu = item.isSigned;
            // The arrow is hidden but keeps its space when owner_id is non-zero and isOwner is
            // false. Public clients and the user's own clients show it.
            if (item.owner_id != 0 && !item.isOwner){
                arrow.setVisibility(View.INVISIBLE);
            }else {
                arrow.setVisibility(View.VISIBLE);
            }
            // Maps isSigned using the codes listed above. Any other value clears the text, so a
            // recycled row does not keep an old status.
            switch (statu) {
                case 1:
                    tvStatu.setText("已签约");
                    break;

                case 0:
                    tvStatu.setText("未签约");
                    break;
                case 2:
                    tvStatu.setText("提交合同");
                    break;
                case 3:
                    tvStatu.setText("作废");
                    break;
                default:
                    tvStatu.setText("");
                    break;
            }
        }

        private void initEvent() {
            tvPickUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener has been set.
                    if (onPickUpClickListener != null){
                        onPickUpClickListener.onClick(item);
                    }
                }
            });
        }


    }
}
