/*
 * Collects SQL statements from the text of "string" elements handed over by the MyXmlHandler
 * parsing, for SqlEngine to run in order.
 */
package com.quanozo.db;

import com.quanozo.web.MyXmlHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * sql 集合dom
 *
 */
public class XmlSql extends MyXmlHandler {
	
	ArrayList<String> sqlList;
	@Override
	public void startElement(String name, Attributes attributes)throws SAXException {

	}
	
	@Override
	public void endElement(String name, String text) throws SAXException {
		if ("string".equals(name)) {

			if (sqlList==null) sqlList=new ArrayList<String>();
			
			// One element may hold several statements separated by ";". The fragment after the
			// last ";" is then usually only whitespace, and the length check below drops it.
			String [] statements=text.split(";");
			for (int i=0;i<statements.length;i++){

				String string=statements[i];
				
				//跳过过短的语句和含有注释的语句
				if (string.length()>5
						&&string.indexOf("//")<0
						) sqlList.add(string);
			}					
		}
	}
	
	
}
