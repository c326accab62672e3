package com.tortarel.JustErp.lib.utils.model;

import java.util.List;

/**
 * The picture review answer: code 200 when the review ran; result.suggestion is "pass" for an
 * accepted picture. Each scene (politician, terror, pulp) has its own suggestion and the details
 * that led to it, each with a label such as "sexy".
 */
public class CheckPicResultModel {
    public int code;
    public ResultBean result;

    public static class ResultBean {
        public String suggestion;
        public ScenesBean scenes;

        public static class ScenesBean {
            public SceneBean politician;
            public SceneBean terror;
            public SceneBean pulp;

            public static class SceneBean {
                public String suggestion;
                public List<ItemBean> details;
            }

            public static class ItemBean {
                public String suggestion;
                public String label;
                public float score;
            }
        }
    }
}
