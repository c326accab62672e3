/*
 * A list of strings with no behaviour beyond ArrayList.
 */
package com.tortarel.JustErp.app.wms.erp.wave.model;

import java.util.ArrayList;

public class QuestionList  extends ArrayList<String> {
}
