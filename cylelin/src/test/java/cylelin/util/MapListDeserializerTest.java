/*
 * Feeds text to deserializeMapFromTextFile as UTF-8 bytes and checks the nesting of maps and
 * lists, comment skipping and alias expansion in a single parse.
 */
package cylelin.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class MapListDeserializerTest {

	private static Map<String, Object> read(String text) throws IOException {
		return MapListDeserializer.deserializeMapFromTextFile(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	@Test
	public void readsNestedMapsAndListsWithCommentsAndAliases() throws IOException {
		// The !ALIAS! line defines pkg, so $(pkg).Greeter expands to cylelin.example.Greeter, and
		// "// a comment" is skipped.
		Map<String, Object> map = read("// !ALIAS! pkg = cylelin.example\n"
				+ "{ a = { b = [ x, { c = $(pkg).Greeter } ], d = 1 }, // a comment\n"
				+ "  e = [] }\n");
		assertEquals(2, map.size());
		Map<String, Object> a = IOHelper.getValueOrDie(map, "a", "");
		// Scalars stay strings, so d is "1" and not a number.
		assertEquals("1", a.get("d"));
		assertEquals(Arrays.asList("x", Collections.singletonMap("c", "cylelin.example.Greeter")), a.get("b"));
		// "[]" gives an empty list.
		assertEquals(Collections.emptyList(), map.get("e"));
	}
}
