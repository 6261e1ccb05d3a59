/*
 * Parses one answer with JsonFunctions and reads it through each typed getter. An absent key, a
 * key holding JSON null and a null object all give null, an empty array, an empty string, zero or
 * false, while present values are read as given.
 */
package com.cyrano;

import com.google.gson.JsonObject;
import com.prilevel.androidtools.tools.JsonFunctions;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** JsonFunctions, which every answer reads through: missing and null values give the defaults the callers rely on. */
public class JsonFunctionsTest {

    @Test
    public void missingAndNullValues() {
        // The data member is JSON null and audios is an empty array, so the loop can give the
        // absent key and the null value the same expectations.
        JsonObject answer = JsonFunctions.getJsonObject("{\"data\": null, \"audios\": [], \"n\": 7, \"s\": \"x\", \"ok\": true}");
        for (String key : new String[]{"missing", "data"}) {
            assertNull(JsonFunctions.getJsonObject(answer, key));
            assertEquals(0, JsonFunctions.getJsonArray(answer, key).size());
            assertEquals("", JsonFunctions.getString(answer, key));
            assertEquals(0, JsonFunctions.getInt(answer, key));
            assertEquals(0, JsonFunctions.getLong(answer, key));
            assertEquals(0, JsonFunctions.getDouble(answer, key), 0);
            assertFalse(JsonFunctions.getBoolean(answer, key));
            // has treats a JSON null like an absent key, while the empty array under audios still
            // counts as present.
            assertFalse(JsonFunctions.has(answer, key));
        }
        assertNull("a missing object's members", JsonFunctions.getJsonObject(null, "data"));
        assertFalse(JsonFunctions.has(null, "auth_required"));
        assertEquals("", JsonFunctions.getString(null, "errorMsg"));
        assertEquals(0, JsonFunctions.getJsonArray(null, "audios").size());
        assertNull("an empty array stands for no object", JsonFunctions.getJsonObject(answer, "audios"));

        assertEquals(7, JsonFunctions.getInt(answer, "n"));
        // getString reads a number too, turning 7 into the text 7.
        assertEquals("7", JsonFunctions.getString(answer, "n"));
        assertEquals("x", JsonFunctions.getString(answer, "s"));
        assertTrue(JsonFunctions.getBoolean(answer, "ok"));
        assertTrue(JsonFunctions.has(answer, "audios"));
    }
}
