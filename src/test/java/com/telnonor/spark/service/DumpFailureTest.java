/*
 * Tests the sample dump and three failure paths: an unknown dump type, a source table that does
 * not exist, and a dump thread interrupted mid-read. A failed phase is recorded as FAILED with an
 * end time, and its Spark databases are dropped. An interrupted deep dump is reverted and leaves
 * the metadata uncached.
 */
package com.telnonor.spark.service;

import static com.telnonor.spark.service.TestSystem.RESOURCE_DB;
import static com.telnonor.spark.service.TestSystem.SPARK;
import static com.telnonor.spark.service.TestSystem.dump;
import static com.telnonor.spark.service.TestSystem.rows;
import static com.telnonor.spark.service.TestSystem.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnonor.efw.exceptions.EfwServiceException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The sample dump, and the ways a dump goes wrong.
 */
class DumpFailureTest {

    @Test
    void sampleDumpCutsEachTableAndKeepsTheFullCount() throws Exception {
        // Caps each sampled table at two rows; the property is cleared afterwards so that other
        // tests dump in full.
        System.setProperty("sampleSize", "2");
        try {
            JSONObject data = JSONObject.fromObject(dump(3, "Sample", table("ORDERS", "table") + table("CUSTOMERS", "table"), ""))
                    .getJSONObject("response").getJSONObject("data");
            // The dump type comes back as sent, mixed case included.
            assertEquals("Sample", data.getString("dumpType"));
            // ORDERS is cut from five rows to two, while CUSTOMERS has only one row and keeps it.
            assertEquals(2, rows("3app.ORDERS"));
            assertEquals(1, rows("3app.CUSTOMERS"));
            // A sample dump records its phase under the name sample_storage.
            assertEquals("sample_storage SUCCESS", RESOURCE_DB.queryForObject("SELECT PHASE_NAME || ' ' || PROCESS_STATUS"
                    + " FROM CUBE_PHASE_DETAILS WHERE ID = ?", String.class, data.getLong("id")));
            // TOTAL_RECORDS keeps the source's full count of five, not the two rows sampled.
            assertEquals(5, RESOURCE_DB.queryForObject("SELECT TOTAL_RECORDS FROM CUBE_METADATA_INFORMATION WHERE"
                    + " LAST_PHASE_ID = ? AND TABLE_NAME = 'ORDERS'", Long.class, data.getLong("id")));
        } finally {
            System.clearProperty("sampleSize");
        }
    }

    @Test
    void unknownDumpTypeRunsNoPhase() {
        // Counts the phase records before and after, showing that a refused type writes none.
        long phases = RESOURCE_DB.queryForObject("SELECT COUNT(*) FROM CUBE_PHASE_DETAILS", Long.class);
        assertEquals("Please provide a valid dumpType",
                assertThrows(EfwServiceException.class, () -> dump(4, "full", table("ORDERS", "table"), "")).getMessage());
        assertEquals(phases, RESOURCE_DB.queryForObject("SELECT COUNT(*) FROM CUBE_PHASE_DETAILS", Long.class));
    }

    @Test
    void missingSourceTableFailsThePhaseAndDropsItsDatabases() throws Exception {
        String shopWithMissingTable = String.format(DeepDumpTest.SHOP, 16, table("MISSING", "table"));
        // Metadata 5 fails on its own missing table, and metadata 6 fails on connection 16's
        // table; both messages name MISSING.
        assertTrue(assertThrows(EfwServiceException.class, () -> dump(5, "deep", table("MISSING", "table"), ""))
                .getMessage().contains("MISSING"));
        assertTrue(assertThrows(EfwServiceException.class, () -> dump(6, "sample", table("ORDERS", "table"), shopWithMissingTable))
                .getMessage().contains("MISSING"));
        for (Map<String, Object> phase : RESOURCE_DB.queryForList("SELECT * FROM CUBE_PHASE_DETAILS WHERE METADATA_ID IN ('5', '6')")) {
            assertEquals("FAILED", phase.get("PROCESS_STATUS"));
            assertNotNull(phase.get("PROCESS_END_TIME"));
        }
        // Each failed phase still records the databases it listed: 5APP for metadata 5, and
        // 6APP,16SHOP for 6. MIN and MAX tell the two rows apart.
        assertEquals("5APP 6APP,16SHOP", RESOURCE_DB.queryForObject("SELECT MIN(DB_NAMES) || ' ' || MAX(DB_NAMES) FROM"
                + " CUBE_PHASE_DETAILS WHERE METADATA_ID IN ('5', '6')", String.class));
        // None of those databases remain in Spark.
        assertFalse(SPARK.catalog().databaseExists("5app"));
        assertFalse(SPARK.catalog().databaseExists("6app"));
        assertFalse(SPARK.catalog().databaseExists("16shop"));
    }

    @Test
    void interruptedDeepDumpIsReverted() throws Exception {
        // The dump runs on its own thread, and its answer, or the exception it threw, comes back
        // through this reference.
        AtomicReference<Object> answer = new AtomicReference<>();
        Thread dumpThread = new Thread(() -> {
            try {
                answer.set(dump(7, "deep", table("SLOW", "table"), ""));
            } catch (Exception e) {
                answer.set(e);
            }
        });
        dumpThread.start();
        // Waits until the Spark read is inside the SLOW view's BLOCK function, so that the
        // interrupt lands mid-read.
        TestSystem.BLOCKED.await();
        dumpThread.interrupt();
        dumpThread.join();
        // Releases the blocked Derby call once the dump thread has ended, so the read need not
        // wait out its 60 second limit.
        TestSystem.RELEASE.countDown();
        // An interrupted dump answers with a revert message rather than throwing.
        assertEquals("{\"response\":{\"message\":\"Dump Save Reverted\"}}", answer.get());
        assertFalse(RESOURCE_DB.queryForObject("SELECT CACHED FROM METADATA_RESOURCE WHERE METADATA_ID = 7", Boolean.class));
    }
}
