/*
 * Shows the locally stored messages newest-first in a pull-to-refresh list and lets the user open,
 * mark read or delete them, one at a time or in batches. Every change is applied both to the
 * in-memory msgData and to the Msg table, then pushed to the adapter by listViewFresh together
 * with the two mode flags and the selected gids. The batch entry points set ckDel/ckRead and
 * switch the host activity's bottom menu, after which msgDo carries out the chosen action on
 * selectGid. A broadcast receiver, registered in processLogic and unregistered in onDestroy,
 * reloads the list when new messages arrive, and pull-down refresh asks MessageLoadService to
 * fetch before reloading.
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
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.common.util.DebugLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhoneMsgFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private View mView;
	private MainActivity main;
	private ListView mListView;
	private MsgAdapter mAdapter;
	/**
	 * Displayed messages, newest first; loadMessageData replaces it with a new list on each load
	 * instead of clearing it in place.
	 */
	private List<Msg> msgData = new ArrayList<Msg>();
	/**
	 * Gids ticked while a batch mode is active; emptied whenever a mode is entered or cancelled.
	 */
	private List<String> selectGid = new ArrayList<String>();
	/**
	 * ckDel and ckRead together pick the mode: both false is normal browsing, where a tap opens
	 * the message, and either true makes a tap toggle the row's checkbox instead.
	 */
	private boolean ckDel = false;
	private boolean ckRead = false;
	private BGARefreshLayout mRefreshLayout;

	public static PhoneMsgFragment newInstance() {
		Bundle args = new Bundle();

		PhoneMsgFragment fragment = new PhoneMsgFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_fragment_msg, null);
		// main is kept for all later callbacks, so the host must be a MainActivity; msgDo treats a
		// null main as not yet attached.
		main = (MainActivity) getActivity();
		initComponse();
		return mView;
	}

	private void initComponse() {
		mListView = (ListView) mView.findViewById(R.id.msg_list_view);
		mRefreshLayout = (BGARefreshLayout) mView.findViewById(R.id.mini_refresh);
		mRefreshLayout.setDelegate(this);

		// 为BGARefreshLayout 设置自定义的下拉刷新视图
		BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(main.getApplicationContext(), true);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//click 单点
				if (ckDel || ckRead) {
					// In a batch mode the row's view holder supplies the gid, and rows whose
					// checkbox is disabled ignore the tap.
					MsgAdapter.MsgView mMsgView = (MsgAdapter.MsgView) view.getTag();
					if (mMsgView.cb.isEnabled()) {
						if (mMsgView.cb.isChecked()) {
							mMsgView.cb.setChecked(false);
							selectGid.remove(mMsgView.gid);
						} else {
							mMsgView.cb.setChecked(true);
							selectGid.add(mMsgView.gid);
						}
					}
				} else {
					// The row id is used directly as the index into msgData.
					Msg mmsg = msgData.get((int) id);
					// Opening a message marks it read in memory and in the database before
					// navigating.
					isRead(mmsg.getGid());
					//采购单
					if (!mmsg.getType().equals("purchase")) {
						String strurl = mmsg.getUrl();
						// For a url like x?a=1&po_id=42&b=2, the substring from "po_id" is
						// "po_id=42&b=2", its first &-piece is "po_id=42", and "42" goes to the
						// purchase page as poId; a match at index 0 does not count.
						if (strurl.indexOf("po_id=") > 0) {
							strurl = strurl.substring(strurl.indexOf("po_id"));
							String[] fla = strurl.split("&");
							if (fla.length > 0) {
								String[] fla0 = fla[0].split("=");
								if (fla0.length > 1) {
									String poId = fla0[1];
									HashMap<String, String> mapData = new HashMap<String, String>();
									mapData.put("poId", poId);
									// Returning here skips both the fallback navigation and the
									// final list refresh.
									main.pageChange("purchase", mapData);
									return;
								}
							}
						}
					}

					//Url处理
					if (mmsg.getUrl() != null && mmsg.getUrl().length() > 0) {
						HashMap<String, String> mapData = new HashMap<String, String>();
						mapData.put("webUrl", WebUtils.urlAutoFull(mmsg.getUrl()));
						main.pageChange("web_ex", mapData);
					} else//文本
					{
						HashMap<String, String> mapData = new HashMap<String, String>();
						mapData.put("txt", mmsg.getBody());
						mapData.put("time", mmsg.getTime());
						main.pageChange("text", mapData);
					}

				}
				listViewFresh();
			}
		});

		loadMessageData();
		registerPrintBroadcast();
	}

	//加载消息内容，按倒序显示
	private void loadMessageData() {
		DbUtils db = DataBaseUtil.getDb(main);
		try {
			// findAll gives stored order and the loop copies it reversed, so stored A,B,C shows as
			// C,B,A; if the query throws, msgData is left as it was and the spinner is not ended.
			List<Msg> tmsg = db.findAll(Msg.class);
			msgData = new ArrayList<Msg>();
			if (tmsg != null && tmsg.size() > 0) {
				for (Integer pos = tmsg.size() - 1; pos >= 0; pos--) {
					msgData.add(tmsg.get(pos));
				}
				DebugLog.i("msgData:" + String.valueOf(msgData.size()));
			}

			// The refresh and the end of the spinner run 100 ms later through a Handler bound to
			// the calling thread, which must have a Looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listViewFresh();
					mRefreshLayout.endRefreshing();
				}
			}, 100);
		} catch (DbException ex) {
			DebugLog.i(ex.toString());
		}
	}

	//长按功能菜单
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's gid comes from its view holder; item id 0 marks it read, 1
		// deletes it, and the superclass is called for every id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MsgAdapter.MsgView mMsgView = (MsgAdapter.MsgView) info.targetView.getTag();
		String gid = mMsgView.gid;

		switch (item.getItemId()) {
			case 0: {
				//标记已读
				isRead(gid);
				break;
			}
			case 1: {
				//删除消息
				deleteMsg(gid);
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	//批量删除
	public void batchDel() {
		DebugLog.e("batchDel()");
		// Delete mode needs at least one read message, because unread messages may not be
		// batch-deleted.
		if (msgData.size() == 0) {
			main.showToast("空的消息列表，无法执行批量操作！");
			return;
		}
		//检测已读消息
		boolean haveRead = false;
		for (Msg t : msgData) {
			if (t.getRead()) haveRead = true;
		}
		if (haveRead == false) {
			main.showToast("无可删除的消息（未读消息不可批量删除）！");
			return;
		}
		// Delete-only mode: the selection starts empty and the activity shows its delete menu.
		ckDel = true;
		ckRead = false;
		selectGid.clear();
		listViewFresh();
		//设置底部菜单
		main.msgOprator("do_del_show");
	}

	//批量设为已读
	public void batchRead() {
		DebugLog.e("batchRead()");
		// Read mode needs at least one unread message; it hides the message bottom bar instead of
		// showing one.
		if (msgData.size() == 0) {
			main.showToast("空的消息列表，无法执行批量操作！");
			return;
		}
		//检测未读消息
		boolean notRead = false;
		for (Msg t : msgData) {
			if (!t.getRead()) notRead = true;
		}
		if (notRead == false) {
			main.showToast("暂无可以设为已读的消息（所有消息均为已读）！");
			return;
		}
		ckDel = false;
		ckRead = true;
		selectGid.clear();
		listViewFresh();
		//设置底部菜单
		main.msgOprator("hide_msg_nav");
	}

	//批量操作
	public void batch() {
		DebugLog.e("batch()");
		if (msgData.size() == 0) {
			main.showToast("空的消息列表，无法执行批量操作！");
			return;
		}
		// Both flags on, with no read/unread check, only a non-empty list.
		ckDel = true;
		ckRead = true;
		selectGid.clear();
		listViewFresh();
		//设置底部菜单
		main.msgOprator("show_msg_nav");
	}

	//取消批量
	public void batchCanel() {
		// The reset is split out so the state can be cleared without a redraw.
		batchCanelNoFresh();
		listViewFresh();
	}

	public void batchCanelNoFresh() {
		ckDel = false;
		ckRead = false;
		selectGid.clear();
		//设置底部菜单
		main.msgOprator("hide_msg_nav");
	}

	public void msgDo(int CurId) {
		if (main == null) return;
		switch (CurId) {
			case 88902: {
				//取消
				batchCanel();
				break;
			}
			case 88903: {
				//确认安全删除
				if (selectGid.size() == 0) {
					batchCanel();
					return;
				}
				new AlertDialog.Builder(main)
						// 标题
						.setTitle("删除后不可恢复，确认删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							// 处理确认按钮点击事件
							public void onClick(DialogInterface dialog, int whichButton) {
								// For each selected gid, every matching row is removed through the
								// iterator (no concurrent modification) and then deleted from the
								// table; a failed DB delete is only logged, while the row is
								// already gone from the list.
								for (int k = 0; k < selectGid.size(); k++) {
									//从列表删除所选gid的消息
									for (Iterator<Msg> it = msgData.iterator(); it.hasNext(); ) {
										Msg t = it.next();
										if (t.getGid().equals(selectGid.get(k))) {
											it.remove();
										}
									}
									//从DB删除消息
									try {
										DbUtils db = DataBaseUtil.getDb(main);
										db.execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", selectGid.get(k).toString()));
										// The activity is asked to update its count once per
										// deleted gid.
										main.msgOprator("update_msg_number");
									} catch (DbException ex) {
										DebugLog.i(ex.toString());
									}
								}
								listViewFresh();
								batchCanel();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							// 处理取消按钮点击事件
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
				break;
			}
			case 88904: {
				//所选消息设为已读
				for (int k = 0; k < selectGid.size(); k++) {
					// Marks every row with this gid read, then sets read = 1 for that gid in the
					// table; a DB failure is only logged.
					for (int n = msgData.size() - 1; n >= 0; n--) {
						if (TextUtils.equals(msgData.get(n).getGid(), selectGid.get(k))) {
							msgData.get(n).setRead(true);
						}
					}
					try {
						DbUtils db = DataBaseUtil.getDb(getActivity());
						db.execNonQuery(new SqlInfo("UPDATE Msg SET read = 1  WHERE gid=?;", selectGid.get(k).toString()));
						main.msgOprator("update_msg_number");
					} catch (DbException ex) {
						DebugLog.i(ex.toString());
					}
				}
				listViewFresh();
				batchCanel();
				break;
			}
			case 88905: {
				//反选
				for (Msg t : msgData) {
					//判断t是否在selectGid
					boolean inSel = false;
					for (int k = 0; k < selectGid.size(); k++) {
						if (selectGid.get(k).equals(t.getGid())) inSel = true;
					}
					if (inSel) selectGid.remove(t.getGid());
					else selectGid.add(t.getGid());
				}
				listViewFresh();
				break;
			}
			case 88906: {
				//全选
				selectGid.clear();
				for (Msg t : msgData) {
					selectGid.add(t.getGid());
				}
				listViewFresh();
				break;
			}
			default: {
				break;
			}
		}
	}

	//当列表元素发生变化之后刷新
	public void listViewFresh() {
		// The adapter receives the current list, both mode flags and the selection.
		mAdapter.updateAdapter(msgData, ckDel, ckRead, selectGid);
	}

	//标记已读
	public void isRead(String gid) {
		// All rows with the gid are marked read, and the database update and count refresh run
		// even if none matched.
		for (int k = msgData.size() - 1; k >= 0; k--) {
			if (TextUtils.equals(msgData.get(k).getGid(), gid)) msgData.get(k).setRead(true);
		}
		//数据库消息减一
		new DataBaseUtil(main).updateMsgCount(gid);
		main.msgOprator("update_msg_number");
		listViewFresh();

	}

	//删除
	public void deleteMsg(String gid) {
		// Walking backwards keeps remove(k) from shifting rows still to be checked, so every row
		// with the gid is removed.
		for (int k = msgData.size() - 1; k >= 0; k--) {
			if (TextUtils.equals(msgData.get(k).getGid(), gid)) msgData.remove(k);
		}
		//从DB删除消息
		try {
			DbUtils db = DataBaseUtil.getDb(getActivity());
			db.execNonQuery(new SqlInfo("DELETE FROM Msg WHERE gid=?;", gid));
			main.msgOprator("update_msg_number");
		} catch (DbException ex) {
			DebugLog.i(ex.toString());
		}
		listViewFresh();
	}


	/**
	 * 注册新消息广播
	 */
	private void registerPrintBroadcast() {
		IntentFilter intentFilter = new IntentFilter();

		// onReceive checks this same action string before reloading.
		intentFilter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
		// Registered on the activity, so it has to be unregistered in onDestroy or the receiver
		// would outlive the fragment.
		main.registerReceiver(msgChangeReceiver, intentFilter);
	}

	/**
	 * 广播,消息列表处理
	 */
	private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("MESSAGE_NEW_NOTIFILE_RESULT".equals(intent.getAction())) {
				// Reloads the whole list from the database; any batch selection stays in
				// selectGid.
				loadMessageData();//加载数据更新
				main.msgOprator("update_msg_number");
			}
		}
	};

	//注销广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		main.unregisterReceiver(msgChangeReceiver);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		//下拉刷新，异步更新消息后重新加载
		MessageLoadService.updateMessageAsync(getActivity(), (new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loadMessageData();
				mRefreshLayout.endRefreshing();

			}
		}));
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Loading more is not supported: the footer is closed at once and false tells the layout
		// not to enter the loading-more state.
		mRefreshLayout.endLoadingMore();
		return false;
	}
}
