/*
 * Read-only view of the runtime settings, plus the configuration file names and the system
 * property that may give the configuration file path.
 */
package com.torvevia.dsl.commons.configuration;

public interface DSLRuntimeConfig
{
	/**
	 * Evaluates to "DSLRuntimeConfig : ".
	 */
	public static final String LOG_PREFIX = DSLRuntimeConfig.class.getSimpleName() + " : ";

	// Default congiguration file name:
	public static final String BASE_CONFIG_FILE_NAME = "DSLConfiguration.xml";

	// Customized congiguration file name:
	public static final String CUSTOM_CONFIG_FILE_NAME = "DSLConfiguration_custom.xml";

	// Property name to read to retrieve the configuration file path (optional):
	public static final String PROPERTY_CONFIG_FILE_PATH = "com.sap.sl.DSLConfigurationFile";	

	public boolean delegateHanaAggregationFunctions();
	
	public boolean localizeHanaTransientUniverses();

	public boolean activateDslBridgeTraces();

}
