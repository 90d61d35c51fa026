/*
 * Collects layout view ids into one class of static int fields, each set once from the generated
 * R.id class when the class loads. Screens read these fields instead of R.id, so renaming an id in
 * a layout means changing the line here that reads it.
 */
package com.telnoren.decompression.diy;

/**
 * View ids the screens look up by name; each is the R.id of the same name, except a few that
 * share an id written in another form (tvHomeFolder, recyclerHome, emptyView, tvName, topbar).
 */
public final class ViewIds {

    public static final int adContainer = R.id.adContainer;
    public static final int addButton = R.id.addButton;
    public static final int backButton = R.id.backButton;
    public static final int banner_container = R.id.banner_container;
    public static final int btn_compress = R.id.btn_compress;
    public static final int btn_extract = R.id.btn_extract;
    public static final int btn_pic = R.id.btn_pic;
    public static final int btn_sp = R.id.btn_sp;
    public static final int cancelText = R.id.cancelText;
    public static final int confirmButton = R.id.confirmButton;
    public static final int containerLayout = R.id.containerLayout;
    /**
     * The resource name starts with a capital letter, unlike the field, so a layout must declare
     * the id as EmptyView, with that exact case, for this line to compile.
     */
    public static final int emptyView = R.id.EmptyView;
    public static final int fl_banner = R.id.fl_banner;
    public static final int imageChecked = R.id.imageChecked;
    public static final int imageUnchecked = R.id.imageUnchecked;
    public static final int iv_back = R.id.iv_back;
    public static final int nameInput = R.id.nameInput;
    public static final int pager = R.id.pager;
    public static final int passwordConfirm = R.id.passwordConfirm;
    public static final int passwordInput = R.id.passwordInput;
    public static final int passwordToggle = R.id.passwordToggle;
    public static final int popupButton = R.id.popupButton;
    public static final int recyclerGrid = R.id.recyclerGrid;
    /**
     * This field reads recycler_home, while rv_home below is its own separate id, so the two
     * fields are not interchangeable.
     */
    public static final int recyclerHome = R.id.recycler_home;
    public static final int recyclerMine = R.id.recyclerMine;
    /**
     * This field and recyclerMine read two different R.id entries, so a lookup with one will not
     * find a view tagged with the other.
     */
    public static final int recycler_mine = R.id.recycler_mine;
    public static final int rootLayout = R.id.rootLayout;
    public static final int rv = R.id.rv;
    public static final int rv_home = R.id.rv_home;
    public static final int tabSegment = R.id.tabSegment;
    public static final int topBar = R.id.topBar;
    /**
     * This field holds the same value as topBar, so a lookup with either name finds the one
     * top-bar view, and removing topBar from the layouts breaks both fields.
     */
    public static final int topbar = R.id.topBar;
    public static final int tvFileCount = R.id.tvFileCount;
    public static final int tvHomeFolder = R.id.tv_home_folder;
    public static final int tvName = R.id.tv_name;
    public static final int tvNoPassword = R.id.tvNoPassword;
    public static final int tvPassword = R.id.tvPassword;
    public static final int tvSavePath = R.id.tvSavePath;
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_customer_service = R.id.tv_customer_service;
    public static final int tv_file_name = R.id.tv_file_name;
    public static final int tv_service_des = R.id.tv_service_des;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_tab_compress = R.id.tv_tab_compress;
    public static final int tv_tab_decompress = R.id.tv_tab_decompress;
    public static final int tv_welcome = R.id.tv_welcome;
    public static final int tv_yswjccwz = R.id.tv_yswjccwz;
    public static final int viewPager = R.id.viewPager;
    public static final int webView = R.id.webView;
    public static final int ysblistButton = R.id.ysblistButton;
    public static final int yswzlbButton = R.id.yswzlbButton;
}
