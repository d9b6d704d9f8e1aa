package com.quarivo.g10.model

/**
 * As a data class, equality, hashCode and toString cover all five fields, password included.
 */
data class Device(
    val name: String,
    val sim_card: String,
    val imei: String,
    val password: String,
    val online: Boolean = false
)
