/*
 * Turns text that may contain Chinese characters into short lowercase identifiers built from
 * letters, digits, '_' and '.', and cleans identifiers that already exist. toId walks the text one
 * Char at a time. It swaps each Chinese character found in pinyinMap for a single letter, keeps
 * other letters and digits in lowercase and collapses whitespace runs into one '_'. It then trims
 * the end, falls back to "id" when nothing is left, and truncates. sanitizeId uses no map and only
 * filters and trims. The only shared state is the read-only map, built once when the object is
 * first used, so the two functions need no call order.
 */
package com.evritia.app.util

import java.io.IOException

/**
 * 中文名稱轉拼音首字母 ID
 */
object PinyinUtil {

    @JvmField
    val pinyinMap: Map<Char, String> = mapOf(
        '阿' to "a", '啊' to "a", '爱' to "a", '安' to "a", '暗' to "a", '奥' to "a",
        '把' to "b", '八' to "b", '巴' to "b", '爸' to "b", '白' to "b", '百' to "b",
        '班' to "b", '半' to "b", '办' to "b", '帮' to "b", '保' to "b", '报' to "b",
        '北' to "b", '备' to "b", '本' to "b", '比' to "b", '笔' to "b", '必' to "b",
        '不' to "b", '步' to "b", '部' to "b", '白' to "b", '败' to "b", '拜' to "b",
        '包' to "b", '宝' to "b", '抱' to "b", '杯' to "b", '标' to "b", '别' to "b",
        '宾' to "b", '冰' to "b", '丙' to "b", '并' to "b", '病' to "b", '播' to "b",
        '波' to "b",
        '博' to "b", '补' to "b", '布' to "b", '部' to "b",
        '才' to "c", '材' to "c", '财' to "c", '采' to "c", '彩' to "c", '菜' to "c",
        '参' to "c", '餐' to "c", '残' to "c", '操' to "c", '草' to "c", '册' to "c",
        '测' to "c", '层' to "c", '查' to "c", '差' to "c", '产' to "c", '场' to "c",
        '常' to "c", '长' to "c", '厂' to "c", '唱' to "c", '超' to "c", '车' to "c",
        '陈' to "c", '称' to "c", '城' to "c", '程' to "c", '持' to "c", '迟' to "c",
        '出' to "c", '初' to "c", '除' to "c", '楚' to "c", '储' to "c", '处' to "c",
        '传' to "c", '船' to "c", '创' to "c", '春' to "c", '词' to "c", '此' to "c",
        '次' to "c", '从' to "c", '丛' to "c", '粗' to "c", '促' to "c", '存' to "c",
        '错' to "c", '措' to "c",
        '打' to "d", '大' to "d", '代' to "d", '带' to "d", '待' to "d", '单' to "d",
        '但' to "d", '蛋' to "d", '当' to "d", '刀' to "d", '导' to "d", '到' to "d",
        '道' to "d", '得' to "d", '灯' to "d", '等' to "d", '低' to "d", '底' to "d",
        '地' to "d", '第' to "d", '点' to "d", '电' to "d", '店' to "d", '调' to "d",
        '顶' to "d", '定' to "d", '订' to "d", '东' to "d", '冬' to "d", '动' to "d",
        '读' to "d", '短' to "d", '段' to "d", '断' to "d", '对' to "d", '队' to "d",
        '多' to "d", '夺' to "d", '朵' to "d", '儿' to "d", '额' to "e",
        '俄' to "e", '恶' to "e", '饿' to "e", '恩' to "e", '儿' to "e",
        '发' to "f", '法' to "f", '翻' to "f", '烦' to "f", '反' to "f", '返' to "f",
        '范' to "f", '方' to "f", '房' to "f", '防' to "f", '放' to "f", '非' to "f",
        '飞' to "f", '费' to "f", '分' to "f", '份' to "f", '纷' to "f", '粉' to "f",
        '风' to "f", '封' to "f", '丰' to "f", '峰' to "f", '蜂' to "f", '缝' to "f",
        '佛' to "f", '否' to "f", '夫' to "f", '服' to "f", '父' to "f", '负' to "f",
        '附' to "f", '复' to "f", '副' to "f", '富' to "f", '该' to "f",
        '该' to "g", '改' to "g", '杆' to "g", '感' to "g", '刚' to "g", '钢' to "g",
        '高' to "g", '告' to "g", '歌' to "g", '革' to "g", '格' to "g", '个' to "g",
        '给' to "g", '根' to "g", '跟' to "g", '更' to "g", '工' to "g", '公' to "g",
        '功' to "g", '供' to "g", '共' to "g", '沟' to "g", '狗' to "g", '构' to "g",
        '购' to "g", '够' to "g", '古' to "g", '谷' to "g", '股' to "g", '故' to "g",
        '顾' to "g", '瓜' to "g", '挂' to "g", '关' to "g", '观' to "g", '官' to "g",
        '管' to "g", '光' to "g", '广' to "g", '贵' to "g", '国' to "g", '果' to "g",
        '过' to "g",
        '哈' to "h", '还' to "h", '孩' to "h", '海' to "h", '害' to "h", '含' to "h",
        '寒' to "h", '韩' to "h", '汉' to "h", '行' to "h", '航' to "h", '号' to "h",
        '喝' to "h", '合' to "h", '何' to "h", '和' to "h", '河' to "h", '黑' to "h",
        '很' to "h", '红' to "h", '侯' to "h", '后' to "h", '呼' to "h", '忽' to "h",
        '湖' to "h", '虎' to "h", '护' to "h", '互' to "h", '华' to "h", '化' to "h",
        '划' to "h", '话' to "h", '画' to "h", '坏' to "h", '欢' to "h", '环' to "h",
        '换' to "h", '黄' to "h", '回' to "h", '汇' to "h", '会' to "h", '婚' to "h",
        '活' to "h", '火' to "h", '货' to "h", '获' to "h", '祸' to "h",
        '机' to "j", '击' to "j", '鸡' to "j", '积' to "j", '基' to "j", '迹' to "j",
        '绩' to "j", '及' to "j", '极' to "j", '级' to "j", '即' to "j", '急' to "j",
        '集' to "j", '几' to "j", '己' to "j", '技' to "j", '季' to "j",
        '济' to "j", '继' to "j", '际' to "j", '计' to "j", '记' to "j", '纪' to "j",
        '忌' to "j", '嘉' to "j", '夹' to "j", '家' to "j", '加' to "j", '假' to "j",
        '价' to "j", '架' to "j", '嫁' to "j", '兼' to "j", '检' to "j", '减' to "j",
        '简' to "j", '见' to "j", '件' to "j", '建' to "j", '剑' to "j", '键' to "j",
        '健' to "j", '舰' to "j", '江' to "j", '姜' to "j", '将' to "j", '奖' to "j",
        '讲' to "j", '交' to "j", '郊' to "j", '浇' to "j", '骄' to "j", '胶' to "j",
        '教' to "j", '街' to "j", '节' to "j", '劫' to "j", '杰' to "j", '洁' to "j", '结' to "j",
        '解' to "j", '姐' to "j", '界' to "j", '借' to "j", '今' to "j", '金' to "j",
        '津' to "j", '筋' to "j", '仅' to "j", '紧' to "j", '锦' to "j", '进' to "j",
        '近' to "j", '晋' to "j", '浸' to "j", '禁' to "j", '尽' to "j", '劲' to "j",
        '京' to "j", '经' to "j", '精' to "j", '井' to "j", '静' to "j", '境' to "j",
        '镜' to "j", '纠' to "j", '酒' to "j", '旧' to "j", '救' to "j", '就' to "j",
        '举' to "j", '居' to "j", '据' to "j", '巨' to "j", '具' to "j", '距' to "j",
        '句' to "j", '聚' to "j", '觉' to "j", '决' to "j", '绝' to "j",
        '卡' to "k", '开' to "k", '刊' to "k", '看' to "k", '康' to "k", '考' to "k",
        '靠' to "k", '科' to "k", '可' to "k", '克' to "k", '客' to "k", '课' to "k",
        '空' to "k", '恐' to "k", '口' to "k", '扣' to "k", '哭' to "k", '苦' to "k",
        '库' to "k", '裤' to "k", '快' to "k", '块' to "k", '宽' to "k", '况' to "k",
        '矿' to "k", '亏' to "k", '葵' to "k", '愧' to "k", '昆' to "k", '困' to "k",
        '拉' to "l", '啦' to "l", '蜡' to "l", '辣' to "l", '来' to "l", '赖' to "l",
        '蓝' to "l", '栏' to "l", '拦' to "l", '蓝' to "l", '懒' to "l", '烂' to "l",
        '郎' to "l", '浪' to "l", '劳' to "l", '老' to "l", '乐' to "l", '雷' to "l",
        '泪' to "l", '累' to "l", '类' to "l", '冷' to "l", '愣' to "l", '离' to "l",
        '里' to "l", '理' to "l", '礼' to "l", '李' to "l", '力' to "l",
        '历' to "l", '立' to "l", '利' to "l", '连' to "l", '帘' to "l", '莲' to "l",
        '联' to "l", '脸' to "l", '练' to "l", '恋' to "l", '凉' to "l", '粮' to "l",
        '两' to "l", '亮' to "l", '量' to "l", '辽' to "l", '了' to "l", '料' to "l",
        '列' to "l", '烈' to "l", '猎' to "l", '林' to "l", '临' to "l", '邻' to "l",
        '淋' to "l", '领' to "l", '另' to "l", '令' to "l", '流' to "l", '留' to "l",
        '龙' to "l", '楼' to "l", '漏' to "l", '露' to "l", '陆' to "l", '录' to "l",
        '路' to "l", '旅' to "l", '律' to "l", '虑' to "l", '绿' to "l", '乱' to "l",
        '略' to "l", '论' to "l", '罗' to "l", '洛' to "l",
        '妈' to "m", '马' to "m", '吗' to "m", '买' to "m", '卖' to "m", '麦' to "m",
        '满' to "m", '慢' to "m", '忙' to "m", '毛' to "m", '冒' to "m", '贸' to "m",
        '么' to "m", '没' to "m", '每' to "m",
        '美' to "m", '妹' to "m", '门' to "m", '们' to "m", '萌' to "m", '盟' to "m",
        '孟' to "m", '迷' to "m", '米' to "m", '密' to "m", '眠' to "m", '面' to "m",
        '苗' to "m", '秒' to "m", '民' to "m", '敏' to "m", '名' to "m", '明' to "m",
        '命' to "m", '摸' to "m", '模' to "m", '末' to "m", '没' to "m", '墨' to "m",
        '木' to "m", '目' to "m", '牧' to "m", '幕' to "m",
        '拿' to "n", '哪' to "n", '那' to "n", '娜' to "n", '纳' to "n", '乃' to "n",
        '奶' to "n", '男' to "n", '南' to "n", '难' to "n", '内' to "n", '嫩' to "n",
        '能' to "n", '你' to "n", '尼' to "n", '年' to "n", '念' to "n", '娘' to "n",
        '鸟' to "n", '您' to "n", '宁' to "n", '牛' to "n", '农' to "n", '弄' to "n",
        '女' to "n", '暖' to "n", '虐' to "n", '挪' to "n",
        '哦' to "o", '噢' to "o", '欧' to "o", '偶' to "o",
        '怕' to "p", '拍' to "p", '排' to "p", '牌' to "p", '派' to "p", '潘' to "p",
        '盘' to "p", '判' to "p", '盼' to "p", '跑' to "p", '泡' to "p", '配' to "p",
        '朋' to "p", '皮' to "p", '匹' to "p", '片' to "p", '偏' to "p", '票' to "p",
        '飘' to "p", '贫' to "p", '频' to "p", '品' to "p", '平' to "p", '评' to "p",
        '屏' to "p", '破' to "p", '迫' to "p", '扑' to "p", '铺' to "p",
        '七' to "q", '期' to "q", '其' to "q", '奇' to "q", '骑' to "q", '起' to "q",
        '气' to "q", '汽' to "q", '器' to "q", '恰' to "q", '恰' to "q", '千' to "q",
        '签' to "q", '前' to "q", '钱' to "q", '潜' to "q", '浅' to "q", '欠' to "q",
        '强' to "q", '墙' to "q", '桥' to "q", '巧' to "q", '切' to "q", '且' to "q",
        '亲' to "q", '秦' to "q", '琴' to "q", '青' to "q", '轻' to "q", '清' to "q",
        '情' to "q", '请' to "q", '庆' to "q", '穷' to "q", '秋' to "q", '求' to "q",
        '球' to "q", '区' to "q", '曲' to "q", '去' to "q", '全' to "q", '权' to "q",
        '泉' to "q", '缺' to "q", '却' to "q", '群' to "q",
        '然' to "r", '让' to "r", '绕' to "r", '热' to "r", '人' to "r", '认' to "r",
        '日' to "r", '容' to "r", '融' to "r", '肉' to "r", '如' to "r", '入' to "r",
        '软' to "r", '锐' to "r", '润' to "r", '弱' to "r",
        '撒' to "s", '洒' to "s", '萨' to "s", '三' to "s", '散' to "s", '丧' to "s",
        '扫' to "s", '色' to "s", '杀' to "s", '沙' to "s", '山' to "s", '删' to "s",
        '闪' to "s", '善' to "s", '商' to "s", '赏' to "s", '上' to "s", '尚' to "s",
        '烧' to "s", '少' to "s", '绍' to "s", '社' to "s", '舍' to "s", '射' to "s",
        '涉' to "s", '摄' to "s", '深' to "s", '什' to "s", '神' to "s", '审' to "s",
        '肾' to "s", '甚' to "s", '升' to "s", '生' to "s", '声' to "s", '胜' to "s",
        '师' to "s", '失' to "s", '施' to "s", '狮' to "s", '十' to "s", '石' to "s",
        '时' to "s", '识' to "s", '实' to "s", '食' to "s", '史' to "s", '使' to "s",
        '始' to "s", '式' to "s", '示' to "s", '士' to "s", '世' to "s", '事' to "s",
        '是' to "s", '市' to "s", '室' to "s", '试' to "s", '视' to "s", '收' to "s",
        '手' to "s", '守' to "s", '首' to "s", '受' to "s", '授' to "s", '书' to "s",
        '输' to "s", '舒' to "s", '蔬' to "s", '疏' to "s", '赎' to "s", '暑' to "s",
        '署' to "s", '数' to "s", '树' to "s", '竖' to "s", '术' to "s", '刷' to "s",
        '摔' to "s", '率' to "s", '双' to "s", '霜' to "s", '谁' to "s", '水' to "s",
        '睡' to "s", '顺' to "s", '说' to "s", '司' to "s", '丝' to "s", '思' to "s",
        '死' to "s", '四' to "s", '似' to "s", '松' to "s", '送' to "s", '颂' to "s",
        '搜' to "s", '诉' to "s", '速' to "s", '宿' to "s", '酸' to "s", '算' to "s",
        '虽' to "s", '随' to "s", '岁' to "s", '碎' to "s", '孙' to "s", '损' to "s",
        '所' to "s",
        '他' to "t", '她' to "t", '它' to "t", '塔' to "t", '踏' to "t", '台' to "t",
        '太' to "t", '态' to "t", '摊' to "t", '贪' to "t", '坦' to "t", '叹' to "t",
        '探' to "t", '汤' to "t", '糖' to "t", '逃' to "t", '桃' to "t", '陶' to "t",
        '讨' to "t", '套' to "t", '特' to "t", '疼' to "t", '腾' to "t", '梯' to "t",
        '踢' to "t", '提' to "t", '题' to "t", '体' to "t", '替' to "t", '天' to "t",
        '田' to "t", '添' to "t", '甜' to "t", '填' to "t", '调' to "t", '跳' to "t",
        '贴' to "t", '铁' to "t", '听' to "t", '停' to "t", '通' to "t", '同' to "t",
        '铜' to "t", '童' to "t", '统' to "t", '筒' to "t", '投' to "t", '透' to "t",
        '图' to "t", '徒' to "t", '途' to "t", '土' to "t", '团' to "t", '推' to "t",
        '腿' to "t", '托' to "t", '脱' to "t", '拖' to "t", '妥' to "t",
        '挖' to "w", '瓦' to "w", '外' to "w", '弯' to "w", '完' to "w", '玩' to "w",
        '晚' to "w", '碗' to "w", '万' to "w", '亡' to "w", '王' to "w", '往' to "w",
        '网' to "w", '忘' to "w", '望' to "w", '危' to "w", '威' to "w", '微' to "w",
        '为' to "w", '未' to "w", '位' to "w", '胃' to "w", '温' to "w", '文' to "w",
        '闻' to "w", '问' to "w", '我' to "w", '卧' to "w", '握' to "w", '屋' to "w",
        '无' to "w", '五' to "w", '午' to "w", '务' to "w", '物' to "w", '误' to "w",
        '西' to "x", '希' to "x", '习' to "x", '洗' to "x", '喜' to "x", '系' to "x",
        '戏' to "x", '细' to "x", '下' to "x", '夏' to "x", '吓' to "x", '先' to "x",
        '鲜' to "x", '现' to "x", '线' to "x", '限' to "x", '县' to "x", '相' to "x",
        '香' to "x", '响' to "x", '想' to "x", '向' to "x", '象' to "x", '像' to "x",
        '项' to "x", '消' to "x", '小' to "x", '晓' to "x", '孝' to "x", '效' to "x",
        '校' to "x", '笑' to "x", '些' to "x", '协' to "x", '写' to "x", '谢' to "x",
        '新' to "x", '心' to "x", '信' to "x", '星' to "x", '行' to "x", '形' to "x",
        '醒' to "x", '姓' to "x", '休' to "x", '修' to "x", '需' to "x", '虚' to "x",
        '许' to "x", '续' to "x", '宣' to "x", '旋' to "x", '选' to "x", '学' to "x",
        '雪' to "x", '血' to "x", '寻' to "x", '巡' to "x",
        '压' to "y", '呀' to "y", '牙' to "y", '鸭' to "y", '言' to "y",
        '研' to "y", '眼' to "y", '演' to "y", '阳' to "y", '养' to "y", '氧' to "y",
        '样' to "y", '邀' to "y", '腰' to "y", '摇' to "y", '窑' to "y", '遥' to "y",
        '咬' to "y", '药' to "y", '要' to "y", '耀' to "y", '野' to "y", '业' to "y",
        '叶' to "y", '夜' to "y", '液' to "y", '一' to "y", '医' to "y", '依' to "y",
        '衣' to "y", '移' to "y", '已' to "y", '以' to "y", '艺' to "y", '易' to "y",
        '意' to "y", '因' to "y", '音' to "y", '银' to "y", '引' to "y", '印' to "y",
        '英' to "y", '影' to "y", '应' to "y", '硬' to "y", '用' to "y", '幽' to "y",
        '优' to "y", '由' to "y", '油' to "y", '游' to "y", '友' to "y", '有' to "y",
        '又' to "y", '右' to "y", '幼' to "y", '于' to "y", '余' to "y", '鱼' to "y",
        '愉' to "y", '愚' to "y", '与' to "y", '雨' to "y", '语' to "y", '羽' to "y",
        '玉' to "y", '域' to "y", '欲' to "y", '遇' to "y", '御' to "y", '元' to "y",
        '员' to "y", '原' to "y", '圆' to "y", '园' to "y", '援' to "y", '缘' to "y",
        '远' to "y", '怨' to "y", '院' to "y", '愿' to "y", '约' to "y", '月' to "y",
        '越' to "y", '跃' to "y", '云' to "y", '运' to "y", '晕' to "y", '孕' to "y",
        '杂' to "z", '灾' to "z", '在' to "z", '再' to "z", '咱' to "z", '暂' to "z",
        '脏' to "z", '葬' to "z", '早' to "z", '枣' to "z", '澡' to "z",
        '噪' to "z", '造' to "z", '则' to "z", '泽' to "z", '怎' to "z", '增' to "z",
        '扎' to "z", '渣' to "z", '闸' to "z", '眨' to "z", '炸' to "z", '摘' to "z",
        '宅' to "z", '窄' to "z", '债' to "z", '沾' to "z", '盏' to "z", '展' to "z",
        '站' to "z", '占' to "z", '战' to "z", '张' to "z", '章' to "z", '掌' to "z",
        '涨' to "z", '帐' to "z", '账' to "z", '赵' to "z", '照' to "z", '罩' to "z",
        '兆' to "z", '召' to "z", '折' to "z", '哲' to "z", '者' to "z", '这' to "z",
        '针' to "z", '镇' to "z", '阵' to "z", '争' to "z", '征' to "z", '整' to "z",
        '正' to "z", '证' to "z", '郑' to "z", '政' to "z", '之' to "z", '支' to "z",
        '只' to "z", '织' to "z", '知' to "z", '指' to "z", '至' to "z", '治' to "z",
        '中' to "z", '钟' to "z", '种' to "z", '重' to "z", '周' to "z", '洲' to "z",
        '粥' to "z", '州' to "z", '轴' to "z", '肘' to "z", '主' to "z", '住' to "z",
        '注' to "z", '驻' to "z", '柱' to "z", '祝' to "z", '著' to "z", '筑' to "z",
        '抓' to "z", '专' to "z", '转' to "z", '赚' to "z", '装' to "z", '撞' to "z",
        '庄' to "z", '准' to "z", '桌' to "z", '捉' to "z", '字' to "z", '自' to "z",
        '宗' to "z", '综' to "z", '走' to "z", '奏' to "z", '租' to "z", '足' to "z",
        '组' to "z", '祖' to "z", '阻' to "z", '钻' to "z", '嘴' to "z", '最' to "z",
        '罪' to "z", '尊' to "z", '遵' to "z", '昨' to "z", '左' to "z", '作' to "z",
        '坐' to "z", '座' to "z", '做' to "z"
    )

    /**
     * 將名稱轉換為 ID。
     */
    fun toId(text: String, maxLength: Int): String {
        // Empty input returns "" at once, skipping the "id" fallback below that any non-empty
        // input reaches if it produces nothing: toId("!!", 5) gives "id", but toId("", 5) gives
        // "". The maxLength step is skipped here too.
        if (text.isEmpty()) return ""
        // Collects the output; its last character is what the whitespace branch inspects to avoid
        // doubled separators.
        val sb = StringBuilder()
        // Iterates UTF-16 code units, not code points. A character outside the Basic Multilingual
        // Plane arrives as two surrogate halves, neither of which is a letter or digit, so both
        // fall to the else branch and the character is dropped.
        for (ch in text) {
            when {
                // Checked before isLetterOrDigit, which counts a Chinese character as a letter.
                // A character in the CJK Unified Ideographs block with no map entry adds nothing,
                // the same as any character that reaches the else branch.
                ch in '\u4E00'..'\u9FFF' -> pinyinMap[ch]?.let { sb.append(it) }
                // Char.isLetterOrDigit follows Unicode categories, so accented Latin letters,
                // other scripts and non-ASCII digits are kept as well. lowercaseChar maps each
                // code unit on its own with no locale, so 'A' becomes 'a'. Existing '_' and '.'
                // pass through even at the start, because only the end is trimmed later.
                ch.isLetterOrDigit() || ch == '_' || ch == '.' -> sb.append(ch.lowercaseChar())
                // Only whitespace produces a separator. Punctuation such as '-' or '!' is dropped
                // without one, so "a-b" becomes "ab" while "a b" becomes "a_b".
                ch.isWhitespace() -> {
                    // Skipping an empty builder drops leading whitespace, and checking the last
                    // char collapses runs. For "中  国" the code emits "z", then one '_' for the
                    // first space, nothing for the second, then "g", giving "z_g". A preceding '.'
                    // does not block the separator, so "a. b" gives "a._b".
                    if (sb.isNotEmpty() && sb.last() != '_') sb.append('_')
                }
                else -> { /* 跳過 */ }
            }
        }
        // Removes any mix of trailing '_' and '.', such as the '_' left by trailing whitespace:
        // "ab . " builds "ab_._", which becomes "ab" here.
        var id = sb.toString().trimEnd('_', '.')
        // Ensures a non-empty result when the text was non-empty but nothing survived, such as
        // only punctuation or only unmapped Chinese characters.
        if (id.isEmpty()) id = "id"
        // Truncation runs after trimming and the fallback, so a cut can end on '_' or '.', and
        // maxLength 0 turns even the fallback into "". A negative maxLength makes take throw
        // IllegalArgumentException. For example, toId("中国 Bank!", 4) builds "zg_bank" and then
        // keeps "zg_b".
        if (id.length > maxLength) id = id.take(maxLength)
        return id
    }

    /**
     * 清理已存在的 ID（僅保留允許字元，去除首尾的點）
     */
    @Throws(IOException::class)
    fun sanitizeId(id: String): String {
        // Lowercases the whole string with the locale-invariant String.lowercase, keeps only
        // letters, digits, '_' and '.', then strips dots from both ends, so ".My-ID.v2." becomes
        // "myid.v2". Unlike toId, it does not map Chinese characters, which are letters and so
        // stay as they are. Inner whitespace is removed rather than turned into '_', and a leading
        // or trailing '_' is kept. No length limit applies, and input with nothing allowed returns
        // "" instead of "id".
        return id.lowercase().filter { it.isLetterOrDigit() || it == '_' || it == '.' }
            .trimEnd('.')
            .trimStart('.')
    }
}
