package com.fennonia.contactcard;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int abd=0x7f020000;
        public static final int add_from_contact_pro=0x7f020001;
        public static final int add_from_contact_star=0x7f020002;
        public static final int arrow_above_nums_l=0x7f020003;
        public static final int arrow_above_nums_r=0x7f020004;
        public static final int arrow_p2=0x7f020005;
        public static final int bg=0x7f020006;
        public static final int close_m_norm=0x7f020007;
        public static final int close_m_tap=0x7f020008;
        public static final int create_button_normal=0x7f020009;
        public static final int create_button_tap=0x7f02000a;
        public static final int edit_details_norm=0x7f02000b;
        public static final int edit_details_tap=0x7f02000c;
        public static final int field=0x7f02000d;
        public static final int gray_num_1=0x7f02000e;
        public static final int gray_num_2=0x7f02000f;
        public static final int ic_action_search=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int ic_menu_compose=0x7f020012;
        public static final int ic_menu_send=0x7f020013;
        public static final int ic_menu_template=0x7f020014;
        public static final int page_bot=0x7f020015;
        public static final int page_mid=0x7f020016;
        public static final int page_top=0x7f020017;
        public static final int qr_image_bg=0x7f020018;
        public static final int red_num_1=0x7f020019;
        public static final int red_num_2=0x7f02001a;
        public static final int save_to_gallery_norm=0x7f02001b;
        public static final int save_to_gallery_norm_star=0x7f02001c;
        public static final int save_to_gallery_tap=0x7f02001d;
        public static final int save_to_gallery_tap_star=0x7f02001e;
        public static final int send_by_email_norm=0x7f02001f;
        public static final int send_by_email_norm_star=0x7f020020;
        public static final int send_by_email_tap=0x7f020021;
        public static final int send_by_email_tap_star=0x7f020022;
        public static final int title=0x7f020023;
    }
    public static final class id {
        public static final int RelativeeLayout1=0x7f07000e;
        public static final int ad=0x7f070034;
        public static final int add=0x7f07001e;
        public static final int billing_supported=0x7f070006;
        public static final int btn_create=0x7f07002f;
        public static final int buy_button=0x7f070007;
        public static final int dismiss=0x7f070004;
        public static final int edit=0x7f070037;
        public static final int et_address=0x7f07002a;
        public static final int et_email=0x7f070026;
        public static final int et_fname=0x7f070020;
        public static final int et_lname=0x7f070022;
        public static final int et_notes=0x7f07002c;
        public static final int et_phone=0x7f070024;
        public static final int et_web=0x7f070028;
        public static final int imageView1=0x7f070032;
        public static final int imageView2=0x7f07001c;
        public static final int imageView3=0x7f070018;
        public static final int item_choices=0x7f070008;
        public static final int item_name=0x7f070005;
        public static final int iv_arrow_r=0x7f07001a;
        public static final int iv_num_1=0x7f07001b;
        public static final int iv_num_2=0x7f070033;
        public static final int iv_qr=0x7f07000f;
        public static final int iv_title=0x7f07000d;
        public static final int linearLayout1=0x7f07000c;
        public static final int ll_add_view=0x7f07001d;
        public static final int ll_close_menu=0x7f070003;
        public static final int ll_edit=0x7f070000;
        public static final int ll_save_gallery=0x7f070001;
        public static final int ll_scroll=0x7f07000b;
        public static final int ll_send_email=0x7f070002;
        public static final int more=0x7f070035;
        public static final int owned_items=0x7f070009;
        public static final int relativeLayout1=0x7f070019;
        public static final int relativeLayout10=0x7f07002e;
        public static final int relativeLayout11=0x7f070030;
        public static final int relativeLayout12=0x7f070031;
        public static final int relativeLayout2=0x7f07001f;
        public static final int relativeLayout3=0x7f070021;
        public static final int relativeLayout4=0x7f070023;
        public static final int relativeLayout5=0x7f070025;
        public static final int relativeLayout6=0x7f070027;
        public static final int relativeLayout7=0x7f070029;
        public static final int relativeLayout8=0x7f07002b;
        public static final int relativeLayout9=0x7f07002d;
        public static final int scrollView1=0x7f07000a;
        public static final int send=0x7f070036;
        public static final int tv_MoreFields=0x7f070017;
        public static final int tv_address=0x7f070015;
        public static final int tv_email=0x7f070013;
        public static final int tv_name=0x7f070011;
        public static final int tv_notes=0x7f070016;
        public static final int tv_phone=0x7f070012;
        public static final int tv_space=0x7f070010;
        public static final int tv_web=0x7f070014;
    }
    public static final class layout {
        public static final int custom_menu=0x7f030000;
        public static final int import_contact_popup=0x7f030001;
        public static final int item_row=0x7f030002;
        public static final int main=0x7f030003;
        public static final int qr_image=0x7f030004;
        public static final int snap_instant_contact_activity=0x7f030005;
    }
    public static final class menu {
        public static final int snap_instant_contact_activity=0x7f060000;
    }
    public static final class string {
        public static final int admob_id=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int billing_not_supported_message=0x7f040008;
        public static final int billing_not_supported_title=0x7f040007;
        public static final int buy=0x7f04000a;
        public static final int email=0x7f040006;
        public static final int exit_app=0x7f04000f;
        public static final int gallery=0x7f040005;
        public static final int hello_world=0x7f040001;
        public static final int internet_erro=0x7f04000e;
        public static final int items_for_sale=0x7f04000c;
        public static final int items_you_own=0x7f04000d;
        public static final int menu_settings=0x7f040002;
        public static final int restoring_transactions=0x7f040009;
        public static final int select_item=0x7f04000b;
        public static final int title_activity_snap_instant_contact=0x7f040003;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
        public static final int arrow_left_top_margin=0x7f050003;
        public static final int bottom_margin_15dp=0x7f050006;
        public static final int left_right_24dp_top_bottom_margin_16dp=0x7f05000a;
        public static final int left_right_margin=0x7f050008;
        public static final int left_right_top_margin_9dp=0x7f050009;
        public static final int num_1_margin=0x7f05000f;
        public static final int num_2_margin=0x7f05000d;
        public static final int qr_image_margin=0x7f05000b;
        public static final int qr_textfield_margin=0x7f05000c;
        public static final int right_margin_10dp=0x7f05000e;
        public static final int title_txt_left_18dp_top_10dp_margin=0x7f050002;
        public static final int title_txt_left_top_margin=0x7f050001;
        public static final int top_margin_15dp=0x7f050004;
        public static final int top_margin_20dp=0x7f050005;
        public static final int width_10dp=0x7f050007;
    }
}
