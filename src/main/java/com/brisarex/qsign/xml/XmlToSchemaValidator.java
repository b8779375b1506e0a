/*
 * Parses XML bytes with a namespace-aware DOM parser and validates them against zero or more XSD
 * schemas supplied as bytes, collecting the outcome in an error handler. The list-based method
 * does all the work. The Optional and byte-array overloads wrap their schema into a list, and the
 * boolean forms return only the handler's status. Problems reported to the handler do not throw:
 * they set its status to false and keep the exception. Any exception from setup or parsing is
 * logged and rethrown wrapped in a RuntimeException.
 */
package com.brisarex.qsign.xml;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlToSchemaValidator {
    private static final XLogger logger = XLoggerFactory.getXLogger(XmlToSchemaValidator.class);

    /**
     * Starts with status true. Both error and fatalError set it to false and overwrite the stored
     * exception, so after several problems getError holds the last one reported. Warnings are only
     * logged and leave the status unchanged.
     */
    public static class SimpleErrorHandler implements ErrorHandler {
        private final XLogger log;
        private boolean status = true;
        private SAXParseException error = null;

        public boolean isStatus() {
            return status;
        }

        public SAXParseException getError() {
            return error;
        }

        /**
         * The logger is named after the given class, so messages appear under the caller's logger
         * category.
         */
        public SimpleErrorHandler(Class<?> clazz) {
            log = XLoggerFactory.getXLogger(clazz.getName());
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            log.warn(exception.getMessage());
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            log.error(exception.getMessage(), exception);
            status = false;
            error = exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            log.error(exception.getMessage(), exception);
            status = false;
            error = exception;
        }
    }

    public static SimpleErrorHandler validateXmlToSchema_errorHandler(final byte[] xmlToValidate, ImmutableList<byte[]> schemas,
            final boolean validating, final boolean ignoreWhitespace) {
        try (ByteArrayInputStream baisXml = new ByteArrayInputStream(xmlToValidate)) {
            // Parser erzeugen
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(ignoreWhitespace);
            factory.setValidating(validating);
            factory.setNamespaceAware(true);
            // Keep external entities from being resolved while parsing untrusted input
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

            // With schemas, they are compiled into one Schema that the factory applies to the
            // parse. With none, the JAXP schemaLanguage attribute selects W3C XML Schema, so a
            // validating parse checks against XSD rather than a DTD.
            if (schemas.size() > 0) {
                StreamSource[] schemasStreams = FluentIterable.from(schemas).transform((schema) -> {
                    // Closing a ByteArrayInputStream has no effect, so the StreamSource can still
                    // be read later by newSchema.
                    try (ByteArrayInputStream baisSchema = new ByteArrayInputStream(schema)) {
                        return new StreamSource(baisSchema);
                    } catch (IOException ex) {
                        // The lambda cannot throw a checked IOException, so it is wrapped here and
                        // ends up in the outer catch.
                        throw new RuntimeException(ex);
                    }
                }).toArray(StreamSource.class);

                SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                Schema schemaXml = schemaFactory.newSchema(schemasStreams);
                factory.setSchema(schemaXml);
            } else {
                factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", //$NON-NLS-1$
                        "http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
            }
            // Parser erzeugen

            DocumentBuilder builder = factory.newDocumentBuilder();
            // Installed before parse so that every warning and error is routed to this handler
            // instead of the parser's default handling.
            SimpleErrorHandler errorHandler = new SimpleErrorHandler(XmlToSchemaValidator.class);
            builder.setErrorHandler(errorHandler);
            // Prüfen
            builder.parse(new InputSource(baisXml));
            // The handler is returned even when its status is false; callers must check isStatus
            // or getError.
            return errorHandler;
        } catch (Throwable e) {
            logger.error("Verify schema error.", e); //$NON-NLS-1$
            throw new RuntimeException(e);
        }
    }

    public static SimpleErrorHandler validateXmlToSchema_errorHandler(final byte[] xmlToValidate, Optional<byte[]> schema,
            final boolean validating, final boolean ignoreWhitespace) {
        // An absent schema becomes an empty list, which takes the no-schema branch above.
        return validateXmlToSchema_errorHandler(xmlToValidate, schema.isPresent() ? ImmutableList.of(schema.get()) : ImmutableList.of(), validating, ignoreWhitespace);
    }

    @Deprecated
    public static boolean validateXmlToSchema(final byte[] xmlToValidate, Optional<byte[]> schema, final boolean validating, final boolean ignoreWhitespace) {
        // Returns only the status, so the reported exception is not available to the caller.
        return validateXmlToSchema_errorHandler(xmlToValidate, schema, validating, ignoreWhitespace).isStatus();
    }

    public static boolean validateXmlToSchema(final byte[] xmlToValidate, final byte[] schema, final boolean validating,
            final boolean ignoreWhitespace) {
        // Guava's Optional.of throws on null, so schema must be non-null here.
        return validateXmlToSchema_errorHandler(xmlToValidate, Optional.of(schema), validating, ignoreWhitespace).isStatus();
    }

}
