/*
 * Runs XSLT transforms over byte arrays or streams, and serializes DOM nodes to UTF-8 bytes,
 * strings or StreamSources, all through one shared TransformerFactory. That factory is built on
 * first use, or replaced by reinitFactory with a named implementation. Either way it passes
 * through restrictExternalAccess first. The byte and stream forms of applyTransform all funnel
 * into the three-argument version. The node conversions funnel into convertToByteArray with a
 * declaration flag.
 */
package com.brisarex.qsign.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Node;

public class XmlTransformer {
  private static final XLogger logger = XLoggerFactory.getXLogger(XmlTransformer.class);

  /**
   * Null until getFactory first runs or reinitFactory sets it; after that every transform reuses
   * this instance.
   */
  private static TransformerFactory factory;

  private static TransformerFactory getFactory() {
    if (factory == null) {
      factory = restrictExternalAccess(TransformerFactory.newInstance());
    }

    return factory;
  }

  /**
   * Replaces the shared factory for all later calls with the named implementation loaded from the
   * given class loader, hardened the same way as the default one.
   */
  public static void reinitFactory(String factoryClassName, ClassLoader classLoader) {
    factory = restrictExternalAccess(TransformerFactory.newInstance(factoryClassName, classLoader));
  }

  /**
   * Each hardening step sits in its own try and is only logged when unsupported. A factory lacking
   * one setting still gets the others and is still returned.
   */
  private static TransformerFactory restrictExternalAccess(TransformerFactory transformerFactory) {
    try {
      transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    } catch (TransformerConfigurationException e) {
      logger.warn("Secure processing not supported by transformer factory.", e); //$NON-NLS-1$
    }
    try {
      // An empty string allows no protocols, so stylesheets cannot load external DTDs or import or
      // include external stylesheets.
      transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
      transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
    } catch (IllegalArgumentException e) {
      logger.warn("External access attributes not supported by transformer factory.", e); //$NON-NLS-1$
    }
    return transformerFactory;
  }


  public static byte[] applyTransform(byte[] xmlDocumentData, byte[] visualTransformValue) throws Exception {
    // Both input streams are closed once the transform has fully consumed them.
    try (ByteArrayInputStream transformIs = new ByteArrayInputStream(visualTransformValue); ByteArrayInputStream documentIs = new ByteArrayInputStream(xmlDocumentData);) {
      return applyTransform(documentIs, transformIs);
    }
  }

  public static byte[] applyTransform(InputStream xmlDocumentStream, InputStream visualTransformStream) throws Exception {
    // The result is buffered in memory and returned as bytes.
    try (ByteArrayOutputStream resultOs = new ByteArrayOutputStream();) {
      applyTransform(xmlDocumentStream, visualTransformStream, resultOs);
      return resultOs.toByteArray();
    }
  }

  public static void applyTransform(InputStream xmlDocumentStream, InputStream visualTransformStream, OutputStream outputStream) throws Exception {
    // The stylesheet is compiled into Templates on every call; nothing is cached between calls.
    Templates template = getFactory().newTemplates(new StreamSource(visualTransformStream));
    Transformer xformer = template.newTransformer();

    StreamSource xmlDocumentSource = new StreamSource(xmlDocumentStream);
    StreamResult htmlDocumentResult = new StreamResult(outputStream);

    // The streams are not closed here; the caller that passed them in owns them.
    xformer.transform(xmlDocumentSource, htmlDocumentResult);
  }

  public static String convertToString(Node n) throws TransformerException, UnsupportedEncodingException, TransformerConfigurationException, IOException {
    byte[] buffOut = convertToByteArray(n, false);
    // Keeps the XML declaration, since it passes false for omitXmlDeclaration.
    return new String(buffOut, "UTF-8");
  }

  /**
   * omitXmlDeclaration must be non-null, because it is unboxed in the conditional of
   * convertToByteArray.
   */
  public static String convertToString(Node n, Boolean omitXmlDeclaration) throws TransformerException, UnsupportedEncodingException, TransformerConfigurationException, IOException {
    byte[] buffOut = convertToByteArray(n, omitXmlDeclaration);
    return new String(buffOut, "UTF-8");
  }

  public static byte[] convertToByteArray(Node n) throws TransformerException, TransformerConfigurationException, UnsupportedEncodingException, IOException {
    return convertToByteArray(n, false);
  }

  public static byte[] convertToByteArray(Node n, Boolean omitXmlDeclaration) throws TransformerException, TransformerConfigurationException, UnsupportedEncodingException, IOException {
    DOMSource xmlSource = new DOMSource(n);

    try (ByteArrayOutputStream outStream = new ByteArrayOutputStream();) {

      Result outputTarget = new StreamResult(outStream);

      // A Transformer created without a stylesheet copies its input unchanged, so this only
      // serializes the node.
      Transformer transformer = getFactory().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "no");
      // For example, true yields output that starts directly with the root element, with no
      // leading <?xml ...?> line.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
      transformer.transform(xmlSource, outputTarget);

      byte[] buffOut = outStream.toByteArray();
      String s = new String(buffOut, "UTF-8");
      return s.getBytes("UTF-8");
    }
  }

  public static StreamSource convertToSourceStream(Node objChild, Boolean omitXmlDeclaration) throws TransformerException, TransformerFactoryConfigurationError, TransformerConfigurationException,
      UnsupportedEncodingException, IOException {
    byte[] xmlContent = convertToByteArray(objChild, omitXmlDeclaration);
    return convertToSourceStream(xmlContent);
  }

  public static StreamSource convertToSourceStream(String xmlString) throws IOException {
    // getBytes() with no argument encodes with the platform default charset, not explicitly UTF-8.
    byte[] xmlContent = xmlString.getBytes();
    return convertToSourceStream(xmlContent);
  }

  public static StreamSource convertToSourceStream(byte[] xmlBytes) throws IOException {
    // Closing a ByteArrayInputStream has no effect, so the returned StreamSource can still be read
    // after this block exits.
    try (InputStream inputStream = new ByteArrayInputStream(xmlBytes)) {
      return new StreamSource(inputStream);
    }
  }

}
