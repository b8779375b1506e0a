/*
 * Runs the same reading checks against XmlDeserializer and Deserializer through a shared Reader
 * lambda. A namespaced doc is read from bytes, from a DOM node and from a StreamSource, then read
 * again with a schema, and a document the schema rejects must fail. A separate test reads an
 * element declared only in the package's ObjectFactory by passing the package's context path.
 */
package com.brisarex.qsign.xml.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.UnmarshalException;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

class XmlDeserializerTest {

	/**
	 * Declares the e and a prefixes on the root so id and name resolve to urn:a and urn:e, as
	 * TestDoc requires.
	 */
	static final String XML = "<e:doc xmlns:e='urn:e' xmlns:a='urn:a' a:id='7'><e:name>Ana</e:name></e:doc>";
	/**
	 * Allows only a name child and skips attributes from other namespaces, so a:id passes
	 * validation while any other child element does not.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:e' elementFormDefault='qualified'>"
			+ "<xs:element name='doc'><xs:complexType><xs:sequence><xs:element name='name' type='xs:string'/></xs:sequence>"
			+ "<xs:anyAttribute namespace='##other' processContents='skip'/></xs:complexType></xs:element></xs:schema>";

	// Lee de byte[], de Node o de StreamSource (sin esquema, con la forma de tres argumentos).
	interface Reader {
		TestDoc read(Object input, Schema schema) throws Exception;
	}

	private static void assertReads(Reader reader) throws Exception {
		// Namespace-aware parsing gives the node the urn:e and urn:a namespaces that TestDoc's
		// bindings require.
		Node node = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new StringReader(XSD)));
		// A StreamSource over a StringReader can be read only once, which is why each read below
		// builds a new one.
		for (Object input : new Object[] { XML.getBytes(StandardCharsets.UTF_8), node, new StreamSource(new StringReader(XML)) }) {
			TestDoc doc = reader.read(input, null);
			assertEquals("7", doc.id);
			assertEquals("Ana", doc.name);
		}
		assertEquals("Ana", reader.read(new StreamSource(new StringReader(XML)), schema).name);
		String broken = "<e:doc xmlns:e='urn:e'><e:other/></e:doc>";
		// e:other is not allowed by the schema's sequence, so the schema makes the unmarshal fail
		// with UnmarshalException.
		assertThrows(UnmarshalException.class, () -> reader.read(new StreamSource(new StringReader(broken)), schema));
	}

	@Test
	void streamSourceIsReadWithTheContextOfTheGivenPackage() throws Exception {
		// item solo está declarado en el ObjectFactory del paquete.
		String item = XML.replace("doc", "item");
		// item is declared through an element factory method rather than a root annotation, so the
		// result is a JAXBElement whose value is the TestDoc.
		assertEquals("Ana", ((TestDoc) XmlDeserializer.unmarshalXml(JAXBElement.class, new StreamSource(new StringReader(item)), JAXBContextCacheTest.CONTEXT_PATH).getValue()).name);
		assertEquals("Ana", ((TestDoc) Deserializer.unmarshalXml(JAXBElement.class, new StreamSource(new StringReader(item)), JAXBContextCacheTest.CONTEXT_PATH).getValue()).name);
	}

	@Test
	void xmlDeserializerReadsBytesNodeAndStreamSource() throws Exception {
		// Dispatches on the input's runtime type. A StreamSource goes to the three-argument form
		// when no schema is given and to the four-argument form when one is.
		assertReads((input, schema) -> input instanceof byte[] ? XmlDeserializer.unmarshalXml(TestDoc.class, (byte[]) input)
				: input instanceof Node ? XmlDeserializer.unmarshalXml(TestDoc.class, (Node) input)
				: schema == null ? XmlDeserializer.unmarshalXml(TestDoc.class, (StreamSource) input, null)
				: XmlDeserializer.unmarshalXml(TestDoc.class, (StreamSource) input, null, schema));
	}

	@Test
	void deserializerReadsBytesNodeAndStreamSource() throws Exception {
		assertReads((input, schema) -> input instanceof byte[] ? Deserializer.unmarshalXml(TestDoc.class, (byte[]) input)
				: input instanceof Node ? Deserializer.unmarshalXml(TestDoc.class, (Node) input)
				: schema == null ? Deserializer.unmarshalXml(TestDoc.class, (StreamSource) input, null)
				: Deserializer.unmarshalXml(TestDoc.class, (StreamSource) input, null, schema));
	}
}
