/*
 * Declares an empty abstract class; subclasses inherit no fields or methods from it.
 */
package com.brabevel.core.management.models.deeplink;

public abstract class DeepLinkBase {
}
