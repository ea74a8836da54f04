/*
 * Base for model classes that HADO fills, and the class at which HADO's superclass walk stops. Its
 * toString lists declared fields through their getters.
 */
package com.quanozo.db;

import com.quanozo.util.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HObjectForADO {
	
	private int Dirty;
	
	public static final String EMPTY="";
	
	@Override
	public String toString(){
		Field[] fields;
    	Class clazz=this.getClass();
    	StringBuffer allInfos=new StringBuffer();
		fields=clazz.getDeclaredFields();
		Method[] methods=clazz.getDeclaredMethods();
		for (Field field:fields) {
			try{
				String methodName=ClassUtil.parseMethodName(field.getName(),"get");
				// Only fields declared on the runtime class itself are listed, each only when a
				// matching getter is declared there. Each appears as a "\nname=value" line, with a
				// null value shown as "null".
				if (ClassUtil.haveMethod(methods, methodName)) {
					Method m=clazz.getMethod(methodName);
					Object value=m.invoke(this);
					if (value==null) allInfos.append("\n"+field.getName()+"="+(null));
					else allInfos.append("\n"+field.getName()+"="+value.toString());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allInfos.toString();
	}
	
	

	public int getDirty() {
		return Dirty;
	}



	public void setDirty(int dirty) {
		Dirty = dirty;
	}
	
	

}
