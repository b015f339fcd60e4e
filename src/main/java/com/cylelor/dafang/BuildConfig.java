package com.cylelor.dafang;

/**
 * What Android's build would generate for this app. FLAVOR "PREV" picks the preview hosts of
 * RestConstants (plain http).
 */
public final class BuildConfig {
    public static final String FLAVOR = "PREV";
}
