package cylelin.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import cylelin.particle.AlgorithmParticle;

/**
 * ProxySkin is for wrapping an object, into which method of which the user can weave behaviors.
 * Every particle carries a behavior such as performance-track / logging / resource-managing.
 * All of such particles constitute a link and implicitly invoke one another.
 *
 */
public class ProxySkin implements InvocationHandler {
	/**
	 * the base seed to be wrapped
	 */
	protected Object seed;

	/**
	 * the first particle in link of particles, which implicitly invokes one another
	 */
	protected AlgorithmParticle entryParticle;

	/**
	 * The chain starts with only the core particle, which calls the wrapped object.
	 */
	public ProxySkin(Object object) {
		seed = object;
		entryParticle = new CoreParticle();
		entryParticle.setNext(null);
		entryParticle.setSeed(object);
	}

	/**
	 * add an particle into the head of seed.
	 * @param particle
	 */
	public void addParticle(AlgorithmParticle particle) {
		// Prepends, so the particle added last runs first and the core particle always runs last.
		particle.setNext(entryParticle);
		particle.setSeed(seed);
		entryParticle = particle;
	}

	public Object invoke(Object proxyRef, Method method, Object[] args)
			throws Throwable {
		try {
			try {
				return entryParticle.invoke(proxyRef, method, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so the caller sees the target's own exception.
				throw e.getCause();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// A checked exception is rethrown only if the interface method declares a type it
			// fits. Anything else is wrapped in a RuntimeException. Errors pass through untouched.
			Class<?>[] exClsArr = method.getExceptionTypes();
			for (int i = 0; i < exClsArr.length; i++) {
				try {
					exClsArr[i].cast(e);
				} catch (ClassCastException e1) {
					continue;
				}
				throw e;
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * CoreParticle is the first particle in the link of particles; 
	 * it would invoke the destination method which has no destination to be invoked;
	 * by contrast, those other particles would invoke a next particle.
	 *
	 */
	private class CoreParticle extends AlgorithmParticle {
		public Object invoke(Object proxyRef, Method method, Object[] args)
				throws Throwable {
			// The interface Method is invoked directly on the seed, bypassing every particle.
			return method.invoke(seed, args);
		}
	}
}
