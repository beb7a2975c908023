/*
 * Declares one step: resolving a class before its bindings are read.
 */
package context;

/** Resolves classes (their type parameters and supertypes) before bindings are read. */
public interface ResolverContext
{
	void resolveClass(Class cls);
}
