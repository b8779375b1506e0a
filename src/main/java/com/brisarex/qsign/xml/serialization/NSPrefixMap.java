/*
 * Keeps a mutable map from namespace URI to prefix. put rejects null arguments and returns the
 * same instance, so calls can be chained, and getPrefix returns null for a URI that has no entry.
 */
package com.brisarex.qsign.xml.serialization;

import java.util.HashMap;
import java.util.Map;

public class NSPrefixMap {

	private final Map<String, String> prefixMap = new HashMap<>();

	public NSPrefixMap() {
		super();
	}

	public NSPrefixMap(String namespaceURI, String prefix) {
		this();
		this.put(namespaceURI, prefix);
	}
	
	public NSPrefixMap put(String namespaceURI, String prefix) {
		if (namespaceURI == null) {
			throw new NullPointerException("Parameter `namespaceURI` cannot be null");
		}
		if (prefix == null) {
			throw new NullPointerException("Parameter `prefix` cannot be null");
		}
        // A second put for the same URI replaces the earlier prefix.
        prefixMap.put(namespaceURI, prefix);
        return this;
	}
	
	public String getPrefix(String namespaceURI) {
		if (namespaceURI == null) {
			throw new NullPointerException("Parameter `namespaceURI` cannot be null");
		}
		// put never stores a null prefix, so a null result only means the URI has no entry.
		if (prefixMap.containsKey(namespaceURI)) {
			return prefixMap.get(namespaceURI);
		}
		return null;
	}

}
