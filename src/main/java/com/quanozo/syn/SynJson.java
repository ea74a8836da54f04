/*
 * Parses one sync reply into a status, an error text and a list of tables ready to insert. Table
 * names are resolved through the header map passed in, and each reply table's timestamp is written
 * into the matching header object of that map.
 */
package com.quanozo.syn;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynJson
{

	 /**
	  * Filled by analytical: status comes from Status, type from SyncType, and errResult is set
	  * only on a non-success status.
	  */
	 String status;
     String errResult;
     int type;
     ArrayList<HTableValue> tables;

     public SynJson()
     {

     }

     /**
      * Status and SyncType are required, and a missing key throws JSONException. Tables are read
      * only when the status equals status_success and SyncType is 1; any other type leaves the
      * list empty. tables is reset on every call.
      */
     public void analytical(JSONObject json, Hashtable<String, HTableHeader> headerMap) throws JSONException
     {

             status = json.getString("Status");
             type = json.getInt("SyncType");
             tables = new ArrayList<HTableValue>();

             if (SynBodyJson.status_success.equals(status))
             {
                     if (type == 1)
                     {
                             JSONObject result = json.getJSONObject("Result");
                             JSONArray ts = result.getJSONArray("Tables");

                             if (ts.length() > 0)
                             {
                                    for (int i = 0; i < ts.length(); i++)
                                     {
                                             try
                                             {
                                                     JSONObject t = ts.getJSONObject(i);
                                                     HTableValue temp = new HTableValue();
                                                     // A table whose name is not in headerMap is skipped
                                                     // without error.
                                                     temp.tableHeader = headerMap.get(t.getString("Name"));
                                                     if (temp.tableHeader != null)
                                                     {
                                                             JSONArray params = t.getJSONArray("ParamValues");
                                                             if (params != null && params.length() > 0)
                                                             {
                                                                     // Overwrites the shared header's ts with the first
                                                                     // parameter value.
                                                                     temp.tableHeader.ts = params.getString(0);
                                                             }

                                                             temp.field = t.getString("Fields");
                                                             JSONArray rows = t.getJSONArray("Rows");
                                                             if (rows != null && rows.length() > 0)
                                                             {
                                                                     temp.rowValueList = new ArrayList<String>();
                                                                     for (int j = 0; j < rows.length(); j++)
                                                                     {
                                                                             String row = rows.getString(j);
                                                                              Log.e("TAG", row);
                                                                             // Converts a row to an SQL value list: quotes are
                                                                             // doubled and each '▏' separator becomes ','. For
                                                                             // example, 1▏O'B becomes '1','O''B'.
                                                                             temp.rowValueList.add("'" + row.replace("'", "''").replace("▏", "','") + "'");

                                                                     }
                                                             }
                                                             tables.add(temp);
                                                     }

                                             }
                                             catch (Exception e)
                                             {

                                                     e.printStackTrace();
                                                     // A failure in any one table aborts the whole parse
                                                     // as a JSONException, which the bodies report as bad
                                                     // data.
                                                     throw new JSONException(e.toString());
                                             }
                                     }

                             }
                     }
             }
             else
             {
                     // On a non-success status the Result field holds the error text.
                     errResult = json.getString("Result");
             }
     }
}
