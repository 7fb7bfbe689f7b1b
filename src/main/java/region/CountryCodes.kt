/*
 * Maps two-letter country codes to Chinese display names and to one of four tier labels, and
 * decides whether the device counts as being in Korea or Russia. Name and tier lookups upper-case
 * their input first, so callers may pass codes in any case. A code that is not found comes back as
 * itself for names and as an empty string for tiers. The Korea check reads only DeviceInfo2, while
 * the Russia check first reads the user country saved in DataStore, then the SIM country, then the
 * device country.
 */
package region

import android.content.Context
import android.text.TextUtils
import app.version.DeviceInfo2
import com.galtenor.kxqp.datastore.DataStore

/**
 * 国家代码 / 名称 / 层级 数据。
 */
object CountryCodes {

    // ===== 国家名称映射 (ISO 3166-1 alpha-2 → 中文名称) =====
    private val countryNames: Map<String, String> by lazy {
        // Built once, on the first read of countryNames through getCountryName, because Kotlin's
        // default lazy delegate initialises a single time even when several threads access it.
        // Keys are upper-case two-letter codes, which matches the upper-casing done in
        // getCountryName.
        mapOf(
            "AD" to "安道尔",
            "AE" to "阿拉伯联合酋长国",
            "AF" to "阿富汗",
            "AG" to "安提瓜和巴布达",
            "AI" to "安圭拉",
            "AL" to "阿尔巴尼亚",
            "AM" to "亚美尼亚",
            "AO" to "安哥拉",
            "AQ" to "南极洲",
            "AR" to "阿根廷",
            "AS" to "美属萨摩亚",
            "AT" to "奥地利",
            "AU" to "澳大利亚",
            "AW" to "阿鲁巴",
            "AX" to "奥兰群岛",
            "AZ" to "阿塞拜疆",
            "BA" to "波斯尼亚和黑塞哥维那",
            "BB" to "巴巴多斯",
            "BD" to "孟加拉国",
            "BE" to "比利时",
            "BF" to "布基纳法索",
            "BG" to "保加利亚",
            "BH" to "巴林",
            "BI" to "布隆迪",
            "BJ" to "贝宁",
            "BL" to "圣巴泰勒米",
            "BM" to "百慕大",
            "BN" to "文莱达鲁萨兰国",
            "BO" to "玻利维亚多民族国",
            "BQ" to "博奈尔、圣尤斯特歇斯和萨巴",
            "BR" to "巴西",
            "BS" to "巴哈马",
            "BT" to "不丹",
            "BV" to "布韦岛",
            "BW" to "博茨瓦纳",
            "BY" to "白俄罗斯",
            "BZ" to "伯利兹",
            "CA" to "加拿大",
            "CC" to "科科斯（基林）群岛",
            "CD" to "刚果民主共和国",
            "CF" to "中非共和国",
            "CG" to "刚果",
            "CH" to "瑞士",
            "CI" to "科特迪瓦",
            "CK" to "库克群岛",
            "CL" to "智利",
            "CM" to "喀麦隆",
            "CN" to "中国",
            "CO" to "哥伦比亚",
            "CR" to "哥斯达黎加",
            "CU" to "古巴",
            "CV" to "佛得角",
            "CW" to "库拉索",
            "CX" to "圣诞岛",
            "CY" to "塞浦路斯",
            "CZ" to "捷克",
            "DE" to "德国",
            "DJ" to "吉布提",
            "DK" to "丹麦",
            "DM" to "多米尼克",
            "DO" to "多米尼加共和国",
            "DZ" to "阿尔及利亚",
            "EC" to "厄瓜多尔",
            "EE" to "爱沙尼亚",
            "EG" to "埃及",
            "EH" to "西撒哈拉",
            "ER" to "厄立特里亚",
            "ES" to "西班牙",
            "ET" to "埃塞俄比亚",
            "FI" to "芬兰",
            "FJ" to "斐济",
            "FK" to "马尔维纳斯群岛（福克兰群岛）",
            "FM" to "密克罗尼西亚联邦",
            "FO" to "法罗群岛",
            "FR" to "法国",
            "GA" to "加蓬",
            "GB" to "英国",
            "GD" to "格林纳达",
            "GE" to "格鲁吉亚",
            "GF" to "法属圭亚那",
            "GG" to "根西",
            "GH" to "加纳",
            "GI" to "直布罗陀",
            "GL" to "格陵兰",
            "GM" to "冈比亚",
            "GN" to "几内亚",
            "GP" to "瓜德罗普",
            "GQ" to "赤道几内亚",
            "GR" to "希腊",
            "GS" to "南乔治亚和南桑威奇群岛",
            "GT" to "危地马拉",
            "GU" to "关岛",
            "GW" to "几内亚比绍",
            "GY" to "圭亚那",
            "HK" to "中国香港特别行政区",
            "HM" to "赫德岛和麦克唐纳群岛",
            "HN" to "洪都拉斯",
            "HR" to "克罗地亚",
            "HT" to "海地",
            "HU" to "匈牙利",
            "ID" to "印度尼西亚",
            "IE" to "爱尔兰",
            "IL" to "以色列",
            "IM" to "马恩岛",
            "IN" to "印度",
            "IO" to "英属印度洋领地",
            "IQ" to "伊拉克",
            "IR" to "伊朗伊斯兰共和国",
            "IS" to "冰岛",
            "IT" to "意大利",
            "JE" to "泽西",
            "JM" to "牙买加",
            "JO" to "约旦",
            "JP" to "日本",
            "KE" to "肯尼亚",
            "KG" to "吉尔吉斯斯坦",
            "KH" to "柬埔寨",
            "KI" to "基里巴斯",
            "KM" to "科摩罗",
            "KN" to "圣基茨和尼维斯",
            "KP" to "朝鲜民主主义人民共和国",
            "KR" to "大韩民国",
            "KW" to "科威特",
            "KY" to "开曼群岛",
            "KZ" to "哈萨克斯坦",
            "LA" to "老挝人民民主共和国",
            "LB" to "黎巴嫩",
            "LC" to "圣卢西亚",
            "LI" to "列支敦士登",
            "LK" to "斯里兰卡",
            "LR" to "利比里亚",
            "LS" to "莱索托",
            "LT" to "立陶宛",
            "LU" to "卢森堡",
            "LV" to "拉脱维亚",
            "LY" to "利比亚",
            "MA" to "摩洛哥",
            "MC" to "摩纳哥",
            "MD" to "摩尔多瓦共和国",
            "ME" to "黑山",
            "MF" to "圣马丁（法属部分）",
            "MG" to "马达加斯加",
            "MH" to "马绍尔群岛",
            "MK" to "北马其顿",
            "ML" to "马里",
            "MM" to "缅甸",
            "MN" to "蒙古",
            "MO" to "中国澳门特别行政区",
            "MP" to "北马里亚纳群岛",
            "MQ" to "马提尼克",
            "MR" to "毛里塔尼亚",
            "MS" to "蒙特塞拉特",
            "MT" to "马耳他",
            "MU" to "毛里求斯",
            "MV" to "马尔代夫",
            "MW" to "马拉维",
            "MX" to "墨西哥",
            "MY" to "马来西亚",
            "MZ" to "莫桑比克",
            "NA" to "纳米比亚",
            "NC" to "新喀里多尼亚",
            "NE" to "尼日尔",
            "NF" to "诺福克岛",
            "NG" to "尼日利亚",
            "NI" to "尼加拉瓜",
            "NL" to "荷兰",
            "NO" to "挪威",
            "NP" to "尼泊尔",
            "NR" to "瑙鲁",
            "NU" to "纽埃",
            "NZ" to "新西兰",
            "OM" to "阿曼",
            "PA" to "巴拿马",
            "PE" to "秘鲁",
            "PF" to "法属波利尼西亚",
            "PG" to "巴布亚新几内亚",
            "PH" to "菲律宾",
            "PK" to "巴基斯坦",
            "PL" to "波兰",
            "PM" to "圣皮埃尔和密克隆",
            "PN" to "皮特凯恩",
            "PR" to "波多黎各",
            "PS" to "巴勒斯坦国",
            "PT" to "葡萄牙",
            "PW" to "帕劳",
            "PY" to "巴拉圭",
            "QA" to "卡塔尔",
            "RE" to "留尼汪",
            "RO" to "罗马尼亚",
            "RS" to "塞尔维亚",
            "RU" to "俄罗斯联邦",
            "RW" to "卢旺达",
            "SA" to "沙特阿拉伯",
            "SB" to "所罗门群岛",
            "SC" to "塞舌尔",
            "SD" to "苏丹",
            "SE" to "瑞典",
            "SG" to "新加坡",
            "SH" to "圣赫勒拿、阿森松和特里斯坦-达库尼亚",
            "SI" to "斯洛文尼亚",
            "SJ" to "斯瓦尔巴和扬马延",
            "SK" to "斯洛伐克",
            "SL" to "塞拉利昂",
            "SM" to "圣马力诺",
            "SN" to "塞内加尔",
            "SO" to "索马里",
            "SR" to "苏里南",
            "SS" to "南苏丹",
            "ST" to "圣多美和普林西比",
            "SV" to "萨尔瓦多",
            "SX" to "圣马丁（荷属部分）",
            "SY" to "阿拉伯叙利亚共和国",
            "SZ" to "斯威士兰",
            "TC" to "特克斯和凯科斯群岛",
            "TD" to "乍得",
            "TF" to "法属南部领地",
            "TG" to "多哥",
            "TH" to "泰国",
            "TJ" to "塔吉克斯坦",
            "TK" to "托克劳",
            "TL" to "东帝汶",
            "TM" to "土库曼斯坦",
            "TN" to "突尼斯",
            "TO" to "汤加",
            "TR" to "土耳其",
            "TT" to "特立尼达和多巴哥",
            "TV" to "图瓦卢",
            "TW" to "中国台湾",
            "TZ" to "坦桑尼亚联合共和国",
            "UA" to "乌克兰",
            "UG" to "乌干达",
            "UM" to "美国本土外小岛屿",
            "US" to "美国",
            "UY" to "乌拉圭",
            "UZ" to "乌兹别克斯坦",
            "VA" to "梵蒂冈城国",
            "VC" to "圣文森特和格林纳丁斯",
            "VE" to "委内瑞拉玻利瓦尔共和国",
            "VG" to "英属维尔京群岛",
            "VI" to "美属维尔京群岛",
            "VN" to "越南",
            "VU" to "瓦努阿图",
            "WF" to "瓦利斯和富图纳",
            "WS" to "萨摩亚",
            "YE" to "也门",
            "YT" to "马约特",
            "ZA" to "南非",
            "ZM" to "赞比亚",
            "ZW" to "津巴布韦"
        )
    }

    // ===== 国家层级映射 =====
    val tier1Countries = listOf("MC", "KR", "VA", "AU", "CH", "NO", "GU", "NL", "SG", "LU", "US", "DE", "CA", "NZ", "HK", "DK", "GB", "JP", "AT", "IE", "TW", "FI", "SE", "IS")
    /**
     * The tier lists are public read-only lists, so callers can read them directly. getTier scans
     * them in order from T1 to T4 with linear contains checks.
     */
    val tier2Countries = listOf("CN", "RU", "LV", "LT", "FR", "AL", "MO", "HU", "PL", "MD", "UA", "MY", "BG", "BE", "AE", "CL", "CZ", "BH", "TH", "GR", "IT", "CY", "SA", "HR", "BA", "RO", "DO", "UY", "RS", "GI", "CR", "KW", "PT", "TR", "OM", "MX", "ES", "QA", "IL", "MA")
    /**
     * Includes XK, which has no entry in countryNames. As a result getCountryName("XK") returns
     * "XK" unchanged, while getTier("XK") returns "T3".
     */
    val tier3Countries = listOf("WS", "MS", "MH", "KN", "KM", "KI", "JE", "GD", "SI", "AI", "EE", "GP", "CW", "BN", "AS", "MT", "ZM", "SK", "BS", "PG", "PF", "MM", "MV", "BR", "ZA", "GE", "CO", "AM", "VN", "NC", "LB", "PR", "ME", "SV", "RE", "UZ", "XK", "CF", "KH", "BY", "GH", "KZ", "AD", "ID", "AR", "BB", "PE", "CM", "DM", "SL", "JO", "MZ", "KG", "SY", "JM", "BJ", "LR", "GY", "NG", "PA", "UG", "CG", "PH", "CI", "AZ", "MR", "GT", "TT", "BF", "FJ", "SC", "EC", "MN", "ML", "MK", "ZW", "TM", "NA", "TJ", "TG", "SN", "HT", "MW", "SO", "AG", "DJ", "TZ", "YE", "SB", "PS", "EG", "CV")
    /**
     * Contains UK, which countryNames lacks, so getCountryName("UK") returns "UK". getTier returns
     * "T4" for "UK" but "T1" for "GB".
     */
    val tier4Countries = listOf("CD", "RW", "HN", "AO", "PY", "KE", "GW", "NI", "GN", "AW", "TD", "GM", "IQ", "IR", "IN", "LK", "PK", "LY", "TN", "VE", "BI", "MG", "BW", "UK", "BT", "SD", "BZ", "NE", "CU", "GA", "AF", "ET", "BD", "SS", "LA", "WF", "DZ", "VU", "NP", "BO", "SR", "ER", "SZ", "TL", "PW", "VC", "GQ", "UM", "ST", "LS")

    /**
     * Never returns null: either the mapped Chinese name or a fallback string. For example, "cn"
     * and "CN" both give 中国.
     */
    fun getCountryName(countryCode: String): String {
        // On a miss the elvis operator returns the argument exactly as passed, not upper-cased, so
        // "xk" comes back as "xk".
        return countryNames[countryCode.uppercase()] ?: countryCode
    }

    /**
     * Returns "T1" to "T4" by list membership, or "" when the code is in no list. For example,
     * "AQ" has a name in countryNames but no tier, so it gives "".
     */
    fun getTier(countryCode: String): String {
        // Kotlin's uppercase() does not depend on the device locale. For example, "is" becomes
        // "IS" (Iceland, T1) even under a Turkish locale, where a locale-aware conversion would
        // turn i into a dotted capital I.
        val upper = countryCode.uppercase()
        // Branches are tried top to bottom. A code placed in more than one list therefore gets the
        // lowest tier number among them.
        return when {
            // Each contains call compares against list entries one by one. A T4 or unlisted code
            // is therefore checked against every entry of all the earlier lists first.
            tier1Countries.contains(upper) -> "T1"
            tier2Countries.contains(upper) -> "T2"
            tier3Countries.contains(upper) -> "T3"
            tier4Countries.contains(upper) -> "T4"
            else -> ""
        }
    }

    /**
     * Reads DeviceInfo2.getCountry() on every call; nothing is cached. The comparison with "KR" is
     * exact and case-sensitive, with no upper-casing as in getTier, and it ignores the saved and
     * SIM countries that isRussia consults.
     */
    fun isKorea() = DeviceInfo2.getCountry() == "KR"

    // 优先使用已保存的国家，其次 SIM 国家，最后设备国家
    fun isRussia(context: Context): Boolean {
        // TextUtils.isEmpty treats both null and "" as absent, so either one moves on to the SIM
        // country.
        var country = DataStore.instance.userCountry().get()
        // Only a missing or empty saved country falls through to the SIM. Any saved value, even
        // one other than RU, decides the result without the SIM or device country being read.
        if (TextUtils.isEmpty(country)) {
            // The context argument is used only here, to read the SIM country.
            country = DeviceInfo2.getSimCountry(context)
        }
        // If the SIM country is also null or empty, the device country is used instead. Whichever
        // source wins is compared with "RU" exactly, so a saved "ru" makes this return false.
        return (if (TextUtils.isEmpty(country)) DeviceInfo2.getCountry() else country) == "RU"
    }
}
