/*
 * Finds Throwable's public addSuppressed(Throwable) once, when the class loads, through reflection
 * and stores it in ADD_SUPPRESSED, which stays null if no match is found.
 */
package reflect.throwable;

import java.lang.reflect.Method;

public abstract class SuppressionMethods
{
	public static final Method ADD_SUPPRESSED;

	static {
		Method[] methods = Throwable.class.getMethods();

		// find addSuppressed(Throwable)
		Method found = null;
		for (Method method : methods) {
			if (method.getName().equals("addSuppressed")) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				Class<?> singleType = parameterTypes.length == 1 ? parameterTypes[0] : null;
				if (Throwable.class.equals(singleType)) {
					found = method;
					break;
				}
			}
		}
		ADD_SUPPRESSED = found;

		// getSuppressed is looked up as well, but the result is not kept
		int i = 0;
		while (i < methods.length && !methods[i].getName().equals("getSuppressed")) {
			i++;
		}
	}
}
