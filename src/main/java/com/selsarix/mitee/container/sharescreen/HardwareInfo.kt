/*
 * Reads the kernel's text files again on every call and caches nothing. Each getter turns any read
 * or parse failure into its fallback instead of throwing.
 */
package com.selsarix.mitee.container.sharescreen

import java.io.File

/**
 * The device's CPU and memory, as the mixer reports them, read from /proc and /sys; what cannot be
 * read is "unknown" (0 for the memory).
 */
object HardwareInfo {
    /**
     * Keys are tried in the order given, and the first line whose trimmed text before ':' equals
     * the key wins. For example, "Hardware : X" gives "X".
     */
    private fun cpuInfo(vararg keys: String): String {
        val lines = runCatching { File("/proc/cpuinfo").readLines() }.getOrDefault(emptyList())
        for (key in keys) {
            lines.firstOrNull { it.substringBefore(':').trim() == key }?.let { return it.substringAfter(':').trim() }
        }
        return "unknown"
    }

    /** The fastest the first core runs, in kHz. */
    @JvmStatic
    fun getCpuFrequency(): String =
        runCatching { File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").readText().trim() }.getOrDefault("unknown")

    @JvmStatic
    fun getCpuModelName(): String = cpuInfo("model name", "Hardware", "Processor")

    @JvmStatic
    fun getCpuVendor(): String = cpuInfo("vendor_id", "CPU implementer")

    /** In kB. */
    @JvmStatic
    fun getTotalRam(): Long = runCatching {
        // Keeps only the digits of the MemTotal line, so "MemTotal: 3891234 kB" gives 3891234.
        // With no such line, first throws and the result is 0.
        File("/proc/meminfo").readLines().first { it.startsWith("MemTotal") }.filter { it.isDigit() }.toLong()
    }.getOrDefault(0L)
}
