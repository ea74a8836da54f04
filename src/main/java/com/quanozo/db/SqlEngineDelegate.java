/*
 * Callback that receives a query's open cursor from SqlEngine.sqlRowData.
 */
package com.quanozo.db;

import android.database.Cursor;

/**
 * 数据库引擎代理
 *
 */
public interface SqlEngineDelegate {
	public void sqlDataFrom(String sql,Cursor cursor);
}
