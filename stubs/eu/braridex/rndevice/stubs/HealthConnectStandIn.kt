package eu.braridex.rndevice.stubs

import android.content.AttributionSource
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.health.connect.HealthConnectException
import android.health.connect.HealthPermissions
import android.health.connect.aidl.HealthConnectExceptionParcel
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.aidl.IInsertRecordsResponseCallback
import android.health.connect.aidl.IReadRecordsResponseCallback
import android.health.connect.aidl.InsertRecordsResponseParcel
import android.health.connect.aidl.ReadRecordsRequestParcel
import android.health.connect.aidl.ReadRecordsResponseParcel
import android.health.connect.aidl.RecordsParcel
import android.health.connect.internal.datatypes.InstantRecordInternal
import android.health.connect.internal.datatypes.IntervalRecordInternal
import android.health.connect.internal.datatypes.RecordInternal
import android.health.connect.internal.datatypes.utils.RecordTypePermissionCategoryMapper
import java.util.UUID

/**
 * Stand-in for the device's Health Connect service (the platform's "healthconnect" binder), which
 * Robolectric has none of. It keeps the records inserted through the client and answers reads by
 * record type, time range, order, page size and page token; a read whose permission the calling
 * app doesn't hold fails, as the real service's does. The host publishes it with
 * `ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java, it)`.
 */
class HealthConnectStandIn(private val context: Context) : IHealthConnectService.Default() {
    private val records = mutableListOf<RecordInternal<*>>()

    override fun insertRecords(source: AttributionSource, parcel: RecordsParcel, callback: IInsertRecordsResponseCallback) {
        val ids = synchronized(records) {
            parcel.records.map {
                it.setUuid(UUID.randomUUID()).setPackageName(source.packageName)
                records.add(it)
                it.uuid.toString()
            }
        }
        callback.onResult(InsertRecordsResponseParcel(ids))
    }

    override fun readRecords(source: AttributionSource, request: ReadRecordsRequestParcel, callback: IReadRecordsResponseCallback) {
        val permission = HealthPermissions.getHealthReadPermission(
            RecordTypePermissionCategoryMapper.getHealthPermissionCategoryForRecordType(request.recordType))
        if (!holds(source.packageName!!, permission)) {
            val error = HealthConnectException(HealthConnectException.ERROR_SECURITY, "Caller doesn't hold $permission")
            return callback.onError(HealthConnectExceptionParcel(error))
        }
        val matching = synchronized(records) {
            records.filter { it.recordType == request.recordType && time(it) >= request.startTime && time(it) < request.endTime }
        }.sortedBy(::time).let { if (request.isAscending) it else it.asReversed() }
        // A page token is the offset of the page's first record.
        val from = maxOf(request.pageToken, 0L).toInt()
        val page = matching.drop(from).take(request.pageSize)
        val next = if (from + page.size < matching.size) (from + page.size).toLong() else -1L
        callback.onResult(ReadRecordsResponseParcel(RecordsParcel(page), next))
    }

    // The grant flags of the app's requested permissions, which the Health Connect screen sets.
    private fun holds(packageName: String, permission: String): Boolean {
        val info = context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        val i = info.requestedPermissions?.indexOf(permission) ?: -1
        return i >= 0 && info.requestedPermissionsFlags!![i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
    }

    private fun time(record: RecordInternal<*>) =
        (record as? InstantRecordInternal<*>)?.timeInMillis ?: (record as IntervalRecordInternal<*>).startTimeInMillis
}
