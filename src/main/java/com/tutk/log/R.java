package com.tutk.log;

/**
 * 类描述：自动生成不用改动
 */
public final class R {
}
