/*
 * Exposes a Kotlin function on Any as an RxJava Consumer, calling it once per item.
 */
package com.evbetor.iapp.ui.accountcenter

import io.reactivex.functions.Consumer

internal class FunctionConsumerAdapter(private val function: (Any) -> Unit) : Consumer<Any> {

    override fun accept(t: Any) {
        function.invoke(t)
    }

}
