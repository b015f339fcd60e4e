/*
 * Queues dialog fragments by tag and shows only the head of the queue, using the fragment manager
 * from the latest show call. Dismissing a tag removes its entries and then shows the next one.
 */
package com.cylelor.dafang.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogManager {
    private val mDialogs = ArrayList<Map<String, DialogFragment>>()
    private var fragmentManager: FragmentManager? = null

    fun show(dialog: DialogFragment, fragmentManager: FragmentManager?, tag: String) {
        // Each call replaces the manager used for every queued dialog.
        DialogManager.fragmentManager = fragmentManager
        val dialogMap = mapOf(tag to dialog)
        mDialogs.add(dialogMap)
        checkDialog()
    }

    private fun checkDialog() {
        if (mDialogs.isEmpty()) {
            fragmentManager = null
            return
        }
        // With a destroyed manager nothing is committed, and the head stays queued.
        if (fragmentManager?.isDestroyed == true) {
            fragmentManager = null
        }
        val key = mDialogs.first().keys.first()
        val value = mDialogs.first().values.first()
        // An already added head means later dialogs wait until it is dismissed by tag.
        if (!value.isAdded) {
            fragmentManager?.run {
                val ft = fragmentManager!!.beginTransaction()
                if (fragmentManager!!.findFragmentByTag(key) == null) {
                    ft.add(value, key)
                }
                // Committing now makes isAdded true at once, so repeated checks do not add the
                // fragment again.
                ft.commitNowAllowingStateLoss()
            }
        }
    }

    fun dismiss(tag: String) {
        // All entries with this tag are dismissed and removed together.
        val doomed = mDialogs.filter { it.keys.first() == tag }
        doomed.forEach { it.values.first().dismissAllowingStateLoss() }

        mDialogs.removeAll(doomed)
        checkDialog()
    }
}
