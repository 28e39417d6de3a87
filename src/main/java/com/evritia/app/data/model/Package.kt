/*
 * Plain value describing a package by id, name, optional description and built-in flag.
 */
package com.evritia.app.data.model

data class Package(
    val id: String,
    val name: String,
    val description: String? = null,
    val isBuiltIn: Boolean = false
)
