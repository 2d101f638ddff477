package com.elvivia;

public final class R {
	public static final class array {
		public static final int explore_dialog_array = 0x7f050000;
	}
	public static final class attr {
        public static final int buttonBarStyle = 0x7f010000;
        public static final int buttonBarButtonStyle=0x7f010001;   
	}
	public static final class color {


		public static final int black_overlay=0x7f060000;


		public static final int background_white=0x7f060001;

		public static final int background_blue=0x7f060002;

		public static final int deep_grey=0x7f060003;

		public static final int light_grey=0x7f060004;

        public static final int cgrey=0x7f060005;
        public static final int cdark_grey=0x7f060006;
        public static final int cblue=0x7f060007;
        public static final int cred=0x7f060008;

		public static final int devider_color=0x7f060009;

		public static final int pink=0x7f06000a;

		public static final int lightpink=0x7f06000b;

		public static final int peachpuff=0x7f06000d;

		public static final int gold=0x7f06000e;

		public static final int ivory=0x7f06000f;

		public static final int lightyellow=0x7f060010;


		public static final int yellow=0x7f060011;


		public static final int snow=0x7f060012;


		public static final int floralwhite=0x7f060013;


		public static final int lemonchiffon=0x7f060014;


		public static final int cornsilk=0x7f060015;


		public static final int seaShell=0x7f060016;


		public static final int lavenderblush=0x7f060017;


		public static final int papayawhip=0x7f060018;


		public static final int blanchedalmond=0x7f060019;


		public static final int mistyrose=0x7f06001a;


		public static final int bisque=0x7f06001b;


		public static final int moccasin=0x7f06001c;


		public static final int navajowhite=0x7f06001d;


		public static final int orange=0x7f06001e;


		public static final int lightsalmon=0x7f06001f;


		public static final int darkorange=0x7f060020;


		public static final int coral=0x7f060021;


		public static final int hotpink=0x7f060022;


		public static final int tomato=0x7f060029;


		public static final int orangered=0x7f06002a;


		public static final int deeppink=0x7f06002b;


		public static final int fuchsia=0x7f06002c;


		public static final int magenta=0x7f06002d;


		public static final int red=0x7f06002e;


		public static final int oldlace=0x7f06002f;


		public static final int lightgoldenrodyellow=0x7f060030;


		public static final int linen=0x7f060031;


		public static final int antiquewhite=0x7f060032;


		public static final int salmon=0x7f060033;


		public static final int ghostwhite=0x7f060023;


		public static final int mintcream=0x7f060024;


		public static final int whitesmoke=0x7f060025;


		public static final int beige=0x7f060026;


		public static final int wheat=0x7f060027;


		public static final int sandybrown=0x7f060028;


		public static final int azure=0x7f060034;


		public static final int honeydew=0x7f060088;


		public static final int aliceblue=0x7f060089;


		public static final int khaki=0x7f06008a;


		public static final int lightcoral=0x7f06008b;


		public static final int palegoldenrod=0x7f06008c;


		public static final int violet=0x7f06008d;


		public static final int darksalmon=0x7f06008e;


		public static final int lightgreen=0x7f06008f;


		public static final int aquamarine=0x7f060059;


		public static final int chartreuse=0x7f06005a;


		public static final int lawngreen=0x7f06005b;


		public static final int mediumslateblue=0x7f06005c;


		public static final int lightskyblue=0x7f060095;


		public static final int skyblue=0x7f060053;


		public static final int gray=0x7f060054;


		public static final int olive=0x7f060056;


		public static final int purple=0x7f060057;


		public static final int maroon=0x7f060058;


		public static final int lime=0x7f06007c;


		public static final int teal=0x7f06005e;


		public static final int green=0x7f06005f;


		public static final int navy=0x7f060080;


		public static final int black=0x7f060081;


		public static final int darkslategray=0x7f060082;


		public static final int darkslategrey=0x7f060083;


		public static final int aqua=0x7f060079;


		public static final int cyan=0x7f06007a;


		public static final int springgreen=0x7f06007b;


		public static final int midnightblue=0x7f060078;


		public static final int dodgerblue=0x7f060087;


		public static final int lightseagreen=0x7f060086;


		public static final int forestgreen=0x7f060085;


		public static final int seagreen=0x7f060084;


		public static final int limegreen=0x7f060077;


		public static final int mediumseagreen=0x7f060076;


		public static final int turquoise=0x7f060075;


		public static final int royalblue=0x7f060074;


		public static final int steelblue=0x7f060073;


		public static final int darkslateblue=0x7f060072;


		public static final int mediumturquoise=0x7f060071;


		public static final int indigo=0x7f060070;


		public static final int darkolivegreen=0x7f06006f;


		public static final int cadetblue=0x7f06006e;


		public static final int cornflowerblue=0x7f06006d;


		public static final int mediumaquamarine=0x7f06006c;


		public static final int dimgray=0x7f06006a;


		public static final int dimgrey=0x7f06006b;


		public static final int slateblue=0x7f060069;


		public static final int olivedrab=0x7f060068;


		public static final int slategray=0x7f060066;


		public static final int slategrey=0x7f060067;


		public static final int lightslategray=0x7f060064;


		public static final int lightslategrey=0x7f060065;


		public static final int lightblue=0x7f06004a;


		public static final int darkred=0x7f060093;


		public static final int darkmagenta=0x7f060092;


		public static final int saddlebrown=0x7f060091;


		public static final int darkseagreen=0x7f060090;


		public static final int darkviolet=0x7f060051;


		public static final int palegreen=0x7f060050;


		public static final int darkorchid=0x7f06004f;


		public static final int sienna=0x7f06004e;


		public static final int brown=0x7f06004d;


		public static final int darkgray=0x7f06004b;


		public static final int greenyellow=0x7f060049;


		public static final int paleturquoise=0x7f060048;


		public static final int lightsteelblue=0x7f060047;


		public static final int powderblue=0x7f060046;


		public static final int firebrick=0x7f060045;


		public static final int darkgoldenrod=0x7f060044;


		public static final int rosybrown=0x7f060042;


		public static final int darkkhaki=0x7f060041;


		public static final int silver=0x7f060040;


		public static final int mediumvioletred=0x7f06003f;


		public static final int indianred=0x7f06003e;


		public static final int peru=0x7f06003d;


		public static final int chocolate=0x7f06003c;


		public static final int tan=0x7f06003b;


		public static final int lightgray=0x7f060039;


		public static final int goldenrod=0x7f060036;


		public static final int palevioletred=0x7f060035;


		public static final int deepskyblue=0x7f06007f;


		public static final int blue=0x7f060061;


		public static final int white=0x7f06000c;


		public static final int orchid=0x7f060037;


		public static final int thistle=0x7f060038;


		public static final int lightgrey=0x7f06003a;


		public static final int mediumorchid=0x7f060043;


		public static final int darkgrey=0x7f06004c;


		public static final int mediumpurple=0x7f060052;


		public static final int grey=0x7f060055;


		public static final int darkcyan=0x7f06005d;


		public static final int darkgreen=0x7f060060;


		public static final int mediumblue=0x7f060062;


		public static final int darkblue=0x7f060063;


		public static final int mediumspringgreen=0x7f06007d;


		public static final int darkturquoise=0x7f06007e;


		public static final int blueviolet=0x7f060094;


		public static final int lavender=0x7f060096;


		public static final int lightcyan=0x7f060097;


		public static final int burlywood=0x7f060098;


		public static final int crimson=0x7f060099;


		public static final int plum=0x7f06009a;


		public static final int gainsboro=0x7f06009b;
	}
	public static final class dimen {
		public static final int bt_padleft=0x7f070000;
		public static final int setlayout_margin=0x7f070001;
		public static final int setlayout_marginleft=0x7f070002;
		public static final int setlayout_marginright=0x7f070003;
		public static final int setlayout_margintop=0x7f070004;
		public static final int setlayout_marginbottom=0x7f070005;
		public static final int setlayout_width=0x7f070006;
		public static final int setlayout_height=0x7f070007;
		public static final int setting_item_padding=0x7f070008;
		public static final int setting_second_toppadding=0x7f070009;
		public static final int setting_second_rightpadding=0x7f07000a;
		public static final int setting_second_bottompadding=0x7f07000b;
		public static final int setting_second_layout_left_margin=0x7f07000c;
	}
	public static final class drawable {
		public static final int arrowspg=0x7f020000;
		public static final int backcarlinebut_open=0x7f020001;
		public static final int backcarlinebut_up=0x7f020002;
		public static final int bg=0x7f020003;
		public static final int brightness_adjust=0x7f020004;
		public static final int daochexianicon=0x7f020005;
		public static final int daochexianpressicon=0x7f020006;
		public static final int dialogbut=0x7f020007;
		public static final int drag=0x7f020008;
		public static final int edittext_bg=0x7f020009;
		public static final int explore_item_back=0x7f02000a;
		public static final int explore_item_delete_normal=0x7f02000b;
		public static final int explore_item_delete_pressed=0x7f02000c;
		public static final int explore_item_deletebt=0x7f02000d;
		public static final int explore_item_save_normal=0x7f02000e;
		public static final int explore_item_tag=0x7f02000f;
		public static final int explore_item_thumb_flag=0x7f020010;
		public static final int file_explore_normal=0x7f020011;
		public static final int flimirroron=0x7f020012;
		public static final int flipmirrorbut=0x7f020013;
		public static final int flipmirrordown_onpg=0x7f020014;
		public static final int flipmirrorup_onpg=0x7f020015;
		public static final int ic_launcher=0x7f020016;
		public static final int icon=0x7f020017;
		public static final int main_background=0x7f020018;
		public static final int navigationbar=0x7f020019;
		public static final int port_navigationbar=0x7f02001a;
		public static final int purchase=0x7f02001b;
		public static final int purchase_button=0x7f02001c;
		public static final int purchase_button_press=0x7f02001d;
		public static final int purchasebg=0x7f02001e;
		public static final int purchasebutbg=0x7f02001f;
		public static final int radio_checked=0x7f020020;
		public static final int radio_unchecked=0x7f020021;
		public static final int record_checked=0x7f020022;
		public static final int record_nochecked=0x7f020023;
		public static final int recordbt_selector=0x7f020024;
		public static final int resbg=0x7f020025;
		public static final int resolutinbut=0x7f020026;
		public static final int resolutinpg=0x7f020027;
		public static final int rightformini=0x7f020028;
		public static final int setbackcarlineoffpg=0x7f020029;
		public static final int setbutbg=0x7f02002a;
		public static final int setlayoutbg2=0x7f02002b;
		public static final int setlayoutbottom=0x7f02002c;
		public static final int setlayoutmain=0x7f02002d;
		public static final int setlayoutmid=0x7f02002e;
		public static final int setright=0x7f02002f;
		public static final int setting_arrow_bt=0x7f020030;
		public static final int setting_arrows_normal=0x7f020031;
		public static final int setting_arrows_pressed=0x7f020032;
		public static final int setting_gray_bg_9path=0x7f020033;
		public static final int setting_ly_bt=0x7f020034;
		public static final int setting_white_bg_9path=0x7f020035;
		public static final int settingicon=0x7f020036;
		public static final int settingpressicon=0x7f020037;
		public static final int takepic_normal=0x7f020038;
		public static final int unconnected_pic=0x7f020039;
		public static final int warnbg=0x7f02003a;
		public static final int warnstrbg=0x7f02003b;
		public static final int web_button=0x7f02003c;
		public static final int web_button_press=0x7f02003d;
		public static final int webbutbg=0x7f02003e;
		public static final int wifi=0x7f02003f;
		public static final int wifi_press=0x7f020040;
		public static final int wificonnected=0x7f020041;
		public static final int wifipg=0x7f020042;
		public static final int wrongformini=0x7f020043;
	}
	public static final class id {
		public static final int cameraListToolsBar=0x7f0b0006;
		public static final int camera_setBut=0x7f0b0007;
		public static final int wificonnect_control=0x7f0b0008;
		public static final int ifconnectImageView=0x7f0b0009;
		public static final int isconnectImageView=0x7f0b000a;
		public static final int iswificonnectTv=0x7f0b000b;
		public static final int wificonnectedBut=0x7f0b000c;
		public static final int purchaseBut=0x7f0b000d;
		public static final int cameralist_explore_bt=0x7f0b000e;
		public static final int cameraListAboutFragment=0x7f0b000f;
		public static final int surface_view_single=0x7f0b0010;
		public static final int setbarlayout=0x7f0b0011;
		public static final int set=0x7f0b0013;
		public static final int fuzhuBut=0x7f0b0012;
		public static final int fuzhuLine=0x7f0b0015;
		public static final int relativeLayout1=0x7f0b0014;
		public static final int imageview1=0x7f0b0016;
		public static final int imageview2=0x7f0b0017;
		public static final int imageview3=0x7f0b0018;
		public static final int imageview4=0x7f0b0019;
		public static final int imageviewcenter=0x7f0b001a;
		public static final int setFragment=0x7f0b001d;
		public static final int warningstrtxt=0x7f0b001b;
		public static final int brightnessAdjust=0x7f0b001c;
		public static final int rectime=0x7f0b001e;
		public static final int ControlBarLayout=0x7f0b001f;
		public static final int recorderBut=0x7f0b0020;
		public static final int takepitc=0x7f0b0021;
		public static final int explore_bt=0x7f0b0022;
		public static final int warnbg=0x7f0b0023;
		public static final int warn=0x7f0b0024;
		public static final int lightscreen=0x7f0b0025;
		public static final int t1=0x7f0b0026;
		public static final int explore_item_framelayout=0x7f0b0027;
		public static final int explore_item_photo=0x7f0b0028;
		public static final int explore_item_thumbflag=0x7f0b0029;
		public static final int explore_item_date=0x7f0b002a;
		public static final int explore_item_size=0x7f0b002b;
		public static final int explore_item_delete=0x7f0b002c;
		public static final int textView1=0x7f0b002e;
		public static final int imageView1=0x7f0b002d;
		public static final int explore_fileNum=0x7f0b002f;
		public static final int listView1=0x7f0b0030;
		public static final int photo_bt=0x7f0b0031;
		public static final int del_bt=0x7f0b0032;
		public static final int video_bt=0x7f0b0033;
		public static final int set_scrollView=0x7f0b0034;
		public static final int setting=0x7f0b0035;
		public static final int referenceLineSwitchLayout=0x7f0b0036;
		public static final int showfuzhuline=0x7f0b0037;
		public static final int showwifilayout=0x7f0b0038;
		public static final int wifiname_label=0x7f0b0039;
		public static final int nameedt=0x7f0b003a;
		public static final int wifiNameConfirmBt=0x7f0b003b;
		public static final int showflipmirrorlayout=0x7f0b003c;
		public static final int direction_label=0x7f0b003d;
		public static final int left_direction=0x7f0b003e;
		public static final int setting_default_label=0x7f0b0041;
		public static final int right_direction=0x7f0b0042;
		public static final int flipmirror_down=0x7f0b003f;
		public static final int flimirrordown_on=0x7f0b0040;
		public static final int flipmirror_up=0x7f0b0043;
		public static final int flimirrorup_on=0x7f0b0044;
		public static final int mirrorLable=0x7f0b0045;
		public static final int mirrorButton=0x7f0b0046;
		public static final int resBut=0x7f0b0048;
		public static final int SdcardSet=0x7f0b0047;
		public static final int Button01=0x7f0b0049;
		public static final int showaboutlayout=0x7f0b0000;
		public static final int setting_copyright=0x7f0b0001;
		public static final int textView3=0x7f0b0002;
		public static final int copyright_bt=0x7f0b0003;
		public static final int setting_version=0x7f0b0004;
		public static final int setting_copy=0x7f0b0005;
		public static final int lv=0x7f0b004a;
		public static final int wifitxt=0x7f0b004b;
		public static final int wifiedt=0x7f0b004c;
		public static final int setmenu=0x7f0b004d;
	}
	public static final class layout {
		public static final int about_fragment_layout=0x7f030000;
	
		public static final int activity_cameralist=0x7f030001; 
	
		public static final int activity_singleview=0x7f030002;
	
		public static final int disclaimer=0x7f030003;

		public static final int explore_listitem_layout=0x7f030004;
	
		public static final int file_explore_layout=0x7f030005;
		
		public static final int singleview_settting=0x7f030006;
		
		public static final int wifilist=0x7f030007;
		
		public static final int wifipwdedit=0x7f030008;
	}
	public static final class menu {
		public static final int main_set=0x7f0a0000;
	}
	
	public static final class raw {
		public static final int takephotosound=0x7f040000;
		
		public static final int videorecordsound=0x7f040001;
	}
	public static final class string {
		public static final int app_name=0x7f080001;
		public static final int appabout_text=0x7f080000;
		public static final int cancle=0x7f080011;
		public static final int setstr=0x7f080006;
		public static final int setting_ok_bt=0x7f080033;
		public static final int wifilist=0x7f08000e;
		public static final int copyright=0x7f08000f;
		public static final int sure=0x7f080010;
		public static final int exit=0x7f080012;
		public static final int yes=0x7f080013;
		public static final int no=0x7f080014;
		public static final int deletephotoes=0x7f080015;
		public static final int deletevideoes=0x7f080016;
		public static final int showsetbarmenu=0x7f08003d;
		public static final int delete_bt=0x7f08003e;
		public static final int photo_bt=0x7f08003f;
		public static final int video_bt=0x7f080040;
		public static final int head_tile=0x7f080041;
		public static final int explore_dialog_deleteAllPhotoBt=0x7f080042;
		public static final int explore_dialog_deleteAllVideoBt=0x7f080043;
		public static final int explore_dialog_cancelBt=0x7f080044;
		public static final int explore_confirm=0x7f080046;
		public static final int explore_cancel=0x7f080047;
		public static final int explore_delete_warn=0x7f080045;
		public static final int aboutLabel=0x7f080024;
		public static final int setting_copyright_label=0x7f080037;
		public static final int setting_version_label=0x7f080036;
		public static final int mirrorLable=0x7f080035;
		public static final int sdcardset=0x7f080034;
		public static final int ssidname=0x7f080031;
		public static final int attention=0x7f08000b;
		public static final int warningstr=0x7f08000a;
		public static final int warning=0x7f080009;
		public static final int parklinesave=0x7f080008;
		public static final int parklinestr=0x7f080007;
		public static final int guidelineset=0x7f08002f;
		public static final int flipmirrorset=0x7f080019;
		public static final int pleaseselectwifi=0x7f080017;
		public static final int singleviewsettinglabel=0x7f080038;
		public static final int cameraListAbout=0x7f080039;
		public static final int versions=0x7f080023;
		public static final int copyrightLabel=0x7f080026;
		public static final int officialWebsiteLabel=0x7f080025;
		public static final int unconnect=0x7f080002;
		public static final int connected=0x7f080003;
		public static final int purchase_enter=0x7f080004;
		public static final int web_enter=0x7f080005;
		public static final int disclarestr=0x7f08000c;
		public static final int disclaimer=0x7f08000d;
		public static final int backcar=0x7f080018;
		public static final int fmstr=0x7f08001a;
		public static final int fmstr2=0x7f08001b;
		public static final int sdcardTip=0x7f08001c;
		public static final int flipmirror_warnstr=0x7f08001d;
		public static final int wifimodifystr=0x7f08001e;
		public static final int wifimodify_warnstr=0x7f08001f;
		public static final int daochexianstr=0x7f080020;
		public static final int disclaimerstr=0x7f080021;
		public static final int advicestr=0x7f080022;
		public static final int commentLabel=0x7f080027;
		public static final int feedbackLabel=0x7f080028;
		public static final int about=0x7f080029;
		public static final int browsevideos=0x7f08002a;
		public static final int browsephotoes=0x7f08002b;
		public static final int understandtheproduct=0x7f08002c;
		public static final int selectwifi=0x7f08002d;
		public static final int defaultset=0x7f08002e;
		public static final int resolutionset=0x7f080030;
		public static final int pwd=0x7f080032;
		public static final int sdcardsetTip=0x7f08003a;
		public static final int guides_setting_tip=0x7f08003b;
		public static final int wifiRename_tip=0x7f08003c;
	}

	public static final class style { 
		public static final int AppBaseTheme = 0x7f090000; 
		public static final int AppTheme = 0x7f090001; 
		public static final int ButtonBar = 0x7f090003;
		public static final int ButtonBarButton = 0x7f090002;
		public static final int FullscreenTheme = 0x7F090004;
        //text style
		public static final int Text = 0x7F090005;
		public static final int Text_primaryTitle = 0x7F090006;
		public static final int Text_secondaryTitle = 0x7F090007;
		public static final int Text_thirdTitle = 0x7F090008;
		public static final int Text_primaryListTitle = 0x7F090009;
		public static final int Text_secondaryListTitle = 0x7F09000A;
		public static final int Text_thirdListTitle = 0x7F09000B;
		public static final int Text_defButton = 0x7F09000C;
		public static final int Text_defListItem = 0x7F09000D;
	
		public static final int setTextFont = 0x7F09000E;
		public static final int setTextFont2 = 0x7F09000F;
		public static final int setTextFont3 = 0x7F090010;
		public static final int setTextFont4 = 0x7F090011;
		
		public static final int customRadioBt = 0x7F090012;
		public static final int explore_item_font = 0x7F090013;
		public static final int setting_first_title=0x7F090014;
		public static final int setting_second_title=0x7F090015;
		public static final int setting_text=0x7F090016;
		public static final int setting_text_center=0x7F090017;
		public static final int setting_editText=0x7F090018;
		public static final int setting_about_text=0x7F090019;
	
	
		public static final int Dialog = 0x7F09001A;

		public static final int DialogText_Title = 0x7F09001C;
		public static final int DialogText = 0x7F09001B;

	}

	public static final class styleable { 
		public static final int[] ButtonBarContainerTheme = { 
			0x7f010000, 0x7f010001 
		}; 
		public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
		public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
	}
}
