/*
 * Data holder filled by parsing the server's resultObj JSON, with fields matched by their
 * capitalised names.
 */
package com.tortarel.JustErp.lib.logic.checkupdate;

public class VersionModel {
    public int Id;
    public String VersionName;
    public String ChangeDate;
    public String UpdateContent;
    public String FilePath;
    public String Type;
    public boolean IsOver;
    public String Name;
    public String PackName;
    public double FileSize;
    public boolean IsApple;
    public String Plist;
    public String AppStoreFilePath;
}
