// Stand-in for the POS printer SDK (net.posprinter, vendor jar, not served): only the members this app calls.
package net.posprinter.posprinterface;

import java.util.List;

/** Builds the byte commands of one write. */
public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
