/*
 * Lazily creates one DOM-mechanism XMLSignatureFactory on the first call and returns that same
 * instance on every later call.
 */
package com.brisarex.qsign.xml;

import javax.xml.crypto.dsig.XMLSignatureFactory;

public class XmlSignature {
  private static XMLSignatureFactory cachedXmlSignatureFactory = null;

  /**
   * Synchronized so that concurrent first calls cannot both see null and create two factories.
   */
  public static synchronized XMLSignatureFactory getXmlSignatureFactory() {
    if (cachedXmlSignatureFactory == null) {
      cachedXmlSignatureFactory = XMLSignatureFactory.getInstance("DOM");
    }
    return cachedXmlSignatureFactory;
  }
}
