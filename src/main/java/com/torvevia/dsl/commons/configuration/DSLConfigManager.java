/*
 * Lazily loads the runtime configuration into a DSLConfiguration and returns the cached object
 * until a refresh deadline passes, then loads it again. After each load the deadline is set from
 * the configured validity period, unless the nullify flag is true.
 */
package com.torvevia.dsl.commons.configuration;

import com.torvevia.dsl.commons.configuration.internal.DSLConfiguration;
import com.torvevia.dsl.commons.configuration.internal.DSLRuntimeConfigHelper;

import java.util.Properties;

public final class DSLConfigManager
{
	public static final DSLConfigManager INSTANCE = new DSLConfigManager();

	private DSLConfiguration fileBasedConfig;
	/**
	 * Epoch milliseconds after which the next call reloads; it starts at 0.
	 */
	private long nextConfigRefreshTimeMs;
	private boolean allowTimer = true;

	private DSLConfigManager() { }

	public DSLRuntimeConfig getDSLRuntimeConfig()
	{
		if ( fileBasedConfig == null || isReloadNeeded() )
		{
			Properties properties = new Properties();
			this.fileBasedConfig = new DSLConfiguration();
			DSLRuntimeConfigHelper.loadProperties(properties);
			this.fileBasedConfig.setProperties(properties);
			recordLoaded();
		}
		return this.fileBasedConfig;
	}

	/**
	 * Override a property of the current configuration with the given value.
	 */
	public void overrideProperty(String name, String value)
	{
		getDSLRuntimeConfig();
		// All DSLConfiguration instances share one static property table, so an override survives
		// a reload unless the loaded properties set the same key.
		this.fileBasedConfig.setProperty(name, value);
	}

	private boolean isReloadNeeded()
	{
		return allowTimer ? System.currentTimeMillis() > nextConfigRefreshTimeMs : false;
	}

	private void recordLoaded()
	{
		if ( !fileBasedConfig.nullifyConfigFileValidityPeriod() )
		{
			int configFileValidityPeriod = fileBasedConfig.configValidityPeriod();
			// The period is multiplied in int and then widened: a period of 300 seconds puts the
			// deadline 300000 ms ahead. When nullify is true the deadline is left as it was, so
			// once it has passed, every call reloads.
			nextConfigRefreshTimeMs = System.currentTimeMillis() + ( configFileValidityPeriod * 1000 );
		}
	}	
	
}
