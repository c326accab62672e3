/*
 * Single-line search field. init, which both constructors run, sets plain text input and the
 * keyboard's search action. It then routes that action, or a hardware Enter key-down, to the
 * onSearch callback with the trimmed text. loadData takes the hint from a config node. setOnSearch
 * can be called at any time, because the listener reads mOnSearch only when a key fires.
 */
package com.tortarel.JustErp.app.mobileNew.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobileNew.model.ViewsBean;
import com.tortarel.JustErp.common.util.StringUtil;

/**
 * 配置化列表页的搜索框：按软键盘“搜索”或回车时把关键字交给 onSearch
 */
public class SearchView extends EditText {

    private onSearch mOnSearch;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter counts only on key-down, so one press and release searches once. The event
                // is null for soft-keyboard actions, hence the null check before reading it.
                boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnter) {
                    if (mOnSearch != null) {
                        mOnSearch.search(getText().toString().trim());
                    }
                    // The action is consumed even when no listener is set, so the keyboard does
                    // not fall back to its default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 用配置中的文字作为输入提示
     */
    public void loadData(ViewsBean data) {
        if (data != null && !StringUtil.isEmpty(data.getText())) {
            setHint(data.getText());
        }
    }

    public void setOnSearch(onSearch onSearch) {
        mOnSearch = onSearch;
    }

    public interface onSearch {
        void search(String keyword);
    }
}
