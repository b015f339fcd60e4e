/*
 * Holder of upgrade fields, mostly read-only strings starting empty.
 */
package com.cylelor.crm.mobile.networks.models

class Upgrade {
    val version = ""
    val android = ""
    val androidVersion = ""
    val content = ""
    /**
     * Only this class can assign this value, and it starts at 0.
     */
    var isForceUpgradeNew = 0
        private set
    var forceUpgrade = true
}
