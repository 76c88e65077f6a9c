/*
 * Drives the AI and health entry points once each under Robolectric and prints their results,
 * taking inputs from system properties so that a run can be tuned from the command line. It first
 * supplies what a device would: the init provider, a healthconnect binder, granted permissions and
 * inserted records.
 */
package eu.braridex.rndevice

import android.health.connect.aidl.IHealthConnectService
import android.os.Process
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Percentage
import com.google.android.gms.internal.mlkit_genai_prompt.GenAiInitProvider
import com.google.mlkit.genai.prompt.GenerateContentRequest
import com.google.mlkit.genai.prompt.Generation
import com.google.mlkit.genai.prompt.PromptPrefix
import eu.braridex.rndevice.stubs.HealthConnectStandIn
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowServiceManager

/**
 * Runs every job once, as an app's Java side would, on the stand-ins:
 * `mvn -B -q test -Dtest=Example -Dinstructions=… -Dprompt=… -Dprefix=… -Dgrant=READ_HEART_RATE,…
 * -Dhr=time:bpm,… -Dspo2=time:percent,…`
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private fun input(name: String, default: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() } ?: default

    /**
     * Parses comma-separated time:value pairs into Instants from epoch milliseconds paired with
     * doubles, so 1000:61 gives the Instant 1000 ms after the epoch and 61.0; a pair without a
     * colon, or with a value that is not a number, throws.
     */
    private fun points(name: String, default: String) =
        input(name, default).split(",").map { it.split(":").let { (t, v) -> Instant.ofEpochMilli(t.trim().toLong()) to v.trim().toDouble() } }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val hr = points("hr", "1000:61,2000:64,3000:70")
        val spo2 = points("spo2", "1500:97,2500:98")

        // The host's part: the OS starts the init provider, the device has Health Connect, the user
        // grants permissions and other apps have written records.
        Robolectric.setupContentProvider(GenAiInitProvider::class.java)
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java, HealthConnectStandIn(app))
        // Each short name gets the android.permission.health. prefix, so READ_HEART_RATE becomes
        // android.permission.health.READ_HEART_RATE.
        for (permission in input("grant", "READ_HEART_RATE").split(",")) {
            app.packageManager.grantRuntimePermission(app.packageName, "android.permission.health." + permission.trim(), Process.myUserHandle())
        }
        val m = Metadata.manualEntry()
        runBlocking {
            // Each heart-rate value becomes a one-second record holding one sample at its start,
            // its bpm cut to a whole number by toLong, so 61.7 is stored as 61.
            HealthConnectClient.getOrCreate(app).insertRecords(
                hr.map { (t, v) -> HeartRateRecord(t, null, t.plusSeconds(1), null, listOf(HeartRateRecord.Sample(t, v.toLong())), m) } +
                    spo2.map { (t, v) -> OxygenSaturationRecord(t, null, Percentage(v), m) },
            )
        }

        // The caller's part.
        println("ai status: " + await<String> { RnAi.status(app, it) })
        // Text and error are paired so that one await can return both.
        val (text, error) = await<Pair<String?, Throwable?>> { cb ->
            RnAi.generate(app, input("instructions", "Be brief"), input("prompt", "Hi there")) { t, e -> cb(t to e) }
        }
        println("ai generate: " + (text?.replace("\n", "\\n") ?: error))
        val request = GenerateContentRequest(input("prompt", "Hi there"), PromptPrefix(input("prefix", "You are a helpful assistant.")))
        // The cache is found by prefix text, so the first run finds none and writes one, and the
        // second, on a new client, can read it.
        for (use in listOf("written", "read")) {
            val streamed = StringBuilder()
            // A bar follows each streamed chunk, so chunk boundaries show in the output.
            runBlocking { Generation.getClient().generateContent(request) { streamed.append(it).append('|') } }
            println("ai prefix $use, streamed: $streamed")
        }
        println("health kindCount: " + RnHealth.kindCount())
        println("health status: " + RnHealth.status(app))
        println("health historySupported: " + RnHealth.historySupported())
        println("health requestIntent: " + RnHealth.requestIntent(app).getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS)!!.toList())
        println("health granted: " + await { cb -> RnHealth.granted(app) { k, h, e -> cb("$k history=$h" + (e?.let { " error=$it" } ?: "")) } })
        // The range covers every inserted time and ends one past the latest: 1000 to 3001 with the
        // defaults.
        val times = (hr + spo2).map { it.first.toEpochMilli() }
        println("health read: " + await { cb ->
            RnHealth.read(app, times.min(), times.max() + 1, setOf("hr", "spo2")) { map, errs, e -> cb("$map errs=$errs" + (e?.let { " error=$it" } ?: "")) }
        })
    }
}
