// Stand-in for XXPermissions' OnPermissionCallback (not served by the registries): the result of
// an XXPermissions request.
package com.hjq.permissions;

import java.util.List;

/** Receives the outcome of {@link XXPermissions#request(OnPermissionCallback)}. */
public interface OnPermissionCallback {

    /** The granted permissions; {@code all} when they are every one asked for. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions not granted ({@code never} is always false here). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
