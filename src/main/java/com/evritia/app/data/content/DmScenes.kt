/*
 * Defines, entirely from literals, the dispatch-release package and its checklist scenes, and
 * exposes them through pkg and all. Each private factory returns one Scene that nests SubScenes of
 * ChecklistItems. A SubScene may also hold BranchPoints: a BranchPoint's afterItemId names the
 * main-list item that the choice follows, and each of its BranchOptions carries its own item list.
 * The contact strings declared near the top are shared state: several factories attach them to
 * items through copyable and copyLabel. Because the factories read those strings, the strings must
 * be initialised before all is built, and declaration order ensures this.
 */
package com.evritia.app.data.content

import com.evritia.app.data.model.BranchOption
import com.evritia.app.data.model.BranchPoint
import com.evritia.app.data.model.ChecklistItem
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import com.evritia.app.data.model.Severity
import com.evritia.app.data.model.SubScene

/**
 * A singleton that holds the package record, the contact constants and the scene list. Every
 * property is a val, and the factories take no parameters and read only these vals and literals,
 * so the content stays fixed once the object has initialised. The factories are private, so
 * outside code reaches the scenes only through all.
 */
object DmScenes {

    /**
     * The package record for this catalogue. Every Scene below repeats packageId = "dm" as its own
     * literal instead of reading pkg.id. If this id is renamed, each of those eight literals must
     * be changed as well, or the scenes will point at the old value.
     */
    val pkg = Package(id = "dm", name = "签派放行", description = "标准放行程序示例", isBuiltIn = true)

    // ─── 联系方式 ───
    // SITA 收报地址
    val sitaBeijing = "XXXAAYY / XXXBBYY / ZZZBBYY / ZZZAAYY / XXXCCYY"
    // 上海计划处理中心电话
    val sitaShanghaiCenter = "000-55501000/1"
    // 情报室电话
    val phoneIntelligence = "55501001"
    // SOC 数据管理室电话
    val phoneSocData = "55501002"

    /**
     * Builds the eight scenes, each once, when the object initialises, by calling its factory. The
     * list order runs from the normal release first to the branch-merge demo last, and it differs
     * from the order in which the factories are declared, so moving functions around does not
     * change it. This property must stay below the contact constants. Kotlin initialises object
     * properties from top to bottom, and the factories read sitaBeijing, sitaShanghaiCenter,
     * phoneIntelligence and phoneSocData, which would still be null if all came first. In the
     * demo, the main list has no bd.4; its BranchPoint b.route follows bd.3 and offers options of
     * three, two and five items.
     */
    val all: List<Scene> = listOf(
        zhengchangfangxingchengxu(),
        xinjianhangban(),
        genggaiwuyou(),
        genggaibeijiangchang(),
        huanfeiji(),
        hangbanyanwu(),
        beijiangfangxing(),
        dm_branch_merge_demo(),
    )

    // ─── 备降放行 ───

    private fun beijiangfangxing(): Scene {
        // ── SOC 航班后台维护 ──
        val socWh = SubScene(
            id = "socwh",
            title = "航班 SOC 后台维护",
            items = listOf(
                ChecklistItem("soc.101", "1.点击左上角 File 进入 Switch Desk，进入 OW 席位找到备降航班"),
                ChecklistItem("soc.102", "2.划分至 J1 席位：左击所选航班至航班条变蓝，左击 Release 中 Reassign Desk"),
                ChecklistItem("soc.103", "3.弹出窗口选择 No（如点 Yes 航班会自动分配）；下拉滚动条到 J1 席位，选择 Select"),
                ChecklistItem("soc.104", "4.电话通知示例航空情报室制作备降航路", copyable = phoneIntelligence, copyLabel = "示例航空情报室"),
                ChecklistItem("soc.105", "5.示例航空情报室将制作的备降航路及航路代号维护至 OMIS 系统 - 通用查询 - 航线 FPL"),
                ChecklistItem("soc.106", "6.通知签派及 SOC 数据管理室在 DM 系统中维护备降航路", copyable = phoneSocData, copyLabel = "SOC 数据管理室"),
                ChecklistItem("soc.107", "7.DM 数据管理室电话通知签派 DM 系统中维护的备降航路代号"),
            ),
            branches = emptyList()
        )

        // ── 恢复段航班放行 ──
        val hfdfx = SubScene(
            id = "hfdfx",
            title = "恢复段航班放行",
            items = listOf(
                ChecklistItem("hf.101", "1、当值签派员收到 SOC 数据管理室反馈，备降航路及备降高度政策维护完毕的信息后，找到备降恢复航班"),
                ChecklistItem(
                    "hf.102", "2、在航班条上右键打开 FPCFP 界面，除输入日常放行涉及的无油、航路代号、备降场信息外，在 CITY-PAIR 处输入 ALT", severity = Severity.Warn,
                ),
                ChecklistItem("hf.103", "3、点击 APPLY 后 EXIT（成功调取航线政策）"),
                ChecklistItem(
                    "hf.104", "4、在航班条上再次点击右键 → OVERRIDE POLICIES_CITY-PAIR，在 F/L 处填入 ALT", severity = Severity.Warn,
                ),
                ChecklistItem("hf.105", "5、点击 APPLY 后 EXIT，成功调取高度政策"),
                ChecklistItem("hf.106", "6、放行航班"),
            ),
            branches = emptyList()
        )

        // The SOC maintenance sub-scene comes before the recovery release sub-scene. hf.101 starts
        // only after the SOC data room reports the diversion route and altitude policy as
        // maintained, which is the outcome of soc.106–107. The phone numbers for the intelligence
        // room and the SOC data room are attached to soc.104 and soc.106 as `copyable`, with a matching
        // `copyLabel` label. Only this scene uses those two numbers.
        return Scene(
            id = "beijiangfangxing", packageId = "dm", title = "备降航班放行程序", subtitle = null,
            subScenes = listOf(socWh, hfdfx)
        )
    }

    // ─── 分支合并演示 ───
    // 第 4 步为三选一分支，各分支完成后回到主干第 5、6 步。
    private fun dm_branch_merge_demo(): Scene = Scene(
        id = "dm.branch.merge.demo", packageId = "dm", title = "分支合并演示",
        subtitle = "第4步选分支,5-6步三个分支都会自动接回",
        subScenes = listOf(
            SubScene(
                id = "dm.branch.merge.demo.steps", title = "步骤(分支自动合并回步骤5、6)",
                items = listOf(
                    ChecklistItem("bd.1", "1. 步骤一:确认机组到位"),
                    ChecklistItem("bd.2", "2. 步骤二:核对签派资料"),
                    ChecklistItem("bd.3", "3. 步骤三:评估天气"),
                    ChecklistItem("bd.5", "5. 步骤五:通报机组(合并步骤)"),
                    ChecklistItem("bd.6", "6. 步骤六:完成放行"),
                ),
                branches = listOf(
                    BranchPoint(
                        id = "b.route", afterItemId = "bd.3",
                        prompt = "4. 步骤四:选择航路类型(选完按步骤5继续)",
                        options = listOf(
                            BranchOption("optA", "选项A:国内短航段", listOf(
                                ChecklistItem("bd.4a1", "4A-1. 国内航路 R200"),
                                ChecklistItem("bd.4a2", "4A-2. 备降:呼和浩特"),
                                ChecklistItem("bd.4a3", "4A-3. 油量 +1200KG"),
                            )),
                            BranchOption("optB", "选项B:国际短航段", listOf(
                                ChecklistItem("bd.4b1", "4B-1. 国际航路 B215"),
                                ChecklistItem("bd.4b2", "4B-2. 备降:首尔 ICN"),
                            )),
                            BranchOption("optC", "选项C:国际长航段", listOf(
                                ChecklistItem("bd.4c1", "4C-1. 国际航路 G330"),
                                ChecklistItem("bd.4c2", "4C-2. 备降:东京 NRT"),
                                ChecklistItem("bd.4c3", "4C-3. ETOPS 备降场评估", severity = Severity.Warn),
                                ChecklistItem("bd.4c4", "4C-4. 额外油量 +3500KG", severity = Severity.Warn),
                                ChecklistItem("bd.4c5", "4C-5. 二次放行计划"),
                            )),
                        )
                    )
                )
            )
        )
    )

    // ── 更改备降场 ──
    private fun genggaibeijiangchang(): Scene {
        // The id prefix changes from gh.1xx to chgb.108–110 for steps 10–12. So "gh.108" is step 8
        // but "chgb.108" is step 10. The visible step number lives only in the text, so nothing
        // should derive order or position from an id suffix. Steps 8 and 9 attach the shared SITA
        // address and the processing-centre phone as `copyable`, the same values used by the
        // aircraft-change and delay scenes. Editing those constants changes all three.
        return Scene(
            id = "genggaibeijiangchang", packageId = "dm", title = "更改备降场", subtitle = null,
            subScenes = listOf(
                SubScene(
                    id = "gbjc", title = "更换备降场",
                    items = listOf(
                        ChecklistItem("gh.101", "1.双击航班条中备降场(1)备降场 (2)TALT 项重新选择备降场，按正常流程计算油量"),
                        ChecklistItem(
                            "gh.102", "2.如上一份计划油量较大，请注意depart锁油，如上一份计划油量较小，注意后续提示机组补油，或选择较近且可用备降场", severity = Severity.Warn,
                        ),
                        ChecklistItem("gh.103", "3.右击航班条 → Edit Documents → F/P Documents"),
                        ChecklistItem("gh.104", "4.选择后缀为 C1（CHG 报）的选项，点击 OK"),
                        ChecklistItem("gh.105", "5.编辑 C1（CHG）报，删除未变更项，保留变更项（例：更改第一备降场仅保留 16 项；更换起飞备降场仅保留 18 项）"),
                        ChecklistItem(
                            "gh.106", "6.如 STD 与 ETD 时刻不一致，重点检查编组 13 项中的起飞时刻，确认与 DM 系统显示的 ETD 时刻一致", severity = Severity.Warn,
                        ),
                        ChecklistItem("gh.107", "7.检查无误后复制全部 C1 报"),
                        ChecklistItem(
                            "gh.108", "8.打开 OMIS 放行界面，右击航班号，选择发送自由格式 SITA 电报", copyable = sitaBeijing, copyLabel = "SITA 收报地址"
                        ),
                        ChecklistItem(
                            "gh.109", "9.发送完毕后打电话到上海计划处理中心确认是否成功", copyable = sitaShanghaiCenter, copyLabel = "上海计划处理中心"
                        ),
                        ChecklistItem("chgb.108", "10.打开 DM，右击航班条 → Message Control"),
                        ChecklistItem("chgb.109", "11.删除 ATSN 项里的 SEND@时间项，点击 Apply"),
                        ChecklistItem("chgb.110", "12.完成打包放行后，通知配载新油量、航段耗油及新无油并记录，通知机长更新 EFB"),
                    ),
                    branches = emptyList()
                )
            )
        )
    }

    // ── 更改无油 ──
    private fun genggaiwuyou(): Scene {
        // Builds three SubScenes: a zero-fuel-weight change, maximum payload and maximum fuel. In
        // the first, wybh has a single item, and its BranchPoint wyfz follows wy.1 with an
        // increase path (wy.101–105) and a decrease path (wy.201–206). Only the decrease path adds
        // the DEPART fuel-lock step wy.204, flagged Warn. The 2-tonne and 6-tonne thresholds exist
        // only in labels and text, so no field lets code pick an option from a weight value. The
        // option ids optA and optB also appear in the demo scene, so an option is identified only
        // together with its BranchPoint id.
        return Scene(
            id = "genggaiwuyou", packageId = "dm", title = "更改无油", subtitle = null,
            subScenes = listOf(
                // 无油变化：按增减幅度分支
                SubScene(
                    id = "wybh", title = "无油变化",
                    items = listOf(ChecklistItem("wy.1", "收到配载通知无油重量变化")),
                    branches = listOf(
                        BranchPoint(
                            id = "wyfz", afterItemId = "wy.1", prompt = "无油重量变化", options = listOf(
                                BranchOption(
                                    id = "optA", label = "无油增加 ≥ 2 吨", items = listOf(
                                        ChecklistItem(
                                            "wy.101", "1.收到配载通知无油重量增加 ≥ 2 吨，记录下新的无油重量", severity = Severity.Warn,
                                        ),
                                        ChecklistItem("wy.102", "2.系统中右击航班条进入 FPCFP 界面"),
                                        ChecklistItem("wy.103", "3.ZFW 中填入新无油（或在航班条中双击无油项，在首行填入新无油）"),
                                        ChecklistItem("wy.104", "4.点击 SUBMIT"),
                                        ChecklistItem("wy.105", "5.完成放行后，通知配载新油量及航段耗油并记录，通知机长更新 EFB"),
                                    ))
                                ,
                                BranchOption(
                                    id = "optB", label = "无油减小 ≥ 6 吨", items = listOf(
                                        ChecklistItem(
                                            "wy.201", "1.收到配载通知无油重量减小 ≥ 6 吨，记录下新的无油重量", severity = Severity.Warn,
                                        ),
                                        ChecklistItem("wy.202", "2.系统中右击航班条进入 FPCFP 界面"),
                                        ChecklistItem("wy.203", "3.ZFW 中填入新无油"),
                                        ChecklistItem(
                                            "wy.204", "4.DEPART 中填入之前放行的油量（此操作称「锁油」）", severity = Severity.Warn,
                                        ),
                                        ChecklistItem("wy.205", "5.点击 SUBMIT"),
                                        ChecklistItem("wy.206", "6.完成放行后，通知配载新油量及航段耗油并记录，通知机长更新 EFB"),
                                    ))
                            )))
                ),
                // 最大业载
                SubScene(
                    id = "zdyz", title = "最大业载",
                    items = listOf(
                        ChecklistItem(
                            "wy.301", "需计算最大业载的情况：因天气、通告等原因需用额外油代替业载时，或需选择较远备降场时导致经过计算飞机实际落地重超过飞机最大落地重", severity = Severity.Warn
                        ),
                        ChecklistItem("wy.302", "1.ZFW 中数值不变或不填；确认 DEPART（无需锁油时不用填写）和 EXTRA 油量无误（无需额外油时不用填写）"),
                        ChecklistItem("wy.303", "2.在 HowFP 中填入 MP（表示最大落地重限制计算最大业载）"),
                        ChecklistItem("wy.304", "3.点击 SUBMIT；计算完成后点击 FP，记录实际落地重 = 最大落地重 66360KG"),
                        ChecklistItem("wy.305", "4.记录无油重量，减去初始无油重量后为需减载重量；减载一般按货物 → 行李 → 旅客顺序"),
                        ChecklistItem(
                            "wy.306", "5.进行限载操作前需与配载了解货物重量；涉及减行李或旅客需上班值班经理确认", severity = Severity.Warn
                        ),
                        ChecklistItem("wy.307", "6.接近最大落地重放行时，与机组商量最大落地重量裕度，一般情况预留 500KG 裕度（例：61326 - 500 = 60826KG）"),
                        ChecklistItem("wy.308", "7.完成放行后，通知配载新油量、航段耗油以及新无油并记录，通知机长更新 EFB")
                    ),
                    branches = emptyList()),
                // 最大油量计算
                SubScene(
                    id = "zdyl", title = "最大油量计算",
                    items = listOf(
                        ChecklistItem(
                            "wy.401", "需计算最大油量：考虑天气、通告等原因需以油箱最大容积或以最大落地重计算最大油量"
                        ),
                        ChecklistItem("wy.402", "1.右击航班条进入 FPCFP 界面，ZFW 中输入无油重，HowFP 中输入 MF，点击 Submit"),
                        ChecklistItem("wy.403", "2.计算完成后点击 FP，记录最大油量；由于不能以最大落地重放行，最大油量需减 500KG 余度重新放行", severity = Severity.Warn),
                        ChecklistItem("wy.404", "3.完成放行后通知配载并记录，通知机长更新 EFB")
                    ),
                    branches = emptyList())
            )
        )
    }

    // ── 航班延误 ──
    private fun hangbanyanwu(): Scene {
        // Builds one untitled SubScene of eight items with no branches. The ids run from yw.102 to
        // yw.109 while the visible steps run from 1 to 8, so each id suffix is one above its step
        // number; for example, yw.108 is step 7, the SITA send. Steps 7 and 8 carry the shared
        // SITA address and the processing-centre phone as copyable values. Step 5 is the only Warn
        // item, for changing the DOF when the delay moves the flight to the next day.
        return Scene(
            id = "hangbanyanwu", packageId = "dm", title = "航班延误", subtitle = null,
            subScenes = listOf(
                SubScene(
                    id = "hbyw", title = "",
                    items = listOf(
                        ChecklistItem("yw.102", "1.如放行完成后航班需要推点，在 MM 完成延误操作后，需在 DM 编辑 DLA 报"),
                        ChecklistItem("yw.103", "2.右击航班条 → Edit Documents → F/P Documents"),
                        ChecklistItem("yw.104", "3.选择后缀为 L1（DLA 报）的选项，点击 OK"),
                        ChecklistItem("yw.105", "4.编辑 L1（DLA）报，更改起飞时间"),
                        ChecklistItem("yw.106", "5.如需延误至次日，更改 DOF/日期", severity = Severity.Warn),
                        ChecklistItem("yw.107", "6.检查无误后复制全部 L1 报"),
                        ChecklistItem(
                            "yw.108", "7.打开 OMIS 放行界面，右击航班号，选择发送自由格式 SITA 电报", copyable = sitaBeijing, copyLabel = "SITA 收报地址"
                        ),
                        ChecklistItem(
                            "yw.109", "8.发送完毕后打电话到上海计划处理中心确认是否成功", copyable = sitaShanghaiCenter, copyLabel = "上海计划处理中心"
                        ),
                    ),
                    branches = emptyList()
                )
            )
        )
    }

    // ── 换飞机 ──
    private fun huanfeiji(): Scene {
        // Builds the aircraft-change scene: one untitled SubScene of twelve items, with ids sw.101
        // to sw.112 matching steps 1 to 12. Steps 4 to 11 repeat the change-alternate scene's
        // CHG-message flow (C1 edit, SITA send, confirmation call, Message Control, deleting
        // SEND@) as separate literals with separate ids. A wording change in one scene therefore
        // does not reach the other; only the two contact values are shared through constants. Step
        // 12 here also leaves out the new zero-fuel weight that the alternate scene's last step
        // reports. sw.102, confirming the new zero-fuel weight with load control, is the only Warn
        // item.
        return Scene(
            id = "huanfeiji", packageId = "dm", title = "换飞机", subtitle = null,
            subScenes = listOf(
                SubScene(
                    id = "hfj", title = "",
                    items = listOf(
                        ChecklistItem("sw.101", "1.MM 系统操作完成后，DM 系统会提示此航班信息有变更，点击 OK"),
                        ChecklistItem("sw.102", "2.向配载核实新无油", severity = Severity.Warn),
                        ChecklistItem("sw.103", "3.ZFW 输入新无油"),
                        ChecklistItem("sw.104", "4.计算完成后右击航班条 → Edit Documents → F/P Documents"),
                        ChecklistItem("sw.105", "5.选择后缀为 C1（CHG 报）的选项，点击 OK"),
                        ChecklistItem("sw.106", "6.编辑 C1（CHG）报，删除未变更项，保留变更项（例：北京航飞机均为 738，设备项无变更，换飞机仅保留 18 项）"),
                        ChecklistItem("sw.107", "7.检查无误后复制全部 C1 报"),
                        ChecklistItem(
                            "sw.108", "8.打开 OMIS 放行界面，右击航班号，选择发送自由格式 SITA 电报", copyable = sitaBeijing, copyLabel = "SITA 收报地址"
                        ),
                        ChecklistItem(
                            "sw.109", "9.发送完毕后打电话到上海计划处理中心确认是否成功", copyable = sitaShanghaiCenter, copyLabel = "上海计划处理中心"
                        ),
                        ChecklistItem("sw.110", "10.打开 DM，右击航班条 → Message Control"),
                        ChecklistItem("sw.111", "11.删除 ATSN 项里的 SEND@时间项，点击 Apply"),
                        ChecklistItem("sw.112", "12.完成打包放行后，通知配载新油量、航段耗油，通知机长更新 EFB"),
                    ),
                    branches = emptyList()
                )
            )
        )
    }

    // ── 新建航班 ──
    private fun xinjianhangban(): Scene {
        // Builds the new-flight scene: one untitled SubScene of nine items, fc.1 to fc.9, whose
        // ids match their step numbers. It has no branches and no copyable values. fc.7 (tail
        // number) and fc.8 (clearing CANX in Status and CrewPair) are the Warn items. fc.9 holds
        // the final NEW → APPLY → DISPATCH action, so any step added after it would come after
        // dispatch.
        return Scene(
            id = "xinjianhangban", packageId = "dm", title = "新建航班", subtitle = null,
            subScenes = listOf(
                SubScene(
                    id = "xjhb", title = "",
                    items = listOf(
                        ChecklistItem("fc.1", "1.左击左上 References → Flight Info"),
                        ChecklistItem("fc.2", "2.注意 ALC - CCA 保持不变"),
                        ChecklistItem("fc.3", "3.输入航班号 Flight"),
                        ChecklistItem("fc.4", "4.输入 Local 时间"),
                        ChecklistItem("fc.5", "5.输入所需放行席位 Desk"),
                        ChecklistItem("fc.6", "6.输入起飞落地机场及起落时刻（UTC 时刻）"),
                        ChecklistItem("fc.7", "7.输入飞机号 TailNo", severity = Severity.Warn),
                        ChecklistItem(
                            "fc.8", "8.注意 Status 及 CrewPair 显示为 CANX 表示为航班长时间处于取消状态，新建航班时请清空 CANX", severity = Severity.Warn
                        ),
                        ChecklistItem("fc.9", "9.核对信息无误后点击 NEW → APPLY → DISPATCH"),
                    ),
                    branches = emptyList()
                )
            )
        )
    }

    // ── 正常放行程序 ──
    private fun zhengchangfangxingchengxu(): Scene {
        // Builds the standard release: one SubScene whose title states 13 steps as literal text,
        // matching zc.101 to zc.113. The count is not derived from items, so adding or removing an
        // item also means editing the title. zc.104 packs five evaluation points into one item
        // using embedded \n• line breaks, so those points form a single checklist entry rather
        // than five. The Warn items set the timing window: zc.101 starts the release 180 minutes
        // before estimated departure and zc.113 completes it by 150 minutes, which leaves 30
        // minutes for the steps in between. zc.105, on extra fuel, is also Warn.
        return Scene(
            id = "zhengchangfangxingchengxu", packageId = "dm", title = "正常放行程序", subtitle = null,
            subScenes = listOf(
                SubScene(
                    id = "zccx", title = "放行检查项（共 13 步）",
                    items = listOf(
                        ChecklistItem("zc.101", "1. 航班预计起飞前 180 分钟开始放行", severity = Severity.Warn),
                        ChecklistItem(
                            "zc.102",
                            "2. 检查飞机保留故障：OMIS 签派放行界面，航班号右键查看「此飞机有 DD」；若有评估保留故障；若无进入步骤 3。收到纸质临保单（预留）。"
                        ),
                        ChecklistItem(
                            "zc.103",
                            "3. 检查机组资质（II 类、新机长）：OMIS 签派放行界面查看「机组信息」"
                        ),
                        ChecklistItem(
                            "zc.104",
                            "4. 天气和通告的评估：\n• 备降机场选择：选择航班点击 ALTN，评估起飞机场、目的地机场天气和通告\n• 起飞机场满足起飞标准不满足落地标准时，点击航班 TALT 空白处选择起飞备降场\n• 备降机场天气边缘时，点击航班备降 2 空白处选择第二备降场\n• 天气评估：左键 WX 再次评估起飞机场、目的地机场和备降机场天气；右键 WX 评估重要天气图和高空风温图\n• 通告评估：点击 NOTAM，评估通告"
                        ),
                        ChecklistItem(
                            "zc.105", "5. 额外油量（按需增加）：航班右键选择 FPCFP，点击 EXTRA，填写 DSP 和额外油量（单位 KG）", severity = Severity.Warn
                        ),
                        ChecklistItem(
                            "zc.106", "6. 签派员备注：点击 RMKS，点击 NEW，填写签派员备注，完成后点击 APPLY"
                        ),
                        ChecklistItem(
                            "zc.107", "7. 计算机飞行计划：点击 CFP 进行计算机飞行计划计算"
                        ),
                        ChecklistItem(
                            "zc.108", "8. 性能分析：通过 EFB 性能模块查找最大起飞重量和最大着陆重量。若受限制，评估限制后的最大无油重量，在 FPCFP 内更改无油，点击 SUBMIT"
                        ),
                        ChecklistItem(
                            "zc.109", "9. 放行资料打包：点击 RLSE 完成放行资料打包。若计划中有要更改的信息，在航班处右键选择 Edit 相应的内容进行更改"
                        ),
                        ChecklistItem(
                            "zc.110", "10. 放行资料包的发送：点击 SEND，待弹出 PDF 格式的放行资料包后再次核对放行资料包里的内容，核对无误后点击 YES"
                        ),
                        ChecklistItem(
                            "zc.111", "11. 航班监控值设置：OMIS 签派放行界面，对应航班处右键点击航空气象标准监控设置，选择使用的程序计算监控标准"
                        ),
                        ChecklistItem(
                            "zc.112", "12. EFB 资料签字情况监控：OMIS 签派放行界面航班电子签名反馈处若显示黄色，联系机组确认 EFB 签名情况；若 EFB 故障无法签名，联系中导航反馈故障情况，按机组需求配送纸质资料或 ACARS 上传计划首页"
                        ),
                        ChecklistItem(
                            "zc.113", "13. 航班预计起飞前 150 分钟完成航班放行", severity = Severity.Warn
                        ),
                    ),
                    branches = emptyList()
                )
            )
        )
    }
}
