/*
 * Tests the dump delete service. A delete removes a deep dump's Spark databases, its phase and
 * table records and the cached flag, so the same metadata can be dumped again. Bad requests fail
 * with a message that names the problem.
 */
package com.telnonor.spark.service;

import static com.telnonor.spark.service.TestSystem.RESOURCE_DB;
import static com.telnonor.spark.service.TestSystem.SPARK;
import static com.telnonor.spark.service.TestSystem.dump;
import static com.telnonor.spark.service.TestSystem.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnonor.efw.AppStatistics;
import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.efw.serviceframework.ServiceUtils;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

class DumpDeleteTest {

    /**
     * Calls the spark dump delete service, sending both the id and the type as JSON strings.
     */
    private static String delete(Object id, String type) {
        return ServiceUtils.execute("spark", "dump", "delete", "{\"id\":\"" + id + "\",\"type\":\"" + type + "\"}");
    }

    private static String failure(Object id, String type) {
        return assertThrows(EfwServiceException.class, () -> delete(id, type)).getMessage();
    }

    @Test
    void deleteDropsTheDatabasesAndRecordsAndAllowsANewDump() throws Exception {
        String tables = table("ORDERS", "table");
        String shop = String.format(DeepDumpTest.SHOP, 18, table("PRODUCTS", "table"));
        long id = JSONObject.fromObject(dump(8, "deep", tables, shop)).getJSONObject("response").getJSONObject("data").getLong("id");
        // The type is matched without regard to case, so DEEP deletes a dump made as deep.
        assertEquals("{\"response\":{\"message\":\"Dump deleted successfully.\"}}", delete(id, "DEEP"));
        // Both of the dump's databases are dropped: the metadata's 8app and connection 18's
        // 18shop.
        assertFalse(SPARK.catalog().databaseExists("8app"));
        assertFalse(SPARK.catalog().databaseExists("18shop"));
        assertEquals(0, RESOURCE_DB.queryForObject("SELECT COUNT(*) FROM CUBE_PHASE_DETAILS WHERE ID = ?", Long.class, id));
        assertEquals(0, RESOURCE_DB.queryForObject("SELECT COUNT(*) FROM CUBE_METADATA_INFORMATION WHERE LAST_PHASE_ID = ?",
                Long.class, id));
        assertFalse(RESOURCE_DB.queryForObject("SELECT CACHED FROM METADATA_RESOURCE WHERE METADATA_ID = 8", Boolean.class));
        // After the delete, a repeat dump of the same metadata succeeds.
        assertTrue(dump(8, "deep", tables, shop).contains("Cube Dump Successful"));
    }

    @Test
    void deleteRefusesBadRequests() {
        // An empty id and a blank type are each refused with a message naming the field; a valid
        // id with no dump gives Dump not found., and an unknown type is named in its message.
        assertTrue(failure("", "deep").contains("id"));
        assertTrue(failure("1", " ").contains("type"));
        assertEquals("Dump not found.", failure(999999, "sample"));
        assertTrue(failure(1, "weekly").contains("weekly"));
        // With Spark flagged as stopped, the service refuses the request; the finally restores the
        // flag for the other tests that share it.
        AppStatistics.setSPARK_STARTED(false);
        try {
            assertEquals("DICE not started.", failure(1, "deep"));
        } finally {
            AppStatistics.setSPARK_STARTED(true);
        }
    }
}
