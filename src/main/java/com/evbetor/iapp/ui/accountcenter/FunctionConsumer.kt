/*
 * Wraps a Kotlin function on Any as an RxJava Consumer and passes each item straight to it.
 */
package com.evbetor.iapp.ui.accountcenter

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any) -> Unit) : Consumer<Any> {

    override fun accept(t: Any) {
        function.invoke(t)
    }

}
