/*
 * Immutable value pairing a user id with a title; equality compares both fields.
 */
package com.elmevik.anibearar.models

data class ArZone (
    val userId: String,
    val title: String
)
