/*
 * Keeps a per-user queue of shelving requests, restores it from saved preferences, and sends the
 * requests to the server one at a time. doSubmit picks the first entry with status 0, marks it 1
 * and posts it. The response callback calls doNext, which removes the entry on success or marks it
 * -1 on failure, then calls doSubmit again until no status-0 entry remains. The isLoading flag
 * stops checkUpdate and reSubmit from starting a second chain while one is running. Every status
 * change goes through update or remove, which pass it on to OfflineOnShelvesUtil and to each
 * registered CallBack.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.presenter;

import com.alibaba.fastjson.JSON;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.OnShelvesRespBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.util.OfflineOnShelvesUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineOnShelvesHelper {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OfflineOnShelvesHelper mHelper;
    //上架单队列
    private final List<OnShelvesReqBean> mQueue = new ArrayList<>();
    //观察者
    private final List<CallBack> mCallBacks = new ArrayList<>();
    //是否正在加载
    private final AtomicBoolean isLoading = new AtomicBoolean(false);
    //当前正在加载中的上架单
    private OnShelvesReqBean mCurrentReq;

    /**
     * Registers with EventBus so handleOnShelvesEvent can drop entries that are posted with status
     * 2.
     */
    private OfflineOnShelvesHelper() {
        initData();
        EventBus.getDefault().register(this);
    }

    public static OfflineOnShelvesHelper getInstance() {
        if (mHelper == null) {
            synchronized (OfflineOnShelvesHelper.class) {
                if (mHelper == null) {
                    mHelper = new OfflineOnShelvesHelper();
                }
            }
        }
        return mHelper;
    }

    /**
     * Rebuilds mQueue from the JSON list saved under a key ending in the MD5 of the user ID, so
     * each user has a separate list; a null parse result leaves the queue empty. Entries already
     * at 2 are dropped. Entries stuck at 1 that are not the request in flight become 3, which
     * doSubmit never picks, so they wait for reSubmit.
     */
    private void initData() {
        String userId = JustSP.get().getUserID();
        userId = MD5Utils.md5(userId);
        String backData = JustSP.get().getString("switch_offline_on_shelves_backup_data_" + userId);
        List<OnShelvesReqBean> oldDatas = JSON.parseArray(backData, OnShelvesReqBean.class);
        mQueue.clear();
        if (oldDatas != null) {
            mQueue.addAll(oldDatas);
        }
        Iterator<OnShelvesReqBean> iterator = mQueue.iterator();
        while (iterator.hasNext()) {
            OnShelvesReqBean next = iterator.next();
            if (next.localStatus == 2) {
                iterator.remove();
            } else if (next.localStatus == 1) {
                // mCurrentReq is null on first construction, so there every status-1 entry becomes
                // 3; otherwise the entry with the same localUuid as the one in flight stays at 1.
                if (mCurrentReq == null || !mCurrentReq.localUuid.equals(next.localUuid)) {
                    //不是当前正在请求的上架单，则状态置为3
                    next.localStatus = 3;
                }
            }
        }
    }

    /**
     * With isFirst the queue is reloaded from storage first; a new send chain starts only when
     * none is running.
     */
    public void checkUpdate(boolean isFirst) {
        if (isFirst) {
            initData();
        }
        if (!isLoading.get()) {
            doSubmit();
        }
    }

    /**
     * Resetting to 0 with no error message lets doSubmit pick this entry again, e.g. one that
     * failed at -1 or was left at 3.
     */
    public void reSubmit(OnShelvesReqBean reqBean) {
        reqBean.localStatus = 0;
        reqBean.localErrorMsg = "";
        update(reqBean);
        if (!isLoading.get()) {
            doSubmit();
        }
    }

    /**
     * Clearing isLoading when no entry is at 0 is what ends the chain; otherwise the entry is
     * marked 1 and stored in mCurrentReq before posting.
     */
    private void doSubmit() {
        OnShelvesReqBean findBean = null;
        for (OnShelvesReqBean eachReq : mQueue) {
            if (eachReq.localStatus == 0) {
                findBean = eachReq;
                break;
            }
        }
        if (findBean == null) {
            isLoading.set(false);
            return;
        }
        isLoading.set(true);
        //开始加载
        findBean.localStatus = 1;
        findBean.localErrorMsg = "";
        update(findBean);

        final OnShelvesReqBean finalFindBean = findBean;
        mCurrentReq = findBean;
        JustRequestUtil.postWebapi(Small.getContext(), 10015, "/webapi/WmsApi/Shelve/SkuShelve", findBean, new DataListener<OnShelvesRespBean>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<OnShelvesRespBean> bean) {
                // A reply counts as success only with code 0 and non-null data; anything else goes
                // through the failure path with the server's message.
                if (bean.code == 0 && bean.data != null) {
                    doNext(0, finalFindBean, bean.msg);
                } else {
                    onFailure(eventId, bean);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<OnShelvesRespBean> bean) {
                doNext(-1, finalFindBean, bean.msg);
            }
        });
    }

    /**
     * doState 0 means success: the entry gets status 2 with the message and leaves the queue. Any
     * other value marks it -1 and keeps it for reSubmit. The final doSubmit continues the chain,
     * e.g. with queue [0, 0] it sends the first, then the second, then clears isLoading.
     */
    private void doNext(int doState, OnShelvesReqBean reqBean, String msg) {
        mCurrentReq = null;
        if (doState == 0) {
            reqBean.localStatus = 2;
            reqBean.localErrorMsg = msg;
            remove(reqBean);
        } else {
            reqBean.localStatus = -1;
            reqBean.localErrorMsg = msg;
            update(reqBean);
        }
        doSubmit();
    }

    public void remove(OnShelvesReqBean reqBean) {
        mQueue.remove(reqBean);
        OfflineOnShelvesUtil.INSTANCE.remove(reqBean);
        for (CallBack callBack : mCallBacks) {
            if (callBack != null) {
                callBack.onRemoved(reqBean);
            }
        }
    }

    /**
     * Matches by localUuid, so a bean that is a different object from the queued one still updates
     * the queued copy's status and message; only the first match changes.
     */
    private void update(OnShelvesReqBean newReqBean) {
        for (OnShelvesReqBean bean : mQueue) {
            if (bean.localUuid.equals(newReqBean.localUuid)) {
                bean.localStatus = newReqBean.localStatus;
                bean.localErrorMsg = newReqBean.localErrorMsg;
                break;
            }
        }
        OfflineOnShelvesUtil.INSTANCE.update(newReqBean);
        for (CallBack callBack : mCallBacks) {
            if (callBack != null) {
                callBack.onStateChanged(newReqBean);
            }
        }
    }

    /**
     * Delivered on the main thread; only events already at status 2 remove an entry, and other
     * events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOnShelvesEvent(OnShelvesReqBean event) {
        if (event.localStatus == 2) {
            remove(event);
        }
    }

    /**
     * Nulls the singleton only if it is still this instance, so the next getInstance builds a
     * fresh helper that reloads from storage.
     */
    public void onDestroy() {
        mQueue.clear();
        mCallBacks.clear();
        isLoading.set(false);
        EventBus.getDefault().unregister(this);
        synchronized (OfflineOnShelvesHelper.class) {
            if (mHelper == this) {
                mHelper = null;
            }
        }
    }

    private String getPageName(OnShelvesReqBean reqBean) {
        if (reqBean == null) {
            return "";
        }
        if ("in".equals(reqBean.defaultPackType)) {
            return "进仓上架";
        } else if ("default".equals(reqBean.defaultPackType)) {
            return "普通上架";
        } else if ("return".equals(reqBean.defaultPackType)) {
            return "销退上架";
        } else if ("defective".equals(reqBean.defaultPackType)) {
            return "次品上架";
        }
        return "";
    }

    public int getSize() {
        return mQueue.size();
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and their own edits change
     * the queue.
     */
    public List<OnShelvesReqBean> getData() {
        return mQueue;
    }

    public void addCallBack(CallBack callBack) {
        mCallBacks.add(callBack);
    }

    public void removeCallBack(CallBack callBack) {
        mCallBacks.remove(callBack);
    }

    /**
     * Observers are told of every status change made through update and every removal made through
     * remove.
     */
    public interface CallBack {

        void onStateChanged(OnShelvesReqBean bean);

        void onRemoved(OnShelvesReqBean bean);
    }
}
