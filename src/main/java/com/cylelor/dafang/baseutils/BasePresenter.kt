/*
 * Declares the single start entry point a presenter must provide.
 */
package com.cylelor.dafang.baseutils

interface BasePresenter {
    fun start()
}
