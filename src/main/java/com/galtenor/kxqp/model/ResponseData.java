package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {
    @SerializedName("code")
    public int code;
    /**
     * Either "message" or "msg" in the JSON fills msg.
     */
    @SerializedName(value = "message", alternate = "msg")
    public String msg;
    @SerializedName("data")
    public T data;

    /**
     * Success needs both code == 1 and non-null data; a code of 1 with no data still fails.
     */
    public boolean isSuccess() {
        return isCodeOk() && hasData();
    }

    /**
     * @return 是否有数据
     */
    public boolean hasData() {
        return data != null;
    }

    public boolean isCodeOk() {
        return code == 1;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResponseData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

}
