package com.evverex.she.carte;

public final class R {
    public static final class drawable {
        public static final int button_gradient=0x7f020000;
        public static final int button_whitebox=0x7f020001;
        public static final int close=0x7f020002;
        public static final int f_logo=0x7f020003;
        public static final int facebook_icon=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int setting_button=0x7f020006;
    }
    public static final class id {
        public static final int layout=0x7f060001;
        public static final int layout2=0x7f060002;
        public static final int layout3=0x7f060003;
        public static final int list_header_title=0x7f060000;
        public static final int mainlayout=0x7f060005;
        public static final int mapview=0x7f060006;
        public static final int message=0x7f060004;
    }
    public static final class layout {
        public static final int list_item=0x7f030000;
        public static final int list_separator=0x7f030001;
        public static final int main=0x7f030002;
        public static final int maps=0x7f030003;
    }
    public static final class string {
        public static final int SignIn=0x7f050007;
        public static final int SignOut=0x7f050008;
        public static final int WantExit=0x7f050001;
        public static final int appNotConnected=0x7f05000a;
        public static final int app_name=0x7f050000;
        public static final int cancel=0x7f050005;
        public static final int connected=0x7f05000d;
        public static final int date=0x7f050015;
        public static final int dontask=0x7f050011;
        public static final int letter=0x7f050014;
        public static final int loading=0x7f05000c;
        public static final int meryChristmas=0x7f050003;
        public static final int newLetterToSanta=0x7f050006;
        public static final int nonHaiAncoraScrittoLettere=0x7f050004;
        public static final int pleaseWait=0x7f05000b;
        public static final int problems=0x7f05000e;
        public static final int sendLetter=0x7f050009;
        public static final int signature=0x7f050013;
        public static final int startMessage=0x7f050010;
        public static final int success=0x7f05000f;
        public static final int tutorial=0x7f050016;
        public static final int vuoiRimuovereLaLettera=0x7f050012;
        public static final int writeLetterBeforeSend=0x7f050002;
    }
}
