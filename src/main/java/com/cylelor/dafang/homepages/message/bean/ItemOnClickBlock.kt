/*
 * Pairs a clicked message row with a context, defaulting to the application instance.
 */
package com.cylelor.dafang.homepages.message.bean

import android.content.Context
import com.cylelor.dafang.MyApp

class ItemOnClickBlock(
    val element: MessageGroupItem,
    val context: Context = MyApp.getInstance()
)
