package com.tortarel.JustErp.app.about.model;

import com.tortarel.JustErp.lib.logic.model.print.CloudPrinterTemplate;

import java.util.ArrayList;

/**
 * A named subclass keeps CloudPrinterTemplate as the element type at runtime, which a plain generic
 * list would lose (GetTemplateList of CloudPrintTemplateActivity).
 */
public class CloudPrinterTemplateResult extends ArrayList<CloudPrinterTemplate> {
}
