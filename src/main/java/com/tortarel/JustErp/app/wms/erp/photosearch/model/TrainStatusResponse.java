package com.tortarel.JustErp.app.wms.erp.photosearch.model;

/**
 * Training state of the photo-search library. response.status is one of queuing, fitting,
 * finished or failed; total is how many SKUs are trained and etime when the last run ended.
 */
public class TrainStatusResponse {
    public ResponseBean response;

    public static class ResponseBean {
        public String status;
        public String total;
        public String etime;
    }
}
