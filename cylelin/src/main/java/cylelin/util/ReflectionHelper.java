/*
 * Wraps reflective field writes, method calls and constructor calls, turning their checked
 * failures into RuntimeExceptions. Fields and methods are looked up on the given class only, and
 * setAccessible lets non-public ones be used.
 */
package cylelin.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ReflectionHelper {

	/**
	 * Only fields declared on the object's own runtime class are found, not inherited ones; when
	 * ignored is true, any failure is silently skipped.
	 */
	@SuppressWarnings("rawtypes")
	public static void injectObjectToField(Object object, String name, Object injection, boolean ignored) {
		try {
			Class targetClass = object.getClass();
			Field field = targetClass.getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, injection);
		} catch (Exception e) {
			if (!ignored) {
				throw ExceptionHelper.wrapException(e);
			}
		}
	}

	/**
	 * Parameter types must match the declaration exactly; any failure, including an exception
	 * thrown by the method itself, is rethrown with the method's name.
	 */
	@SuppressWarnings("rawtypes")
	public static Object invokeObjectMethod(Object target, String methodName, List<Class<?>> paraTypeList, List<Object> paramList) {
		Object result = null;
		try {
			Class targetClass = target.getClass();
			Method method = targetClass.getDeclaredMethod(methodName, paraTypeList.toArray(new Class[0]));
			method.setAccessible(true);
			result = method.invoke(target, paramList.toArray());
		} catch (Exception e) {
			String msg = String.format("fail to invoke method [%s].", methodName);
			throw ExceptionHelper.wrapException(msg, e);
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	public static Object invokeStaticMethod(Class target, String methodName, List<Class<?>> paraTypeList, List<Object> paramList) {
		Object result = null;
		try {
			Method method = target.getDeclaredMethod(methodName, paraTypeList.toArray(new Class[0]));
			method.setAccessible(true);
			// The null receiver works only for static methods; for an instance method the call
			// fails and is rethrown.
			result = method.invoke(null, paramList.toArray());
		} catch (Exception e) {
			String msg = String.format("fail to invoke method [%s].", methodName);
			throw ExceptionHelper.wrapException(msg, e);
		}
		return result;
	}

	/**
	 * Only public constructors are found; lookup and construction failures get separate messages.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object newInstanceWithConstructorOrDie(Class clazz, List<Class<?>> paraTypeList, List<Object> paramList) {
		Object obj = null;
		Constructor constructor = null;
		try {
			constructor = clazz.getConstructor(paraTypeList.toArray(new Class[0]));
		} catch (Exception e) {
			throw ExceptionHelper.wrapException("fail to set constructor up.", e);
		}
		try {
			obj = constructor.newInstance(paramList.toArray());
		} catch (Exception e) {
			throw ExceptionHelper.wrapException("fail to construct instance.", e);
		}
		return obj;
	}
}
