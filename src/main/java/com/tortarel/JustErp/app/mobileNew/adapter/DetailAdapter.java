/*
 * Feeds a ListView whose rows use one of four layouts: one text, two texts, two texts plus an
 * EditText, or two images with three texts. getView asks getItemViewType for the row's type,
 * inflates the matching layout when no view is handed in, and keeps its child views in a holder
 * stored as the view's tag so a recycled view skips the lookups. Radio rows keep their picked side
 * per position in choices; the click listeners write it and every later getView reads it back to
 * redraw the icons.
 */
package com.tortarel.JustErp.app.mobileNew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailAdapter extends BaseAdapter {
    /**
     * Kept as given; getItem is the only reader.
     */
    private ArrayList<String> dataList;
    private Context context;
    private BitmapUtils bitmapUtils;
    private LayoutInflater inflater;
    /**
     * The TYPE_ codes are compared with getItemViewType's result to choose the branch in getView.
     */
    private final int TYPE_COUNT = 3;//总共的cell种类
    private final int TYPE_ONE = 0;
    private final int TYPE_TWO = 1;
    private final int TYPE_THREE = 2;
    private final int TYPE_FOUR = 3;
    /**
     * Overwritten with the type computed on each getView call.
     */
    private int currentType;
    /**
     * The option picked in each radio row by position (true: the left one); a row not in it has no choice yet.
     */
    private HashMap<Integer, Boolean> choices = new HashMap<>();

    /**
     * The inflater is built once here for every row; context is kept for the drawables of radio
     * rows.
     */
    public DetailAdapter(Context context, ArrayList<String> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);

    }

    @Override
    public Object getItem(int position) {
        // Returns the whole list for any position; position is not read.
        return dataList;
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public int getCount() {
        // The row count is fixed at 35 and does not follow dataList's size.
        return 35;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Each branch casts convertView's tag back to its own holder type, which relies on
        // ListView handing back only views of the same item view type.
        int type = getItemViewType(position);
        currentType = type;

        if (type == TYPE_ONE) {
            ViewHolderOne viewHolderOne = null;
            if (convertView == null) {
                viewHolderOne = new ViewHolderOne();
                // With a null parent, the layout's root layout_ attributes are not applied, since
                // LayoutInflater needs a parent to build its LayoutParams.
                convertView = inflater.inflate(R.layout.common_gray_bg_view, null);
                viewHolderOne.mTv = (TextView) convertView.findViewById(R.id.tv_common_gray_bg);
                convertView.setTag(viewHolderOne);
            } else {
                viewHolderOne = (ViewHolderOne) convertView.getTag();
            }

        } else if (type == TYPE_TWO) {
            ViewHolderTwo viewHolderTwo = null;
            if (convertView == null) {
                viewHolderTwo = new ViewHolderTwo();
                convertView = inflater.inflate(R.layout.common_text_view, null);
                viewHolderTwo.mTvLeft = (TextView) convertView.findViewById(R.id.tv_left);
                viewHolderTwo.mTvRight = (TextView) convertView.findViewById(R.id.tv_right);
                convertView.setTag(viewHolderTwo);
            } else {
                viewHolderTwo = (ViewHolderTwo) convertView.getTag();
            }

        } else if (type == TYPE_THREE) {
            ViewHolderThree viewHolderThree = null;
            if (convertView == null) {
                viewHolderThree = new ViewHolderThree();
                convertView = inflater.inflate(R.layout.common_edit_text_view, null);
                viewHolderThree.mTvLeft = (TextView) convertView.findViewById(R.id.tv_left);
                viewHolderThree.mTvLeftRed = (TextView) convertView.findViewById(R.id.tv_left_red_icon);
                viewHolderThree.mEdRight = (EditText) convertView.findViewById(R.id.ed_right);
                convertView.setTag(viewHolderThree);
            } else {
                viewHolderThree = (ViewHolderThree) convertView.getTag();
            }

        } else if (type == TYPE_FOUR) {

            // Declared final so the click listeners below can capture it; position is captured the
            // same way from the final parameter.
            final ViewHolderFour viewHolderFour;
            if (convertView == null) {
                viewHolderFour = new ViewHolderFour();
                convertView = inflater.inflate(R.layout.common_radio_button_view, null);
                viewHolderFour.mImageLeft = (ImageView) convertView.findViewById(R.id.image_left);
                viewHolderFour.mImageRight = (ImageView) convertView.findViewById(R.id.image_right);
                viewHolderFour.mTvLeft = (TextView) convertView.findViewById(R.id.tv_left);
                viewHolderFour.mTvRight_1 = (TextView) convertView.findViewById(R.id.tv_right_1);
                viewHolderFour.mTvRight_2 = (TextView) convertView.findViewById(R.id.tv_right_2);
                convertView.setTag(viewHolderFour);
            } else {
                viewHolderFour = (ViewHolderFour) convertView.getTag();
            }

            // The row's own choice is shown on every call, so a recycled view drops the icons of
            // the row it showed before.
            Boolean leftChosen = choices.get(position);
            // Example: if choices maps 5 to true, row 5 shows ico_statusok on the left and
            // ico_status_cancel on the right; false swaps them; no entry clears both images.
            viewHolderFour.mImageLeft.setImageDrawable(leftChosen == null ? null : context.getResources().getDrawable(leftChosen ? R.drawable.ico_statusok : R.drawable.ico_status_cancel));
            viewHolderFour.mImageRight.setImageDrawable(leftChosen == null ? null : context.getResources().getDrawable(leftChosen ? R.drawable.ico_status_cancel : R.drawable.ico_statusok));
            // Listeners are set on every call, not only at inflation; each call replaces the
            // previous listener on the reused view. The two images act as a pair: tapping one
            // gives it the ok icon and the other the cancel icon, and keeps the choice in choices
            // for the row's position.
            viewHolderFour.mImageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored first so the row redraws the same icons after it scrolls away and
                    // back.
                    choices.put(position, true);
                    viewHolderFour.mImageLeft.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_statusok));
                    viewHolderFour.mImageRight.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_status_cancel));
                }
            });
            viewHolderFour.mImageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choices.put(position, false);
                    viewHolderFour.mImageLeft.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_status_cancel));
                    viewHolderFour.mImageRight.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_statusok));
                }
            });


        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView sizes its pools of recycled views by this count.
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so ListView does not keep these rows' views for
        // reuse.
        return -1;
    }


    /**
     * Each holder caches child views found once at inflation and rides on the row view as its tag.
     */
    class ViewHolderOne {
        public TextView mTv;
        public LinearLayout mLayout;
    }

    class ViewHolderTwo {
        public TextView mTvLeft, mTvRight;
    }

    class ViewHolderThree {
        public TextView mTvLeft, mTvLeftRed;
        public EditText mEdRight;

    }

    /**
     * Holds the radio row's two tappable images and its three texts.
     */
    class ViewHolderFour {

        public ImageView mImageLeft, mImageRight;
        public TextView mTvLeft, mTvRight_1, mTvRight_2;
    }
}
