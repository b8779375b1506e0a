/*
 * Checks that the library's shared XMLSignatureFactory comes back as the same instance on repeated
 * calls. It also checks that the factory can produce an enveloped RSA-SHA256 signature over a
 * small DOM document which then validates with the matching public key.
 */
package com.brisarex.qsign.xml;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class XmlSignatureTest {

    @Test
    void cachedDomFactorySignsAndValidates() throws Exception {
        XMLSignatureFactory factory = XmlSignature.getXmlSignatureFactory();
        // Same object on a second call, so the factory is held rather than rebuilt.
        assertSame(factory, XmlSignature.getXmlSignatureFactory());

        // A namespace-aware builder is needed for getElementsByTagNameNS to find the Signature
        // element later.
        Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream("<total>12</total>".getBytes(StandardCharsets.UTF_8)));
        // The empty URI references the whole document. The enveloped transform drops the Signature
        // element before digesting, so the digest recomputed at validation still matches once the
        // signature is inside the document.
        Reference ref = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
                Collections.singletonList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Signs with the private key and appends the Signature element as a child of the root
        // total element.
        factory.newXMLSignature(signedInfo, null).sign(new DOMSignContext(keys.getPrivate(), doc.getDocumentElement()));

        Node signature = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        // The signature is unmarshalled from the DOM and checked with the public key; validate
        // returns false rather than throwing when a digest or the signature value does not match.
        assertTrue(factory.unmarshalXMLSignature(new DOMValidateContext(keys.getPublic(), signature)).validate(new DOMValidateContext(keys.getPublic(), signature)));
    }
}
