/*
 * Abstract base for sales report list screens. commonInit reads the title from the intent and sets
 * the day/month flags from it. It wires the search icon to the subclass's enterSearchActivity and
 * the arrow to toggle the condition list between one line and full height. The sku/common radio
 * buttons switch DataType and call the callback registered with setOnBtnOpen. addHeaderView adds a
 * header row with totals, and setTotalText writes the same values into the header and the top
 * summary.
 */
package com.tortarel.JustErp.app.mobile.page.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.List;

public abstract class SaleBaseActivity<T> extends ListBaseActivity<T> implements CompoundButton.OnCheckedChangeListener {

	protected TextView totalAmountText,totalCountText,headAmountText,headCountText
		,headerCountTitleText,headerAmountTitleText;
    private View topReportLayout;
	private ImageView expandImg;
	private boolean isExpand  = true;

	protected List<String> conditionList = new ArrayList<>();
	protected SelectConditionListView selectConditionListView;

    public boolean showFilterDate = true;
	public abstract void initSearchDate();
	public abstract ArrayList<String> initSeachCondition();
	public abstract void enterSearchActivity();
    public boolean isDaySearch;
    protected String startDate, endDate;

    protected RadioButton skuBtn, commonBtn;
    protected String DataType = "sku";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void commonInit() {
		super.commonInit();
		mTitle=getIntent().getStringExtra("title");
        if(mTitle != null){
            // Checked in order, so a title with both characters sets only isDaySearch; a month
            // title hides the date filter.
            if(mTitle.contains("日")){
                isDaySearch = true;
            }else if(mTitle.contains("月")){
                showFilterDate = false ;
            }
        }else {
            // A missing title becomes empty, so the screen title is just the suffix.
            mTitle = "";
        }
        initTitleLayout(mTitle+"统计");
        // Runs before the views below are looked up.
        initSearchDate();

        skuBtn = (RadioButton) findViewById(R.id.btn_sku);
        if (skuBtn != null) {
            // Checked before the listener is attached, so this first check does not fire
            // onCheckedChanged.
            skuBtn.setChecked(true);
            skuBtn.setOnCheckedChangeListener(this);
        }

        commonBtn = (RadioButton) findViewById(R.id.btn_common);
        if (commonBtn != null) {
            commonBtn.setOnCheckedChangeListener(this);
        }
        
        ImageView iv = (ImageView)findViewById(R.id.top_right_btn1);
		if(iv != null){
			iv.setImageDrawable(getResources().getDrawable(R.drawable.search_96));
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(searchClick);
		}

		expandImg = (ImageView) findViewById(R.id.reportform_sall_addsearch);
		if(expandImg != null){
			expandImg.setOnClickListener(searchClick);
		}

        selectConditionListView = (SelectConditionListView) findViewById(R.id.select_condition_list_view);
		selectConditionListView.setConditionTextList(initSeachCondition());
		// One line matches the starting isExpand value of true.
		selectConditionListView.setSingleLine(true);
		selectConditionListView.setExpandView(expandImg);

		totalAmountText = (TextView) findViewById(R.id.tv_amount_total);
		totalCountText = (TextView) findViewById(R.id.tv_count_total);
		topReportLayout = findViewById(R.id.layout_reoprt_top);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first row scrolls off, an open condition list is folded back to one
				// line, otherwise the summary bar is shown; at the top the bar is made invisible
				// but keeps its space.
				if(firstVisibleItem>0){
					if(!isExpand){
						onArrowClick();
                    }else if(topReportLayout != null){
					    topReportLayout.setVisibility(View.VISIBLE);
                    }
				}else if(firstVisibleItem==0&&topReportLayout!=null){
					topReportLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		float density = getResources().getDisplayMetrics().density;
		// Seven density units in pixels: at density 3.0 this is 21 px.
		mListView.setDividerHeight((int)(density * 7));
    }


	private View.OnClickListener searchClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// One listener serves both views: the arrow is matched by id, and any other view, the
			// search icon here, opens the search screen.
			if (v.getId() == R.id.reportform_sall_addsearch) {
				onArrowClick();
            } else {
				enterSearchActivity();
			}
		}
	};

	public  interface changeDataType{
		void open();
	}


	@Override
	protected void addHeaderView() {

		super.addHeaderView();
		View headView = getLayoutInflater().inflate(
                R.layout.headview_reportform_sall, null);
        mListView.addHeaderView(headView);
        headAmountText = (TextView) headView.findViewById(R.id.reportform_head_money_amount);
        headCountText = (TextView) headView.findViewById(R.id.reportform_head_bill_amount);
        headerCountTitleText = (TextView)headView.findViewById(R.id.tv_count_title_header);
        headerAmountTitleText = (TextView)headView.findViewById(R.id.tv_amount_title_header);
	}

	/**
	 * Needs both commonInit and addHeaderView to have run, because it writes the summary and
	 * header views.
	 */
	protected void setTotalText(String totalAmount, String totalCount) {

		totalAmountText.setText(totalAmount);
		headAmountText.setText(totalAmount);

		totalCountText.setText(totalCount);//单据数
		headCountText.setText(totalCount);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		super.onRefresh(pullToRefreshLayout);
	}


	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Switching buttons also fires for the one being unchecked with false, so only the newly
		// checked button acts.
		if (b) {
			if(compoundButton == commonBtn){
				DataType = "i_id";
			}else {
			    DataType = "sku" ;
            }
			mChangeDataType.open();
		}
	}

	private  changeDataType mChangeDataType ;

	public void setOnBtnOpen(changeDataType changeDataType){
		this.mChangeDataType=changeDataType;
	}

	private void onArrowClick() {
		// The arrow turns 0→180 when leaving one-line mode and back otherwise, and the flag and
		// line mode follow.
		if (isExpand) {
			Animator.rotate(expandImg, 0, 180);
		} else {
			Animator.rotate(expandImg, 180, 0);
		}
		isExpand = !isExpand;
		selectConditionListView.setSingleLine(isExpand);
	}

}
