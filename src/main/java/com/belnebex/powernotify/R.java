package com.belnebex.powernotify;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int pref_enable_notification_smry_off=0x7f040003;
        public static final int pref_enable_notification_smry_on=0x7f040002;
        public static final int pref_enable_notification_title=0x7f040001;
        public static final int pref_power_connected_ac_sound_smry=0x7f040005;
        public static final int pref_power_connected_ac_sound_title=0x7f040004;
        public static final int pref_power_connected_usb_sound_smry=0x7f040007;
        public static final int pref_power_connected_usb_sound_title=0x7f040006;
        public static final int pref_power_disconnected_sound_smry=0x7f040009;
        public static final int pref_power_disconnected_sound_title=0x7f040008;
    }
    public static final class xml {
        public static final int preference=0x7f030000;
    }
}
