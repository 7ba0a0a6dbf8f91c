package com.dorrinex;

public final class R {
  private R() {}

  public static final class array {
    public static final int com_google_android_gms_fonts_certs=0x7f030000;

    public static final int com_google_android_gms_fonts_certs_dev=0x7f030001;

    public static final int com_google_android_gms_fonts_certs_prod=0x7f030002;

    public static final int preloaded_fonts=0x7f030003;

    private array() {}
  }

  public static final class color {
    public static final int black=0x7f060021;

    public static final int ic_launcher_background=0x7f06005e;

    public static final int purple_200=0x7f0602f4;

    public static final int purple_500=0x7f0602f5;

    public static final int purple_700=0x7f0602f6;

    public static final int teal_200=0x7f060303;

    public static final int teal_700=0x7f060304;

    public static final int white=0x7f060307;

    private color() {}
  }

  public static final class drawable {
    public static final int back_design=0x7f080079;

    public static final int back_design_oppacity_white_box_top_crn=0x7f08007a;

    public static final int bhim=0x7f08007b;

    public static final int icon=0x7f080099;

    public static final int notification_icon=0x7f0800dc;

    public static final int pay_suc=0x7f0800e2;

    public static final int scan=0x7f0800e3;

    public static final int scanner=0x7f0800e4;

    private drawable() {}
  }

  public static final class font {
    public static final int allerta=0x7f090000;

    public static final int average_sans=0x7f090001;

    public static final int paytone_one=0x7f090002;

    public static final int poppins_medium=0x7f090003;

    private font() {}
  }

  public static final class id {
    public static final int amount=0x7f0a004c;

    public static final int end=0x7f0a00b1;

    public static final int englishRadioButton=0x7f0a00b3;

    public static final int gifImageView=0x7f0a00cc;

    public static final int imageView=0x7f0a00e0;

    public static final int imageView2=0x7f0a00e1;

    public static final int languageRadioGroup=0x7f0a00ed;

    public static final int loading=0x7f0a00f7;

    public static final int paid_txt=0x7f0a015b;

    public static final int pay=0x7f0a0164;

    public static final int payment_notify_txt=0x7f0a0165;

    public static final int relativeLayout=0x7f0a0171;

    public static final int scan_demo_img=0x7f0a017e;

    public static final int scan_to_active_txt=0x7f0a017f;

    public static final int scanner_view=0x7f0a0180;

    public static final int scanner_view_img=0x7f0a0181;

    public static final int splash=0x7f0a01a6;

    public static final int start=0x7f0a01b1;

    public static final int startser=0x7f0a01b5;

    public static final int stopser=0x7f0a01b9;

    public static final int swipe_lyt=0x7f0a01be;

    public static final int tamilRadioButton=0x7f0a01cd;

    public static final int testPayment=0x7f0a01ce;

    private id() {}
  }

  public static final class layout {
    public static final int active_box=0x7f0d001c;

    public static final int activity_main=0x7f0d001d;

    public static final int activity_splash=0x7f0d001e;

    public static final int activity_test_payment=0x7f0d001f;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f0f0000;

    public static final int ic_launcher_foreground=0x7f0f0001;

    public static final int ic_launcher_round=0x7f0f0002;

    private mipmap() {}
  }

  public static final class raw {
    public static final int pay_tone=0x7f110000;

    private raw() {}
  }

  public static final class string {
    public static final int app_name=0x7f12001c;

    public static final int hoster=0x7f12002e;

    private string() {}
  }

  public static final class style {
    public static final int Theme_PaymentNotify=0x7f130271;

    private style() {}
  }

  public static final class xml {
    public static final int active_box_scene=0x7f150000;

    public static final int backup_rules=0x7f150001;

    public static final int data_extraction_rules=0x7f150002;

    public static final int network_security_config=0x7f150003;

    private xml() {}
  }
}
