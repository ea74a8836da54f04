package com.quanozo.syn;

import android.util.Log;

import com.quanozo.db.SqlEngine;

import java.util.ArrayList;

public class HTableValue {
    public String field;
    public HTableHeader tableHeader;
    public ArrayList<String[]> rowsList = new ArrayList<>();
    public ArrayList<String> rowValueList = new ArrayList<>();

    public void insertToDatabase(SqlEngine engine) {
        if (tableHeader.tabelName == null) {
            tableHeader.tabelName = tableHeader.name;
        }
        Log.e("INSERT:::", tableHeader.name + "   " + tableHeader.tabelName);
        ArrayList<String> a = new ArrayList<>();
        if (tableHeader.needCleanHistory && rowValueList.size() > 0) {
            a.add("DELETE FROM " + tableHeader.tabelName);
        }
        final int rowValueListSize = rowValueList.size();
        for (int i = 0; i < rowValueListSize; i++) {
            a.add("INSERT OR REPLACE INTO " + tableHeader.tabelName + " (" + this.field + " )" + " VALUES( " + rowValueList.get(i) + ")");
        }
        if (tableHeader.needSaveVersion) a.add("UPDATE  ML_PDADownloadLogic SET TimeStamp='" + tableHeader.ts + "' where TableName='" + tableHeader.name + "'");
        engine.insert(a.toArray(new String[a.size()]));
    }


    public void insertToDatabaseWithStringList(SqlEngine engine) {

        if (tableHeader.tabelName == null) {
            tableHeader.tabelName = tableHeader.name;
        }
        ArrayList<String> a = new ArrayList<>();
        if (tableHeader.needCleanHistory && rowValueList.size() > 0) {
            a.add("DELETE FROM " + tableHeader.tabelName);
        }
        final int rowValueListSize = rowValueList.size();
        for (int i = 0; i < rowValueListSize; i++) {
            a.add("INSERT OR REPLACE INTO " + tableHeader.tabelName + " (" + this.field + " )" + " VALUES( " + rowValueList.get(i) + ")");
        }
        if (tableHeader.needSaveVersion) a.add("UPDATE  ML_PDADownloadLogic SET TimeStamp='" + tableHeader.ts + "' where TableName='" + tableHeader.name + "'");
        engine.insert(a.toArray(new String[a.size()]));
    }
}
