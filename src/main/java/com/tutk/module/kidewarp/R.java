package com.tutk.module.kidewarp;

/**
 * 类描述：自动生成不变
 */
public final class R {
}
