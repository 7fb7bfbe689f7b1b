/*
 * Looks up classes through a shared class loader, and reads public fields, calls public methods
 * and builds objects by name, all through Java reflection. The helpers catch the failures they
 * handle, log the stack trace (most also call printError) and return null in place of a result, so
 * callers must check for null. getClass and getObj resolve names through mClassLoader, which must
 * be set before they are used. If it is null, Class.forName uses the bootstrap loader instead.
 */
package com.galtenor.kxqp.share.exec;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflecting{

	/**
	 * Shared by all callers. ShareExcute fills it from the application context when it is first
	 * built and finds it unset.
	 */
	public static ClassLoader mClassLoader;
	
	private static String TAG = "share_Reflecting";
	
	public static Class getClass(String className){
		Class c = null;
		try{
			// Passing false for initialize loads the class without running its static
			// initializers. They run later, on first use.
			c = Class.forName(className,false,mClassLoader);
		}catch(ClassNotFoundException ce){
			ce.printStackTrace();
			printError(ce);
			Log.d(TAG,className);
		}
		return c;
	}
	
	public static Object getField(String fieldName,Object obj){
		Object result = null;
		try {
			// getField finds only public fields, including inherited ones, and looks them up on
			// the runtime class of obj.
			Field f = obj.getClass().getField(fieldName);
			result = f.get(obj);
		} catch (Exception e1) {
			e1.printStackTrace();
			printError(e1);
		}
		return result;
	}
	
	public static Object getField(String fieldName,Class c){
		Object result = null;
		try {
			Field f = c.getField(fieldName);
			// A null instance reads a static field. For an instance field, get throws, and the
			// catch returns null.
			result = f.get(null);
		} catch (Exception e1) {
			e1.printStackTrace();
			printError(e1);
		}
		return result;
	}
	
	public static Object invokeMethod(String methodName, Object obj) {
		Object result = null;
		try {
			Method m = obj.getClass().getMethod(methodName);
			result = m.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return result;
	}
	
	public static Object invokeMethod(String methodName, Class cls) {
		Object result = null;
		try {
			Method m = cls.getMethod(methodName);
			// Works only for static methods, because invoke ignores the receiver for them. For an
			// instance method, the Class object is rejected, and the catch returns null.
			result = m.invoke(cls);
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return result;
	}
	
	public static Object getObj(String className){
		Object result = null;
		Log.d("Reflecting", "share className = " + className);
		try {
			Class c = Class.forName(className,false,mClassLoader);
			// getDeclaredConstructor also finds non-public constructors. newInstance still fails
			// unless access is allowed, and the catch then yields null.
			result = c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return result;
	}
	
	public static Object getObj(Class[] paramsTypes, Object[] paramsObjs, String className){
		Object result = null;
		Log.d("Reflecting", "share className = " + className);
		try {
			Class c = Class.forName(className,false,mClassLoader);
			// paramsTypes must match the declared parameter types exactly. For example, a
			// constructor taking Context needs Context.class, not the runtime class of the object
			// passed.
			result = c.getDeclaredConstructor(paramsTypes).newInstance(paramsObjs);
		} catch (Exception e) {
			e.printStackTrace();
			printError(e);
		}
		return result;
	}
	
	public static Object invokeMethod(Class[] paramsTypes, Object[] paramsObjs, String methodName, Object obj) {
		Object result = null;
		try {
			// Catches only these three checked exceptions and logs just the stack trace. Other
			// exceptions, such as an argument type mismatch, reach the caller.
			Method m = obj.getClass().getMethod(methodName, paramsTypes);
			result = m.invoke(obj, paramsObjs);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Object invokeMethod(Class[] paramsTypes, Object[] paramsObjs, String methodName, Class cls) {
		Object result = null;
		try {
			Method m = null;
			try {
				m = cls.getMethod(methodName, paramsTypes);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				printError(e);
			}
			// getMethod failed, so return before invoking. The outer catches cover only failures
			// from invoke.
			if (m == null) {
				return null;
			}
			result = m.invoke(cls, paramsObjs);
		} catch (IllegalAccessException e) {
			printError(e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			printError(e);
		}
		return result;
	}
	
	/**
	 * Single-argument shortcuts: each wraps item and itemObj in one-element arrays and forwards
	 * them to the array form with the same kind of target.
	 */
	public static Object invokeMethod(Class item, Object itemObj, String methodName, Class cls){
			return invokeMethod(new Class[]{item},new Object[]{itemObj},methodName,cls);
		}
	public static Object invokeMethod(Class item, Object itemObj, String methodName, Object obj){
			return invokeMethod(new Class[]{item},new Object[]{itemObj},methodName,obj);
	}
	public static Object getObj(Class item, Object itemObj, String className){
		return getObj(new Class[]{item},new Object[]{itemObj},className);
	}

	/**
	 * Concatenating with a space turns a null message or cause into the text "null ", so a null
	 * reference is never logged.
	 */
	public static void printError(Exception e){
		Log.e(TAG+"  getMessage",e.getMessage()+ " ");
		Log.e(TAG+"   getCause",e.getCause()+ " ");
		Log.e(TAG+"   getLocalizedMessage",e.getLocalizedMessage()+ " ");
	}
}
