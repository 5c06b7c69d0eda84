package com.valsafen.android.api.source.drm.preintegration

/**
 * Valid version values, kept as strings, so "3" and "3.0" do not match.
 */
private val VALID_VERSIONS = listOf("2", "3")
