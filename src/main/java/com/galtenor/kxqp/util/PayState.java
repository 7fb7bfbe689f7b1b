/*
 * Process-wide static pay scene and click position, both starting at 1 and not persisted.
 * PayDialogs and PayDialogPriceBinder set them, and PayStatistics reads them into logged events.
 */
package com.galtenor.kxqp.util;

public class PayState {

    private static int payScene = 1;

    private static int payPosition = 1;

    public static int getPayScene() {
        return payScene;
    }

    /**
     * 记录支付流程入口
     */
    public static void setPayScene(int payScene) {
        PayState.payScene = payScene;
    }

    /**
     * 记录支付点击位置
     */
    public static int getPayPosition() {
        return payPosition;
    }

    public static void setPayPosition(int payPosition) {
        PayState.payPosition = payPosition;
    }
}
