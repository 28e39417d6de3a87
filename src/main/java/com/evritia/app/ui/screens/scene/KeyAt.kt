/*
 * Adapts a per-sub-scene key function to an index lookup; out-of-range indexes throw.
 */
package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.SubScene

internal class KeyAt(
    private val key: (SubScene) -> Any,
    private val items: List<SubScene>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
