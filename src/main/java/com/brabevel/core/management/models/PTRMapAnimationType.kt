package com.brabevel.core.management.models

/**
 * The constant names are lowercase, so name() and valueOf use exactly those spellings.
 */
enum class PTRMapAnimationType{
    //! There is a short, basic animation while camera jumps from point to point
    none,

    //! There is a fly over animation while camera jumps from point to point
    standard,

    //! There is a fly over animation while camera jumps from point to point, with another overview
    flyOver
}
