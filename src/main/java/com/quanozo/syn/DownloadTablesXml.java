/*
 * SAX handler that creates one HTableHeader per "table" element, named by its "name" attribute,
 * with ts set to "0". An "Initialization" attribute equal to "True" (case-sensitive) turns off
 * needSaveVersion. After parsing, getTableHeaderList returns the headers in document order; other
 * elements and end tags are ignored.
 */
package com.quanozo.syn;

import com.quanozo.web.MyXmlHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DownloadTablesXml extends MyXmlHandler {
	private HTableHeader tableHeader;
	private ArrayList<HTableHeader> tableHeaderList = new ArrayList<>();


	@Override
	public void startElement(String localName, Attributes attributes) throws SAXException {
	    if ("table".equals(localName)) {
	        tableHeader = new HTableHeader(attributes.getValue("name"));
	        String isInit = attributes.getValue("Initialization");
	        if (isInit != null && isInit.equals("True")) {
	            tableHeader.needSaveVersion = false;
	        }
	        tableHeader.ts = "0";
	        tableHeaderList.add(tableHeader);
	    }
	}

	public ArrayList<HTableHeader> getTableHeaderList() {
	    return tableHeaderList;
	}

	@Override
	public void endElement(String s, String s1) throws SAXException {
	
	}
}
