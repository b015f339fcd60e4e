/*
 * Queues dialog fragments by tag and shows only the head of the queue, using the most recently
 * supplied FragmentManager. Dismissing a tag dismisses and removes every queued entry with that
 * tag, then shows the new head.
 */
package com.cylelor.crm.mobile.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogManager {
    private val mDialogs = ArrayList<Map<String, DialogFragment>>()
    private var fragmentManager: FragmentManager?  = null
    fun show(dialog: DialogFragment, fragmentManager: FragmentManager?, tag: String) {
        this.fragmentManager = fragmentManager
        val map = HashMap<String, DialogFragment>()
        map[tag] = dialog
        mDialogs.add(map)
        checkDialog()
    }

    private fun checkDialog() {
        if(mDialogs.isEmpty()) {
            fragmentManager = null
            return
        }
        // A destroyed manager is dropped, so the head waits until a later show call supplies a
        // manager.
        if(fragmentManager?.isDestroyed == true) {
            fragmentManager = null
        }

        // The head stays queued while it is shown. Only dismiss removes it, so the next dialog
        // appears only after the caller dismisses this tag.
        val tag = mDialogs.first().keys.first()
        val fragment = mDialogs.first().values.first()
        if(!fragment.isAdded) {
            val ft = fragmentManager?.beginTransaction()
            ft?.apply {
                fragmentManager?.let {
                    if(it.findFragmentByTag(tag) == null) {
                        add(fragment, tag)
                    }
                }
                commitNowAllowingStateLoss()
            }
        }
    }

    fun dismiss(tag: String) {
        val pendding = mDialogs.filter {
            it.keys.first() == tag
        }
        pendding.forEach {
            val f = it.values.first()
            f.dismissAllowingStateLoss()
        }

        mDialogs.removeAll(pendding)

        checkDialog()
    }
}
