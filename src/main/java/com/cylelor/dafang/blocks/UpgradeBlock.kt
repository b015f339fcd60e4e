/*
 * Holds upgrade info and a forced flag, defaulting to null and false.
 */
package com.cylelor.dafang.blocks

import com.cylelor.dafang.networks.models.Upgrade

class UpgradeBlock(val force : Boolean = false,val info : Upgrade? = null)
