/*
 * Wraps a message string as an error-typed Message and adds no members.
 */
package com.brabevel.core.management.models

import com.brabevel.core.util.JniAccess

@JniAccess(method = ["constructor"],source = ["DataManagerListenerWrapper.hpp"])
class ErrorMessage(blocked: String) : Message(blocked) {

}
