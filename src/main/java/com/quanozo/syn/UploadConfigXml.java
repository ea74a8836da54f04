/*
 * Parses an upload configuration into table headers. Each table element starts a header that takes
 * its name and uses its parameter attribute as ts, and the sqlData and sqlClear elements after it
 * set that header's queries.
 */
package com.quanozo.syn;

import com.quanozo.web.MyXmlHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UploadConfigXml extends MyXmlHandler 
{
	public String name;
	public String parameter;
	public String sqlClear;
	public String sqlData;
	private ArrayList<HTableHeader> tableHeaderList = new ArrayList<HTableHeader>();
	private HTableHeader tableHeader;
	
	public UploadConfigXml() 
	{
		super();
	}
	
	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException 
	{
		if("table".equals(localName))
		{
			tableHeader = new HTableHeader(attributes.getValue("name"));
			tableHeader.ts = attributes.getValue("parameter");
			tableHeaderList.add(tableHeader);
		}
	}
	
	@Override
	public void endElement(String localName, String text)throws SAXException 
	{
		// The text goes to the most recent table header, so these elements must follow a table
		// element.
		if("sqlData".equals(localName))
		{
			tableHeader.sqlData = text;
		}
		else if("sqlClear".equals(localName))
		{
			tableHeader.sqlclear = text;
		}
	}
	
	public ArrayList<HTableHeader> getTableHeaderList() 
	{
		return tableHeaderList;
	}
}
