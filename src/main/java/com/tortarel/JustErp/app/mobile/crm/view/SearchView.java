/*
 * An EditText set up as a single-line search box whose keyboard shows a search action key, passing
 * each text change to an optional listener. Every constructor runs init. The listener can be set
 * or replaced at any time, and changes made before one is set go unreported.
 */
package com.tortarel.JustErp.app.mobile.crm.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * CRM 列表页的搜索框：单行输入，软键盘显示“搜索”键；可监听文字变化做本地筛选
 */
public class SearchView extends EditText {

    private SearchTextChangeListener mSearchTextChangeListener;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        // This only shows the search key; pressing it is handled by whatever editor action
        // listener a caller adds.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the box, is passed on as a string, with null
                // turned into "", so a listener can reset its filter on an empty string.
                if (mSearchTextChangeListener != null) {
                    mSearchTextChangeListener.onChange(s == null ? "" : s.toString());
                }
            }
        });
    }

    public void setSearchTextChangeListener(SearchTextChangeListener listener) {
        // Passing null stops notifications.
        mSearchTextChangeListener = listener;
    }

    public interface SearchTextChangeListener {
        void onChange(String text);
    }
}
