/*
 * Result of an import: the package, its scenes, and a count of rows.
 */
package com.evritia.app.data.excel

import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene

data class ImportedPackage(
    val pkg: Package,
    val scenes: List<Scene>,
    val rowCount: Int
)
