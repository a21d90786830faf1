package com.jaltatia.vms.bean

/**
 * value equals ordinal here, but lookups should still use value.
 */
enum class NBSTaskPlayResultType(val value : Int) {
    ALL_SUCCESS(0),//全部成功
    NO_SUCCESS(1), //无一成功
    PART_SUCCESS(2);//部分成功
}
