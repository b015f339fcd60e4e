/*
 * Holds an optional upgrade payload and a force flag, defaulting to null and false.
 */
package com.cylelor.crm.mobile.blocks

import com.cylelor.crm.mobile.networks.models.Upgrade

class UpgradeBlock(
    val force: Boolean = false,
    val info: Upgrade? = null
)
