/*
 * Tests XmlSerializer writing through caller-chosen namespace prefixes. A fully mapped document
 * must match an exact string and read back. A partial map must keep the runtime prefix for the
 * unmapped namespace. A null map must equal plain JAXB fragment output through a StAX writer. Null
 * arguments must be refused with messages that name the parameter.
 */
package com.brisarex.qsign.xml.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;

class XmlSerializerTest {

	/**
	 * Marshals the same TestDoc under root doc in urn:e and decodes the bytes as UTF-8.
	 */
	private static String marshal(boolean printXmlDeclaration, NSPrefixMap nsPrefixMap) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer.marshal("urn:e", "doc", TestDoc.of("7", "Ana"), TestDoc.class, printXmlDeclaration, nsPrefixMap, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void writesCallersPrefixesAndReadsBack() throws Exception {
		String xml = marshal(true, new NSPrefixMap("urn:e", "e").put("urn:a", "a"));
		// Exact output: a declaration without encoding, both namespaces declared on the root, then
		// the mapped prefixes on the attribute and the child.
		assertEquals("<?xml version=\"1.0\" ?><e:doc xmlns:e=\"urn:e\" xmlns:a=\"urn:a\" a:id=\"7\"><e:name>Ana</e:name></e:doc>", xml);
		TestDoc read = XmlDeserializer.unmarshalXml(TestDoc.class, xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("7", read.id);
		assertEquals("Ana", read.name);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer.marshal(new JAXBElement<>(new QName("urn:e", "doc"), TestDoc.class, TestDoc.of("7", "Ana")), new NSPrefixMap("urn:e", "e"), out);
		assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("<e:doc xmlns:e=\"urn:e\""));
	}

	@Test
	void unmappedNamespaceKeepsRuntimePrefixAndNullMapWritesPlainJaxb() throws Exception {
		String plain = marshal(false, null);
		// Builds the expected null-map output directly: a fragment marshaller writing to a default
		// StAX writer, compared with the serializer's output without a declaration.
		Marshaller m = JAXBContextCache.createMarshaller(TestDoc.class);
		m.setProperty(Marshaller.JAXB_FRAGMENT, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLStreamWriter writer = XMLOutputFactory.newFactory().createXMLStreamWriter(out);
		m.marshal(TestDoc.of("7", "Ana"), writer);
		writer.flush();
		assertEquals(out.toString(StandardCharsets.UTF_8), plain);

		String partial = marshal(false, new NSPrefixMap("urn:e", "e"));
		// Pulls out whatever prefix the runtime gave urn:a, for example p from " p:id=", so the
		// next assertion does not depend on the runtime's naming.
		String attributePrefix = plain.replaceAll("(?s).* (\\w+):id=.*", "$1");
		// Only urn:e is mapped, so the root uses e while urn:a keeps the same runtime prefix as in
		// the unmapped output.
		assertTrue(partial.startsWith("<e:doc xmlns:e=\"urn:e\" xmlns:" + attributePrefix + "=\"urn:a\" " + attributePrefix + ":id=\"7\">"), partial);
	}

	@Test
	void marshalsUnderPlainRootName() throws Exception {
		String xml = XmlSerializer.marshal(TestDoc.of("7", "Ana"), "plain");
		assertTrue(xml.startsWith("<plain "), xml);
		assertTrue(xml.contains(":name>Ana</"), xml);
		// A null root name fails at once with a message naming the parameter, and so does a null
		// prefix passed to NSPrefixMap.put.
		NullPointerException e = assertThrows(NullPointerException.class, () -> XmlSerializer.marshal(TestDoc.of("7", "Ana"), null));
		assertEquals("Parameter `rootName` cannot be null", e.getMessage());
		e = assertThrows(NullPointerException.class, () -> new NSPrefixMap().put("urn:e", null));
		assertEquals("Parameter `prefix` cannot be null", e.getMessage());
	}
}
