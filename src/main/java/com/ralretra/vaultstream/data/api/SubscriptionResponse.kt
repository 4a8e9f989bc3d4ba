/*
 * Holds a decoded subscription reply, mapping snake_case JSON keys onto camelCase properties.
 */
package com.ralretra.vaultstream.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only status is required; missing keys fall back to an empty plan name, null dates and contact,
 * zero days remaining and auto-renew off.
 */
@Serializable
data class SubscriptionResponse(
    val status: String,
    @SerialName("plan_name") val planName: String = "",
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("end_date") val endDate: String? = null,
    @SerialName("days_remaining") val daysRemaining: Int = 0,
    @SerialName("auto_renew") val autoRenew: Boolean = false,
    @SerialName("reseller_contact") val resellerContact: String? = null
)
