/*
 * Checks that updateXml rewrites those children of the root element whose names match JSON keys,
 * and leaves a nested element of the same name untouched.
 */
package com.telnonor.spark.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifyXMLFileTest {

    @Test
    void updateXmlRewritesMatchingChildrenOfTheFirstElement(@TempDir Path dir) throws Exception {
        Path xml = dir.resolve("config.xml");
        Files.writeString(xml, "<config><host>old</host><port>1</port><user><name>kept</name></user></config>");
        ModifyXMLFile.updateXml(xml.toString(), JSONObject.fromObject("{\"host\":\"new\",\"port\":\"2\",\"name\":\"x\"}"));
        String text = Files.readString(xml);
        // Compares from the root element onward, so anything the writer puts before it, such as an
        // XML declaration, is ignored.
        assertEquals("<config><host>new</host><port>2</port><user><name>kept</name></user></config>",
                text.substring(text.indexOf("<config>")));
    }
}
