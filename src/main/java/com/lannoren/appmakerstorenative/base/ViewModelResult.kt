/*
 * Pairs a load status with an optional result or throwable.
 */
package com.lannoren.appmakerstorenative.base

enum class ViewModelStatus {
    SUCCESS, PROGRESS, FAIL, EMPTY_DATA
}

class ViewModelResult<T>(val status: ViewModelStatus, val result: T? = null, val throwable: Throwable? = null)
