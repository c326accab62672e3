/*
 * Bridges the photo entry home screen to OssPicHelper for training the photo-search library:
 * getTrainingStatus reads the current state and commitTraining starts a run. Each passes its
 * OssCallback result to the IImageTrainView given at construction, but only while mView is set, so
 * onRelease stops later replies from reaching a screen that is gone.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.presenter;

import com.tortarel.JustErp.app.wms.erp.photosearch.helper.OssPicHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.TrainStatusResponse;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;

/**
 * Reads and starts the training of the photo-search library for the photo entry home screen.
 */
public class ImageRetrievalPresenter {
    private IImageTrainView mView;

    public interface IImageTrainView {
        void updateTrainingStatus(boolean isSuccess, TrainStatusResponse.ResponseBean statusBean);

        void onTrainingCommit(boolean isSuccess);
    }

    public ImageRetrievalPresenter(IImageTrainView view) {
        mView = view;
    }

    public void getTrainingStatus() {
        OssPicHelper.getInstance().getTrainStatus(new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object data) {
                if (mView != null) {
                    mView.updateTrainingStatus(success, (TrainStatusResponse.ResponseBean) data);
                }
            }
        });
    }

    public void commitTraining() {
        OssPicHelper.getInstance().commitTrain(new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object data) {
                // The toast does not depend on mView, so a failed commit's message still shows
                // after onRelease.
                if (!success && StringUtil.isNotEmpty(msg)) {
                    ToastUtil.getInstance().showToast(msg);
                }
                if (mView != null) {
                    mView.onTrainingCommit(success);
                }
            }
        });
    }

    /**
     * The screen is gone: answers still on their way are dropped.
     */
    public void onRelease() {
        mView = null;
    }
}
