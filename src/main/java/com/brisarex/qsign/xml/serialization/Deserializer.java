/*
 * Converts XML held as bytes, a DOM node or a stream source into an instance of a requested class,
 * each time using an unmarshaller obtained from JAXBContextCache. The byte and node overloads
 * unmarshal against a declared type and return the wrapped value, so the root element's name does
 * not have to match any mapping. The stream-source overloads build the unmarshaller from a context
 * namespace, can validate against a schema first, and cast the untyped result.
 */
package com.brisarex.qsign.xml.serialization;

import com.brisarex.qsign.xml.XmlTransformer;

import java.io.IOException;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Deserializer {

    public static <T> T unmarshalXml(
            final Class<T> clazz,
            final byte[] data)
            throws IOException, JAXBException, ClassNotFoundException, SAXException {
        final StreamSource streamSource = XmlTransformer.convertToSourceStream(data);
        final Unmarshaller unmarshaller = JAXBContextCache.createUnmarshaller(
                clazz);
        // Unmarshalling with a declared type binds the root element's content to clazz whatever
        // the root is called.
        final JAXBElement<T> element = unmarshaller.unmarshal(streamSource, clazz);
        return element.getValue();
    }

    public static <T> T unmarshalXml(
            final Class<T> clazz,
            final Node node)
            throws IOException, JAXBException, ClassNotFoundException, SAXException {

        final Unmarshaller unmarshaller = JAXBContextCache.createUnmarshaller(
                clazz);
        final JAXBElement<T> element = unmarshaller.unmarshal(node, clazz);
        return element.getValue();
    }

    public static <T> T unmarshalXml(final Class<T> clazz, final StreamSource streamSource, final String contextNamespace) throws JAXBException, ClassNotFoundException, SAXException {
        // Passing a null schema leaves validation off.
        return unmarshalXml(clazz, streamSource, contextNamespace, null);
    }

    public static <T> T unmarshalXml(
            final Class<T> clazz,
            final StreamSource streamSource,
            final String contextNamespace,
            final Schema schemaXml
    )
            throws JAXBException, ClassNotFoundException, SAXException {

        final Unmarshaller u = JAXBContextCache.createUnmarshaller(contextNamespace, clazz);
        if (schemaXml != null) {
            u.setSchema(schemaXml);
        }
        // No declared type is given, so the result's type comes from the root element's mapping in
        // the namespace context.
        Object resultObject = u.unmarshal(streamSource);
        // Throws ClassCastException if the root maps to a type other than clazz.
        return clazz.cast(resultObject);
    }
}
