package com.galtenor.kxqp.share.exec;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflecting{

	/**
	 * Shared by every lookup in this class. While it is null, Class.forName uses the bootstrap
	 * loader, so app classes are not found until ShareExcute sets it.
	 */
	public static ClassLoader mClassLoader;
	
	private static String TAG = "share_Reflecting";
	
	public static Class getClass(String str){
		Class c = null;
		try{
			// Passing false loads the class without running its static initializers. A missing
			// class yields null.
			c = Class.forName(str,false,mClassLoader);
		}catch(ClassNotFoundException ce){
			ce.printStackTrace();
			printError(ce);
			Log.d(TAG,str);
		}
		return c;
	}
	
	public static Object getFiled(String str,Object obj){
		Object o = null;
		try {
			// getField sees only public fields, inherited ones included. Any failure yields null.
			Field f = obj.getClass().getField(str);
			o = f.get(obj);
		} catch (Exception e1) {
			e1.printStackTrace();
			printError(e1);
		}
		return o;
	}
	
	public static Object getFiled(String str,Class c){
		Object o = null;
		try {
			Field f = c.getField(str);
			o = f.get(null);
		} catch (Exception e1) {
			e1.printStackTrace();
			printError(e1);
		}
		return o;
	}
	
	public static Object invokeMethod(String str, Object obj) {
		Object o = null;
		try {
			Method m = obj.getClass().getMethod(str);
			o = m.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return o;
	}
	
	public static Object invokeMethod(String str, Class cls) {
		Object o = null;
		try {
			Method m = cls.getMethod(str);
			// The receiver is ignored for static methods, so this suits public static no-argument
			// methods.
			o = m.invoke(cls);
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return o;
	}
	
	public static Object getObj(String str){
		Object o = null;
		Log.d("Reflecting", "share className = " + str);
		try {
			Class c = Class.forName(str,false,mClassLoader);
			o = c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return o;
	}
	
	public static Object getObj(Class[] paramsTypes, Object[] paramsObjs, String className){
		Object o = null;
		Log.d("Reflecting", "share className = " + className);
		try {
			Class c = Class.forName(className,false,mClassLoader);
			o = c.getDeclaredConstructor(paramsTypes).newInstance(paramsObjs);
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return o;
	}
	
	public static Object invokeMethod(Class[] paramsTypes, Object[] paramsObjs, String methodName, Object obj) {
		Object o = null;
		try {
			Method m = obj.getClass().getMethod(methodName, paramsTypes);
			o = m.invoke(obj, paramsObjs);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public static Object invokeMethod(Class[] paramsTypes, Object[] paramsObjs, String methodName, Class cls) {
		Object o = null;
		try {
			Method m = null;
			try {
				m = cls.getMethod(methodName, paramsTypes);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				printError(e);
			}
			if (m == null) {
				return null;
			}
			o = m.invoke(cls, paramsObjs);
		} catch (IllegalAccessException e) {
			printError(e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			printError(e);
		}
		return o;
	}
	
	public static Object invokeMethod(Class item, Object itemObj, String methodName, Class cls){
			// getMethod matches parameter types exactly, so item must be the declared type (for
			// example Context.class), not the runtime class of itemObj.
			return invokeMethod(new Class[]{item},new Object[]{itemObj},methodName,cls);
		}
	public static Object invokeMethod(Class item, Object itemObj, String methodName, Object obj){
			return invokeMethod(new Class[]{item},new Object[]{itemObj},methodName,obj);
	}
	public static Object getObj(Class item, Object itemObj, String className){
		return getObj(new Class[]{item},new Object[]{itemObj},className);
	}

	public static void printError(Exception e){
		// Appending a space keeps the logged text non-null when the exception has no message or
		// cause.
		Log.e(TAG+"  getMessage",e.getMessage()+ " ");
		Log.e(TAG+"   getCause",e.getCause()+ " ");
		Log.e(TAG+"   getLocalizedMessage",e.getLocalizedMessage()+ " ");
	}
}
