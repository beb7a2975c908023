package api.scope;

import client.ClientBuilder;

import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes
{
	public static final ClientBuilder SCOPE_OPTIONS = new ClientBuilder(4);

	// the scopes are created here but not kept
	static {
		// This static block runs once, when the class is first initialized.
		new Scope("profile");
		new Scope("email");
	}
}
