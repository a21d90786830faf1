/*
 * Gson-mappable reply that carries a message code, a message text and raw image bytes; the
 * no-argument constructor leaves all three fields null, and the setters fill them in afterwards.
 */
package com.jaltatia.vms.bean.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 返回值返回图片数据的response消息。param[error_code:消息码;msg:消息内容]
 *
 * @Package: com.jaltatia.vms.bean.response
 */
public class ResponseForImage implements Serializable {


    private String error_code;
    private String msg;

    /**
     * Gson reads and writes this array under the JSON key "default" rather than under the field
     * name, so the payload must use that key for the bytes to land here.
     */
    @SerializedName("default")
    private byte result[];

    public ResponseForImage(String code, String msg, byte[] result) {
        this.error_code = code;
        this.msg = msg;
        this.result = result;
    }

    /**
     * Delegates to the three-argument constructor with nulls, so every getter returns null until a
     * setter or Gson fills the field.
     */
    public ResponseForImage() {
        this(null, null, null);
    }


    public String getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }


    public byte[] getResult() {
        return result;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }
}
