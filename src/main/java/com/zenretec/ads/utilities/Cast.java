package com.zenretec.ads.utilities;

/**
 * Null-tolerant casting helpers that return null instead of throwing ClassCastException.
 */
public class Cast {

	/**
	 * Converts an object to the specified class type. If the object is null, then null is returned. If failed to
	 * convert an object to specified class type, then an assertion is thrown.
	 * 
	 * @param object
	 *            the object to convert.
	 * @param clazz
	 *            the Class object to convert to.
	 * @return the converted object
	 */
	public static <T> T tryStrictCast(Object object, Class<T> clazz) {
		T result = null;
		if (object != null) {
			result = tryCast(object, clazz);
			// Reached only with a non-null object, so a failed assertion means a type mismatch,
			// never a null input.
			Debug.assertion(result != null, "Can't cast from '%s' to '%s'", object.getClass(), clazz);
		}
		return result;
	}

	/**
	 * Converts an object to the specified class type. If failed to convert an object to specified class type, then the
	 * null is returned.
	 * 
	 * @param object
	 *            the object to convert.
	 * @param clazz
	 *            the Class object to convert to.
	 * @return the converted object or a null if object is null or doesn't have the specified class type.
	 */
	public static <T> T tryCast(Object object, Class<T> clazz) {
		T result = null;
		// isInstance is false for null, so the null check only makes the rule explicit; cast
		// cannot throw after it.
		if ((object != null) && clazz.isInstance(object)) {
			result = clazz.cast(object);
		}
		return result;
	}
}
