/*
 * Numbered categories for error causes; categoryCode becomes the first segment of the dotted error
 * code that ErrorCause builds.
 */
package com.brabevel.core.util.models.error

enum class ErrorCategory (
    val categoryCode: Int
    ) {
    DataLoadingErrors(1),
    ConfigurationErrors(2),
    MaplibreFailure(3),
    WayfindingFailure(4),
    BlueDotFailure(5),
    PointrFailure(6),
    PermissionError(7),
    InternalError(8),
    QRError(9),
}
