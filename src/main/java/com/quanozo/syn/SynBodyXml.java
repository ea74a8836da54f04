/*
 * Builds and reads the plain-text and XML wire format for sync bodies. An upload wraps each
 * table's rows in a <t> element with '|'-separated values, sends them inside <tables>, and appends
 * the parameters as key=value& text. A download sends one "name,ts" line per table after the
 * parameters. XmlTable parses download replies straight into the database, and an upload reply
 * must be exactly SUCCESS before clearUploadedData runs.
 */
package com.quanozo.syn;

import android.database.Cursor;

import com.quanozo.db.SqlEngine;
import com.quanozo.web.MyXmlHandler;

/**
 * 单个地址的url 返回xml字符串 <t n="" fields="" > <r> 1|2|3 </r> <r> 1|2|3 </r> </t>
 */
public class SynBodyXml extends SynBodyConn
{

        public SynBodyXml(int type, String url)
        {
                super(type, url);
        }

        /**
         * A newline follows each table once the buffer holds anything, and the parameters are
         * added only when some table produced output. With no rows anywhere the result is the
         * empty string, which sendWithType treats as nothing to send. For example, one table with
         * one row and parameters ["u","7"] give <tables><t ...><r>..</r></t>\nu=7&</tables>.
         */
        public String getUpString(SqlEngine aSqlE)
        {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < tableHeaderList.size(); i++)
                {
                        HTableHeader header = tableHeaderList.get(i);
                        Cursor cursor = aSqlE.sqlRowData(header.sqlData);
                        sb.append(getUpStringFrom(cursor, header));
                        if (sb.length() > 0) 
                        {
                        	sb.append("\n");
						}
                }
                
                if (sb.length() > 0)
                {
                        StringBuffer pas = getParametersString();
                        if (pas != null)
                        {
                                sb.append(pas);
                        }
                }
                if (sb.length() > 0)
                {
                        sb.insert(0, "<tables>");
                        sb.append("</tables>");
                }
                
                return sb.toString();
        }
        

        /**
         * Headers A with ts 0 and B with ts 5 and parameters ["u","7"] give "u=7&A,0\r\nB,5\r\n".
         * The parameters are prefixed only when at least one header exists.
         */
        public String getDownString()
        {
                if (tableHeaderList == null) return null;
                StringBuffer tableMess = new StringBuffer();
                for (int i = 0; i < tableHeaderList.size(); i++)
                {
                        HTableHeader header = tableHeaderList.get(i);
                        tableMess.append(header.name);
                        tableMess.append(",");
                        tableMess.append(header.ts);
                        tableMess.append("\r\n");
                }
                if (tableMess.length() > 0)
                {
                        StringBuffer pas = getParametersString();
                        if (pas != null)
                        {
                                tableMess.insert(0, pas);
                        }
                }
                return tableMess.toString();
        }

        /**
         * Feeds the wrapped reply to XmlTable, which inserts rows while it parses. When
         * tableHeaderDic is set, only the tables listed in it are written.
         */
        void insertDatas(String data)
        {
        	
                XmlTable vParser = new XmlTable(sqlEngine);
                vParser.downHeaderDic = tableHeaderDic;
                if (!vParser.parse(data)) throw new RuntimeException("bad data!");	// reaches the Conn error callback
        }

        /**
         * Also stores the cursor's column list in aHeader.fields, which becomes the fields
         * attribute. Rows are read from the cursor's current position until isAfterLast, each as
         * <r>v1|v2</r>. If no row was read, the empty string is returned and no <t> element is
         * made.
         */
        public String getUpStringFrom(Cursor sqlC, HTableHeader aHeader)
        {
                StringBuffer table = new StringBuffer();
                if (sqlC != null)
                {
                       
                        int colSize = 0;
                        while (!sqlC.isAfterLast())
                        {
                                if (colSize == 0)
                                {
                                        colSize = sqlC.getColumnCount();

                                        StringBuffer fields = new StringBuffer();
                                        for (int i = 0; i < colSize; i++)
                                        {
                                                fields.append(sqlC.getColumnName(i));
                                                if (i < colSize - 1) fields.append(",");

                                        }
                                        aHeader.fields = fields.toString();
                                }

                                if (colSize > 0) table.append("<r>");
                                for (int i = 0; i < colSize; i++)
                                {
                                        table.append(sqlC.getString(i));
                                        if (i < colSize - 1) table.append("|");
                                }
                                if (colSize > 0) table.append("</r>");
                                sqlC.moveToNext();
                        }

                }
                if (table.length() > 0)
                {
                        String[] keys = new String[]
                                                   { "n", "fields", };
                        String[] vals = new String[]
                                                   { aHeader.name, aHeader.fields };
                        return MyXmlHandler.makeKXml("t", keys, vals, table.toString()).toString();
                }

                return table.toString();
        }

        /**
         * Alternating key/value pairs become "k=v&". An unpaired last key gives "k=" with no
         * ampersand, so ["a","1","b"] gives "a=1&b=".
         */
        private StringBuffer getParametersString()
        {
                StringBuffer parStr = new StringBuffer();
                if (parameters != null)
                {
                        int parSize = parameters.length;
                        for (int i = 0; i < parSize; i++)
                        {
                                parStr.append(parameters[i]);
                                parStr.append("=");
                                i++;
                                if (i < parSize)
                                {
                                        parStr.append(parameters[i]);
                                        parStr.append("&");
                                }
                        }
                }
                return parStr;
        }

        /**
         * A reply containing "<t" is treated as data: it is wrapped in a single <aaa> root and its
         * ampersands are escaped so it parses as XML. Any other non-empty reply is taken as the
         * error text, and a null or empty reply counts as a success with nothing inserted. A parse
         * failure comes out as the RuntimeException from insertDatas, not as a returned string.
         */
        public String handleDownloadRespond(String data, SqlEngine aSqlE)
        {
                String err = null;
                if (data != null && data.length() > 0)
                {
                        if (data.contains("<t"))
                        {
                                StringBuffer sb = new StringBuffer();
                                sb.append("<aaa>");
                                sb.append(data.replace("&", "&amp;"));
                                sb.append("</aaa>");
                                insertDatas(sb.toString());
                        }
                        else
                        {
                                err = data;
                        }

                }
                return err;
        }

        /**
         * Only the exact text SUCCESS clears the uploaded rows. Any other non-null reply becomes
         * the error text, and a null reply returns null, so it counts as a success without
         * clearing.
         */
        String handUploadRespond(String data, SqlEngine aSqlE)
        {
                String err = null;

                if ("SUCCESS".equals(data))
                {
                        err = null;
                        this.clearUploadedData(aSqlE);
                }
                else
                {
                        err = data;
                }

                return err;
        }
}
