/*
 * Runs SimpleLauncherImpl.main with System.out redirected into a buffer. The first run uses the
 * default config and its greetings end in "!"; the second names example/plain.config through the
 * CONFIG_ID system property and its greetings have no "!". tearDown restores System.out and clears
 * the property so later tests get the default config.
 */
package cylelin.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimpleLauncherImplTest {
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		ProxyFactory.clearSpecs();
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		System.clearProperty(SimpleLauncherImpl.CONFIG_ID);
	}

	@Test
	public void launchesTheExampleOfTheConfigWithTheArguments() {
		SimpleLauncherImpl.main(new String[] { "World", "Shizuoka" });
		assertEquals(String.format("Hello, World!%nHello, Shizuoka!%n"), printed.toString());

		// Resetting leaves only the second run's output for the next assertion.
		printed.reset();
		System.setProperty(SimpleLauncherImpl.CONFIG_ID, "example/plain.config");
		SimpleLauncherImpl.main(new String[] { "World" });
		assertEquals(String.format("Hello, World%n"), printed.toString());
	}
}
