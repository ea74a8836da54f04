/*
 * Wraps an SQLiteOpenHelper around a named database and gives the HADO layer statement execution
 * and query helpers. Each getASqlEngine call builds a new helper that the caller closes.
 * Single-statement inserts log and swallow errors, while the batch overloads rethrow and run more
 * than 50 statements in one transaction. Query helpers go through sqlRowData, which returns a
 * cursor on its first row or null on error, and they close the cursor themselves. Table creation
 * reads SQL from an asset XML file via XmlSql and records each table in ML_PDADownloadLogic.
 */
package com.quanozo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanozo.syn.HTableHeader;
import com.quanozo.syn.Syn;

import java.util.ArrayList;
import java.util.Hashtable;

public class SqlEngine extends SQLiteOpenHelper{
	
	 /**
	  * This version is passed to every new helper. onCreate and onUpgrade are empty, so the schema
	  * comes only from creatTablesFromFile.
	  */
	 public static  int defaultDBVersion=1;
	
	/**
	 * Kept so HADO's static serialization can get a context from the engine.
	 */
	private Context context;
	
	private SqlEngine(Context context, String name, SQLiteDatabase.CursorFactory factory,	int version) {
		super(context,name,factory, version);
		this.context=context;
	}
	
	public static SqlEngine getASqlEngine(Context context,String dbName){
		return new SqlEngine(context, dbName,null, defaultDBVersion);
	}
	
	public static SqlEngine getASqlEngine(Context context){
		return getASqlEngine(context, Syn.defaultDBName);
	}
	
	/**插入操作*/
	public void insert(String string,String[] params){
		try{
			// execSQL binds params positionally to the "?" marks. Errors are logged with the SQL
			// text and swallowed, so callers see no failure.
			this.getWritableDatabase().execSQL(string,params);
		}catch (Exception e){
			Log.e("insert sql ERR", e.toString()+"\n"+string);
		}
	}
	
	/**插入操作*/
	public void insert(String sqlString){
		try{
			this.getWritableDatabase().execSQL(sqlString);
		}catch (Exception e){
			Log.e("insert sql ERR", e.toString()+"\n"+sqlString);
		}
	}
	
	public void insert(final String[] sqls,boolean needSqlTransaction){//execSQL太耗时间 多连接共享连续
		
		SQLiteDatabase db=this.getWritableDatabase();
		
		// Without a transaction each execSQL commits on its own; with one, the whole batch commits
		// or none of it does.
		if (needSqlTransaction) db.beginTransaction();
		
		try{
			for(int i=0;i<sqls.length;i++){
				db.execSQL(sqls[i]);
			}

			if (needSqlTransaction) db.setTransactionSuccessful();

		}catch (Exception e){
			Log.e("insert sqlsssss ERR", e.getMessage());
			// Rethrows after logging; the finally block then ends the transaction without the
			// success mark, which rolls the batch back.
			throw e;
		}finally{
			if (needSqlTransaction) db.endTransaction();
		}
		
	}

	public void insert(final String[] sqls){//execSQL太耗时间 多连接共享连续
		// With this threshold, 51 statements run in a transaction and 50 do not.
		insert(sqls, sqls.length>50);
	}
	
	public void insert(final HInsertSql[] sqls,boolean needSqlTransaction){//execSQL太耗时间 多连接共享连续
		
		SQLiteDatabase db=this.getWritableDatabase();
		
		if (needSqlTransaction) db.beginTransaction();
		
		try{
			for(HInsertSql ins:sqls){
				// The values are bound to the placeholders that HInsertSql built.
				db.execSQL(ins.sql,ins.values);
			}

			if (needSqlTransaction) db.setTransactionSuccessful();

		}catch (Exception e){
			Log.e("insert sqlsssss ERR", e.getMessage());
			throw e;
		}finally{
			if (needSqlTransaction) db.endTransaction();
		}
		
	}

	public void insert(final HInsertSql[] sqls){//execSQL太耗时间 多连接共享连续
		insert(sqls, sqls.length>50);
	}
	
	/**查询，返回指针*/
	public Cursor sqlRowData(String sql){
		Cursor allRow=null;
		try{
			SQLiteDatabase db=this.getReadableDatabase();
			
			allRow=db.rawQuery(sql, null);
			// The cursor comes back already on its first row; an empty result leaves it after the
			// last row.
			allRow.moveToFirst();
		}catch(Exception e){
			Log.e("sql err", e.toString());
			// Any query failure gives null, which every caller in these files checks.
			return null;
		}
		
		return allRow;
	}
	
	/**查询，返回指针*/
	public void sqlRowData(String sql,SqlEngineDelegate delegate){
		
		Cursor cursor=this.sqlRowData(sql);
		if (cursor!=null) {
			cursor.moveToFirst();
			// The delegate must read the cursor during this call, because the cursor is closed
			// right after.
			delegate.sqlDataFrom(sql,cursor);
			cursor.close();
		}
		
	}
	
	/**单行有多少字段则返回值多少个*/
	public Hashtable<String, String> sqlOneRowData(String sql){
		Hashtable<String, String> data=null;
		Cursor cursor=this.sqlRowData(sql);
		if (cursor!=null){
			// Only the first row is read; with no rows the method returns null rather than an
			// empty table.
			if (cursor.isAfterLast()==false){//有数
				data=new Hashtable<String, String>();
				int colCount=cursor.getColumnCount();
				for (int i = 0; i < colCount; i++) {
					data.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			cursor.close();
		}

		return data;
	}
	
	/**单行有多少字段则返回值多少个*/
	public String[] selectOneRowData(String sql){
		ArrayList <String > data = new ArrayList <String> ();
		
		Cursor cursor=this.sqlRowData(sql);
		if (cursor!=null){
			// Returns an empty array, unlike sqlOneRowData's null, when there are no rows or the
			// query failed.
			if (cursor.isAfterLast()==false){//有数
				int colCount=cursor.getColumnCount();
				for (int i = 0; i < colCount; i++) {
					String colValue=cursor.getString(i);
					data.add(colValue);
				}
			}
			cursor.close();
		}

		return data.toArray(new String[data.size()]);
	}
	
	public String[] sqlOneColData(String sql){
		Cursor cursor=this.sqlRowData(sql);
		ArrayList<String> data = null;
		if (cursor!=null){
			
			cursor.moveToFirst();
			// Collects column 0 of every row; null is returned both for no rows and for a failed
			// query.
			while (cursor.isAfterLast()==false) {// in case no data
				if (data==null) data = new ArrayList<String>();
				data.add(cursor.getString(0));
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		if (data==null||data.size()==0)  return null;
		return data.toArray(new String[data.size()]);

	}
	
	@Override 
	public void close() {
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
	
	/**按assets中的xml文件建表，并写入各表的下载记录*/
	public boolean creatTablesFromFile(String fileName,HTableHeader[] tableHeaders,Context context){
		Log.e("create table","建表开始");
		XmlSql sqlParser=new XmlSql();
		sqlParser.parseAssetManagerFile(context,fileName);
		// Each statement runs separately through the error-swallowing insert, so one failing
		// statement does not stop the rest.
		if (sqlParser.sqlList!=null&&sqlParser.sqlList.size()>0) {

			for (int i=0;i< sqlParser.sqlList.size();i++){
				String string=sqlParser.sqlList.get(i);
				this.insert(string);
				Log.v("creat table ",sqlParser.sqlList.get(i));
			}
		}
		
		for (int i=0;i<tableHeaders.length;i++){
			HTableHeader tableHeader=tableHeaders[i];
			if(tableHeader.needSaveVersion){
				// Table_Order is the header's index and TimeStamp is always "0". Initialization is
				// "0" for headers flagged needSaveVersion and "1" otherwise, and OR REPLACE
				// overwrites an earlier record.
				this.insert("INSERT OR REPLACE INTO ML_PDADownloadLogic (TableName,Table_Order,TimeStamp,Initialization) VALUES(?,?,?,?)", new String[]{tableHeader.name,""+i,"0","0"});
				Log.e("tag.....???..","0");
			}else{
				this.insert("INSERT OR REPLACE INTO ML_PDADownloadLogic (TableName,Table_Order,TimeStamp,Initialization) VALUES(?,?,?,?)", new String[]{tableHeader.name,""+i,"0","1"});
				Log.e("tag.....???..","1");
			}
		}
		
		return true;
	}
	
	
	
	public boolean creatTablesFromFileInBatch(String fileName,HTableHeader[] tableHeaders,Context context){
		Log.e("create table","建表开始");
		XmlSql sqlParser=new XmlSql();
		sqlParser.parseAssetManagerFile(context,fileName);
		if (sqlParser.sqlList!=null&&sqlParser.sqlList.size()>0) {

			// Runs all statements through the batch insert. More than 50 run in one transaction,
			// and an error throws and stops the remaining work.
			this.insert(sqlParser.sqlList.toArray(new String[sqlParser.sqlList.size()]));
		}
		
		for (int i=0;i<tableHeaders.length;i++){
			HTableHeader tableHeader=tableHeaders[i];
			if(tableHeader.needSaveVersion){
				this.insert("INSERT OR REPLACE INTO ML_PDADownloadLogic (TableName,Table_Order,TimeStamp,Initialization) VALUES(?,?,?,?)", new String[]{tableHeader.name,""+i,"0","0"});
				Log.e("tag.....???..","0");
			}else{
				this.insert("INSERT OR REPLACE INTO ML_PDADownloadLogic (TableName,Table_Order,TimeStamp,Initialization) VALUES(?,?,?,?)", new String[]{tableHeader.name,""+i,"0","1"});
				Log.e("tag.....???..","1");
			}
		}
		
		return true;
	}

	public Context getContext() {
		return context;
	}
}
