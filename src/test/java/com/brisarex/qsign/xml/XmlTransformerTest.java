/*
 * Tests the XSLT and serialization helpers in four ways. A text-output stylesheet is applied from
 * byte arrays and from streams. The transformer factory is replaced by class name. A DOM node is
 * written to a string with or without an XML declaration. Finally, a node, a string or bytes are
 * turned into a StreamSource whose stream holds the same markup.
 */
package com.brisarex.qsign.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XmlTransformerTest {
  private static final byte[] XML = "<total>12</total>".getBytes(StandardCharsets.UTF_8);
  /**
   * The text output method emits only characters, with no declaration or tags, so the result for
   * XML is exactly "Total: 12".
   */
  private static final byte[] XSLT = ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
      + "<xsl:template match='/total'>Total: <xsl:value-of select='.'/></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8);

  @Test
  void appliesStylesheetWithDefaultAndChosenFactory() throws Exception {
    assertEquals("Total: 12", new String(XmlTransformer.applyTransform(XML, XSLT), StandardCharsets.UTF_8));
    ClassLoader loader = getClass().getClassLoader();
    // An unknown factory class name is expected to fail with TransformerFactoryConfigurationError.
    assertThrows(TransformerFactoryConfigurationError.class, () -> XmlTransformer.reinitFactory("com.example.MissingFactory", loader));
    // Selects the XSLTC factory built into the JDK by name; the stream form of applyTransform
    // below must give the same text with it.
    XmlTransformer.reinitFactory("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", loader);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XmlTransformer.applyTransform(new ByteArrayInputStream(XML), new ByteArrayInputStream(XSLT), out);
    assertEquals("Total: 12", out.toString(StandardCharsets.UTF_8));
  }

  @Test
  void writesNodeWithAndWithoutDeclaration() throws Exception {
    Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new ByteArrayInputStream(XML));
    // Without the flag the output starts with a declaration naming UTF-8; passing true drops it
    // and leaves only the element.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><total>12</total>", XmlTransformer.convertToString(doc.getDocumentElement()));
    assertEquals("<total>12</total>", XmlTransformer.convertToString(doc.getDocumentElement(), true));
  }

  @Test
  void makesSourceStreamFromNodeStringAndBytes() throws Exception {
    Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new ByteArrayInputStream(XML));
    // Each source's input stream is read in full and must equal the same markup. For the Document,
    // the true flag leaves out the declaration.
    for (StreamSource source : new StreamSource[] { XmlTransformer.convertToSourceStream(doc, true), XmlTransformer.convertToSourceStream("<total>12</total>"),
        XmlTransformer.convertToSourceStream(XML) }) {
      assertEquals("<total>12</total>", new String(source.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
