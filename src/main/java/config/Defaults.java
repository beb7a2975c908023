/*
 * Stands for the defaults of an annotated element. DEFAULT is the shared instance for elements
 * that set none.
 */
package config;

/** Defaults an annotated element applies; DEFAULT where none were given. */
public class Defaults
{
	public static final Defaults DEFAULT = new Defaults();
}
