package util;

import java.lang.annotation.Annotation;

public final class ClassUtil
{
	/** The annotations declared on the class itself (inherited ones left out). */
	public static Annotation[] findClassAnnotations(Class<?> cls) {
		return cls.getDeclaredAnnotations();
	}
}
