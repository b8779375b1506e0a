/*
 * Checks that marshallers and unmarshallers can be created from a class alone or from a context
 * path plus a class, and that both kinds round-trip TestDoc. It also checks that a context path
 * whose package declares no registry is refused.
 */
package com.brisarex.qsign.xml.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBException;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class JAXBContextCacheTest {

	static final String CONTEXT_PATH = "com.brisarex.qsign.xml.serialization";

	@Test
	void createsMarshallersAndUnmarshallersPerClassAndPerContextPath() throws Exception {
		// null selects the class-only factory methods and CONTEXT_PATH the context-path ones, so
		// one loop body checks both.
		for (String contextPath : new String[] { null, CONTEXT_PATH }) {
			StringWriter out = new StringWriter();
			(contextPath == null ? JAXBContextCache.createMarshaller(TestDoc.class) : JAXBContextCache.createMarshaller(contextPath, TestDoc.class))
					.marshal(TestDoc.of("7", "Ana"), out);
			assertTrue(out.toString().contains(":name>Ana</"), out.toString());
			Object read = (contextPath == null ? JAXBContextCache.createUnmarshaller(TestDoc.class) : JAXBContextCache.createUnmarshaller(contextPath, TestDoc.class))
					.unmarshal(new StringReader(XmlDeserializerTest.XML));
			assertEquals("Ana", ((TestDoc) read).name);
		}
	}

	@Test
	void contextPathWithoutObjectFactoryIsRefused() {
		// Expected to fail with JAXBException, while the serialization test package, which has an
		// ObjectFactory registry, works above.
		assertThrows(JAXBException.class, () -> JAXBContextCache.createMarshaller("com.brisarex.qsign.xml", TestDoc.class));
	}
}
