/*
 * Declares an empty class with no members in this package.
 */
package com.cylelor.dafang.webviews

class RequestGeolocationPermissionsCallback
