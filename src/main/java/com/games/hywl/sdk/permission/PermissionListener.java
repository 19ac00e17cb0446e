/*
 * Receives the outcome of a PermissionsUtil request, together with the permission array that was
 * requested.
 */
package com.games.hywl.sdk.permission;

public interface PermissionListener {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
