/*
 * Content-type function that returns null for any element.
 */
package com.evritia.app.ui.screens.scene

internal object DefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?) = null
}
