/*
 * Lists visit records, one IvRecModel per row, with a title bar that folds or unfolds the detail
 * rows. The fold state is kept in the model's folded flag rather than in the view, so it survives
 * recycling. A title click flips the flag and redraws, and bindViewData reapplies the flag for
 * whichever record the holder now shows. initView finds layoutTitle before initEvent attaches the
 * click to it.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.IvRecModel;
import com.tortarel.JustErp.lib.utils.Animator;

public class IvRecListAdapter extends BaseQuickAdapter<IvRecModel, IvRecListAdapter.ViewHolder> {


    public IvRecListAdapter(Context context) {
        super(R.layout.adapter_iv_record_item_view);
    }

    @Override
    protected void convert(ViewHolder viewHolder, IvRecModel item) {
        viewHolder.bindViewData(item);
    }

    public static class ViewHolder extends BaseViewHolder{

        /**
         * The record currently bound. The title click toggles this object's folded flag, so
         * bindViewData must set it before any click.
         */
        IvRecModel mIvRecModel;

        /** ------组件------*/
        LinearLayout layoutIvMainMan, layoutIvContent, layoutIvMan;
        TextView tvNum, tvIvType, tvDate, tvIvTarget, tvLinkman, tvMainMan, tvIvMan, tvIvContent;
        RelativeLayout layoutTitle;
        ImageView imageFold;

        public ViewHolder(View view) {
            super(view);

            initView(view);
        }

        private void initView(View view) {
            tvNum = view.findViewById(R.id.tv_num);
            tvIvType = view.findViewById(R.id.tv_ivType);
            imageFold = view.findViewById(R.id.image_fold);
            tvDate = view.findViewById(R.id.tv_date);
            tvIvTarget = view.findViewById(R.id.tv_ivTarget);
            tvLinkman = view.findViewById(R.id.tv_linkman);
            tvMainMan = view.findViewById(R.id.tv_mainMan);
            tvIvMan = view.findViewById(R.id.tv_ivMan);
            tvIvContent = view.findViewById(R.id.tv_ivContent);
            layoutTitle = view.findViewById(R.id.layout_title);
            layoutIvMainMan = view.findViewById(R.id.layout_ivMainMan);
            layoutIvContent = view.findViewById(R.id.layout_ivContent);
            layoutIvMan = view.findViewById(R.id.layout_ivMan);

            initEvent();
        }

        private void initEvent() {
            layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIvRecModel.folded = !mIvRecModel.folded;
                    switchFoldView(mIvRecModel.folded);
                }
            });
        }

        /** 切换折叠视图 */
        private void switchFoldView(boolean fold) {
            // GONE rather than INVISIBLE, so the folded rows take no height and the item shrinks.
            int visibility = fold? View.GONE : View.VISIBLE;

            layoutIvMainMan.setVisibility(visibility);
            layoutIvContent.setVisibility(visibility);
            layoutIvMan.setVisibility(visibility);

            // Calls Animator.rotate with 180, 0 when folding and with 0, 180 when unfolding.
            if(fold){
                Animator.rotate(imageFold, 180, 0);
            }else{
                Animator.rotate(imageFold, 0, 180);
            }
        }

        public void bindViewData(IvRecModel item) {
            this.mIvRecModel = item;
            tvNum.setText("" + (getAdapterPosition() + 1));
            String ivType = item.type;
            // type must be non-null, because a switch on a null String throws. "1" and "2" get
            // their own labels, and every other code reads as another kind of visit.
            switch (ivType){
                case "1":
                    ivType = "上门拜访";
                    break;
                case "2":
                    ivType = "电话拜访";
                    break;
                default:
                    ivType = "其它拜访";
                    break;
            }
            tvIvType.setText(ivType);
            // Keeps the first 11 characters of visit_date, which must be at least that long or
            // substring throws.
            tvDate.setText(item.visit_date.substring(0, 11));
            tvIvTarget.setText(item.cus_buyer_id);
            tvLinkman.setText(item.contacter);
            // iskeyman is shown as yes or no.
            tvMainMan.setText(item.iskeyman ? "是" : "否");
            tvIvContent.setText(item.contents);
            tvIvMan.setText(item.creator_name);

            // Applied at bind time, without waiting for a click, so a recycled holder takes the
            // new record's fold state instead of the previous one's.
            switchFoldView(item.folded);

        }
    }
}
