/*
 * Carries a tapped cell's adapter position and its navigation entry to a callback.
 */
package com.cylelor.dafang.homepages.work

import com.cylelor.dafang.networks.models.Navigation

class MoreEditClickBlock(val index:Int,val item:Navigation.Navi)
