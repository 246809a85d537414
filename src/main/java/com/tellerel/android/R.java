package com.tellerel.android;

public final class R {

    private R() {
        // 防止实例化
    }

    public static final class style {

        private style() {
            // 防止实例化
        }

        /**
         * 应用程序主题样式
         */
        public static int Theme_Tellerel = 2131558671;
    }
}
