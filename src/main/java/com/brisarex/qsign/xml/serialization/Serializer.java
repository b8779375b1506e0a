/*
 * Writes objects as XML text or bytes through marshallers obtained from JAXBContextCache, wrapping
 * each value in a JAXBElement whose QName becomes the root element, so the value's class needs no
 * root-element mapping of its own. The byte-array JAXBElement overload buffers the stream
 * overload's output, and both shorter namespace overloads call the six-argument one with
 * formatting on. A namespace prefix mapper is applied only when one is given, through a
 * GlassFish-specific property. The object and JAXBElement paths turn off the XML declaration; the
 * namespace path leaves that setting at its default.
 */
package com.brisarex.qsign.xml.serialization;

import org.glassfish.jaxb.runtime.marshaller.NamespacePrefixMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import javax.xml.namespace.QName;

public class Serializer {
    public static <T> String marshal(Object objectToMarshal, String rootName) throws JAXBException, IOException {

        // The root name is used with no namespace, and the declared type is the runtime class of
        // the object.
        @SuppressWarnings("unchecked") JAXBElement jx = new JAXBElement(new QName(rootName), objectToMarshal.getClass(),
                objectToMarshal);

        // The context is looked up by runtime class, so a subclass instance gets a context built
        // for the subclass.
        final Marshaller jaxbMarshaller = JAXBContextCache.createMarshaller(objectToMarshal.getClass());

        jaxbMarshaller.setProperty("jaxb.formatted.output", true);
        // This property is specific to the GlassFish runtime; an implementation that does not
        // recognise it rejects the call with an exception.
        jaxbMarshaller.setProperty("org.glassfish.jaxb.xmlDeclaration", Boolean.FALSE);

        final StringWriter sw = new StringWriter();
        jaxbMarshaller.marshal(jx, sw);

        return sw.toString();
    }

    public static <T> byte[] marshal(
            final JAXBElement objectToMarshal,
            final boolean formatOutput,
            NamespacePrefixMapper namespacePrefixMapper
    ) throws JAXBException, IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Output collects in an in-memory buffer and is copied out as one array.
        Serializer.marshal(objectToMarshal, formatOutput, namespacePrefixMapper, baos);
        return baos.toByteArray();
    }

    public static <T> void marshal(final JAXBElement objectToMarshal, final boolean formatOutput, NamespacePrefixMapper namespacePrefixMapper, final OutputStream outputStream) throws JAXBException, IOException {
        // The context comes from the wrapped value's runtime class, not the element's declared
        // type.
        final Marshaller jaxbMarshaller = JAXBContextCache.createMarshaller(objectToMarshal.getValue().getClass());


        jaxbMarshaller.setProperty("jaxb.formatted.output", formatOutput);
        jaxbMarshaller.setProperty("org.glassfish.jaxb.xmlDeclaration", Boolean.FALSE);

        if (namespacePrefixMapper != null) {
            jaxbMarshaller.setProperty("org.glassfish.jaxb.namespacePrefixMapper", namespacePrefixMapper);
        }

        jaxbMarshaller.marshal(objectToMarshal, outputStream);

    }

    public static <T> byte[] marshal(final String xmlNamespace, final String elementTypeName, final T object, final Class<T> clazz) throws JAXBException, IOException {
        // Formatting is on and no prefix mapper is set.
        return marshal(xmlNamespace, elementTypeName, object, clazz, Boolean.TRUE, null);
    }

    public static <T> byte[] marshal(final String xmlNamespace, final String elementTypeName, final T object, final Class<T> clazz, NamespacePrefixMapper namespacePrefixMapper) throws JAXBException, IOException {
        return marshal(xmlNamespace, elementTypeName, object, clazz, Boolean.TRUE, namespacePrefixMapper);
    }

    public static <T> byte[] marshal(final String xmlNamespace, final String elementTypeName, final T object, final Class<T> clazz, final Boolean shouldFormatOutput, NamespacePrefixMapper namespacePrefixMapper) throws JAXBException, IOException {
        // The xmlDeclaration property is not set on this path, so the marshaller's default
        // declaration behaviour applies.
        final Marshaller m = JAXBContextCache.createMarshaller(object.getClass());

        m.setProperty("jaxb.formatted.output", shouldFormatOutput);
        if (namespacePrefixMapper != null) {
            m.setProperty("org.glassfish.jaxb.namespacePrefixMapper", namespacePrefixMapper);
        }
        try (final ByteArrayOutputStream outTemp = new ByteArrayOutputStream()) {
            // The QName pairs namespace and local name, so the root element is
            // namespace-qualified, with clazz as its declared type.
            m.marshal(new JAXBElement(new QName(xmlNamespace, elementTypeName), clazz, object), outTemp);
            // The bytes are copied before the try block closes the buffer.
            return outTemp.toByteArray();
        }
    }
}
