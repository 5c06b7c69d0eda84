package com.brabevel.ui.map.views

import com.brabevel.core.util.models.PTRBaseError

/**
 * Completion of a widget call: gets the error, or null on success.
 */
internal typealias Completion<T> = (PTRBaseError?) -> T
