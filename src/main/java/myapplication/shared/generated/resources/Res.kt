/*
 * Declares the Res namespace and the accessors that screens use for the app's one drawable and its
 * shared strings. Every accessor is a lazily built top-level value: the first read constructs its
 * resource, and later reads get the same instance. String accessors go through string, which ties
 * each key to a range of strings.commonMain.cvr; the drawable points at a whole PNG instead. The
 * ranges are laid end to end in declaration order, each starting one past the previous end, so the
 * accessors and the file's layout must change together.
 */
@file:OptIn(InternalResourceApi::class)

package myapplication.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// Written in the style of the Compose resources generator (no Gradle here): the accessors are
// extension properties, so screens import them by name. Offsets and sizes point into the .cvr file.

private const val MD: String = "composeResources/myapplication.shared.generated.resources/"

/**
 * Res holds no state; its nested objects only give the extension properties a receiver, so callers
 * write Res.string.key or Res.drawable.key.
 */
object Res {
    /**
     * Lowercase so that accessors read as Res.string.name; the message strings declared in the
     * other file extend this same object.
     */
    object string

    /**
     * Receiver for drawable accessors; this file declares one.
     */
    object drawable
}

/**
 * Builds a resource whose id is "string:" plus the key, with a single ResourceItem that has an
 * empty qualifier set, so the item is not tied to any language or theme. The offset and size pick
 * this key's slice out of the shared strings file.
 */
private fun string(key: String, offset: Long, size: Long): StringResource =
    StringResource("string:$key", key, setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", offset, size)))

/**
 * Uses -1 for offset and size instead of a range, because the image is a file of its own rather
 * than a slice of a shared one. The "drawable:" id prefix keeps it apart from the "string:" ids.
 */
val Res.drawable.drag_icon: DrawableResource by lazy {
    DrawableResource("drawable:drag_icon", setOf(ResourceItem(setOf(), "${MD}drawable/drag_icon.png", -1, -1)))
}

/**
 * The first range begins at 0. Each later offset equals the previous offset plus the previous size
 * plus 1.
 */
val Res.string.about_event_title: StringResource by lazy { string("about_event_title", 0, 41) }
/**
 * A worked case of that rule: 42 = 0 + 41 + 1, so position 41 lies between the first two ranges.
 */
val Res.string.account_about_event_header: StringResource by lazy { string("account_about_event_header", 42, 42) }
/**
 * 85 = 42 + 42 + 1. Because a lazy delegate is synchronized by default, two screens reading this
 * key at the same time still share one instance.
 */
val Res.string.account_about_upgrade_required_message: StringResource by lazy { string("account_about_upgrade_required_message", 85, 154) }
/**
 * 240 = 85 + 154 + 1; the 154-long entry before this one pushes every later offset along.
 */
val Res.string.account_add_book_account: StringResource by lazy { string("account_add_book_account", 240, 48) }
val Res.string.account_add_new_event_button_text: StringResource by lazy { string("account_add_new_event_button_text", 289, 61) }
val Res.string.account_details_title: StringResource by lazy { string("account_details_title", 351, 49) }
/**
 * 401 = 351 + 49 + 1. Size 37 ends this range at 437, which leaves 438 free before the next start
 * at 439.
 */
val Res.string.account_exit_demo: StringResource by lazy { string("account_exit_demo", 401, 37) }
val Res.string.account_info_title: StringResource by lazy { string("account_info_title", 439, 34) }
val Res.string.account_links_header: StringResource by lazy { string("account_links_header", 474, 36) }
/**
 * 511 = 474 + 36 + 1; this entry's size of 138 then puts the next one at 650.
 */
val Res.string.account_no_account_welcome_message: StringResource by lazy { string("account_no_account_welcome_message", 511, 138) }
val Res.string.account_no_account_welcome_title: StringResource by lazy { string("account_no_account_welcome_title", 650, 52) }
val Res.string.account_open_button_text: StringResource by lazy { string("account_open_button_text", 703, 48) }
val Res.string.account_open_event_helper_text: StringResource by lazy { string("account_open_event_helper_text", 752, 90) }
val Res.string.account_past_events_title: StringResource by lazy { string("account_past_events_title", 843, 49) }
/**
 * 893 = 843 + 49 + 1. A wrong size here would cut this entry short or let it run into the next
 * one's range.
 */
val Res.string.account_reload_permissions_button_text: StringResource by lazy { string("account_reload_permissions_button_text", 893, 70) }
val Res.string.account_screen_edit_account_button_text: StringResource by lazy { string("account_screen_edit_account_button_text", 964, 63) }
val Res.string.account_screen_edit_button_text: StringResource by lazy { string("account_screen_edit_button_text", 1028, 47) }
val Res.string.account_screen_manage_users_multipane_button_text: StringResource by lazy { string("account_screen_manage_users_multipane_button_text", 1076, 73) }
val Res.string.account_screen_manage_users_single_button_text: StringResource by lazy { string("account_screen_manage_users_single_button_text", 1150, 62) }
/**
 * 1213 = 1150 + 62 + 1, one past the end of the previous entry's range.
 */
val Res.string.account_screen_title: StringResource by lazy { string("account_screen_title", 1213, 40) }
val Res.string.account_sign_out_button: StringResource by lazy { string("account_sign_out_button", 1254, 43) }
val Res.string.account_store_url_text: StringResource by lazy { string("account_store_url_text", 1298, 42) }
val Res.string.account_upcoming_events_title: StringResource by lazy { string("account_upcoming_events_title", 1341, 57) }
val Res.string.account_website_url_text: StringResource by lazy { string("account_website_url_text", 1399, 44) }
/**
 * 1444 = 1399 + 44 + 1; the additional_content_ keys continue the same running count.
 */
val Res.string.additional_content_delete_screen_dialog_empty_screen_name: StringResource by lazy { string("additional_content_delete_screen_dialog_empty_screen_name", 1444, 85) }
val Res.string.additional_content_delete_screen_dialog_message: StringResource by lazy { string("additional_content_delete_screen_dialog_message", 1530, 107) }
val Res.string.additional_content_delete_screen_dialog_okay_button_text: StringResource by lazy { string("additional_content_delete_screen_dialog_okay_button_text", 1638, 72) }
val Res.string.additional_content_delete_screen_dialog_title: StringResource by lazy { string("additional_content_delete_screen_dialog_title", 1711, 69) }
/**
 * Size 237 moves the next start to 1781 + 237 + 1 = 2019.
 */
val Res.string.additional_content_explainer_text: StringResource by lazy { string("additional_content_explainer_text", 1781, 237) }
val Res.string.additional_content_remove_new_screen: StringResource by lazy { string("additional_content_remove_new_screen", 2019, 60) }
val Res.string.additional_content_remove_new_screen_empty_name: StringResource by lazy { string("additional_content_remove_new_screen_empty_name", 2080, 75) }
val Res.string.additional_content_screen_title: StringResource by lazy { string("additional_content_screen_title", 2156, 63) }
val Res.string.additional_content_screen_type_text: StringResource by lazy { string("additional_content_screen_type_text", 2220, 55) }
val Res.string.additional_content_screen_type_web: StringResource by lazy { string("additional_content_screen_type_web", 2276, 54) }
/**
 * 2331 = 2276 + 54 + 1, with the same one-position gap as every other entry.
 */
val Res.string.additional_content_section_header: StringResource by lazy { string("additional_content_section_header", 2331, 57) }
val Res.string.additional_content_user_content_body: StringResource by lazy { string("additional_content_user_content_body", 2389, 56) }
val Res.string.additional_content_user_content_header: StringResource by lazy { string("additional_content_user_content_header", 2446, 54) }
val Res.string.additional_content_user_screen_title_header: StringResource by lazy { string("additional_content_user_screen_title_header", 2501, 67) }
/**
 * 2569 = 2501 + 67 + 1; inserting a key before this one would shift this offset and all the
 * offsets after it.
 */
val Res.string.address_and_directions_title: StringResource by lazy { string("address_and_directions_title", 2569, 64) }
val Res.string.artist_drop_down_all_artist_title: StringResource by lazy { string("artist_drop_down_all_artist_title", 2634, 57) }
val Res.string.artist_row_now_playing_text_alt: StringResource by lazy { string("artist_row_now_playing_text_alt", 2692, 55) }
val Res.string.battery_optimization_drawer_help: StringResource by lazy { string("battery_optimization_drawer_help", 2748, 64) }
/**
 * 2813 = 2748 + 64 + 1, and its size of 163 makes the next start 2977.
 */
val Res.string.battery_optimization_drawer_warning: StringResource by lazy { string("battery_optimization_drawer_warning", 2813, 163) }
val Res.string.continue_button: StringResource by lazy { string("continue_button", 2977, 35) }
/**
 * 3013 = 2977 + 35 + 1, which is where the demo_welcome_ keys begin.
 */
val Res.string.demo_welcome_any_size_bold: StringResource by lazy { string("demo_welcome_any_size_bold", 3013, 46) }
val Res.string.demo_welcome_any_size_prefix: StringResource by lazy { string("demo_welcome_any_size_prefix", 3060, 64) }
val Res.string.demo_welcome_any_size_suffix: StringResource by lazy { string("demo_welcome_any_size_suffix", 3125, 116) }
val Res.string.demo_welcome_button: StringResource by lazy { string("demo_welcome_button", 3242, 43) }
val Res.string.demo_welcome_cross_platform: StringResource by lazy { string("demo_welcome_cross_platform", 3286, 55) }
val Res.string.demo_welcome_demo_details: StringResource by lazy { string("demo_welcome_demo_details", 3342, 53) }
/**
 * 3396 = 3342 + 53 + 1; with size 183, the next entry starts at 3580.
 */
val Res.string.demo_welcome_demo_points_prefix: StringResource by lazy { string("demo_welcome_demo_points_prefix", 3396, 183) }
val Res.string.demo_welcome_desktop_bold: StringResource by lazy { string("demo_welcome_desktop_bold", 3580, 45) }
val Res.string.demo_welcome_desktop_suffix: StringResource by lazy { string("demo_welcome_desktop_suffix", 3626, 119) }
val Res.string.demo_welcome_exit_demo: StringResource by lazy { string("demo_welcome_exit_demo", 3746, 42) }
/**
 * 3789 = 3746 + 42 + 1, continuing the count through the demo_welcome_ keys.
 */
val Res.string.demo_welcome_features_on_all: StringResource by lazy { string("demo_welcome_features_on_all", 3789, 88) }
val Res.string.demo_welcome_fully_featured_bold: StringResource by lazy { string("demo_welcome_fully_featured_bold", 3878, 60) }
val Res.string.demo_welcome_fully_featured_prefix: StringResource by lazy { string("demo_welcome_fully_featured_prefix", 3939, 58) }
/**
 * 3998 = 3939 + 58 + 1; size 142 carries the run to 4141.
 */
val Res.string.demo_welcome_fully_featured_suffix: StringResource by lazy { string("demo_welcome_fully_featured_suffix", 3998, 142) }
val Res.string.demo_welcome_mobile_bold: StringResource by lazy { string("demo_welcome_mobile_bold", 4141, 40) }
val Res.string.demo_welcome_mobile_suffix: StringResource by lazy { string("demo_welcome_mobile_suffix", 4182, 134) }
val Res.string.demo_welcome_title: StringResource by lazy { string("demo_welcome_title", 4317, 54) }
val Res.string.demo_welcome_try_experience: StringResource by lazy { string("demo_welcome_try_experience", 4372, 75) }
/**
 * Size 21 is the smallest in this file, shared with faq_title and map_title; 4448 = 4372 + 75 + 1.
 */
val Res.string.dialog_ok: StringResource by lazy { string("dialog_ok", 4448, 21) }
val Res.string.drawer_enable_notifications_title: StringResource by lazy { string("drawer_enable_notifications_title", 4470, 69) }
val Res.string.drawer_faq_button_text: StringResource by lazy { string("drawer_faq_button_text", 4540, 34) }
val Res.string.drawer_info_button_text: StringResource by lazy { string("drawer_info_button_text", 4575, 39) }
val Res.string.drawer_map_button_text: StringResource by lazy { string("drawer_map_button_text", 4615, 34) }
val Res.string.drawer_merchandise_text: StringResource by lazy { string("drawer_merchandise_text", 4650, 39) }
val Res.string.drawer_more_text: StringResource by lazy { string("drawer_more_text", 4690, 32) }
/**
 * 4723 = 4690 + 32 + 1, one past the drawer_more_text range.
 */
val Res.string.drawer_notification_button_text: StringResource by lazy { string("drawer_notification_button_text", 4723, 59) }
val Res.string.drawer_notification_setting_button_text: StringResource by lazy { string("drawer_notification_setting_button_text", 4783, 55) }
val Res.string.drawer_settings_text: StringResource by lazy { string("drawer_settings_text", 4839, 40) }
val Res.string.edit_image_name_sponsor: StringResource by lazy { string("edit_image_name_sponsor", 4880, 51) }
/**
 * 4932 = 4880 + 51 + 1. The 222-long range covers 4932 through 5153, and the next entry starts at
 * 5155.
 */
val Res.string.editing_exit_due_to_changes_dialog_message: StringResource by lazy { string("editing_exit_due_to_changes_dialog_message", 4932, 222) }
val Res.string.editing_exit_due_to_changes_dialog_title: StringResource by lazy { string("editing_exit_due_to_changes_dialog_title", 5155, 68) }
/**
 * Size 275 is the largest range here, covering 5224 through 5498; the next one begins at 5500.
 */
val Res.string.editing_exit_due_to_changes_help_dialog_message: StringResource by lazy { string("editing_exit_due_to_changes_help_dialog_message", 5224, 275) }
val Res.string.editing_exit_due_to_changes_help_dialog_title: StringResource by lazy { string("editing_exit_due_to_changes_help_dialog_title", 5500, 89) }
/**
 * 5590 = 5500 + 89 + 1; the entry that sits just before this one in the file is read only through
 * the accessor above.
 */
val Res.string.editing_pick_image_empty_no_webp: StringResource by lazy { string("editing_pick_image_empty_no_webp", 5590, 72) }
val Res.string.editing_pick_image_not_empty_no_webp: StringResource by lazy { string("editing_pick_image_not_empty_no_webp", 5663, 80) }
val Res.string.engagement_title: StringResource by lazy { string("engagement_title", 5744, 40) }
/**
 * 5785 = 5744 + 40 + 1, and 5785 + 184 + 1 gives the next offset, 5970.
 */
val Res.string.error_event_published_no_website_lineup_disabled: StringResource by lazy { string("error_event_published_no_website_lineup_disabled", 5785, 184) }
val Res.string.error_generic_message: StringResource by lazy { string("error_generic_message", 5970, 81) }
/**
 * 6052 = 5970 + 81 + 1, and this entry's size of 146 gives 6199 for the one after.
 */
val Res.string.error_preview_live_app_not_published_error: StringResource by lazy { string("error_preview_live_app_not_published_error", 6052, 146) }
val Res.string.error_save_map_image_already_uploaded_message: StringResource by lazy { string("error_save_map_image_already_uploaded_message", 6199, 149) }
val Res.string.error_uploading_image_message: StringResource by lazy { string("error_uploading_image_message", 6349, 69) }
/**
 * 6419 = 6349 + 69 + 1, where the event_ keys begin.
 */
val Res.string.event_create: StringResource by lazy { string("event_create", 6419, 36) }
val Res.string.event_details_title: StringResource by lazy { string("event_details_title", 6456, 47) }
val Res.string.event_dialog_ok: StringResource by lazy { string("event_dialog_ok", 6504, 27) }
val Res.string.event_edit_additional_content_title: StringResource by lazy { string("event_edit_additional_content_title", 6532, 67) }
val Res.string.event_info_title: StringResource by lazy { string("event_info_title", 6600, 40) }
val Res.string.event_management_title: StringResource by lazy { string("event_management_title", 6641, 54) }
val Res.string.event_sponsorship_title: StringResource by lazy { string("event_sponsorship_title", 6696, 47) }
/**
 * 6744 = 6696 + 47 + 1, and 6744 + 155 + 1 = 6900 for the title after it.
 */
val Res.string.event_unable_to_save_date_error_message: StringResource by lazy { string("event_unable_to_save_date_error_message", 6744, 155) }
val Res.string.event_unable_to_save_date_error_title: StringResource by lazy { string("event_unable_to_save_date_error_title", 6900, 73) }
val Res.string.faq_reorder_button: StringResource by lazy { string("faq_reorder_button", 6974, 38) }
/**
 * 7013 = 6974 + 38 + 1, and 7013 + 21 + 1 = 7035 for the next key.
 */
val Res.string.faq_title: StringResource by lazy { string("faq_title", 7013, 21) }
val Res.string.management_title: StringResource by lazy { string("management_title", 7035, 40) }
val Res.string.map_title: StringResource by lazy { string("map_title", 7076, 21) }
val Res.string.message_guests_title: StringResource by lazy { string("message_guests_title", 7098, 48) }
val Res.string.more_screen_title: StringResource by lazy { string("more_screen_title", 7147, 33) }
/**
 * 7181 = 7147 + 33 + 1, continuing the single running count.
 */
val Res.string.new_event: StringResource by lazy { string("new_event", 7181, 33) }
val Res.string.overview_title: StringResource by lazy { string("overview_title", 7215, 34) }
val Res.string.preview_apps_title: StringResource by lazy { string("preview_apps_title", 7250, 42) }
val Res.string.preview_draft_mobile_app_title: StringResource by lazy { string("preview_draft_mobile_app_title", 7293, 62) }
val Res.string.preview_draft_mobile_title: StringResource by lazy { string("preview_draft_mobile_title", 7356, 58) }
val Res.string.preview_live_mobile__app_title: StringResource by lazy { string("preview_live_mobile__app_title", 7415, 50) }
val Res.string.preview_live_mobile_title: StringResource by lazy { string("preview_live_mobile_title", 7466, 53) }
val Res.string.review_and_publish_title: StringResource by lazy { string("review_and_publish_title", 7520, 56) }
/**
 * 7577 = 7520 + 56 + 1, one past the review_and_publish_title range.
 */
val Res.string.schedule_performances_title: StringResource by lazy { string("schedule_performances_title", 7577, 63) }
val Res.string.scheduled_messages_title: StringResource by lazy { string("scheduled_messages_title", 7641, 56) }
val Res.string.sign_out_screen_message: StringResource by lazy { string("sign_out_screen_message", 7698, 59) }
/**
 * 7758 = 7698 + 59 + 1; size 220 carries the run to 7979.
 */
val Res.string.sponsor_screen_about_message: StringResource by lazy { string("sponsor_screen_about_message", 7758, 220) }
val Res.string.sponsor_screen_about_title: StringResource by lazy { string("sponsor_screen_about_title", 7979, 58) }
val Res.string.sponsor_screen_free_message: StringResource by lazy { string("sponsor_screen_free_message", 8038, 83) }
val Res.string.sponsor_screen_preview_header: StringResource by lazy { string("sponsor_screen_preview_header", 8122, 49) }
/**
 * 8172 = 8122 + 49 + 1, and its size of 103 puts the website label at 8276.
 */
val Res.string.sponsor_screen_preview_subtitle: StringResource by lazy { string("sponsor_screen_preview_subtitle", 8172, 103) }
val Res.string.sponsor_screen_website_label: StringResource by lazy { string("sponsor_screen_website_label", 8276, 64) }
/**
 * 8341 = 8276 + 64 + 1; the key names that follow this pair stop being in alphabetical order.
 */
val Res.string.swap_confirm_swap_header: StringResource by lazy { string("swap_confirm_swap_header", 8341, 40) }
val Res.string.swap_confirm_with_header: StringResource by lazy { string("swap_confirm_with_header", 8382, 40) }
/**
 * Out of alphabetical order, yet 8423 = 8382 + 40 + 1: the ranges follow the order in which
 * entries are declared, not their names.
 */
val Res.string.home_tab_time_title: StringResource by lazy { string("home_tab_time_title", 8423, 35) }
val Res.string.home_tab_stages_title: StringResource by lazy { string("home_tab_stages_title", 8459, 37) }
val Res.string.home_tab_grid_title: StringResource by lazy { string("home_tab_grid_title", 8497, 35) }
val Res.string.home_tab_artists_title: StringResource by lazy { string("home_tab_artists_title", 8533, 42) }
/**
 * 8576 = 8533 + 42 + 1, continuing right after the home_tab_ keys.
 */
val Res.string.editing_pick_image_error_message: StringResource by lazy { string("editing_pick_image_error_message", 8576, 116) }
val Res.string.additional_content_add_section: StringResource by lazy { string("additional_content_add_section", 8693, 54) }
/**
 * 8748 = 8693 + 54 + 1; with size 167, the next entry starts at 8916.
 */
val Res.string.account_add_helper_text: StringResource by lazy { string("account_add_helper_text", 8748, 167) }
val Res.string.account_banner_label: StringResource by lazy { string("account_banner_label", 8916, 36) }
val Res.string.account_icon_label: StringResource by lazy { string("account_icon_label", 8953, 34) }
val Res.string.account_list_title: StringResource by lazy { string("account_list_title", 8988, 38) }
/**
 * 9027 = 8988 + 38 + 1, one past account_list_title.
 */
val Res.string.account_name_label: StringResource by lazy { string("account_name_label", 9027, 42) }
val Res.string.account_new_social_label: StringResource by lazy { string("account_new_social_label", 9070, 52) }
val Res.string.account_social_add_button: StringResource by lazy { string("account_social_add_button", 9123, 45) }
val Res.string.account_social_label: StringResource by lazy { string("account_social_label", 9169, 44) }
val Res.string.account_support_email_label: StringResource by lazy { string("account_support_email_label", 9214, 55) }
val Res.string.account_url_placeholder: StringResource by lazy { string("account_url_placeholder", 9270, 43) }
/**
 * 9314 = 9270 + 43 + 1; the event_ keys here pick up where the account_ keys stop.
 */
val Res.string.event_end_label: StringResource by lazy { string("event_end_label", 9314, 31) }
val Res.string.event_info_days: StringResource by lazy { string("event_info_days", 9346, 31) }
val Res.string.event_info_draft: StringResource by lazy { string("event_info_draft", 9378, 48) }
val Res.string.event_info_published: StringResource by lazy { string("event_info_published", 9427, 40) }
/**
 * 9468 = 9427 + 40 + 1, with the usual single gap.
 */
val Res.string.event_info_stages: StringResource by lazy { string("event_info_stages", 9468, 33) }
val Res.string.event_pick_date: StringResource by lazy { string("event_pick_date", 9502, 35) }
val Res.string.event_pick_time: StringResource by lazy { string("event_pick_time", 9538, 35) }
val Res.string.event_start_label: StringResource by lazy { string("event_start_label", 9574, 33) }
val Res.string.event_time_zone_label: StringResource by lazy { string("event_time_zone_label", 9608, 41) }
val Res.string.event_time_zone_search: StringResource by lazy { string("event_time_zone_search", 9650, 54) }
/**
 * 9705 = 9650 + 54 + 1, where the manage_users_ keys begin.
 */
val Res.string.manage_users_add_button: StringResource by lazy { string("manage_users_add_button", 9705, 43) }
val Res.string.manage_users_add_header: StringResource by lazy { string("manage_users_add_header", 9749, 47) }
val Res.string.manage_users_email_label: StringResource by lazy { string("manage_users_email_label", 9797, 40) }
/**
 * 9838 = 9797 + 40 + 1, one past the email label's range.
 */
val Res.string.manage_users_role_can_edit_event: StringResource by lazy { string("manage_users_role_can_edit_event", 9838, 60) }
val Res.string.manage_users_role_can_edit_schedule: StringResource by lazy { string("manage_users_role_can_edit_schedule", 9899, 55) }
val Res.string.manage_users_role_can_manage_account: StringResource by lazy { string("manage_users_role_can_manage_account", 9955, 68) }
val Res.string.manage_users_role_can_message: StringResource by lazy { string("manage_users_role_can_message", 10024, 57) }
val Res.string.manage_users_roles_header: StringResource by lazy { string("manage_users_roles_header", 10082, 41) }
/**
 * Size 32 at 10124 ends the manage_users_ keys; the sign_in_ run starts at 10124 + 32 + 1 = 10157.
 */
val Res.string.manage_users_you: StringResource by lazy { string("manage_users_you", 10124, 32) }
val Res.string.sign_in_attendee_header: StringResource by lazy { string("sign_in_attendee_header", 10157, 55) }
val Res.string.sign_in_button: StringResource by lazy { string("sign_in_button", 10213, 34) }
val Res.string.sign_in_create_login_button: StringResource by lazy { string("sign_in_create_login_button", 10248, 51) }
val Res.string.sign_in_email_label: StringResource by lazy { string("sign_in_email_label", 10300, 35) }
val Res.string.sign_in_error_empty_email: StringResource by lazy { string("sign_in_error_empty_email", 10336, 69) }
/**
 * 10406 = 10336 + 69 + 1, one past the empty-email error's range.
 */
val Res.string.sign_in_error_empty_password: StringResource by lazy { string("sign_in_error_empty_password", 10406, 64) }
val Res.string.sign_in_find_event_button: StringResource by lazy { string("sign_in_find_event_button", 10471, 53) }
val Res.string.sign_in_my_events_button: StringResource by lazy { string("sign_in_my_events_button", 10525, 44) }
val Res.string.sign_in_password_label: StringResource by lazy { string("sign_in_password_label", 10570, 42) }
val Res.string.sign_in_reset_password_button: StringResource by lazy { string("sign_in_reset_password_button", 10613, 57) }
/**
 * 10671 = 10613 + 57 + 1, and 10671 + 91 + 1 = 10763 for the title.
 */
val Res.string.sign_in_reset_password_sent: StringResource by lazy { string("sign_in_reset_password_sent", 10671, 91) }
val Res.string.sign_in_title: StringResource by lazy { string("sign_in_title", 10763, 45) }
val Res.string.sign_in_version: StringResource by lazy { string("sign_in_version", 10809, 39) }
/**
 * 10849 = 10809 + 39 + 1, which opens the draft_ keys.
 */
val Res.string.draft_add_artist: StringResource by lazy { string("draft_add_artist", 10849, 40) }
val Res.string.draft_add_performance: StringResource by lazy { string("draft_add_performance", 10890, 49) }
val Res.string.draft_add_stage: StringResource by lazy { string("draft_add_stage", 10940, 35) }
val Res.string.draft_artist_description: StringResource by lazy { string("draft_artist_description", 10976, 48) }
val Res.string.draft_artist_genres: StringResource by lazy { string("draft_artist_genres", 11025, 59) }
val Res.string.draft_artist_image: StringResource by lazy { string("draft_artist_image", 11085, 42) }
/**
 * 11128 = 11085 + 42 + 1, one past the image label's range.
 */
val Res.string.draft_artist_name: StringResource by lazy { string("draft_artist_name", 11128, 33) }
val Res.string.draft_artist_socials: StringResource by lazy { string("draft_artist_socials", 11162, 64) }
val Res.string.draft_cancel: StringResource by lazy { string("draft_cancel", 11227, 28) }
val Res.string.draft_edit_artist: StringResource by lazy { string("draft_edit_artist", 11256, 41) }
val Res.string.draft_edit_performance: StringResource by lazy { string("draft_edit_performance", 11298, 54) }
val Res.string.draft_edit_stage: StringResource by lazy { string("draft_edit_stage", 11353, 40) }
/**
 * 11394 = 11353 + 40 + 1, and 11394 + 92 + 1 = 11487 for the next error.
 */
val Res.string.draft_error_end_before_start: StringResource by lazy { string("draft_error_end_before_start", 11394, 92) }
val Res.string.draft_error_missing_artist: StringResource by lazy { string("draft_error_missing_artist", 11487, 54) }
val Res.string.draft_error_missing_stage: StringResource by lazy { string("draft_error_missing_stage", 11542, 53) }
/**
 * 11596 = 11542 + 53 + 1; size 111 puts the next error at 11708.
 */
val Res.string.draft_error_time_format: StringResource by lazy { string("draft_error_time_format", 11596, 111) }
val Res.string.draft_error_time_outside_event: StringResource by lazy { string("draft_error_time_outside_event", 11708, 130) }
/**
 * 11839 = 11708 + 130 + 1; size 175 moves the next start to 12015.
 */
val Res.string.draft_lineup_header: StringResource by lazy { string("draft_lineup_header", 11839, 175) }
val Res.string.draft_lineup_publish_button: StringResource by lazy { string("draft_lineup_publish_button", 12015, 63) }
val Res.string.draft_lineup_published: StringResource by lazy { string("draft_lineup_published", 12079, 90) }
val Res.string.draft_payment_checking: StringResource by lazy { string("draft_payment_checking", 12170, 62) }
/**
 * 12233 = 12170 + 62 + 1, and 12233 + 116 + 1 = 12350.
 */
val Res.string.draft_payment_failed: StringResource by lazy { string("draft_payment_failed", 12233, 116) }
val Res.string.draft_payment_paid: StringResource by lazy { string("draft_payment_paid", 12350, 46) }
/**
 * 12397 = 12350 + 46 + 1, then 12397 + 136 + 1 = 12534.
 */
val Res.string.draft_payment_unpaid: StringResource by lazy { string("draft_payment_unpaid", 12397, 136) }
val Res.string.draft_performance_artist: StringResource by lazy { string("draft_performance_artist", 12534, 40) }
val Res.string.draft_performance_end: StringResource by lazy { string("draft_performance_end", 12575, 61) }
val Res.string.draft_performance_stage: StringResource by lazy { string("draft_performance_stage", 12637, 39) }
/**
 * 12677 = 12637 + 39 + 1, one past the stage label's range.
 */
val Res.string.draft_performance_start: StringResource by lazy { string("draft_performance_start", 12677, 63) }
val Res.string.draft_place_existing: StringResource by lazy { string("draft_place_existing", 12741, 76) }
val Res.string.draft_publish_button: StringResource by lazy { string("draft_publish_button", 12818, 40) }
val Res.string.draft_publish_failed: StringResource by lazy { string("draft_publish_failed", 12859, 60) }
/**
 * 12920 = 12859 + 60 + 1; the 177-long range puts the next start at 13098.
 */
val Res.string.draft_publish_live_header: StringResource by lazy { string("draft_publish_live_header", 12920, 177) }
val Res.string.draft_publish_not_paid: StringResource by lazy { string("draft_publish_not_paid", 13098, 118) }
val Res.string.draft_published: StringResource by lazy { string("draft_published", 13217, 63) }
/**
 * 13281 = 13217 + 63 + 1; size 26 then gives 13308.
 */
val Res.string.draft_save: StringResource by lazy { string("draft_save", 13281, 26) }
val Res.string.draft_show_all_times: StringResource by lazy { string("draft_show_all_times", 13308, 64) }
val Res.string.draft_stage_name: StringResource by lazy { string("draft_stage_name", 13373, 40) }
/**
 * 13414 = 13373 + 40 + 1, one past draft_stage_name.
 */
val Res.string.draft_swap_title: StringResource by lazy { string("draft_swap_title", 13414, 48) }
/**
 * The last range runs from 13463 through 13525, the highest position any accessor here reads, so
 * the strings file must reach 13526.
 */
val Res.string.draft_swap_with: StringResource by lazy { string("draft_swap_with", 13463, 63) }
