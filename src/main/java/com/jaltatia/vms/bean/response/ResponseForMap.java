/*
 * Reply holding a message code, a message text and a string-keyed map result, set through the
 * constructor or the setters. toString joins all three for logging, and a no-argument instance
 * starts with every field null.
 */
package com.jaltatia.vms.bean.response;

import java.io.Serializable;
import java.util.Map;

/**
 * 返回值为Map的response消息。param[error_code:消息码;msg:消息内容 result：消息返回的map数据]
 *
 * @Package: com.jaltatia.vms.bean.response
 */
public class ResponseForMap implements Serializable {

    private String error_code;
    private String msg;
    /**
     * Values are typed as Object, so readers must check or cast each entry by key.
     */
    private Map<String,Object> result;

    public ResponseForMap() {
        this(null, null, null);
    }


    public String getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }


    public Map<String, Object> getResult() {
        return result;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }

    /**
     * Prints msg under the label error_msg, and a null map appears as "null" because the parts are
     * joined by concatenation.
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
     * Keeps the map reference as passed, with no copy, so the instance and the caller share the
     * same map afterwards.
     */
    public ResponseForMap(String code, String msg, Map<String,Object> result) {
        this.error_code = code;
        this.msg = msg;
        this.result = result;
    }
}
