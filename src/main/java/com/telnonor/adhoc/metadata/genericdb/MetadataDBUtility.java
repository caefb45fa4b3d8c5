/*
 * Reads a metadata XML file, given by directory and file name, into a Metadata tree through JAXB.
 * Read failures come back as EfwServiceException.
 */
package com.telnonor.adhoc.metadata.genericdb;

import com.telnonor.adhoc.metadata.jaxb.Metadata;
import com.telnonor.efw.utility.JaxbUtils;

import java.io.File;

public class MetadataDBUtility {

    public static Metadata getMetadata(String location, String fileName) {
        return (Metadata) JaxbUtils.unMarshal(Metadata.class, new File(location, fileName));
    }
}
