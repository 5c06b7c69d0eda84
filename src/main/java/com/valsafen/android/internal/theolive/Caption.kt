package com.valsafen.android.internal.theolive

/**
 * The mode of a THEOlive publication, as the server names it.
 */
internal typealias Caption = String
