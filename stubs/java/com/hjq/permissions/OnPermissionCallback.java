// Stand-in for XXPermissions' OnPermissionCallback (not served by the registries): the result of
// an XXPermissions request.
package com.hjq.permissions;

import java.util.List;

/** Receives the outcome of {@link XXPermissions#request(OnPermissionCallback)}. */
public interface OnPermissionCallback {

    /**
     * Called with the permissions that are granted; {@code all} is true when every permission
     * asked for is among them.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Called with the permissions that are not granted; {@code never} is true when the system will
     * not ask again (this stand-in always passes false).
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
