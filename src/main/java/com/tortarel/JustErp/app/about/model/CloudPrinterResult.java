/*
 * List of CloudPrinter entries, typed so a JSON response can be parsed straight into it.
 */
package com.tortarel.JustErp.app.about.model;

import com.tortarel.JustErp.lib.logic.model.print.CloudPrinter;

import java.util.ArrayList;

public class CloudPrinterResult extends ArrayList<CloudPrinter> {
}
