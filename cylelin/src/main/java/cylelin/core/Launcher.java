package cylelin.core;

/**
 * Launches an application that can be constructed by the proxy-factory;
 *
 */
public interface Launcher {
	/**
	 * Composes launching task; 
	 * (1) initializing; (2) loading-config; (3) processing-config; (4) invoking-target.
	 * @param args
	 */
	void run(String[] args);

	/**
	 * Initializes launcher.
	 */
	void init();

	/**
	 * Loads configuration for launching.
	 */
	Object loadConfig();

	/**
	 * Module to process by configuration.
	 * @param config
	 */
	void processConfig(Object config);

	/**
	 * create proxy root-object by ID in configuration then invoke launching-method.
	 * @param config
	 * @param args
	 */
	void invokeTarget(Object config, String[] args);
}
