/*
 * Shows the seed bins for one SKU of a pick-while-seed wave as a paged grid, and keeps the user on
 * the screen until each page has been selected. Creation first reads the intent extras and parses
 * the "menuJson" array. It can relabel each bin by row and column, then merges entries that share
 * an "idx" into one display map per bin. initData sizes the cells from the screen height, builds
 * one grid per page inside a ViewPager with dot indicators, and records visited pages. Returning
 * from the settings screen rebuilds the pages, and back is refused while positionList holds fewer
 * entries than there are pages.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpLookSkuSeededAdapter;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ErpLookSkuSeededActivity extends ErpBaseActivity {
	// 设置
	private RelativeLayout settingLayout;
	private TextView settingBtn;
	private TextView settingTxt;
	private LinearLayout mLayout_1;
	private LinearLayout mLayout_2;
	private RelativeLayout mLayoutBottom;
	private Button mBtnSearch;
	private TextView mTextView_red;
	private TextView mTextView_black;
	private LinearLayout group;
	private TextView mTvPageCurrent;
	private TextView mTvPageTotal;
	private RelativeLayout pageLayout;
	/**
	 * One dot per page; index 0 starts focused and onPageSelected moves the focus.
	 */
	private ImageView[] mIvPoints;
	/**
	 * Set in initData to list size divided by mPageSize, rounded up; an empty list gives 0 pages,
	 * which lets checkLookPage pass at once.
	 */
	private int mTotalPage; // 总的页数
	private MyGridView seedGrid;
	private SeedWaveModel mSeedWaveModel;
	private ErpLookSkuSeededAdapter mAdapter;
	private ImageView mBack;
	private TextView titleTxt;
	private ViewPager viewPager; // 新viewpager
	private List<View> viewPagerList;
	private JSONArray mJSONArray;
	/**
	 * Static, so the last parsed wave stays visible to every instance after this activity
	 * finishes; showSeeded refuses to continue while it is null.
	 */
	public static JSONObject waveObject;
	private String mWaveId = "";
	private String mCancle_Bin = "";
	private String mWaveObject = "";
	private String mJson = "";
	private String mSkuId = "";
	/**
	 * Default only; initData overwrites it with rows per page times mLayerCount.
	 */
	private int mPageSize = 30;// 自定义GridView中每页的个数，底部分页布局中的个数。
	private int mLayerCount = 1;// 列数
	/**
	 * Replaced by getMixHeight in initData, then converted to pixels and capped at 400 px before
	 * use.
	 */
	private int mixHeight = 72;// 自定义单元格高度单位dip
	/**
	 * Divisor applied to integer bin quantities at the end of loadSeedBinData; 0 or less turns the
	 * division off.
	 */
	private int SrcKSkuListQty = 0;
	/**
	 * Page indices, as strings, that the user has selected so far; it starts as "0" and
	 * checkLookPage compares its size with mTotalPage.
	 */
	private List<String> positionList = new ArrayList<String>();
	/**
	 * One map per distinct "idx" in menuJson, in order of first appearance, with keys such as
	 * "text", "text2", "cancel_qty", "bgcolor", "color", "is_limit_producedbatch" and "lack".
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private boolean isPickSeedNew = false;
	private boolean isPickSeedCheck = false;
	private boolean isCancle = false;
	private boolean isMustPickSeed;


	/**
	 * Shared by the settings row, the show-seeded button and the back icon; the settings screen
	 * uses request code 100, which onActivityResult answers by rebuilding the grid.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View source) {
			if (source == settingLayout) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(ErpLookSkuSeededActivity.this, ErpLookPickSeededSettingActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (source == mBtnSearch) {
				showSeeded();
			} else if (source == mBack) {
				// 返回
				if (checkLookPage()) {
					// Reached only when checkLookPage finds every page visited; when it fails it
					// has already shown its error dialog and the activity stays open.
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
					finish();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_look_sku_seeded_relative);
		// initComponse must run first because it fills list from the extras, and initData uses
		// list.size() to count pages.
		initComponse();
		initData();
	}

	/**
	 * Binds views and reads the extras; getExtras() is used unchecked, so the activity must be
	 * started with a bundle. The completion title shows the second tip row and a 30 dp bottom bar
	 * that is visible only when PickSeedCheck or WmsPickNew is set. Any other title puts the skuId
	 * into the title and hides both tip rows and the bottom bar, while no title only sets the
	 * skuId title.
	 */
	private void initComponse() {
		settingLayout = (RelativeLayout) findViewById(R.id.wave_setting_layout);
		settingBtn = (TextView) findViewById(R.id.wave_setting_btn);
		settingTxt = (TextView) findViewById(R.id.wave_setting_txt);
		mLayout_1 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_1);
		mLayout_2 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_2);
		mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		mTextView_red = (TextView) findViewById(R.id.tv_look_sku_seed_tip_red);
		mTextView_red.setSelected(true);
		mTextView_black = (TextView) findViewById(R.id.tv_look_sku_seed_tip_black);
		mBtnSearch = (Button) findViewById(R.id.wave_show_seeded_btn);
		group = (LinearLayout) findViewById(R.id.points);
		mTvPageCurrent = (TextView) findViewById(R.id.tv_page_current);
		mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);
		pageLayout = (RelativeLayout) findViewById(R.id.layout_page);
		mSeedWaveModel = new SeedWaveModel();
		mBack = (ImageView) findViewById(R.id.top_back_btn_look);
		titleTxt = (TextView) findViewById(R.id.top_title);
		titleTxt.setSelected(true);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mBtnSearch.setOnClickListener(btnClick);
		mBack.setOnClickListener(btnClick);
		// 初始化设置显示内容
		showSetting(0);
		settingLayout.setOnClickListener(btnClick);

		final Bundle bundle = this.getIntent().getExtras();
		if (bundle.containsKey("waveObject")) {
			mWaveObject = bundle.getString("waveObject");
			// An empty "waveObject" extra leaves the static waveObject as it was, possibly set by
			// an earlier instance.
			if (!StringUtil.isEmpty(mWaveObject)) {
				waveObject = JSONObject.parseObject(mWaveObject);
			}
		}

		if (bundle.containsKey("SrcKSkuListQty")) {
			SrcKSkuListQty = bundle.getInt("SrcKSkuListQty");
		}

		if (bundle.containsKey("isMustPickSeed")) {
			isMustPickSeed = bundle.getBoolean("isMustPickSeed");
		}

		mWaveId = bundle.getString("waveId");
		// 从边拣边播跳转过来，判断是否显示底部菜单和菜单内的状态
		if (bundle.containsKey("title")) {
			String title = bundle.getString("title");
			this.setTitle(title);
			if (title.equals("边拣边播完成")) {
				mLayout_1.setVisibility(View.GONE);
				mLayout_2.setVisibility(View.VISIBLE);
				// 得到这个view当前的布局参数 相对布局的布局参数
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
				// 把高度设置给布局参数
				lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
				// 重新设置当前view布局参数
				mLayoutBottom.setLayoutParams(lp);
				isPickSeedCheck = _WMSSetting.PickSeedCheck;
				isPickSeedNew = _WMSSetting.WmsPickNew;
				if (isPickSeedNew || isPickSeedCheck) {
					// 新边拣边播
					mLayoutBottom.setVisibility(View.VISIBLE);
				} else {
					// 老边拣边播
					mLayoutBottom.setVisibility(View.GONE);
				}
			} else {
				mSkuId = bundle.getString("skuId");
				this.setTitle("边拣边播" + "(" + mSkuId + ")");
				mLayout_1.setVisibility(View.GONE);
				mLayout_2.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
				// 把高度设置给布局参数
				lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
				// 重新设置当前view布局参数
				mLayoutBottom.setLayoutParams(lp);
				mLayoutBottom.setVisibility(View.GONE);
			}
		} else {
			mSkuId = bundle.getString("skuId");
			this.setTitle("边拣边播" + "(" + mSkuId + ")");
		}

		// resetSeedBin must run before loadSeedBinData because the merge copies each entry's
		// "text" into its display map; relabelling afterwards would not reach list.
		if (bundle.containsKey("menuJson")) {
			mJson = bundle.getString("menuJson");
			if (!StringUtil.isEmpty(mJson)) {
				mJSONArray = JSONArray.parseArray(mJson);
				resetSeedBin(mJSONArray);
				loadSeedBinData(mJSONArray);
			}
		}

	}

	/**
	 * Sizes the grid to the screen and builds the pages; it can run again after settings change,
	 * since it replaces viewPagerList, the adapters, the dots and positionList.
	 */
	private void initData() {
		mLayerCount = getmLayerCount();
		mixHeight = getMixHeight();
		//获取状态栏高度
		int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Stays 0 when the platform "status_bar_height" dimen cannot be found.
		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = mBaseContext.getResources().getDimensionPixelSize(resourceId);
		}
		WindowManager wm = this.getWindowManager(); // 得到屏幕的分辨率
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		// Available height is DisplayUtil.getDpi minus a fixed 167 dp and the status bar height.
		int gridHeight = DisplayUtil.getDpi(this) - DisplayUtil.dip2px(mBaseContext, 167) - statusBarHeight;// 可用于储位的高度
		// Both branches take the same 30 dp for a bottom bar that is not gone, matching the height
		// initComponse gives it; nothing is taken when mLayout_2 is INVISIBLE.
		if (mLayoutBottom.getVisibility() != View.GONE && mLayout_2.getVisibility() == View.GONE) {
			gridHeight -= DisplayUtil.dip2px(mBaseContext, 30);
		} else if (mLayoutBottom.getVisibility() != View.GONE && mLayout_2.getVisibility() == View.VISIBLE) {
			gridHeight -= DisplayUtil.dip2px(mBaseContext, 30);
		}

		int cellHeight = DisplayUtil.dip2px(mBaseContext, mixHeight);

		// Caps the preferred cell height at 400 px before rows are counted.
		if (cellHeight > 400) {
			cellHeight = 400;
		}
		// 按每个储位单元格高度计算行数
		int rowCount = 1;
		// A screen shorter than one cell still gets one row.
		if (gridHeight > cellHeight) {
			rowCount = gridHeight / cellHeight;
		}
		// 根据行数重新计算储位单元格的高度
		cellHeight = (gridHeight - DisplayUtil.dip2px(mBaseContext, rowCount)) / rowCount;
		// 重新计算每页可以显示的个数
		mPageSize = rowCount * mLayerCount;
		mTotalPage = (int) Math.ceil(list.size() * 1.0 / mPageSize);

		//存放所有的gridview
		viewPagerList = new ArrayList<View>();

		// 没有翻页效果
		if (mTotalPage == 1) {
			// A single page hides the counter and dots; zero pages takes the else branch, whose
			// loop adds no grid.
			pageLayout.setVisibility(View.GONE);
			seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
			seedGrid.setNumColumns(mLayerCount);
			// Each adapter receives the full list together with its page index, mPageSize and the
			// stretched cell height.
			mAdapter = new ErpLookSkuSeededAdapter(mBaseContext, list, 0, mPageSize, cellHeight);
			seedGrid.setAdapter(mAdapter);

			viewPagerList.add(seedGrid);
			seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					seedGrid.getHeight();
					seedGrid.getWidth();
				}
			});
		} else { // 有翻页效果
			pageLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mTotalPage; i++) {
				seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
				seedGrid.setNumColumns(mLayerCount);
				// Each page gets its own grid and adapter, so after the loop the seedGrid and
				// mAdapter fields hold the last page.
				mAdapter = new ErpLookSkuSeededAdapter(mBaseContext, list, i, mPageSize, cellHeight);

				seedGrid.setAdapter(mAdapter);
				viewPagerList.add(seedGrid);

				seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						seedGrid.getHeight();
						seedGrid.getWidth();
					}
				});

			}
		}

		// 总页数 设置分页数
		SpannableString sb = new SpannableString("共" + mTotalPage + "页");
		// The red span covers only the character at index 1, the first digit of the count.
		sb.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvPageTotal.setText(sb);
		// 设置默认进入第1页
		sb = new SpannableString("第1页");
		sb.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTvPageCurrent.setText(sb);

		//设置适配器
		viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
		//创建小圆点集合
		mIvPoints = new ImageView[mTotalPage];
		// Clearing the dots and positionList lets a rebuild after settings start again from page 1
		// with a fresh visit record.
		group.removeAllViews();
		positionList.clear();
		for (int i = 0; i < mIvPoints.length; i++) {
			mIvPoints[i] = new ImageView(this);
			// 将小圆点设置为获得焦点时和未获得焦点时的图片
			if (i == 0) {
				mIvPoints[i].setImageResource(R.drawable.point_focused);
				// Page 0 counts as visited from the start.
				positionList.add(String.valueOf(i));
			} else {
				mIvPoints[i].setImageResource(R.drawable.point_focus_off);
			}
			mIvPoints[i].setPadding(8, 8, 8, 8);
			// 将每个小圆点加入主布局
			group.addView(mIvPoints[i]);
		}

		//设置viewpage事件
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Updates the counter, refocuses the dots and records the page; while only the
				// first entry is present the index is appended without a duplicate check,
				// otherwise only when it is not already listed.
				for (int j = 0; j < mTotalPage; j++) {
					if (j == position) {
						// 设置页数
						SpannableString sb = new SpannableString("第" + (j + 1) + "页");
						sb.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mTvPageCurrent.setText(sb);
						mIvPoints[j].setImageResource(R.drawable.point_focused);
						if (positionList.size() == 1) {
							positionList.add(String.valueOf(j));
						} else {
							boolean isContain = false;
							for (int i = 0; i < positionList.size(); i++) {
								if (positionList.get(i).equals(String.valueOf(j))) {
									isContain = true;
								}
							}
							if (!isContain) {
								positionList.add(String.valueOf(j));
							}
						}
					} else {
						mIvPoints[j].setImageResource(R.drawable.point_focus_off);
					}
				}
			}
		});
	}

	// 重设储位,在这里处理自定义储位逻辑
	private void resetSeedBin(JSONArray jsonArray) {
		// Overwrites every entry's "text" with calcSeedBin of its "idx" only when the
		// ShowCellLayer setting is "true", case ignored; otherwise the labels from menuJson are
		// kept.
		if (mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true"))
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				json.put("text", calcSeedBin(json.getIntValue("idx")));
			}
	}

	// 这里处理具体的某个储位逻辑
	protected String calcSeedBin(int idx) {
		String text = "";
		// Reads the column count again rather than the field. Example: idx 7 with 3 columns gives
		// row 7 / 3 + 1 = 3 and column 7 % 3 + 1 = 2, so the text is "3-2"; with 1 column idx 7
		// gives "8".
		int mLayerCount = this.getmLayerCount();// 返回储位视图显示列数
		if (mLayerCount == 1) {
			// 单列,显示为序号
			text = String.valueOf((idx + 1));
		} else {// 多列
			int row = idx / mLayerCount + 1; // 计算行号，从1起始
			int col = idx % mLayerCount + 1; // 计算列号，从1起始
			text = String.valueOf(row) + '-' + String.valueOf(col);
		}
		return text;
	}

	private void loadSeedBinData(JSONArray objs) {
		// 由于储位条码相同代表同一个储位GridView展示效果
		// 同一个储位又有不同的商品数量和正常播种数量、作废播种数量、锁定数量
		Map<Integer, HashMap<String, String>> hashMap = new HashMap<Integer, HashMap<String, String>>();
		// Resets list and the cancelled-bin text, so each call rebuilds them from the array; later
		// entries of a bin overwrite "text", the colours, "is_limit_producedbatch" and "lack",
		// while "text2" follows the merge below.
		mCancle_Bin = "";
		list.clear();
		for (int i = 0; i < objs.size(); i++) {
			JSONObject obj = objs.getJSONObject(i);
			HashMap<String, String> value = new HashMap<String, String>();
			boolean isExist = false;
			// The key is the entry's "idx" read by StringUtil.getIntValue with fallback 0; a new
			// key adds its map to list, so list order follows first appearance.
			if (hashMap.containsKey(StringUtil.getIntValue(obj, "idx", 0))) {
				isExist = true;
				value = hashMap.get(StringUtil.getIntValue(obj, "idx", 0));
			} else {
				value = new HashMap<String, String>();
				hashMap.put(StringUtil.getIntValue(obj, "idx", 0), value);
				list.add(value);
			}
			if (obj.containsKey("text")) {
				value.put("text", (String) obj.getString("text"));
			}

			//判断播种状态
			if (obj.containsKey("text2") && obj.getString("text2").equals("作废")) {
				// cancel_qty is continued from the bin's stored count, so it counts all cancelled
				// entries of that idx.
				int cancelCount = (value.containsKey("cancel_qty") ? Integer.parseInt(value.get("cancel_qty")) : 0) + 1;
				// Each "作废" entry sets isCancle and appends its "text" plus a comma to
				// mCancle_Bin, so two cancelled entries of bin "2-1" give "2-1,2-1,".
				isCancle = true;
				mCancle_Bin += ((String) obj.getString("text")) + ",";
				value.put("cancel_qty", String.valueOf(cancelCount));
			}

			// 合并同一储位的数量
			if (obj.containsKey("text2")) {
				// A bin seen for the first time here has no stored "text2" yet, so every nested
				// branch stores the entry's value unchanged.
				if (!isExist) {
					if (value.containsKey("text2")) {
						if (((String) value.get("text2")).length() > 0) {
							if (StringUtil.isInteger((String) value.get("text2"))) {
								if (StringUtil.isInteger(obj.getString("text2"))) {
									value.put("text2", obj.getString("text2"));
								} else {
									value.put("text2", obj.getString("text2"));
								}
							} else {
								value.put("text2", obj.getString("text2"));
							}
						} else {
							value.put("text2", obj.getString("text2"));
						}
					} else {
						value.put("text2", obj.getString("text2"));
					}
				} else {
					// For a repeated bin, two integer quantities are summed, e.g. "3" then "2"
					// give "5"; an integer replaces a stored "作废"; any value fills a missing one;
					// otherwise, such as "作废" after a number, the stored value stays.
					if (obj.getString("text2") != null && StringUtil.isInteger(obj.getString("text2"))
							&& value.get("text2") != null && StringUtil.isInteger((String) value.get("text2"))) {
						int b = Integer.parseInt(obj.getString("text2")) + Integer.parseInt((String) value.get("text2"));
						value.put("text2", b + "");
					} else if (obj.getString("text2") != null && StringUtil.isInteger(obj.getString("text2"))
							&& value.get("text2") != null && ((String) value.get("text2")).equalsIgnoreCase("作废")) {
						value.put("text2", obj.getString("text2"));
					} else if ((obj.getString("text2") != null) && (value.get("text2") == null)) {
						value.put("text2", obj.getString("text2"));
					}
				}
			}

			// 背景色
			if (obj.containsKey("bgcolor")) {
				value.put("bgcolor", obj.getString("bgcolor"));
			}
			// 字体颜色
			if (obj.containsKey("color")) {
				value.put("color", obj.getString("color"));
			}
			if (obj.containsKey("is_limit_producedbatch")) {
				value.put("is_limit_producedbatch", obj.getString("is_limit_producedbatch"));
			}
			//缺量
			if (obj.containsKey("lack")) {
				value.put("lack", obj.getString("lack"));
			}
		}

		Log.e("list pickNew:", list.toString());

		// Quantities of at least SrcKSkuListQty become the integer quotient, e.g. 7 with 3 becomes
		// "2"; smaller ones, such as 2, and non-numeric text stay as they are.
		if (SrcKSkuListQty > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
					if (Pattern.compile("^[-\\+]?[\\d]+$").matcher(list.get(i).get("text2")).matches()) {
						int qty = Integer.parseInt(list.get(i).get("text2"));

						if (qty >= SrcKSkuListQty) {
							HashMap<String, String> value = new HashMap<String, String>();
							list.get(i).put("text2", String.valueOf(qty / SrcKSkuListQty));
						}
					}
				}
			}
		}

	}

	// 当前设置采用控制台配置，就从控制台获取
	private int getmLayerCount() {

		// Starts from the base class's _LayerCount, and a non-empty "LayerCount" setting wins; a
		// non-numeric setting makes parseInt throw NumberFormatException. A result of 0 becomes 1,
		// while negative values pass through.
		int result = _LayerCount;
		if (!StringUtil.isEmpty(mSp.getJustSetting("LayerCount"))) {
			result = Integer.parseInt(mSp.getJustSetting("LayerCount"));
		}
		return result == 0 ? 1 : result;
	}

	// 当前设置采用控制台配置，就从控制台获取
	private int getMixHeight() {
		// Same pattern: a non-empty "MixHeight" setting overrides _MixHeight, and 0 falls back to
		// 72 dip.
		int result = _MixHeight;
		if (!StringUtil.isEmpty(mSp.getJustSetting("MixHeight"))) {
			result = Integer.parseInt(mSp.getJustSetting("MixHeight"));
		}
		return result == 0 ? 72 : result;
	}

	// 显示设置
	private void showSetting(int rowViewCount) {
		// Passing 0 means the configured column count is shown; the label reads like "列数:3,显示:行列"
		// when ShowCellLayer is "true", and ends in "数字" otherwise.
		if (rowViewCount == 0) {
			rowViewCount = getmLayerCount();
		}
		String text = "列数:" + String.valueOf(rowViewCount);
		text = text + ",";
		boolean isTwoDimension = mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true");
		text = text + "显示:" + (isTwoDimension ? "行列" : "数字");
		settingTxt.setText(text);
	}//显示设置完毕

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the settings screen, cancel included, triggers a rebuild, and this
		// method does nothing for other request codes such as 900 from showSeeded. initData counts
		// pages from list before the reload below, which yields the same number of bins because
		// mJson and its idx values are unchanged.
		if (requestCode == 100) {
			mLayerCount = getmLayerCount();
			initData();
			showSetting(mLayerCount);
			if (!StringUtil.isEmpty(mJson)) {
				mJSONArray = JSONArray.parseArray(mJson);
				resetSeedBin(mJSONArray);
				loadSeedBinData(mJSONArray);
			}
		}
	}

	protected void showSeeded() {
		// The static waveObject may come from this instance's extras or from an earlier one.
		if (waveObject == null) {
			setErrorInfo("请先选择批次");
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("title", "边拣边播");
		bundle.putString("waveObject", waveObject.toJSONString());
		bundle.putString("waveId", mWaveId.toString());
		bundle.putString("skuId", mSkuId);
		bundle.putBoolean("isMustPickSeed", isMustPickSeed);
		intent.setClass(this, GetLookSeedLast());
		intent.putExtras(bundle);
		// The target class comes from GetLookSeedLast(); this request code is not handled by
		// onActivityResult here.
		startActivityForResult(intent, 900);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown; the key either finishes the activity after
		// checkLookPage passes or is swallowed after its error dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkLookPage()) {
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean checkLookPage() {
		// Leaving is allowed once positionList holds at least as many entries as there are pages;
		// otherwise an error dialog asks the user to swipe left to the remaining pages.
		if (positionList.size() < mTotalPage) {
			DialogJst.showError(mBaseActivity, "系统自动检测到您有未完成的播种页，请左划屏幕继续播种", 3);
			return false;
		}
		return true;
	}
}
