/*
 * Shows a form for a location range (area, then start and end values for row, column, floor and
 * cell) with a save button. onCreate loads the layout, then initView binds the input boxes and
 * makes the activity the save button's click listener. A save click reaches createTask, which
 * shows a toast and opens TakePhotoWithSkuActivity. checkInput copies every box into its matching
 * field and validates them in a fixed order, stopping at the first failure with a toast; isNumeric
 * and isLetter supply the format rules.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.ToastUtil;

import java.util.regex.Pattern;

/**
 * 创建拍照任务
 */
@Deprecated
public class CreatePhotoTaskActivity extends ErpBaseActivity implements View.OnClickListener {

    //区域
    private String mArea;
    /**
     * Trimmed box contents written by checkInput each time it runs; once it returns true, area,
     * row and column are non-empty, while floor and cell may be empty strings.
     */
    private String mRowStart;
    private String mRowEnd;
    private String mColStart;
    private String mColEnd;
    private String mFloorStart;
    private String mFloorEnd;
    private String mCellStart;
    private String mCellEnd;

    /**
     * Bound in initView, so they are null until onCreate has run.
     */
    private EditText mAreaET;
    private EditText mRowStartET;
    private EditText mRowEndET;
    private EditText mColStartET;
    private EditText mColEndET;
    private EditText mFloorStartET;
    private EditText mFloorEndET;
    private EditText mCellStartET;
    private EditText mCellEndET;

    private TextView mSaveBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because findViewById finds nothing until the
        // layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_photo_task_layout);
        initView();
        initData();
    }

    private void initView() {

        mAreaET = findViewById(R.id.area_tv);
        mRowStartET = findViewById(R.id.row_start_tv);
        mRowEndET = findViewById(R.id.row_end_tv);
        mColStartET = findViewById(R.id.col_start_tv);
        mColEndET = findViewById(R.id.col_end_tv);
        mFloorStartET = findViewById(R.id.floor_start_tv);
        mFloorEndET = findViewById(R.id.floor_end_tv);
        mCellStartET = findViewById(R.id.cell_start_tv);
        mCellEndET = findViewById(R.id.cell_end_tv);

        mSaveBtn = findViewById(R.id.save_btn);
        mSaveBtn.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        // Matches by reference against the bound save button; clicks from any other view are
        // ignored.
        if (view == mSaveBtn) {
            //保存
            createTask();
        }
    }

    private void createTask() {
        ToastUtil.getInstance().showToast("创建任务...");
        // The intent carries no extras, so the form values are not passed to the next screen.
        Intent intent = new Intent(this, TakePhotoWithSkuActivity.class);
        startActivity(intent);
    }

    /***
     *  检测用户输入的框架信息是否合格
     *  区域、行、列必填；层、格可不填，但起止须成对填写
     *  区域：不超过2位的数字或单个字母
     *  行、列：不超过3位的数字或单个字母
     *  层：不超过2位的数字或单个字母
     *  格：1位数字或单个字母
     *
     * @return 输入是否合格
     */
    private boolean checkInput() {
        // Every box is trimmed before testing, so input made only of spaces counts as empty.
        mArea = mAreaET.getText().toString().trim();
        mRowStart = mRowStartET.getText().toString().trim();
        mRowEnd = mRowEndET.getText().toString().trim();
        mColStart = mColStartET.getText().toString().trim();
        mColEnd = mColEndET.getText().toString().trim();
        mFloorStart = mFloorStartET.getText().toString().trim();
        mFloorEnd = mFloorEndET.getText().toString().trim();
        mCellStart = mCellStartET.getText().toString().trim();
        mCellEnd = mCellEndET.getText().toString().trim();

        // Required fields are checked in the order area, row start, row end, column start, column
        // end; the first empty one sets the toast and ends the check.
        if (TextUtils.isEmpty(mArea)) {
            ToastUtil.getInstance().showToast("请输入区域");
            return false;
        }
        if (TextUtils.isEmpty(mRowStart)) {
            ToastUtil.getInstance().showToast("请输入起始行");
            return false;
        }

        if (TextUtils.isEmpty(mRowEnd)) {
            ToastUtil.getInstance().showToast("请输入结束行");
            return false;
        }

        if (TextUtils.isEmpty(mColStart)) {
            ToastUtil.getInstance().showToast("请输入起始列");
            return false;
        }

        if (TextUtils.isEmpty(mColEnd)) {
            ToastUtil.getInstance().showToast("请输入结束列");
            return false;
        }
        // Comparing the two isEmpty results with != fails only when exactly one of the pair is
        // filled; both empty or both filled pass.
        if (TextUtils.isEmpty(mFloorStart) != TextUtils.isEmpty(mFloorEnd)) {
            ToastUtil.getInstance().showToast("请成对输入层");
            return false;
        }
        if (TextUtils.isEmpty(mCellStart) != TextUtils.isEmpty(mCellEnd)) {
            ToastUtil.getInstance().showToast("请成对输入格");
            return false;
        }
        //对每个参数进行合法检测
        if ((!isNumeric(mArea) || mArea.length() > 2) && !isLetter(mArea)) {
            ToastUtil.getInstance().showToast("请输入正确的区域");
            return false;
        }
        // A value passes when it is all digits within the length limit, or when it is one ASCII
        // letter. With limit 3, "123" and "B" pass but "1234" and "AB" fail.
        if ((!isNumeric(mRowStart) || mRowStart.length() > 3) && !isLetter(mRowStart)) {
            ToastUtil.getInstance().showToast("请输入正确的起始行");
            return false;
        }
        if ((!isNumeric(mRowEnd) || mRowEnd.length() > 3) && !isLetter(mRowEnd)) {
            ToastUtil.getInstance().showToast("请输入正确的结束行");
            return false;
        }
        if ((!isNumeric(mColStart) || mColStart.length() > 3) && !isLetter(mColStart)) {
            ToastUtil.getInstance().showToast("请输入正确的确实列");
            return false;
        }
        if ((!isNumeric(mColEnd) || mColEnd.length() > 3) && !isLetter(mColEnd)) {
            ToastUtil.getInstance().showToast("请输入正确的结束列");
            return false;
        }
        // Floor and cell values are tested only when filled. The pairing check has already made
        // sure start and end are both empty or both filled.
        if (!TextUtils.isEmpty(mFloorStart) && (!isNumeric(mFloorStart) || mFloorStart.length() > 2) && !isLetter(mFloorStart)) {
            ToastUtil.getInstance().showToast("请输入正确的起始层");
            return false;
        }
        if (!TextUtils.isEmpty(mFloorEnd) && (!isNumeric(mFloorEnd) || mFloorEnd.length() > 2) && !isLetter(mFloorEnd)) {
            ToastUtil.getInstance().showToast("请输入正确的结束层");
            return false;
        }
        // A limit of 1 lets through a single digit or a single letter, so "12" fails here.
        if (!TextUtils.isEmpty(mCellStart) && (!isNumeric(mCellStart) || mCellStart.length() > 1) && !isLetter(mCellStart)) {
            ToastUtil.getInstance().showToast("请输入正确的起始格");
            return false;
        }
        if (!TextUtils.isEmpty(mCellEnd) && (!isNumeric(mCellEnd) || mCellEnd.length() > 1) && !isLetter(mCellEnd)) {
            ToastUtil.getInstance().showToast("请输入正确的结束格");
            return false;
        }

        return true;
    }


    // 判断是否为单个字母
    private boolean isLetter(String res) {
        // The two ranges are ASCII a–z and A–Z, each as exactly one character; the patterns are
        // compiled again on every call.
        Pattern pl = java.util.regex.Pattern.compile("^[\\u0061-\\u007a]$");
        Pattern pu = java.util.regex.Pattern.compile("^[\\u0041-\\u005a]$");
        // Through String.valueOf, a null argument becomes the text "null", which matches neither
        // pattern.
        return pl.matcher(String.valueOf(res)).matches() || pu.matcher(String.valueOf(res)).matches();
    }

    // 判断是否全为数字
    public static boolean isNumeric(String res) {
        // Scans from the last character back to the first. An empty string returns true because
        // the loop never runs. Character.isDigit also accepts non-ASCII Unicode digits.
        int size = res.length();
        while (--size >= 0) {
            if (!Character.isDigit(res.charAt(size))) {
                return false;
            }
        }
        return true;
    }
}
