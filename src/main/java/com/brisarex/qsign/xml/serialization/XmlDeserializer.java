/*
 * Turns XML into JAXB objects, using unmarshallers from JAXBContextCache. The byte-array and DOM
 * overloads build the context from the requested class alone and bind the root to that class by
 * declared type. The StreamSource overloads build the context from a context path, can validate
 * against a schema, and cast the root object.
 */
package com.brisarex.qsign.xml.serialization;

import com.brisarex.qsign.xml.XmlTransformer;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlDeserializer
{

	public static <T> T unmarshalXml(Class<T> clazz,byte[] fileContentIn) throws IOException, JAXBException, ClassNotFoundException, SAXException
	{
		StreamSource streamSource = XmlTransformer.convertToSourceStream(fileContentIn);
		// Each call gets a fresh Unmarshaller. Only the JAXBContext is cached, keyed by context
		// path plus class name.
		Unmarshaller unmarshaller = JAXBContextCache.createUnmarshaller(clazz);

		// Unmarshalling with a declared type binds the root element to clazz whatever its name, so
		// clazz needs no root-element mapping. The object is then taken out of the JAXBElement
		// wrapper.
		JAXBElement<T> element = unmarshaller.unmarshal(streamSource,clazz);
		T resultObject = element.getValue();

		return resultObject;
	}
	
	public static <T> T unmarshalXml(Class<T> clazz,Node node) throws IOException, JAXBException, ClassNotFoundException, SAXException
	{
		Unmarshaller unmarshaller = JAXBContextCache.createUnmarshaller(clazz);

		JAXBElement<T> element = unmarshaller.unmarshal(node,clazz);
		T resultObject = element.getValue();

		return resultObject;
	}

	public static <T> T unmarshalXml(Class<T> clazz, StreamSource streamSource,String contextNamespace) throws JAXBException, ClassNotFoundException, SAXException
	{
		// Passing a null schema turns off validation.
		return unmarshalXml(clazz, streamSource, contextNamespace, null);
	}
	
	/**
	 * Unlike the overloads above, this one does not pass clazz to unmarshal. The root element must
	 * be mapped in the context, and a root of any other type, such as a JAXBElement wrapper, makes
	 * the cast throw ClassCastException. A null or empty contextNamespace makes the cache build
	 * the context from clazz only.
	 */
	public static <T> T unmarshalXml(Class<T> clazz, StreamSource streamSource,String contextNamespace, Schema schemaXml) throws JAXBException, ClassNotFoundException, SAXException
	{
		// Create unmarshaller and load the XSD schema
		Unmarshaller unmarshaller = JAXBContextCache.createUnmarshaller(contextNamespace, clazz);
		// With a schema set, a document that fails validation makes unmarshal throw.
		if (schemaXml != null) {
			unmarshaller.setSchema(schemaXml);
		}
		
		// realizar el unmarshall
		Object resultObject = unmarshaller.unmarshal(streamSource);

		// castear el objeto para devolverlo
		return clazz.cast(resultObject);
	}

}
