/*
 * Holds one page of a list response: return code and message, page number, page size, total count
 * across pages, and this page's items.
 */
package com.belleto.qihong.api;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestListResult<T> implements Serializable{
    /**
     * 请求返回码
     */
    public int code;
    public String msg;

    /**
     * 当前页
     */
    public int page;


    /**
     * 每页数量
     */
    public int pagesize;
    /**
     * 总数
     */
    public int totalcount;

    public ArrayList<T> content;
}
