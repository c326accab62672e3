/*
 * A list of PrintTemplate entries with no added members, typed as its own class.
 */
package com.tortarel.JustErp.lib.logic.model.print;

import java.util.ArrayList;

public class PrintTemplateResult extends ArrayList<PrintTemplate> {
}
