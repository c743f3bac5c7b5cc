/*
 * Resolves a public StringUtil method by name and argument count, and converts string arguments to
 * its parameter types for a later reflective call. The first parameter of the matched method is
 * not filled from params, so the search is for a method with params.length + 1 parameters.
 */
package com.lorsalio.megaengine.util.classloader;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ReflectionStrUtil {

	/**
	 * Returns a one-entry map from the method to its converted arguments. Exceptions are wrapped
	 * in IllegalArgumentException, but a missing method surfaces as NoSuchMethodError, because the
	 * Exception handler does not catch an Error.
	 */
	public static HashMap<Method, ArrayList<Object>> findMethod(String methodName, String[] params) {

		HashMap<Method, ArrayList<Object>> methodInfo = null;
		Class<StringUtil> strClazz = StringUtil.class;

		Method _method = null;
		ArrayList<Object> paramObjects = null;

		try {
			_method = findMethod(strClazz, methodName, params.length + 1);
			methodInfo = new HashMap<Method, ArrayList<Object>>();

			Class<?>[] paramTypes = _method.getParameterTypes();

			paramObjects = paramConvert(params, paramTypes);

			methodInfo.put(_method, paramObjects);

		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}

		return methodInfo;

	}

	private static Method findMethod(Class<StringUtil> strClazz, String methodName, int paramCount) {
		Method[] methods = strClazz.getMethods();

		// The first match on name and count is taken. getMethods has no defined order, so among
		// overloads with the same arity the chosen one is not fixed.
		for (int j = 0; j < methods.length; j++) {

			if (methodName.equals(methods[j].getName())) {

				Class<?>[] paramTypes = methods[j].getParameterTypes();

				if (paramCount == paramTypes.length) {
					return methods[j];
				}
			}
		}
		
		throw new NoSuchMethodError("["+methodName+"] not found Error...");
	}

	private static ArrayList<Object> paramConvert(String[] params, Class<?>[] paramClazzs) {
		int index = 0;

		ArrayList<Object> paramList = new ArrayList<Object>(params.length);

		// Parameter types after the first take params[index - 1]: params {"3","x"} against
		// (String, int, String) gives [3, "x"]. A non-numeric value for int raises
		// NumberFormatException.
		for (Class<?> clazz : paramClazzs) {
			if (index == 0) {
				index++;
			} else {

				if (clazz == int.class) {
					int _value = Integer.parseInt(params[index - 1]);
					paramList.add(_value);
				} else if (clazz == long.class) {
					long _value = Long.parseLong(params[index - 1]);
					paramList.add(_value);
				} else if (clazz == double.class) {
					double _value = Double.parseDouble(params[index - 1]);
					paramList.add(_value);
				} else if (clazz == String.class) {
					paramList.add(params[index - 1]);
				} else {
					paramList.add(params[index - 1]);
				}
				index++;
			}

		}

		return paramList;
	}
}
