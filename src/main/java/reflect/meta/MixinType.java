/*
 * Gives a mix-in's raw class.
 */
package reflect.meta;

/** A mix-in: a type whose annotations are taken as if declared on the annotated element. */
public interface MixinType
{
	Class getRawType();
}
