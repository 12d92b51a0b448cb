/*
 * Converts objects to and from JSON with Jackson. Each call builds its own ObjectMapper, so no
 * configuration or state is shared between calls. Serialization has a plain form and a form that
 * drops null map entries and writes dates in GMT. Deserialization tolerates unknown fields and
 * logs the parse time through DebugLogger.
 */
package sg.com.brabera.mcdonalds.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonHelper {
    
    private JsonHelper() {}
    
    /**
     * A null object yields a Java null rather than the JSON text "null".
     */
    public static <E> String toJson(E object) throws JsonProcessingException {
        if(object == null) {
            return null;
        }
        
		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(object);
        
        return json;
    }
    
    /**
     * Null-valued entries are dropped before writing, so {"a":1,"b":null} becomes {"a":1}; the
     * copy is a HashMap, so the output key order is not tied to the input order.
     */
    public static String toJsonSkippingNulls(Map<String, Object> instance) throws JsonProcessingException {
    	Map<String, Object> skipMap = new HashMap<String, Object>();
    	
    	for(String key: instance.keySet()) {
    		if(instance.get(key) != null) {
    			skipMap.put(key, instance.get(key));
    		}
    	}
    	
    	ObjectMapper objectMapper = new ObjectMapper();
    	
    	// Date values in the map are written in GMT with a literal Z suffix in the stated pattern.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    	
    	objectMapper.setDateFormat(sdf);
		String json = objectMapper.writeValueAsString(skipMap);
        
        return json;
    }

	/**
	 * An empty string returns null, while a null string throws on isEmpty. Malformed input
	 * propagates Jackson's exceptions to the caller.
	 */
	public static <E> E fromJson(String  json, Class<E> instanceType) throws JsonParseException, JsonMappingException, IOException {
		long start = System.currentTimeMillis();
		
		if(json.isEmpty()) {
		    return null;
		}

		E instance = null;
		
        ObjectMapper objectMapper = new ObjectMapper();

        // Fields in the JSON with no matching property are ignored instead of failing the whole
        // parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // This affects untyped targets such as Map or Object, where floating-point numbers become
        // BigDecimal and integers are not forced to BigInteger.
        objectMapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
        objectMapper.configure(DeserializationFeature.USE_BIG_INTEGER_FOR_INTS, false);

        instance = objectMapper.readValue(json, instanceType );

        String name = String.valueOf(instanceType);
        long finish = System.currentTimeMillis();
        DebugLogger.debug(JsonHelper.class, "Time parsing " + name + " : " + (finish - start) + "ms");
		
		return instance;
	}
}
