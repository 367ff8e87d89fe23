package com.brinonex.puzzle.seasons;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int hide=0x7f040000;
        public static final int show=0x7f040001;
        public static final int zoom_in=0x7f040002;
        public static final int zoom_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int adv1=0x7f020000;
        public static final int adv2=0x7f020001;
        public static final int adv3=0x7f020002;
        public static final int adv4=0x7f020003;
        public static final int adv5=0x7f020004;
        public static final int adv6=0x7f020005;
        public static final int adv_empty=0x7f020006;
        public static final int bg_adv=0x7f020007;
        public static final int bg_adv2=0x7f020008;
        public static final int bg_button=0x7f020009;
        public static final int category_1=0x7f02000a;
        public static final int category_2=0x7f02000b;
        public static final int category_3=0x7f02000c;
        public static final int category_4=0x7f02000d;
        public static final int category_gallery=0x7f02000e;
        public static final int category_gallery_off=0x7f02000f;
        public static final int category_photo=0x7f020010;
        public static final int category_photo_off=0x7f020011;
        public static final int dot=0x7f020012;
        public static final int dot_selected=0x7f020013;
        public static final int google_play=0x7f020014;
        public static final int ic_adv=0x7f020015;
        public static final int ic_adv_big=0x7f020016;
        public static final int ic_back=0x7f020017;
        public static final int ic_close=0x7f020018;
        public static final int ic_easy=0x7f020019;
        public static final int ic_easy_off=0x7f02001a;
        public static final int ic_hard=0x7f02001b;
        public static final int ic_hard_off=0x7f02001c;
        public static final int ic_hint=0x7f02001d;
        public static final int ic_launcher=0x7f02001e;
        public static final int ic_medium=0x7f02001f;
        public static final int ic_medium_off=0x7f020020;
        public static final int ic_music_off=0x7f020021;
        public static final int ic_music_on=0x7f020022;
        public static final int ic_share=0x7f020023;
        public static final int ic_sound_off=0x7f020024;
        public static final int ic_sound_on=0x7f020025;
        public static final int ic_very_hard=0x7f020026;
        public static final int ic_very_hard_off=0x7f020027;
        public static final int ic_vote=0x7f020028;
        public static final int ic_vote_big=0x7f020029;
    }
    public static final class id {
        public static final int advText1=0x7f08002b;
        public static final int bg=0x7f080004;
        public static final int btnAdv=0x7f080012;
        public static final int btnBack=0x7f080000;
        public static final int btnClose=0x7f080010;
        public static final int btnEasy=0x7f080014;
        public static final int btnHard=0x7f080016;
        public static final int btnHint=0x7f080008;
        public static final int btnLater=0x7f080028;
        public static final int btnMedium=0x7f080015;
        public static final int btnMusic=0x7f080006;
        public static final int btnNo=0x7f080029;
        public static final int btnRate=0x7f080027;
        public static final int btnShare=0x7f080011;
        public static final int btnSound=0x7f080007;
        public static final int btnUnlock=0x7f080003;
        public static final int btnVeryHard=0x7f080018;
        public static final int btnVote=0x7f080009;
        public static final int codeart=0x7f080019;
        public static final int fragmentContainer=0x7f080026;
        public static final int gameView=0x7f08000a;
        public static final int hintImage=0x7f08000e;
        public static final int image=0x7f08001c;
        public static final int info=0x7f080002;
        public static final int layout1=0x7f08001a;
        public static final int layout2=0x7f08001b;
        public static final int layoutAdv1=0x7f080020;
        public static final int layoutAdv2=0x7f080021;
        public static final int layoutAdv3=0x7f080023;
        public static final int layoutAdv4=0x7f08001f;
        public static final int layoutAdv5=0x7f080022;
        public static final int layoutAdv6=0x7f080024;
        public static final int layoutComplexity=0x7f080013;
        public static final int layoutContent=0x7f08002a;
        public static final int layoutDots=0x7f080017;
        public static final int layoutHint=0x7f08000d;
        public static final int layoutIcons=0x7f080005;
        public static final int layoutPuzzles=0x7f08000c;
        public static final int layoutRow=0x7f080025;
        public static final int layoutRowBottom=0x7f08001e;
        public static final int layoutRowTop=0x7f08001d;
        public static final int pager=0x7f08000f;
        public static final int progress=0x7f080001;
        public static final int scroll=0x7f08000b;
    }
    public static final class layout {
        public static final int buy=0x7f030000;
        public static final int game=0x7f030001;
        public static final int game_type=0x7f030002;
        public static final int item_category=0x7f030003;
        public static final int item_dot=0x7f030004;
        public static final int item_image=0x7f030005;
        public static final int item_page=0x7f030006;
        public static final int item_page_adv=0x7f030007;
        public static final int item_page_category=0x7f030008;
        public static final int item_puzzle_selector=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int rate=0x7f03000b;
        public static final int select=0x7f03000c;
        public static final int update=0x7f03000d;
        public static final int vote=0x7f03000e;
    }
    public static final class raw {
        public static final int click1=0x7f050000;
        public static final int click2=0x7f050001;
        public static final int drop=0x7f050002;
        public static final int finish=0x7f050003;
        public static final int restore=0x7f050004;
        public static final int wrong=0x7f050005;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int btn_ok=0x7f060018;
        public static final int btn_unlock=0x7f060017;
        public static final int codeart=0x7f060005;
        public static final int google=0x7f060001;
        public static final int inapp_error=0x7f060007;
        public static final int inapp_purchase_error=0x7f06000a;
        public static final int inapp_purchase_successful=0x7f060009;
        public static final int inapp_restored=0x7f060008;
        public static final int inapp_unlock=0x7f060006;
        public static final int more_games_castles=0x7f06001a;
        public static final int more_games_cats=0x7f06001c;
        public static final int more_games_dogs=0x7f06001d;
        public static final int more_games_kids=0x7f060019;
        public static final int more_games_nature=0x7f06001b;
        public static final int more_games_olemido=0x7f06001e;
        public static final int rate_later=0x7f060011;
        public static final int rate_no=0x7f060010;
        public static final int rate_text=0x7f06000e;
        public static final int rate_yes=0x7f06000f;
        public static final int share=0x7f060004;
        public static final int update=0x7f060012;
        public static final int update_text1=0x7f060013;
        public static final int update_text2=0x7f060014;
        public static final int update_text3=0x7f060015;
        public static final int update_text4=0x7f060016;
        public static final int vote=0x7f060003;
        public static final int vote_error=0x7f06000b;
        public static final int vote_ok=0x7f06000c;
        public static final int vote_text=0x7f06000d;
        public static final int www=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int Theme_Transparent=0x7f070002;
    }
}
