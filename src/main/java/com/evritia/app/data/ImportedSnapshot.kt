/*
 * Holds the package list and their scenes grouped by package id.
 */
package com.evritia.app.data

import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene

data class ImportedSnapshot(
    val packages: List<Package>,
    val scenesByPackage: Map<String, List<Scene>>
)
