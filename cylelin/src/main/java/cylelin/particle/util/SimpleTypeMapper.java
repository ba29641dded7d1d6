/*
 * Converts a value to a requested type, with special handling for Object, String, Object[] and
 * List and a plain cast for every other type; null passes through unchanged.
 */
package cylelin.particle.util;

import java.util.ArrayList;
import java.util.List;

public class SimpleTypeMapper implements TypeMapper {

	@Override
	public Object forceCast(Class<?> clazz, Object param) throws Exception {
		if (param == null) {
			return param;
		}
		Object result = null;
		if (clazz.equals(Object.class)) {
			result = param;
		} else if (clazz.equals(String.class)) {
			result = param.toString();
		} else if (clazz.equals(Object[].class)) {
			if (param instanceof Object[]) {
				result = param;
			} else if (param instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> pList = (List<Object>)param;
				result = pList.toArray();
			} else {
				Object[] pArr = new Object[1];
				pArr[0] = param;
				result = pArr;
			}
		} else if (clazz.equals(List.class)) {
			if (param instanceof List) {
				result = param;
			} else if (param instanceof Object[]) {
				Object[] pArr = (Object[])param;
				List<Object> pList = new ArrayList<Object>();
				for (int i = 0; i < pArr.length; i++) {
					pList.add(pArr[i]);
				}
				result = pList;
			} else {
				List<Object> pList = new ArrayList<Object>();
				pList.add(param);
				result = pList;
			}
		} else {
			result = customCast(clazz, param);
		}
		return result;
	}

	/**
	 * Subclass hook for other types; primitive classes pass the value through because Class.cast
	 * would reject its boxed form.
	 */
	protected Object customCast(Class<?> clazz, Object param) throws Exception {
		return clazz.isPrimitive() ? param : clazz.cast(param);
	}
}
