/*
 * Holds the option tables for the customer list's status, sort, tag and filter choices. Each table
 * is a LinkedHashMap from a translated label to the code string paired with it. Flat maps hold one
 * list of options. Nested maps put each option list under a group label, so a lookup goes by group
 * label first and then by option label. Insertion order is kept, so the order of the put calls is
 * the order anyone iterating a map sees. Every label is fetched once, when the object is first
 * initialized, so MyApp.instance must be usable before any field here is read.
 */
package com.cylelor.dafang.homepages.customer

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.string

/**
 * 客户排序模型
 */
object CustomerSortRole {

    /**
     * 状态
     */
    val status: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // The first option maps to an empty string, the only empty value in status. The
                // codes that follow are not in numeric order ("1", "2", "0", "6", "8", "9"), so
                // any use of an option's position must come from iteration order, not from its
                // code.
                this[MyApp.instance.getString(R.string.customer_filter_status_all)] = ""
                // Keys are translated texts, not resource ids. If two resources in one map
                // resolved to the same text, the later put would replace the earlier value but
                // keep the earlier position, leaving the map one entry short.
                this[MyApp.instance.getString(R.string.customer_filter_status_ysb)] = "1"
                this[MyApp.instance.getString(R.string.customer_filter_status_spz)] = "2"
                this[MyApp.instance.getString(R.string.customer_filter_status_wsb)] = "0"
                this[MyApp.instance.getString(R.string.customer_filter_status_yxz)] = "6"
                this[MyApp.instance.getString(R.string.customer_filter_status_ytb)] = "8"
                this[MyApp.instance.getString(R.string.customer_filter_status_cxsb)] = "9"
            }

    /**
     * 排序
     */
    val sort: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Every entry carries a code from "0" to "3"; unlike status and tag, there is no
                // entry with an empty value here.
                this[MyApp.instance.getString(R.string.customer_filter_sort_desc)] = "0"
                // Labels are fixed in the locale that was active when the object was initialized.
                // A lookup with a label from any other locale finds no key, and Kotlin's map get
                // returns null for it.
                this[MyApp.instance.getString(R.string.customer_filter_sort_asc)] = "1"
                this[MyApp.instance.getString(R.string.customer_filter_sort_fz)] = "2"
                this[MyApp.instance.getString(R.string.customer_filter_sort_other)] = "3"
            }

    /**
     * 标签
     */
    val tag: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Like status, tag opens with an empty-valued option. The other seven codes are
                // lowercase words rather than digits.
                this[MyApp.instance.getString(R.string.customer_filter_tag_any)] = ""
                this[MyApp.instance.getString(R.string.customer_filter_tag_gjz)] = "gjz"
                this[MyApp.instance.getString(R.string.customer_filter_tag_lqlv2)] = "level2"
                this[MyApp.instance.getString(R.string.customer_filter_tag_qqqzh)] = "qiquan"
                this[MyApp.instance.getString(R.string.customer_filter_tag_kcb)] = "kcb"
                this[MyApp.instance.getString(R.string.customer_filter_tag_xiaoe)] = "small"
                // "mot" and "remark" are repeated in advisorTag, and "mot" also in keChuangTag. A
                // change to either code here needs the matching change in those maps.
                this[MyApp.instance.getString(R.string.customer_filter_tag_mot)] = "mot"
                this[MyApp.instance.getString(R.string.customer_filter_tag_remark)] = "remark"
            }

    /**
     * 所有过滤条件
     */
    val filter: LinkedHashMap<String, LinkedHashMap<String, String>> =
            linkedMapOf<String, LinkedHashMap<String, String>>().apply {
                // Each value in filter is itself a LinkedHashMap, keyed by option label under a
                // group label. Unlike status and tag, none of these inner maps has an entry with
                // an empty value.
                this[MyApp.instance.getString(R.string.customer_filter_recognition)] = linkedMapOf<String, String>().apply {
                    // This group uses letter codes where status uses digits for resources with
                    // matching suffixes, so the two maps share no codes.
                    this[MyApp.instance.getString(R.string.customer_filter_recognition_wsb)] = "wsb"
                    this[MyApp.instance.getString(R.string.customer_filter_recognition_ysb)] = "ysb"
                    this[MyApp.instance.getString(R.string.customer_filter_recognition_spz)] = "spz"
                    this[MyApp.instance.getString(R.string.customer_filter_recognition_yxz)] = "yxz"
                    this[MyApp.instance.getString(R.string.customer_filter_recognition_ytb)] = "ytb"
                    this[MyApp.instance.getString(R.string.customer_filter_recognition_xcxsb)] = "xcxsb"
                }

                // Six options, each with its own letter code. None repeats a code from the
                // recognition group above.
                this[MyApp.instance.getString(R.string.customer_filter_usage)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_usage_dxedh)] = "dxedh"
                    this[MyApp.instance.getString(R.string.customer_filter_usage_dxeds)] = "dxeds"
                    this[MyApp.instance.getString(R.string.customer_filter_usage_yjc)] = "yjc"
                    this[MyApp.instance.getString(R.string.customer_filter_usage_wjc)] = "wjc"
                    this[MyApp.instance.getString(R.string.customer_filter_usage_yfc)] = "yfc"
                    this[MyApp.instance.getString(R.string.customer_filter_usage_wfc)] = "wfc"
                }

                this[MyApp.instance.getString(R.string.customer_filter_crm_rank)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_crm_rank_ykh)] = "ykh"
                    this[MyApp.instance.getString(R.string.customer_filter_crm_rank_gkh)] = "gkh"
                    this[MyApp.instance.getString(R.string.customer_filter_crm_rank_fkh)] = "fkh"
                    this[MyApp.instance.getString(R.string.customer_filter_crm_rank_ptkh)] = "ptkh"
                }

                // Codes in this group are numeric strings that are neither consecutive nor ordered
                // (71, 70, 64, 65, 462, 88). Each one must stay paired with its own label when
                // options are added or moved.
                this[MyApp.instance.getString(R.string.customer_filter_dt)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_dt_dlkyxj)] = "71"
                    this[MyApp.instance.getString(R.string.customer_filter_dt_jqdlrj)] = "70"
                    this[MyApp.instance.getString(R.string.customer_filter_dt_jqdfyl)] = "64"
                    this[MyApp.instance.getString(R.string.customer_filter_dt_jqzdyl)] = "65"
                    this[MyApp.instance.getString(R.string.customer_filter_dt_jqjypv)] = "462"
                    this[MyApp.instance.getString(R.string.customer_filter_dt_gpjy)] = "88"
                }

                // Unlike the previous group, these six codes run consecutively from "142" to "147"
                // in display order.
                this[MyApp.instance.getString(R.string.customer_filter_ph)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_ph_gp)] = "142"
                    this[MyApp.instance.getString(R.string.customer_filter_ph_cnjj)] = "143"
                    this[MyApp.instance.getString(R.string.customer_filter_ph_cwjjlc)] = "144"
                    this[MyApp.instance.getString(R.string.customer_filter_ph_zq)] = "145"
                    this[MyApp.instance.getString(R.string.customer_filter_ph_hbjj)] = "146"
                    this[MyApp.instance.getString(R.string.customer_filter_ph_nhg)] = "147"
                }

                // Each value has two parts joined by a comma. Neighbouring options share an edge:
                // "0,10" ends where "10,50" begins, so whether 10 belongs to the first or the
                // second option is decided wherever the pair is read.
                this[MyApp.instance.getString(R.string.customer_filter_money_in)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_money_1)] = "0,10"
                    this[MyApp.instance.getString(R.string.customer_filter_money_2)] = "10,50"
                    // The second part here is the text produced for R.string.unlimited, not a
                    // number. Code that splits this value on the comma gets text in that position,
                    // and that text follows the locale active when the map was built.
                    this[MyApp.instance.getString(R.string.customer_filter_money_3)] = "50," + MyApp.instance.string(R.string.unlimited)
                }

                // Same two-part form as the previous group, with a narrower split: "0,1", "1,10"
                // and "10," followed by the same R.string.unlimited text.
                this[MyApp.instance.getString(R.string.customer_filter_money_out)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_money_out_1)] = "0,1"
                    this[MyApp.instance.getString(R.string.customer_filter_money_out_2)] = "1,10"
                    this[MyApp.instance.getString(R.string.customer_filter_money_out_3)] = "10," + MyApp.instance.string(R.string.unlimited)
                }

                // These codes "0", "1", "2" are repeated by smallAmountFilter's last group, which
                // also reuses these three label resources.
                this[MyApp.instance.getString(R.string.customer_filter_date)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_date_1)] = "0"
                    this[MyApp.instance.getString(R.string.customer_filter_date_2)] = "1"
                    this[MyApp.instance.getString(R.string.customer_filter_date_3)] = "2"
                }
            }

    /**
     * 小额通客户排序
     */
    val smallAmountTag: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // As in status, the first option carries an empty value while every other option
                // carries a non-empty code.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_tag_unlimit)] = ""
                // Both non-empty codes are plain letter strings, and this map has three entries in
                // all.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_tag_wjjgx)] = "wjjgx"
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_tag_yslcxxbgf)] = "yslcxxbgf"
            }

    val smallAmountStandard: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // As in smallAmountTag, the first option's value is empty and the remaining two
                // carry codes.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_standard_unlimit)] = ""
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_standard_ydb)] = "xezcdb"
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_standard_wdb)] = "xezcwdb"
            }

    val smallAmountSort: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Like sort, this map has no empty-valued entry, so every option yields a
                // non-empty code.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_sort_zcjx)] = "zcjx"
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_sort_cwxerqpx)] = "cwxerqjx"
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_sort_gljx)] = "gljx"
            }

    val smallAmountFilter: LinkedHashMap<String, LinkedHashMap<String, String>> =
            linkedMapOf<String, LinkedHashMap<String, String>>().apply {
                // Eight options whose codes are "type_" followed by the same number 1 to 8 as the
                // suffix of their label resource. Adding an option means keeping both numbers in
                // step.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_type)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_1)] = "type_1"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_2)] = "type_2"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_3)] = "type_3"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_4)] = "type_4"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_5)] = "type_5"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_6)] = "type_6"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_7)] = "type_7"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_type_8)] = "type_8"
                }
                // This group and the next both use "0", "1", "2" with label resources of their
                // own. Their codes collide with each other and with the date groups elsewhere, so
                // only the outer group label tells them apart.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_open_acount_date)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_open_acount_date_1)] = "0"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_open_acount_date_2)] = "1"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_open_acount_date_3)] = "2"
                }
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_be_small_date)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_be_small_date_1)] = "0"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_be_small_date_2)] = "1"
                    this[MyApp.instance.getString(R.string.customer_filter_small_amount_be_small_date_3)] = "2"
                }
                // This group takes its labels from filter's date resources, so its inner keys and
                // values match filter's date group exactly. Only the outer key separates the two.
                this[MyApp.instance.getString(R.string.customer_filter_small_amount_standard_date)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_date_1)] = "0"
                    this[MyApp.instance.getString(R.string.customer_filter_date_2)] = "1"
                    this[MyApp.instance.getString(R.string.customer_filter_date_3)] = "2"
                }
            }

    /**
     * 两融客户排序
     */
    val twoFusionFilter: LinkedHashMap<String, LinkedHashMap<String, String>> =
            linkedMapOf<String, LinkedHashMap<String, String>>().apply {
                // Options c1 to c5 map to "1" through "5" in display order. advisorFilter's rank
                // group uses the same five codes.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_rist_rank)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rist_rank_c1)] = "1"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rist_rank_c2)] = "2"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rist_rank_c3)] = "3"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rist_rank_c4)] = "4"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rist_rank_c5)] = "5"
                }
                // Codes here are whole words, unlike the numeric or two-part values in the
                // neighbouring groups.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_age_of_strands)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_age_of_strands_1)] = "halfyear"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_age_of_strands_2)] = "twoyear"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_age_of_strands_3)] = "manyyear"
                }
                // This group and the next hold the same two-part values: "0,500000",
                // "500000,1000000", and "1000000," followed by the R.string.unlimited text.
                // advisorFilter's asset group repeats them again, so all three must change
                // together to stay equal.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_rjzc)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rjzc_1)] = "0,500000"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rjzc_2)] = "500000,1000000"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_rjzc_3)] = "1000000," + MyApp.instance.string(R.string.unlimited)
                }
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_xyzhzc)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_xyzhzc_1)] = "0,500000"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_xyzhzc_2)] = "500000,1000000"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_xyzhzc_3)] = "1000000," + MyApp.instance.string(R.string.unlimited)
                }
                // Three options coded "0" to "2", with label resources of their own rather than
                // filter's date resources.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_date)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_date_1)] = "0"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_date_2)] = "1"
                    this[MyApp.instance.getString(R.string.customer_filter_two_fision_date_3)] = "2"
                }
            }

    /**
     * The first code here, "rjzcjx", is also the code that keChuangSort carries for its daily
     * average asset option, so both maps send the same value for that label.
     */
    val twoFusionSort: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Every entry has a non-empty code. The two codes ending in "khrq" differ from the
                // suffix of their label resources, so the resource name alone cannot be used to
                // infer the code.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_sort_rjzcjx)] = "rjzcjx"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_sort_ptzhzc)] = "ptzhzc"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_sort_xyzhzc)] = "xyzhzc"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_sort_ptzhkh)] = "ptzhkhrq"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_sort_xyzhkh)] = "xyzhkhrq"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_sort_jhrq)] = "jhrq"
            }

    val twoFusionbusiness: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // The first entry is empty-valued, as in the other single-choice maps. The
                // remaining three are short letter codes.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_business_unlimit)] = ""
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_business_ykt)] = "ykt"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_business_yjh)] = "yjh"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_business_ycc)] = "ycc"
            }
    val twoFusionrecommend: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Same pattern as twoFusionbusiness: an empty-valued first option, then two letter
                // codes.
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_recommend_unlimit)] = ""
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_recommend_tjkt)] = "tjkt"
                this[MyApp.instance.getString(R.string.customer_filter_two_fision_recommend_tjjh)] = "tjjh"
            }

    val keChuangSort: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // None of the six entries is empty-valued, so any choice yields a code. All six
                // codes end in "jx" or start with "zj".
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_sort_fzzcjx)] = "fzzcjx"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_sort_zwzcjx)] = "zwzcjx"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)] = "rjzcjx"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_sort_zjfw)] = "zjfw"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_sort_zjhf)] = "zjhf"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_sort_zjjy)] = "zjjy"
            }

    val keChuangStatus: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_status_unlimit)] = ""
                // These codes carry a "kcb" suffix, which keeps them distinct from
                // twoFusionbusiness's "ykt" even though both label resources end in ykt.
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_status_ykt)] = "yktkcb"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_status_wkt)] = "wktkcb"
            }

    val keChuangTag: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_tag_unlimit)] = ""
                // These codes reuse values from tag ("qiquan", "gjz", "mot", "level2") in a
                // different order, so a change to one of those codes in tag needs the same change
                // here.
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_tag_qqqzh)] = "qiquan"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_tag_gjz)] = "gjz"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_tag_mot)] = "mot"
                this[MyApp.instance.getString(R.string.customer_filter_ke_chuang_tag_level2)] = "level2"
            }

    /**
     * 顾问客户预测等级
     */
    val advisorPredict: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Labels run from 5 down to 1 after the empty default. Iterating therefore gives
                // "pl5" first and "pl1" last, in descending order.
                this[MyApp.instance.getString(R.string.customer_advisor_predict_unlimit)] = ""
                this[MyApp.instance.getString(R.string.customer_advisor_predict_5)] = "pl5"
                this[MyApp.instance.getString(R.string.customer_advisor_predict_4)] = "pl4"
                this[MyApp.instance.getString(R.string.customer_advisor_predict_3)] = "pl3"
                this[MyApp.instance.getString(R.string.customer_advisor_predict_2)] = "pl2"
                this[MyApp.instance.getString(R.string.customer_advisor_predict_1)] = "pl1"
            }

    val advisorTag: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                this[MyApp.instance.getString(R.string.customer_advisor_tag_unlimit)] = ""
                // Both codes repeat those in tag, so a change to "mot" or "remark" there needs the
                // same change here.
                this[MyApp.instance.getString(R.string.customer_advisor_tag_mot)] = "mot"
                this[MyApp.instance.getString(R.string.customer_advisor_tag_remark)] = "remark"
            }

    val advisorSort: LinkedHashMap<String, String> =
            linkedMapOf<String, String>().apply {
                // Codes here are whole words ("tradedate", "predictlevel", "allasset"), not the
                // short letter codes of the other sort maps.
                this[MyApp.instance.getString(R.string.customer_advisor_sort_rqjx)] = "tradedate"
                this[MyApp.instance.getString(R.string.customer_advisor_sort_ppdjx)] = "predictlevel"
                this[MyApp.instance.getString(R.string.customer_advisor_sort_zcjx)] = "allasset"
            }

    val advisorFilter: LinkedHashMap<String, LinkedHashMap<String, String>> =
            linkedMapOf<String, LinkedHashMap<String, String>>().apply {
                // Codes "1" to "5" match twoFusionFilter's first group. Only the outer group label
                // keeps the two apart.
                this[MyApp.instance.getString(R.string.customer_advisor_filter_rank)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_rank_1)] = "1"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_rank_2)] = "2"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_rank_3)] = "3"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_rank_4)] = "4"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_rank_5)] = "5"
                }

                // Same three two-part values as twoFusionFilter's two asset-range groups,
                // including the R.string.unlimited text in the last one.
                this[MyApp.instance.getString(R.string.customer_advisor_filter_asset)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_asset_1)] = "0,500000"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_asset_2)] = "500000,1000000"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_asset_3)] = "1000000," + MyApp.instance.string(R.string.unlimited)
                }

                // Two-part values with splits at 100 and 200. The shared edges ("0,100" and
                // "100,200") leave the boundary handling to whoever reads the pair, and the last
                // option's second part is the R.string.unlimited text.
                this[MyApp.instance.getString(R.string.customer_advisor_filter_visit)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_visit_1)] = "0,100"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_visit_2)] = "100,200"
                    this[MyApp.instance.getString(R.string.customer_advisor_filter_visit_3)] = "200," + MyApp.instance.string(R.string.unlimited)
                }

                // Like the other date groups, codes are "0" to "2", but the labels come from
                // customer_advisor_date resources rather than filter's date resources.
                this[MyApp.instance.getString(R.string.customer_advisor_date)] = linkedMapOf<String, String>().apply {
                    this[MyApp.instance.getString(R.string.customer_advisor_date_1)] = "0"
                    this[MyApp.instance.getString(R.string.customer_advisor_date_2)] = "1"
                    this[MyApp.instance.getString(R.string.customer_advisor_date_3)] = "2"
                }
            }
}
