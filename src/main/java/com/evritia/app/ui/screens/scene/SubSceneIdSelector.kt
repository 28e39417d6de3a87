package com.evritia.app.ui.screens.scene

import com.evritia.app.data.model.SubScene

/** 每个 sub-scene 在列表中的 key：其 id */
internal val SubSceneIdSelector: (SubScene) -> String = { it.id }
