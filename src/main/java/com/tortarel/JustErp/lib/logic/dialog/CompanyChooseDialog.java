/*
 * A dialog lists company names, keeps one of them selected, and reports the selected index to a
 * listener when the close view is tapped. The constructor wraps each name in a Node that holds its
 * original index and a pinyin form. onCreate builds the views and gives the full list to the
 * adapter. A search box appears only for long lists, and each edit filters the list by pinyin or
 * by the raw text. The adapter holds the selection, and the confirm handler reads the index back
 * from it.
 */
package com.tortarel.JustErp.lib.logic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.adapter.CompanyInfoAdapter;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyChooseDialog extends Dialog {
    private Context mContext;
    private View mConfirmBtn;
    private RecyclerView mRecyclerView;
    private CompanyInfoAdapter mAdapter;
    private EditText searchEt;

    /**
     * The search field is shown only when there are more than this many names. With exactly 10
     * names it stays hidden.
     */
    private static final int LIMIT = 10;
    private View mCleanBtn;
    /**
     * Each Node keeps its index in the list given to the constructor. That index stays the same
     * when a filtered subset is shown.
     */
    private List<Node> ownerNames = new ArrayList<>();

    private int selIndex;
    private OnItemAcitonListener onItemAcitonListener;

    public void setOnItemAcitonListener(OnItemAcitonListener onItemAcitonListener) {
        this.onItemAcitonListener = onItemAcitonListener;
    }

    public CompanyChooseDialog(Context context, List<String> ownerNames, int selIndex) {
        super(context);
        // A null or empty list leaves this dialog with no rows.
        if (ownerNames!=null&&!ownerNames.isEmpty()){
            for (int i = 0; i < ownerNames.size(); i++) {
                this.ownerNames.add(new Node(i, ownerNames.get(i)));
            }
        }
        this.selIndex = selIndex;
        this.mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int width = ScreenUtil.getInstance(mContext).getScreenWidth();
        ScreenUtil.getInstance(mContext).getScreenHeight();
        // The content view must be set before the findViewById calls below, because they would
        // otherwise return null.
        setContentView(R.layout.dialog_co_choose_layout);
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.ll_lack_content).getLayoutParams();
        // Sets the content width to 90% of the screen width, for example 1080 px becomes 972 px.
        layoutParams.width = (int) (width*0.9);
        searchEt = findViewById(R.id.search_edit);
        mCleanBtn = findViewById(R.id.clear_btn);
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEt.setText("");
            }
        });
        searchEt.setVisibility(ownerNames.size()>LIMIT?View.VISIBLE:View.GONE);
        mConfirmBtn=findViewById(R.id.tv_close);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter=new CompanyInfoAdapter(getContext());
        // The initial selection goes to the adapter. From then on the adapter, not this field,
        // holds the current selection.
        mAdapter.setSelIndex(selIndex);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.clearAndAddList(ownerNames);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemAcitonListener!=null){
                    // Reports whatever index the adapter holds at tap time. The dialog is
                    // dismissed whether or not a listener is set.
                    onItemAcitonListener.onConfirm(mAdapter.getSelIndex());
                }
                dismiss();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                isKeyEnter(keyCode,keyEvent);
                // Returning true consumes every editor action, so the IME's default handling never
                // runs.
                return true;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or whitespace-only text restores the full list.
                if (StringUtil.isEmpty(searchEt.getText().toString().trim())) {
                    mAdapter.clearAndAddList(ownerNames);
                } else {
                    String keys = searchEt.getText().toString().trim();
                    if (StringUtil.isEmpty(keys)) {
                        return;
                    }
                    List<Node> tmp = new ArrayList<>();
                    for (Node node : ownerNames) {
                        // The match is a case-sensitive substring test on the trimmed text. It
                        // checks both the pinyin and the original name.
                        if (node.pinyin.contains(keys) || node.content.contains(keys)) {
                            tmp.add(node);
                        }
                    }
                    mAdapter.clearAndAddList(tmp);
                }
                // The clear button is visible only while the box holds non-blank text.
                mCleanBtn.setVisibility(StringUtil.isEmpty(searchEt.getText().toString().trim()) ? View.GONE : View.VISIBLE);
            }
        });
    }
    /**
     * Returns true for the Enter key, the D-pad centre key, or the done or unspecified action ids.
     * This applies when no key event comes with them, or on key release.
     */
    boolean isKeyEnter(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == EditorInfo.IME_ACTION_DONE || keycode == EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (null == event)
                return true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }

        }
        return false;
    }

   public static class  Node{
         public int position ;
         public String content ;
         public String pinyin;
        public Node(int position, String content) {
            this.position=position;
            this.content =content;
            // Pinyin is built only from the first line of the name, so "Name\nAddress" uses
            // "Name". content must not be null.
            this.pinyin = PinYinCodeUtil.getPinYin(content.contains("\n") ? content.split("\n")[0] : content);
        }
    }
    public interface OnItemAcitonListener {
        /**
         * index is the adapter's selection at the moment of confirmation.
         */
        void onConfirm(int index);
    }
}
