/*
 * Runs one ad-configuration session over a raw TCP socket for a single ad placement. `connect`
 * resolves the server address and opens the socket with retries. It then starts three handler
 * threads and begins reading on the read thread. The reader waits for a two-byte "ok" handshake,
 * sends an encrypted, gzipped session request, then decodes length-prefixed frames. Frames of op
 * "new_session" or "ad" are handled on the read thread, and other frames are handed to the manager
 * thread. The API and SDK ad lists reach `socketClientListener` once each, either when the server
 * reports completion or when the timer thread's total timeout fires. After both lists are
 * delivered, the socket is closed and all three loopers quit.
 */
package com.galtenor.kxqp.ads.parallel

import app.ads.model.PreAdConfig
import com.galtenor.kxqp.sdk.StatisticsBuilder
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Pair
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.util.NewAdConfigUtil
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonParamsUtil
import com.galtenor.kxqp.util.DynamicConfig
import app.hostconfig.HostConfig
import com.galtenor.kxqp.util.GzipUtils
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.manager.AesEncryptor
import device.BaseDeviceInfo
import app.util.text.toInt
import com.galtenor.kxqp.ads.util.NetworkInfoUtil
import app.version.DeviceInfo2
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale

class AdSocketClient {
    private lateinit var applicationContext: Context
    private var socket: Socket? = null
    /**
     * Default server host and port; `connect` replaces them with any configured address and with
     * the resolved IPv4 literal.
     */
    private var serverIp = "ad.multispaces.net"
    private var serverPort = 8889
    /**
     * Becomes true only after the server's "ok" handshake. `listenForMessages` uses it to switch
     * from reading the handshake to reading frames, and `disconnect` resets it.
     */
    private var connectServerSuccess = false
    private var sessionId: String = ""
    private var adTag: String? = ""
    private var tagApi: String? = ""
    /**
     * Once true, the read loop and `readFully` stop, and later `disconnect` calls skip the
     * `onDisconnected` callback.
     */
    private var disconnect: Boolean = false
    private var startTime: Long = 0

    /**
     * Counts how many of `handleAdApiDone` and `handleAdSdkDone` have run. When it reaches 2, the
     * timeout is cancelled and everything is released.
     */
    private var adDoneCount: Int = 0

    private var hasHandleAdApiDone: Boolean = false

    private var hasHandleAdSdkDone: Boolean = false

    private var hasNewSessionDone: Boolean = false

    /**
     * Attempts made so far, starting at 1. It is not reset between `connect` calls, so retries are
     * shared across the life of the instance.
     */
    private var tryConnectCount = 1

    /**
     * Must be assigned before any API ad frame arrives, because `parseAdSetting` passes it to the
     * statistics call.
     */
    lateinit var preAdConfig: PreAdConfig

    private var inputStream: InputStream? = null

    var adType: String = ""
    var adPosition: String = ""
    /**
     * The handler fields are initialised only by `createHandlers`, which runs only after a
     * successful connect.
     */
    lateinit var managerHandler: Handler
    lateinit var readMsgHandler: Handler
    lateinit var timerHandler: Handler

    private var tag = "AdSocket"

    var placeId: Int = 0
    var clientAdTag = ""
    var uvTag = ""
    var cacheConfig = false
    var clientId: Int = 0
        set(value) {
            // Keeps the log tag in step with the client id, so logs from parallel clients can be
            // told apart.
            field = value
            tag = "AdSocket_$value"
        }
    /**
     * Ads collected from "ad" frames, split by `isSdk`/`isApi` in `parseAdSetting` and handed to
     * the listener by the two done-handlers.
     */
    private val sdkParallelAdBeanList: ArrayList<ParallelAdBean> = ArrayList()
    private val apiParallelAdBeanList: ArrayList<ParallelAdBean> = ArrayList()
    /**
     * Caches the first non-null result of `AdSocketClientProxy.selectValidAd`.
     */
    private var bestApiParallelAdBean: ParallelAdBean? = null

    /**
     * Read once at construction. A value of N allows N connect attempts in total.
     */
    private val maxTryTime: Int = DynamicConfig.socketConnectRetryTime
    /**
     * Connect timeout in milliseconds; `connect` raises it to 10000 when `cacheConfig` is set.
     */
    private var socketConnectTimeout = DynamicConfig.socketConnectTimeout

    /**
     * 连接socket
     * @return 为 null 标识没异常就是成功
     */
    private fun connectSocket(): Exception? {
        // `socket` is assigned only if `connect` returns without throwing, so a failed attempt
        // leaves the previous value in place (null on the first try).
        return try {
            socket = Socket().apply {
                connect(
                    InetSocketAddress(serverIp, serverPort),
                    socketConnectTimeout
                    // 连接等待时间
                )
            }
            null
        } catch (e: Exception) {
            e
        }
    }

    /**
     * Tries to connect until one attempt succeeds or the allowed attempts are used up. Example:
     * with maxTryTime = 3, attempts run with tryConnectCount 1, 2 and 3, and at 4 the method
     * returns false. With maxTryTime = 0, no attempt is made at all.
     */
    private fun connectWithRetry(): Boolean {
        var connectSuccess: Boolean
        do {
            if (tryConnectCount >= maxTryTime + 1) {
                return false
            }
            val exception = connectSocket()
            connectSuccess = exception == null
            // Yields an empty string on success, so the log line only carries text for failures.
            val connectFailedMsg = extractErrorMessage(exception)
            LogUtil.d(
                tag,
                "socketTryConnect: tryConnectCount = $tryConnectCount, connectSuccess = $connectSuccess, connectFailedMsg = $connectFailedMsg"
            )
            tryConnectCount++
        } while (!connectSuccess)
        return true
    }

    /**
     * Starts the manager, read and timer threads, then arms the total timeout. When `cacheConfig`
     * is set the timeout is 30000 ms; otherwise it comes from `DynamicConfig.socketTotalTimeout`.
     */
    private fun createHandlers() {
        HandlerThread("ad-manager-handler").apply {
            start()
            managerHandler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        TIME_MSG_READ_MSG -> {
                            // Messages whose object is not an `AdSocketMsgBean` are dropped
                            // silently.
                            val socketMsgBean: AdSocketMsgBean = msg.obj as? AdSocketMsgBean ?: return
                            processMessage(socketMsgBean)
                        }
                        else -> LogUtil.e(tag, "handleMessage: error msg: ${msg.what}")
                    }
                }
            }
        }
        HandlerThread("ad-read-handler").apply {
            start()
            readMsgHandler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    LogUtil.d(tag, "handleMessage: readMsgHandler: ${msg.what}")
                }
            }
        }

        HandlerThread("ad-timer-handler").apply {
            start()
            timerHandler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    LogUtil.d(tag, "handleMessage: timerHandler: msg.what = ${msg.what}")
                    when (msg.what) {
                        // 拉取广告超时
                        TIME_MSG_PULL_AD -> handlePullAdTimeout()
                    }
                }
            }
        }

        // 下发广告总超时计时开始
        val socketTotalTimeout = if (cacheConfig) 3000 * 10L else DynamicConfig.socketTotalTimeout.toLong()
        // If this message fires before both done-handlers have run, `handlePullAdTimeout` delivers
        // whatever has been collected so far.
        timerHandler.sendEmptyMessageDelayed(TIME_MSG_PULL_AD, socketTotalTimeout)
        // Kept for the elapsed time logged in `handlePullAdTimeout`.
        startTime = System.currentTimeMillis()
        LogUtil.d(tag, "createManagerHandler: start Time > socketTotalTimeout = $socketTotalTimeout")
    }

    /**
     * Closes the socket first, so `onDisconnected` still reaches the listener, then drops the
     * listener. It then clears pending messages and quits each looper; `quitSafely` lets the
     * message in progress finish. It can run more than once, for example after a timeout.
     */
    private fun releaseHandlers() {
        disconnect()
        socketClientListener = null
        listOf(readMsgHandler, managerHandler, timerHandler).forEach {
            it.removeCallbacksAndMessages(null)
            it.looper.quitSafely()
        }
    }

    private fun disconnect() {
        LogUtil.d(tag, "disconnect: $disconnect")
        // Guards only the callback; the closing of streams below runs on every call.
        if (!disconnect) {
            disconnect = true
            socketClientListener?.onDisconnected()
        }
        // Each close is wrapped in its own try so that one failure does not stop the remaining
        // closes.
        socket?.let {
            try {
                if (!it.isClosed) {
                    it.outputStream?.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(tag, "disconnect: outputStream close exception: ${e.message}")
            }
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(tag, "disconnect: inputStream close exception: ${e.message}")
            }
            try {
                if (!it.isClosed) {
                    it.close()
                    LogUtil.d(tag, "disconnect: success $serverIp, $serverPort")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(tag, "disconnect: socket close exception: ${e.message}")
            }
            // Resets the handshake flag, so `isConnectedSuccess` reports false from here on.
            connectServerSuccess = false
        }
    }

    /**
     * Tears everything down only once the handshake has succeeded; before that the error is just
     * logged.
     */
    private fun handleError(errorMsg: String) {
        LogUtil.e(tag, "error: $errorMsg")
        if (isConnectedSuccess()) {
            // 释放所有资源和状态
            releaseHandlers()
        }
    }

    private fun processMessage(socketMsgBean: AdSocketMsgBean) {
        val op = socketMsgBean.op
        LogUtil.d(tag, "processMessage op : $op")
        // `listenForMessages` calls this directly for "new_session" and "ad", and through
        // `managerHandler` for every other op.
        when (op) {
            "new_session" -> {
                parseSessionId(socketMsgBean.body)
            }
            "ad" -> {
                // Assumes every "ad" frame carries a body.
                val body = socketMsgBean.body!!
                parseAdSetting(body)
            }
            "ad_api_done" -> {
                handleAdApiDone(false)
            }
            "ad_sdk_done" -> {
                // The SDK list is stored per `placeId` before completion is reported.
                AdSocketClientProxy.saveSdkParallelAdBeanList(placeId, sdkParallelAdBeanList)
                handleAdSdkDone(false)
            }
            "cancel" -> {
            }
            else -> {
                LogUtil.e(tag, "processMessage error op type")
            }
        }
    }

    private fun jsonElementToString(jsonElement: JsonElement?): String {
        return jsonElement?.asString ?: ""
    }

    /**
     * Only the first "new_session" frame is used; any later ones are logged and ignored. A missing
     * key becomes an empty string through `jsonElementToString`. `onSessionIdReady` fires even if
     * reading a field throws part way through.
     */
    @Synchronized
    private fun parseSessionId(bodyDataJson: JsonObject?) {
        if (hasNewSessionDone) {
            LogUtil.e(tag, "parseSessionId: hasNewSessionDone = true")
            return
        }
        hasNewSessionDone = true
        LogUtil.d(tag, "parseSessionId: bodyDataJson = $bodyDataJson")
        if (bodyDataJson != null) {
            try {
                // Fields already read before a failing key keep their new values, and the rest
                // keep their old ones.
                sessionId = jsonElementToString(bodyDataJson["session_id"])
                adTag = jsonElementToString(bodyDataJson["tag"])
                tagApi = jsonElementToString(bodyDataJson["tag_api"])
            } catch (e: Exception) {
                e.printStackTrace()
            }

            socketClientListener?.onSessionIdReady()
        } else {
            // A "new_session" frame without a body is treated as an error; after the handshake,
            // that releases the whole session.
            handleError("parseSessionId no sessionId")
        }
    }

    /**
     * Starts from the common request parameters and adds session, placement, device, network and
     * bidding fields. If any step outside the two inner try blocks throws, an empty JSON object is
     * sent in their place.
     */
    private fun buildSessionRequestJson(context: Context): JSONObject {
        return try {
            JSONObject(CommonParamsUtil.buildCommonParams(context)).apply {
                put("session_id", sessionId)
                put("ad_ty", adType)
                put("ad_pos", adPosition)

                put("pkgname", context.packageName)

                put("screen_width", BaseDeviceInfo.getScreenWidth(context))
                put("screen_height", BaseDeviceInfo.getScreenHeight(context))
                put("product", DeviceInfo2.getProductName())
                put("androidid", DeviceInfo2.getAndroidId(context))
                put("ua", DeviceInfo2.getUserAgent(context))
                put("os_ver_code", BaseDeviceInfo.getOsVersionCode())
                put("os_ver_name", BaseDeviceInfo.getOsVersionName())
                put("apiVer", 12)

                put("mac", "")

                put("networktype", NetworkInfoUtil.networkType(context))
                put("lang", BaseDeviceInfo.getLanguage())
                put("density", BaseDeviceInfo.getDensity(context))
                put("density_1", NetworkInfoUtil.densityDpi(context))
                put("ip", BaseDeviceInfo.getIpAddress())
                put("cache_config", if (cacheConfig) 1 else 0)
                put("client_ad_tag", clientAdTag)
                // Throws a ClassCastException, which makes this method return an empty object, if
                // the stored value is not a Boolean.
                put("new_user", (DataStore.newUser().get() as Boolean).toInt())
                put("uv_tag", uvTag)

                try {
                    // The stored value is parsed as a JSON array. It is added only when it is
                    // non-empty, and a parse failure drops just this key.
                    val last2Pkgs = AdSocketClientProxy.getLastWinPlatformAdName(placeId)
                    if (!TextUtils.isEmpty(last2Pkgs)) {
                        put("last_win2", JSONArray(last2Pkgs))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    put("cpu_cores", Runtime.getRuntime().availableProcessors())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                put("support_ad_plat", NewAdConfigUtil.getSupportAdPlat(placeId))
                put("support_bidding_plat", NewAdConfigUtil.getSupportBiddingPlat())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    /**
     * Runs on the read thread until `disconnect` is set or the socket stops being connected, then
     * releases everything. Any exception that escapes the inner frame parsing ends the loop
     * without that release.
     */
    private fun listenForMessages(clientSocket: Socket) {
        try {
            LogUtil.d(tag, "listenAndPrint: $clientSocket, connectServerSuccess = $connectServerSuccess")
            inputStream = clientSocket.getInputStream()
            var msgCount = 0
            while (clientSocket.isConnected && !disconnect) {
                // Handshake phase: reads exactly two bytes. The session request is sent only when
                // they spell "ok"; any other reply is read past and the next two bytes are tried.
                if (!connectServerSuccess) {
                    val replyBytes = ByteArray(2)
                    val len = readFully(inputStream, replyBytes)
                    if (len <= 0) {
                        LogUtil.e(tag, "listenAndPrint len invalidate : $len")
                        continue
                    }
                    val reply = String(replyBytes, 0, len)
                    LogUtil.d(tag, "listenAndPrint response : $reply")
                    // An empty read (len <= 0) is skipped above. If the stream ended, `readFully`
                    // has already set `disconnect`, which ends the loop.
                    if ("ok" == reply) {
                        connectServerSuccess = true
                        socketClientListener?.onConnected()
                        sendMsgToSeverForSessionId()
                    }
                } else {
                    // Frame layout: an 8-byte total length, an 8-byte header length, the header
                    // bytes, then the body, whose length is total minus header. Example: total 120
                    // and header 40 give an 80-byte body. The byte order is whatever
                    // `AdSocketClientProxy.bytesToLong` uses.
                    val adSocketMsgBean = try {
                        val totalLengthBytes = ByteArray(8)
                        readFully(inputStream, totalLengthBytes)
                        val totalLength = AdSocketClientProxy.bytesToLong(totalLengthBytes)
                        // A zero total length is skipped as a keep-alive-like empty frame, without
                        // reading any header length.
                        if (totalLength == 0L) {
                            LogUtil.e(tag, "listenAndPrint: totalLength is zero ")
                            continue
                        }
                        val headerLengthBytes = ByteArray(8)
                        readFully(inputStream, headerLengthBytes)
                        //header head
                        val headerLen = AdSocketClientProxy.bytesToLong(headerLengthBytes)
                        // Header and body are each capped at 10 MiB (10485760 bytes). After the
                        // handshake, `handleError` releases the session, so the `continue` then
                        // leaves the loop.
                        if (headerLen <= 0 || headerLen > 10 * 1024 * 1024) {
                            handleError("headerLen is not valid $headerLen")
                            continue
                        }
                        //header
                        val headerBytes = ByteArray(headerLen.toInt())
                        readFully(inputStream, headerBytes)

                        //body head
                        val bodyDataLen = totalLength - headerLen
                        if (bodyDataLen < 0 || bodyDataLen > 10 * 1024 * 1024) {
                            handleError("bodyDataLen is not valid $bodyDataLen")
                            continue
                        }
                        //body
                        val bodyDataRealBytes = if (bodyDataLen > 0) {
                            // A zero-length body is passed to `AdSocketMsgBean.parse` as null.
                            val bodyDataRealBytes = ByteArray(bodyDataLen.toInt())
                            readFully(inputStream, bodyDataRealBytes)
                            bodyDataRealBytes
                        } else {
                            null
                        }
                        AdSocketMsgBean.parse(headerBytes, bodyDataRealBytes)
                    } catch (e: Exception) {
                        handleError("listenAndPrint has exception ${e.message}")
                        null
                    }
                    if (adSocketMsgBean == null) {
                        LogUtil.e(tag, "listenAndPrint: adSocketMsgBean is not valid")
                        continue
                    }
                    msgCount++
                    val op = adSocketMsgBean.op
                    // Session and ad frames are handled in order on this thread, before any later
                    // frame is read. Done/cancel frames are queued on the manager thread with the
                    // running message count as arg1.
                    if (op == "new_session" || op == "ad") {
                        processMessage(adSocketMsgBean)
                    } else {
                        // Because done frames go through the manager thread, ad frames read before
                        // them have already been added when the done-handler runs.
                        val msg = managerHandler.obtainMessage(TIME_MSG_READ_MSG, msgCount, 0, adSocketMsgBean)
                        managerHandler.sendMessage(msg)
                    }
                }
            }
            LogUtil.d(tag, "listenAndPrint: while done , msgCount = $msgCount, allTime = 0, allLen = 0, allUnzipLen = 0")
            releaseHandlers()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(tag, "listenAndPrint: has exception3 = ${e.message}")
        }
    }

    /**
     * Reads until `b` is full, the stream ends, or `disconnect` is set, and returns the number of
     * bytes actually read. It returns 0 for a null stream or array. Exceptions are swallowed, so
     * the count can be short.
     */
    private fun readFully(inputStream: InputStream?, b: ByteArray?): Int {
        if (inputStream == null || b == null) {
            return 0
        }
        var offset = 0
        try {
            while (offset < b.size && !disconnect) {
                val available = inputStream.read(b, offset, b.size - offset)
                if (available > 0) {
                    offset += available
                } else if (available < 0) {
                    disconnect()
                    break
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return offset
    }

    /**
     * Sorts a parsed ad into the SDK or API list and stamps it with the session tag for its kind
     * plus `uvTag`. `isSdk` is checked first, so an ad reporting both goes to the SDK list. Ads
     * that are neither, or that fail to parse, are dropped.
     */
    @Synchronized
    private fun parseAdSetting(body: JsonObject) {
        val parallelAdBean = AdSocketClientProxy.parseParallelAdBean(body)
        if (parallelAdBean != null) {
            if (parallelAdBean.isSdk) {
                parallelAdBean.tag = adTag.orEmpty()
                parallelAdBean.uvTag = uvTag
                LogUtil.d(tag, "parseAdSetting: sdk parallelAdBean = $parallelAdBean")
                sdkParallelAdBeanList.add(parallelAdBean)
            } else if (parallelAdBean.isApi) {
                parallelAdBean.tag = tagApi.orEmpty()
                parallelAdBean.uvTag = uvTag
                LogUtil.logLazy(tag) { "parseAdSetting: api parallelAdBean = ${parallelAdBean.toDetailString()}" }
                apiParallelAdBeanList.add(parallelAdBean)
                // Runs for API ads only, using `applicationContext` and `preAdConfig`, which must
                // already be set.
                AdSocketClientProxy.apiAdStatistic(applicationContext, preAdConfig, parallelAdBean)
            } else {
                val adPlat = parallelAdBean.platform
                LogUtil.d(tag, "parseAdSetting: not support type = $adPlat")
            }
        }
    }

    /**
     * Builds an outgoing frame in the same layout the reader expects. Its body is the session
     * JSON, AES-encrypted to Base64 and then gzipped. Example: a 35-byte header and a 200-byte
     * body give a total length of 235, followed by a header length of 35.
     */
    private fun sendMsgToSeverForSessionId() {
        try {
            //header
            val headerJson = JSONObject().apply {
                put("version", 3)
                put("op", "new_session")
            }
            val headerBytes = headerJson.toString().toByteArray(charset("UTF-8"))
            val headerLen = headerBytes.size

            //body：Base64
            val base64String = AesEncryptor.encryptBase64(buildSessionRequestJson(applicationContext).toString())
            val gzipBodyBytes = GzipUtils.compressStringToBytes(base64String)
            val bodyLen = gzipBodyBytes.size

            val totalLengthBytes = AdSocketClientProxy.lengthToBytes((bodyLen + headerLen).toLong())
            val headerLengthBytes = AdSocketClientProxy.lengthToBytes(headerLen.toLong())
            //拼接
            val stream = ByteArrayOutputStream().apply {
                // Both length prefixes come from `AdSocketClientProxy.lengthToBytes`, the
                // counterpart of `bytesToLong` on the read side.
                write(totalLengthBytes)
                write(headerLengthBytes)
                write(headerJson.toString().toByteArray(charset("UTF-8")))
                write(gzipBodyBytes)
            }
            val finalBytes = stream.toByteArray()
            // Sends nothing if the socket is null. Write errors are only printed, and no retry
            // follows.
            socket?.writeBytes(finalBytes)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(tag, "sendMsgToSeverForSessionId: has exception = ${e.message}")
        }
    }

    /**
     * Write failures are swallowed here, so callers cannot tell whether the bytes were sent.
     */
    private fun Socket.writeBytes(bytes: ByteArray) {
        try {
            getOutputStream().write(bytes)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Entry point. It picks the server address, connects with retries, records the connect
     * statistic (unless `cacheConfig` is set), and on success starts the handlers and the reader.
     * Returns true only if a socket exists and connectWithRetry succeeded. On failure no handlers
     * are created, so nothing else in the class may run.
     */
    fun connect(context: Context): Boolean {
        val serverAddressPair = getServerAddressFromPrefs()
        // A configured host or port overrides the defaults independently. A port of -1 means none
        // was configured.
        if (!TextUtils.isEmpty(serverAddressPair.first)) {
            serverIp = serverAddressPair.first
        }
        if (serverAddressPair.second != -1) {
            serverPort = serverAddressPair.second
        }
        LogUtil.d(tag, "from sp connect: $serverIp, $serverPort")

        // When resolution fails, the host name is kept and the socket resolves it itself.
        val ipv4ServerIp: String = resolveIpv4(serverIp)

        if (!TextUtils.isEmpty(ipv4ServerIp)) {
            serverIp = ipv4ServerIp
        }
        if (cacheConfig) {
            socketConnectTimeout = 10000
        }
        LogUtil.d(tag, "connect: ipv4ServerIp = $ipv4ServerIp, serverIp = $serverIp, serverPort = $serverPort")
        LogUtil.d(tag, "connect: socketConnectTimeout = $socketConnectTimeout maxTryTime = $maxTryTime")

        // A local value that shadows the field; it measures only the connect phase for `time_gap`.
        val startTime = System.currentTimeMillis()

        val connectionSuccess = if (!TextUtils.isEmpty(serverIp) && serverPort > 0) {
            connectWithRetry()
        } else {
            false
        }
        if (!cacheConfig) {
            // priKey1 is 1 when the connection succeeded and 2 when it failed; the payload is
            // otherwise the same.
            if (connectionSuccess) {
                StatisticsBuilder.getInstance().builder()
                    .setId(143000)
                    .setPriKey1(1)
                    .setStringKey1(
                        JsonBuilder.createInitialized()
                            .putString("ad_type", adType)
                            .putString("ad_position", adPosition)
                            .put("time_gap", System.currentTimeMillis() - startTime)
                            .putString("client_ad_tag", clientAdTag).toJsonString()
                    )
                    .build(context)
            } else {
                StatisticsBuilder.getInstance().builder()
                    .setId(143000)
                    .setPriKey1(2)
                    .setStringKey1(
                        JsonBuilder.createInitialized()
                            .putString("ad_type", adType)
                            .putString("ad_position", adPosition)
                            .put("time_gap", System.currentTimeMillis() - startTime)
                            .putString("client_ad_tag", clientAdTag).toJsonString()
                    )
                    .build(context)
            }
        }
        // Set here, before the reader starts, because the session request and the done-handlers
        // use it.
        applicationContext = context.applicationContext

        val connected = socket != null && connectionSuccess
        if (connected) {
            LogUtil.d(
                tag,
                "connect: success serverIp: %s\n serverPort: %d\n socket: %s\n adType: %s\n adPosition: %s\n placeId: %d".format(
                    Locale.getDefault(),
                    serverIp, serverPort, socket, adType, adPosition, placeId
                )
            )

            createHandlers()

            // Reading is moved to the read thread, so `connect` returns without waiting for the
            // handshake.
            readMsgHandler.post {
                val clientSocket = socket ?: return@post
                listenForMessages(clientSocket)
            }
        }
        return connected
    }

    /**
     * Returns the first resolved address without a colon, which excludes IPv6 literals, or an
     * empty string if resolution fails or yields only IPv6.
     */
    private fun resolveIpv4(domainName: String): String {
        try {
            val allByName: Array<InetAddress> = InetAddress.getAllByName(domainName)
            for (i in allByName.indices) {
                val hostAddress = allByName[i].hostAddress
                if (hostAddress != null && !hostAddress.contains(":") && !TextUtils.isEmpty(hostAddress)) {
                    return hostAddress
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Removes the span from "from /" up to "after" in a connect failure message. Example: "connect
     * to H from /L after 5000ms" becomes "connect to H after 5000ms". Returns an empty string for
     * null or non-matching messages.
     */
    private fun extractErrorMessage(exception: Exception?): String {
        return try {
            val errorMessage = exception?.message
            if (errorMessage != null
                && errorMessage.contains("from /")
                && errorMessage.contains("after")
            ) {
                val firstIndex = errorMessage.indexOf("from /")
                val afterIndex = errorMessage.indexOf("after")
                return errorMessage.substring(0, firstIndex) + errorMessage.substring(afterIndex)
            }
            ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns host and port from the configured socket address, using an empty host and port -1
     * for parts that are missing.
     */
    private fun getServerAddressFromPrefs(): Pair<String, Int> {
        var serverIp: String = ""
        var serverPort: Int = -1
        // Without a socket address from the server config, the ad server's place on this machine
        // (the app.adsocket system property, else port 8081 of the backend's host) is used.
        val serverAddress = DynamicConfig.socketAddress.ifEmpty {
            System.getProperty("app.adsocket") ?: HostConfig.backend?.let { "${it.host}:8081" }.orEmpty()
        }
        if (!TextUtils.isEmpty(serverAddress)) {
            // Trailing empty parts are dropped, so "host:" is treated like "host".
            val splitArray = serverAddress.split(":")
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // "host:port" sets both parts. A non-numeric port keeps the host but leaves the port
            // at -1.
            if (splitArray.size >= 2) {
                serverIp = splitArray[0]
                try {
                    serverPort = splitArray[1].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                return Pair(serverIp, serverPort)
            } else if (splitArray.size == 1) {
                serverIp = splitArray[0]
                return Pair(serverIp, serverPort)
            }
        }
        return Pair(serverIp, serverPort)
    }

    override fun toString(): String {
        // Prints the full state only when the context has not been set yet; afterwards only the
        // context is shown.
        val contextStr = if (this::applicationContext.isInitialized) {
            applicationContext.toString()
        } else {
            "null, " + "serverIp='" + serverIp + '\'' +
                    ", serverPort=" + serverPort +
                    ", connectServerSuccess=" + connectServerSuccess +
                    ", sessionId='" + sessionId + '\'' +
                    ", adTag='" + adTag + '\'' +
                    ", adType='" + adType + '\'' +
                    ", adPosition='" + adPosition + '\'' +
                    ", disconnect=" + disconnect +
                    ", startTime=" + startTime +
                    ", adDoneCount=" + adDoneCount +
                    ", hasHandleAdApiDone=" + hasHandleAdApiDone +
                    ", hasHandleAdSdkDone=" + hasHandleAdSdkDone +
                    ", hasNewSessionDone=" + hasNewSessionDone + '}'
        }
        return "AdSocketClient{" +
                "TAG='" + tag + '\'' +
                ", applicationContext=" + contextStr
    }

    /**
     * Computes the pick once and caches it. If `selectValidAd` returns null, the next call tries
     * again.
     */
    @Synchronized
    fun getBestApiParallelAdBean(): ParallelAdBean? {
        if (bestApiParallelAdBean != null) {
            return bestApiParallelAdBean
        }
        bestApiParallelAdBean = AdSocketClientProxy.selectValidAd(apiParallelAdBeanList)
        LogUtil.d(tag, "getApiHighestPriceParallelAdBean: bestApiParallelAdBean = $bestApiParallelAdBean")
        return bestApiParallelAdBean
    }

    /**
     * Delivers the API list once per session, whether completion came from the server or from the
     * timeout. The listener gets null only when the timeout fired with no API ads; otherwise it
     * gets the list, which may be empty.
     */
    @Synchronized
    private fun handleAdApiDone(outTime: Boolean) {
        if (hasHandleAdApiDone) {
            LogUtil.e(tag, "handleAdApiDone: return hasHandleAdApiDone")
            return
        }
        hasHandleAdApiDone = true
        // Together with `handleAdSdkDone` this counts to at most 2, because each guard flag lets
        // its handler increment only once.
        adDoneCount++
        val timeDesc = if (outTime) "下发超时" else "下发完成"
        LogUtil.d(tag, "handleAdApiDone: ad api 配置$timeDesc  apiParallelAdBeanList size = ${apiParallelAdBeanList.size}, adDoneCount = $adDoneCount")
        socketClientListener?.onApiAdLoaded(
            if (outTime && apiParallelAdBeanList.isEmpty())
                null else apiParallelAdBeanList
        )
        if (apiParallelAdBeanList.size > 0) {
            // Precomputes and caches the best API ad while the list is complete.
            getBestApiParallelAdBean()
        }
        // The second done-handler to run cancels the pending timeout and releases the session.
        if (adDoneCount == 2) {
            timerHandler.removeMessages(TIME_MSG_PULL_AD)
            releaseHandlers()
        }
    }

    /**
     * Same contract as `handleAdApiDone` for the SDK list. It also records the statistic for
     * outcome 3 (server completion) or 4 (timeout) unless `cacheConfig` is set.
     */
    @Synchronized
    private fun handleAdSdkDone(outTime: Boolean) {
        if (hasHandleAdSdkDone) {
            LogUtil.e(tag, "handleAdSdkDone: return hasHandleAdSdkDone outTime: $outTime")
            return
        }
        hasHandleAdSdkDone = true
        adDoneCount++
        val timeDesc = if (outTime) "下发超时" else "下发完成"
        LogUtil.d(tag, "handleAdSdkDone: ad sdk 配置$timeDesc sdkParallelAdBeanList size = ${sdkParallelAdBeanList.size}, adDoneCount = $adDoneCount")
        socketClientListener?.onSdkAdLoaded(
            if (outTime && sdkParallelAdBeanList.isEmpty())
                null else sdkParallelAdBeanList
        )
        if (!cacheConfig) {
            if (outTime) {
                //oc 下发sdk数据的超时
                StatisticsBuilder.getInstance().builder()
                    .setId(143000)
                    .setPriKey1(4)
                    .setStringKey1(JsonBuilder.createInitialized()
                        .putString("ad_type", adType)
                        .putString("ad_position", adPosition)
                        .putString("ad_tag", adTag)
                        .putString("client_ad_tag", clientAdTag).toJsonString())
                    .build(applicationContext)
            } else {
                //oc 下发sdk数据完成
                StatisticsBuilder.getInstance().builder()
                    .setId(143000)
                    .setPriKey1(3)
                    .setStringKey1(JsonBuilder.createInitialized()
                        .putString("ad_type", adType)
                        .putString("ad_position", adPosition)
                        .putString("ad_tag", adTag)
                        .putString("client_ad_tag", clientAdTag).toJsonString())
                    .build(applicationContext)
            }
        }
        if (adDoneCount == 2) {
            timerHandler.removeMessages(TIME_MSG_PULL_AD)
            releaseHandlers()
        }
    }

    /**
     * Runs on the timer thread once the total timeout expires. It completes whichever lists are
     * still pending, which is a no-op for lists already delivered, then notifies and releases.
     */
    private fun handlePullAdTimeout() {
        val time = Math.abs((System.currentTimeMillis() - startTime).toDouble())
        LogUtil.d(tag, "handlePullAdTimeout: TIME_MSG_PULL_AD 超时 = $time, sdkParallelAdBeanList size = ${sdkParallelAdBeanList.size}")
        // Captured first because a done-handler that reaches `adDoneCount == 2` calls
        // `releaseHandlers`, which clears `socketClientListener`. Without this, `onTimeout` would
        // be lost.
        val listener = socketClientListener
        handleAdSdkDone(true)
        handleAdApiDone(true)
        listener?.onTimeout()
        // Also covers the case where neither done-handler released, for example when both had
        // already run.
        releaseHandlers()
    }

    private fun isConnectedSuccess(): Boolean {
        // Requires both an open TCP connection and a completed "ok" handshake.
        val connectStatus = socket?.isConnected == true && connectServerSuccess
        LogUtil.d(tag, "isConnectedSuccess: $connectStatus, $connectServerSuccess")
        return connectStatus
    }

    /**
     * Cleared by `releaseHandlers`, so no callbacks arrive after release apart from the
     * `onTimeout` call made with the captured listener.
     */
    var socketClientListener: SocketClientListener? = null

    /**
     * `onConnected` and `onSessionIdReady` run on the read thread. The two list callbacks run on
     * the manager thread, or on the timer thread after a timeout. `onDisconnected` runs on
     * whichever thread closes the socket first.
     */
    interface SocketClientListener {
        fun onApiAdLoaded(parallelAdBeanList: List<ParallelAdBean>?)
        fun onConnected()
        fun onSessionIdReady()
        fun onTimeout()
        fun onSdkAdLoaded(parallelAdBeanList: List<ParallelAdBean>?)
        fun onDisconnected()
    }

    companion object {
        /**
         * `what` code for the total-timeout message on `timerHandler`.
         */
        private const val TIME_MSG_PULL_AD = 10000

        /**
         * `what` code for frames forwarded from the read thread to `managerHandler`.
         */
        private const val TIME_MSG_READ_MSG = 101

    }
}
