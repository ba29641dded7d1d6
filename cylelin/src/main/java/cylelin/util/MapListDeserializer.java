/*
 * Parses a bracket notation into nested HashMaps, ArrayLists and Strings: {k=v, ...} is a map, [a,
 * b] is a list, and everything else is a trimmed string. The file reader strips // comments,
 * applies $(name) aliases and joins the lines. deserialize then recurses, and parseAsMap and
 * parseAsList split on commas that lie outside nested brackets.
 */
package cylelin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MapListDeserializer {

	public static Map<String, Object> deserializeMapFromTextFile(File target) throws IOException {
		return deserializeMapFromTextFile(new FileInputStream(target));
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> deserializeMapFromTextFile(InputStream inputStream) throws IOException {
		Map<String, Object> paramMap= new HashMap<String, Object>();
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			Map<String, String> alias = new HashMap<String, String>();
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				// A line like // !ALIAS! name = value registers an alias that applies from this
				// line on; the name is used unquoted in a regex and the value is used as a
				// replacement string.
				if (line.matches("^.*//[ ]*!ALIAS![ ]*.*=.*$")) {
					String tmp = line.split("!ALIAS!")[1];
					String[] sAlias = tmp.split("=");
					alias.put(sAlias[0].trim(), sAlias[1].trim());
				}
				// Text after the first "//" is dropped even inside a value, and lines are joined
				// with no separator.
				String[] param = line.split("//");
				if (param.length > 0) {
					String value = param[0].trim();
					for (Iterator<Entry<String, String>> i = alias.entrySet().iterator(); i.hasNext();) {
						Entry<String, String> entry = i.next();
						value = value.replaceAll("\\$\\(" + entry.getKey() + "\\)", entry.getValue());
					}
					sb.append(value);
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
		}
		Object obj = deserialize(sb.toString());
		// A top-level list or plain string is not a Map, so it is reported as an IOException.
		try {
			paramMap = (Map<String, Object>) obj;
		} catch (ClassCastException e) {
			throw new IOException("wrong file format.", e);
		} catch (NullPointerException e) {
			throw new IOException("wrong file format.", e);
		}
		return paramMap;
	}

	public static Object deserialize(String value) {
		if (value == null) {
			return new String("");
		}
		value = value.trim();
		if (value.startsWith("{") && value.endsWith("}")) {
			return parseAsMap(value.substring(1, value.length() - 1));
		} else if (value.startsWith("[") && value.endsWith("]")) {
			return parseAsList(value.substring(1, value.length() - 1));
		} else {
			return value;
		}
	}

	public static Map<String, Object> parseAsMap(String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (value == null) {
			return map;
		}
		value = value.trim();
		int sqrCnt = 0;
		int crlCnt = 0;
		String kvStr = "";
		// Depth counters keep commas inside nested brackets from splitting; for example, a=1,
		// b={c=[x,y]} maps a to "1" and b to a map with c mapped to ["x","y"].
		for(int i = 0; i < value.toCharArray().length; i++) {
			switch (value.toCharArray()[i]) {
			case '[': sqrCnt++; break;
			case ']': sqrCnt--; break;
			case '{': crlCnt++; break;
			case '}': crlCnt--; break;
			}
			if (value.toCharArray()[i] == ',' && sqrCnt == 0 && crlCnt == 0) {
				// Each piece is split at its first "=", so values may contain "="; pieces without
				// a key are dropped, and a repeated key keeps its last value.
				int delm = kvStr.indexOf("=");
				if (delm > 0) {
					Object val = deserialize(kvStr.substring(delm + 1).trim());
					map.put(kvStr.substring(0, delm).trim(), val);
				}
				kvStr = "";
			} else {
				kvStr += value.toCharArray()[i];
			}
		}
		// The last piece has no trailing comma, so it is stored after the loop.
		int delm = kvStr.indexOf("=");
		if (delm > 0) {
			Object val = deserialize(kvStr.substring(delm + 1).trim());
			map.put(kvStr.substring(0, delm).trim(), val);
		}
		return map;
	}

	public static List<Object> parseAsList(String value) {
		List<Object> list = new ArrayList<Object>();
		if (value == null) {
			return list;
		}
		value = value.trim();
		int sqrCnt = 0;
		int crlCnt = 0;
		String elment = "";
		for(int i = 0; i < value.toCharArray().length; i++) {
			switch (value.toCharArray()[i]) {
			case '[': sqrCnt++; break;
			case ']': sqrCnt--; break;
			case '{': crlCnt++; break;
			case '}': crlCnt--; break;
			}
			if (value.toCharArray()[i] == ',' && sqrCnt == 0 && crlCnt == 0) {
				Object obj = deserialize(elment.trim());
				// Empty strings are dropped, so [a,,b] gives two elements and [] gives an empty
				// list, while empty maps or lists are kept.
				if (obj instanceof String && !obj.toString().equals("")) {
					list.add(obj);
				} else if (!(obj instanceof String)) {
					list.add(obj);
				}
				elment = "";
			} else {
				elment += value.toCharArray()[i];
			}
		}
		Object obj = MapListDeserializer.deserialize(elment.trim());
		if (obj instanceof String && !obj.toString().equals("")) {
			list.add(obj);
		} else if (!(obj instanceof String)) {
			list.add(obj);
		}
		return list;
	}
}
