package api.scope;

import com.google.android.gms.common.api.Api;
import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * Options without any set values.
 */
public final class OptionsKey
	implements Api.ApiOptions
{
	/** Shared instance. */
	public static final OptionsKey INSTANCE = new OptionsKey();

	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		// Any OptionsKey equals any other, because none holds a value.
		if (!(obj instanceof OptionsKey)) return false;
		// every compared value is unset, so each check compares nulls
		return Objects.equal(null, null)
			&& Objects.equal(null, null)
			&& Objects.equal(null, null)
			&& Objects.equal(null, null)
			&& Objects.equal(null, null);
	}

	@Override
	public int hashCode() {
		// The hash is the same constant for every instance, consistent with equals.
		return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
	}
}
