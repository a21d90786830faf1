/*
 * Reply carrying a message code, a message text and a single untyped result, plus a separate list
 * of failed items. The constructors set only the first three fields; failList is filled solely
 * through its setter.
 */
package com.jaltatia.vms.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * 返回值返回 Object 的 reponse消息。
 * param[error_code:消息码;msg:消息内容 result：消息返回的Object数据]
 *
 * @Package: com.jaltatia.vms.bean.response
 */
public class ResponseForObj implements Serializable {

    private String error_code;
    private String msg;
    private Object result;
    /**
     * Not touched by either constructor, so it stays null until setFailList is called.
     */
    private List<Object> failList;


    /**
     * Chains to the three-argument constructor with nulls; failList is null as well, since no
     * constructor assigns it.
     */
    public ResponseForObj() {
        this(null, null, null);
    }


    public String getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }


    public Object getResult() {
        return result;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public List<Object> getFailList() {
        return failList;
    }

    /**
     * Stores the given list reference as is; passing null clears it.
     */
    public void setFailList(List<Object> failDevs) {
        this.failList = failDevs;
    }

    public ResponseForObj(String error_code, String msg, Object result) {
        this.error_code = error_code;
        this.msg = msg;
        this.result = result;
    }
}
