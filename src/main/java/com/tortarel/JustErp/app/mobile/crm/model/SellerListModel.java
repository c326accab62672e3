/*
 * Holds one page of a seller listing: a list of per-user entries in data plus a paging descriptor
 * in dp. Both nested types are plain getter/setter holders with no logic of their own. Nothing
 * here checks that the number of entries agrees with the paging counts, so readers depend on
 * whatever filled the object. Either part stays null until its setter is called.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;
import java.util.List;

public class SellerListModel implements Serializable {

    /**
     * Paging state for the list in data. It is null until setDp is called.
     */
    private DpBean dp;
    /**
     * Entries of the current page. The getter hands back this same list reference, so changes a
     * caller makes to it show up here.
     */
    private List<DataBean> data;

    public DpBean getDp() {
        return dp;
    }

    public void setDp(DpBean dp) {
        this.dp = dp;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One seller row: a numeric user id, a display name, a master flag and a wg_id, each kept
     * exactly as set.
     */
    public static class DataBean {
        private int user_id;
        private String user_name;
        private boolean ismaster;
        private int wg_id;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        /**
         * The doubled prefix is kept as it stands; a bean-style mapper strips the leading "is" and
         * reads the property as ismaster.
         */
        public boolean isIsmaster() {
            return ismaster;
        }

        public void setIsmaster(boolean ismaster) {
            this.ismaster = ismaster;
        }

        public int getWg_id() {
            return wg_id;
        }

        public void setWg_id(int wg_id) {
            this.wg_id = wg_id;
        }
    }

    /**
     * Paging metadata for one page: size, position, totals and the allowed page sizes. The setters
     * store values as given, so they never check that PageIndex lies within PageCount.
     */
    public static class DpBean {

        private int PageSize;
        private boolean IsFirst;
        private boolean IsLast;
        private int PageCount;
        private int PageIndex;
        private int DataCount;
        private int SkipCount;
        /**
         * Stays null unless set. The getter returns the stored list itself rather than a copy.
         */
        private List<Integer> PageSizes;

        public int getPageSize() {
            return PageSize;
        }

        public void setPageSize(int pageSize) {
            PageSize = pageSize;
        }

        public boolean isIsFirst() {
            return IsFirst;
        }

        public void setIsFirst(boolean IsFirst) {
            this.IsFirst = IsFirst;
        }

        public boolean isIsLast() {
            return IsLast;
        }

        public void setIsLast(boolean IsLast) {
            this.IsLast = IsLast;
        }

        public int getPageCount() {
            return PageCount;
        }

        public void setPageCount(int PageCount) {
            this.PageCount = PageCount;
        }

        public int getPageIndex() {
            return PageIndex;
        }

        public void setPageIndex(int PageIndex) {
            this.PageIndex = PageIndex;
        }

        public int getDataCount() {
            return DataCount;
        }

        public void setDataCount(int DataCount) {
            this.DataCount = DataCount;
        }

        public int getSkipCount() {
            return SkipCount;
        }

        public void setSkipCount(int SkipCount) {
            this.SkipCount = SkipCount;
        }

        public List<Integer> getPageSizes() {
            return PageSizes;
        }

        public void setPageSizes(List<Integer> PageSizes) {
            this.PageSizes = PageSizes;
        }
    }
}
