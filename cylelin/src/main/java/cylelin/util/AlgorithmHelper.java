/*
 * Moves paths out of srcList in pattern order: each remaining path that fully matches the regex
 * prefix+pattern is added to the result and removed from srcList, so no path is taken twice.
 */
package cylelin.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlgorithmHelper {

	public static List<String> selectMatchedList(List<String> srcList, List<String> ptnList , String prefix) {
		List<String> selectedList = new ArrayList<String>();
		for (String ptn : ptnList) {
			for (Iterator<String> i = srcList.iterator(); i.hasNext();) {
				String path = i.next();
				if (path.matches(prefix + ptn)) {
					selectedList.add(path);
					i.remove();
				}
			}
		}
		return selectedList;
	}
}
