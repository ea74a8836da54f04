/*
 * Holds an INSERT statement and its bind values for SqlEngine.insert. A bare header is completed
 * with a VALUES placeholder list.
 */
package com.quanozo.db;

import android.util.Log;

public class HInsertSql{

	Object[] values;
	String sql;

	public HInsertSql(String headSql,Object[] values){
		// A header that already contains "?" is kept as it is.
		if (headSql.contains("?")) {
			
		}else{
			headSql=makeSql(headSql, values.length);
		}
		sql=headSql;
		this.values=values;
	}

	/**
	 * 在插入语句头后拼接 VALUES(?,...)，占位符个数为 paraCount
		 * @param sqlHead
		 * @param paraCount
		 * @return
		 */
		public static String makeSql(String sqlHead,int paraCount){
			
			int i=1;
			StringBuffer stringBuffer=new StringBuffer();
			stringBuffer.append(sqlHead);
			// For a paraCount of 3 this appends "VALUES(?,?,?)"; a paraCount of 0 or less still
			// gives one "?".
			stringBuffer.append("VALUES(");
			stringBuffer.append("?");
			for(;i<paraCount;i++){
				stringBuffer.append(",?");
			}
			stringBuffer.append(")");
			
			Log.e("sql???", stringBuffer.toString());
			return stringBuffer.toString();
		}
}
