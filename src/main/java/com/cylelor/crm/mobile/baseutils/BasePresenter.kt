package com.cylelor.crm.mobile.baseutils

/**
 * Implementations begin their work when start is called.
 */
interface BasePresenter {
    fun start()
}
