/*
 * Serializable set of log filters: SKU ids, bin, pack id, creators, a created-date range, and the
 * selected users and operation actions. The constructor starts every field as an empty string or
 * empty list rather than null. Each list accessor and adder rebuilds a list it finds null, so
 * callers never need their own null checks. The addAll methods replace the whole selection, while
 * the single adders skip entries already present.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog.model;

import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;
import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogCondition implements Serializable {
    public ArrayList<String> SkuIds;
    public String Bin;
    public String PackId;
    public ArrayList<String> Creators;
    public String CreatedDateStart;
    public String CreatedDateEnd;
    private List<WarehouseUserModel> mSelectedUser;
    private List<OpAction> mSelectedOp;

    public LogCondition() {
        SkuIds = new ArrayList<>();
        Bin = "";
        PackId = "";
        Creators = new ArrayList<>();
        CreatedDateStart = "";
        CreatedDateEnd = "";
        mSelectedUser = new ArrayList<>();
        mSelectedOp = new ArrayList<>();
    }

    /**
     * Resets SKU ids, bin, pack id, the date range and the selected users to empty values,
     * rebuilding any list that is null.
     */
    public void clear() {
        if (null == mSelectedUser)
            mSelectedUser = new ArrayList<>();
        mSelectedUser.clear();

        if (null == SkuIds)
            SkuIds = new ArrayList<>();
        SkuIds.clear();

        Bin = "";
        PackId = "";

        if (null == Creators)
            Creators = new ArrayList<>();
        CreatedDateStart = "";
        CreatedDateEnd = "";
    }

    /**
     * Replaces the selection: existing users are cleared before check is copied in.
     */
    public void addAllSelectedUser(List<WarehouseUserModel> check) {
        getSelectedUser().clear();
        getSelectedUser().addAll(check);
    }

    public List<WarehouseUserModel> getSelectedUser() {
        if (mSelectedUser == null)
            mSelectedUser = new ArrayList<>();
        return mSelectedUser;
    }

    /**
     * Adds the user only when no selected user has an equal uid, so adding uid "7" twice leaves a
     * single entry.
     */
    public void addUser(WarehouseUserModel user) {
        if (mSelectedUser == null)
            mSelectedUser = new ArrayList<>();
        //判断是否已经存在
        boolean hasSame = false;
        for (WarehouseUserModel u : mSelectedUser) {
            if (StringUtil.equals(u.uid, user.uid)) {
                hasSame = true;
                break;
            }
        }
        if (!hasSame)
            mSelectedUser.add(user);
    }

    public void addAllSelectedOp(List<OpAction> check) {
        getSelectedOp().clear();
        getSelectedOp().addAll(check);
    }

    public List<OpAction> getSelectedOp() {
        if (mSelectedOp == null)
            mSelectedOp = new ArrayList<>();
        return mSelectedOp;
    }

    /**
     * Overload for operations: appends op unless a selected OpAction already has an equal code.
     */
    public void addUser(OpAction op) {
        if (mSelectedOp == null)
            mSelectedOp = new ArrayList<>();
        //判断是否已经存在
        boolean hasSame = false;
        for (OpAction u : mSelectedOp) {
            if (StringUtil.equals(u.code, op.code)) {
                hasSame = true;
                break;
            }
        }
        if (!hasSame)
            mSelectedOp.add(op);
    }

    /**
     * Returns the first SKU id, or "" when the list is empty or null, because the thrown exception
     * is caught.
     */
    public String getSkuId() {
        try {
            return SkuIds.get(0);
        } catch (Throwable r) {
            return "";
        }
    }

    /**
     * Keeps at most one SKU. The list is cleared first, and an id that StringUtil.isNotEmpty
     * rejects simply leaves it empty.
     */
    public void addSku(String skuId) {
        if (SkuIds == null)
            SkuIds = new ArrayList<>();

        SkuIds.clear();
        if (StringUtil.isNotEmpty(skuId))
            SkuIds.add(skuId);
    }

    /**
     * Empties the SKU list, creating it if it was null.
     */
    public void clearSku() {
        if (SkuIds == null)
            SkuIds = new ArrayList<>();
        else
            SkuIds.clear();
    }
}
