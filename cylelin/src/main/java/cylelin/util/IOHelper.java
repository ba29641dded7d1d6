/*
 * Provides file and resource helpers plus typed lookups on string-keyed maps. The lookups differ
 * only in how they treat a missing key: they return null, false or a new empty list, or they throw
 * a RuntimeException carrying the caller's message.
 */
package cylelin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class IOHelper {

	public static InputStream getResouceInputStream(String resourcePath)
			throws FileNotFoundException, IOException, URISyntaxException {
		InputStream inputStream = null;
		URL url = ClassLoader.getSystemClassLoader().getResource(resourcePath);
		// A URL like jar:file:/a/b.jar!/x/y.txt yields the jar path /a/b.jar and the entry
		// x/y.txt; other URLs are read as plain files.
		int jarIdx = url.toString().indexOf("jar!");
		if (jarIdx > 0) {
			// jar path ends right after "jar", entry path starts after "jar!/"
			String jarFile = url.toString().substring("jar:file:".length(), jarIdx + "jar".length());
			String jarEntryPath = url.toString().substring(jarIdx + "jar!/".length());
			JarFile jar = new JarFile(jarFile);
			JarEntry jarEntry = jar.getJarEntry(jarEntryPath);
			inputStream = jar.getInputStream(jarEntry);
		} else {
			inputStream = new FileInputStream(url.toURI().getRawPath());
		}
		if (inputStream == null) {
			throw new IOException();
		}
		return inputStream;
	}

	/**
	 * Returns entry names for a jar:file: base, or raw paths of readable files under a file: base;
	 * other prefixes and any error give an empty list.
	 */
	public static List<String> getFilePathList(String basepath) {
		List<String> filePathList = new ArrayList<String>();
		try {
			if (basepath.startsWith("jar:file:")) {
				int idx = basepath.indexOf("jar!");
				String jarPath = basepath.substring("jar:file:".length(), idx + "jar".length());
				JarFile jarFile = new JarFile(jarPath);
				addFilePathList(filePathList, jarFile);
			} else if (basepath.startsWith("file:")) {
				String dirPath = basepath.substring("file:".length(), basepath.length());
				File dir = new File(dirPath);
				addFilePathList(filePathList, dir);
			}
		} catch (Exception e) {
			// do nothing
		}
		return filePathList;
	}

	/**
	 * Recurses through directories, adding only readable regular files; unreadable entries and
	 * their subtrees are skipped.
	 */
	public static void addFilePathList(List<String> filePathList, File dir) {
		if (dir.isFile() && dir.canRead()) {
			filePathList.add(dir.toURI().getRawPath());
		} else if (dir.isDirectory() && dir.canRead()) {
			File[] childList = dir.listFiles();
			for (int i = 0; i < childList.length; i++) {
				addFilePathList(filePathList, childList[i]);
			}
		}
	}


	public static void addFilePathList(List<String> filePathList, JarFile jarFile) throws IOException {
		Enumeration<JarEntry> enumeration = jarFile.entries();
		while (enumeration.hasMoreElements()) {
			JarEntry jarEntry = enumeration.nextElement();
			filePathList.add(jarEntry.getName());
		}
	}


	/**
	 * The cast is unchecked, so a value of another type fails with ClassCastException only where
	 * the caller assigns it.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValueOrNull(Map<String, Object> map, String key, String msg) {
		Object obj = map.get(key);
		if (obj == null) {
			return null;
		}
		return (T)obj;
	}

	/**
	 * A non-String value throws inside the try and yields false; Boolean.valueOf gives true only
	 * for "true" in any letter case.
	 */
	public static boolean getBooleanOrFalse(Map<String, Object> map, String key) {
		try {
			String nodeStr = IOHelper.getValueOrNull(map, key, "");
			if (nodeStr == null) {
				return false;
			}
			return Boolean.valueOf(nodeStr);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A missing key gives a fresh list, which is not stored back into the map.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getMapListOrNew(Map<String, Object> map, String key) {
		List<Map<String, Object>> list = (List<Map<String, Object>>)IOHelper.getValueOrNull(map, key, "");
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		return list;
	}

	public static String getStringOrDie(Map<String, Object> map, String key, String msg) {
		return IOHelper.getValueOrDie(map, key, msg);
	}

	/**
	 * A missing key or a null value throws a RuntimeException with msg.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValueOrDie(Map<String, Object> map, String key, String msg) {
		Object obj = map.get(key);
		if (obj == null) {
			throw ExceptionHelper.wrapException(msg);
		}
		return (T)obj;
	}

	/**
	 * Loading failures are rethrown as a RuntimeException with msg and the original cause.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getClassOrDie(String className, String msg) {
		Class<T> cls = null;
		try {
			cls = (Class<T>)Class.forName(className);
		} catch (Exception e) {
			throw ExceptionHelper.wrapException(msg, e);
		}
		return cls;
	}


	@SuppressWarnings("unchecked")
	public static <T> T castOrDie(Object obj, String msg) {
		return (T)obj;
	}
}
