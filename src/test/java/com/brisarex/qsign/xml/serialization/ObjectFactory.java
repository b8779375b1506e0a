package com.brisarex.qsign.xml.serialization;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

// Registro JAXB del paquete de tests, para crear contextos por contextPath; declara además el elemento item.
@XmlRegistry
public class ObjectFactory {
	public TestDoc createTestDoc() {
		return new TestDoc();
	}

	/**
	 * item is declared only here, so only contexts built from this package's context path can read
	 * e:item.
	 */
	@XmlElementDecl(namespace = "urn:e", name = "item")
	public JAXBElement<TestDoc> createItem(TestDoc value) {
		return new JAXBElement<>(new QName("urn:e", "item"), TestDoc.class, value);
	}
}
