/*
 * Checks the corrected-result reporter through what it logs. Robolectric's ShadowLog captures the
 * entries under the reporter's tag, and each entry is split into its context JSON, blob key and
 * result JSON. A valid call logs one line. A call with an empty key or an empty result throws
 * IllegalArgumentException and logs nothing. The application is set on ContextProvider before each
 * test, and the expected packageName comes from that application.
 */
package io.anyline2

import io.anyline2.di.context.ContextProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CorrectedResultReportingImplTest {

    /**
     * A getter, so each read sees every entry logged so far under the tag.
     */
    private val reports get() = ShadowLog.getLogsForTag("TrainerUtilAdapter").map { it.msg }

    @Before
    fun start() {
        ContextProvider.setContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun reportsCarryContextBlobKeyAndResult() {
        val result = mapOf("value" to "AB-123", "country" to "AT")
        CorrectedResultReportingImpl().reportCorrectedResult("blob-1", result, "key-9")
        CorrectedResultReportingImpl().reportCorrectedResult("blob-2", result)

        assertEquals(2, reports.size)
        // Group 1 is the context, 2 the blob key and 3 the result; the first entry is the call
        // made with an API key.
        val (withKey, withoutKey) = reports.map { Regex("report context=(.*) blobKey=(.*) result=(.*)").matchEntire(it)!!.groupValues }
        val context = JSONObject(withKey[1])
        assertEquals("-", context.getString("projectId"))
        assertEquals("key-9", context.getString("apiKey"))
        assertEquals(RuntimeEnvironment.getApplication().packageName, context.getString("packageName"))
        assertEquals("55.1.0", context.getString("sdkVersion"))
        assertEquals("blob-1", withKey[2])
        assertEquals("AT", JSONObject(withKey[3]).getString("country"))
        assertEquals("AB-123", JSONObject(withKey[3]).getString("value"))

        // Without an API key, the context holds JSON null for apiKey.
        assertTrue(JSONObject(withoutKey[1]).isNull("apiKey"))
        assertEquals("blob-2", withoutKey[2])
    }

    @Test
    fun emptyKeyOrResultIsRefusedAndNotReported() {
        // The key is checked first: an empty key with an empty result gives the key message, not
        // the results message.
        val errors = listOf("" to mapOf("a" to "b"), "" to emptyMap(), "blob" to emptyMap<String, String>()).map { (key, result) ->
            try {
                CorrectedResultReportingImpl().reportCorrectedResult(key, result)
                null
            } catch (e: IllegalArgumentException) {
                e.message
            }
        }
        assertEquals(listOf("BLOB key cannot be empty.", "BLOB key cannot be empty.", "The corrected results cannot be empty"), errors)
        assertTrue(reports.isEmpty())
    }
}
