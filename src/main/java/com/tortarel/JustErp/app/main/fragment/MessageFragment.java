/*
 * Shows the locally stored messages as a newest-first list and lets the user open, mark read or
 * delete one message or a batch. The list is reloaded from the Msg table after a pull-down
 * refresh, on a broadcast and at startup. Four fields are shared state: msgData, selectGid, ckDel
 * and ckRead. Batch methods set the two flags, taps and msgDo codes change selectGid, and
 * listViewFresh pushes all four to MsgAdapter. Each read or delete is written to both msgData and
 * the database, and is followed by an "update_msg_number" notice to MainActivity.
 */
package com.tortarel.JustErp.app.main.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.app.main.fragment.adapter.MsgAdapter;
import com.tortarel.JustErp.app.main.util.MessageLoadService;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表
 */
public class MessageFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Host activity, set in initLayoutView; it is used for navigation, toasts, dialogs and as the
     * database context, so it must be set before processLogic runs.
     */
    private MainActivity main;
    private View mView;
    private ListView mListView;
    /**
     * Newest-first copy of the Msg table. Item clicks use the row id as an index into this list,
     * so its order must match what the adapter shows.
     */
    private List<Msg> msgData = new ArrayList<>();
    private MsgAdapter mAdapter;
    /**
     * Gids checked in batch mode. It is cleared whenever a batch mode starts or ends.
     */
    private List<String> selectGid = new ArrayList<>();
    /**
     * Batch flags: when either one is true, a tap toggles a checkbox instead of opening the
     * message. Both flags are passed to the adapter on each refresh.
     */
    private boolean ckDel = false;
    private boolean ckRead = false;
    private BGARefreshLayout mRefreshLayout;

    public static MessageFragment newInstance() {
        Bundle args = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_fragment_msg, null);
        main = (MainActivity) this.getActivity();
        initComponse();
        return mView;
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loading more is not supported, so the footer is ended at once.
        mRefreshLayout.endLoadingMore();
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The Handler is created on the UI thread, so handleMessage runs there. When the service
        // posts a message, the list is reread from the database and the refresh header is closed.
        MessageLoadService.updateMessageAsync(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadMessageData();
                mRefreshLayout.endRefreshing();
            }
        });

    }

    private void initComponse() {
        mListView = (ListView) mView.findViewById(R.id.msg_list_view);

        mRefreshLayout = (BGARefreshLayout) mView.findViewById(R.id.mini_refresh);
        mRefreshLayout.setDelegate(this);

        // 参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(main.getApplicationContext(), true);
        // Colour of the stretch animation of the header, taken from app resources.
        stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
        stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mAdapter = new MsgAdapter(main);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // In batch mode a tap only toggles selection, and only for rows whose checkbox the
                // adapter left enabled. The gid is added or removed so selectGid mirrors the
                // checkbox.
                if (ckDel || ckRead) {
                    MsgAdapter.MsgView mageView = (MsgAdapter.MsgView) view.getTag();
                    if (mageView.cb.isEnabled()) {
                        if (mageView.cb.isChecked()) {
                            mageView.cb.setChecked(false);
                            selectGid.remove(mageView.gid);
                        } else {
                            mageView.cb.setChecked(true);
                            selectGid.add(mageView.gid);
                        }
                    }
                } else {

                    // The row id is used as the index into msgData.
                    Msg msg = msgData.get((int) id);
                    // 消息已读
                    isRead(msg.getGid());
                    // 进货单\寄售单显示
                    String urlp = "po_id=";
                    // For types other than "purchase" whose URL contains "po_id=" after its first
                    // character, the purchase page opens instead. Example: "a.aspx?po_id=42&x=1"
                    // cuts to "po_id=42&x=1", then "po_id=42", so poId is "42".
                    if (!msg.getType().equals("purchase")) {
                        String surl = msg.getUrl();
                        if (surl != null && surl.indexOf(urlp) > 0) {
                            String strrh = surl.substring(surl.indexOf(urlp.substring(0, urlp.length() - 1)));
                            String[] rh = strrh.split("&");
                            if (rh.length > 0) {
                                String[] v = rh[0].split("=");
                                if (v.length > 1) {
                                    String poId = v[1];

                                    HashMap<String, String> kv = new HashMap<>();
                                    kv.put("poId", poId);
                                    main.pageChange("purchase", kv);
                                    return;
                                }
                            }
                        }
                    }

                    // Otherwise, a message with a URL opens as a web page, and one without a URL
                    // shows its body and time as text.
                    if (msg.getUrl() != null && msg.getUrl().length() > 0) {
                        HashMap<String, String> kv = new HashMap<>();
                        kv.put("webUrl", WebUtils.urlAutoFull(msg.getUrl()));
                        main.pageChange("web_ex", kv);
                    } else {
                        HashMap<String, String> kv = new HashMap<>();
                        kv.put("txt", msg.getBody());
                        kv.put("time", msg.getTime());
                        main.pageChange("text", kv);
                    }

                }
                // This runs after every path except the early return for purchase, and redraws
                // with the current read and selection state.
                listViewFresh();
            }

        });

        // Initial load from the database; the receiver for new-message broadcasts is registered
        // after it.
        loadMessageData();

        // 注册广播
        registerPrintBroadcast();
    }



    private void loadMessageData() {
        // If findAll throws, msgData keeps its old contents and no redraw is scheduled.
        DbUtils db = DataBaseUtil.getDb(main);
        List<Msg> ms;
        try {
            ms = db.findAll(Msg.class);
            // The list is replaced, not cleared, so the adapter only sees it after listViewFresh
            // hands it over.
            msgData = new ArrayList<>();
            if (ms != null && ms.size() > 0) {
                // 倒序，最新的消息在前
                for (Integer index = ms.size() - 1; index >= 0; index--) {
                    msgData.add(ms.get(index));
                }
                DebugLog.i("msgData:" + String.valueOf(msgData.size()));
            }
            // The redraw and the end of the refresh are posted 100 ms later on the current
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listViewFresh();
                    mRefreshLayout.endRefreshing();
                }
            }, 100);
        } catch (DbException e) {
            DebugLog.i(e.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The target row is found through the gid in its view tag; menu item id 0 marks it read
        // and id 1 deletes it.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MsgAdapter.MsgView mageView = (MsgAdapter.MsgView) menuInfo.targetView.getTag();

        switch (item.getItemId()) {
            case 0:
                isRead(mageView.gid);
                break;
            case 1:

                deleteMsg(mageView.gid);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 批量删除已读消息
     */
    public void batchDel() {
        DebugLog.e("batchDel()");

        // Enters delete mode only if at least one message is already read; otherwise a toast
        // explains why, and no state changes.
        if (msgData.size() == 0) {
            main.showToast("空的消息列表，无法执行批量操作！");
            return;
        }

        boolean ck = false;
        for (Msg item : msgData) {
            if (item.getRead() == true) {
                ck = true;
            }
        }
        if (!ck) {
            main.showToast("无可删除的消息（未读消息不可批量删除）！");
            return;
        }

        ckDel = true;
        ckRead = false;
        selectGid.clear();
        listViewFresh();
        main.msgOprator("do_del_show");
    }

    /**
     * 批量读取未读消息
     */
    public void batchRead() {
        DebugLog.e("batchRead()");

        // Enters read mode only if at least one message is still unread.
        if (msgData.size() == 0) {
            main.showToast("空的消息列表，无法执行批量操作！");
            return;
        }

        boolean ck = false;
        for (Msg item : msgData) {
            if (item.getRead() == false) {
                ck = true;
            }
        }
        if (!ck) {
            main.showToast("暂无可以设为已读的消息（所有消息均为已读）！");
            return;
        }
        ckDel = false;
        ckRead = true;
        selectGid.clear();
        listViewFresh();
        main.msgOprator("hide_msg_nav");
    }

    /**
     * 批量作业（可读可删）
     */
    public void batch() {
        DebugLog.e("batch()");
        if (msgData.size() == 0) {
            main.showToast("空的消息列表，无法执行批量操作！");
            return;
        }
        // Enables both modes without checking read state; only an empty list is refused.
        ckDel = true;
        ckRead = true;
        selectGid.clear();
        listViewFresh();
        main.msgOprator("show_msg_nav");
    }

    /**
     * 取消批量
     */
    public void batchCanel() {
        // Resets batch state, then redraws so the checkboxes disappear.
        batchCanelNoFresh();
        listViewFresh();
    }

    /**
     * 取消批量无刷新
     */
    public void batchCanelNoFresh() {
        // Resets flags and selection and hides the navigation, but leaves the list as drawn, for
        // callers that redraw it themselves.
        ckDel = false;
        ckRead = false;
        selectGid.clear();
        main.msgOprator("hide_msg_nav");
    }

    /**
     * 窗体工具栏操作
     */
    public void msgDo(final int order) {
        // main is null until initLayoutView runs; any order code before then is ignored.
        if (main == null) {
            return;
        }
        switch (order) {
            case 88906: // 全选
                selectGid.clear();
                for (Msg item : msgData) {
                    selectGid.add(item.getGid());
                }
                listViewFresh();
                break;
            case 88905: // 反选
                // Inverts the selection. Example: messages A, B, C with {A} selected become {B,
                // C}.
                for (Msg item : msgData) {
                    boolean ch = false;
                    for (int index = 0; index < selectGid.size(); index++) {
                        if (selectGid.get(index).equals(item.getGid())) {
                            ch = true;
                        }
                    }
                    if (ch) {
                        selectGid.remove(item.getGid());
                    } else {
                        selectGid.add(item.getGid());
                    }
                }
                listViewFresh();
                break;
            case 88904: // 已读
                // For each selected gid, the message is marked read in memory, its row is updated
                // and the unread count is refreshed. Afterwards batchCanel leaves batch mode.
                for (int i = 0; i < selectGid.size(); i++) {
                    for (int index = msgData.size() - 1; index >= 0; index--) {
                        if (TextUtils.equals(msgData.get(index).getGid(), selectGid.get(i))) {
                            msgData.get(index).setRead(true);
                        }
                    }

                    try {
                        DataBaseUtil.getDb(getActivity()).execNonQuery(new SqlInfo("UPDATE Msg SET read = 1  WHERE gid=?;", selectGid.get(i)));
                        /** 刷新未读 **/
                        main.msgOprator("update_msg_number");
                    } catch (DbException e) {
                        DebugLog.i(e.toString());
                    }
                }
                listViewFresh();
                batchCanel();
                break;
            case 88903: // 删除
                // With nothing selected, batch mode is left without showing a dialog.
                if (selectGid.size() == 0) {
                    batchCanel();
                    break;
                }

                new AlertDialog.Builder(main).setTitle("删除后不可恢复，确认删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @SuppressWarnings("rawtypes")
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, for each selected gid, matching entries are removed through
                        // the iterator so removal during iteration is allowed, then the row is
                        // deleted.
                        for (int i = 0; i < selectGid.size(); i++) {
                            Iterator it = msgData.iterator();
                            while (it.hasNext()) {
                                Msg x = (Msg) it.next();
                                if (x.getGid().equals(selectGid.get(i))) {
                                    it.remove();
                                }
                            }
                            try {
                                DataBaseUtil.getDb(main).execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", selectGid.get(i)));
                                /** 刷新未读 **/
                                main.msgOprator("update_msg_number");
                            } catch (DbException e) {
                                DebugLog.i(e.toString());
                            }
                        }
                        listViewFresh();
                        batchCanel();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel does nothing, so batch mode and the selection stay as they were.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

                break;

            case 88902: // 取消
                batchCanel();
                break;
            default:
                break;
        }
    }

    /**
     * 列表刷新
     */
    public void listViewFresh() {
        // Hands the shared list, flags and selection to the adapter. mAdapter is created in
        // processLogic, so this must not be called earlier.
        mAdapter.updateAdapter(msgData, ckDel, ckRead, selectGid);
    }

    /**
     * 消息已读
     *
     * @param gid
     */
    public void isRead(String gid) {
        // Marks every entry with this gid read in memory, saves the change through
        // DataBaseUtil.updateMsgCount, then refreshes the count and the list.
        for (int i = msgData.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(msgData.get(i).getGid(), gid)) {
                msgData.get(i).setRead(true);
            }
        }
        DataBaseUtil dataBaseUtil = new DataBaseUtil(main);
        dataBaseUtil.updateMsgCount(gid);
        /** 刷新未读 **/
        main.msgOprator("update_msg_number");
        listViewFresh();
    }

    /**
     * 消息删除
     *
     * @param gid
     */
    public void deleteMsg(String gid) {
        // Iterates backwards so remove(i) shifts only entries that were already checked.
        for (int i = msgData.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(msgData.get(i).getGid(), gid)) {
                msgData.remove(i);
            }
        }

        try {
            DataBaseUtil.getDb(getActivity()).execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", gid));
            /** 刷新未读 **/
            main.msgOprator("update_msg_number");
        } catch (DbException e) {
            DebugLog.i(e.toString());
        }
        listViewFresh();
    }

    private void registerPrintBroadcast() {

        IntentFilter intentFilter = new IntentFilter();
        // Only this action is listened for; the receiver is registered on the activity.
        intentFilter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
        main.registerReceiver(msgChangeReceiver, intentFilter);
    }

    /**
     * On a new-message broadcast, the list is reread from the database and the unread count in
     * MainActivity is refreshed.
     */
    private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == "MESSAGE_NEW_NOTIFILE_RESULT") {
                loadMessageData();
                main.msgOprator("update_msg_number");
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in processLogic; both use the activity as the owner of the
        // receiver.
        main.unregisterReceiver(msgChangeReceiver);
    }

}
