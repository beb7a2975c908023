/*
 * Supplies the configuration that Annotated elements consult. It decides which annotations count
 * as bundles and what a mix-in contributes.
 */
package config;

import reflect.meta.MixinType;
import values.Bindings;
import values.Bundle;

import java.lang.annotation.Annotation;

/** Tells which annotations are bundles and what mix-ins bring. */
public interface Config
{
	/** Whether ann stands for its meta-annotations. */
	boolean isAnnotationBundle(Annotation ann);

	/** @return the mix-in's bundle, or null */
	Bundle findMixinBundle(MixinType mixin);

	/**
	 * The bindings the mix-in supplies, looked up from its MixinType.
	 */
	Bindings getMixinBindings(MixinType mixin);
}
