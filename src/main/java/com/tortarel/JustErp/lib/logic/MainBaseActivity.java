/*
 * Base activity that adds shared screen behaviour for ERP pages: two ways of entering data, either
 * the system soft keyboard or a custom numeric KeyBoardNumView, plus focus handling, loading
 * dialogs, print-result broadcasts and back/menu key shortcuts. Edit fields are registered through
 * addEditChangTextListener, addEditChangNumTextListener or setNumEditView, and the registered
 * fields then share one focus listener and one text watcher. Those shared listeners, setFocus and
 * reSetInputMethod all read the same state: mSp.isInputType() selects keyboard mode,
 * keyBoardBtnIsTriggered records whether the header button has switched to the numeric pad, and
 * keyView holds the open pad. They also rely on a view-tag convention: a field tagged
 * "edit_<name>" has siblings in the same parent tagged "<name>" (clear button), "label_<name>" and
 * "<name>_copy".
 */
package com.tortarel.JustErp.lib.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tortarel.JustErp.common.ui.KeyBoardNumView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.A2bigA;
import com.tortarel.JustErp.lib.utils.ACache;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class MainBaseActivity extends BaseActivity {

    /**
     * Header input-mode button; onResume looks it up from top_right_btn1 the first time it is
     * null, and setInputMethod then wires it.
     */
    public ImageView inputBtn;
    public ImageView homeBtn;
    /**
     * Self reference passed as the context to DialogJst calls, including from inner listeners.
     */
    public MainBaseActivity mBaseActivity;
    public HashMap<String, WeakReference<Drawable>> imageCache;

    // 键盘
    public KeyBoardNumView keyView;
    // 是否是自动打印所有单据
    public boolean isPrintAllOrder = false;
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * Cache handle created in onCreate for this activity's context.
     */
    public ACache aCache;
    /**
     * Subclasses set this false before onResume to keep the input-mode button hidden and skip its
     * lookup.
     */
    public boolean isShowInputBtn = true;
    /**
     * Chooses the "_new" edit backgrounds instead of the plain ones whenever a field's focus look
     * changes.
     */
    public boolean newStyle = false;
    /**
     * When true, focus changes leave every field background untouched.
     */
    public boolean ignoreEditBg = false;
    /**
     * Holds the result of getMethodName, which recomputes it on each use; null means reflection is
     * skipped and the field falls back to TYPE_NULL input.
     */
    public String methodName = null;
    private Activity act;
    private Context ctx;
    /**
     * The single loading dialog; showProcessDialog replaces it and stopLoading clears it.
     */
    private Dialog prosDialog;

    /**
     * Cleared by waterMark; nothing in this class adds to it.
     */
    private List<LoadAsIdResBean> mConfigList = new ArrayList<LoadAsIdResBean>();


    /**
     * Sets the self references, creates the image cache and the ACache, fills the shared upload
     * path once if still empty, and records the screen size in pixels that the focus listener
     * compares against 1000.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mBaseActivity = MainBaseActivity.this;
        this.ctx = this;
        this.act = this;
        imageCache = new HashMap<String, WeakReference<Drawable>>();
        aCache = ACache.get(this);

        // MapiConfig.MESSAGE_UPLOAD_PATH is static, so the first activity to run sets it for the
        // whole process and later ones keep that value.
        if (StringUtil.isEmpty(MapiConfig.MESSAGE_UPLOAD_PATH))
            MapiConfig.MESSAGE_UPLOAD_PATH = this.getExternalFilesDir(null) + File.separator + "message_load";
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        this.screenWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Status bar setup and HideUtil.init run after the layout is inflated, so they can reach the
     * new views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
        HideUtil.init(this);
    }

    /**
     * Does nothing when the layout has no top_title view.
     */
    protected void setPageTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.top_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    @Override
    protected String pageName() {
        return getPageTitle();
    }

    /**
     * Falls back to the base class name when the layout has no top_title view; pageName uses this,
     * so a titled page reports its visible title.
     */
    public String getPageTitle() {
        TextView tv = (TextView) findViewById(R.id.top_title);
        if (tv != null) {
            return tv.getText().toString();
        } else {
            return super.pageName();
        }
    }

    /**
     * Plain toast without the dialog path that showToast uses.
     */
    @Override
    public void showToastNoSound(String text) {
        ToastUtil.getInstance().showToast(text);
    }

    /**
     * Routes through DialogJst.showError, not an Android Toast; the last argument is 1 here and 8
     * in showLongToast.
     */
    @Override
    public void showToast(String text) {
        DialogJst.showError(mBaseActivity, text, 1);
    }

    /**
     * Negative resource ids are ignored here; showLongToast(int) has no such check.
     */
    public void showToast(int rid) {
        if (rid >= 0)
            DialogJst.showError(mBaseActivity, getString(rid), 1);
    }

    public void showLongToast(String text) {
        DialogJst.showError(mBaseActivity, text, 8);
    }

    public void showLongToast(int rid) {
        DialogJst.showError(mBaseActivity, getString(rid), 8);
    }

    /**
     * 清空EditText的文本
     */
    public void clearEditTxt(View v) {
        // The clear button carries the field's base name as its tag, so a button tagged "sku"
        // clears the sibling field tagged "edit_sku" and then hides itself.
        String binding = (String) v.getTag();
        EditText et = ((EditText) ((View) v.getParent()).findViewWithTag("edit_" + binding));
        if (et != null)
            et.setText("");

        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Every field registered through the add methods; the shared listeners find their field here
     * by id or by Editable identity. Registering a field twice adds it twice and attaches the
     * watcher twice.
     */
    private List<EditText> mListEditTextList = new ArrayList<EditText>();

    /**
     * True when the header button has switched to the numeric pad; toggled by the button and by
     * the hardware keys handled in onKeyDown.
     */
    public boolean keyBoardBtnIsTriggered = false;

    //EditText 获得焦点时， 关联清除按钮的显影
    public OnFocusChangeListener mEditChange = new OnFocusChangeListener() {
        // On gaining focus the field shows its clear button if it has text, then picks a keyboard:
        // in keyboard mode with the pad switched on, the values 2, 4098 or 1 hide the system
        // keyboard and reopen an existing keyView only when screenHeight is under 1000; other
        // values, and device mode, show the system keyboard. On losing focus the clear button is
        // hidden and, for those same values, the pad is closed and dropped.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                for (final EditText et : mListEditTextList) {
                    if (v.getId() == et.getId()) {
                        View pv = (View) et.getParent();
                        String binding = (String) et.getTag();
                        String text = et.getText().toString();

                        // The tag must be longer than five characters because its first five
                        // ("edit_") are cut off to get the clear button's tag.
                        if (!StringUtil.isEmpty(binding) && text.length() > 0 && binding.length() > 5) {
                            View iv = pv.findViewWithTag(binding.substring(5));
                            if (iv != null) {
                                iv.setVisibility(View.VISIBLE);
                            }
                        }
                        // A content description set by setNumEditView ("2") takes priority over
                        // getInputType, so a field typed as text still counts as numeric here.
                        int inputType;
                        if (StringUtil.isEmpty(et.getContentDescription() + ""))
                            inputType = et.getInputType();
                        else
                            inputType = StringUtil.toInt(et.getContentDescription() + "");
                        if (mSp.isInputType()) {
                            if (keyBoardBtnIsTriggered) {//键盘是否呼出
                                if (inputType == 2 || inputType == 4098 || inputType == 1) {
                                    hideInputSoft(et);
                                    // keyView is not created here; this only reopens a pad left
                                    // over from an earlier showNumKeyBoard.
                                    if (keyView != null && screenHeight < 1000) {
                                        keyView.showKeyboard();
                                    }
                                } else {
                                    showInputSoft(et);
                                }
                            }
                        } else {
                            showInputSoft(et);
                        }
                    }
                }
            } else {
                for (EditText et : mListEditTextList) {
                    if (v.getId() == et.getId()) {
                        View pv = (View) et.getParent();
                        String binding = (String) et.getTag();

                        if (!StringUtil.isEmpty(binding) && binding.length() > 5) {
                            View iv = pv.findViewWithTag(binding.substring(5));
                            if (iv != null)
                                iv.setVisibility(View.INVISIBLE);
                        }
                        int inputType;
                        if (StringUtil.isEmpty(et.getContentDescription() + ""))
                            inputType = et.getInputType();
                        else
                            inputType = StringUtil.toInt(et.getContentDescription() + "");

                        // Nulling keyView after hiding it means the next focus gain cannot reopen
                        // a stale pad.
                        if ((inputType == 2 || inputType == 4098 || inputType == 1)
                                && keyView != null) {
                            keyView.hideKeyboard();
                            keyView = null;
                        }
                    }
                }
            }
        }
    };
    /**
     * Watcher shared by every registered field; it finds its field by comparing the Editable
     * reference, so it relies on each field being in mListEditTextList.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Empty text hides the clear button and shows the "<name>_copy" sibling; non-empty
            // text does the reverse below.
            if (text.length() < 1) {
                for (EditText et : mListEditTextList) {
                    if (et.getText() == s) {
                        // In keyboard mode with the pad off, every edit hides the system keyboard
                        // again.
                        if (mSp.isInputType()) {
                            if (!keyBoardBtnIsTriggered) {
                                hideInputSoft(et);
                            }
                        }
                        View pv = (View) et.getParent();
                        String binding = (String) et.getTag();

                        if (!StringUtil.isEmpty(binding) && binding.length() > 5) {
                            String tag = binding.substring(5);
                            View iv = pv.findViewWithTag(tag);
                            if (iv != null) {
                                iv.setVisibility(View.INVISIBLE);
                            }
                            View iv2 = pv.findViewWithTag(tag + "_copy");
                            if (iv2 != null) {
                                iv2.setVisibility(View.VISIBLE);
                            }
                        }

                        break;
                    }
                }
                return;
            }
            for (EditText et : mListEditTextList) {
                if (et.getText() == s) {
                    if (mSp.isInputType()) {
                        if (!keyBoardBtnIsTriggered) {
                            hideInputSoft(et);
                        }
                    }

                    View pv = (View) et.getParent();
                    String binding = (String) et.getTag();

                    if (!StringUtil.isEmpty(binding) && binding.length() > 5) {
                        String tag = binding.substring(5);
                        View iv = pv.findViewWithTag(tag);
                        // indexOf returns -1 when the marker is absent and 0 when the text starts
                        // with it, so the clear button appears unless the marker sits after the
                        // first character.
                        if (et.isFocused() && text.indexOf("完成--") < 1) {
                            if (iv != null) {
                                iv.setVisibility(View.VISIBLE);
                            }
                        }
                        View iv2 = pv.findViewWithTag(tag + "_copy");
                        if (iv2 != null) {
                            iv2.setVisibility(View.INVISIBLE);
                        }
                        // A field that changed while unfocused, and whose effective input type is
                        // 2, 4098 or 1, keeps its clear button hidden.
                        if (!et.isFocused()) {
                            int inputType;
                            if (StringUtil.isEmpty(et.getContentDescription() + ""))
                                inputType = et.getInputType();
                            else
                                inputType = StringUtil.toInt(et.getContentDescription() + "");
                            if ((inputType == 2 || inputType == 4098 || inputType == 1)
                                    && iv != null) {
                                iv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 限制小数点后可输入的位数
     */
    public InputFilter decimalLengthFilter = new InputFilter() {
        // Leaves the edit unchanged when null is returned; edits before the first dot, and
        // deletions (empty source), are never shortened.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");
            // Only edits whose start lies after the first dot are limited; split needs at least
            // one character after the dot to produce a second part.
            if (splitArray.length > 1 && dstart > dValue.indexOf('.')) {
                String dotValue = splitArray[1];
                // Counts the digits after the first dot as they would be after this edit (the
                // replaced selection removed, the insert added), minus four, and cuts that many
                // characters off the insert. For example, "1.234" plus a typed "5" gives 0, so the
                // 5 is kept; "1.2345" plus "6" gives 1, so the insert becomes empty, while "6"
                // typed over a selected "5" is kept. Typing therefore stops at four decimal places.
                int diff = dotValue.length() - (dend - dstart) + (end - start) - 4;
                if (diff > 0) {
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    };

    /**
     * Also sets the IME action to Done, so the soft keyboard's action key reports IME_ACTION_DONE,
     * which isKeyEnterNew accepts.
     */
    public void addEditChangTextListener(EditText et) {
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addEditChangTextListener(et, false);
    }

    /**
     * Joins the field to the shared watcher and focus listener; with isUppercase the A2bigA
     * transformation method is applied to the displayed text.
     */
    public void addEditChangTextListener(EditText et, boolean isUppercase) {
        mListEditTextList.add(et);
        et.addTextChangedListener(mTextWatcher);
        et.setOnFocusChangeListener(mEditChange);
        if (isUppercase)
            et.setTransformationMethod(new A2bigA());

        // On finger release a focusable field goes through setFocus(EditText), which also disables
        // every other registered field; returning false lets the normal touch handling still place
        // the cursor.
        et.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText editText = (EditText) v;
                    if (editText.isFocusable()) {
                        setFocus(editText);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Registers for the shared listeners only, without the Done action or the touch handler that
     * addEditChangTextListener adds.
     */
    public void addEditChangNumTextListener(EditText et) {
        mListEditTextList.add(et);
        et.addTextChangedListener(mTextWatcher);
        et.setOnFocusChangeListener(mEditChange);
    }

    /**
     * The button shows only in keyboard mode; setting isShowInputBtn to false hides it regardless
     * of mode.
     */
    private void setInputMethod() {
        if (inputBtn == null)
            return;

        if (!isShowInputBtn) {
            inputBtn.setVisibility(View.GONE);
            return;
        }
        if (mSp.isInputType()) {
            inputBtn.setVisibility(View.VISIBLE);
        } else {
            inputBtn.setVisibility(View.GONE);
        }

        // Each click flips keyBoardBtnIsTriggered, swaps the white/gray icon and reapplies the
        // mode to every registered field.
        inputBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyBoardBtnIsTriggered) {
                    keyBoardBtnIsTriggered = false;
                    inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));
                } else {
                    keyBoardBtnIsTriggered = true;
                    inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));
                }
                reSetInputMethod();
            }
        });
        // Applies the current mode once at setup, so fields start in the right state before any
        // click.
        reSetInputMethod();
    }

    /**
     * Uses reflection on the EditText method named by getMethodName to allow or block the system
     * keyboard on focus, for each registered field. With the pad on it allows and shows; with the
     * pad off it blocks and hides; in device mode it allows and shows. When no method name exists
     * for the platform level, the field gets TYPE_NULL input instead.
     */
    public void reSetInputMethod() {
        for (EditText et : mListEditTextList) {
            if (mSp.isInputType()) {//键盘模式
                if (keyBoardBtnIsTriggered) {
                    methodName = getMethodName(methodName);
                    if (methodName == null) {
                        et.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(et, true);
                            // Each field requests focus in turn in keyboard mode, so the last
                            // field that accepts focus ends up holding it.
                            if (et.requestFocus()) {
                                showInputSoft(et);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    methodName = getMethodName(methodName);
                    if (methodName == null) {
                        et.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(et, false);
                            if (et.requestFocus()) {
                                hideInputSoft(et);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                methodName = getMethodName(methodName);
                if (methodName == null) {
                    et.setInputType(InputType.TYPE_NULL);
                } else {
                    try {
                        Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                        setShowSoftInputOnFocus.setAccessible(true);
                        setShowSoftInputOnFocus.invoke(et, true);
                        if (et.requestFocus()) {
                            showInputSoft(et);
                            // In device mode the loop stops at the first field that takes focus,
                            // so earlier fields win here.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when SystemUtil.isNotMeizu() is false.
     */
    @Override
    public void hideInputSoft(EditText mEditText) {
        if (SystemUtil.isNotMeizu()) {
            InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (systemService != null) {
                systemService.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Runs 200 ms later on a Handler bound to the calling thread's looper, so it should be called
     * from a thread with a looper.
     */
    public void showInputSoft(final EditText mEditText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Layouts without a keyboard_view always get the forced system keyboard; only
                // layouts that include one can switch numeric fields to the custom pad.
                if (findViewById(R.id.keyboard_view) == null) {
                    InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (systemService != null) {
                        systemService.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    }
                } else {
                    int inputType;
                    if (StringUtil.isEmpty(mEditText.getContentDescription() + ""))
                        inputType = mEditText.getInputType();
                    else
                        inputType = StringUtil.toInt(mEditText.getContentDescription() + "");
                    // Fields whose effective input type is 2 or 4098 get the custom pad after the
                    // system keyboard is hidden; all others fall through to the forced system
                    // keyboard.
                    if (inputType == 2 || inputType == 4098 && inputType != 1) {
                        hideInputSoft(mEditText);
                        showNumKeyBoard(mEditText);
                    } else {
                        InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (systemService != null) {
                            systemService.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            }
        }, 200L);
    }

    /**
     * Cleans the value with StringUtil.jsonClear, stores it in the process-wide AppConfig.map, and
     * writes it through HashHelp only when isSaveDB is true.
     */
    @Override
    public void addConfData(String key, String value, boolean isSaveDB) {
        value = StringUtil.jsonClear(value);
        AppConfig.map.put(key, value);
        HashHelp hh = new HashHelp(mBaseContext);
        if (isSaveDB) {
            hh.set(key, value);
        }
    }

    /**
     * Memory only: the value is stored as given, with no cleaning and no database write.
     */
    @Override
    public void addConfData(String key, Object value) {
        AppConfig.map.put(key, value);
    }

    /**
     * Passes no next-focus handler, so Enter on this field only closes the pad.
     */
    public void setNumEditView(final EditText et) {
        setNumEditView(et, null);
    }

    /**
     * Turns a field into a quantity input. It is typed as text but tagged with content description
     * "2" so the shared listeners treat it as numeric, limited to four decimals by
     * decimalLengthFilter, and checked after each change by a watcher. The next-focus handler is
     * stored as the parent view's tag, where showNumKeyBoard reads it. setFilters replaces any
     * filters the field already had.
     */
    public void setNumEditView(final EditText et, final Handler nextFocus, final String inputType) {
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setContentDescription("2");

        InputFilter[] filters = new InputFilter[1];
        filters[0] = decimalLengthFilter;
        et.setFilters(filters);

        // Each correction removes this watcher before setText and re-adds it afterwards, so the
        // correction does not re-enter this watcher.
        et.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of inserted characters, so deletions (count 0) pass without
                // checks.
                if (TextUtils.isEmpty(s) || count <= 0) {
                    return;
                }

                if (StringUtil.equalsIgnoreCase(inputType, "numberDecimal")) {
                    // More than one character at once, such as a paste, is checked as a whole with
                    // QtyUtil; a failing value clears the field.
                    if (count > 1) {
                        if (!QtyUtil.isQty(s.toString().trim())) {
                            et.removeTextChangedListener(this);
                            et.setText("");
                            et.addTextChangedListener(this);
                            return;
                        }
                    } else {
                        // A single character failing StringUtil.isDigit cuts the text back to what
                        // came before the insert point, dropping anything after it; typing "a"
                        // into "12" at the end gives start 2 and leaves "12".
                        if (!StringUtil.isDigit(s.toString().substring(start, count + start))) {
                            et.removeTextChangedListener(this);
                            et.setText(s.toString().substring(0, start));
                            et.setSelection(et.getText().toString().length());
                            et.addTextChangedListener(this);
                            return;
                        } else {
                            // A lone "." as the whole text is cleared.
                            if (s.length() == 1 && s.toString().equals(".")) {
                                et.removeTextChangedListener(this);
                                et.setText("");
                                et.addTextChangedListener(this);
                                return;
                            }
                            // A second dot cuts the text to end just after the first dot; "1.2"
                            // plus "." gives "1.2.", and the field becomes "1.".
                            if (counter(s.toString(), '.') > 1) {
                                int index = s.toString().indexOf('.');
                                et.removeTextChangedListener(this);
                                et.setText(s.subSequence(0, index + 1));
                                et.setSelection(et.getText().toString().length());
                                et.addTextChangedListener(this);
                            }
                        }
                    }
                } else {
                    if (count > 1) {
                        if (!QtyUtil.isInteger(s.toString().trim())) {
                            et.removeTextChangedListener(this);
                            et.setText("");
                            et.addTextChangedListener(this);
                            return;
                        }
                    } else {
                        String substring = s.toString().substring(start, count + start);
                        // In integer mode only digits and "-" pass a single-character insert;
                        // anything else is cut off the same way as above.
                        if (!StringUtil.isDigitNum(substring) && !StringUtil.equals(substring, "-")) {
                            et.removeTextChangedListener(this);
                            et.setText(s.toString().substring(0, start));
                            et.setSelection(et.getText().toString().length());
                            et.addTextChangedListener(this);
                            return;
                        }
                        // A minus is accepted only at position 0; "5" then "-" gives start 1, so
                        // the text returns to "5".
                        if (StringUtil.equals(substring, "-") && start > 0) {//防止在中间
                            et.removeTextChangedListener(this);
                            et.setText(s.toString().substring(0, start));
                            et.setSelection(et.getText().toString().length());
                            et.addTextChangedListener(this);
                            return;
                        }
                    }
                }
                // Every accepted change leaves the cursor at the end of the text.
                et.setSelection(et.getText().toString().length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        et.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // A tap puts the cursor before the last character; an empty field keeps the cursor
                // where it is.
                if (et.requestFocus()) {
                    try {
                        int length = et.getText().toString().length();
                        if (length > 0) {
                            et.setSelection(length - 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        ((View) et.getParent()).setTag(nextFocus);

        // A field that cannot take focus swallows the touch. Otherwise any open pad is closed
        // first; then the numeric pad opens in device mode, or in keyboard mode with the pad on,
        // and consuming the touch keeps the system keyboard from handling it. In keyboard mode
        // with the pad off, the touch passes on.
        et.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!et.hasFocusable())
                    return true;
                if (keyView != null) {
                    keyView.hideKeyboard();
                    keyView = null;
                }

                if (mSp.isInputType()) {
                    if (keyBoardBtnIsTriggered) {
                        showNumKeyBoard(et);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    showNumKeyBoard(et);
                    return true;
                }
            }
        });

        et.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // On Enter the pad closes and the handler, if any, receives a Message whose obj is
                // this field, so it can move focus on; returning true consumes every editor
                // action.
                if (isKeyEnter(arg1, arg2)) {
                    if (keyView != null) {
                        keyView.hideKeyboard();
                        keyView = null;
                    }
                    if (nextFocus != null) {
                        Message msg = new Message();
                        msg.obj = et;
                        nextFocus.sendMessage(msg);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Decimal entry is used only when WmsConfig allows decimal inventory quantities and
     * supportInputDecimal() agrees; otherwise the integer rules apply.
     */
    public void setNumEditView(final EditText et, final Handler iNext) {
        String inputType = "";
        if (isSupportInputDecimal()) {
            inputType = "numberDecimal";
        }
        setNumEditView(et, iNext, inputType);
    }

    /**
     * Both flags must hold; supportInputDecimal is true here, so the WmsConfig flag decides unless
     * a subclass overrides it.
     */
    private boolean isSupportInputDecimal() {
        boolean isSupport =  WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal && supportInputDecimal();

        return isSupport;
    }

    /**
     * Counts exact matches of c; an empty string gives 0, and "1.2." with '.' gives 2.
     */
    public int counter(String str, char c) {
        int t = 0;
        char ch[] = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] == c) {
                t++;
            }
        }
        return t;
    }


    /**
     * 显示自定义数字键盘
     */
    public void showNumKeyBoard(EditText et) {

        // On devices where SystemUtil.isNotMeizu() is false nothing happens and keyView stays
        // unchanged.
        if (SystemUtil.isNotMeizu()) {//仅非魅族手机
            // Reads back the handler that setNumEditView stored on the parent; it is null for
            // fields set up without one.
            Handler nextFocus = (Handler) ((View) et.getParent()).getTag();

            et.setSingleLine(false);

            // The input type is saved and set to TYPE_NULL while the pad is built and shown, then
            // restored together with single-line mode, so afterwards the field keeps its original
            // settings.
            int inputType = et.getInputType();
            et.setInputType(InputType.TYPE_NULL);

            // Replaces keyView with a new pad each time; the old pad is not hidden here, so
            // callers close it first.
            keyView = new KeyBoardNumView(act, ctx, et, nextFocus);

            keyView.showKeyboard();

            et.setSingleLine(true);
            et.setInputType(inputType);

            try {
                et.setSelection(et.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes every other field in vlist unfocusable, then focuses v and empties it; a null vlist
     * only focuses and clears v.
     */
    public void setFocus(EditText v, EditText[] vlist) {
        if (v == null)
            return;
        if (vlist != null) {// 将要获取焦点的EditText以外的EditText全部设置焦点失效
            for (EditText et : vlist) {
                if (et.getId() != v.getId()) {
                    et.setFocusable(false);
                    et.setFocusableInTouchMode(false);
                }
            }
        }

        // 将要获取焦点的EditText重新获取焦点，并清空数据，以方便输入数据
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setText("");
    }

    /**
     * Calls setFocus(EditText, boolean) with true, because an EditText argument picks that more
     * specific overload over setFocus(View, boolean).
     */
    public void setFocus(EditText v) {
        setFocus(v, true);
    }


    /**
     * Changes only the two focusable flags, with no background, label or keyboard work; EditText
     * arguments go to the EditText overload instead.
     */
    public void setFocus(View v, boolean focus) {
        if (v == null)
            return;

        v.setFocusable(focus);
        v.setFocusableInTouchMode(focus);
    }

    /**
     * Default delay of 500 ms between setting the text and focusing the field.
     */
    public void setFocusAndSetText(final EditText v, final String text) {
        setFocusAndSetText(v, text, 500);
    }

    public void setFocusAndSetTextNoDelay(final EditText v, final String text) {
        setFocusAndSetText(v, text, 0);
    }

    /**
     * Focuses after 500 ms without touching the text.
     */
    public void setFocusDelay(final EditText v) {
        setFocusDelay(v, null, true, 500);
    }

    public void setFocusDelay(final EditText v, final boolean focus) {
        setFocusDelay(v, null, focus, 500);
    }


    public void setFocusDelay(final EditText v, final String text, final boolean focus) {
        setFocusDelay(v, text, focus, 500);
    }

    /**
     * The text is set at once and only the focus change waits; a null text leaves the current
     * text. The delay runs on a new Handler bound to the calling thread's looper, and errors
     * inside the delayed call are logged.
     */
    public void setFocusDelay(final EditText v, final String text, final boolean focus, long delay) {
        if (v == null)
            return;

        if (text != null)
            v.setText(text);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    setFocus(v, focus);
                } catch (Exception e) {
                    MyLog.d("e", e);
                }
            }
        }, delay);
    }

    /**
     * The text is set at once and setFocus(v) runs later on UI_HANDLER; a delay of 0 still posts
     * the focus instead of running it inline.
     */
    public void setFocusAndSetText(final EditText v, final String text, long delay) {
        if (v == null)
            return;

        try {
            v.setText(text);
            // 将要获取焦点的EditText重新获取焦点
            UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setFocus(v);
                    } catch (Exception e) {
                        MyLog.d("e", e);
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central focus switch for a registered field. Focusing turns the background on and requests
     * focus; unfocusing blocks the system keyboard on focus and turns the background off. It then
     * updates the clear button and label siblings from the tag. Only when focusing, it also makes
     * every other registered field unfocusable and, in device mode, re-enables and shows the
     * system keyboard.
     */
    public void setFocus(final EditText v, boolean focus) {
        if (v == null)
            return;
        try {
            // 将要获取焦点的EditText重新获取焦点，并改变背景
            v.setFocusable(focus);
            v.setFocusableInTouchMode(focus);
            try {
                // Backgrounds change only on API 16 and above, where View.setBackground exists,
                // and never when ignoreEditBg is set.
                if (focus) {
                    if (Build.VERSION.SDK_INT >= 16 && !ignoreEditBg)
                        if (newStyle) {
                            v.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
                        } else {
                            v.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                        }
                    v.requestFocus();
                } else {
                    // Unfocusing blocks the system keyboard through the same reflection used by
                    // reSetInputMethod, falling back to TYPE_NULL input.
                    methodName = getMethodName(methodName);
                    if (methodName == null) {
                        v.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(v, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 16 && !ignoreEditBg) {
                        if (newStyle) {
                            v.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
                        } else {
                            v.setBackground(getResources().getDrawable(R.drawable.bg_edittext_off));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.d("setfocue", e);
            }

            // Tag "edit_sku" gives "sku", so the clear button is tagged "sku" and the label
            // "label_sku".
            View pv = (View) v.getParent();
            String binding = (String) v.getTag();

            // A focused field shows its clear button only when the trimmed text is non-empty; an
            // unfocused field always hides it.
            if (!StringUtil.isEmpty(binding) && binding.length() > 5) {
                String tag = binding.substring(5);
                View iv = pv.findViewWithTag(tag);
                View lv = pv.findViewWithTag("label_" + tag);

                if (iv != null) {
                    if (focus) {
                        if (StringUtil.isEmpty(v.getText().toString().trim())) {
                            iv.setVisibility(View.INVISIBLE);
                        } else {
                            iv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
                // The label is enlarged to 16 in black on focus and goes back to 14 in black_text
                // on blur; it must be a TextView or the cast throws and is logged.
                if (lv != null) {
                    if (focus) {
                        ((TextView) lv).setTextSize(16);
                        ((TextView) lv).setTextColor(this.getResources().getColor(R.color.black));
                    } else {
                        ((TextView) lv).setTextSize(14);
                        ((TextView) lv).setTextColor(this.getResources().getColor(R.color.black_text));
                    }
                }
            }

            // Unfocusing stops here, so it never changes other fields or the keyboard.
            if (!focus)
                return;

            v.requestFocus();
            try {
                // Only one registered field stays focusable at a time, because every other field
                // is disabled here.
                setFocusList(v);
                //获焦进行删选键盘输入模式还是设备键盘模式
                if (mSp.isInputType()) {
                } else {
                    // Device mode re-enables the system keyboard on focus and shows it; keyboard
                    // mode leaves keyboard choice to the touch and focus listeners.
                    methodName = getMethodName(methodName);
                    if (methodName == null) {
                        v.setInputType(InputType.TYPE_NULL);
                    } else {
                        try {
                            Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                            setShowSoftInputOnFocus.setAccessible(true);
                            setShowSoftInputOnFocus.invoke(v, true);
                            showInputSoft(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            MyLog.d("setfocue", e);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("setfocue", e);
        }
    }

    /**
     * The matching field gets the active background; every other registered field loses
     * focusability and gets the inactive one, with the same API-level and ignoreEditBg rules as
     * setFocus.
     */
    private void setFocusList(EditText v) {
        for (EditText et : mListEditTextList) {
            if (et.getId() == v.getId()) {
                if (Build.VERSION.SDK_INT >= 16 && !ignoreEditBg) {
                    if (newStyle) {
                        et.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new));
                    } else {
                        et.setBackground(getResources().getDrawable(R.drawable.bg_edittext));
                    }
                }
            } else {
                et.setFocusable(false);
                et.setFocusableInTouchMode(false);
                if (Build.VERSION.SDK_INT >= 16 && !ignoreEditBg) {
                    if (newStyle) {
                        et.setBackground(getResources().getDrawable(R.drawable.bg_edittext_new_off));
                    } else {
                        et.setBackground(getResources().getDrawable(R.drawable.bg_edittext_off));
                    }
                }
            }
        }

    }

    /**
     * 获取编辑框格式化字符串
     */
    public String getEditFormatString(EditText editText) {
        // A null field, or any exception from StringUtil.formatInput, gives an empty string.
        if (editText != null) {
            try {
                return StringUtil.formatInput(editText.getText().toString());
            } catch (Exception e) {
            }
        }
        return "";
    }


    /**
     * super.onKeyDown always runs first. On PDA devices Back needs a second press within 2000 ms:
     * a first press at time t shows a message and is consumed, and a press before t+2000 calls
     * onBackPressed. Menu uses the same timing but goes to the main screen; off PDA devices it
     * goes there at once. Key codes 131/202 and 132/203 switch the pad on and off, and Home goes
     * to the main screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK && mSp.isPdaDevice()) {//值为4  KeyEvent.KEYCODE_BACK-代表返回键
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                DialogJst.showError(mBaseActivity, "再按一次退出本功能!", 1);
                exitTime = System.currentTimeMillis();
                return false;
            } else {
                MainBaseActivity.this.onBackPressed();
                return result;//返回默认
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {//值为82   KeyEvent.KEYCODE_MENU-按设备的menu快捷按钮
            // With a non-PDA device this condition is false, so a single Menu press goes straight
            // to the main screen.
            if ((System.currentTimeMillis() - exitTime) > 2000 && this.mSp.isPdaDevice()) {
                DialogJst.showError(mBaseActivity, "再按一次返回主菜单!", 1);
                exitTime = System.currentTimeMillis();
                return false;
            } else {
                RouterUtil.gotoMain(this);
                MainBaseActivity.this.onBackPressed();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                return false;
            }
        } else if (keyCode == 131 || keyCode == 202) {// 切换为数字键盘
            // These key codes only act when the page has the input-mode button; they set the flag
            // directly instead of toggling it.
            if (inputBtn != null) {
                keyBoardBtnIsTriggered = true;
                inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_white));
                reSetInputMethod();
            }
        } else if (keyCode == 132 || keyCode == 203) {// 切换为设备键盘
            if (inputBtn != null) {
                keyBoardBtnIsTriggered = false;
                inputBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_input_gray));
                reSetInputMethod();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home also opens the main screen, closes this page and plays the slide-back
            // animation, and the key is consumed.
            RouterUtil.gotoMain(this);
            MainBaseActivity.this.onBackPressed();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            return false;
        }
        return result;
    }

    /**
     * Time of the last Back or Menu press that showed the "press again" message; Back and Menu
     * share it, so a press of one counts towards the other.
     */
    private long exitTime = 0;


    /**
     * 判断是否为商品SN
     */
    @Override
    public boolean isSkuSN(String skuId, String snPrefix) {
        // The CommonRequest check runs only when the IsSNConvertSGBarCode flag is on and
        // StringUtil.isShanGuanSN accepts the id; otherwise the base rule decides.
        boolean isSkuSN = false;
        isSkuSN = WmsConfig.getInstance().getConfig().IsSNConvertSGBarCode ? StringUtil.isShanGuanSN(skuId) : false;
        if (isSkuSN) {
            return CommonRequest.isSkuSN(skuId, snPrefix);
        }
        return super.isSkuSN(skuId, snPrefix);
    }

    /**
     * Formats with the package-id length limit held in _MaxPackIdLength.
     */
    @Override
    public String formatPackId(String packageId) {
        return Utility.formatPackId(packageId, _MaxPackIdLength);
    }

    /**
     * Looks up and wires the input button before super.onResume; once found it is kept, while a
     * layout without top_right_btn1 is searched again on every resume.
     */
    @Override
    protected void onResume() {
        if (inputBtn == null && isShowInputBtn) {
            inputBtn = (ImageView) findViewById(R.id.top_right_btn1);
            setInputMethod();
        }
        super.onResume();
    }

    /**
     * actionId is compared against both editor action ids and key codes, so a soft-keyboard action
     * and a hardware Enter both count; with a key event, only ACTION_DOWN is accepted, so one
     * press is not handled twice on key up.
     */
    public boolean isKeyEnterNew(int actionId, KeyEvent event) {//判断是否为回车/确认键
        boolean key = actionId == EditorInfo.IME_ACTION_UNSPECIFIED;
        key = key | actionId == KeyEvent.KEYCODE_ENTER;//硬键盘
        key = key | actionId == KeyEvent.KEYCODE_DPAD_CENTER;
        key = key | actionId == EditorInfo.IME_ACTION_DONE;//输入完成回车

        return key && (event == null || event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * 弹出确认对话框
     */
    public void sendConfrimOpenMessage(String title, String message, String yesText, String noText, final Handler yesHandle, final Handler noHandle) {
        // No dialog is built once the activity is finishing. Each button sends an empty Message to
        // its handler, so both handlers must be non-null before their button is pressed.
        if (!isFinishing()) {//Activity中的此方法返回true 如果此Activity在被System删除之前调用了 finish方法
            try {
                new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                        .setPositiveButton(yesText, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                yesHandle.sendMessage(new Message());
                            }
                        }).setNegativeButton(noText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noHandle.sendMessage(new Message());
                    }
                }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取打印结果广播接收者
     */
    public BroadcastReceiver printResultReceiver = new BroadcastReceiver() {

        // Handles only PRINT_RESULT intents with extras. An isSuccess extra shows success through
        // showToast and failure with level 3. Otherwise a status extra sets isPrintAllOrder:
        // status 1 sets it true with level 1, 100 sets it false with level 1, and any other status
        // sets it true with level 3. An empty result message leaves everything, including
        // isPrintAllOrder, unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("PRINT_RESULT".equals(intent.getAction())) {
                Bundle data = intent.getExtras();
                if (data == null)
                    return;

                String result = data.getString("result");
                if (data.containsKey("isSuccess")) {
                    boolean isSuccess = data.getBoolean("isSuccess");
                    if (StringUtil.isEmpty(result))
                        return;
                    if (isSuccess) {
                        showToast(result);
                    } else {
                        DialogJst.showError(mBaseActivity, result, 3);
                    }
                } else if (data.containsKey("status")) {
                    if (StringUtil.isEmpty(result))
                        return;
                    int status = data.getInt("status");
                    if (status == 1) {
                        isPrintAllOrder = true;
                        DialogJst.showError(mBaseActivity, result, 1);
                    } else if (status == 100) {
                        isPrintAllOrder = false;
                        DialogJst.showError(mBaseActivity, result, 1);
                    } else {
                        isPrintAllOrder = true;
                        DialogJst.showError(mBaseActivity, result, 3);
                    }
                }
            }
        }
    };

    /**
     * 注册打印接收广播
     */
    public void registerPrintBroadcast() {
        // Must be paired with unRegisterPrintBroadcast before the activity goes away; registering
        // twice without unregistering is not guarded here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PRINT_RESULT");
        this.registerReceiver(printResultReceiver, filter);
    }

    /**
     * 取消注册打印接收广播
     */
    public void unRegisterPrintBroadcast() {
        // The receiver field is always set, so this unregisters unconditionally; Android throws
        // IllegalArgumentException if the receiver was not registered.
        if (printResultReceiver != null) {
            this.unregisterReceiver(printResultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            for (EditText et : mListEditTextList) {
            }
            // Hides the soft keyboard for the focused view before the window is torn down; errors
            // are only printed so super.onDestroy still runs.
            View currentFocusView = getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Posts to the UI thread, so it can be called from a worker thread; the dialog cannot be
     * dismissed by tapping outside.
     */
    public void startLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProcessDialog(false);
            }
        });
    }

    public void startLoading(final boolean isCanceledOnTouchOutside) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProcessDialog(isCanceledOnTouchOutside);
            }
        });
    }

    /**
     * Any earlier dialog is dismissed first, so only one loading dialog shows at a time.
     */
    private void showProcessDialog(boolean isCanceledOnTouchOutside) {
        try {
            if (prosDialog != null) {
                prosDialog.dismiss();
            }
            prosDialog = DialogJst.createLoadingDialog(this);
            prosDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            // The Back key can always cancel the dialog; only outside taps depend on the argument.
            prosDialog.setCancelable(true);
            prosDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startLoading(true): outside taps also dismiss the dialog.
     */
    public void startLoading2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProcessDialog(true);
            }
        });
    }

    /**
     * Runs on the calling thread, unlike startLoading. A dialog that is no longer showing, for
     * example after a Back cancel, keeps its reference until the next showProcessDialog dismisses
     * it.
     */
    public void stopLoading() {
        try {
            if (prosDialog != null && prosDialog.isShowing()) {
                prosDialog.dismiss();
                prosDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The result depends only on the platform level; the argument passed in is not read. Callers
     * treat null (below API 14) as the cue to use TYPE_NULL input instead of reflection.
     */
    private String getMethodName(String methodName) {
        // 按系统版本返回控制获焦时是否弹出软键盘的方法名
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        } else {
            methodName = null;
        }
        return methodName;
    }

    /**
     * Returns early when the camera config is empty or from is empty; otherwise it only clears
     * mConfigList.
     */
    protected void waterMark(String from){
        if (JustSP.get().getCameraConfig().isEmpty() || StringUtil.isEmpty(from)){
            return;
        }
        mConfigList.clear();
    }


    /**
     * Hook consulted by isSupportInputDecimal; returning false forces integer entry in
     * setNumEditView(EditText, Handler).
     */
    protected boolean supportInputDecimal(){
        return true;
    }

    /**
     * Empty here; subclasses can override it with their own camera check.
     */
    protected void checkCamera(Activity activity) {
    }
}
