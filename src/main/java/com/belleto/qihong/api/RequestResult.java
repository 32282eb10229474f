/*
 * Holds a single-object response: message, return code and one typed content value.
 */
package com.belleto.qihong.api;

import java.io.Serializable;

public class RequestResult<T> implements Serializable {
    public String msg;
    /**
     * 请求返回码
     */
    public int code;


    public T content;
}
