package me.caldavio;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b002d;
        public static final int activity_vertical_margin=0x7f0b006b;
    }
    public static final class drawable {
        public static final int caldavio_boxshadow=0x7f02031f;
        public static final int caldavio_button_rate=0x7f020320;
        public static final int caldavio_ic_action_about=0x7f020321;
        public static final int caldavio_ico=0x7f020322;
        public static final int caldavio_msg_in=0x7f020323;
        public static final int caldavio_msg_in_selected=0x7f020324;
        public static final int caldavio_msg_out=0x7f020325;
        public static final int caldavio_send=0x7f020326;
        public static final int caldavio_send_disabled=0x7f020327;
        public static final int caldavio_usr_blue=0x7f020328;
    }
    public static final class id {
        public static final int back=0x7f100247;
        public static final int editText=0x7f1001b6;
        public static final int fakeView=0x7f100244;
        public static final int frameLayout=0x7f1001d3;
        public static final int icon=0x7f1000a4;
        public static final int linearLayout=0x7f1001b4;
        public static final int list_empty_view_text1=0x7f1001fe;
        public static final int list_empty_view_text2=0x7f1001ff;
        public static final int login_dialog=0x7f1001d5;
        public static final int messages_frg=0x7f1001b3;
        public static final int msg=0x7f1001d0;
        public static final int msgOut=0x7f100230;
        public static final int presentation_ok_button=0x7f100241;
        public static final int presentation_text=0x7f1001d6;
        public static final int ratingBar=0x7f10024a;
        public static final int relativeLayoutMsgOut=0x7f1001d2;
        public static final int retry_no=0x7f1001d7;
        public static final int retry_yes=0x7f1001d8;
        public static final int send=0x7f1001b7;
        public static final int status=0x7f100231;
        public static final int caldavio_action_info=0x7f100274;
        public static final int caldavio_chat=0x7f1000ec;
        public static final int caldavio_goto_advice=0x7f100245;
        public static final int caldavio_goto_store=0x7f100246;
        public static final int caldavio_rate_body=0x7f100243;
        public static final int caldavio_rate_header=0x7f100242;
        public static final int caldavio_stars_body=0x7f100249;
        public static final int caldavio_stars_header=0x7f100248;
        public static final int caldavio_stars_later=0x7f10024b;
        public static final int caldavio_status=0x7f1001b5;
        public static final int time=0x7f1001d4;
    }
    public static final class layout {
        public static final int activity_caldavio=0x7f040026;
        public static final int fragment_caldavio=0x7f040058;
        public static final int incoming_message=0x7f04005f;
        public static final int internet_offline=0x7f040060;
        public static final int messages_fragment=0x7f040076;
        public static final int outgoing_message=0x7f04008f;
        public static final int caldavio_presentation=0x7f04009d;
        public static final int caldavio_rate=0x7f04009e;
        public static final int caldavio_stars=0x7f04009f;
    }
    public static final class menu {
        public static final int menu_caldavio=0x7f120000;
    }
    public static final class raw {
        public static final int caldavio_keystore=0x7f080006;
    }
    public static final class string {
        public static final int app_name=0x7f0a0022;
        public static final int empty_msg_frg=0x7f0a0184;
        public static final int hello_blank_fragment=0x7f0a018f;
        public static final int caldavio_action_info=0x7f0a019e;
        public static final int caldavio_send_btn=0x7f0a01a0;
        public static final int title_activity_caldavio=0x7f0a01a1;
        public static final int CaldavioTopLabelConnected = 0x7f0a016e;
        public static final int CaldavioTopLabelConnecting = 0x7f0a016f;
        public static final int CaldavioTopLabelDisconnected = 0x7f0a0170;
        public static final int CaldavioTopLabelUpdating = 0x7f0a0171;
    }
    public static final class style {
        public static final int CaldavioTheme = 0x7f0c00f2;
    }
}
