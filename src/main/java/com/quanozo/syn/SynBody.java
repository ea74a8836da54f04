/*
 * Abstract base for one batch of tables sent to one URL; subclasses implement the requests and the
 * insert of responses. getSynBodyFromName builds instances by reflection and sets delegate and
 * context, and Syn then sets tables, URL, parameters and sqlEngine before any request. Download
 * responses can be cached in a private file named after toString.
 */
package com.quanozo.syn;

import android.content.Context;

import com.quanozo.db.SqlEngine;
import com.quanozo.util.FileReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class SynBody {
	protected ArrayList<HTableHeader> tableHeaderList;
	protected Hashtable<String, HTableHeader> tableHeaderDic;
	public int type;
	String url;
	SynBodyDelegate delegate;
	SqlEngine sqlEngine;
	protected Context context;
	protected String[] parameters;
	public SynBody(int type,String url ){
		this.type=type;
		this.url=url;
		tableHeaderList=new ArrayList<HTableHeader>();
	}
	
	abstract void sendDownloadRequest();
	abstract void sendUploadRequest();
	abstract void insertDatas(String response);
	
	public void setParameters(String[] parameters) {
		this.parameters=parameters;
		
	}
	/**
	 * Calls the first entry of getConstructors, whose order is unspecified, with (type, url), so
	 * it works reliably only when the subclass has one public constructor of that shape; any
	 * failure is swallowed and null is returned.
	 */
	public static SynBody getSynBodyFromName(String synBodyName,Context context, int type,String url,SynBodyDelegate delegate){
		SynBody synBody=null;
		try {
			Class<?> clazz=Class.forName(synBodyName);
			Constructor<?>[] con=clazz.getConstructors();
			 synBody=(SynBody) con[0].newInstance(new Object[]{type,url});
			 synBody.delegate=delegate;
			 synBody.context=context;
		} catch (Exception e) {
			
		}
		return synBody;
	}

	/**
	 * Collects each table's sqlclear statement and runs them in one insert call; nothing runs when
	 * none are set.
	 */
	protected void clearUploadedData(SqlEngine sqlEngine) {
		
		ArrayList<String> sqls=new ArrayList<String>();
		for (int i=0; i<this.tableHeaderList.size();i++){
			HTableHeader tableHeader=this.tableHeaderList.get(i);	
			if(tableHeader.sqlclear!=null){
				sqls.add(tableHeader.sqlclear);
			}

			
		}
		if (sqls.size()>0)
		sqlEngine.insert(sqls.toArray(new String[sqls.size()]));
	}

	/**
	 * 保存下载到的返回值
	 */
	public boolean saveDownloadRespondToXmlFile(String str) {
		boolean r=false;
		FileOutputStream output = null;
		try {
			output = context.openFileOutput(this.toString()+".xml", Context.MODE_PRIVATE);
			output.write(str.getBytes());
			r=true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return r;
	
	}
	
	/**
	 * 读取下载到的返回值
	 */
	public String readDownloadRespondFromXmlFile() {
		String response=null;
		FileInputStream input=null;
		try {
			input = context.openFileInput(this.toString()+".xml");
			response=FileReader.readInStream(input);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	
	/**
	 * The name lookup is rebuilt only for a non-empty list; otherwise tableHeaderDic keeps its
	 * previous value.
	 */
	public void setTableHeaderList(ArrayList<HTableHeader> tableHeaderList) {
		this.tableHeaderList = tableHeaderList;
		if(tableHeaderList!=null && tableHeaderList.size()>0){
			this.tableHeaderDic=new Hashtable<String, HTableHeader>();
			for (int i = 0; i < tableHeaderList.size(); i++) {
				HTableHeader hTableHeader = tableHeaderList.get(i);
				tableHeaderDic.put(hTableHeader.name, hTableHeader);
			}
		}
	}

	public ArrayList<HTableHeader> getTableHeaderList() {
		return tableHeaderList;
	}
	

}
