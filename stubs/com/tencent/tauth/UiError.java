// Stand-in for the QQ connect SDK: the error of a QQ request; this stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
