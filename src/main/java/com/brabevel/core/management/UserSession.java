/*
 * Immutable pair of authentication token and device identifier. Equality compares both fields, but
 * only between sessions whose fields are all non-null and non-empty, so two empty sessions differ
 * unless they are the same instance.
 */
package com.brabevel.core.management;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class UserSession {

    private final String authenticationToken;
    private final String deviceIdentifier;

    public UserSession(@NonNull final String authenticationToken, @NonNull final String deviceIdentifier) {
        this.authenticationToken = authenticationToken;
        this.deviceIdentifier = deviceIdentifier;
    }

    private boolean isPopulated() {
        return this.deviceIdentifier != null && !this.deviceIdentifier.isEmpty() && this.authenticationToken != null && !this.authenticationToken.isEmpty();
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final UserSession other = (UserSession) o;
        // An unpopulated session equals only itself through the identity check, e.g. two sessions
        // built with "" tokens compare unequal.
        return this.isPopulated() && other.isPopulated() && Objects.equals(this.authenticationToken, other.authenticationToken) && Objects.equals(this.deviceIdentifier, other.deviceIdentifier);
    }

    @NonNull
    public String getAuthenticationToken() {
        return authenticationToken;
    }

    @NonNull
    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    @Override
    public int hashCode() {
        // Hashes both fields even for unpopulated sessions; unequal objects may share a hash,
        // which the hashCode contract allows.
        return Objects.hash(authenticationToken, deviceIdentifier);
    }

    @NonNull
    @Override
    public String toString() {
        return "[User session (device=" + this.getDeviceIdentifier() + ",token=" + this.getAuthenticationToken() + ")]";
    }
}
