package cylelin.example;

/**
 * The launcher's example: <code>SimpleLauncherImpl</code> starts <code>launch</code> by <code>cylelin.config</code>.
 *
 */
public interface Greeter {
	/**
	 * The launcher calls this with the command-line arguments.
	 */
	void launch(String[] args);

	String greet(String name);
}
