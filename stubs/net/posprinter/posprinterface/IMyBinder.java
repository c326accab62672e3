// Stand-in for the POS printer SDK (net.posprinter, vendor jar, not served): only the members this app calls.
package net.posprinter.posprinterface;

/** The binder PosprinterService hands out. */
public interface IMyBinder {
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData processData);

    void DisconnectCurrentPort(TaskCallback callback);
}
