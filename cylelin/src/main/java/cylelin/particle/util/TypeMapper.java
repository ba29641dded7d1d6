/*
 * Contract for converting a value to a given target class.
 */
package cylelin.particle.util;

public interface TypeMapper {

	Object forceCast(Class<?> clazz, Object param) throws Exception;
}
