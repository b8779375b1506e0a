/*
 * Exercises schema validation of in-memory XML bytes in three forms: one schema given as bytes or
 * as a Guava Optional, a list of schemas where one imports another's namespace, and no schema at
 * all. Invalid content is expected to come back as a false status with an error recorded.
 * Malformed XML is expected to throw.
 */
package com.brisarex.qsign.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.qsign.xml.XmlToSchemaValidator.SimpleErrorHandler;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XmlToSchemaValidatorTest {
    /**
     * Declares one global element total of type xs:decimal in no namespace, so <total>1.5</total>
     * is valid and <total>one</total> is not.
     */
    private static final byte[] TOTAL_XSD = bytes("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='total' type='xs:decimal'/></xs:schema>");

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void validatesAgainstOneSchema() {
        assertTrue(XmlToSchemaValidator.validateXmlToSchema(bytes("<total>1.5</total>"), TOTAL_XSD, false, true));
        // The error-handler variant reports invalid content through the returned
        // SimpleErrorHandler, with status false and a non-null error, instead of by an exception.
        SimpleErrorHandler invalid = XmlToSchemaValidator.validateXmlToSchema_errorHandler(bytes("<total>one</total>"), Optional.of(TOTAL_XSD), false, true);
        assertFalse(invalid.isStatus());
        assertNotNull(invalid.getError());
    }

    @Test
    void validatesAgainstSchemaThatImportsAnother() {
        byte[] amounts = bytes("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:amounts'>"
                + "<xs:simpleType name='amount'><xs:restriction base='xs:decimal'/></xs:simpleType></xs:schema>");
        // The import names only the urn:amounts namespace with no schemaLocation; that namespace
        // is defined by the first schema in the same list.
        byte[] invoice = bytes("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:m='urn:amounts' targetNamespace='urn:invoice'>"
                + "<xs:import namespace='urn:amounts'/><xs:element name='total' type='m:amount'/></xs:schema>");
        ImmutableList<byte[]> schemas = ImmutableList.of(amounts, invoice);
        assertTrue(XmlToSchemaValidator.validateXmlToSchema_errorHandler(bytes("<i:total xmlns:i='urn:invoice'>2</i:total>"), schemas, false, true).isStatus());
        // The value two is not a decimal, and m:amount restricts xs:decimal, so validation fails.
        assertFalse(XmlToSchemaValidator.validateXmlToSchema_errorHandler(bytes("<i:total xmlns:i='urn:invoice'>two</i:total>"), schemas, false, true).isStatus());
    }

    @Test
    void withoutSchemaOnlyParsesAndMalformedXmlThrows() {
        // With an absent Optional no schema applies, so any well-formed element passes.
        assertTrue(XmlToSchemaValidator.validateXmlToSchema_errorHandler(bytes("<any>text</any>"), Optional.absent(), false, true).isStatus());
        // A mismatched end tag is a well-formedness error, expected as a RuntimeException rather
        // than a false result.
        assertThrows(RuntimeException.class, () -> XmlToSchemaValidator.validateXmlToSchema(bytes("<total>1.5</tot>"), TOTAL_XSD, false, true));
    }
}
