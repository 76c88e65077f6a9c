package eu.braridex.rndevice

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Health Connect bridge for the Java side. The SDK is suspend-based, so each
 * call launches a coroutine on the IO dispatcher and reports through a
 * callback invoked on that coroutine's thread.
 */
object RnHealth {

    // Wire name -> Health Connect record type, in iteration order.
    private val KINDS: Map<String, KClass<out Record>> = linkedMapOf(
        "hr" to HeartRateRecord::class,
        "hrv" to HeartRateVariabilityRmssdRecord::class,
        "resp" to RespiratoryRateRecord::class,
        "btemp" to BodyTemperatureRecord::class,
        "spo2" to OxygenSaturationRecord::class,
    )
    /**
     * One read permission per entry in KINDS, so adding a kind there also adds it to
     * requestIntent.
     */
    private val PERMS: Set<String> = KINDS.values.map { HealthPermission.getReadPermission(it) }.toSet()
    private const val HISTORY = "android.permission.health.READ_HEALTH_DATA_HISTORY"

    private val contract: ActivityResultContract<Set<String>, Set<String>> =
        PermissionController.createRequestPermissionResultContract()

    @JvmStatic fun kindCount(): Int = KINDS.size

    /** 0 = available, 1 = provider update required, 2 = unavailable. */
    @JvmStatic fun status(ctx: Context): Int {
        return when (HealthConnectClient.getSdkStatus(ctx)) {
            HealthConnectClient.SDK_AVAILABLE -> 0
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> 1
            else -> 2
        }
    }

    /**
     * Grant probe. cb(wireKinds, history, err): `wireKinds` is the subset of
     * `KINDS` whose read permission is currently granted; `history` tells
     * whether READ_HEALTH_DATA_HISTORY is granted. On failure wireKinds is
     * null, history is false and err is set.
     */
    @JvmStatic fun granted(ctx: Context, cb: (wireKinds: Set<String>?, history: Boolean, err: Throwable?) -> Unit) {
        // Every call makes a fresh scope that nothing keeps or cancels, and cb runs on an IO
        // thread, not the caller's.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val g = HealthConnectClient.getOrCreate(ctx).permissionController.getGrantedPermissions()
                // A linked map keeps granted kinds in KINDS order.
                val wire = linkedMapOf<String, KClass<out Record>>()
                for ((k, c) in KINDS) {
                    if (g.contains(HealthPermission.getReadPermission(c))) wire[k] = c
                }
                cb(wire.keys, g.contains(HISTORY), null)
            } catch (e: Throwable) { cb(null, false, e) }
        }
    }

    /** The Health Connect permission-request intent for reading every kind,
     *  plus READ_HEALTH_DATA_HISTORY where [historySupported]. */
    @JvmStatic fun requestIntent(ctx: Context): Intent {
        // PERMS + HISTORY builds a new set; PERMS itself stays read-only permissions.
        return contract.createIntent(ctx, if (historySupported()) (PERMS + HISTORY) else PERMS)
    }

    /** API 34 with SDK extension version 13 or later. */
    @JvmStatic fun historySupported(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE) >= 13

    // Reads every page of records of the given type.
    private suspend fun <T : Record> readAll(
        client: HealthConnectClient, type: KClass<T>, range: TimeRangeFilter,
    ): List<T> {
        val out = ArrayList<T>()
        var token: String? = null
        do {
            // Requests pages of up to 1000 records and loops until no page token comes back, so a
            // range holding 2500 records takes three calls.
            val r = client.readRecords(ReadRecordsRequest(type, range, pageToken = token, pageSize = 1000))
            out.addAll(r.records)
            token = r.pageToken
        } while (token != null)
        return out
    }

    /**
     * Reads the requested [kinds] between [fromMs] and [toMs]. cb(map, errs, err):
     * `map` is kind -> (ts_ms, value) pairs sorted by time; `errs` is
     * kind -> exception message for kinds whose read threw. Heart rate
     * expands every sample of a record into its own point; HRV is the RMSSD
     * in milliseconds; body temperature is in Celsius. On failure map and
     * errs are null and err is set.
     */
    @JvmStatic fun read(
        ctx: Context, fromMs: Long, toMs: Long, kinds: Set<String>,
        cb: (map: Map<String, List<Pair<Long, Double>>>?, errs: Map<String, String>?, err: Throwable?) -> Unit,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val client = HealthConnectClient.getOrCreate(ctx)
                // A failure here or in getOrCreate is outside the per-kind try and fails the whole
                // call through the outer catch.
                val range = TimeRangeFilter.between(Instant.ofEpochMilli(fromMs), Instant.ofEpochMilli(toMs))
                val map = linkedMapOf<String, List<Pair<Long, Double>>>()
                val errs = linkedMapOf<String, String>()
                // Walks KINDS rather than kinds, so results follow KINDS order and names outside
                // KINDS are silently ignored.
                for (k in KINDS.keys) {
                    if (k !in kinds) continue
                    // Each kind has its own try, so one failing read lands in errs while the
                    // others still reach map; a kind never appears in both.
                    try {
                        val out = ArrayList<Pair<Long, Double>>()
                        when (k) {
                            "hr" -> for (rec in readAll(client, HeartRateRecord::class, range))
                                for (s in rec.samples) out.add(Pair(s.time.toEpochMilli(), s.beatsPerMinute.toDouble()))
                            "hrv" -> for (rec in readAll(client, HeartRateVariabilityRmssdRecord::class, range))
                                out.add(Pair(rec.time.toEpochMilli(), rec.heartRateVariabilityMillis))
                            "resp" -> for (rec in readAll(client, RespiratoryRateRecord::class, range))
                                out.add(Pair(rec.time.toEpochMilli(), rec.rate))
                            "btemp" -> for (rec in readAll(client, BodyTemperatureRecord::class, range))
                                out.add(Pair(rec.time.toEpochMilli(), rec.temperature.inCelsius))
                            "spo2" -> for (rec in readAll(client, OxygenSaturationRecord::class, range))
                                // percentage.value is on a 0 to 100 scale, so 97% is sent as 97.0.
                                out.add(Pair(rec.time.toEpochMilli(), rec.percentage.value))
                        }
                        // Heart rate adds one point per sample, so records can interleave; the
                        // stable sort keeps equal timestamps in read order.
                        if (out.size > 1) out.sortBy { it.first }
                        map[k] = out
                    } catch (t: Throwable) { errs[k] = t.message ?: t.toString() }
                }
                // errs is empty rather than null when every requested kind was read.
                cb(map, errs, null)
            } catch (e: Throwable) { cb(null, null, e) }
        }
    }
}
