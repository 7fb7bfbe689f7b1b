/*
 * Turns a raw header and body byte pair into a message: the header is parsed as UTF-8 JSON and
 * must carry an op, while the body is gunzipped, decrypted and parsed as JSON. parse is the only
 * way to build an instance, since the constructor is private. It also records the compressed and
 * uncompressed body sizes and the time spent decompressing.
 */
package com.galtenor.kxqp.ads.parallel

import com.galtenor.kxqp.util.GzipUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.dragsort.CryptoUtil

class AdSocketMsgBean private constructor() {
    /**
     * 报文中的前半部分
     */
    var header: JsonObject? = null

    /**
     * 报文头中的 op 字段
     */
    @JvmField
    var op: String? = ""

    /**
     * 报文中的后半部分
     */
    @JvmField
    var body: JsonObject? = null
    /**
     * Size in bytes of the body as received, before decompression; set whenever body is non-null
     * and nothing earlier in the try block threw.
     */
    @JvmField
    var compressedBodySize: Long = 0
    @JvmField
    var rawBodySize: Long = 0
    /**
     * Times only the gzip step, not decryption or JSON parsing.
     */
    @JvmField
    var decodeTimeMillis: Long = 0

    override fun toString(): String {
        return "AdSocketMsgBean: \nheader : \t$header\nbody : \t$body"
    }

    companion object AdSocketMsgBuilder {
        /**
         * 解析报文.
         *
         * 如果报文解析失败(不符合要求的报文),会返回null.
         */
        fun parse(header: ByteArray?, body: ByteArray?): AdSocketMsgBean? {
            var adSocketMsgBean: AdSocketMsgBean? = null
            // A null or empty header yields null without touching the body.
            if (header != null && header.isNotEmpty()) {
                adSocketMsgBean = AdSocketMsgBean()
                try {
                    adSocketMsgBean.header = JsonParser.parseString(String(header, Charsets.UTF_8)).asJsonObject
                    if (adSocketMsgBean.header != null) {
                        // A missing op makes get return null and asString throw; the catch below
                        // then leaves op as "", so the message is rejected.
                        adSocketMsgBean.op = adSocketMsgBean.header!!.get("op").asString
                    }
                    if (body != null) {
                        val startDecodeTimeMills = System.currentTimeMillis()
                        val unGzip = GzipUtils.decompressBytes(body)
                        adSocketMsgBean.decodeTimeMillis = System.currentTimeMillis() - startDecodeTimeMills
                        // When decompression gives null, body and rawBodySize stay unset but
                        // compressedBodySize is still recorded.
                        if (unGzip != null) {
                            val decryptBodyInStr: String = CryptoUtil.decrypt(
                                String(unGzip, Charsets.UTF_8),
                                "REPLACE_WITH_KEY"
                            )
                            adSocketMsgBean.body = JsonParser.parseString(decryptBodyInStr).asJsonObject
                            adSocketMsgBean.rawBodySize = unGzip.size.toLong()
                        }
                        adSocketMsgBean.compressedBodySize = body.size.toLong()
                    }
                } catch (e: Exception) {
                    // A failure after op is set, such as a bad body, still returns a bean with
                    // header and op but no body.
                    System.err.println("failed in builder : " + e.message)
                }
                if (adSocketMsgBean.op == "" || adSocketMsgBean.header == null) {
                    adSocketMsgBean = null
                }
            }
            return adSocketMsgBean
        }
    }
}
