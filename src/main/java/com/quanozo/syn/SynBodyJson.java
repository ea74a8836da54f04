/*
 * Builds and reads the JSON wire format for sync bodies. An upload runs each table header's
 * sqlData query and sends the rows as {Name, Fields, Rows} objects, each row one string with its
 * values joined by the '▏' character. A download sends each table's name and last timestamp.
 * SynJson parses replies and matches tables through tableHeaderDic; on a success status the
 * downloaded tables are written with insertToDatabase, and on any other status the reply's Result
 * text becomes the error. In both directions the parameters array is read as alternating keys and
 * values.
 */
package com.quanozo.syn;

import android.database.Cursor;
import android.util.Log;

import com.quanozo.db.SqlEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynBodyJson extends SynBodyConn
{
        public SynBodyJson(int type, String url)
        {
                super(type, url);
        }

                /**
                 * Status values compared with a reply's Status field; SynJson also uses
                 * status_success.
                 */
                static String status_success = "1";
        static String status_faiel = "0";

        /**
         * Left empty because JSON replies are written through SynJson and HTableValue in
         * handleDownloadRespond.
         */
        @Override
        void insertDatas(String data)
        {

        }

        /**
         * Returns null when there are no headers or no table produced rows, and sendWithType
         * treats that as nothing to send. Otherwise it returns the parameters object plus
         * ReqContent {Tables:[...]}. For example, parameters {"u","7"} and one table give
         * {"u":"7","ReqContent":{"Tables":[{...}]}}. A JSONException turns the whole payload into
         * null.
         */
        public String getUpString(SqlEngine aSqlE)
        {
                if (tableHeaderList == null) return null;

                JSONArray ts = new JSONArray();
                JSONObject req = new JSONObject();
                JSONObject result = null;
                try
                {
                        for (int i = 0; i < tableHeaderList.size(); i++)
                        {
                                HTableHeader header = tableHeaderList.get(i);
                                Cursor cursor = aSqlE.sqlRowData(header.sqlData);
                                JSONObject t = getUpJSONObjectFrom(cursor, header);
                                if (t != null)
                                {
                                        ts.put(t);
                                }

                        }
                        if (ts.length() > 0)
                        {
                                req.put("Tables", ts);
                                result = getParametersJSONObject();
                                result.put("ReqContent", req);
                        }
                }
                catch (JSONException e)
                {

                        e.printStackTrace();
                }
                if (result == null) return null;
                Log.e("TAG", result.toString());
                return result.toString();
        }

        /**
         * Builds the download request with the parameters as top-level keys, then one {Name,
         * ParamValues:[ts]} object per table. A ts of "0" is replaced by the fixed timestamp
         * literal. Any exception, including one from a null header list, makes the method return
         * null, so no request is sent.
         */
        public String getDownString()
        {
                JSONObject json = new JSONObject();
                try
                {
                        if (parameters != null)
                        {
                                int parSize = parameters.length;
                                for (int i = 0; i < parSize; i++)
                                {
                                        // Each pair uses i and i+1, and the loop then skips the
                                        // value. For ["a","1","b"] this puts a:1 and drops the
                                        // unpaired b.
                                        int x = i + 1;
                                        if (x < parSize)
                                        {
                                                json.put(parameters[i], parameters[x]);
                                                i = x;
                                        }
                                }
                        }
                        JSONObject reqContent = new JSONObject();
                        JSONArray tables = new JSONArray();
                        for (int i = 0; i < tableHeaderList.size(); i++)
                        {
                                HTableHeader table = tableHeaderList.get(i);
                                JSONObject obj = new JSONObject();
                                obj.put("Name", table.name);
                                JSONArray params = new JSONArray();
                                if ("0".equals(table.ts)) params.put("1975-01-01 00:00:00");
                                else params.put(table.ts);
                                obj.put("ParamValues", params);
                                tables.put(obj);
                        }

                        reqContent.put("Tables", tables);
                        json.put("ReqContent", reqContent);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        return null;
                }
                return json.toString();
        }

        /**
         * Reads from the cursor's current position until isAfterLast and builds the table object
         * on the first row read. The column names become a comma list such as "Id,Name". Each row
         * joins its getString values with '▏', so 3 and "x" give "3▏x", and a null column appears
         * as the text null. If no row is read, table stays null, the final put throws inside the
         * try, and null is returned, so that table is left out of the upload.
         */
        private JSONObject getUpJSONObjectFrom(Cursor sqlC, HTableHeader aHeader)
        {
                if (sqlC == null) return null;
                JSONObject table = null;
                JSONArray rows = null;
                try
                {
                        int colSize = 0;
                        while (!sqlC.isAfterLast())
                        {
                                if (colSize == 0)
                                {
                                        table = new JSONObject();
                                        rows = new JSONArray();

                                        StringBuffer fields = new StringBuffer();
                                        colSize = sqlC.getColumnCount();
                                        for (int i = 0; i < colSize; i++)
                                        {
                                                fields.append(sqlC.getColumnName(i));
                                                if (i < colSize - 1) fields.append(",");

                                        }
                                        table.put("Name", aHeader.name);
                                        table.put("Fields", fields);
                                }

                                StringBuffer row = new StringBuffer();
                                for (int i = 0; i < colSize; i++)
                                {
                                        row.append(sqlC.getString(i));
                                        if (i < colSize - 1) row.append("▏");
                                }
                                rows.put(row);
                                sqlC.moveToNext();
                        }
                        table.put("Rows", rows);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }
                return table;
        }

        /**
         * Uses the same key/value pairing as getDownString, so an unpaired last key is dropped.
         */
        private JSONObject getParametersJSONObject() throws JSONException
        {

                JSONObject p = new JSONObject();
                if (parameters != null)
                {
                        int parSize = parameters.length;
                        for (int i = 0; i < parSize; i++)
                        {
                                int x = i + 1;
                                if (x < parSize)
                                {
                                        p.put(parameters[i], parameters[x]);
                                        i = x;
                                }
                        }
                }
                return p;
        }

        /**
         * A null or empty reply is an error. On a success status each parsed table is inserted in
         * order; SynJson has already skipped any table whose name is not in tableHeaderDic. On
         * another status SynJson's errResult is returned. Any JSONException, including one raised
         * for a malformed table, becomes "bad data!".
         */
        public String handleDownloadRespond(String jsonV, SqlEngine aSqlE)
        {
                Log.e("收到", jsonV);
                String err = null;
                if (jsonV == null || jsonV.length() <= 0) return "bad data!";

                JSONObject json = null;
                try
                {
                        json = new JSONObject(jsonV);
							SynJson jsonBody = new SynJson();
					        jsonBody.analytical(json, tableHeaderDic);
					        if(status_success.equals(jsonBody.status)){
					        	if(jsonBody.tables!=null){
					       	        for (int i = 0; i < jsonBody.tables.size(); i++)
									{
									        HTableValue table = jsonBody.tables.get(i);
									        table.insertToDatabase(aSqlE);
									}
					        	}
					        }else{
					        	err = jsonBody.errResult;
					        }
		        

                }
                catch (JSONException e)
                {
                        err = "bad data!";
                        e.printStackTrace();
                }

                return err;
        }

        /**
         * Only checks the reply status and writes nothing to the database. Empty or unparseable
         * replies follow the same "bad data!" rule as downloads.
         */
        public String handUploadRespond(String string, SqlEngine aSqlE)
        {
                String err = null;
                JSONObject json = null;
                try
                {

                        if (string == null || string.length() <= 0) return "bad data!";
                        json = new JSONObject(string);
                        SynJson jsonBody = new SynJson();
                        jsonBody.analytical(json, tableHeaderDic);
                        if (status_success.equals(jsonBody.status)) err = null;
                        else err = jsonBody.errResult;

                }
                catch (JSONException e)
                {

                        e.printStackTrace();
                        err = "bad data!";
                }
                return err;
        }

}
