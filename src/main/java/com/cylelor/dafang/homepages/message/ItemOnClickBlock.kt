/*
 * Carries the clicked position and item, with the application as the default context.
 */
package com.cylelor.dafang.homepages.message

import android.content.Context
import com.cylelor.dafang.MyApp

class ItemOnClickBlock(
    val position: Int,
    val item: MessageGroupItem,
    val context: Context = MyApp.getInstance()
)
