/*
 * Keeps annotations keyed by their annotation type in a LinkedHashMap. Iteration follows first
 * insertion, and a later add of the same type replaces the value but keeps its position.
 */
package reflect.meta;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;

/** Annotations, at most one of each annotation type (a later one replaces an earlier one). */
public class AnnotationSet
{
	public final LinkedHashMap<Class<? extends Annotation>, Annotation> annotations = new LinkedHashMap<>();

	/** @return the set holding ann as well */
	public AnnotationSet add(Annotation ann) {
		// Keyed by annotationType, not by the annotation object, so two annotations of one type
		// with different values still collapse into one.
		annotations.put(ann.annotationType(), ann);
		return this;
	}

	/** Whether an annotation of ann's type is held. */
	public boolean contains(Annotation ann) {
		return annotations.containsKey(ann.annotationType());
	}
}
