/*
 * Builds word data for screening user text: a set of severe words, a map from some base words to
 * characters that can replace them, and a character trie filled once from a larger list when the
 * object is first used. The trie is a tree of nested HashMaps keyed by character, where the NUL
 * key in each node records whether the path down to it spells a whole word. This object only
 * builds these structures; none of its members walks them or links one structure to another.
 */
package com.dorrovio.yuge

object SensitiveWordFilter {
    /**
     * Exact strings, including variants that swap in a same-sounding character or the Latin letter
     * b.
     */
    val severeWords = setOf(
        "傻逼", "傻比", "傻b", "傻币", "煞笔",
        "沙比", "杀笔", "傻笔", "沙笔", "杀逼", "沙逼",
        "傻屄", "煞逼", "妈的", "狗日", "王八蛋",
        "狗娘", "狗屎", "我操", "卧槽", "尼玛",
        "你妈", "他妈","操你妈"
    )

    /**
     * Each set holds the key's own characters plus substitutes, so "傻逼" also covers 'b', '笔', '比',
     * '币' and '屄'.
     */
    val wordCharSets = mapOf(
        "傻逼" to setOf('傻', '逼', '笔', '比', 'b', '币', '屄'),
        "妈的" to setOf ('妈', '的'),
        "狗日" to setOf('狗', '日'),
        "王八蛋" to setOf('王', '八', '蛋'),
        "操你妈" to setOf( '操', '你', '妈', '草', '艹', '尼', '泥', '拟', '妮', '呢', '逆', '腻', '溺')

    )

    val wordTrie: HashMap<Char, Any> = HashMap()
    init {
        // Repeated entries in the literal collapse into one element of the set, and matching is
        // case sensitive because words are stored exactly as written, so "SM" and "sm" would be
        // different paths.
        val words = setOf(
            // 系统管理相关（避免冒充系统）
            "admin", "root", "系统", "管理员", "administrator",
            "system", "超级管理员", "开发者", "测试账号",
            "管理", "系统管理", "超管", "站长", "webmaster",
            "官方", "官网", "客服", "service", "support",
            "help", "gm", "游戏管理", "运营",

            // 政治敏感词（基础集）
            "习近平", "毛泽东", "江泽民", "胡锦涛", "邓小平",
            "李克强", "汪洋", "王岐山", "政府", "共产党",
            "国家主席", "总理", "总统", "主席", "书记", "常委",
            "反动", "颠覆", "革命", "政变", "暴动", "示威",
            "游行", "抗议", "六四", "天安门", "法轮功", "民运",
            "台独", "藏独", "疆独", "港独", "维权",

            // 意识形态（基础集）
            "共产主义", "社会主义", "资本主义", "民主", "自由",
            "人权", "言论自由", "反华", "反共", "反党", "反政府",
            "反对党", "反对派", "异见", "异议",

            // 粗俗脏话（基础过滤）
            "fuck", "shit", "dick", "bitch",
            "操", "草", "艹", "日", "干", "妈", "娘", "爹", "爸", "傻逼",
            "傻比", "傻b", "傻币", "煞笔", "傻子", "二傻子", "妈的",
            "狗日", "贱人", "婊子", "白痴", "蠢货", "混蛋", "王八蛋",
            "王八", "乌龟", "王八羔子", "猪头", "废物", "垃圾", "贱货",
            "贱逼", "贱比", "贱种", "狗娘", "狗屎", "滚蛋", "去死",
            "我操", "卧槽", "尼玛", "你妈", "特么", "他妈", "踏马",
            "妓女", "婊", "逼", "比", "屌", "叼", "吊", "鸡巴",
            "鸡鸡", "阴道", "阴茎", "精液", "射精", "性交","sb",
            "nmsl", "cnm", "wcnm", "wtf", "stfu", "lmfao", "tmd", "nmd", "wqnmlgb",
            "煞笔", "傻缺", "二货", "蛋疼", "智障", "弱智", "神经病", "脑残", "脑瘫",
            "猪脑子", "狗东西", "狗玩意", "狗杂种", "狗男女", "狗男人", "狗女人",
            "畜生", "禽兽", "沙比", "杀笔", "傻笔", "沙笔", "杀逼", "沙逼", "傻屄",
            "煞逼", "霜笔", "刹笔",

            // 替代词/谐音
            "cao", "shabi", "sb","made", "nima", "nimei", "teme",  "tamade","wocao", "wokao",
            "cnm","caonima","操", "草", "艹", "日", "干", "妈", "娘", "逼", "屄", "比",
            "屌", "叼", "吊", "婊", "骚", "贱", "浪", "淫", "荡", "贼", "死", "滚",
            "蠢", "傻", "笨", "废", "狗", "猪", "蛋", "鸡", "奶", "乳", "胸", "臀", "屁",
            "尿", "屎", "粪", "精", "射", "爱", "性", "我靠", "握草", "窝草", "沃草", "卧槽",
            "握槽", "喔草", "哦草", "偶草", "奥草", "我日", "沃日", "握日", "喔日",
            "偶日", "奥日", "窝日", "卧日", "握草泥马", "尼玛", "泥马", "你妈", "尼妈",
            "妮妈", "呢妈", "逆妈", "腻妈", "溺妈", "表子", "表资", "裱子", "婊资",
            "婊紫", "婊籽", "表籽", "裱籽", "裱资", "吊毛", "屌毛", "刁毛", "叼毛",
            "碉毛", "雕毛", "凋毛", "貂毛", "鸟毛",

            // 色情相关
            "色情", "情色", "黄色","淫秽", "成人", "性爱", "做爱", "嫖娼", "卖淫",
            "妓女", "妓院", "按摩女", "一夜情", "约炮", "援交", "裸聊", "裸体",
            "全裸", "自慰", "手淫", "口交", "肛交", "SM", "性虐", "强奸",
            "迷奸", "轮奸",

            // 涉黄
            "偷拍", "走光", "露点", "av", "porn",
            "黄片", "毛片", "三级片", "a片", "性奴", "调教",
            "女优", "情趣", "情趣用品", "跳蛋", "按摩棒", "充气娃娃",

            // 低俗用语
            "色狼", "色鬼", "色魔", "色胚", "咸猪手", "摸胸", "摸屁股", "摸下体",
            "jj", "奶子", "咪咪", "乳房", "乳头", "大胸", "巨乳", "爆乳",
            "波霸",

            // 外挂/作弊
            "外挂","作弊器", "修改器", "破解版", "破解器", "刷分", "秒杀", "无敌",
            "辅助工具", "bug", "漏洞", "破解",

            // 黑产
            "盗版", "盗号", "盗取", "盗窃",
            "挂机", "脚本", "自动打怪", "自动升级",
            "金币", "元宝", "刷金", "刷钱", "代练", "代打", "代刷",
            "工作室", "倒卖", "黑卡", "黑号", "黑装备"
        )

        for (word in words) {
            // Without this guard an empty entry would set the end-of-word flag on the root itself.
            if (word.isBlank()) continue
            var node = wordTrie
            for (c in word.toCharArray()) {
                // getOrPut reuses existing children, so shared prefixes share nodes: inserting
                // "王八" and then "王八蛋" creates 王 and 八 once and then hangs 蛋 below 八. Each new node
                // starts with its flag set to false, so every node carries the NUL key.
                node = node.getOrPut(c) {
                    val dict=HashMap<Char, Any>()
                    dict['\u0000'] = false
                    dict
                } as HashMap<Char, Any>
            }
            // A word's flag survives when a longer word later passes through its node, since only
            // newly created nodes are written false; "王八" stays marked after "王八蛋" is added.
            node['\u0000'] = true
        }
    }
}
