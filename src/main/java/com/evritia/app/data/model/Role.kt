package com.evritia.app.data.model

/** 角色类型 */
enum class Role { DM, MM }
