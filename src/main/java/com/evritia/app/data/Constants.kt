/*
 * Holds fixed phone numbers and SITA address strings as compile-time constants, which callers read
 * directly with no loading or state.
 */
package com.evritia.app.data

/**
 * Hardcoded reference data.
 */
object Constants {

    // ── Phone Numbers ──
    const val PHONE_BUREAU = "010-55501001"
    const val PHONE_INTELLIGENCE = "55501002"
    const val PHONE_SHANGHAI_CENTER = "021-55501003/4"
    const val PHONE_SOC_DATA = "55501005"

    // ── SITA Addresses ──
    const val SITA_BEIJING = "ZZZXXAA / ZZZXXBB / YYYXXCC / YYYXXDD / ZZZXXEE"
}
