/*
 * Receives a permission's name when it changes, is granted or is removed.
 */
package com.velrelor.candypro.permissions;

public interface PermissionListener {
    void permissionsChanged(String permissionName);
    void permissionsGranted(String permissionName);
    void permissionsRemoved(String permissionName);
}
