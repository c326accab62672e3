/*
 * Title plus a list of integer ids that starts empty.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

public class LoadAsIdBean {

    public String title;
    public List<Integer> sIdList = new ArrayList<>();
}
