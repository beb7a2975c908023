/*
 * Lookup key for a method or constructor built from its name and parameter types; constructors use
 * an empty name, so two constructors with the same types give equal keys.
 */
package reflect.meta;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class SignatureKey
{
	public static final Class<?>[] EMPTY_TYPES = new Class<?>[0];

	public final String name;

	public final Class<?>[] parameterTypes;

	public SignatureKey(Method m) {
		this(m.getName(), m.getParameterTypes());
	}

	public SignatureKey(Constructor<?> ctor) {
		this("", ctor.getParameterTypes());
	}

	public SignatureKey(String name, Class<?>[] paramTypes)
	{
		this.name = name;
		// A null array becomes EMPTY_TYPES, so null and an empty array give equal keys.
		parameterTypes = (paramTypes == null) ? EMPTY_TYPES : paramTypes;
	}

	@Override
	public final boolean equals(Object other)
	{
		if (other == this) return true;
		if (other == null) return false;

		// Only equal to the exact same type, not super/sub types.
		if (other.getClass() == SignatureKey.class)
		{
			final SignatureKey key = (SignatureKey) other;

			if (!name.equals(key.name)) return false;

			final Class<?>[] thisParams = this.parameterTypes;
			final int length = thisParams.length;
			final Class<?>[] otherParams = key.parameterTypes;

			if (otherParams.length != length) return false;

			for (int i = 0; i < length; ++i)
			{
				// Parameter types are compared by identity, position by position.
				if (otherParams[i] != thisParams[i]) return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Name hash plus parameter count, so keys equal under equals always share a hash.
		return name.hashCode() + parameterTypes.length;
	}

	@Override
	public final String toString() {
		return name + "(" + parameterTypes.length + "-args)";
	}
}
