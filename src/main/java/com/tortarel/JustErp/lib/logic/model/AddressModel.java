/*
 * Serializable three-level address tree for a picker: one state, its city groups, and each city's
 * districts. Every field starts non-null, with strings as empty strings and lists as empty
 * ArrayLists, so a freshly built model can be read without null checks.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择picker选项
 */
public class AddressModel implements Serializable{
    /**
     * State : {"StateId":"","StateName":""}
     * CityGroups : [{"City":{"CityId":"","CityName":""},"DistrictGroups":[{"DistrictId":"","DistrictName":""}]}]
     */

    public StateBean State = new StateBean();
    /**
     * Each entry pairs one city with that city's own list of districts.
     */
    public List<CityGroupsBean> CityGroups = new ArrayList<>();

    public static class StateBean implements Serializable{
        /**
         * StateId :
         * StateName :
         */

        public String StateId = "";
        public String StateName = "";
    }

    public static class CityGroupsBean implements Serializable{
        /**
         * City : {"CityId":"","CityName":""}
         * DistrictGroups : [{"DistrictId":"","DistrictName":""}]
         */

        public CityBean City = new CityBean();
        /**
         * These districts belong only to the City of the same group.
         */
        public List<DistrictGroupsBean> DistrictGroups = new ArrayList<>();

    }
    public static class CityBean implements Serializable{
        /**
         * CityId :
         * CityName :
         */

        public String CityId = "";
        public String CityName = "";
    }


    public static class DistrictGroupsBean implements Serializable{
        /**
         * DistrictId :
         * DistrictName :
         */


        public String DistrictId = "";
        public String DistrictName = "";


    }
}
