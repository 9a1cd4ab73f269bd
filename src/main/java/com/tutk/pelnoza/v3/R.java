package com.tutk.pelnoza.v3;

public final class R {


    public static final class id{
        public static final int layout_loading = 2131362200;
    }

    public static final class layout{
        public static final int activity_login = 2131558444;
    }

}
