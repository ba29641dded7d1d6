/*
 * Checks the particle classes, each of which wraps a created WordsImpl. words() registers
 * WordsImpl under an id with the given particle specs and creates it through ProxyFactory. Each
 * test compares the proxied call with what WordsImpl gives alone, such as "a+b" from join. The
 * static methods below are the targets that particle maps name as static:class::method. setUp
 * clears the specs so ids can be reused across tests.
 */
package cylelin.particle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import cylelin.core.ProxyFactory;
import cylelin.util.MapListDeserializer;

public class ParticlesTest {
	private static final String HERE = "cylelin.particle.ParticlesTest";

	public interface Words {
		String join(String a, String b);

		List<Object> list(String a, String b);

		Object[] array(String a, String b);

		int length(String a, String b);
	}

	public static class WordsImpl implements Words {
		public String join(String a, String b) {
			return a + "+" + b;
		}

		public List<Object> list(String a, String b) {
			return null;
		}

		public Object[] array(String a, String b) {
			return null;
		}

		public int length(String a, String b) {
			return a.length() + b.length();
		}
	}

	/**
	 * Argument trap for join: ("a","b") becomes ("b","a"), so join gives "b+a".
	 */
	public static Object[] swap(String a, String b) {
		return new Object[] { b, a };
	}

	/**
	 * Return trap for join: "a+b" becomes "A+B".
	 */
	public static String upper(String s) {
		return s.toUpperCase();
	}

	public static String concat(String a, String b) {
		return a + b;
	}

	/**
	 * Called by the chain with s "b" and times 2, it gives "bb".
	 */
	public static String repeat(String s, Integer times) {
		String result = "";
		for (int i = 0; i < times; i++) {
			result += s;
		}
		return result;
	}

	public static Integer count(String a, String b) {
		return (a + b).length();
	}

	public static Object[] asArray(String a, String b) {
		return new Object[] { a, b };
	}

	public static List<String> asList(String a, String b) {
		return Arrays.asList(a, b);
	}

	/**
	 * Always throws, so the log particle has an exception to handle.
	 */
	public static String fail(String a, String b) {
		throw new IllegalStateException("failed");
	}

	/**
	 * registers a spec of <code>WordsImpl</code> with the particles given and creates it.
	 */
	@SuppressWarnings("unchecked")
	private static Words words(String id, String particles) {
		ProxyFactory.setSpec((Map<String, Object>) MapListDeserializer.deserialize(
				"{ id = " + id + ", class = " + HERE + "$WordsImpl, particle = [ " + particles + " ] }"));
		return (Words) ProxyFactory.createInstance(id);
	}

	private static String particle(String name, String map) {
		// Builds the spec text of one particle in the cylelin.particle package from its
		// method-to-target map.
		return "{ class = cylelin.particle." + name + ", map = { " + map + " } }";
	}

	@Before
	public void setUp() {
		ProxyFactory.clearSpecs();
	}

	@Test
	public void argumentsTrapPassesOnTheTrappedArguments() {
		Words words = words("w", particle("ArgumentsTrapParticle", "join = static:" + HERE + "::swap"));
		assertEquals("b+a", words.join("a", "b"));
	}

	@Test
	public void returnTrapTrapsTheResult() {
		Words words = words("w", particle("ReturnTrapParticle", "join = static:" + HERE + "::upper"));
		assertEquals("A+B", words.join("a", "b"));
	}

	@Test
	public void methodExchangeCallsAStaticMethodOrAnObjectById() {
		// The exchange replaces join with concat, giving "ab" instead of "a+b".
		assertEquals("ab", words("w", particle("MethodExchangeParticle", "join = static:" + HERE + "::concat"))
				.join("a", "b"));

		words("upper", particle("ReturnTrapParticle", "join = static:" + HERE + "::upper"));
		// The exchange target @(upper)::join calls join on the object with id upper, whose return
		// trap turns "a+b" into "A+B".
		assertEquals("A+B", words("w", particle("MethodExchangeParticle", "join = @(upper)::join")).join("a", "b"));
	}

	@Test
	public void methodChainPassesTheInterceptResultAndArgumentsToNext() {
		Words words = words("w", "{ class = cylelin.particle.MethodChainParticle, map = { join = static:" + HERE
				+ "::repeat }, intercept = [ arg:1, Integer : 2 ], next = [ ret, arg:0 ] }");
		assertEquals("bb+a", words.join("a", "b"));
	}

	@Test
	public void methodScatterCallsTheMethodWhoseRegexTheKeyMatches() {
		// Argument 0 of join is the key matched against each regex. "hi" matches h.* and goes to
		// the target, giving "hix". "no" matches nothing, so the plain join gives "no+x".
		String scatter = "{ class = cylelin.particle.MethodScatterParticle, src = join, key = 0, %s map = { h.* = static:"
				+ HERE + "::%s } }";
		Words words = words("w", String.format(scatter, "", "concat"));
		assertEquals("hix", words.join("hi", "x"));
		assertEquals("no+x", words.join("no", "x"));

		// With shift, the key is dropped from the arguments, so upper gets only "x" and returns
		// "X".
		assertEquals("X", words("s", String.format(scatter, "shift = true,", "upper")).join("hi", "x"));
	}

	@Test
	public void returnTypeMappingCastsToTheReturnTypeOfTheMethod() {
		Words words = words("w", particle("MethodExchangeParticle", "join = static:" + HERE + "::count, list = static:"
				+ HERE + "::asArray, array = static:" + HERE + "::asList")
				+ ", { class = cylelin.particle.ReturnTypeMappingParticle }");
		// count returns the Integer 2, and the mapping turns it into the String "2" that join
		// declares.
		assertEquals("2", words.join("a", "b"));
		// asArray's array becomes the List that list() declares, and asList's list becomes the
		// array that array() declares.
		assertEquals(Arrays.asList("a", "b"), words.list("a", "b"));
		assertArrayEquals(new Object[] { "a", "b" }, words.array("a", "b"));
		// length is not in the exchange map, so WordsImpl's 1 + 1 passes through unchanged.
		assertEquals(2, words.length("a", "b"));
	}

	@Test
	public void standardErrorLogLogsTheCallAndSuppressesTheException() {
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		System.setErr(new PrintStream(logged, true));
		try {
			Words words = words("w", particle("MethodExchangeParticle", "join = static:" + HERE + "::fail")
					+ ", { class = cylelin.particle.StandardErrorLogParticle }");
			// The exception from fail is suppressed, and join returns null.
			assertNull(words.join("a", "b"));
		} finally {
			System.setErr(err);
		}
		String name = HERE + "$WordsImpl::join";
		// The log has three lines in order, BEGIN, ERROR and END, each naming class::method, and
		// ends with "\n" rather than the platform separator.
		assertEquals(String.format("[DEBUG] BEGIN -- %s\n[ERROR] null -- %s\n[DEBUG] END -- %s\n", name, name, name),
				logged.toString());
	}
}
