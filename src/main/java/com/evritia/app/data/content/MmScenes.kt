/*
 * Defines the built-in MM sample package as fixed data: one Package record and two Scene values
 * whose packageId matches it. The first scene lists its steps directly in flatItems and adds a
 * reference table of phone numbers. The second scene puts its steps in a single SubScene. Copy
 * chips and table rows read their values from Constants, so a chip and its table row always show
 * the same number.
 */
package com.evritia.app.data.content

import com.evritia.app.data.Constants
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.ReferenceTable
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene

/**
 * The built-in MM sample: a flat scene with copy chips from [Constants] and a reference table, and
 * one scene with a sub-scene.
 */
object MmScenes {

    /**
     * The id "mm" is repeated as packageId in both scenes below. Changing it in one place and not
     * the others detaches the scenes from this package.
     */
    val pkg = Package(id = "mm", name = "MM 航班调整", description = "MM 系统操作示例", isBuiltIn = true)

    /**
     * The list order is the order the scenes are listed in. The export round-trip test compares
     * scene titles and items against this list in this order.
     */
    val all: List<Scene> = listOf(
        hangbantuidian(),
        mmhuanfeiji(),
    )

    // ── 航班推点（扁平场景） ──
    private fun hangbantuidian(): Scene = Scene(
        id = "mm.tuidian", packageId = "mm", title = "航班推点", subtitle = "MM 延误操作",
        flatItems = listOf(
            ChecklistItem("td.1", "1.MM 系统中右击航班条，选择 Delay"),
            ChecklistItem("td.2", "2.输入新的预计起飞时间 ETD", severity = Severity.Warn),
            ChecklistItem("td.3", "3.电话通知情报室航班推点", copyable = Constants.PHONE_INTELLIGENCE, copyLabel = "情报室"),
            ChecklistItem("td.4", "4.发送 DLA 报", copyable = Constants.SITA_BEIJING, copyLabel = "SITA 收报地址"),
            ChecklistItem("td.5", "5.电话确认上海计划处理中心已收报", copyable = Constants.PHONE_SHANGHAI_CENTER, copyLabel = "上海计划处理中心"),
            ChecklistItem("td.6", "通报局方", severity = Severity.Optional, copyable = Constants.PHONE_BUREAU, copyLabel = "局方"),
        ),
        referenceTable = ReferenceTable(
            title = "常用电话",
            caption = "单位 → 电话",
            rows = listOf(
                "局方" to Constants.PHONE_BUREAU,
                "情报室" to Constants.PHONE_INTELLIGENCE,
                "上海中心" to Constants.PHONE_SHANGHAI_CENTER,
                "SOC 数据" to Constants.PHONE_SOC_DATA,
            ),
        ),
    )

    // ── 换飞机（MM 侧） ──
    private fun mmhuanfeiji(): Scene = Scene(
        id = "mm.huanfeiji", packageId = "mm", title = "换飞机（MM）", subtitle = null,
        subScenes = listOf(
            SubScene(
                id = "mmhfj", title = "MM 换机操作",
                items = listOf(
                    ChecklistItem("mh.1", "1.MM 系统中右击航班条，选择换机"),
                    ChecklistItem("mh.2", "2.输入新的飞机号 TailNo", severity = Severity.Warn),
                    ChecklistItem("mh.3", "3.保存后通知签派在 DM 系统中确认变更"),
                    ChecklistItem("mh.4", "4.通知 SOC 数据管理室", copyable = Constants.PHONE_SOC_DATA, copyLabel = "SOC 数据管理室"),
                ),
            )
        )
    )
}
