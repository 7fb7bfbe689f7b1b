/*
 * Runs one ad pull over a TCP connection to an ad server. It connects with retries, waits for a
 * two-byte "ok" handshake, sends a framed new_session request, and then reads framed messages
 * carrying a session id, single SDK or API ad configs, and done markers. connect starts three
 * HandlerThreads: one runs the blocking read loop, one processes queued messages, and one fires
 * the overall pull timeout. SDK and API results each reach the listener once, on a done marker or
 * on timeout. After both are reported, destroy closes the socket and quits the loopers; shared
 * lists and flags are changed inside synchronized methods.
 */
package com.galtenor.kxqp.ads.parallel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galtenor.kxqp.ads.bean.AdConfig;
import com.galtenor.kxqp.ads.bean.ParallelAdBean;
import com.galtenor.kxqp.ads.util.NewAdConfigUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.util.DynamicInfoUtil;
import com.galtenor.kxqp.util.GzipUtil;
import com.galtenor.kxqp.util.JsonFormateUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tellatia.l6v.ahi33xca.fei19hl09exwt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one pull: the done flags, the done counter and the retry counter are never
 * reset, so a second connect on the same instance starts with them already advanced.
 */
public class AdSocketClient {

    /**
     * Not final because updateTag rebuilds it from TAG_SIMPLE and the log session id.
     */
    private String TAG = "AdSocket";
    private static final String TAG_SIMPLE = "AdSocket";
    private static final boolean DEBUG = false;
    /**
     * 10485760 bytes (10 MiB) is the upper bound for a frame's header and body lengths, so a
     * corrupted length field cannot make the read loop allocate a huge array.
     */
    private static final long BUF_MAX_SIZE = 10485760L;

    /**
     * 收到socket消息
     */
    private static final int MSG_SOCKET_RECEIVE_MSG = 101;
    /** 超时拉广告信息 */
    private static final int MSG_TIME_OUT = 10000;

    /**
     * When true, the connect timeout is forced to 10 s and the total timeout to 30 s. Connect and
     * SDK-done statistics are skipped, and the request body sends cache_config 1.
     */
    private boolean mNewUserCacheFlag;

    private Context mApplicationContext = null;

    /**
     * Defaults only: connect replaces them with the configured address when one is present, then
     * replaces the host with its first resolved IPv4 address.
     */
    private String mServerIp = "socket.server.example";
    private int mServerPort = 8889;

    /**
     * Set only after the server's "ok" handshake, not when the TCP connect completes; it switches
     * listenAndPrint from handshake mode to frame mode, and disconnect clears it.
     */
    private boolean mConnectServerSuccess = false;    // 是否连接成功
    /**
     * Filled from the new_session reply. getBodyJson also sends it, but that request goes out
     * before the reply arrives.
     */
    private String mSessionId;      // 本次服务的session
    private String mSessionId1;      // 用于日志tag的session

    /**
     * Once true it stops both listenAndPrint and the inner loop of read; nothing sets it back to
     * false.
     */
    private boolean mDisconnect = false;  // 是否断开连接
    /**
     * These three handlers stay null until connect succeeds and createManagerHandler runs, which
     * is why destroy checks each for null.
     */
    private Handler mManagerHandler;
    private Handler mReadMsgHandler;
    private Handler mTimerHandler;

    /**
     * Appended to in parseAdSetting; the same list objects are passed to the listener callbacks
     * and to the SDK cache.
     */
    private final List<ParallelAdBean> mSdkParallelAdBeanList = new ArrayList<>();
    private final List<ParallelAdBean> mApiParallelAdBeanList = new ArrayList<>();

    /**
     * Memoized result of getApiHighestPriceParallelAdBean; once non-null it is returned as is,
     * even if more API ads arrive later.
     */
    private ParallelAdBean mBestApiParallelAdBean;

    private String mAdType;     // 广告类型
    private String mAdPosition; // 广告位置
    private String mAdTag;      // sdk配置tag
    private String mClientAdTag;// 客户端要拉的广告tag
    private String mApiTag;     // api配置tag
    private int mPlaceId;
    private AdConfig mConfig;

    /**
     * Starts at 1 and lives on the instance, so the retry budget in socketTryConnect covers the
     * whole instance, not each call.
     */
    private int mTryConnectCount = 1;
    /**
     * With a configured retry time of 3, socketTryConnect makes attempts numbered 1, 2 and 3; with
     * 0 or less it makes none.
     */
    private final int mMaxTryTime = DynamicInfoUtil.INSTANCE.getSocketConnectRetryTime();
    private int mSocketConnectTimeout = DynamicInfoUtil.INSTANCE.getSocketConnectTimeout();

    //记录开始拉取广告的时间
    private long mStartTime;

    /**
     * Counts SDK and API completions; when it reaches 2, both kinds have been reported and the
     * session is torn down. The two flags below keep each kind from counting twice.
     */
    private int mAdDoneCount = 0;
    private boolean mHasHandleAdApiDone;
    private boolean mHasHandleAdSdkDone;
    private boolean mHasNewSessionDone;

    private Socket mSocket = null;
    private InputStream mInputStream;

    private OnSocketClientListener mOnSocketClientListener;

    /**
     * Callbacks run on the client's worker threads: the handshake and session callbacks on the
     * read thread, the done callbacks on the manager or timer thread. onDisconnect runs on
     * whichever thread calls disconnect or destroy.
     */
    public interface OnSocketClientListener {
        void onConnectServerSuccess();

        void onGetSessionId();

        /**
         * 获取到apiList或者超时
         */
        void onAdApiDone(List<ParallelAdBean> apiList);

        /**
         * 获取到sdkList或者超时
         */
        void onAdSdkDone(List<ParallelAdBean> sdkList);

        void onDisconnect();

        /**
         * 获取广告超时
         */
        void onTimeout();
    }

    public AdSocketClient() {
    }

    public List<ParallelAdBean> getApiParallelAdBeanList() {
        return mApiParallelAdBeanList;
    }

    public String getSessionId() {
        return mSessionId;
    }

    private void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String adType) {
        mAdType = adType;
    }

    public String getAdPosition() {
        return mAdPosition;
    }

    public void setAdPosition(String adPosition) {
        mAdPosition = adPosition;
    }

    public String getAdTag() {
        return mAdTag;
    }

    public void setAdTag(String adTag) {
        mAdTag = adTag;
    }

    public String getClientAdTag() {
        return mClientAdTag;
    }

    public void setClientAdTag(String clientAdTag) {
        mClientAdTag = clientAdTag;
    }

    public void setConfigTag(String configTag) {
        this.mApiTag = configTag;
    }

    public void setPlaceId(int placeId) {
        mPlaceId = placeId;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.mConfig = adConfig;
    }

    public void setSessionId1(String sessionId) {
        mSessionId1 = sessionId;
        updateTag();
    }

    public void setNewUserCacheFlag(boolean newUserCacheFlag) {
        mNewUserCacheFlag = newUserCacheFlag;
    }

    public int getPlaceId() {
        return mPlaceId;
    }

    /**
     * 连接服务器
     */
    public boolean connect(Context context) {
        // Address precedence is the hard-coded default, then the configured host (if non-empty)
        // and port (if not -1), then the IPv4 address resolved for that host. A configured value
        // with no port, such as "host", keeps port 8889.
        Pair<String, Integer> ipAndPort = getIpAndPort();
        if (!TextUtils.isEmpty(ipAndPort.first)) {
            mServerIp = ipAndPort.first;
        }
        if (ipAndPort.second != -1) {
            mServerPort = ipAndPort.second;
        }
        LogUtil.d(TAG, "from sp connect: " + mServerIp + ", " + mServerPort);
        String ipv4ServerIp = getIpFromDns(mServerIp);
        if (!TextUtils.isEmpty(ipv4ServerIp)) {
            mServerIp = ipv4ServerIp;
        }
        // A new-user cache pull uses a fixed 10 s per attempt, overriding the dynamically
        // configured timeout.
        if (mNewUserCacheFlag) {
            mSocketConnectTimeout = 10 * 1000;
        }
        LogUtil.d(TAG, "connect: " + "ipv4ServerIp = " + ipv4ServerIp + ", serverIp = " +
                mServerIp + ", serverPort = " + mServerPort);
        LogUtil.d(TAG, "connect: socketConnectTimeout = " + mSocketConnectTimeout + " maxTryTime = " + mMaxTryTime);
        // The elapsed time reported below covers only the connect attempts; the DNS lookup above
        // is not included.
        long startTime = System.currentTimeMillis();
        boolean connectSuccess = false;
        // With an empty host or a non-positive port no attempt is made, and the pull counts as a
        // failed connect.
        if (!TextUtils.isEmpty(mServerIp) && mServerPort > 0) {
            connectSuccess = socketTryConnect();
        }
        // The statistic uses sub key 1 for success and 2 for failure, each with the elapsed
        // milliseconds. New-user cache pulls report neither.
        if (!mNewUserCacheFlag) {
            if (connectSuccess) {
                StatisticsBuilder.getInstance().builder().setPriKey1(143_000).setPriKey2(1).
                        setStringKey1(JsonFormateUtil.sBuilder()
                                .addElements("ad_type", mAdType).addElements("ad_position", mAdPosition)
                                .addElements("time_gap", System.currentTimeMillis() - startTime)
                                .addElements("client_ad_tag", mClientAdTag).build()).build(context);
            } else {
                StatisticsBuilder.getInstance().builder().setPriKey1(143_000).setPriKey2(2).
                        setStringKey1(JsonFormateUtil.sBuilder()
                                .addElements("ad_type", mAdType).addElements("ad_position", mAdPosition)
                                .addElements("time_gap", System.currentTimeMillis() - startTime)
                                .addElements("client_ad_tag", mClientAdTag).build()).build(context);
            }
        }
        if (mSocket != null && connectSuccess) {
            LogUtil.d(TAG, "connect: success \nserverIp: " + mServerIp
                    + "\nserverPort: " + mServerPort + "\nsocket: " + mSocket
                    + "\nadType: " + mAdType + "\nadPosition: " + mAdPosition + "\nplaceId: " + mPlaceId);
            // Stored for getBodyJson, the statistics and apiAdStatistic, which all run later on
            // the worker threads.
            mApplicationContext = context.getApplicationContext();
            // Creating the handlers also arms the total timeout, so the timeout clock starts after
            // the connect succeeds, not when connect was called.
            createManagerHandler(context);
            // The read loop blocks its thread for the whole session, so it is posted to the read
            // looper and connect returns true at once.
            mReadMsgHandler.post(() -> {
                listenAndPrint(mSocket);
            });
            return true;
        }
        return false;
    }

    /**
     * 获取配置的ip和端口
     */
    private Pair<String, Integer> getIpAndPort() {
        // Parses "host:port". "h:9000" gives (h, 9000); "h:x" gives (h, -1) after the
        // NumberFormatException; "h" gives (h, -1); "a:b:c" uses only a and b; an empty setting
        // gives ("", -1).
        String socketAddress = DynamicInfoUtil.INSTANCE.getSocketAddress();
        if (!TextUtils.isEmpty(socketAddress)) {
            String[] split = socketAddress.split(":");
            if (split.length >= 2) {
                String serverIp = split[0];
                int serverPort = -1;
                try {
                    serverPort = Integer.parseInt(split[1]);
                } catch (NumberFormatException ignored) {
                    ignored.printStackTrace();
                }
                return new Pair<>(serverIp, serverPort);
            } else if (split.length == 1) {
                return new Pair<>(split[0], -1);
            }
        }
        return new Pair<>("", -1);
    }

    /**
     * 通过DNS解析出ipv4地址
     */
    private String getIpFromDns(String address) {
        try {
            // Returns the first resolved address whose text has no colon, which skips IPv6 forms.
            // A lookup failure or an IPv4-free result returns "", and connect then keeps the host
            // name.
            InetAddress[] allByName = InetAddress.getAllByName(address);
            for (InetAddress inetAddress : allByName) {
                String hostAddress = inetAddress.getHostAddress();
                if (hostAddress != null && !hostAddress.contains(":")) {
                    if (!TextUtils.isEmpty(hostAddress)) {
                        return hostAddress;
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }


    /**
     * 尝试连接服务器
     */
    private boolean socketTryConnect() {
        // The loop runs while the count is at most mMaxTryTime. On success the count is
        // incremented by hand because return skips the for-update, leaving it one past the
        // successful attempt.
        for (; mTryConnectCount < mMaxTryTime + 1; mTryConnectCount++) {
            boolean connectSuccess;
            // A null result means the connect succeeded; otherwise the exception is kept only for
            // the log line.
            Exception connectFailedMsg = socketConnect();
            if (connectFailedMsg != null) {
                connectSuccess = false;
            } else {
                connectSuccess = true;
            }
            LogUtil.d(TAG, "socketTryConnect: "
                    + "tryConnectCount = " + mTryConnectCount
                    + ", connectSuccess = " + connectSuccess
                    + ", connectFailedMsg = " + getFailedMsg(connectFailedMsg)
            );
            if (connectSuccess) {
                mTryConnectCount++;
                return true;
            }
        }
        return false;
    }

    /**
     * 连接服务器
     */
    private Exception socketConnect() {
        LogUtil.d(TAG, "socketTryConnect: ");
        try {
            // mSocket is replaced on every attempt, so after the loop it holds the socket from the
            // last attempt.
            mSocket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(mServerIp, mServerPort);
            // The timeout is in milliseconds per attempt; java.net.Socket treats 0 as no timeout.
            mSocket.connect(socketAddress, mSocketConnectTimeout);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    private String getFailedMsg(Exception e) {
        if (e != null) {
            try {
                String message = e.getMessage();
                // Cuts the local-address part out of a connect error, so "A from /B after C"
                // becomes "A after C". A null exception, or a message missing either marker,
                // yields "".
                if (message != null && message.contains("from /") && message.contains("after")) {
                    int fromIndex = message.indexOf("from /");
                    int afterIndex = message.indexOf("after");
                    return message.substring(0, fromIndex) + message.substring(afterIndex);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 从服务器端读取数据
     */
    private int read(InputStream inputStream, byte[] bytes) {
        // Keeps reading until the whole buffer is filled, so a frame split across TCP segments is
        // reassembled. End of stream calls disconnect, which sets mDisconnect and ends the loop,
        // so the count can be shorter than requested. An exception is swallowed and the partial
        // count returned.
        int len = 0;
        try {
            if (inputStream != null && bytes != null) {
                while (len < bytes.length && !mDisconnect) {
                    int read = inputStream.read(bytes, len, bytes.length - len);
                    if (read > 0) {
                        len += read;
                    } else if (read < 0) {
                        disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }


    /**
     * 监听服务器返回
     */
    private void listenAndPrint(Socket socket) {
        try {
            LogUtil.d(TAG, "listenAndPrint: " + socket + ", connectServerSuccess = " + mConnectServerSuccess);
            mInputStream = socket.getInputStream();
            int msgCount = 0;
            // Before the handshake each pass reads exactly 2 bytes and compares them to "ok"; any
            // other 2 bytes are logged and skipped, and the next pass reads 2 more. After the
            // handshake each pass reads one frame.
            while (socket.isConnected() && !mDisconnect) {
                if (!mConnectServerSuccess) {
                    byte[] bytes = new byte[2];
                    int len = read(mInputStream, bytes);
                    if (len > 0) {
                        String response = new String(bytes, 0, len);
                        LogUtil.d(TAG, "listenAndPrint response : " + response);
                        // On "ok", the new_session request is sent right away from this read
                        // thread.
                        if ("ok".equals(response)) {
                            mConnectServerSuccess = true;
                            if (mOnSocketClientListener != null) {
                                mOnSocketClientListener.onConnectServerSuccess();
                            }
                            sendMsgToSeverForSessionId();
                        }
                    } else {
                        LogUtil.e(TAG, "listenAndPrint len invalidate : " + len);
                    }
                } else {
                    AdSocketMsgBean adSocketMsgBean = null;
                    try {
                        // 空包
                        byte[] lenI = new byte[8];
                        // Frame layout, mirroring sendMsgToSeverForSessionId: an 8-byte total
                        // length (header plus body, not counting the two length fields), an 8-byte
                        // header length, the header, then the body. For example, a total of 120
                        // with a header of 20 leaves a 100-byte body.
                        read(mInputStream, lenI);
                        long allLen = AdSocketClientProxy.INSTANCE.bytes2Long(lenI);
                        // A zero total is dropped before any header length is read, so the next 8
                        // bytes are taken as the start of a new frame.
                        if (allLen == 0) {
                            LogUtil.e(TAG, "listenAndPrint: lenI is zero ");
                            continue;
                        }

                        // headerLen
                        byte[] headerLenByte = new byte[8];
                        read(mInputStream, headerLenByte);
                        long headerLen = AdSocketClientProxy.INSTANCE.bytes2Long(headerLenByte);
                        // The header must be 1 to BUF_MAX_SIZE bytes. error() tears the session
                        // down once the handshake is done, and continue then sees mDisconnect and
                        // leaves the loop.
                        if (headerLen <= 0 || headerLen > BUF_MAX_SIZE) {
                            error("headerLen is not valid " + headerLen);
                            continue;
                        }

                        //header bytes
                        byte[] headerData = new byte[(int) headerLen];
                        // The int cast cannot overflow because headerLen was bounded by
                        // BUF_MAX_SIZE above.
                        read(mInputStream, headerData);

                        //body bytes
                        long bodyDataLen = allLen - headerLen;
                        // The body length goes negative when the header claims more than the
                        // total. Zero is allowed and means a header-only message whose body stays
                        // null.
                        if (bodyDataLen < 0 || bodyDataLen > BUF_MAX_SIZE) {
                            error("bodyDataLen is not valid " + bodyDataLen);
                            continue;
                        }
                        byte[] body = null;
                        if (bodyDataLen > 0) {
                            body = new byte[(int) bodyDataLen];
                            read(mInputStream, body);
                        }
                        adSocketMsgBean = AdSocketMsgBean.builder(headerData, body);
                    } catch (Exception exception) {
                        // Any exception while reading or building the message goes to error(), and
                        // the bean stays null, so the frame is skipped below.
                        error("listenAndPrint has exception " + exception.getMessage());
                    }

                    if (adSocketMsgBean == null) {
                        LogUtil.e(TAG, "listenAndPrint: adSocketMsgBean is not valid");
                        continue;
                    }

                    msgCount++;
                    // new_session and ad are handled inline, so each ad config is stored before
                    // the next frame is read. A later done marker, queued to the manager thread,
                    // therefore sees every ad that arrived before it.
                    switch (adSocketMsgBean.op) {
                        case "new_session":        // 新的会话
                        case "ad":            // 广告配置
                            // 直接在读取线程处理
                            processMessage(adSocketMsgBean);
                            break;
                        default:
                            // 放在Handler中处理
                            mManagerHandler.sendMessage(mManagerHandler.obtainMessage(MSG_SOCKET_RECEIVE_MSG, msgCount, 0, adSocketMsgBean));
                            break;
                    }
                }
            }
            LogUtil.d(TAG, "listenAndPrint: while done "
                    + ", msgCount = " + msgCount + ", allTime = " + 0
                    + ", allLen = " + 0 + ", allUnzipLen = " + 0);
            // Reached when the socket reports not connected or mDisconnect is set. destroy can run
            // more than once, because disconnect notifies the listener only the first time.
            destroy();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "listenAndPrint: has exception3 = " + e.getMessage());
        }
    }

    /***
     * 消息分发
     */
    private void processMessage(AdSocketMsgBean adSocketMsgBean) {
        if (adSocketMsgBean == null) {
            return;
        }
        String op = adSocketMsgBean.op;
        LogUtil.d(TAG, "processMessage op : " + op);
        // ad_sdk_done saves the SDK list to the cache for this placement before the listener sees
        // it. cancel is accepted and ignored, and unknown ops are only logged.
        switch (op) {
            case "new_session":
                // 解析session_id并回调
                parseSessionId(adSocketMsgBean.bodyDataJson);
                break;
            case "ad":
                parseAdSetting(adSocketMsgBean.bodyDataJson);
                break;
            case "ad_sdk_done":
                //保存sdk广告数据到缓存
                AdSocketClientProxy.INSTANCE.saveSdkParallelAdBeanList(getPlaceId(), mSdkParallelAdBeanList);
                handleAdSdkDone(false);
                break;
            case "ad_api_done":
                handleAdApiDone(false);
                break;
            case "cancel":
                break;
            default:
                LogUtil.e(TAG, "processMessage error op type");
                break;
        }
    }

    private void error(String error) {
        LogUtil.e(TAG, "error: " + error);
        // Before the handshake, errors are only logged; after it, they end the whole session.
        if (isConnectedSuccess()) {
            destroy();
        }
    }

    /**
     * 创建Looper
     */
    private void createManagerHandler(Context context) {
        // Three threads, each with its own looper. The manager thread runs processMessage for
        // queued ops, the read thread hosts the blocking listen loop (its handleMessage only
        // logs), and the timer thread fires the total timeout.
        HandlerThread handlerThread = new HandlerThread("ad-manager-handler");
        handlerThread.start();
        mManagerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_SOCKET_RECEIVE_MSG) {
                    if (msg.obj instanceof AdSocketMsgBean) {
                        processMessage(((AdSocketMsgBean) msg.obj));
                    }
                } else {
                    LogUtil.e(AdSocketClient.this.TAG, "handleMessage: error msg: " + msg.what);
                }
            }
        };

        HandlerThread readThread = new HandlerThread("ad-read-handler");
        readThread.start();
        mReadMsgHandler = new Handler(readThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d(AdSocketClient.this.TAG, "handleMessage: readMsgHandler: " + msg.what);
            }
        };

        HandlerThread timerThread = new HandlerThread("ad-timer-handler");
        timerThread.start();
        mTimerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d(AdSocketClient.this.TAG, "handleMessage: timerHandler: msg.what = " + msg.what);
                if (msg.what == MSG_TIME_OUT) {
                    handlePullAdTimeout();
                }
            }
        };
        // 超时后结束拉取并断开连接
        long time = mNewUserCacheFlag? 30000 : DynamicInfoUtil.INSTANCE.getSocketTotalTimeout();
        mTimerHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, time);
        mStartTime = System.currentTimeMillis();
        LogUtil.d(TAG, "createManagerHandler: start Time > socketTotalTimeout = "  + time);
    }

    /**
     * 处理拉取广告超时
     */
    private void handlePullAdTimeout() {
        LogUtil.d(TAG, "handlePullAdTimeout: TIME_MSG_PULL_AD 超时 = "
                + Math.abs(System.currentTimeMillis() - mStartTime)
                + ", sdkParallelAdBeanList size = " + mSdkParallelAdBeanList.size());
        // The listener is captured first because a done handler can call destroy, which clears the
        // field. For example, if API was already done, handleAdSdkDone brings the count to 2 and
        // destroys, yet onTimeout still reaches the captured listener.
        OnSocketClientListener listener = mOnSocketClientListener;
        // Each done handler reports only if it has not already done so. With a timeout, an empty
        // list is reported as null and a partial list is passed as it is.
        handleAdSdkDone(true);
        handleAdApiDone(true);
        if (listener != null) {
            listener.onTimeout();
        }
        destroy();
    }

    /**
     * 处理广告api配置下发结束
     */
    private synchronized void handleAdApiDone(boolean outTime) {
        // Runs at most once per instance, whether it is triggered by ad_api_done or by the
        // timeout.
        if (mHasHandleAdApiDone) {
            LogUtil.e(TAG, "handleAdApiDone: return hasHandleAdApiDone");
            return;
        }
        mHasHandleAdApiDone = true;
        mAdDoneCount++;
        LogUtil.d(TAG, "handleAdApiDone: ad api"
                + " 配置" + (outTime ? "下发超时" : "下发完成")
                + "  apiParallelAdBeanList size = " + mApiParallelAdBeanList.size() + ", adDoneCount = " + mAdDoneCount);
        if (mOnSocketClientListener != null) {
            // Three cases: a timeout after 2 API ads reports the list of 2; a timeout with none
            // reports null; ad_api_done with none reports an empty list.
            mOnSocketClientListener.onAdApiDone(outTime && mApiParallelAdBeanList.isEmpty() ? null : mApiParallelAdBeanList);
        }
        if (mApiParallelAdBeanList.size() > 0) {//选出价格最高的api广告
            // Precomputes and caches the best API ad so later callers of
            // getApiHighestPriceParallelAdBean get the memoized bean.
            getApiHighestPriceParallelAdBean();
        }
        // When both kinds are reported, the pending timeout is removed so handlePullAdTimeout
        // cannot fire, and the session is closed.
        if (mAdDoneCount == 2) {
            if (mTimerHandler != null)
                mTimerHandler.removeMessages(MSG_TIME_OUT);
            destroy();
        }
    }

    /**
     * 处理广告sdk配置下发结束
     */
    private synchronized void handleAdSdkDone(boolean outTime) {
        if (mHasHandleAdSdkDone) {
            LogUtil.e(TAG, "handleAdSdkDone: return hasHandleAdSdkDone outTime: " + outTime);
            return;
        }
        mHasHandleAdSdkDone = true;
        mAdDoneCount++;
        LogUtil.d(TAG, "handleAdSdkDone: ad sdk 配置" + (outTime ? "下发超时" : "下发完成")
                + " sdkParallelAdBeanList size = " + mSdkParallelAdBeanList.size() + ", adDoneCount = " + mAdDoneCount);
        if (mOnSocketClientListener != null) {
            mOnSocketClientListener.onAdSdkDone(outTime && mSdkParallelAdBeanList.isEmpty() ? null : mSdkParallelAdBeanList);
        }
        // Sub key 3 marks a normal SDK done and 4 a timeout; both carry the type, position and
        // tags.
        if (!mNewUserCacheFlag) {
            if (outTime) {
                StatisticsBuilder.getInstance().builder().setPriKey1(143_000).setPriKey2(4).
                        setStringKey1(JsonFormateUtil.sBuilder()
                                .addElements("ad_type", mAdType).addElements("ad_position", mAdPosition)
                                .addElements("ad_tag", mAdTag).addElements("client_ad_tag", mClientAdTag).build()).build(mApplicationContext);
            } else {
                StatisticsBuilder.getInstance().builder().setPriKey1(143_000).setPriKey2(3).
                        setStringKey1(JsonFormateUtil.sBuilder()
                                .addElements("ad_type", mAdType).addElements("ad_position", mAdPosition)
                                .addElements("ad_tag", mAdTag).addElements("client_ad_tag", mClientAdTag).build()).build(mApplicationContext);
            }
        }

        // Same rule as the API side: a second completion cancels the timer and tears the session
        // down.
        if (mAdDoneCount == 2) {
            mTimerHandler.removeMessages(MSG_TIME_OUT);
            destroy();
        }
    }

    /**
     * 解析广告配置
     */
    private synchronized void parseAdSetting(JsonObject bodyDataJson) {
        LogUtil.d(TAG, "parseAdSetting: ");
        // Each ad message carries one ad. SDK ads get mAdTag and API ads get mApiTag, both set by
        // parseSessionId from the earlier new_session reply. API ads are also reported through
        // apiAdStatistic on arrival, and other types are dropped.
        ParallelAdBean parallelAdBean = AdSocketClientProxy.INSTANCE.parseParallelAdBean(bodyDataJson);
        if (parallelAdBean != null) {
            if (parallelAdBean.isSdk()) {
                parallelAdBean.setTag(mAdTag);
                LogUtil.d(TAG, "parseAdSetting: sdk parallelAdBean = " + parallelAdBean);
                mSdkParallelAdBeanList.add(parallelAdBean);
            } else if (parallelAdBean.isApi()) {
                parallelAdBean.setTag(mApiTag);
                LogUtil.splitOut(TAG, () -> "parseAdSetting: api parallelAdBean = " + parallelAdBean.toStringApi());
                mApiParallelAdBeanList.add(parallelAdBean);
                AdSocketClientProxy.INSTANCE.apiAdStatistic(mApplicationContext, mConfig, parallelAdBean);
            } else {
                LogUtil.d(TAG, "parseAdSetting: not support type = " + parallelAdBean.getType());
            }

        } else {
            LogUtil.d(TAG, "parseAdSetting: parallelAdBean null");
        }
    }

    /**
     * 解析sessionId
     */
    private synchronized void parseSessionId(JsonObject jsonObject) {
        // Only the first new_session reply is used; later ones are logged and ignored.
        if (mHasNewSessionDone) {
            LogUtil.e(TAG, "parseSessionId: hasNewSessionDone = true");
            return;
        }
        mHasNewSessionDone = true;
        LogUtil.d(TAG, "parseSessionId: bodyDataJson = " + (jsonObject != null ? jsonObject.toString() : null));
        if (jsonObject != null) {
            try {
                // Missing keys become "". If a getAsString call throws, the fields assigned before
                // it keep their new values and the rest keep their old ones, and the listener is
                // still notified.
                mSessionId = getAsString(jsonObject.get("session_id"));
                mAdTag = getAsString(jsonObject.get("tag"));
                mApiTag = getAsString(jsonObject.get("tag_api"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mOnSocketClientListener != null) {
                mOnSocketClientListener.onGetSessionId();
            }
        } else {
            error("parseSessionId no sessionId");
        }
    }

    private String getAsString(JsonElement jsonElement) {
        // A JSON null arrives as JsonNull, not Java null, so it reaches getAsString and throws;
        // parseSessionId catches that.
        if (jsonElement == null) {
            return "";
        }
        return jsonElement.getAsString();
    }

    /**
     * 发送会话请求
     */
    private void sendMsgToSeverForSessionId() {
        LogUtil.d(TAG, "sendMsgToSeverForSessionId: ");
        try {
            JSONObject jsonObject = new JSONObject();
            // The header JSON carries only the protocol version and the op; the device details
            // travel in the body.
            jsonObject.put("version", 3);
            jsonObject.put("op", "new_session");

            JSONObject body = getBodyJson(mApplicationContext);

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] op = jsonObject.toString().getBytes();            // op Data bytes
            // The body JSON is encrypted to Base64 text by fei19hl09exwt and then gzipped, so the
            // body bytes are compressed ciphertext text.
            String bodyEncryptStr = fei19hl09exwt.encryptToBase64(body.toString());
            byte[] body_data = GzipUtil.gzipB(bodyEncryptStr);       // body Data bytes
            byte[] header = AdSocketClientProxy.INSTANCE.long2Bytes((long) op.length);  // header bytes
            //总长度 = op + body
            long all = op.length + body_data.length;
            byte[] lenByte = AdSocketClientProxy.INSTANCE.long2Bytes(all);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(lenByte);
            byteStream.write(header);
            byteStream.write(op);
            byteStream.write(body_data);
            // 数据发送
            byte[] data = byteStream.toByteArray();
            sendMsgToSever(mSocket, data);
        } catch (Exception e) {
            // A failure is only logged with no retry; the pull then ends through the total
            // timeout.
            e.printStackTrace();
            LogUtil.e(TAG, "sendMsgToSeverForSessionId: has exception = " + e.getMessage());
        }
    }

    /**
     * 获取api配置中价格最高的一个APIBean
     */
    public synchronized ParallelAdBean getApiHighestPriceParallelAdBean() {
        LogUtil.d(TAG, "getApiHighestPriceParallelAdBean: ");
        // A null result is not memoized, so a later call asks the proxy again.
        if (mBestApiParallelAdBean != null) {
            return mBestApiParallelAdBean;
        }
        mBestApiParallelAdBean = AdSocketClientProxy.INSTANCE.getApiHighestPriceParallelAdBean(mApiParallelAdBeanList);
        LogUtil.d(TAG, () -> "getApiHighestPriceParallelAdBean: bestApiParallelAdBean = "
                + mBestApiParallelAdBean);
        return mBestApiParallelAdBean;
    }

    /***
     * 需要发送给服务器的body信息
     */
    private JSONObject getBodyJson(Context context) {
        // op is new_session bodyDataJson
        try {
            // Built on the base request parameters plus device, screen, network and placement
            // data. A failure in the main puts returns an empty object, so the request is still
            // sent with an empty body.
            JSONObject body = RequestParams.getBaseRequestParamsJson(context);
            body.put("session_id", getSessionId());
            body.put("ad_ty", getAdType());
            body.put("ad_pos", getAdPosition());
            body.put("pkgname", context.getPackageName());
            body.put("screen_width", PhoneInfoUser.getScreenWidth(context));
            body.put("screen_height", PhoneInfoUser.getScreenHeight(context));
            body.put("product", PhoneInfoUser.getProduct());
            body.put("androidid", PhoneInfoUser.getAndroidId(context));
            body.put("ua", PhoneInfoUser.getUa(context));
            body.put("os_ver_code", PhoneInfoUser.getApilevel());
            body.put("os_ver_name", PhoneInfoUser.getAndroidVersion());
            body.put("apiVer", 12); // 包体当前的响应api版本
            body.put("mac", "");
            body.put("networktype", AdParamGetUtil.getNetworkType(context));
            body.put("lang", PhoneInfoUser.getLanguage());
            body.put("density", PhoneInfoUser.getScreenDensity(context));
            body.put("density_1", AdParamGetUtil.getLcdSize(context));
            body.put("ip", PhoneInfoUser.getIp());
            body.put("cache_config", mNewUserCacheFlag ? 1 : 0);
            body.put("client_ad_tag", mClientAdTag);

            try {
                // last_win2 is added only when the stored value parses as a JSON array; a parse
                // failure drops just this field.
                String adLastWin = AdSocketClientProxy.INSTANCE.getAdLastWin(mPlaceId);
                if (!TextUtils.isEmpty(adLastWin)) {
                    body.put("last_win2", new JSONArray(adLastWin));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Guarded on its own so a failure here cannot lose the rest of the body.
            try {
                body.put("cpu_cores", Runtime.getRuntime().availableProcessors());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            body.put("support_ad_plat", NewAdConfigUtil.INSTANCE.getSupportPlat(mPlaceId));
            body.put("support_bidding_plat", NewAdConfigUtil.INSTANCE.getSupportBiddingPlat());
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public boolean isConnectedSuccess() {
        // Socket.isConnected stays true after close, so the handshake flag, which disconnect
        // clears, is what makes this false after a teardown.
        boolean ret = mSocket != null && mSocket.isConnected() && mConnectServerSuccess;
        LogUtil.d(TAG, "isConnectedSuccess: " + ret + ", " + mConnectServerSuccess);
        return ret;
    }

    public void disconnect() {
        LogUtil.d(TAG, "disconnect: " + mDisconnect);
        // The listener is notified only on the first call, but the closing steps below are tried
        // on every call.
        if (!mDisconnect) {
            mDisconnect = true;
            if (mOnSocketClientListener != null) {
                mOnSocketClientListener.onDisconnect();
            }
        }
        if (mSocket != null) {
            try {
                // Closing a socket's output stream closes the socket itself, so the explicit close
                // below is usually skipped by its isClosed check. Closing the streams also makes a
                // blocked read in the read thread fail, which lets listenAndPrint exit.
                if (!mSocket.isClosed() && mSocket.getOutputStream() != null) {
                    mSocket.getOutputStream().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "disconnect: outputStream close exception: " + e.getMessage());
            }

            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "disconnect: inputStream close exception: " + e.getMessage());
                }
            }

            try {
                if (!mSocket.isClosed()) {
                    mSocket.close();
                    LogUtil.d(TAG, "disconnect: success " + mServerIp + ", " + mServerPort);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "disconnect: socket close exception: " + e.getMessage());
            }
            // Cleared so isConnectedSuccess turns false and a later error() does not destroy
            // again.
            mConnectServerSuccess = false;
        }
    }

    /**
     * 发送请求到服务器
     */
    private void sendMsgToSever(Socket socket, byte[] data) {
        try {
            // Writes on the calling thread, which for the session request is the read thread; an
            // IOException is only printed.
            socket.getOutputStream().write(data);
            LogUtil.d(TAG, "sendMsgToSever: end");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        LogUtil.d(TAG, "destroy: ");
        // disconnect runs first, so onDisconnect fires before the listener is cleared.
        // removeCallbacksAndMessages also drops the pending timeout, and quitSafely lets a running
        // task, such as the listen loop itself, finish.
        disconnect();
        setOnSocketClientListener(null);
        Handler[] handlers = new Handler[]{mReadMsgHandler, mManagerHandler, mTimerHandler};
        for (Handler h : handlers) {
            if (h != null) {
                h.removeCallbacksAndMessages(null);
                h.getLooper().quitSafely();
            }
        }
    }

    /**
     * Set this before connect: the handshake callback can fire on the read thread as soon as
     * connect posts the loop.
     */
    public void setOnSocketClientListener(OnSocketClientListener onSocketClientListener) {
        this.mOnSocketClientListener = onSocketClientListener;
    }

    @Override
    public String toString() {
        return "AdSocketClient{" +
                "TAG='" + TAG + '\'' +
                ", applicationContext=" + mApplicationContext +
                ", serverIp='" + mServerIp + '\'' +
                ", serverPort=" + mServerPort +
                ", connectServerSuccess=" + mConnectServerSuccess +
                ", sessionId='" + mSessionId + '\'' +
                ", adTag='" + mAdTag + '\'' +
                ", adType='" + mAdType + '\'' +
                ", adPosition='" + mAdPosition + '\'' +
                ", disconnect=" + mDisconnect +
                ", startTime=" + mStartTime +
                ", adDoneCount=" + mAdDoneCount +
                ", hasHandleAdApiDone=" + mHasHandleAdApiDone +
                ", hasHandleAdSdkDone=" + mHasHandleAdSdkDone +
                ", hasNewSessionDone=" + mHasNewSessionDone +
                '}';
    }

    private void updateTag() {
        // For a log session id of "s1" the tag becomes "AdSocket_s1"; a null id gives
        // "AdSocket_null".
        TAG = TAG_SIMPLE + "_" + mSessionId1;
    }
}
