/*
 * Gives access to configured bundles by annotation class and to the Config behind them.
 */
package context;

import config.Config;
import values.Bundle;

public interface ConfigContext
{
	/** @return the bundle configured for annoClass, or null */
	Bundle getBundle(Class annoClass);

	Config getConfig();
}
