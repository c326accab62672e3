// Stand-in for the POS printer SDK (net.posprinter, vendor jar, not served): only the members this app calls.
package net.posprinter.posprinterface;

/** Result of a printer task, delivered on the main thread. */
public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
