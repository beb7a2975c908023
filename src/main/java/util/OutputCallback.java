/*
 * Single-method callback through which work hands back its result; SampleExtractor uses it with
 * SubtitleResult.
 */
package util;

/** Receives what a piece of work produced. */
public interface OutputCallback<T>
{
	void onResult(T result);
}
