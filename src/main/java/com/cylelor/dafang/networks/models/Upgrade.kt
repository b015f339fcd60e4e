/*
 * Holds app upgrade fields; isForceUpgradeNew can only be set inside this class.
 */
package com.cylelor.dafang.networks.models

class  Upgrade {
    val android:String = ""
    var forceUpgrade:Boolean = true
    val version:String = ""
    var isForceUpgradeNew = 0
        private set
    val androidVersion:String = ""
    val content:String = ""
}
