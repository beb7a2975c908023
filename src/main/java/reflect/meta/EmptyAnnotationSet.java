/*
 * Provides the empty AnnotationSet that can be shared. Its add returns a fresh set instead of
 * changing itself.
 */
package reflect.meta;

import java.lang.annotation.Annotation;

/** The shared empty set: adding to it gives a new set, so it stays empty. */
public final class EmptyAnnotationSet extends AnnotationSet
{
	public static final EmptyAnnotationSet INSTANCE = new EmptyAnnotationSet();

	@Override
	public AnnotationSet add(Annotation ann) {
		// A new set is returned, so callers must use the return value of add and not assume the
		// receiver changed.
		return new AnnotationSet().add(ann);
	}
}
