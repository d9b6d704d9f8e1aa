/*
 * Forwards each value a LiveData delivers to a wrapped Kotlin lambda, so a plain function can be
 * registered as an Observer.
 */
package com.quarivo.g10.ui.screens

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to a LiveData Observer.
private class OfflineMapObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): kotlin.Function<*> = function
    override fun onChanged(value: Any?) = function(value)
    /**
     * Two adapters around the same lambda compare equal, so an observer lookup finds one when
     * given the other.
     */
    override fun equals(other: Any?): Boolean = other is Observer<*> &&
            other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
