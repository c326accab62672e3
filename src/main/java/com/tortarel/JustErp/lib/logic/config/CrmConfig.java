/*
 * Saves two CRM models as JSON strings in the JustSP store and reads them back with fastjson. Each
 * save overwrites the previous value under a fixed key, and each getter parses the string again on
 * every call.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.LoseClientTypeModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.List;

public class CrmConfig {


    JustSP justSP;

    public CrmConfig() {
        justSP = JustSP.get();
    }

    public void saveCrmPowerModel(CrmPowerModel model) {
        justSP.putString("CrmPowerModel", JSON.toJSONString(model));
    }

    public CrmPowerModel getCrmPowerModel() {
        String crmPowerModelStr = justSP.getString("CrmPowerModel");
        // An empty or missing entry means nothing was saved yet, so callers get null rather than
        // an empty model.
        if (StringUtil.isEmpty(crmPowerModelStr)) {
            return null;
        }
        return JSONObject.parseObject(crmPowerModelStr, CrmPowerModel.class);
    }

    public void saveLoseClientTypeModelList(List<LoseClientTypeModel> model) {
        justSP.putString("LoseClientTypeModelList", JSON.toJSONString(model));
    }

    public List<LoseClientTypeModel> getLoseClientTypeModelList() {
        String loseClientTypeModelListStr = justSP.getString("LoseClientTypeModelList");
        if (StringUtil.isEmpty(loseClientTypeModelListStr)) {
            // Here too callers get null, not an empty list, when no list has been stored.
            return null;
        }
        return JSONObject.parseArray(loseClientTypeModelListStr, LoseClientTypeModel.class);
    }
}
