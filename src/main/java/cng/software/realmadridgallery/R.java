package cng.software.realmadridgallery;

public final class R {
    public static final class array {
        public static final int Category=0x7f070002;
        public static final int SearchKey=0x7f070003;
        public static final int period=0x7f070000;
        public static final int periodInt=0x7f070001;
        public static final int sensitivity=0x7f070004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f050000;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int add=0x7f020001;
        public static final int backward=0x7f020002;
        public static final int base=0x7f020003;
        public static final int cancel=0x7f020004;
        public static final int dark_dot=0x7f020005;
        public static final int delete=0x7f020006;
        public static final int dot=0x7f020007;
        public static final int email=0x7f020008;
        public static final int forward=0x7f020009;
        public static final int gallery=0x7f02000a;
        public static final int home=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int info=0x7f02000d;
        public static final int jump=0x7f02000e;
        public static final int modehd=0x7f02000f;
        public static final int modenonhd=0x7f020010;
        public static final int moreapp=0x7f020011;
        public static final int news=0x7f020012;
        public static final int no_image_available=0x7f020013;
        public static final int play=0x7f020014;
        public static final int redirect=0x7f020015;
        public static final int save=0x7f020016;
        public static final int save_pressed=0x7f020017;
        public static final int search=0x7f020018;
        public static final int settings=0x7f020019;
        public static final int setwallpaper=0x7f02001a;
        public static final int share_external=0x7f02001b;
        public static final int share_internal=0x7f02001c;
        public static final int sync_logo=0x7f02001d;
        public static final int tab_bg_selected=0x7f02001e;
        public static final int tab_bg_selector=0x7f02001f;
        public static final int tab_bg_unselected=0x7f020020;
        public static final int tab_divider=0x7f020021;
        public static final int tab_text_selector=0x7f020022;
        public static final int unavailable=0x7f020023;
        public static final int wallpaper=0x7f020024;
        public static final int white_dot=0x7f020025;
    }
    public static final class id {
        public static final int ad=0x7f0a0005;
        public static final int buttonJump=0x7f0a002f;
        public static final int buttonSave=0x7f0a0030;
        public static final int buttonShare=0x7f0a0029;
        public static final int buttonStartService=0x7f0a000f;
        public static final int buttonStopService=0x7f0a0010;
        public static final int checkBoxShake=0x7f0a000d;
        public static final int content=0x7f0a001e;
        public static final int editTextKey=0x7f0a0004;
        public static final int editTextName=0x7f0a0002;
        public static final int image=0x7f0a0009;
        public static final int imageButton1=0x7f0a0028;
        public static final int imageButton2=0x7f0a002b;
        public static final int imageButtonExit=0x7f0a002a;
        public static final int imageButtonGallery=0x7f0a0026;
        public static final int imageButtonMode=0x7f0a0024;
        public static final int imageButtonMoreapp=0x7f0a0027;
        public static final int imageButtonWallpaper=0x7f0a0025;
        public static final int imageView1=0x7f0a0019;
        public static final int layoutView=0x7f0a0022;
        public static final int linearLayout0=0x7f0a000b;
        public static final int linearLayout1=0x7f0a0000;
        public static final int linearLayout2=0x7f0a0014;
        public static final int linearLayout3=0x7f0a0015;
        public static final int linearLayout4=0x7f0a0016;
        public static final int linearLayout5=0x7f0a0017;
        public static final int listViewCategory=0x7f0a0023;
        public static final int location=0x7f0a001c;
        public static final int menu_search=0x7f0a0031;
        public static final int menu_share=0x7f0a0032;
        public static final int meta=0x7f0a000a;
        public static final int progress=0x7f0a0018;
        public static final int progress1=0x7f0a002e;
        public static final int progressBar1=0x7f0a0020;
        public static final int publishedDate=0x7f0a001d;
        public static final int publisher=0x7f0a001b;
        public static final int seekBarShakeTh=0x7f0a000e;
        public static final int spinnerPeriod=0x7f0a000c;
        public static final int tabgrid=0x7f0a0011;
        public static final int tabhost=0x7f0a0012;
        public static final int tabsLayout=0x7f0a002c;
        public static final int tabsText=0x7f0a002d;
        public static final int textView1=0x7f0a0001;
        public static final int textView2=0x7f0a0003;
        public static final int textView3=0x7f0a0006;
        public static final int textView4=0x7f0a0007;
        public static final int textView5=0x7f0a0008;
        public static final int title=0x7f0a001a;
        public static final int viewpagerLayout=0x7f0a0013;
        public static final int visibleUrl=0x7f0a001f;
        public static final int webView1=0x7f0a0021;
    }
    public static final class layout {
        public static final int add_rss_dialog=0x7f030000;
        public static final int add_search_dialog=0x7f030001;
        public static final int admob_preference=0x7f030002;
        public static final int alert_dialog_text_entry=0x7f030003;
        public static final int category=0x7f030004;
        public static final int config=0x7f030005;
        public static final int gallery_google_page=0x7f030006;
        public static final int gallery_image_page=0x7f030007;
        public static final int gallery_item_image=0x7f030008;
        public static final int gallery_item_news=0x7f030009;
        public static final int gallery_item_video=0x7f03000a;
        public static final int gallery_item_web=0x7f03000b;
        public static final int gallery_news_page=0x7f03000c;
        public static final int gallery_page=0x7f03000d;
        public static final int gallery_page_image=0x7f03000e;
        public static final int gallery_page_news=0x7f03000f;
        public static final int gallery_page_video=0x7f030010;
        public static final int gallery_page_web=0x7f030011;
        public static final int highlight_page=0x7f030012;
        public static final int item=0x7f030013;
        public static final int main=0x7f030014;
        public static final int news=0x7f030015;
        public static final int start=0x7f030016;
        public static final int tabs_bg=0x7f030017;
        public static final int view_pager=0x7f030018;
        public static final int view_pager_start=0x7f030019;
        public static final int webimageshow=0x7f03001a;
    }
    public static final class menu {
        public static final int actionbar_menu=0x7f090000;
    }
    public static final class string {
        public static final int BING_APP_ID=0x7f06001a;
        public static final int KEYBASE=0x7f060019;
        public static final int admob_id=0x7f060018;
        public static final int alert=0x7f060013;
        public static final int alert_title=0x7f060012;
        public static final int app_name=0x7f060001;
        public static final int browse=0x7f060005;
        public static final int hello=0x7f060000;
        public static final int info1=0x7f06000b;
        public static final int info2=0x7f06000c;
        public static final int info3=0x7f06000d;
        public static final int info4=0x7f06000e;
        public static final int info5=0x7f060011;
        public static final int info_title=0x7f06000a;
        public static final int period=0x7f060009;
        public static final int savesdcard=0x7f060003;
        public static final int savewallpaper=0x7f060002;
        public static final int saving=0x7f060004;
        public static final int sensivity=0x7f060008;
        public static final int shake=0x7f060007;
        public static final int showJson=0x7f06000f;
        public static final int stay=0x7f060006;
        public static final int str13=0x7f060010;
        public static final int termofuse=0x7f060015;
        public static final int tos=0x7f060014;
        public static final int view1=0x7f060016;
        public static final int view2=0x7f060017;
    }
    public static final class style {
        public static final int AnimationFade=0x7f080005;
        public static final int ItemContentColor=0x7f080003;
        public static final int ItemLinkColor=0x7f080004;
        public static final int ItemPubDateColor=0x7f080002;
        public static final int ItemTitleColor=0x7f080001;
        public static final int Theme=0x7f080000;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
