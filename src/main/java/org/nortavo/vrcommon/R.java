package org.nortavo.vrcommon;

public final class R {
    public static final class style {
        public static final int AboutTheme=2131689472;
        public static final int ImmersiveActionBarStyle=2131689634;
        public static final int ImmersiveTheme=2131689635;
        public static final int SettingsTheme=2131689663;
    }
    public static final class string {
        public static final int about_title=2131623975;
        public static final int about_value=2131623976;
        public static final int action_about=2131623977;
        public static final int action_settings=2131623978;
        public static final int app_name=2131623979;
        public static final int btn_google_play=2131623980;
        public static final int category_vr=2131623984;
        public static final int full_version=2131623986;
        public static final int select_wallpaper=2131623992;
        public static final int setting_fisheye=2131623999;
        public static final int setting_fisheye_description=2131624000;
        public static final int setting_fisheye_quality=2131624001;
        public static final int setting_fisheye_quality_description=2131624002;
        public static final int setting_headtrack_mode=2131624003;
        public static final int setting_headtrack_mode_description=2131624004;
        public static final int setting_share=2131624013;
        public static final int setting_share_description=2131624014;
        public static final int setting_sound=2131624015;
        public static final int setting_sound_description=2131624016;
        public static final int share_subject=2131624019;
        public static final int share_text=2131624020;
        public static final int site_url=2131624021;
        public static final int web_site=2131624024;
    }
    public static final class menu {
        public static final int stereo_view=2131427328;
    }
    public static final class layout {
        public static final int about=2131361820;
        public static final int activity_stereo_view=2131361821;
        public static final int main=2131361822;
    }
    public static final class id {
        public static final int about_content=2131230726;
        public static final int action_about=2131230727;
        public static final int action_settings=2131230744;
        public static final int btnFullVersion=2131230756;
        public static final int btnWebSite=2131230757;
        public static final int fullscreen_content=2131230782;
        public static final int fullscreen_content_controls=2131230783;
        public static final int imgFacebook=2131230791;
        public static final int imgPlus=2131230792;
        public static final int imgTwitter=2131230793;
        public static final int layoutTop=2131230796;
        public static final int placeholder_button=2131230812;
    }
    public static final class drawable {
        public static final int facebook=2131165268;
        public static final int googleplus=2131165269;
        public static final int ic_action_about=2131165270;
        public static final int ic_action_settings=2131165271;
        public static final int ic_vr_fisheye=2131165287;
        public static final int ic_vr_fisheyequality=2131165288;
        public static final int ic_vr_head=2131165289;
        public static final int ic_vr_sound=2131165290;
        public static final int icon=2131165292;
        public static final int twitter=2131165307;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131099723;
        public static final int activity_vertical_margin=2131099724;
    }
    public static final class color {
        public static final int fullscreen_control_overlay_color=2131034158;
    }
    public static final class array {
        public static final int fisheye_quality_names=2130837506;
        public static final int fisheye_quality_values=2130837507;
        public static final int headtrack_mode_names=2130837508;
        public static final int headtrack_mode_values=2130837509;
    }
}
