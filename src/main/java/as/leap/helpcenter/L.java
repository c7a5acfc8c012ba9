/*
 * Groups, as string constants, the resource names the help center code looks up, with one nested
 * interface per resource kind. Code passes a constant's value to the ResourcesUtils helpers, as
 * the adapters do with ResourcesUtils.layout, ResourcesUtils.color and ResourcesUtils.find. What
 * those helpers receive is the string value, not the field name, and in several fields the two
 * differ.
 */
package as.leap.helpcenter;

/**
 * Fields in an interface are implicitly public static final, so each is a compile-time String
 * constant inlined into the code that uses it. Changing a value therefore needs that code
 * recompiled as well.
 */
public interface L {

    /**
     * Color names, handed to ResourcesUtils.color, as LASGalleryAdapter does for the grey
     * background of an empty album cell.
     */
    public interface color {
        public final static String las_hc_grey_400 = "las_hc_grey_400";
        public final static String las_hc_grey_200 = "las_hc_grey_200";
        public final static String las_hc_grey_100 = "las_hc_grey_100";
        public final static String las_hc_grey_300 = "las_hc_grey_300";
    }
    
    public interface menu {
        public final static String las_hc_menu_base = "las_hc_menu_base";
    }

    public interface array {
        /**
         * Field name and value differ: using las_palette hands on the string las_hc_palette.
         */
        public final static String las_palette = "las_hc_palette";
    }

    public interface anim {
        /**
         * Every anim value carries an hc infix that its field name lacks, so the value, not the
         * name, is what gets passed on.
         */
        public final static String las_slide_in_bottom = "las_hc_slide_in_bottom";
        public final static String las_fade_out = "las_hc_fade_out";
        public final static String las_slide_out_top = "las_hc_slide_out_top";
        public final static String las_slide_out_bottom = "las_hc_slide_out_bottom";
    }

    /**
     * Layout names, handed to ResourcesUtils.layout before inflating. simple_list_item_1 is the
     * row of LASSectionAdapter, simple_list_item_2 the row of LASFaqItemAdapter, and album_item
     * the LASGalleryAdapter cell.
     */
    public interface layout {
        public final static String las_hc_simple_list_item_1 = "las_hc_simple_list_item_1";
        public final static String las_hc_simple_list_item_2 = "las_hc_simple_list_item_2";
        public final static String las_hc_fragment_new_message = "las_hc_fragment_new_message";
        public final static String las_hc_fragment_album = "las_hc_fragment_album";
        public final static String las_hc_album_item = "las_hc_album_item";
        public final static String las_hc_fragment_question_detail = "las_hc_fragment_question_detail";
        public final static String las_hc_fragment_image_dialog = "las_hc_fragment_image_dialog";
        public final static String las_hc_fragment_input_tools = "las_hc_fragment_input_tools";
        public final static String las_hc_fragment_drawing = "las_hc_fragment_drawing";
        public final static String las_hc_drawing_pallet_item = "las_hc_drawing_pallet_item";
        public final static String las_hc_fragment_dialog = "las_hc_fragment_dialog";
        public final static String las_hc_activity_conversation = "las_hc_activity_conversation";
        public final static String las_hc_activity_single_fragment = "las_hc_activity_single_fragment";
        public final static String las_hc_msg_right = "las_hc_msg_right";
        public final static String las_hc_msg_left = "las_hc_msg_left";
    }

    public interface dimen {
        public final static String las_hc_listview_divider_height = "las_hc_listview_divider_height";
        public final static String las_hc_default_brush_size = "las_hc_default_brush_size";
        public final static String las_hc_pallet_item_size = "las_hc_pallet_item_size";
    }

    public interface drawable {
        /**
         * las_listview_divider and icon_loadingpic map to values with an hc infix, while
         * las_image_placeholder keeps its own name as its value.
         */
        public final static String las_listview_divider = "las_hc_listview_divider";
        public final static String las_image_placeholder = "las_image_placeholder";
        public final static String icon_loadingpic = "las_hc_icon_loadingpic";
    }

    public interface string {
        public final static String las_hc_msg_notFound = "las_hc_msg_notFound";

        public final static String las_hc_errMsg_empty_name = "las_hc_errMsg_empty_name";
        public final static String las_hc_errMsg_empty_title = "las_hc_errMsg_empty_title";
        public final static String las_hc_errMsg_empty_msg = "las_hc_errMsg_empty_msg";

        public final static String las_hc_errMsg_faq_not_exist = "las_hc_errMsg_faq_not_exist";
        public final static String las_hc_msg_isResolved = "las_hc_msg_isResolved";
        public final static String las_hc_resolved = "las_hc_resolved";
        public final static String las_hc_notYet = "las_hc_notYet";
        public final static String las_hc_msg_isReopened = "las_hc_msg_isReopened";
        public final static String las_hc_reopen = "las_hc_reopen";
        public final static String las_hc_create = "las_hc_create";
        public final static String las_hc_msg_createNewIssue = "las_hc_msg_createNewIssue";
        public final static String las_hc_msg_requestScore = "las_hc_msg_requestScore";
        public final static String las_hc_later = "las_hc_later";
        public final static String las_hc_hint_faq = "las_hc_hint_faq";
        public final static String las_hc_score = "las_hc_score";
        public final static String las_hc_search = "las_hc_search";
        public final static String las_hc_search_hint = "las_hc_search_hint";
        public final static String las_hc_ok = "las_hc_ok";
        
        public final static String las_hc_msg_notifyHasNewMessage = "las_hc_msg_notifyHasNewMessage";
    }

    public interface attr {
        public final static String las_hc_searchHintTextColor = "las_hc_searchHintTextColor";
    }

    /**
     * View id names, resolved inside an inflated view by ResourcesUtils.find, as LASGalleryAdapter
     * does with las_ivAlbumItem. The list adapters' rows use android.R.id.text1 instead.
     */
    public interface id {
        public final static String las_btnPen = "las_btnPen";
        public final static String las_btnRubber = "las_btnRubber";
        public final static String las_btnColorSelector = "las_btnColorSelector";
        public final static String las_action_contact = "las_action_contact";
        public final static String las_webview = "las_webview";
        public final static String las_edTitle = "las_edTitle";
        public final static String las_input_edName = "las_input_edName";
        public final static String las_input_edEmail = "las_input_edEmail";
        public final static String las_ivImage = "las_ivImage";
        public final static String las_imageContainer = "las_imageContainer";
        public final static String las_ivDelete = "las_ivDelete";
        /**
         * Unlike the ids around it, this value adds an hc infix to the field's name.
         */
        public final static String las_action_album = "las_hc_action_album";
        public final static String las_action_send ="las_action_send";
        public final static String las_gridView = "las_gridView";
        public final static String las_dialog_ivImage = "las_dialog_ivImage";
        public final static String las_input_edContent = "las_input_edContent";
        public final static String las_input_btnSend = "las_input_btnSend";
        public final static String las_actionContainer = "las_actionContainer";
        public final static String las_tvActionHint = "las_tvActionHint";
        public final static String las_btnAction01 = "las_btnAction01";
        public final static String las_btnAction02 = "las_btnAction02";
        public final static String las_input_registerContainer = "las_input_registerContainer";
        public final static String las_input_msgContainer = "las_input_msgContainer";
        public final static String las_input_ibAlbum = "las_input_ibAlbum";
        /**
         * Must name an ImageView in the album_item layout, since LASGalleryAdapter casts the found
         * view to ImageView.
         */
        public final static String las_ivAlbumItem = "las_ivAlbumItem";
        public final static String las_drawing_container = "las_drawing_container";
        public final static String las_pallet_scrollView = "las_pallet_scrollView";
        public final static String las_pallet_container = "las_pallet_container";
        public final static String las_brush_container = "las_brush_container";
        public final static String las_dialog_btnLeft = "las_dialog_btnLeft";
        public final static String las_dialog_btnRight = "las_dialog_btnRight";
        public final static String las_dialog_msg = "las_dialog_msg";
        public final static String las_singleFragmentContainer = "las_singleFragmentContainer";
        public final static String las_fragment_holder2 = "las_fragment_holder2";
        public final static String las_fragment_holder1 = "las_fragment_holder1";
        
        public final static String las_ivChatBubble = "las_ivChatBubble";
        public final static String las_tvChatBubble = "las_tvChatBubble";
        public final static String las_tvSendTime = "las_tvSendTime";
        public final static String las_pbSendProgress = "las_pbSendProgress";
        public final static String las_tvSendDate = "las_tvSendDate";
        public final static String las_ivSendFailed = "las_ivSendFailed";

        public final static String las_action_close = "las_action_close";
        public final static String las_action_search = "las_action_search";
        public final static String las_action_ibContactUs = "las_action_ibContactUs";
        public final static String las_action_tvMessageCount = "las_action_tvMessageCount";
        public final static String las_action_tvMessageCountContainer = "las_action_tvMessageCountContainer";
    }

}
