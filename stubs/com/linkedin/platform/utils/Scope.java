// Stand-in for the LinkedIn Mobile SDK's Scope (not the real SDK): a set of permission names.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.List;

public class Scope {
    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission W_SHARE = new LIPermission("w_share");
    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (LIPermission p : permissions)
            b.append(b.length() == 0 ? "" : " ").append(p.name);
        return b.toString();
    }

    public static class LIPermission {
        private final String name;

        private LIPermission(String name) {
            this.name = name;
        }
    }
}
