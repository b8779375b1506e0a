/*
 * Tests the Serializer marshal overloads with TestDoc: under a plain root name, under a qualified
 * root with and without a NamespacePrefixMapper, and from a JAXBElement.
 */
package com.brisarex.qsign.xml.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBElement;

import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.glassfish.jaxb.runtime.marshaller.NamespacePrefixMapper;
import org.junit.jupiter.api.Test;

class SerializerTest {

	/**
	 * Gives urn:e the prefix e and urn:a the prefix a and keeps the runtime's suggestion for any
	 * other namespace, so the asserted strings can name fixed prefixes.
	 */
	private static final NamespacePrefixMapper MAPPER = new NamespacePrefixMapper() {
		@Override
		public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
			return "urn:e".equals(namespaceUri) ? "e" : "urn:a".equals(namespaceUri) ? "a" : suggestion;
		}
	};

	@Test
	void marshalsUnderPlainRootNameWithoutDeclaration() throws Exception {
		String xml = Serializer.marshal(TestDoc.of("7", "Ana"), "plain");
		// Only the root is renamed; the child stays in urn:e with a runtime prefix, so only the
		// ":name>Ana</" fragment is checked.
		assertTrue(xml.startsWith("<plain "), xml);
		assertTrue(xml.contains(":name>Ana</"), xml);
	}

	@Test
	void marshalsQualifiedRootWithAndWithoutPrefixMapper() throws Exception {
		String mapped = new String(Serializer.marshal("urn:e", "doc", TestDoc.of("7", "Ana"), TestDoc.class, MAPPER), StandardCharsets.UTF_8);
		// This overload is expected to start with an XML declaration.
		assertTrue(mapped.startsWith("<?xml"), mapped);
		assertTrue(mapped.contains("<e:doc ") && mapped.contains(" a:id=\"7\"") && mapped.contains("<e:name>Ana</e:name>"), mapped);
		String plain = new String(Serializer.marshal("urn:e", "doc", TestDoc.of("7", "Ana"), TestDoc.class), StandardCharsets.UTF_8);
		// Without the mapper the runtime picks its own prefixes, so e is not expected on the root,
		// yet the bytes still unmarshal to the same name.
		assertFalse(plain.contains("<e:doc "), plain);
		assertEquals("Ana", XmlDeserializer.unmarshalXml(TestDoc.class, plain.getBytes(StandardCharsets.UTF_8)).name);
	}

	@Test
	void marshalsJaxbElementWithPrefixMapper() throws Exception {
		JAXBElement<TestDoc> element = new JAXBElement<>(new QName("urn:e", "doc"), TestDoc.class, TestDoc.of("7", "Ana"));
		String xml = new String(Serializer.marshal(element, false, MAPPER), StandardCharsets.UTF_8);
		assertTrue(xml.startsWith("<e:doc ") && xml.contains(" a:id=\"7\"") && xml.endsWith("<e:name>Ana</e:name></e:doc>"), xml);
	}
}
