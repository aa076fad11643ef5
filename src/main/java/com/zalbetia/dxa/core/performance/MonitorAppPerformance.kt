package com.zalbetia.dxa.core.performance

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants
import com.zalbetia.dxa.common.enums.DeviceUnderStress
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.Performance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.FileReader

/**
 * Class for monitoring the application performance
 * Check Allocated JVM Memory, Relative Cpu usage and Battery Level
 * @property cpuDataSource         data source for cpu usage data
 * @property memoryDataSource      data source for allocated jvm memory data
 * @property batteryDataSource     data source for battery level data
 * @property runtimeInfo           current device runtime information and others
 * @property clockTicksPerSecond   hertz in system and process times
 * @property coresCount            current device number of cpu cores
 * @property maxAvailableMemory    max available memory to allocate by the current process
 * @property batteryLevelState     current battery level
 * @property batteryLevelFlow      flow with the current battery level
 * @property allocatedMemoryState  current allocated jvm memory
 * @property allocatedMemoryFlow   flow with the current allocated memory
 * @property deviceUnderStressState current stress status of the device
 * @property deviceUnderStressFlow  flow with the current stress status of the device
 */
internal class MonitorAppPerformance(
    private val sdkSession: CoroutineScope,
    private val coreSdk: DXASdkCore,
    private val runtimeInfo: RuntimeInfo,
    private val cpuDataSource: RelativeCpuUsageDataSource,
    private val memoryDataSource: AllocatedJvmMemoryDataSource,
    private val batteryDataSource: BatteryLevelDataSource
) {
    /**
     * Tick fields from /proc/self/stat are divided by this to get seconds, e.g. 250 ticks at 100
     * Hz is 2.5 s.
     */
    private val clockTicksPerSecond = Os.sysconf(OsConstants._SC_CLK_TCK).toFloat()

    val coresCount get() = runtimeInfo.numberOfCores
    val maxAvailableMemory get() = runtimeInfo.maxJvmMemory

    /**
     * replay = 1 lets a new collector receive the latest value at once.
     */
    private val batteryLevelState = MutableSharedFlow<Float>(replay = 1)
    val batteryLevelFlow: Flow<Float> get() = batteryLevelState

    private val allocatedMemoryState = MutableSharedFlow<Float>(replay = 1) // In MB
    val allocatedMemoryFlow: Flow<Float> get() = allocatedMemoryState

    private val deviceUnderStressState = MutableSharedFlow<DeviceUnderStress>(replay = 1)
    val deviceUnderStressFlow: Flow<DeviceUnderStress> get() = deviceUnderStressState

    /**
     * Returns the current stress status of the device for a screen:
     * high cpu usage, high memory usage, low battery level or not stressed, checked in that order
     */
    fun getDeviceUnderStress(screenId: Long) = when {
        // Checked in order and the first match wins, so high CPU is reported even if the battery
        // is also low.
        cpuDataSource.get(screenId).isHighCpuUsage(runtimeInfo.numberOfCores) -> DeviceUnderStress.HIGH_CPU_USAGE
        memoryDataSource.get(screenId).isHighMemoryUsage(runtimeInfo.maxJvmMemory) -> DeviceUnderStress.HIGH_MEMORY_USAGE
        batteryDataSource.get(screenId).isLowBatteryLevel() -> DeviceUnderStress.LOW_BATTERY_LEVEL
        else -> DeviceUnderStress.NOT_STRESSED
    }

    /**
     * Same checks as getDeviceUnderStress, stopping at the first that is true.
     */
    fun isDeviceUnderStress(screenId: Long) =
        cpuDataSource.get(screenId).isHighCpuUsage(runtimeInfo.numberOfCores) ||
                memoryDataSource.get(screenId).isHighMemoryUsage(runtimeInfo.maxJvmMemory) ||
                batteryDataSource.get(screenId).isLowBatteryLevel()

    /**
     * Launches a new coroutine that measures the Relative Cpu Usage, Allocated JVM Memory and Battery level
     * Updates the [batteryLevelState] flow with the latest Battery level
     * Updates the [allocatedMemoryState] flow with the latest Allocated jvm memory
     * Updates the [deviceUnderStressState] flow with the latest stress status
     */
    fun start(
        screenId: Long,
        interval: Long = 5000
    ) = sdkSession.launch {
        // Battery is read once per start and stays fixed for the whole run.
        saveBatteryLevel(screenId)
        // Runs until the returned job is cancelled. Each pass appends one CPU and one memory
        // sample, every 5000 ms by default.
        while (isActive) {
            saveRelativeCpuUsage(screenId)
            saveAllocatedJvmMemoryInMb(screenId) // Saved in Megabytes
            // Runs after saving, so the stress check includes the sample just taken.
            checkDeviceUnderStress(screenId)
            delay(interval)
        }
    }

    /**
     * Saves the collected performance data of a screen in the repository
     */
    fun stop(screenId: Long) = sdkSession.launch(coreSdk.dispatchers.io) {
        val cpuValues = cpuDataSource.get(screenId)
        val memoryValues = memoryDataSource.get(screenId)
        // zip stops at the shorter list, e.g. 3 CPU and 2 memory samples give 2 entries. Every
        // entry carries the same battery level.
        val performanceData = (cpuValues zip memoryValues).map { (cpuUsage, allocatedMemory) ->
            Performance(
                batteryDataSource.get(screenId),
                cpuUsage,
                allocatedMemory,
                runtimeInfo.numberOfCores,
                runtimeInfo.maxJvmMemory
            )
        }
        coreSdk.realmRepository.saveCollections(
            screenId,
            performanceData
        )
    }

    /**
     * Emits the current stress status of the device to the [deviceUnderStressState]
     */
    private fun checkDeviceUnderStress(screenId: Long) {
        val deviceUnderStress = getDeviceUnderStress(screenId)
        deviceUnderStressState.tryEmit(deviceUnderStress)
    }

    /**
     * Save the current allocated jvm memory in megabytes
     * Emits the allocated memory to the [allocatedMemoryState] for other flows
     */
    private fun saveAllocatedJvmMemoryInMb(screenId: Long) {
        val runtime = Runtime.getRuntime()
        // Used heap is total minus free, and 1048576 is 1024 * 1024 bytes per MB. E.g. 64 MB total
        // with 16 MB free gives 48.0.
        val memoryInUseInMb = (runtime.totalMemory() - runtime.freeMemory()).toFloat() / 1048576.0f
        memoryDataSource.putOrUpdate(
            screenId = screenId,
            allocatedJvmMemoryInMb = memoryInUseInMb
        )
        allocatedMemoryState.tryEmit(memoryInUseInMb)
    }

    /**
     * Get battery level
     * Emits the battery level to the [batteryLevelState] for other flows
     */
    private fun saveBatteryLevel(screenId: Long) {
        val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).run {
            // With a null receiver this only returns the sticky battery intent, or null if there
            // is none.
            coreSdk.appContext.registerReceiver(null, this)
        }
        // level / scale gives a fraction, e.g. 45 / 100 = 0.45. A missing intent gives
        // BATTERY_LEVEL_NOT_AVAILABLE.
        val batteryLevel: Float = batteryStatus?.run {
            val level = getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = getIntExtra(BatteryManager.EXTRA_SCALE, 0)
            level.toFloat() / scale.toFloat()
        } ?: BATTERY_LEVEL_NOT_AVAILABLE
        batteryDataSource.put(screenId, batteryLevel)
        batteryLevelState.tryEmit(batteryLevel)
    }

    private fun saveRelativeCpuUsage(screenId: Long) {
        val stat: String = BufferedReader(FileReader("/proc/self/stat")).use { reader -> reader.readLine() }
        // The command name is in parentheses and may contain spaces, so splitting starts after it.
        // Index i is then stat field i + 3, e.g. 11 is utime (field 14) and 19 is starttime (field
        // 22).
        val statList = stat.substringAfter(") ").split(' ')
        val utime = statList[11].toLong()
        val stime = statList[12].toLong()
        val cutime = statList[13].toLong()
        val cstime = statList[14].toLong()
        // Includes CPU time of children the process has waited for.
        val totalTime = utime + stime + cutime + cstime
        val cpuInSeconds = totalTime / clockTicksPerSecond

        // starttime is in ticks since boot and elapsedRealtime is in ms since boot, so the
        // difference is the process age. E.g. 1000 s uptime and 90000 ticks at 100 Hz give 100 s.
        val starttime = statList[19].toLong()
        val uptimeInSeconds = SystemClock.elapsedRealtime() / 1000.0f
        val processInSeconds = uptimeInSeconds - (starttime / clockTicksPerSecond)

        cpuDataSource.putOrUpdate(
            id = screenId,
            newCpuInSeconds = cpuInSeconds,
            newProcessInSeconds = processInSeconds
        )
    }
}

/**
 * Checks whether any cpu usage measurement reached 70% of the available cores
 */
fun List<Float>.isHighCpuUsage(numberOfCores: Int): Boolean {
    if (isEmpty()) return false

    // Usage is measured in cores, so 2.8 on 4 cores is exactly 70% and already counts as high.
    forEach { cpuUsedAtTime ->
        if (cpuUsedAtTime / numberOfCores * 100 >= 70f) return true
    }

    return false
}

/**
 * Checks whether any memory usage measurement reached 80% of the max jvm memory
 */
fun List<Float>.isHighMemoryUsage(maxJvmMemory: Float): Boolean {
    if (isEmpty()) return false

    // Both values must be in megabytes; for example, 820 of 1024 is about 80% and counts as high.
    forEach { memoryUsedAtTime ->
        if (memoryUsedAtTime / maxJvmMemory * 100 >= 80f) return true
    }

    return false
}

/**
 * Checks whether the battery level is available and at most 10%
 */
fun Float.isLowBatteryLevel() =
    this != BATTERY_LEVEL_NOT_AVAILABLE && this * 100 <= 10f
