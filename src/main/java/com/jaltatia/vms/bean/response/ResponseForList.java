/*
 * Reply holding a message code, a message text and a list result, filled either through the
 * three-argument constructor or field by field through the setters. An instance built with the
 * no-argument constructor holds null in every field.
 */
package com.jaltatia.vms.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 返回值为List的response消息。param[error_code:消息码;msg:消息内容 result：消息返回的list数据]
 */
public class ResponseForList implements Serializable {

    private String error_code;
    private String msg;
    /**
     * Elements are typed as Object, so callers must cast each entry to the type they expect.
     */
    private List<Object> result;

    public ResponseForList() {
        this(null, null, null);
    }

    public String getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Object> getResult() {
        return result;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<Object> result) {
        this.result = result;
    }

    /**
     * The text is built by plain concatenation, so null fields print as "null" and the list prints
     * through its own toString.
     */
    @Override
    public String toString() {
        return "ResponseForMap{" +
                "error_code='" + error_code + '\'' +
                ", error_msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }

    /**
     * Stores the list reference it is given without copying it, so later changes the caller makes
     * to that list show through getResult.
     */
    public ResponseForList(String code, String msg, List<Object> result) {
        this.error_code = code;
        this.msg = msg;
        this.result = result;
    }
}
