/*
 * Holds one table's sync settings and loads upload-table definitions from an asset text file.
 * getUpHeaderHashtable reads the asset, splits it into lines and turns each
 * "name:sqlData[:sqlclear]" line into a header keyed by name; getUpHeaderList then picks headers
 * from that table in the order of a given name array.
 */
package com.quanozo.syn;

import android.content.Context;
import android.content.res.AssetManager;

import com.quanozo.util.FileReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class HTableHeader {
    public static final String f_start = "<";
    public static final String f_col = "|";
    public static final String f_end = ">";
    public static final String f_row = "\n";
    /**
     * Values for the type field, set through the three-argument constructor.
     */
    public static final int TYPE_DOWN = 0;
    public static final int TYPE_UP = 1;
    public static final String f_table_tag_name = "t";
    public String name;
    public String fields;
    /**
     * Both constructors set this to true; HTableValue adds the timestamp UPDATE only when it is
     * set.
     */
    public boolean needSaveVersion;
    public String version;
    public String ts;
    public int type;
    /**
     * When true, HTableValue deletes every row of the target table before inserting new ones.
     */
    public boolean needCleanHistory;

    public String sqlData;
    public String sqlclear;
    public String downQuest;
    /**
     * Target table name; HTableValue fills it with name when it is null.
     */
    public String tabelName;
    public String waitMsg;
    public String isActive;
    public int table_order;

    public HTableHeader(String name) {
        this.name = name;
        needSaveVersion = true;
    }

    public HTableHeader(String name, String ts, int type) {
        needSaveVersion = true;
        this.name = name;
        this.ts = ts;
        this.type = type;
    }

    public static Hashtable<String, HTableHeader> getUpHeaderHashtable(String assetFileName, Context c) {
        AssetManager am = c.getAssets();
        InputStream stream = null;
        // Stays null unless at least one line parses, so a missing asset, a read error or a file
        // without valid lines all return null.
        Hashtable<String, HTableHeader> tableHeaderHashtable = null;
        try {
            stream = am.open(assetFileName);
            String uploadTableString = FileReader.readStream(stream);
            String[] lines = uploadTableString.split(f_row);

            for (int i = 0; i < lines.length; i++) {
                // A line containing "//" anywhere is skipped, not only one that starts with it.
                if (lines[i].indexOf("//") < 0) {
                    // "Orders:SELECT a:DELETE b" gives name "Orders", sqlData "SELECT a", sqlclear
                    // "DELETE b"; fields after the third are dropped, and a colon inside the SQL
                    // also splits it.
                    String[] parts = lines[i].split(":");
                    if (parts.length > 1) {
                        if (tableHeaderHashtable == null) {
                            tableHeaderHashtable = new Hashtable<String, HTableHeader>();
                        }
                        HTableHeader tableHeader = new HTableHeader(parts[0]);
                        tableHeader.sqlData = parts[1];
                        tableHeader.sqlclear = parts.length > 2 ? parts[2] : null;

                        // A repeated name replaces the earlier header.
                        tableHeaderHashtable.put(tableHeader.name, tableHeader);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tableHeaderHashtable;
    }


    public static ArrayList<HTableHeader> getUpHeaderList(String assetFileName, Context c, String[] tables) {
        Hashtable<String, HTableHeader> hashtable = getUpHeaderHashtable(assetFileName, c);
        ArrayList<HTableHeader> list = new ArrayList<>();
        // Turns the null result into an empty list.
        if (hashtable == null) {
            return list;
        }
        // The result follows the order of tables; names with no header in the file are skipped.
        for (int i = 0; i < tables.length; i++) {
            HTableHeader t = hashtable.get(tables[i]);
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }


}
