/*
 * Holds the question choices: two lists of code and desc pairs and one list of plain strings.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.List;

public class QuestionTypes {

    public List<StockoutQuestionDescEntity> taskTabs;
    public List<StockoutQuestionDescEntity> stockoutQuestionDesc;
    public List<String> otherQuestionTypes;

    public static class StockoutQuestionDescEntity {

        public String desc;
        public String code;

        @Override
        public String toString() {
            // Returns desc, so any code that prints an entry through toString shows its
            // description.
            return desc;
        }
    }

}
