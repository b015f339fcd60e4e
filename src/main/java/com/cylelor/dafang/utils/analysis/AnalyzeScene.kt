package com.cylelor.dafang.utils.analysis

/**
 * The scene of an activity for the analytics batch: its route path (RouterUtil's constant).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnalyzeScene(val value: String)
