/*
 * Holds app-wide settings: fixed SDK, game and URL constants, plus channel, sub-channel and OAID
 * values that start empty and can be reassigned while the app runs.
 */
package com.example.cent

object AppConfig {
    /**
     * SDK版本号
     */
    const val SDK_VERSION = "1"

    /**
     * 游戏唯一标识
     */
    const val GAME_ID = "88"

    // json类型
    const val JSON_TYPE = 1

    const val GAME_URL = "https://games.example/game/center/hplay/game_id/"

    /**
     * 激活上报地址
     */
    var ACTIVATE_URL = "https://games.example/game/center/activate"

    /**
     * app 渠道信息
     */
    var channel: String = ""
    var sub_channel: String = ""

    /**
     * 广告唯一标示id
     */
    var OAID: String = ""
}
