package com.brisarex.qsign.xml.serialization;

import jakarta.xml.bind.annotation.XmlRegistry;

// Registro JAXB del paquete de tests, para crear contextos por contextPath.
@XmlRegistry
public class ObjectFactory {
	public TestDoc createTestDoc() {
		return new TestDoc();
	}
}
