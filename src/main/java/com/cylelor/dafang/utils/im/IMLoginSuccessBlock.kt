/*
 * An empty class with no fields, methods or constructor parameters.
 */
package com.cylelor.dafang.utils.im

class IMLoginSuccessBlock
