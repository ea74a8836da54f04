/*
 * SAX handler that writes downloaded <t>/<r> table data into the database while parsing and keeps
 * any <s1> text as err.
 */
package com.quanozo.syn;

import com.quanozo.db.SqlEngine;
import com.quanozo.web.MyXmlHandler;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlTable extends MyXmlHandler
{
	public int rows;
	public HTableValue tableValue;
	public Hashtable<String, HTableHeader> downHeaderDic;
	public String err ;
	private SqlEngine sqlE;
	private static final int max_buff = 50000;
	private int index;
	
	public XmlTable(SqlEngine aSqlE) 
	{
		sqlE = aSqlE;
	}

	@Override
	public void startElement(String localName, Attributes attributes)
			throws SAXException {
		if ("t".equals(localName)) {
			String tableName = attributes.getValue("n");
			tableValue = new HTableValue();
			if(downHeaderDic != null){
			tableValue.tableHeader = downHeaderDic
					.get(tableName);
			}else{
				tableValue.tableHeader = new HTableHeader(tableName);
			}
			if (tableValue.tableHeader == null) {	// a table this body did not ask for is skipped
				tableValue = null;
				return;
			}
			// The ts and field attributes of each <t> overwrite the header's timestamp and set the
			// column list for the rows that follow.
			tableValue.tableHeader.ts = attributes
					.getValue("ts");
			tableValue.field = attributes.getValue("field");
		}

	}

	@Override
	public void endElement(String localName, String text)
			throws SAXException {
		if ("r".equals(localName) && tableValue != null) {
			// Converts a '|' row to an SQL value list, so 1|O'B becomes '1','O''B'.
			tableValue.rowValueList.add("'"
					+ text.replace("'", "''").replace("|", "','") + "'");
			index++;
			rows++;
			// Every max_buff rows, insertToDatabase is called in the middle of the table. index
			// counts the rows since the last write, and rows counts the total.
			if(index>=max_buff){
				index = 0;
				tableValue.insertToDatabase(sqlE);
				tableValue.rowsList.clear();
				System.gc();
			}
		} else if ("t".equals(localName)) {
			if (tableValue != null) {
				index = 0;
				// Writes the rows left over when the table ends.
				tableValue.insertToDatabase(sqlE);
			}
		} else if ("s1".equals(localName)) {
			err = text;
			
		}
	}

	
}
