package com.tutk.kalaymodule.error;

public final class R {}
