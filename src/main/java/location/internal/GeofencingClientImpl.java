/*
 * Empty final implementation of GeofencingClientApi that declares no members of its own.
 */
package location.internal;

import location.GeofencingClientApi;

public final class GeofencingClientImpl implements GeofencingClientApi {
}
