/*
 * Map keyed by annotationType, so a bundle holds at most one annotation of each type; merge builds
 * a new bundle and changes neither input.
 */
package values;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;

/** Annotations by annotation type. */
public final class Bundle
{
	public final LinkedHashMap<Class<? extends Annotation>, Annotation> annotations = new LinkedHashMap<>();

	public Bundle(Annotation... annotations) {
		// A later annotation of the same type replaces an earlier one.
		for (Annotation ann : annotations)
			this.annotations.put(ann.annotationType(), ann);
	}

	/** A new bundle with these annotations and those of other whose type this one lacks. */
	public Bundle merge(Bundle other) {
		Bundle merged = new Bundle();
		// other goes in first and this bundle's entries overwrite it, so this wins on shared
		// types; keys keep other's order and this bundle's extra types follow.
		merged.annotations.putAll(other.annotations);
		merged.annotations.putAll(annotations);
		return merged;
	}
}
