/*
 * Builds objects from registered specifications, which are maps keyed by id. Each spec can name a
 * class, a static factory, constructor arguments, particles, init calls and a scope.
 * createInstances looks up the spec and builds the base object, through either a static
 * no-argument factory method or a constructor whose arguments are created in turn. It wraps that
 * object in a JDK dynamic proxy whose handler is a ProxySkin holding the configured particles,
 * then runs the init calls on the proxy. All registries live in one lazily created instance, so
 * specs must be registered before an id is created. Specs with scope "global" have their first
 * base/proxy pair cached and returned again.
 */
package cylelin.core;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cylelin.particle.AlgorithmParticle;
import cylelin.util.ExceptionHelper;
import cylelin.util.IOHelper;
import cylelin.util.MapListDeserializer;
import cylelin.util.ReflectionHelper;

/**
 * A proxy-factory create an object belonging to an interface and make it to be a proxied object.
 * Configure parameter <code>proxy</code> in <code>HashMap</code> object to create an proxied object.
 * Write <code>proxy</code> to retrieve proxy instance in a proxy base class.
 *
 */
public class ProxyFactory {
	/**
	 * Several keys share the text "class" or "method" because each is read from a different nested
	 * map: the spec itself, or its factory, constructor, particle or init entries.
	 */
	private static final String SPEC_ID = "id";
	private static final String SPEC_CLASS = "class";
	private static final String SPEC_SCOPE = "scope";
	private static final String SPEC_FACTORY = "factory";
	private static final String SPEC_FACTORY_CLASS = "class";
	private static final String SPEC_FACTORY_METHOD = "method";
	private static final String SPEC_CONSTRUCTOR = "constructor";
	private static final String SPEC_CONSTRUCTOR_CLASS = "class";
	private static final String SPEC_CONSTRUCTOR_IMPL = "impl";
	private static final String SPEC_PARTICLE = "particle";
	private static final String SPEC_PARTICLE_CLASS = "class";
	private static final String SPEC_INIT = "init";
	private static final String SPEC_INIT_METHOD = "method";
	private static final String SPEC_INIT_ARGUMENTS = "arguments";
	private static final String SPEC_INIT_ARGUMENTS_CLASS = "class";
	private static final String SPEC_INIT_ARGUMENTS_IMPL = "impl";
	/**
	 * An argument value of the form "ref:someId" names another registered spec instead of a class
	 * to instantiate.
	 */
	private static final String SPEC_ATTR_SEP = ":";
	private static final String SPEC_ATTR_REF = "ref";

	/* ---------- static singleton area --------- */
	private static ProxyFactory factory;

	/**
	 * Maps each id to its raw spec map; registering a second spec under the same id replaces the
	 * first.
	 */
	private Map<String, Map<String, Object>> specRegistry = new HashMap<String, Map<String, Object>>();

	// <ID, [base-instance, proxy-instance]>
	private Map<String, Object[]> objectRegistry = new HashMap<String, Object[]>();

	/**
	 * Created on first call and reused by every static method, so all specs and cached objects
	 * share this one instance.
	 */
	public static ProxyFactory getFactory() {
		factory = factory == null ? new ProxyFactory() : factory;
		return factory;
	}
	
	/**
	 * Drops both the specs and the cached global instances; creating any id afterwards fails until
	 * its spec is registered again.
	 */
	public static void clearSpecs() {
		getFactory().clearInstanceSpecs();
	}
	
	private ProxyFactory() {

	}
	
	private void clearInstanceSpecs() {
		specRegistry.clear();
		objectRegistry.clear();
	}

	// ---------- factory api area ----------
	/**
	 * Set an instance configuration read from a resource.
	 * Such an Map is retrieved from the resource by <code>MapListDeserializer</code>.
	 * @param jarPath
	 */
	public static void setSpecFromResource(String jarPath) {
		// The path is read as a resource rather than a file; a null deserialization result is
		// ignored, so nothing is registered.
		try {
			InputStream inputStream = IOHelper.getResouceInputStream(jarPath);
			Map<String, Object> spec;
			if((spec = MapListDeserializer
					.deserializeMapFromTextFile(inputStream)) == null) {
				return;
			}
			setSpec(spec);
		} catch (Exception e) {
			throw ExceptionHelper.wrapException(e);
		}
	}
	
	public static void setSpec(String specPath) {
		try {
			File specFile = new File(specPath);
			Map<String, Object> spec = null;
			if ((spec = MapListDeserializer
					.deserializeMapFromTextFile(specFile)) == null) {
				return;
			}
			setSpec(spec);
		} catch (Exception e) {
			throw ExceptionHelper.wrapException(e);
		}
	}

	/**
	 * The spec must carry an "id" entry; the map is stored under that id as given.
	 */
	public static void setSpec(Map<String, Object> spec) {
		String id = IOHelper.getStringOrDie(spec, SPEC_ID,
				"ID is not defined.");
		ProxyFactory factory = getFactory();
		factory.specRegistry.put(id, spec);
	}
	
	public static Object createInstance(String id) {
		// Index 1 is the proxy; index 0, the unwrapped base, is dropped.
		return createInstances(id)[1];
	}
	
	/**
	 * Create an instance by id registered in the factory;
	 * in the sequence: get instance configuration; create the base-object;
	 * weave the proxy-skin; invoke initialization methods.
	 * @param id 
	 * @return the base-object and the proxied object.
	 */
	public static Object[] createInstances(String id) {
		// Only a stored two-element pair counts as a cache hit; otherwise the object is built
		// anew.
		if(isGlobalScope(id)) {
			Object[] objs = getFactory().objectRegistry.get(id);
			if(objs != null && objs.length == 2)
				return objs;
		}
		Map<String, Object> spec = getInstanceSpec(id);
		Object base = createBaseInstance(spec);
		// The proxy is built before the init calls so that those calls pass through the particles.
		Object proxy = weaveProxySkin(spec, base);
		invokeInstanceMethods(proxy, spec);
		// The pair is stored only if the id has no entry yet, so an entry already made for this id
		// during the build is kept, even though this call returns its own new pair.
		if(isGlobalScope(id))
			if(getFactory().objectRegistry.get(id) == null) 
				getFactory().objectRegistry.put(id,
					new Object[]{base,  proxy});
		return new Object[]{base,  proxy};
	}

	/**
	 * Specification retrieval function; for accessing the correlation in specification.
	 * @param id
	 * @return
	 */
	protected static Map<String, Object> getInstanceSpec(String id) {
		// A null id is rejected before any registry lookup.
		if (id == null) {
			throw ExceptionHelper.wrapException("ID is null.");
		}
		Map<String, Object> spec = IOHelper.getValueOrDie(
				IOHelper.castOrDie(getFactory().specRegistry,""), id,
				String.format("ID [%s] is not registered.", id));
		if(spec==null) throw ExceptionHelper.wrapException(
				String.format("ID [%s] is not registered.", id));
		return spec;
	}

	/**
	 * Create an instance without weaving-skin / any other instance-methods.
	 * @param spec configuration
	 * @return an instance
	 */
	protected static Object createBaseInstance(Map<String, Object> spec) {
		// The class name is resolved even when a factory is configured, so it must load, but then
		// only the factory's result is returned.
		Class<?> clazz = IOHelper.getClassOrDie(IOHelper.getStringOrDie(spec,
				ProxyFactory.SPEC_CLASS, "'class' property is invalid."),
				"'class' property is invalid.");
		if (spec.containsKey(SPEC_FACTORY)) {
			return createBaseInstanceWithFactory(spec);
		} else {
			return createBaseInstanceWithConstructor(clazz, spec);
		}
	}

	protected static Object createBaseInstanceWithFactory(
			Map<String, Object> classSpec) {
		Map<String, Object> factory = IOHelper.getValueOrDie(classSpec,
				SPEC_FACTORY, "'factory' property is invalid.");
		// The factory method is looked up and called with empty type and value lists, that is,
		// with no arguments.
		return ReflectionHelper.invokeStaticMethod(IOHelper.getClassOrDie(
				IOHelper.getStringOrDie(factory, SPEC_FACTORY_CLASS,
						"'factory'->'class' property is invalid."),
				"'factory'->'class' property is invalid."), IOHelper
				.getStringOrDie(factory, SPEC_FACTORY_METHOD,
						"'factory'->'method' property is invalid."),
				new ArrayList<Class<?>>(), new ArrayList<Object>());
	}

	protected static Object createBaseInstanceWithConstructor(Class<?> clazz,
			Map<String, Object> classSpec) {
		// Entry order gives the constructor's parameter order: each entry supplies the declared
		// parameter type under "class" and the argument under "impl".
		List<Map<String, Object>> constructorList = IOHelper.getMapListOrNew(classSpec,
				SPEC_CONSTRUCTOR);
		List<Class<?>> types = new ArrayList<Class<?>>();
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> constructor : constructorList) {
			types.add(IOHelper.getClassOrDie(
					IOHelper.getStringOrDie(constructor, SPEC_CONSTRUCTOR_CLASS,
							"'constructor'->'class' property is invalid."),
					"'constructor'->'class' property is invalid."));
			String id = IOHelper.getStringOrDie(constructor,
					SPEC_CONSTRUCTOR_IMPL,
					"'constructor'->'impl' property is invalid.");
			Object arg = null;
			try {
				// For example, "ref:db" builds the registered spec "db" through createInstance,
				// while "java.util.ArrayList" is instantiated directly.
				arg = resolveAndCreateInstance(id);
			} catch (Exception e) {
				throw ExceptionHelper.wrapException(
						"'impl'->'impl' property is invalid.", e);
			}
			values.add(arg);
		}
		return ReflectionHelper.newInstanceWithConstructorOrDie(clazz,
				types, values);
	}

	@SuppressWarnings("unchecked")
	private static Object weaveProxySkin(Map<String, Object> objSpec, Object base) {
		if (base == null) {
			throw ExceptionHelper.wrapException(
					"fail to weave particles because base instance is null.");
		}
		// Each added particle becomes the new head of the chain, so the particle listed last is
		// the first to see a call.
		ProxySkin proxySkin = new ProxySkin(base);
		for (Map<String, Object> particleSpec : IOHelper.getMapListOrNew(objSpec,
				SPEC_PARTICLE)) {
			String className = IOHelper.getStringOrDie(particleSpec, SPEC_PARTICLE_CLASS,
					"'particle'->'class' property is invalid.");
			AlgorithmParticle particle = null;
			try {
				// The particle class needs an accessible no-argument constructor and must extend
				// AlgorithmParticle; any failure, including a bad cast, is reported as an invalid
				// class.
				particle = (AlgorithmParticle) Class.forName(className)
						.newInstance();
			} catch (Exception e) {
				throw ExceptionHelper.wrapException("'particle'->'class' property is invalid.", e);
			}
			particle.setSpec(particleSpec);
			proxySkin.addParticle(particle);
		}

		try {
			// getInterfaces returns only the interfaces declared directly by the base class, so
			// callers can cast the proxy only to those.
			return Proxy.newProxyInstance(base.getClass().getClassLoader(),
					base.getClass().getInterfaces(), proxySkin);
		} catch (Exception e) {
			throw ExceptionHelper.wrapException(
					"fail to initialize proxy-skin.", e);
		}
	}

	/**
	 * Invoke initial methods in the configuration file.
	 * 
	 * @param base
	 * @param spec
	 */
	@SuppressWarnings("unchecked")
	protected static void invokeInstanceMethods(Object base, Map<String, Object> spec) {
		// The object passed in here is the proxy from createInstances, despite the parameter name.
		if (base == null) {
			throw ExceptionHelper.wrapException(
					"fail to call initial methods because base instance is null.");
		}
		List<Map<String, Object>> initSpecs = IOHelper.getMapListOrNew(spec,
				SPEC_INIT);
		// Init calls run in the order they are listed, and any failure stops the rest.
		for (Map<String, Object> initSpec : initSpecs) {
			invokeInstanceOneMethod(initSpec, base);
		}
	}

	@SuppressWarnings("unchecked")
	private static void invokeInstanceOneMethod(Map<String, Object> initSpec,
			Object obj) {
		String methodName = IOHelper.getStringOrDie(initSpec,
				SPEC_INIT_METHOD, "'init'->'method' property is invalid.");
		List<Map<String, Object>> argSpecs = IOHelper.getMapListOrNew(initSpec,
				SPEC_INIT_ARGUMENTS);
		List<Class<?>> types = new ArrayList<Class<?>>();
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> argSpec : argSpecs) {
			//argSpec is class information of an argument
			String className = IOHelper.getStringOrDie(argSpec, SPEC_INIT_ARGUMENTS_CLASS,
					"'init'->'arguments'->'class' property is invalid.");
			try {
				// The declared type is loaded apart from the argument itself, so a parameter may
				// be an interface while "impl" names a concrete class.
				types.add(Class.forName(className));
			} catch (Exception e) {
				throw ExceptionHelper.wrapException(
						String.format(
								"'init'->'arguments'->'class' [%s] is invalid.",
								className), e);
			}
			//argSpec is an object information, by which an object is set into the argument
			String id = IOHelper.getStringOrDie(argSpec,
					SPEC_INIT_ARGUMENTS_IMPL,
					"'init'->'arguments'->'impl' property is invalid.");
			try {
				values.add(resolveAndCreateInstance(id));
			} catch (Exception e) {
				throw ExceptionHelper.wrapException(
						String.format(
								"'init'->'arguments'->'impl' [%s] is invalid.",
								id), e);
			}
		}
		// The method is matched by name and the declared types, not by the runtime classes of the
		// values.
		ReflectionHelper.invokeObjectMethod(obj, methodName, types, values);
	}

	private static Object resolveAndCreateInstance(String value)
			throws Exception {
		Object obj = null;
		// Only the second piece after splitting on ":" is used; "ref:a:b" resolves to id "a".
		if (value.startsWith(SPEC_ATTR_REF + SPEC_ATTR_SEP)) {
			obj = createInstance(value.split(SPEC_ATTR_SEP)[1]);
		} else {
			// Non-reference values need a public no-argument constructor.
			obj = Class.forName(value).newInstance();
		}
		return obj;
	}


	/**
	 * judging whether a scope value of a specification is global;
	 * such an instance would be non-synchronized in creating.
	 * @param id
	 * @return
	 */
	private static boolean isGlobalScope(String id) {
		try {
			// An unregistered id or a missing scope entry throws inside the try and counts as not
			// global; any scope whose string form is "global" counts.
			return getFactory().specRegistry.get(id)
					.get(SPEC_SCOPE).toString()
					.equals("global");
		} catch(Exception e){
			return false;
		}

	}
}
