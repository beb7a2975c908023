/*
 * Builds AnnotationSet values from annotation arrays, reassigning the set returned by each add.
 * Any annotation the config marks as a bundle is expanded into the annotations on its own type,
 * recursively, skipping Target and Retention. collectAnnotations adds to a given set,
 * buildAnnotations starts from the empty set, and collectInheritedAnnotations adds only what the
 * set lacks, so existing entries are kept.
 */
package reflect.meta;

import config.Config;

import model.Item;

import com.fasterxml.jackson.databind.util.ClassUtil;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * Base class with helpers that collect annotations together with their meta-annotations.
 */
public abstract class AnnotationCollector
{
	public static final Item[] emptyItems = new Item[0];

	public static final Annotation[] emptyAnnotations = new Annotation[0];

	/*
	/**********************************************************
	/* Configuration
	/**********************************************************
	 */

	public final Config config;

	/*
	/**********************************************************
	/* Construction
	/**********************************************************
	 */

	public AnnotationCollector(Config config) {
		this.config = config;
	}

	/*
	/**********************************************************
	/* Helper methods
	/**********************************************************
	 */

	/**
	 * @return Annotation map constructed
	 */
	public final AnnotationSet collectAnnotations(AnnotationSet base, Annotation[] anns)
	{
		final int len = anns.length;

		for (int i = 0; i < len; ++i)
		{
			final Annotation ann = anns[i];
			base = base.add(ann);

			// Only annotations the config marks as bundles are expanded; the rest are added as
			// they are.
			if (config.isAnnotationBundle(ann)) {
				base = addMetaAnnotations(base, ann);
			}
		}
		return base;
	}

	public final AnnotationSet buildAnnotations(Annotation[] anns)
	{
		// Same loop as collectAnnotations, starting from the shared empty set.
		AnnotationSet base = EmptyAnnotationSet.INSTANCE;
		final int len = anns.length;

		for (int i = 0; i < len; ++i)
		{
			final Annotation ann = anns[i];
			base = base.add(ann);

			if (config.isAnnotationBundle(ann)) {
				base = addMetaAnnotations(base, ann);
			}
		}
		return base;
	}

	public final AnnotationSet collectInheritedAnnotations(AnnotationSet base, Annotation[] anns)
	{
		final int len = anns.length;

		for (int i = 0; i < len; ++i)
		{
			final Annotation ann = anns[i];

			// Annotations already in the set are skipped, so they are not replaced and their
			// bundles are not expanded again.
			if (!base.contains(ann))
			{
				base = base.add(ann);

				if (config.isAnnotationBundle(ann))
				{
					for (Annotation metaAnn : ClassUtil.findClassAnnotations(ann.annotationType()))
					{
						// Target and Retention meta-annotations are skipped
						if (metaAnn instanceof Target) continue;
						if (metaAnn instanceof Retention) continue;

						if (!base.contains(metaAnn))
						{
							base = base.add(metaAnn);

							if (config.isAnnotationBundle(metaAnn)) {
								base = addMetaAnnotations(base, metaAnn);
							}
						}
					}
				}
			}
		}
		return base;
	}

	public final AnnotationSet addMetaAnnotations(AnnotationSet base, Annotation ann)
	{
		for (Annotation metaAnn : ClassUtil.findClassAnnotations(ann.annotationType()))
		{
			// Target and Retention meta-annotations are skipped
			if (metaAnn instanceof Target) continue;
			if (metaAnn instanceof Retention) continue;

			// Bundles recurse only when new, which stops the recursion when bundles refer to each
			// other.
			if (config.isAnnotationBundle(metaAnn))
			{
				if (!base.contains(metaAnn)) { // already present bundles are not expanded again
					base = addMetaAnnotations(base.add(metaAnn), metaAnn);
				}
			}
			else {
				// Plain meta-annotations are added whether or not they are already present.
				base = base.add(metaAnn);
			}
		}
		return base;
	}
}
