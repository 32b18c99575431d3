/*
 * Sets up a Jackson ObjectMapper that reads JSON leniently. Unknown properties are ignored, null
 * map values are left out when writing, and parsing allows comments, NaN and Infinity, raw control
 * characters in strings and a backslash before any character.
 */
package cz.obtetra.wd2.app;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * Object mapper
 */
@EBean(scope=Scope.Singleton)
public class WDObjectMapper extends ObjectMapper {
	
	public WDObjectMapper () {
		// Init me
		init();
	}
	
	private void init () {
		configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
		
		// These are set on the mapper's JsonFactory, so they apply to every parser this mapper
		// creates.
		getJsonFactory().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		getJsonFactory().configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true);
		getJsonFactory().configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		getJsonFactory().configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
	}
}
