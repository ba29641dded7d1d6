/*
 * Checks how ProxyFactory builds objects from specs. Each test registers specs written as map text
 * and parsed by MapListDeserializer, then calls createInstance with an id and inspects the result
 * through the Named interface. setUp clears the registry and registers the plain "box" spec, so
 * every test starts from that one spec. Box's name() wraps the inner object's name in parentheses,
 * so one string shows how the objects are nested.
 */
package cylelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cylelin.example.Greeter;
import cylelin.util.MapListDeserializer;

public class ProxyFactoryTest {
	/**
	 * Nested classes appear in spec class values under their binary names, joined by "$".
	 */
	private static final String BOX = "cylelin.core.ProxyFactoryTest$Box";
	private static final String NAMED = "cylelin.core.ProxyFactoryTest$Named";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public interface Named {
		String name();

		void setInner(Named inner);

		void open() throws IOException;
	}

	public static class Box implements Named {
		private String label = "box";
		private Named inner;

		public Box() {
		}

		public Box(Named inner) {
			this.inner = inner;
		}

		public static Box create() {
			Box box = new Box();
			box.label = "made";
			return box;
		}

		public String name() {
			// A Box labelled "box" that holds a Box with no inner gives "box(box())".
			return label + "(" + (inner == null ? "" : inner.name()) + ")";
		}

		public void setInner(Named inner) {
			this.inner = inner;
		}

		public void open() throws IOException {
			throw new IOException(label);
		}
	}

	@SuppressWarnings("unchecked")
	private static void spec(String text) {
		// The cast requires the text's top level to be a map.
		ProxyFactory.setSpec((Map<String, Object>) MapListDeserializer.deserialize(text));
	}

	private static String name(String id) {
		// The created object is cast to Named, so the spec's class must implement that interface.
		return ((Named) ProxyFactory.createInstance(id)).name();
	}

	@Before
	public void setUp() {
		// The factory's specs are held statically from one test to the next, so they are cleared
		// before "box" is registered.
		ProxyFactory.clearSpecs();
		spec("{ id = box, class = " + BOX + " }");
	}

	@Test
	public void constructsWithArgumentsByClassNameAndByRef() {
		// Outer's constructor argument of type Named is resolved by ref:inner. Inner is registered
		// only on the next line, so the ref is looked up when the object is created, not when the
		// spec is registered.
		spec("{ id = outer, class = " + BOX + ", constructor = [ { class = " + NAMED + ", impl = ref:inner } ] }");
		spec("{ id = inner, class = " + BOX + ", constructor = [ { class = " + NAMED + ", impl = " + BOX + " } ] }");
		// Outer wraps inner, and inner wraps a Box made by class name: "box(box(box()))".
		assertEquals("box(box(box()))", name("outer"));
	}

	@Test
	public void createsByAStaticFactoryThenCallsInitMethodsWithArguments() {
		// The static create() sets the label to "made", then setInner receives the object with id
		// box, giving "made(box())".
		spec("{ id = made, class = " + BOX + ", factory = { class = " + BOX + ", method = create },"
				+ " init = [ { method = setInner, arguments = [ { class = " + NAMED + ", impl = ref:box } ] } ] }");
		assertEquals("made(box())", name("made"));
	}

	@Test
	public void givesOneInstanceInTheGlobalScopeOnly() {
		spec("{ id = global, class = " + BOX + ", scope = global }");
		// With scope global, every call returns the same instance; box has no scope, so each call
		// gives a new one.
		assertSame(ProxyFactory.createInstance("global"), ProxyFactory.createInstance("global"));
		assertNotSame(ProxyFactory.createInstance("box"), ProxyFactory.createInstance("box"));
	}

	@Test
	public void refusesAnIdThatIsNotRegistered() {
		try {
			ProxyFactory.createInstance("nothing");
			fail();
		} catch (RuntimeException e) {
			assertEquals("CYLELIN-ERROR: ID [nothing] is not registered.", e.getMessage());
		}
	}

	@Test
	public void throwsTheExceptionThatTheMethodDeclares() {
		try {
			((Named) ProxyFactory.createInstance("box")).open();
			fail();
		} catch (IOException e) {
			assertEquals("box", e.getMessage());
		}
	}

	@Test
	public void readsSpecsFromAFileAndFromAResource() throws IOException {
		File file = write("{ id = fromFile, class = " + BOX + " }");
		// setSpec with a path reads a spec file, while setSpecFromResource reads from the
		// classpath.
		ProxyFactory.setSpec(file.getPath());
		assertEquals("box()", name("fromFile"));

		ProxyFactory.setSpecFromResource("example/plain.spec");
		assertEquals("Hello, you", ((Greeter) ProxyFactory.createInstance("plain")).greet("you"));
	}

	@Test
	public void refusesASpecFileThatIsNotAMap() throws IOException {
		try {
			// A spec file whose top level is a list is refused with a RuntimeException whose cause
			// is an IOException.
			ProxyFactory.setSpec(write("[ { id = list, class = " + BOX + " } ]").getPath());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	private File write(String text) throws IOException {
		// TemporaryFolder deletes the file after each test.
		File file = folder.newFile();
		try (Writer writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}
}
