/*
 * Unmarshals an XML file into an instance of the given root class, building a new JAXBContext on
 * each call.
 */
package com.telnonor.efw.utility;

import com.telnonor.efw.exceptions.EfwServiceException;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JaxbUtils {

    public static Object unMarshal(Class<?> type, File file) {
        try {
            return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(file);
        } catch (JAXBException e) {
            // The cause's text is put in the message, because only the message reaches the caller.
            throw new EfwServiceException("Could not read " + file + ": " + e);
        }
    }
}
