package com.evritia.app.ui.nav

/** Navigation route builders. */
object Routes {
    /**
     * id is inserted unencoded, so a '/' in it adds a path segment.
     */
    fun scene(id: String) = "scene/$id"
}
