/*
 * Writes JAXB objects as XML under a root element name given by the caller, so the classes need no
 * root-element mapping. The String overload returns an indented fragment with no XML declaration.
 * The stream overloads build a QName and a JAXBElement and pass them down to the JAXBElement
 * variant. That variant writes through a StAX writer wrapped with the prefix map and then flushes
 * it.
 */
package com.brisarex.qsign.xml.serialization;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlSerializer {

	/**
	 * The root gets rootName with no namespace, so rootName "Doc" yields a <Doc> root. The context
	 * comes from the object's runtime class, so each subclass gets its own cached context.
	 */
	public static String marshal(Object objectToMarshal, String rootName) throws JAXBException {
		// Argumentos no nulos.
		if (objectToMarshal == null) {
			throw new NullPointerException("Parameter `objectToMarshal` cannot be null");
		}
		if (rootName == null) {
			throw new NullPointerException("Parameter `rootName` cannot be null");
		}
		// Crear el JAXbElement con rootElement.
		JAXBElement jaxbElement = new JAXBElement(new QName(rootName), objectToMarshal.getClass(), objectToMarshal);

		// Crear el Marshaller con el formateo adecuado.
		Marshaller jaxbMarshaller = JAXBContextCache.createMarshaller(objectToMarshal.getClass());
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// Fragment mode leaves out the XML declaration, so the returned string starts at the root
		// element.
		jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT,true);
		
		// Serializar al StringWriter.
		StringWriter sw = new StringWriter();
        jaxbMarshaller.marshal(jaxbElement, sw);
        
        return sw.toString();
	}

	/**
	 * Prints the XML declaration and passes no prefix map.
	 */
	public static <T> void marshal(String xmlNamespace, String rootName, T objectToMarshal, Class<T> clazz,
			OutputStream outputStream) throws JAXBException, XMLStreamException {
		marshal(xmlNamespace, rootName, objectToMarshal, clazz, true, null, outputStream);
	}

	public static <T> void marshal(String xmlNamespace, String rootName, T objectToMarshal, Class<T> clazz,
			Boolean printXmlDeclaration, NSPrefixMap nsPrefixMap, OutputStream outputStream) throws JAXBException, XMLStreamException {
		// Argumentos no nulos.
		if (rootName == null) {
			throw new NullPointerException("Parameter `rootName` cannot be null");
		}
		if (objectToMarshal == null) {
			throw new NullPointerException("Parameter `objectToMarshal` cannot be null");
		}
		if (clazz == null) {
			throw new NullPointerException("Parameter `clazz` cannot be null");
		}
		// Crear el QName según los argumentos del método.
		QName qname;
		// A null namespace gives a root in no namespace. Namespace "urn:x" with rootName "Doc"
		// gives the QName {urn:x}Doc.
		if (xmlNamespace == null) {
			qname = new QName(rootName);
		} else {
			qname = new QName(xmlNamespace, rootName);
		}
		// Crear el JAXbElement con rootElement.
		JAXBElement<T> jaxbElement = new JAXBElement(qname, clazz, objectToMarshal);
		marshal(jaxbElement, printXmlDeclaration, nsPrefixMap, outputStream);
	}

	/**
	 * Writes no XML declaration.
	 */
	public static <T> void marshal(JAXBElement<T> objectToMarshal, NSPrefixMap nsPrefixMap, OutputStream outputStream) throws JAXBException, XMLStreamException {
		marshal(objectToMarshal, false, nsPrefixMap, outputStream);
	}

	/**
	 * The marshaller's context comes from the element's declared type, not from the runtime class
	 * of its value.
	 */
	public static <T> void marshal(JAXBElement<T> objectToMarshal, boolean printXmlDeclaration, NSPrefixMap nsPrefixMap, OutputStream outputStream) throws JAXBException, XMLStreamException {
		// Argumentos no nulos.
		if (objectToMarshal == null) {
			throw new NullPointerException("Parameter `objectToMarshal` cannot be null");
		}
		if (outputStream == null) {
			throw new NullPointerException("Parameter `outputStream` cannot be null");
		}
		// Crear el Marshaller con el formateo adecuado.
		Marshaller m = JAXBContextCache.createMarshaller(objectToMarshal.getDeclaredType());
		// The flag is inverted: printXmlDeclaration true sets JAXB_FRAGMENT to false, so a full
		// document with its declaration is written.
		m.setProperty(Marshaller.JAXB_FRAGMENT, !printXmlDeclaration);
		// A new StAX factory is made on each call. The caller keeps outputStream, which is flushed
		// but never closed here.
		XMLOutputFactory xof = XMLOutputFactory.newFactory();
		XMLStreamWriter streamWriter = xof.createXMLStreamWriter(outputStream);
		// Cambiar el prefijo del namespace por el prefijo indicado en nsPrefixMap.
		NSPrefixMapperXMLStreamWriter namespacePrefixMapperXMLStreamWriter = new NSPrefixMapperXMLStreamWriter(streamWriter, nsPrefixMap);
		// Marshalling al XMLStreamWriter.
		m.marshal(objectToMarshal, namespacePrefixMapperXMLStreamWriter);
		// Volcar la salida: en modo fragmento el marshaller no hace flush del XMLStreamWriter.
		namespacePrefixMapperXMLStreamWriter.flush();
	}
}
