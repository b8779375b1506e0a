/*
 * JAXB-bound fixture shared by the serialization tests, with root doc and child name in urn:e and
 * attribute id in urn:a. A document with both fields set therefore uses two namespaces; of builds
 * such an instance.
 */
package com.brisarex.qsign.xml.serialization;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

// Clase JAXB de los tests: elemento en urn:e, atributo en urn:a.
@XmlRootElement(name = "doc", namespace = "urn:e")
@XmlAccessorType(XmlAccessType.FIELD)
public class TestDoc {
	@XmlAttribute(namespace = "urn:a")
	public String id;
	@XmlElement(namespace = "urn:e")
	public String name;

	static TestDoc of(String id, String name) {
		TestDoc doc = new TestDoc();
		doc.id = id;
		doc.name = name;
		return doc;
	}
}
