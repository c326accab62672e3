/*
 * Declares a query and four change operations for seeding requests, taking a request bean or an
 * integer id, each returning a list of seed wave beans.
 */
package com.tortarel.JustErp.app.wms.erp.seed.presenter;

import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqWaveBean;

import java.util.List;

/**
 * 播种api
 */
public interface ErpSeedInterface {

    List<SeedReqWaveBean> query();

    List<SeedReqWaveBean> add(SeedReqBean model);

    List<SeedReqWaveBean> update(SeedReqBean model);

    List<SeedReqWaveBean> remove(int id);

    List<SeedReqWaveBean> remove(SeedReqBean model);
}
