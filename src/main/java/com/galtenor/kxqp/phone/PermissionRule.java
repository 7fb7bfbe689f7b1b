/*
 * Pairs a package name with its ordered permission policies. findRule matches on the name, and the
 * list order sets both the check order in isRulePermitted and the dialog's row order.
 */
package com.galtenor.kxqp.phone;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.phone.permission.PermissionPolicy;

import java.util.List;

class PermissionRule {

    @NonNull
    private final String packageName;

    @NonNull
    private final List<PermissionPolicy> permissions;

    PermissionRule(@NonNull String packageName,
                          @NonNull List<PermissionPolicy> permissions) {
        this.packageName = packageName;
        this.permissions = permissions;
    }

    @NonNull
    String getPackageName() {
        return packageName;
    }

    @NonNull
    List<PermissionPolicy> getPermissions() {
        return permissions;
    }

}
