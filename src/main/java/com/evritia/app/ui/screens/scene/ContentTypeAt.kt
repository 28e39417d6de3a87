/*
 * Adapts a per-element content-type function to an index lookup into the given sub-scene list.
 */
package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.SubScene

internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<SubScene>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
