/*
 * Holds the runtime settings in a static table of Property objects, one per known name, with
 * defaults set in the static block. Loaded Properties are applied key by key through setProperty,
 * which matches names exactly and logs unknown keys instead of failing. Because the table is
 * static, every instance reads and writes the same values.
 */
package com.torvevia.dsl.commons.configuration.internal;

import com.torvevia.dsl.commons.configuration.DSLRuntimeConfig;
import com.sap.tracelog.DevTrace;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class DSLConfiguration implements DSLRuntimeConfig
{
	// Property names:
	public final static String DELEGATE_HANA_AGGREGATION_FUNCTIONS_PROPERTY_NAME = "delegateHanaAggregationFunctions";
	public final static String LOCALIZE_HANA_TRANSIENT_UNIVERSES_PROPERTY_NAME = "localizeHanaTransientUniverses";
	public final static String ACTIVATE_DSL_BRIDGE_TRACES_PROPERTY_NAME = "activateDslBridgeTraces";
	public final static String CONFIG_VALIDITY_PERIOD_PROPERTY_NAME = "configFileValidityPeriod";
	public final static String NULLIFY_CONFIG_VALIDITY_PROPERTY_NAME = "nullifyConfigFileValidityPeriod";

	// Indexes of the properties in PROPERTY_ARRAY:
	private static final int DELEGATE_HANA_AGGREGATION_FUNCTIONS_PROPERTY_INDEX = 0;
	private static final int LOCALIZE_HANA_TRANSIENT_UNIVERSES_PROPERTY_INDEX = 1;
	private static final int ACTIVATE_DSL_BRIDGE_TRACES_PROPERTY_INDEX = 2;
	private static final int CONFIG_VALIDITY_PERIOD_PROPERTY_INDEX = 3;
	private static final int NULLIFY_CONFIG_VALIDITY_PROPERTY_INDEX = 4;

	/**
	 * Each index constant must name a distinct slot below the array size of 5. Adding a property
	 * means growing the array and filling the new slot in the static block; otherwise the getters
	 * would read a null entry.
	 */
	private static final Property[] PROPERTY_ARRAY = new Property[5];
	static
	{
		PROPERTY_ARRAY[DELEGATE_HANA_AGGREGATION_FUNCTIONS_PROPERTY_INDEX] = new Property(DELEGATE_HANA_AGGREGATION_FUNCTIONS_PROPERTY_NAME, false);
		PROPERTY_ARRAY[LOCALIZE_HANA_TRANSIENT_UNIVERSES_PROPERTY_INDEX] = new Property(LOCALIZE_HANA_TRANSIENT_UNIVERSES_PROPERTY_NAME, false);
		PROPERTY_ARRAY[ACTIVATE_DSL_BRIDGE_TRACES_PROPERTY_INDEX] = new Property(ACTIVATE_DSL_BRIDGE_TRACES_PROPERTY_NAME, false);
		PROPERTY_ARRAY[CONFIG_VALIDITY_PERIOD_PROPERTY_INDEX] = new Property(CONFIG_VALIDITY_PERIOD_PROPERTY_NAME, 300 );
		PROPERTY_ARRAY[NULLIFY_CONFIG_VALIDITY_PROPERTY_INDEX] = new Property(NULLIFY_CONFIG_VALIDITY_PROPERTY_NAME, false );
		// Attaches a PropertyValidator built with bounds 10 and 86400 to the validity period,
		// whose default is 300 seconds.
		PROPERTY_ARRAY[CONFIG_VALIDITY_PERIOD_PROPERTY_INDEX].setValidator(new Property.PropertyValidator(10,86400));
	}

	@Override
	public boolean delegateHanaAggregationFunctions()
	{
		return PROPERTY_ARRAY[DELEGATE_HANA_AGGREGATION_FUNCTIONS_PROPERTY_INDEX].asBoolean();
	}

	@Override
	public boolean localizeHanaTransientUniverses()
	{
		return PROPERTY_ARRAY[LOCALIZE_HANA_TRANSIENT_UNIVERSES_PROPERTY_INDEX].asBoolean();
	}

	@Override
	public boolean activateDslBridgeTraces()
	{
		return PROPERTY_ARRAY[ACTIVATE_DSL_BRIDGE_TRACES_PROPERTY_INDEX].asBoolean();
	}

	public int configValidityPeriod()
	{
		return PROPERTY_ARRAY[CONFIG_VALIDITY_PERIOD_PROPERTY_INDEX].asInteger();
	}
	
	public boolean nullifyConfigFileValidityPeriod()
	{
		return PROPERTY_ARRAY[NULLIFY_CONFIG_VALIDITY_PROPERTY_INDEX].asBoolean();
	}
	
	/**
	 * This method can be used to override current properties values.
	 */
	public void setProperty(String key, String value)
	{
		boolean found = false;
		int nbProperties = PROPERTY_ARRAY.length;
		// Keys are compared case-sensitively and the scan stops at the first match, so
		// "ActivateDslBridgeTraces" would match nothing and would be logged.
		for ( int index = 0; index < nbProperties; index++ )
		{
			Property property = PROPERTY_ARRAY[index];
			if ( property.getKey().equals(key) )
			{
				property.setValue(value);
				found = true;
				break;
			}
		}

		if(!found)
		{
			// An unknown key is only traced and leaves every value unchanged; the message names
			// DSLConfiguration.xml whatever the actual source was.
			DevTrace.Error(String.format("Bad properties \"%s\" = \"%s\" in DSLConfiguration.xml ignored.", key, value) );
		}
	}

	/**
	 * This method can be used to override current properties values.
	 */
	public void setProperties(Properties properties)
	{
		Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry<Object, Object> entry = it.next();
			// The casts assume String keys and values; a Properties object holding other types
			// would throw ClassCastException here.
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			
			setProperty(key,value);
		}
	}

	@Override
	public String toString()
	{
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		for ( Property property : PROPERTY_ARRAY )
			printWriter.println(property);
		printWriter.close();
		// StringWriter.close declares IOException, so it must be caught even though closing a
		// StringWriter has no effect.
		try { stringWriter.close(); }
		catch( IOException eIO )
		{
			throw new RuntimeException(eIO);
		}

		return stringWriter.toString();
	}

}
