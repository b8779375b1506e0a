/*
 * Runs each library operation once on inputs built in memory. It validates a decimal element
 * against a one-element schema, then turns the same bytes into text with an XSLT stylesheet. Next
 * it writes an Invoice with chosen namespace prefixes and reads the written bytes back into a new
 * Invoice. Each step prints its result, and the last step depends on the third because it
 * unmarshals the stream the serializer filled.
 */
import com.brisarex.qsign.xml.XmlToSchemaValidator;
import com.brisarex.qsign.xml.XmlTransformer;
import com.brisarex.qsign.xml.serialization.NSPrefixMap;
import com.brisarex.qsign.xml.serialization.XmlDeserializer;
import com.brisarex.qsign.xml.serialization.XmlSerializer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Uses each job of qsign-xml once on XML it makes itself. Run with: mvn -q compile exec:exec */
public class QsignXmlExample {

	/**
	 * Field access binds the public fields directly: id becomes an attribute and customer a child
	 * element, each in its own namespace, so the output carries two prefixes.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Invoice {
		@XmlAttribute(namespace = "urn:example:meta")
		public String id;
		@XmlElement(namespace = "urn:example:invoice")
		public String customer;
	}

	public static void main(String[] args) throws Exception {
		byte[] schema = ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:element name='total' type='xs:decimal'/></xs:schema>").getBytes(StandardCharsets.UTF_8);
		byte[] valid = "<total>12.50</total>".getBytes(StandardCharsets.UTF_8);
		System.out.println("validate <total>12.50</total>: " + XmlToSchemaValidator.validateXmlToSchema(valid, schema, false, true));

		byte[] xslt = ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:template match='/total'>Total: <xsl:value-of select='.'/> EUR</xsl:template>"
				+ "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8);
		System.out.println("transform: " + new String(XmlTransformer.applyTransform(valid, xslt), StandardCharsets.UTF_8));

		Invoice invoice = new Invoice();
		invoice.id = "F-001";
		invoice.customer = "ACME";
		NSPrefixMap prefixes = new NSPrefixMap("urn:example:invoice", "inv").put("urn:example:meta", "meta");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Invoice has no root-element annotation, so the root's namespace and local name are
		// passed here alongside the class.
		XmlSerializer.marshal("urn:example:invoice", "invoice", invoice, Invoice.class, true, prefixes, out);
		System.out.println("serialized: " + out.toString(StandardCharsets.UTF_8));

		Invoice read = XmlDeserializer.unmarshalXml(Invoice.class, out.toByteArray());
		System.out.println("deserialized: id=" + read.id + ", customer=" + read.customer);
	}
}
