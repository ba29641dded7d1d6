package cylelin.core;

import java.util.List;
import java.util.Map;

import cylelin.util.AlgorithmHelper;
import cylelin.util.ExceptionHelper;
import cylelin.util.IOHelper;
import cylelin.util.MapListDeserializer;
import cylelin.util.ReflectionHelper;

/**
 * This launcher is a simple implementation of a launcher. 
 * It can activate an application in the sequence: 
 * (1) specifying configuration-path; (2) loading configuration;
 * (3) registering specifications of instances; (4) create instance.
 *
 */
public class SimpleLauncherImpl implements Launcher {
	/**
	 * System property that overrides the configuration path. Without it, "cylelin.config" is
	 * looked up as a resource.
	 */
	protected static final String CONFIG_ID = "mikanframeworkconfig";
	protected static final String CONFIG_FILENAME = "cylelin.config";
	protected static final String CONFIG_DEF_INCLUDE = "include";
	protected static final String CONFIG_DEF_LAUNCH_ID = "launchId";
	protected static final String CONFIG_DEF_LAUNCH_METHOD = "launchMethod";
	protected static final String PROXY_FIELD = "proxy";
	protected SimpleLauncherImpl proxy;

	/**
	 * location of the configuration file.
	 */
	protected String configPath;

	/**
	 * Entry-point of Prirovex-Launcher.
	 * @param args
	 */
	public static void main(String[] args) {
		SimpleLauncherImpl launcher = new SimpleLauncherImpl();
		// Pointing proxy at itself lets run() work unwoven.
		launcher.proxy = launcher;
		launcher.run(args);
	}

	/**
	 * Invoked by static method (main) and methods in <code>Launcher</code>:
	 * init() -> loadConfig() -> processConfig() -> invokeTarget();
	 */
	public void run(String[] args) {
		// Each step goes through proxy, so woven or overridden steps take effect.
		proxy.init();
		Object config = proxy.loadConfig();
		proxy.processConfig(config);
		proxy.invokeTarget(config, args);
	}

	@Override
	/**
	 * preparing the inner recourses of this launcher.
	 */
	public void init() {
		//determining the configuration path
		configPath = System.getProperty(CONFIG_ID) != null ? System
				.getProperty(CONFIG_ID) : CONFIG_FILENAME;

				
	}

	/**
	 * loading all of information in the configuration.
	 */
	@Override
	public Object loadConfig() {
		Object config = null;
		try {
			//configuration specification is after all text-format
			config = MapListDeserializer
					.deserializeMapFromTextFile(IOHelper.getResouceInputStream(configPath));
		} catch (Exception e) {
			throw ExceptionHelper.wrapException(e);
		}
		return config;
	}

	/**
	 * making preparations for the proxy factory's creating.
	 * <p>These preparations include constructing the instance specification.
	 */
	@Override
	public void processConfig(Object config) {
		//seek path of <code>include</code> definition and construct instance specifications
		List<String> include = IOHelper
				.getValueOrDie(IOHelper.castOrDie(config,""), CONFIG_DEF_INCLUDE,
						"");
		try {
			// The configuration must be visible to the system class loader as a resource.
			String configRoot = ClassLoader.getSystemClassLoader()
					.getResource(configPath).toString();
			// Strips the config name, e.g. "file:/app/classes/cylelin.config" becomes
			// "file:/app/classes/".
			configRoot = configRoot.substring(0, configRoot.length()
					- configPath.length());//strips the config file name; a "jar:" prefix is kept
			final boolean isInJar = configRoot.startsWith("jar:file:");
			List<String> fullSpecPathList = AlgorithmHelper.selectMatchedList(
					IOHelper.getFilePathList(configRoot), include, 
					isInJar ? "" : configRoot.substring("file:".length()));
			for (String specPath : fullSpecPathList) {
				if(isInJar) {
					ProxyFactory.setSpecFromResource(specPath);
				} else {
					ProxyFactory.setSpec(specPath);
				}
			}
		} catch (Exception e) {
			throw ExceptionHelper.wrapException(e);
		}
	}

	/**
	 * invoking a launching function.
	 */
	public void invokeTarget(Object config, String[] args) {
		Map<String, Object> launchConfig = IOHelper
				.castOrDie(config, "");
		String id = IOHelper.getStringOrDie(launchConfig,
				CONFIG_DEF_LAUNCH_ID, "");
		String method = IOHelper.getStringOrDie(launchConfig,
				CONFIG_DEF_LAUNCH_METHOD, "");
		//create the launch target
		Object[] objects = ProxyFactory.createInstances(id);
		try {
			Object baseObj = objects[0];
			Object proxyObj = objects[1];
			//inject the proxied object into the base object's proxy field
			ReflectionHelper.injectObjectToField(baseObj, PROXY_FIELD, proxyObj, true);
			// getMethod on the proxy class sees only the interface methods and Object's, so the
			// launch method must be public on an interface and take String[].
			proxyObj.getClass().getMethod(method,
					new Class<?>[] { String[].class }).invoke(proxyObj,
					new Object[] { args });
		} catch(Exception e) {
			throw ExceptionHelper.wrapException(e);
		}
	}

}
