/*
 * Carries one user-defined text frame, its entry id fixed to "TXXX", with the domain, name and
 * value given by the caller.
 */
package id3;

import metadata.Entry;

/** A user defined text value: its name within a domain (e.g. "com.apple.iTunes"). */
public final class UserTextFrame extends Entry
{
	public final String domain;
	public final String name;
	public final String value;

	public UserTextFrame(String domain, String name, String value) {
		super("TXXX");
		this.domain = domain;
		this.name = name;
		this.value = value;
	}
}
