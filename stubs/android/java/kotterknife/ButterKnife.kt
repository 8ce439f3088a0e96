// Replacement for kotterknife (Kotlin view-binding delegates; not served by any registry):
// `val v: T by bindView(id)` finds the view on first use, and in a Fragment finds it again once
// the fragment's view has been recreated.
package kotterknife

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
    ViewLazy(id, { it.window?.decorView }, { t, i -> t.findViewById(i) })

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
    ViewLazy(id, { it.view }, { t, i -> t.view?.findViewById(i) })

private class ViewLazy<T, V : View>(
    private val id: Int,
    private val root: (T) -> Any?,
    private val find: (T, Int) -> View?
) : ReadOnlyProperty<T, V> {
    private var cachedRoot: Any? = null
    private var value: View? = null

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val current = root(thisRef)
        if (value == null || current !== cachedRoot) {
            value = find(thisRef, id) ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
            cachedRoot = current
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
