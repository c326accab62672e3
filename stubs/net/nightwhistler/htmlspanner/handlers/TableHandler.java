// Stand-in for HtmlSpanner 0.4 (net.nightwhistler.htmlspanner, not served): only the members this app calls.
// The library draws a table as a bordered image; this stand-in lays it out as text: one line per <tr>, cells split
// by tabs whose stops divide the table width evenly between the columns, all in the table's text size (px).
package net.nightwhistler.htmlspanner.handlers;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TabStopSpan;

import net.nightwhistler.htmlspanner.TagNodeHandler;

public class TableHandler extends TagNodeHandler {
    private int tableWidth = 400;
    private float textSize = 16f;

    private int tableStart;
    private int cellInRow;
    private int maxColumns;

    public void setTableWidth(int tableWidth) {
        this.tableWidth = tableWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output) {
        switch (tag) {
            case "table":
                if (opening) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append('\n');
                    }
                    tableStart = output.length();
                    maxColumns = 1;
                } else {
                    finishTable(output);
                }
                break;
            case "tr":
                if (opening) {
                    if (output.length() > tableStart && output.charAt(output.length() - 1) != '\n') {
                        output.append('\n');
                    }
                    cellInRow = 0;
                }
                break;
            case "td":
            case "th":
                if (opening) {
                    if (cellInRow > 0) {
                        output.append('\t');
                    }
                    cellInRow++;
                    maxColumns = Math.max(maxColumns, cellInRow);
                }
                break;
            default:
                break;
        }
    }

    private void finishTable(Editable output) {
        if (output.length() == 0 || output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
        int end = output.length();
        if (end <= tableStart) {
            return;
        }
        output.setSpan(new AbsoluteSizeSpan((int) textSize), tableStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int columnWidth = tableWidth / maxColumns;
        for (int i = 1; i < maxColumns; i++) {
            output.setSpan(new TabStopSpan.Standard(i * columnWidth), tableStart, end,
                    Spanned.SPAN_PARAGRAPH);
        }
    }
}
