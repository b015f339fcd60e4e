/*
 * Contract for a view that receives its presenter of type T.
 */
package com.cylelor.dafang.baseutils

interface BaseView<T : BasePresenter> {
    fun setPresenter(presenter: T)
}
