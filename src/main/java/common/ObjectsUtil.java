package common;

import java.util.Objects;

public final class ObjectsUtil
{
	/** Whether a and b are both null or equal. */
	public static boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
