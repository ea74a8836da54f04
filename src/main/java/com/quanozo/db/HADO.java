/*
 * Maps Java objects to SQLite rows by reflection, in both directions. For writes, setInsertHeader
 * parses the column list out of an INSERT header, and serializationSql calls a public get<Column>
 * method on the wrapped object for each column. It packs the results into an HInsertSql, which the
 * instance and static serialization entry points pass to SqlEngine.insert. For reads, the static
 * deserialization overloads run a query, turn each cursor row into a column-name-to-string
 * Hashtable, and build a fresh result object and HADO per row. The instance deserialization then
 * copies the values in through setters, walking up the superclass chain. Subclasses can override
 * serializationSql or serializationSqls to emit their own statements.
 */
package com.quanozo.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.quanozo.syn.Syn;
import com.quanozo.util.ClassUtil;
import com.quanozo.util.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

public class HADO{
	 
	/**
	 * The wrapped object: the source of getter values when writing and the target of setters when
	 * reading. It must be set by a constructor or by setObject before either direction runs.
	 */
	private Object object;
	 
	protected  String insertHeader;
	/**
	 * Column names parsed from insertHeader; their order fixes the order of the values array,
	 * which must line up with the statement's placeholders.
	 */
	protected  String[] insertFields;
	
	private final static String empty="";
	/**
	 * Only the static query path sets this, to the cursor's column names. When it is null,
	 * collection and array targets are filled in Hashtable key order instead, which is
	 * unspecified.
	 */
	private String[] columns;	//查询的列顺序，数组、集合结果按此顺序取值
	public void setInsertHeader(String insertHeader){
		this.insertHeader=insertHeader;
		// Takes the text between the first "(" and the first ")". For "INSERT INTO T (A, B)" the
		// spaces are removed and insertFields becomes ["A","B"]; a header without both parentheses
		// makes substring throw.
		String inFiledString=insertHeader.substring(insertHeader.indexOf("(")+1, insertHeader.indexOf(")"));
		inFiledString=inFiledString.replace(" ","");
		insertFields=inFiledString.split(",");
	}
	
	
	public HADO(Object object,String insertHeader){
		this(object);
		setInsertHeader(insertHeader);
	}
	
	public HADO(Object object,int insertHeaderId,Context context){
		this(object);
		// The header text is resolved from a string resource id through the context.
		insertHeader=context.getString(insertHeaderId);
		setInsertHeader(insertHeader);
	}
	
	public HADO(Object object){
		this.object=object;
	}
	
	public HADO(){
		
	}
	
	/**
	 *  将object直接序列化到数据库中。
	 * @param context 完全可兼容之前的不用强制转换object
	 */
    public  void serialization(Context context){//过渡
		// Opens an engine on Syn.defaultDBName just for this call and closes it afterwards; the
		// two-argument overload leaves closing to the caller.
		SqlEngine sqlEngine=SqlEngine.getASqlEngine(context,Syn.defaultDBName);
		serialization(context,sqlEngine);
		sqlEngine.close();
	}
	
    /**
     * 序列化
     * @param context
     * @param sqlEngine
     */
    public void serialization(Context context,SqlEngine sqlEngine){
		ArrayList <HInsertSql> sqls=new ArrayList <HInsertSql>();
		// A non-null single statement wins, and serializationSqls is consulted only when
		// serializationSql returns null. The base serializationSql never returns null, so the
		// fallback matters only for subclasses.
		HInsertSql sql=serializationSql(object,context);
		if (sql!=null) {
			sqls.add(sql);
		}else{
			ArrayList <HInsertSql> sqlsEx=serializationSqls(object,context);
			if (sqlsEx!=null) sqls.addAll(sqlsEx);
		}	
		
		// No insert is issued when no statement was produced.
		if (sqls.size()>0) sqlEngine.insert(sqls.toArray(new HInsertSql[sqls.size()]));
	}
    
    /**
     * Hook for subclasses that produce several statements per object; the base version returns
     * null, meaning none.
     */
    protected ArrayList <HInsertSql> serializationSqls(Object object,Context context){
    	return null;
    }
  
    
    /**
     * 按插入字段依次调用对象的get方法，生成一条插入语句；子类可覆盖
     * @param object
     * @param context
     * @return
     */
    protected HInsertSql serializationSql(Object object,Context context){
		String[] values=new String[insertFields.length] ;
		
		// Getters are looked up on this.object, not on the parameter; the static list serializer
		// sets both to the same item before calling.
		Class clazz=this.object.getClass();
		int i=0;
		for (String field:insertFields) {
			Object fieldValue=null;
			try{
				if (field.equals("MaterialType")) {
					Log.e("TAF", "---");
				}
				// Column "A" maps to the public no-arg method getA, matched case-sensitively
				// against the header text. A missing or failing getter leaves the value null.
				Method m=clazz.getMethod("get"+field);
				fieldValue=m.invoke(this.object);
			} catch (NoSuchMethodException e) {
				Log.e("err "+field, e.getMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}	
			// Null values become the empty string, so every column is bound as a string and values
			// has exactly one entry per header column.
			if (fieldValue==null) fieldValue=empty;
			values[i]=fieldValue.toString();
			i++;
		}
		
		Log.e("Values",values.toString());
		// If the header has no "?", HInsertSql appends a VALUES clause with one placeholder per
		// value.
		return new HInsertSql(insertHeader, values);
	}
    
    
    /**
     * 反序列化查询到的值到对象里
     * @param rspDic
     */
    public void deserialization(Hashtable<String, String> rspDic){
    	Class clazz=object.getClass();
    	Log.e("now class",this.getClass().toString());
    	// Fields are applied class by class, from the runtime class up to but not including Object
    	// or HObjectForADO (matched by simple name), so each superclass's declared fields are
    	// filled too. For a collection class the next step is Object, so it is handled once.
    	while(!clazz.getSimpleName().equals("Object")&&!clazz.getSimpleName().equals("HObjectForADO")){
    		this.deserialization(rspDic, clazz);
    		clazz=ClassUtil.isCollection(clazz)?Object.class:clazz.getSuperclass();
    	}
    }
    
    private void deserialization(Hashtable<String, String> rspDic,Class<? extends Object> clazz){
    	Field[] fields;
    	Method m;
    	// The branch is chosen by the class being walked, but the collection and array handlers
    	// always write into this.object.
    	if(ClassUtil.isCollection(clazz)){
			deserializationCollection(rspDic);
		}else if(ClassUtil.isArray(clazz)){
			deserializationArray(rspDic);
		}else{//对象
			Method[] allMd=clazz.getDeclaredMethods();
			fields=clazz.getDeclaredFields();
			Class methodClass=null;
			String fieldName="";
			for (Field field:fields) {
				fieldName=field.getName();
				String methodName=ClassUtil.parseMethodName(fieldName,"set");
				try {
					methodClass=field.getType();
					// The setter is the method named by ClassUtil.parseMethodName with "set", and
					// it must be public and take exactly the field's declared type. If it is
					// absent, the exception is swallowed and the field is skipped.
					m=clazz.getMethod(methodName, methodClass);
					String response=rspDic.get(field.getName());//对于有多重继承的情况，同名变量会出问题：子类存储的值被父类存储变量所存结果覆盖
					// Values are matched by field name against column names. A present value,
					// including the empty string a NULL column became, goes through
					// ClassUtil.setFiedlValue with the field's simple type name. A field with no
					// matching column, whose type name contains "model", is filled recursively
					// instead.
					if (!(response==null)) ClassUtil.setFiedlValue(object, m, methodClass.getSimpleName(), response);
					else if(methodClass.getName().contains("model")) {
						deserializationUserObject(rspDic,allMd,field,clazz);
					} 
				} catch (Exception e) {
				}
			}
		}
    }
    
    private void deserializationCollection(Hashtable<String, String> rspDic){
    	
    	// Each column value is appended, so the result object here must be an ArrayList of
    	// strings, and repeated calls keep adding to it.
    	ArrayList<String> objects=(ArrayList<String>)this.object;//先不管是多少集合具体类型了，这样给那作用界定范围了！
    	String rspValue;
    	Enumeration<String> ens=columns!=null?Collections.enumeration(Arrays.asList(columns)):rspDic.keys();
    	while(ens.hasMoreElements()){
			String key=ens.nextElement();
			rspValue=rspDic.get(key);
			objects.add(rspValue);
		}
    }
    
    private void deserializationArray(Hashtable<String, String> rspDic){
    	ArrayList<String> tempA=new ArrayList<String>();
    	Enumeration<String> ens=columns!=null?Collections.enumeration(Arrays.asList(columns)):rspDic.keys();
    	while(ens.hasMoreElements()){
			String key=ens.nextElement();
			tempA.add(rspDic.get(key));
		}
    	// Values are copied into the existing array from index 0, so the array must be at least as
    	// long as the column count.
    	String[] objects=(String[]) this.object;
    	int i=0;
    	for (String subObject : tempA) {
    		objects[i]=subObject;
			i++;
		}
    }
    
    /**
     * 如果某变量也是由一个ADO解析出来的,那么其也会被有此ADO继承,当他解析了后就应该由他负责而不归父类负责了
     */
    private void deserializationUserObject(Hashtable<String, String> rspDic,Method[] allMethod,Field field,Class<? extends Object> clazz){
    	 try {
          	// Fetches the nested object through its public getter and fills it in place with a
          	// plain HADO over the same row, so nested fields read the same column names as the
          	// outer object. A null nested object makes getClass throw inside the try, and that
          	// exception is only printed.
          	String methodName=ClassUtil.parseMethodName(field.getName(),"get");
          	Method getMethod=clazz.getMethod(methodName);
          	Object subObject=getMethod.invoke(object);
          	HADO ado=new HADO(subObject);
          	ado.deserialization(rspDic);
          	} catch (Exception e) {
          		e.printStackTrace();
          	}
    }
    
	
	/**为 原cursor反馈serilalizeList  提供数据*/
	public  static  void serializationWithADOlist(ArrayList <HADO> ados,Context context){
		
		SqlEngine sqlEngine=SqlEngine.getASqlEngine(context,Syn.defaultDBName);
		
		// Delegates to the engine overload on the default database.
		serializationWithADOlist(ados,sqlEngine,context);
		
	}
	
	/**序列化 ado列表*/
	public  static  void serializationWithADOlist(ArrayList <HADO> ados,SqlEngine sqlEngine,Context context){
		ArrayList <HInsertSql> sqls=new ArrayList <HInsertSql>();
		for (HADO ado : ados) {
			// Unlike the instance path, every ado contributes both its multi-statement hook and
			// its single statement, with the extras added first.
			ArrayList <HInsertSql> sqlsEx=ado.serializationSqls(ado.object,context);
			HInsertSql sql=ado.serializationSql(ado.object, context);
			if (sqlsEx!=null) sqls.addAll(sqlsEx);
			if (sql!=null) sqls.add(sql);
		}
		
		// Insert is called even with an empty array; batches of more than 50 run in one
		// transaction.
		sqlEngine.insert(sqls.toArray(new HInsertSql[sqls.size()])) ;
		
	}
	

	/**为 原cursor反馈serilalizeList  提供数据*/
	public  static  void serializationWithObjectList(ArrayList <Object> objects,Class<? extends HADO> adoClass,Context context,String header){

		SqlEngine sqlEngine=SqlEngine.getASqlEngine(context,Syn.defaultDBName);
		serialization(sqlEngine, objects, adoClass, header);
		sqlEngine.close();
	}
	
	
	public static void serialization(SqlEngine sqlEngine,ArrayList <? extends Object> objects,Class<? extends HADO> adoClass,String header) {
		ArrayList <HInsertSql> sqls=new ArrayList <HInsertSql>();
		
		// One ado instance is reused for every object: setObject swaps its target before each
		// serializationSql, which reads getters from that field.
		HADO ado=ClassUtil.newInstance(adoClass);
		ado.setInsertHeader(header);
		
		for (Object object: objects) {
			ado.setObject(object);//子类中不用再setobject了
			HInsertSql sql=ado.serializationSql(object,sqlEngine.getContext());
			
			if (sql!=null) {
				sqls.add(sql);
			}else{
				ArrayList<HInsertSql> sqlsEx=ado.serializationSqls(object,sqlEngine.getContext());
				if (sqlsEx!=null)  sqls.addAll(sqlsEx);
			}
		}

		if (sqls.size()>0) sqlEngine.insert(sqls.toArray(new HInsertSql[sqls.size()]));
	}
	
	/**
	 * 
	 * @param sqlResID sql语句的资源id
	 * @param params
	 * @param resultClazz
	 * @param adoClazz
	 * @param context
	 * @return
	 */
	public  static  <T> ArrayList <T> deserialization(int sqlResID,String[] params,Class<?> resultClazz,Class<? extends HADO> adoClazz,Context context){
		// Loads the SQL text from a resource and passes it with params through Tools.makeSql
		// before running it.
		String sql=context.getString(sqlResID);
		sql=Tools.makeSql(sql, params);
		Log.e("SQL",sql);
		return deserialization(sql, resultClazz,adoClazz,context);
	}
	
	public  static  <T> ArrayList <T> deserialization(String sql,Class<?> resultClazz,Class<? extends HADO> adoClazz,Context context){
		
		// The engine lives only for this query; all rows are read before it is closed.
		SqlEngine sqlEngine=SqlEngine.getASqlEngine(context,Syn.defaultDBName);
		
		ArrayList <T> objects=deserialization(sqlEngine, sql, resultClazz,adoClazz);
		
		sqlEngine.close();
		
		return objects;
	}
	
    /**
     * 反序列化传过来的sql语句 
     * @param sqlEngine
     * @param sqlResID
     * @param params
     * @param context
     * @param resultClazz
     * @param adoClazz
     * @return
     */
	@SuppressWarnings("unchecked")
	public  static  <T> ArrayList <T> deserialization(SqlEngine sqlEngine,int sqlResID,String[] params,Context context,Class<?> resultClazz,Class<? extends HADO> adoClazz){
		String sql=context.getString(sqlResID);
		sql=Tools.makeSql(sql, params);
		Log.e("SQL",sql);

		return deserialization(sqlEngine, sql, resultClazz,adoClazz);
		
	}
	
	
	/**
	 * 过度 deserialization
	 * @param sqlEngine
	 * @param sql
	 * @param resultClazz
	 * @param adoClazz
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public  static  <T> ArrayList <T> deserialization(SqlEngine sqlEngine,String sql,Class<?> resultClazz,Class<? extends HADO> adoClazz){
		
		String[] deserializeParamtNames=null;
		// sqlRowData returns null on a query error, and that is passed on as a null list rather
		// than an empty one.
		Cursor cursor=sqlEngine.sqlRowData(sql);
		
		if (cursor==null) {
			return null;
		}
		
		ArrayList <T> objects=new ArrayList <T>();
		ArrayList<Hashtable<String, String>> tableList=new ArrayList<Hashtable<String, String>>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			
			// Column names are read once, on the first row; with no rows the loop never runs and
			// the result is an empty list.
			if (deserializeParamtNames==null){
				int columnCount=cursor.getColumnCount();
				deserializeParamtNames=new String[columnCount];
				for(int i=0;i<columnCount;i++){
					deserializeParamtNames[i]=cursor.getColumnName(i);
				}
			}

			Hashtable<String, String> rspDic= new Hashtable<String, String>();
			for (int i=0;i<deserializeParamtNames.length;i++){
				String rsp=HADO.readStringFrom(cursor, i);
				String paramName=deserializeParamtNames[i];
				// SQL NULL is stored as the empty string, since Hashtable rejects null values.
				if (rsp==null) rsp=empty;
				rspDic.put(paramName, rsp);
			}
			// All rows are buffered into tables before any objects are built.
			tableList.add(rspDic);
			cursor.moveToNext();
		}
		
		T objectTem=null;
		
		for (Hashtable<String, String> rspDicTem: tableList) {
			try {

				// Each row gets its own result object and its own ado instance, which is given the
				// query's column order for collection or array results.
				objectTem=(T)ClassUtil.newInstance(resultClazz);
				
				HADO ado=ClassUtil.newInstance(adoClazz);
				
				//接口的方法所调用的变量 所属的对象 有可能是父类...
				ado.setObject(objectTem);
				ado.columns=deserializeParamtNames;
				
				ado.deserialization(rspDicTem);

				objects.add(objectTem);
				
			} catch (Exception e1) {
				// A failure on one row drops only that row; the rest are still returned.
				e1.printStackTrace();
				Log.e("HADO", "你还未创建此类"+resultClazz.getName());
			}
		}
		
		cursor.close();
		return objects;
	}
	
	public Object getObject(){
		return object;
	}


	public void setObject(Object object) {
		this.object = object;
	}
	
	
	 public static String readStringFrom(Cursor cursor,int index){
			
			return cursor.getString(index);
		}
 
	/**执行 更新 语句*/
	public static void update(String sqlString,String[] params,SqlEngine sqlEngine){
		sqlString=Tools.makeSql(sqlString, params);
		Log.e("UPDATE",sqlString);
		// Runs the statement through the single-statement insert, which logs SQL errors instead of
		// throwing.
		sqlEngine.insert(sqlString);
	}
}
