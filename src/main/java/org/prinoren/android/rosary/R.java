package org.prinoren.android.rosary;

public final class R {
    private R() {}
    public static final class array {
        private array() {}
        public static int mysteries=0x7f030000;
    }
    public static final class color {
        private color() {}
        public static int black=0x7f060021;
        public static int purple_200=0x7f0602d8;
        public static int purple_500=0x7f0602d9;
        public static int purple_700=0x7f0602da;
        public static int teal_200=0x7f0602e7;
        public static int teal_700=0x7f0602e8;
        public static int white=0x7f0602eb;
    }
    public static final class drawable {
        private drawable() {}
        public static int appicon=0x7f080078;
        public static int ic_launcher=0x7f08008c;
        public static int ic_launcher_background=0x7f08008d;
        public static int ic_launcher_foreground=0x7f08008e;
        public static int ic_media_pause=0x7f080092;
        public static int ic_media_play=0x7f080093;
        public static int ic_menu_help=0x7f080094;
        public static int ic_menu_info_details=0x7f080095;
        public static int ic_stat_notify_running=0x7f08009b;
        public static int myst_glorious1=0x7f0800d7;
        public static int myst_glorious2=0x7f0800d8;
        public static int myst_glorious3=0x7f0800d9;
        public static int myst_glorious4=0x7f0800da;
        public static int myst_glorious5=0x7f0800db;
        public static int myst_joyful1=0x7f0800dc;
        public static int myst_joyful2=0x7f0800dd;
        public static int myst_joyful3=0x7f0800de;
        public static int myst_joyful4=0x7f0800df;
        public static int myst_joyful5=0x7f0800e0;
        public static int myst_luminous1=0x7f0800e1;
        public static int myst_luminous2=0x7f0800e2;
        public static int myst_luminous3=0x7f0800e3;
        public static int myst_luminous4=0x7f0800e4;
        public static int myst_luminous5=0x7f0800e5;
        public static int myst_sorrowful1=0x7f0800e6;
        public static int myst_sorrowful2=0x7f0800e7;
        public static int myst_sorrowful3=0x7f0800e8;
        public static int myst_sorrowful4=0x7f0800e9;
        public static int myst_sorrowful5=0x7f0800ea;
        public static int x_ic_launcher=0x7f0800fb;
    }
    public static final class id {
        private id() {}
        public static int imageButtonNext=0x7f0900c0;
        public static int imageButtonPlayPause=0x7f0900c1;
        public static int imageButtonPrev=0x7f0900c2;
        public static int infoButton=0x7f0900c5;
        public static int linearLayout1=0x7f0900d4;
        public static int linearLayout10=0x7f0900d5;
        public static int linearLayout11=0x7f0900d6;
        public static int linearLayout2=0x7f0900d7;
        public static int linearLayout3=0x7f0900d8;
        public static int linearLayout4=0x7f0900d9;
        public static int linearLayout5=0x7f0900da;
        public static int linearLayout6=0x7f0900db;
        public static int linearLayout7=0x7f0900dc;
        public static int linearLayout8=0x7f0900dd;
        public static int linearLayout9=0x7f0900de;
        public static int linearLayoutMain=0x7f0900df;
        public static int seekBar1=0x7f09016d;
        public static int spinnerMysteries=0x7f09017e;
        public static int textViewAbout=0x7f0901a7;
        public static int textViewM1=0x7f0901a8;
        public static int textViewM2=0x7f0901a9;
        public static int textViewM3=0x7f0901aa;
        public static int textViewM4=0x7f0901ab;
        public static int textViewM5=0x7f0901ac;
        public static int textViewMysterySelected=0x7f0901ad;
        public static int textViewRemainingTime=0x7f0901ae;
        public static int textViewTotalTime=0x7f0901af;
    }
    public static final class layout {
        private layout() {}
        public static int info=0x7f0c002c;
        public static int main=0x7f0c0032;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f0e0000;
        public static int ic_launcher_foreground=0x7f0e0001;
        public static int ic_launcher_round=0x7f0e0002;
    }
    public static final class raw {
        private raw() {}
        public static int appicon=0x7f100000;
        public static int g64=0x7f100001;
        public static int j64=0x7f100002;
        public static int l64=0x7f100003;
        public static int s64=0x7f100004;
    }
    public static final class string {
        private string() {}
        public static int abEndYesNo=0x7f110000;
        public static int app_name=0x7f11001d;
        public static int credits=0x7f110029;
        public static int exitAppMessage=0x7f11002c;
        public static int gloriousMysteries=0x7f110030;
        public static int joyfulMysteries=0x7f110034;
        public static int luminousMysteries=0x7f110035;
        public static int play=0x7f11009f;
        public static int remainingTime=0x7f1100a0;
        public static int sorrowfulMysteries=0x7f1100a7;
        public static int stop=0x7f1100a9;
        public static int textAbout=0x7f1100aa;
        public static int titleGlorious=0x7f1100ab;
        public static int titleJoyful=0x7f1100ac;
        public static int titleLuminous=0x7f1100ad;
        public static int titleSorrowful=0x7f1100ae;
    }
    public static final class style {
        private style() {}
        public static int Theme_ScripturalRosary=0x7f120271;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules=0x7f140000;
        public static int data_extraction_rules=0x7f140001;
    }
}
