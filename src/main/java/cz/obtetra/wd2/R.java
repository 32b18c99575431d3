package cz.obtetra.wd2;

public final class R {
	public static final class drawable {
		public static final int icon     = 2130837533;
		public static final int icon_back=2130837534;

		public static final int white_spinner=2130837590;
		public static final int tab_messages=2130837563;
		public static final int tab_history=2130837562;
		public static final int tab_netwatch=2130837564;
		public static final int tab_travel=2130837567;
		public static final int tab_photo=2130837565;
		public static final int tab_tasks=2130837566;

		public static final int black_accessibility=2130837504;
		public static final int black_equalizer=2130837514;
		public static final int black_search=2130837524;
		public static final int black_location=2130837518;
		public static final int black_map=2130837521;
		public static final int black_wrench=2130837530;
		public static final int black_feed=2130837515;
		public static final int black_bubbles=2130837506;
		public static final int black_loop=2130837520;
		public static final int black_truck=2130837528;
		public static final int black_clock=2130837510;
		public static final int black_history=2130837516;
		public static final int black_users=2130837529;
		public static final int black_box_remove=2130837505;
		public static final int black_cogs=2130837512;
		public static final int black_remove=2130837523;
		public static final int black_spinner=2130837526;

		public static final int red_location=2130837549;
		public static final int red_search=2130837555;
		public static final int red_truck=2130837559;
		public static final int red_map=2130837552;
		public static final int red_wrench=2130837561;
		public static final int red_feed = 2130837546;
		public static final int red_bubbles = 2130837537;
		public static final int red_loop=2130837551;
		public static final int red_users=2130837560;
		public static final int red_clock = 2130837541;
		public static final int red_history=2130837547;
		public static final int red_equalizer=2130837545;
		public static final int red_accessibility=2130837535;
		public static final int red_box_remove=2130837536;
		public static final int red_cogs=2130837543;
		public static final int red_remove=2130837554;
		public static final int red_spinner=2130837557;

		public static final int white_truck=2130837592;
		public static final int white_map=2130837585;
		public static final int white_signup=2130837589;
		public static final int white_bubbles=2130837570;
		public static final int white_cogs=2130837576;
		public static final int white_remove=2130837587;
		public static final int white_users=2130837593;
		public static final int white_history=2130837580;
		public static final int white_copy=2130837577;
		public static final int white_equalizer=2130837578;
		public static final int white_accessibility=2130837568;
		public static final int white_box_remove=2130837569;
		public static final int white_loop=2130837584;
		public static final int white_wrench=2130837594;
		public static final int white_feed=2130837579;
		public static final int white_location=2130837582;
		public static final int white_location2=2130837583;
		public static final int white_search=2130837588;

		public static final int button_drawable=2130837531;
		public static final int edit_drawable=2130837532;

		public static final int wlogo=2130837595;

		public static final int black_paste=2130837522;
		public static final int red_paste=2130837553;
		public static final int white_paste=2130837586;

		public static final int white_libreoffice=2130837581;
		public static final int red_libreoffice=2130837548;
		public static final int black_libreoffice=2130837517;

		public static final int white_clock=2130837574;
		public static final int black_signup=2130837525;
		public static final int red_signup=2130837556;
		public static final int black_location2=2130837519;
		public static final int red_location2=2130837550;
		public static final int white_checkmark_circle=2130837573;
		public static final int red_checkmark_circle=2130837540;
		public static final int black_checkmark_circle=2130837509;
		public static final int white_stack=2130837591;
		public static final int red_stack=2130837558;
		public static final int black_stack=2130837527;
		public static final int white_cloud_upload=2130837575;
		public static final int red_cloud_upload = 2130837542;
		public static final int black_cloud_upload=2130837511;
		public static final int white_cancel_circle=2130837572;
		public static final int red_cancel_circle=2130837539;
		public static final int black_cancel_circle=2130837508;
		public static final int red_copy=2130837544;
		public static final int black_copy=2130837513;
		public static final int black_camera=2130837507;
		public static final int red_camera=2130837538;
		public static final int white_camera=2130837571;
	}

	public static final class string {
		public static final int not_enough_space_on_device=2130968662;
		public static final int photo_is_only_for_customer_and_customer_service=2130968660;
		public static final int photo_saved=2130968661;
		public static final int warning_reseting_the_app_causes_data_loss=2130968663;
		public static final int app_name=2130968664;
		public static final int app_name_sub=2130968665;
		public static final int login=2130968576;
		public static final int start=2130968577;
		public static final int end=2130968578;
		public static final int cancel=2130968579;
		public static final int update=2130968580;
		public static final int OK=2130968581;
		public static final int back=2130968582;
		public static final int clear=2130968583;
		public static final int save=2130968584;
		public static final int get_contract_id=2130968585;
		public static final int get_ip=2130968586;
		public static final int select_shape_group=2130968587;
		public static final int next_ip=2130968588;
		public static final int sync_event_list=2130968589;
		public static final int e_action_in_progress=2130968590;
		public static final int e_action_already_stopped=2130968591;
		public static final int e_unknown_action_id=2130968592;
		public static final int e_unknown_task_code=2130968593;
		public static final int e_unknown_position=2130968594;
		public static final int e_wrong_distance=2130968595;
		public static final int e_task_solved=2130968596;
		public static final int e_position_error=2130968597;
		public static final int e_ip_used=2130968598;
		public static final int e_no_ip_address=2130968599;
		public static final int e_wrong_ip_format=2130968600;
		public static final int e_wrong_tariff=2130968601;
		public static final int e_unknown_tariff=2130968602;
		public static final int e_unknown_contract=2130968603;
		public static final int logging_in=2130968604;
		public static final int bad_password_or_username=2130968605;
		public static final int cannot_connect_to_server=2130968606;
		public static final int unexpected_server_error=2130968607;
		public static final int nodata=2130968608;
		public static final int location_must_not_be_empty=2130968609;
		public static final int start_favourite_action_question=2130968610;
		public static final int synchronizing=2130968611;
		public static final int no_messages=2130968612;
		public static final int no_netwatches_down=2130968613;
		public static final int no_actions_have_been_made=2130968614;
		public static final int synchronizing_history=2130968615;
		public static final int synchronizing_tasks=2130968616;
		public static final int synchronizing_messages=2130968617;
		public static final int synchronizing_last_action=2130968618;
		public static final int synchronizing_netwatch=2130968619;
		public static final int synchronizing_offline_queue=2130968620;
		public static final int customer_payment_must_be_number=2130968621;
		public static final int no_network_connection=2130968622;
		public static final int server_not_ready=2130968623;
		public static final int old_version=2130968624;
		public static final int invalid_server_not_ready=2130968627;
		public static final int invalid_server_url=2130968628;
		public static final int invalid_server_url_outdated=2130968626;
		public static final int please_wait=2130968625;
		public static final int cannot_travel_to_administration_task=2130968629;
		public static final int note_required=2130968630;
		public static final int bad_port_or_ip_format=2130968632;
		public static final int address_must_not_be_empty=2130968631;
		public static final int no_task=2130968633;
		public static final int continue_with_task=2130968635;
		public static final int action_running=2130968634;
		public static final int gps_location_is_too_old=2130968637;
		public static final int cannot_get_gps_location=2130968636;
		public static final int media_is_read_only=2130968638;
		public static final int unexpected_storage_error=2130968639;
		public static final int shape_group_not_set=2130968640;
		public static final int no_more_ip_adrreses=2130968641;
		public static final int cannot_read_sync_files=2130968642;
		public static final int cannot_find_task=2130968643;
		public static final int i_task_solved=2130968644;
		public static final int garbled_data=2130968645;
		public static final int gps_not_enabled=2130968646;
		public static final int distance_cannot_be_empty=2130968647;
		public static final int town_cannot_be_empty=2130968649;
		public static final int cannot_find_logfile=2130968648;
		public static final int sync_failed_on_exit=2130968650;
		public static final int cannot_stop_last_action_donow_which_one=2130968651;
		public static final int delete_synchronize_item_action=2130968652;
		public static final int cannot_stop_task=2130968653;
		public static final int cannot_stop_travel=2130968654;
		public static final int delete_all_synchronization_files=2130968655;
		public static final int cannot_save_photo=2130968656;
		public static final int updating_photo=2130968657;
		public static final int cannot_send_photo=2130968658;
		public static final int action_must_be_running=2130968659;
		public static final int username=2130968666;
		public static final int password=2130968667;
		public static final int task=2130968668;
		public static final int tasklist=2130968669;
		public static final int action=2130968670;
		public static final int task_new=2130968671;
		public static final int task_today=2130968672;
		public static final int task_solved=2130968673;
		public static final int task_week=2130968674;
		public static final int onroad=2130968675;
		public static final int travel=2130968676;
		public static final int travel_from=2130968677;
		public static final int travel_to=2130968678;
		public static final int netwatch=2130968679;
		public static final int messages=2130968680;
		public static final int history=2130968681;
		public static final int travel_to_action=2130968682;
		public static final int start_action=2130968683;
		public static final int downtime=2130968684;
		public static final int reported=2130968685;
		public static final int reporting_device=2130968686;
		public static final int technician=2130968687;
		public static final int done=2130968688;
		public static final int details=2130968689;
		public static final int is_task_finished=2130968690;
		public static final int customer_payment=2130968691;
		public static final int customer_number=2130968692;
		public static final int notes=2130968693;
		public static final int location=2130968694;
		public static final int error=2130968695;
		public static final int gps=2130968696;
		public static final int map=2130968697;
		public static final int address=2130968698;
		public static final int favourite_address=2130968699;
		public static final int task_code=2130968700;
		public static final int distance=2130968701;
		public static final int favourite_tasks=2130968702;
		public static final int favourite=2130968703;
		public static final int show_on_map=2130968704;
		public static final int you_are_here=2130968705;
		public static final int select_position=2130968706;
		public static final int select_task=2130968707;
		public static final int select_address=2130968708;
		public static final int street=2130968709;
		public static final int town=2130968710;
		public static final int house_number=2130968711;
		public static final int offline_since=2130968712;
		public static final int offline=2130968713;
		public static final int exit=2130968714;
		public static final int goto_current_action=2130968715;
		public static final int url=2130968716;
		public static final int version=2130968717;
		public static final int build_date=2130968718;
		public static final int settings=2130968719;
		public static final int delete_settings=2130968720;
		public static final int refresh_tasks=2130968721;
		public static final int start_task=2130968722;
		public static final int type_to_find=2130968723;
		public static final int switch_satelite=2130968724;
		public static final int txt_combo=2130968725;
		public static final int ip=2130968726;
		public static final int port=2130968727;
		public static final int synchronize=2130968728;
		public static final int send_logs=2130968729;
		public static final int txt_shape_group=2130968730;
		public static final int synchronization=2130968731;
		public static final int logging=2130968732;
		public static final int show_hide_filter=2130968733;
		public static final int not_synchronized=2130968734;
		public static final int synchronized_action=2130968735;
		public static final int sync_conflict=2130968736;
		public static final int sync_invalid=2130968737;
		public static final int takephoto=2130968738;
		public static final int send_photo=2130968739;
		public static final int photo=2130968740;
		public static final int unsycned_photos=2130968741;
		public static final int sync_photo=2130968742;
		public static final int reset=2130968743;
		public static final int send_to_analysis=2130968744;
		public static final int photo_recompress=2130968745;
		public static final int sync_automatically=2130968746;
	}

	public static final class id {
		public static final int automatic_synchronization = 2131230777;
		public static final int dialog_text=2131230725;
		public static final int dialog_ok_button=2131230726;
		public static final int dialog_cancel_button=2131230727;
		public static final int message_all=2131230728;
		public static final int message_line_subject=2131230730;
		public static final int message_line_from=2131230729;
		public static final int message_line_message=2131230731;
		public static final int logs_txt=2131230733;

		public static final int login_builddate = 2131230737;
		public static final int login_clear = 2131230738;
		public static final int login_submit = 2131230739;
		public static final int login_txt_password=2131230735;
		public static final int login_txt_username=2131230734;
		public static final int login_version=2131230736;

		public static final int main_task_running_backround=2131230740;
		public static final int main_synchronize=2131230800;

		public static final int mapview=2131230741;
		public static final int zoom=2131230742;
		public static final int map_cancel_btn=2131230743;
		public static final int map_menu_satelite=2131230802;

		public static final int netwatch_device=2131230744;
		public static final int netwatch_downtime=2131230745;
		public static final int netwatch_reported=2131230746;
		public static final int netwatch_reporting_device=2131230747;
		public static final int netwatch_technician=2131230748;

		public static final int photo_unsynced_label_count=2131230749;
		public static final int photo_result_photo=2131230750;
		public static final int photo_synchronization = 2131230776;

		public static final int read_message_unread_counter=2131230751;
		public static final int read_message_subject=2131230752;
		public static final int read_message_from=2131230753;
		public static final int read_message_message=2131230754;

		public static final int running_action_title=2131230755;
		public static final int running_action_information=2131230756;
		public static final int running_action_money_label=2131230757;
		public static final int running_action_money=2131230758;
		public static final int running_action_customer_number_label=2131230759;
		public static final int running_action_customer_number=2131230761;
		public static final int contract_id =2131230762;
		public static final int contract_id_lay =2131230760;
		public static final int running_action_notes_label=2131230763;
		public static final int running_action_notes=2131230764;
		public static final int running_action_is_finished=2131230765;

		public static final int running_travel_title=2131230766;
		public static final int running_travel_information=2131230767;
		public static final int timer_show=2131230768;
		public static final int running_travel_distance=2131230769;

		public static final int task_search_frame=2131230770;
		public static final int task_find=2131230771;
		public static final int settings_url=2131230772;
		public static final int settings_version=2131230773;
		public static final int settings_gps=2131230774;
		public static final int settings_gps_name=2131230775;

		public static final int shape_group_all=2131230778;
		public static final int shape_group_text=2131230779;
		public static final int shape_group_text_ranges=2131230780;
		public static final int shapegroup_filter=2131230803;

		public static final int sync_delete_all=2131230804;
		public static final int sync_photo_recompress=2131230805;

		public static final int tarif_txt_ip=2131230782;
		public static final int tarif_txt_port=2131230781;
		public static final int tarif_getip=2131230783;
		public static final int tarif_txt_shape_group=2131230785;
		public static final int tarif_txt_combo=2131230784;
		public static final int tarif_selectshapegroup=2131230786;

		public static final int task_all=2131230788;
		public static final int task_summary=2131230789;

		public static final int travel_txt_from=2131230790;
		public static final int travel_btn_from=2131230791;
		public static final int travel_txt_to=2131230792;
		public static final int travel_btn_to=2131230793;
		public static final int travel_btn_onroad=2131230794;

		public static final int history_summary=2131230732;
		public static final int address_txt_number=2131230722;
		public static final int keyvalue_value=2131230724;
		public static final int address_txt_street=2131230721;
		public static final int address_txt_town=2131230720;
		public static final int keyvalue_key=2131230723;

		public static final int main_exit_menu=2131230795;
		public static final int main_settings=2131230796;
		public static final int main_delete_settings=2131230797;
		public static final int main_reset=2131230798;
		public static final int main_goto_current=2131230799;

		public static final int main_new_task=2131230801;
		public static final int main_show_hide_search=2131230806;

		public static final int list_header_title=2131230787;
	}

	public static final class layout {

		public static final int activity_reset=2130903040;
		public static final int activity_update=2130903041;

		public static final int address=2130903042;
		public static final int details=2130903043;
		public static final int details_item=2130903044;
		public static final int dialog=2130903045;
		public static final int favourite_address_item=2130903046;
		public static final int history=2130903047;
		public static final int history_item=2130903048;
		public static final int log_item=2130903049;
		public static final int login=2130903050;
		public static final int logs=2130903051;
		public static final int main=2130903052;
		public static final int map=2130903053;
		public static final int map_dbg=2130903054;
		public static final int message_item=2130903055;
		public static final int messages=2130903056;
		public static final int netwatch=2130903057;
		public static final int netwatch_item=2130903058;
		public static final int photo=2130903059;
		public static final int read_message=2130903060;
		public static final int running_action=2130903061;
		public static final int running_travel=2130903062;
		public static final int select_favorite=2130903063;
		public static final int select_shape_group=2130903064;
		public static final int select_task=2130903065;
		public static final int settings=2130903066;
		public static final int shape_group_item=2130903067;
		public static final int tarif=2130903068;
		public static final int task=2130903069;
		public static final int task_header=2130903070;
		public static final int task_item=2130903071;
		public static final int travel=2130903072;
	}

	public static final class color {
		public static final int button_background_from=2131034112;
		public static final int button_background_to=2131034113;
		public static final int button_background_from_pressed=2131034114;
		public static final int button_background_to_pressed=2131034115;

		public static final int edit_background_from=2131034116;
		public static final int edit_background_to=2131034117;
		public static final int stroke=2131034118;
		public static final int stroke_pressed=2131034119;
		public static final int background_color=2131034120;

		public static final int label=2131034121;
		public static final int hint=2131034122;
		public static final int offline=2131034123;
		public static final int running=2131034124;
	}

	public static final class attr {
	}

	public static final class style {
		public static final int WD_Basic_Text=2131099648;
		public static final int WD_Title=2131099650;
		public static final int WD_Label=2131099649;
		public static final int WD_Edit=2131099651;
		public static final int WD_Basic_Button=2131099652;
		public static final int WD_Text_Button=2131099653;

		public static final int WD_Basic_Layout=2131099654;

		public static final int WD_Padding_Layout=2131099655;
		public static final int WD_Button_Layout=2131099656;
		public static final int WD_Search_Layout=2131099657;

	}

	public static final class menu {
		public static final int login_menu=2131165184;
		public static final int main_menu=2131165185;
		public static final int map_menu=2131165186;
		public static final int shapegroup_menu=2131165187;
		public static final int sync_menu=2131165188;
		public static final int sync_photo_menu=2131165189;
		public static final int task_menu=2131165190;

	}
}
