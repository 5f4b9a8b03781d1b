package com.google.android.gms.tagmanager.impl;

public final class R {

    public static final class string {
        public static final int tagmanager_preview_dialog_button = 2131821072;
        public static final int tagmanager_preview_dialog_message = 2131821073;
        public static final int tagmanager_preview_dialog_title = 2131821074;

        private string() {
        }
    }

    private R() {
    }
}
