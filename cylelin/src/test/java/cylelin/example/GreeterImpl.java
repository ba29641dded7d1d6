package cylelin.example;

/**
 * Greets each name of the arguments through its proxy, so that the particles of its spec work on <code>greet</code>.
 *
 */
public class GreeterImpl implements Greeter {
	/**
	 * set by the launcher.
	 */
	protected Greeter proxy;

	public void launch(String[] args) {
		for (String name : args) {
			// The call goes through proxy rather than this, so the spec's particles apply to
			// greet. A direct call would skip them.
			System.out.println(proxy.greet(name));
		}
	}

	public String greet(String name) {
		return "Hello, " + name;
	}

	/**
	 * the return-trap of <code>greet</code> in <code>example/greeter.spec</code>.
	 */
	public static String exclaim(String greeting) {
		return greeting + "!";
	}
}
