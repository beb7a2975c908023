/*
 * Holds only the kind passed to its constructor, which never changes.
 */
package client;

/** Builds the sign-in client of the given kind; sign-in itself cannot be had here. */
public final class ClientBuilder
{
	public final int kind;

	public ClientBuilder(int kind) {
		this.kind = kind;
	}
}
