/*
 * Holds the parsed rows of one table and writes them through SqlEngine as a single batch of SQL
 * strings. Both insert methods build the same statements: an optional DELETE, one INSERT OR
 * REPLACE per rowValueList entry using field as the column list, and an optional UPDATE of the
 * table's TimeStamp in ML_PDADownloadLogic, keyed by header name.
 */
package com.quanozo.syn;

import android.util.Log;

import com.quanozo.db.SqlEngine;

import java.util.ArrayList;

public class HTableValue {
    public String field;
    public HTableHeader tableHeader;
    public ArrayList<String[]> rowsList = new ArrayList<>();
    /**
     * Each entry is a ready-made value list placed verbatim; field "id,name" and entry "1,'a'"
     * give INSERT OR REPLACE INTO T (id,name ) VALUES( 1,'a').
     */
    public ArrayList<String> rowValueList = new ArrayList<>();

    public void insertToDatabase(SqlEngine engine) {
        if (tableHeader.tabelName == null) {
            tableHeader.tabelName = tableHeader.name;
        }
        Log.e("INSERT:::", tableHeader.name + "   " + tableHeader.tabelName);
        ArrayList<String> sqls = new ArrayList<>();
        // The DELETE is added only when rows exist, so an empty download leaves the old data in
        // place.
        if (tableHeader.needCleanHistory && rowValueList.size() > 0) {
            sqls.add("DELETE FROM " + tableHeader.tabelName);
        }
        final int rowValueListSize = rowValueList.size();
        for (int i = 0; i < rowValueListSize; i++) {
            sqls.add("INSERT OR REPLACE INTO " + tableHeader.tabelName + " (" + this.field + " )" + " VALUES( " + rowValueList.get(i) + ")");
        }
        // Runs even with zero rows, and matches on name rather than tabelName.
        if (tableHeader.needSaveVersion) sqls.add("UPDATE  ML_PDADownloadLogic SET TimeStamp='" + tableHeader.ts + "' where TableName='" + tableHeader.name + "'");
        // All statements go to the engine in one call, in the order built.
        engine.insert(sqls.toArray(new String[sqls.size()]));
    }


    public void insertToDatabaseWithStringList(SqlEngine engine) {

        if (tableHeader.tabelName == null) {
            tableHeader.tabelName = tableHeader.name;
        }
        ArrayList<String> sqls = new ArrayList<>();
        if (tableHeader.needCleanHistory && rowValueList.size() > 0) {
            sqls.add("DELETE FROM " + tableHeader.tabelName);
        }
        final int rowValueListSize = rowValueList.size();
        for (int i = 0; i < rowValueListSize; i++) {
            sqls.add("INSERT OR REPLACE INTO " + tableHeader.tabelName + " (" + this.field + " )" + " VALUES( " + rowValueList.get(i) + ")");
        }
        if (tableHeader.needSaveVersion) sqls.add("UPDATE  ML_PDADownloadLogic SET TimeStamp='" + tableHeader.ts + "' where TableName='" + tableHeader.name + "'");
        engine.insert(sqls.toArray(new String[sqls.size()]));
    }
}
