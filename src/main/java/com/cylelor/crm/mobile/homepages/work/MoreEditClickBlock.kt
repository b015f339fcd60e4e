/*
 * Pairs an adapter position with the navigation entry whose edit button was tapped.
 */
package com.cylelor.crm.mobile.homepages.work

import com.cylelor.crm.mobile.networks.models.Navigation

class MoreEditClickBlock(val index: Int, val item: Navigation.Navi)
