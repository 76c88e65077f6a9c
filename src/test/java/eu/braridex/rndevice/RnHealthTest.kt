/*
 * Tests RnHealth against a binder published as healthconnect under Robolectric: status with and
 * without the service, granted kinds and history, the permissions the request intent asks for at
 * two SDK extension levels, and a ranged read with denied kinds reported apart. Kinds go by short
 * names such as hr and spo2.
 */
package eu.braridex.rndevice

import android.health.connect.aidl.IHealthConnectService
import android.os.Process
import android.os.ext.SdkExtensions
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Percentage
import androidx.health.connect.client.units.Temperature
import eu.braridex.rndevice.stubs.HealthConnectStandIn
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RnHealthTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun grant(vararg kinds: String) = kinds.forEach {
        app.packageManager.grantRuntimePermission(app.packageName, "android.permission.health.$it", Process.myUserHandle())
    }

    private fun at(ms: Long) = Instant.ofEpochMilli(ms)

    @Before
    fun publishService() {
        // It is published before each test, so every test starts with the service; one test then
        // marks it unavailable.
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java, HealthConnectStandIn(app))
    }

    @Test
    fun statusIsZeroWithTheService() {
        assertEquals(0, RnHealth.status(app))
    }

    @Test
    fun withoutTheServiceStatusIsTwoAndCallsReportTheError() {
        ShadowServiceManager.setServiceAvailability("healthconnect", false)
        // Without the service the status is 2, and granted and read both hand their callback an
        // error, with null kinds and no history.
        assertEquals(2, RnHealth.status(app))
        val (kinds, history, grantError) = await<Triple<Set<String>?, Boolean, Throwable?>> { cb ->
            RnHealth.granted(app) { k, h, e -> cb(Triple(k, h, e)) }
        }
        assertNull(kinds)
        assertFalse(history)
        assertNotNull(grantError)
        assertNotNull(await<Throwable?> { cb -> RnHealth.read(app, 0, 1, setOf("hr")) { _, _, e -> cb(e) } })
    }

    @Test
    fun grantedListsTheGrantedKindsInOrderAndHistory() {
        grant("READ_OXYGEN_SATURATION", "READ_HEART_RATE", "READ_HEALTH_DATA_HISTORY")
        val granted = await<Pair<Set<String>?, Boolean>> { cb -> RnHealth.granted(app) { k, h, _ -> cb(k to h) } }
        // Kinds come back as short names in a fixed order, hr before spo2 whatever the grant
        // order, with the history grant given as the boolean.
        assertEquals(listOf("hr", "spo2") to true, granted.first?.toList() to granted.second)
    }

    @Test
    fun requestIntentAsksForEveryKindAndHistoryWhereSupported() {
        fun asked() = RnHealth.requestIntent(app).getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS)!!.toSet()
        // At the default extension level history is unsupported, so the intent asks only for the
        // five read permissions.
        assertFalse(RnHealth.historySupported())
        val reads = setOf("HEART_RATE", "HEART_RATE_VARIABILITY", "RESPIRATORY_RATE", "BODY_TEMPERATURE", "OXYGEN_SATURATION")
            .map { "android.permission.health.READ_$it" }.toSet()
        assertEquals(reads, asked())
        val field = "U_EXTENSION_INT"
        val was = ReflectionHelpers.getStaticField<Int>(SdkExtensions::class.java, field)
        // With U_EXTENSION_INT at 13 the intent also asks for READ_HEALTH_DATA_HISTORY; the
        // finally block restores the old value so that later tests see the default.
        ReflectionHelpers.setStaticField(SdkExtensions::class.java, field, 13)
        try {
            assertEquals(reads + "android.permission.health.READ_HEALTH_DATA_HISTORY", asked())
        } finally {
            ReflectionHelpers.setStaticField(SdkExtensions::class.java, field, was)
        }
    }

    @Test
    fun readGivesEachKindsPointsInTheRangeAcrossPagesAndDeniedKindsInErrs() {
        grant("READ_HEART_RATE", "READ_HEART_RATE_VARIABILITY", "READ_BODY_TEMPERATURE", "READ_OXYGEN_SATURATION")
        val m = Metadata.manualEntry()
        runBlocking {
            HealthConnectClient.getOrCreate(app).insertRecords(
                (0 until 1001).map { OxygenSaturationRecord(at(1000L + it), null, Percentage(90.0 + it % 10), m) } + listOf(
                    HeartRateRecord(at(900), null, at(990), null, listOf(HeartRateRecord.Sample(at(950), 62), HeartRateRecord.Sample(at(910), 61)), m),
                    HeartRateRecord(at(930), null, at(940), null, listOf(HeartRateRecord.Sample(at(930), 70)), m),
                    HeartRateRecord(at(5000), null, at(5010), null, listOf(HeartRateRecord.Sample(at(5000), 99)), m),
                    HeartRateVariabilityRmssdRecord(at(920), null, 42.5, m),
                    BodyTemperatureRecord(at(920), null, m, Temperature.fahrenheit(98.6)),
                    RespiratoryRateRecord(at(920), null, 15.0, m),
                ),
            )
        }
        val (map, errs) = await<Pair<Map<String, List<Pair<Long, Double>>>?, Map<String, String>?>> { cb ->
            RnHealth.read(app, 0, 3000, setOf("spo2", "hr", "hrv", "btemp", "resp", "steps")) { m, e, _ -> cb(m to e) }
        }
        // Keys follow a fixed kind order, not the requested one; resp and steps have no entry.
        assertEquals(listOf("hr", "hrv", "btemp", "spo2"), map!!.keys.toList())
        // Samples of both in-range records merge sorted by time, 910, 930 and 950; the record at
        // 5000 ms lies past the 3000 end.
        assertEquals(listOf(910L to 61.0, 930L to 70.0, 950L to 62.0), map["hr"])
        assertEquals(listOf(920L to 42.5), map["hrv"])
        // 98.6 °F comes back as (98.6 − 32) × 5/9 = 37.0, so btemp is read in Celsius.
        assertEquals(37.0, map.getValue("btemp").single().second, 1e-9)
        // All 1001 oxygen readings come back; the first, at 1000 ms, has 90 + 0 % 10 = 90 percent.
        assertEquals(1001, map.getValue("spo2").size)
        assertEquals(1000L to 90.0, map.getValue("spo2").first())
        // Only resp, requested without its permission, is reported in errs; steps shows up in
        // neither map.
        assertEquals(listOf("resp"), errs!!.keys.toList())
    }

    @Test
    fun kindCountIsFive() {
        assertEquals(5, RnHealth.kindCount())
    }
}
