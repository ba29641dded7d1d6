/*
 * Builds, from a configuration map, a table that ties each source key to a reflective call target.
 * Each target is a Method plus either a receiver object or a Class for static calls. getMapping
 * reads the nested "map" entry and passes each target string to getMethodExchange.
 * getMethodExchange parses the string, resolves the class or instance, and looks up the method by
 * name.
 */
package cylelin.particle.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import cylelin.core.ProxyFactory;
import cylelin.util.IOHelper;

public class MethodExchangeMapper {

	public static final String PARAM_MAP = "map";
	/**
	 * Keys of each exchange map; EXC_CLASS is present only for plain static targets, and
	 * EXC_OBJECT for all other targets.
	 */
	public static final String EXC_IS_STATIC = "isStatic";
	public static final String EXC_METHOD  = "method";
	public static final String EXC_CLASS  = "class";
	public static final String EXC_OBJECT = "object";


	public static Map<String, Map<String, Object>> getMapping (Map<String, Object> exParam) {
		Map<String, Map<String, Object>> mapping = new HashMap<String, Map<String, Object>>();
		Map<String, String> cfgMap = IOHelper.getValueOrNull(exParam, PARAM_MAP, "");
		if (cfgMap == null) {
			return mapping;
		}
		Iterator<Entry<String, String>> iterator = cfgMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> ent = iterator.next();
			// Only values holding "::" are treated as targets; other entries are skipped, as are
			// targets whose resolution failed and returned null.
			if (ent.getValue().matches("^.*::.*$")){
				Map<String, Object> exchange = MethodExchangeMapper.getMethodExchange(ent.getKey(), ent.getValue());
				if (exchange != null){
					mapping.put(ent.getKey(), exchange);
				}
			}
		}
		return mapping;
	}


	/**
	 * Parses [static:]Class::method or @(name)::method; any failure, such as a missing "::" part
	 * or an unknown class, yields null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<String, Object> getMethodExchange (String src, String dst) {
		Map<String, Object> exchange = new HashMap<String, Object>();
		try {
			String method = "";
			String dstCls = "";
			Class cls = null;
			Object obj = null;
			Method[] methods = null;
			boolean isStatic = false;
			if (dst.startsWith("static:")) {
				isStatic = true;
				dst = dst.substring("static:".length());
			}
			exchange.put(EXC_IS_STATIC, isStatic);
			dstCls = dst.split("::")[0].trim();
			method = dst.split("::")[1].trim();
			if (dstCls.matches("@\\(.*\\)")) {
				String nCls  = dstCls.substring("@(".length(), dstCls.length() - ")".length());
				obj = ProxyFactory.createInstance(nCls);
				exchange.put(EXC_OBJECT, obj);
				cls = obj.getClass();
				methods = obj.getClass().getDeclaredMethods();
			} else {
				if (isStatic) {
					cls = Class.forName(dstCls);
					exchange.put(EXC_CLASS, cls);
					methods = cls.getDeclaredMethods();
				} else {
					obj = Class.forName(dstCls).newInstance();
					exchange.put(EXC_OBJECT, obj);
					cls = obj.getClass();
					methods = cls.getDeclaredMethods();
				}
			}
			// Matches by name only among declared methods and takes the first one found; with no
			// match, the EXC_METHOD key is absent.
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(method)) {
					exchange.put(EXC_METHOD, methods[i]);
					break;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return exchange;
	}
}
