/*
 * Pairs an integer upgrade progress with a file string.
 */
package com.cylelor.dafang.blocks

class UpgradeProgressBlock(val progress : Int,val file : String) {

}
