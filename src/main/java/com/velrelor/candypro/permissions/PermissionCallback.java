/*
 * Callback reporting whether a requested permission was granted or refused.
 */
package com.velrelor.candypro.permissions;

public interface PermissionCallback {
    void permissionGranted();
    void permissionRefused();
}
