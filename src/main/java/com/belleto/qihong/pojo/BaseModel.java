/*
 * Serializable base class; every subclass inherits its msg, result and id fields.
 */
package com.belleto.qihong.pojo;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public String msg;
	public String result;
	public int id;
}
