/*
 * Holds compile-time constants shared across the app: category and loader ids, request, dialog and
 * notification codes, preference keys, HTML snippet templates with bracketed placeholder tokens,
 * and two full style sheets for article HTML in light and dark variants. The templates and the
 * style sheets work as a pair. The class names written into the gallery, fullscreen-image and
 * survey snippets (ig_placeholder, ig_infoBar, surveyWrapper, surveyButton) are the ones both
 * style sheets style. Several placeholders exist both as named constants and as literal text
 * inside the templates, so both must change together. Every member is static and final, so the
 * class keeps no state.
 */
package de.renberel;

/**
 * This class contains constants which are used in different places
 *
 */

public final class Constants {

    /**
     * Root category id. The pseudo-categories below use negative numbers, so they stay apart from
     * this zero value and from each other.
     */
    public static final int TOP_LEVEL_CATEGORY = 0;

    /**
     * Pseudo-category for recently updated threads. The ids -1, -2 and -3 must stay distinct so
     * that one int value can name any of them without ambiguity.
     */
    public static final int CATEGORY_RECENT_UPDATED_THREADS = -1;

    /**
     * Pseudo-category for the user's own threads. It is the next negative value after
     * CATEGORY_RECENT_UPDATED_THREADS.
     */
    public static final int CATEGORY_MY_THREADS   = -2;

    /**
     * Pseudo-category for subscribed threads. It is the third of the negative category ids.
     */
    public static final int CATEGORY_SUBSCRIBED_THREADS   = -3;

    /**
     * Loader id. The loader ids in this class (1, 3, 4, 5, 6, 8 and 9) are all different, so a new
     * loader id must avoid these values.
     */
    public static final int LOADER_FORUM_CATEGORIES = 4;

    /**
     * Key under which a category id is stored. It is paired with KEY_APP_CATEGORY_TYPE, and the
     * two key strings must differ so neither value overwrites the other.
     */
    public static final String KEY_APP_CATEGORY_ID   = "cid";

    public static final String KEY_APP_CATEGORY_TYPE = "ctype";

    /**
     * Loader id for recommended apps. It is the lowest of the loader ids here.
     */
    public static final int LOADER_APPS_RECOMMENDED = 1;

    /**
     * Loader id for the list of blog entries, kept apart from LOADER_BLOG_ENTRY, which uses 5.
     */
    public static final int LOADER_BLOG_ENTRIES = 3;

    public static final int LOADER_BLOG_ENTRY = 5;
    
    /**
     * Loader id for comments. It must not collide with the other loader ids in this class.
     */
    public static final int LOADER_COMMENTS = 6;

    public static final int LOADER_RELATED_ARTICLES = 8;

    public static final int LOADER_GALLERIES = 9;

    /**
     * Request code 0 for picking a forum category. REQUEST_CODE_CREATE_THREAD uses 1, so results
     * for the two requests can be told apart.
     */
    public static final int REQUEST_CODE_REQUEST_FORUM_CATEGORY = 0;

    /**
     * Event name string for an install event.
     */
    public static final String EVENT_INSTALL = "app_install";

    public static final int REQUEST_CODE_CREATE_THREAD = 1;

    /**
     * Dialog id 10. ID_DIALOG_ADD_COMMENT_SENDER uses 40, so the two dialogs keep separate ids.
     */
    public static final int ID_DIALOG_SUBSCRIBE = 10;

    public static final int ID_DIALOG_ADD_COMMENT_SENDER = 40;
    
    /**
     * The four notification ids, 9999986 to 9999989, are all different, so each kind keeps its own
     * slot. If two kinds shared a value, posting one would replace the other.
     */
    public static final int BLOG_ENTRY_NOTIFICATION_ID = 9999987;

    public static final int APP_RECOMMENDATION_NOTIFICATION_ID = 9999986;

    public static final int TEST_REPORT_NOTIFICATION_APP_ID = 9999988;

    public static final int TEST_REPORT_NOTIFICATION_HW_ID = 9999989;
    
    /**
     * Preference key holding when installed apps are next due to be sent.
     */
    public static final String KEY_TIME_TO_SEND_INSTALLED_APPS = "timeToSendInstalledApps";
    
    /**
     * Placeholder token. FULLSCREEN_IMAGE_HTML_LINK writes the same text literally in its href, so
     * replacing this token there fills the protocol path segment.
     */
    public static final String URL_PROTOCOL_FULLSCREEN_IMAGE = "[[protocol]]";

    /**
     * This and HTTP_PROTOCOL are bracketed tokens, not scheme strings such as "https". Their two
     * values differ, so they can be told apart after substitution.
     */
    public static final String HTTP_PROTOCOL_S = "[[secure]]";

    public static final String HTTP_PROTOCOL = "[[standard]]";

    /**
     * Token for the image URL, which sits as the last path segment of the href in
     * FULLSCREEN_IMAGE_HTML_LINK.
     */
    public static final String URL_FULLSCREEN_IMAGE = "[[urlFullScreenImage]]";

    /**
     * Token marking where a complete image tag goes, between the anchor's opening and closing tags
     * in FULLSCREEN_IMAGE_HTML_LINK.
     */
    public static final String IMG_TAG_URL_FULLSCREEN_IMAGE = "[[imgTagUrlFullScreenImage]]";

    /**
     * Token for the cover image source inside the img tag of GALLERY_HTML_LINK.
     */
    public static final String GALLERY_URL_IMAGE_COVER = "[[urlImageCover]]";
    
    /**
     * Gallery id token. It is used in GALLERY_TOKEN and also appears literally in the href of
     * GALLERY_HTML_LINK.
     */
    public static final String GALLERY_TOKEN_ID = "[[galleryId]]";
    
    /**
     * Title token, placed inside the ig_infoBar_title div of GALLERY_HTML_LINK.
     */
    public static final String GALLERY_TITLE = "[[galleryTitle]]";
    
    /**
     * Gallery type token. It appears literally as the path segment after [[gallery]] in the href
     * of GALLERY_HTML_LINK.
     */
    public static final String GALLERY_TYPE = "[[type]]";
    
    /**
     * Plain text, not a regular expression, unlike SURVEY_TOKEN. It evaluates to
     * "${gallery-[[galleryId]]}", so replacing the id token with 12 gives "${gallery-12}".
     */
    public static final String GALLERY_TOKEN = "${gallery-" + GALLERY_TOKEN_ID + "}";
    
    /**
     * Regular expression text. The backslashes escape the dollar sign and braces, and \d+ needs
     * one or more digits. It matches "${survey-7}" or "${survey-123}" but not "${survey-}" or
     * "${survey-x}". Because of the backslashes, it finds nothing if searched for as literal text,
     * so it must go through a regex API.
     */
    public static final String SURVEY_TOKEN = "\\$\\{survey-\\d+\\}";
    
    /**
     * Survey id token. It appears literally after [[survey]] in the href of SURVEY_HTML_LINK.
     */
    public static final String SURVEY_TOKEN_ID = "[[surveyId]]";
    
    /**
     * Token for the label shown inside the surveyButton span of SURVEY_HTML_LINK.
     */
    public static final String SURVEY_BUTTON_TEXT = "[[buttonText]]";

    public static final String FULLSCREEN_IMAGE_HTML_LINK = "<div class='ig_placeholder'><a href='ap://[[fullscreen-image]]/[[protocol]]/" +
            URL_FULLSCREEN_IMAGE + "'>" +
            IMG_TAG_URL_FULLSCREEN_IMAGE +
            "</a></div>";

    /**
     * Gallery card markup: an anchor around the cover image, plus an info bar with the fixed label
     * "Image Gallery" and the title. Both style sheets make ig_placeholder position: relative and
     * ig_infoBar position: absolute with bottom: 0, so the bar overlays the bottom of the cover.
     * Removing either class breaks that layout.
     */
    public static final String GALLERY_HTML_LINK = "<div class='ig_placeholder'><a href='ap://[[gallery]]/[[type]]/[[galleryId]]'>" +
            "<img src='" + GALLERY_URL_IMAGE_COVER + "'>" +
            "<div class='ig_infoBar'>" +
            "<span class='arrow'>›</span>" +
            "<div class='ig_infoBar_label'>Image Gallery</div>" +
            "<div class='ig_infoBar_title'>" + GALLERY_TITLE + "</div>" +
            "</div></a></div>";
    
    /**
     * Survey snippet. Both style sheets centre the surveyWrapper and draw the surveyButton span as
     * a green, 48px-tall rounded box with white link text.
     */
    public static final String SURVEY_HTML_LINK = "<div class='surveyWrapper'><a href='ap://[[survey]]/[[surveyId]]'>" + 
            "<span class='surveyButton'>" + SURVEY_BUTTON_TEXT + "</span></a></div>";

    /**
     * Page size of 20 entries.
     */
    public static final int MAX_ENTRIES_PER_PAGE = 20;

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week. The product is computed in int and only
     * then widened to long. It fits under Integer.MAX_VALUE (2,147,483,647), but a period of 25
     * days or more written the same way would overflow before widening unless one factor is long,
     * such as 7L.
     */
    public static final long LICENSE_CACHE_PERIOD = 7 * 24 * 60 * 60 * 1000;

    /**
     * Light style sheet for article HTML. Many sizes are declared twice, px then rem
     * (font-size:21px;font-size:2.1rem). CSS keeps the last declaration it understands, so rem
     * wins and px is the fallback. Root font-size is 67%, so with a 16px default the root is about
     * 10.7px and 2.1rem about 22.5px. Arvo loads from the Android asset folder, with Roboto as
     * fallback. The later 'a' rule adds an underline. Selectors must match the class names in the
     * snippet constants above and ARTICLE_CSS_DARK_THEME.
     */
    public static final String ARTICLE_CSS ="" +
    		"html {font-size: 67%;}" +
    		"body{padding: 0;border: 0;outline: 0;color:#555;font-size:15px;font-size:1.5rem;font-size:1.5em;background-color:#ffffff;width:100%;} " +
    		"a{color:#769c11} " + //link Color in text
    		"a.app{color:#769c11} " + //link Color
    		"@font-face {font-family: 'Arvo'; src: url('file:///android_asset/Arvo-Regular_201.ttf');}" + //font matching
    		"h2{font-family:Arvo,Roboto;margin:28px 0 14px 0;margin:2.8rem 0 1.4rem 0;font-size:21px;font-size:2.1rem;font-weight:300;line-height:1.2;color:#43a8da;}" + //title font
    		"finalVerdict {color: #43a8da ;font-size: 28px;font-size: 2.8rem;line-height: 50px;line-height: 5rem;width: 100%;font-weight: 300;margin: 0 0 10px 0;margin: 0 0 1rem 0;}" +
    		//PROS AND CONS
    		"span.marker {background-color: #ffe19a;}" +
    		"h3{font-family:Arvo,Roboto;margin:28px 0 14px 0;margin:2.8rem 0 1.4rem 0;font-size:18px;font-size:1.8rem;font-weight:normal;line-height:1.2;color:#555;}" +
    		"a{color:#769c11;text-decoration:underline;}" +
    		//Ergebnis
    		"h1{font-family:Arvo,Roboto;margin:0 0 14px 0;margin:0 0 1.4rem 0;font-size:28px;font-size:2.8rem;font-weight:300;line-height:1.2;color:#43a8da;}" +
    		"p{padding: 0;border: 0;outline: 0;margin:14px 0 14px 0;margin:1.4rem 0 1.4rem 0;line-height:1.5;font-size:15px;font-size:1.5rem;}" +
    		//TABLE
    		"table.entry-table-default tbody th {font-family:Arvo,Roboto;text-align:center;text-transform:uppercase;color:#999;border-bottom:1px solid #999;padding:1rem;}" +
    		"table.entry-table-default thead th {font-family:Arvo,Roboto;text-align:center;text-transform:uppercase;color: #43a8da;border-bottom:1px solid #999;font-weight:bold;padding:1rem;font-size: 1.2rem;}" +
    		"table.entry-table-default tbody td {text-align:center;color:black;border-bottom:1px solid #999;padding:1rem;font-size: 1.2rem;}" +
    		"table.entry-table-default thead > tr > th[scope=\"row\"] {font-family:Arvo,Roboto;text-align:right;padding-right:1rem;font-weight:bold;color: #43a8da;font-size: 1.2rem;}" +
    		"table.entry-table-default tbody > tr > th:first-child {font-family:Arvo,Roboto;text-align:right;padding-right:1rem;font-weight:bold;color: #43a8da;font-size: 1.2rem;}" +
    		"table.entry-table-default tbody > tr > th:nth-child(even) {background-color:#ffffff;}" +
    		"table.entry-table-default tbody > tr > td:nth-child(even) {background-color:#ffffff;}" +
    		"table.entry-table-default thead > tr > th:nth-child(even) {background-color:#ffffff;}" +
    		"table.entry-table-default tbody td {text-align:center;padding:0.5rem;}" +      
    		"table.entry-table-default{overflow-x: scroll;border-collapse:collapse;border-spacing:0;margin-bottom:1.5rem;text-align:left;width:100%;background:#f0f0f0;}" +
    		"table.entry-table-default caption{text-align:left;}" +

    		"figcaption{font-size: 12px;font-size: 1.2rem;margin:10px 0 10px 0;margin:1rem 0 1rem 0;line-height:1.4;color: #666;}" +
    		"figure {margin: 1.8rem 0;text-align: center;width:100%;-webkit-box-sizing:border-box;box-sizing:border-box;padding: 0;border: 0;outline: 0;}" +
    		"img{max-width: 100%;height: auto;}" +

    		"blockquote {font-size: 17px;font-size: 1.7rem;font-weight: 300;line-height: 1.2;background: #ffffff;border-left: 1px solid #666;font-style: italic;margin: 18px 0 18px 0;margin: 1.8rem 0 1.8rem 0;padding: 4px 20px 4px 20px;padding: .4rem 2rem .4rem 2rem;}" +
    		"@media only screen and (max-width: 480px) {table.entry-table-default{font-size:1rem;border-collapse:collapse;border-spacing:0;margin-bottom:1.5rem;text-align:left;width:100%} }" +
    		"@media only screen and (max-width: 360px) {table.entry-table-default{font-size:1rem;border-collapse:collapse;border-spacing:0;margin-bottom:1.5rem;text-align:left;width:100%} }" +
    		/* INSTALL BUTTON */
    		"div.installButton { vertical-align: middle; width: 100%; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box;background: none repeat scroll 0% 0% #ffffff;padding: .5rem; margin-bottom: 1rem; display: table;}" +
    		"div.installButton {background:#f0f0f0;}" +
    		"div.installButton figure.installIcon {  width: 48px;  height: 48px;  vertical-align: middle;  margin-right: 2rem;  display: table-cell;}" +
    		"div.installButton figure.installIcon>img {  width: 100%;  height: 100%;}" +
    		"div.installButton span.installText {  color: #444;width: auto;  display: table-cell;vertical-align: middle;  font-size: 14px;  padding-left: .5rem;  font-weight: 300;}" +
    		"span.installText>a {  text-decoration: none;  color: #555!important;}" +
    		"div.installButton span.installNowButton {font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;}" +
    		"div.installButton span.installNowButton a { white-space: nowrap; margin-left: 1rem;}" +
    		"" +
    		".btnBig {display: inline-block;padding: 0 8px;height: 34px;line-height: 34px;text-decoration: none;text-align: center;text-transform:uppercase;color: #FFF !important;border: 0;border-radius: 2px;-webkit-box-sizing: border-box;;box-sizing: border-box;}" +
    		".btnBlue {background:#43a8da;}" +
    		"" +
    		//GALLERY
    		"div.ig_placeholder { position: relative; width: 100%; margin-bottom: 13px; background: #666;}" +
    		"div.ig_placeholder a { text-decoration:none;}" +
    		"div.ig_placeholder>img,div.ig_placeholder>a>img { width: 100%; height: auto; opacity: .95;}" +
    		"" +
    		"div.ig_infoBar { position: absolute; width: 100%; bottom: 0; background-color: #f0f0f0; background-repeat: no-repeat; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; color: white; padding: 10px;}" +
    		"div.ig_infoBar .arrow { position: absolute; right: 12px; top: 50%; font-family: selection_renberel; margin-top: -24px; font-size: 48px; line-height: 1.0; color: #bbb;}" +
    		"div.ig_infoBar_label { color: #43a8da; font-size: 12px; font-size: 1.2rem; text-transform: uppercase;}" +
    		"div.ig_infoBar_title { color: #666; margin-top: 10px; font-size: 18px; font-size: 1.8rem;}" +
    		"" +
    		//SURVEY
    		".surveyButton { display:inline-block; min-width:33%;padding-left:8px;padding-right:8px; height:48px; background:#93ba2c; vertical-align:middle; text-align:center; border: 3px solid white; border-radius: 7px; margin:0 auto auto; line-height:48px; }" +
    		".surveyWrapper { text-align:center; width:100%; }" +
    		".surveyWrapper a { text-decoration:none; color:white; }" +
    		"" +
    		/////////////////////////
    		//// appPromoContainer Styles
    		/////////////////////////
    		".appPromoBorder {border: 1px solid #aaa;}" +
    		".appPromoContainer {max-width: 600px; margin: auto; margin-top: 20px;}" +
    		".appPromoContainer .appPromoHeader {font-size: 15px; padding: 5px 12px; border-bottom: 1px solid #aaa; color: #aaa;}" +
    		".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}" +
    		".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }" +
    		".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px; word-wrap: break-word; margin-top: 12px; vertical-align: middle;}" +
    		".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }" +
    		".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}" +
    		".appPromoContainer .appPromoTeaser { width: 100%; display: block; }" +
    		".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}" +
    		".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}" +
    		".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {" +
    		"display: block; width: 100%;}" +
    		".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }" +
    		".appPromoContainer .appPromoFooter .appPromoFooterText {font-size: 12px; word-wrap: break-word; white-space: normal; }" +
    		".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }" +
    		".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}" +
    		".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}" +
    		".appPromoContainer .appPromoRating > div { display: inline-block; }" +
    		".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }" +
    		".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; outline: 1px solid #fff; position: relative; -webkit-tap-highlight-color: transparent; vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}" +
    		""
    		 ;

    /**
     * Dark variant with the same selectors in the same order. Colours change: white text on a
     * black body, #444444 even table cells on #666666, grey marker spans with black text and blue
     * links, and a grey info bar with white title and arrow. The survey button has a fixed 33%
     * width instead of min-width plus padding, and btn-primary-small has no outline. A rule
     * changed in one sheet needs the matching change in the other.
     */
    public static final String ARTICLE_CSS_DARK_THEME ="" +
    		"html {font-size: 67%;}" +
    		"body{padding: 0;border: 0;outline: 0;color:#FFF;font-size:15px;font-size:1.5rem;font-size:1.5em;background-color:#000000;width:100%;} " +
    		"a{color:#769c11} " + //link Color in text
    		"a.app{color:#769c11} " + //link Color
    		"@font-face {font-family: 'Arvo'; src: url('file:///android_asset/Arvo-Regular_201.ttf');}" + //font matching
    		"h2{font-family:Arvo,Roboto;margin:28px 0 14px 0;margin:2.8rem 0 1.4rem 0;font-size:21px;font-size:2.1rem;font-weight:300;line-height:1.2;color:#43a8da;}" + //title font
    		"finalVerdict {color: #43a8da ;font-size: 28px;font-size: 2.8rem;line-height: 50px;line-height: 5rem;width: 100%;font-weight: 300;margin: 0 0 10px 0;margin: 0 0 1rem 0;}" +
    		//PROS AND CONS
    		"span.marker {color:black; background-color: #666;}" +
    		"span.marker a{color: #43a8da;}" +
    		"h3{font-family:Arvo,Roboto;margin:28px 0 14px 0;margin:2.8rem 0 1.4rem 0;font-size:18px;font-size:1.8rem;font-weight:normal;line-height:1.2;color:#FFF;}" +
    		"a{color:#769c11;text-decoration:underline;}" +
    		//Ergebnis
    		"h1{font-family:Arvo,Roboto;margin:0 0 14px 0;margin:0 0 1.4rem 0;font-size:28px;font-size:2.8rem;font-weight:300;line-height:1.2;color:#43a8da;}" +
    		"p{padding: 0;border: 0;outline: 0;margin:14px 0 14px 0;margin:1.4rem 0 1.4rem 0;line-height:1.5;font-size:15px;font-size:1.5rem;}" +
    		//TABLE
    		"table.entry-table-default tbody th {font-family:Arvo,Roboto;text-align:center;text-transform:uppercase;color:#999;border-bottom:1px solid #999;padding:1rem;}" +
    		"table.entry-table-default thead th {font-family:Arvo,Roboto;text-align:center;text-transform:uppercase;color: #43a8da;border-bottom:1px solid #999;font-weight:bold;padding:1rem;font-size: 1.2rem;}" +
    		"table.entry-table-default tbody td {text-align:center;color:white;border-bottom:1px solid #999;padding:1rem;font-size: 1.2rem;}" +
    		"table.entry-table-default thead > tr > th[scope=\"row\"] {font-family:Arvo,Roboto;text-align:right;padding-right:1rem;font-weight:bold;color: white;font-size: 1.2rem;}" +
    		"table.entry-table-default tbody > tr > th:first-child {font-family:Arvo,Roboto;text-align:right;padding-right:1rem;font-weight:bold;color: white;font-size: 1.2rem;}" +
    		"table.entry-table-default tbody > tr > th:nth-child(even) {background-color:#444444;}" +
    		"table.entry-table-default tbody > tr > td:nth-child(even) {background-color:#444444;}" +
    		"table.entry-table-default thead > tr > th:nth-child(even) {background-color:#444444;}" +
    		"table.entry-table-default tbody td {text-align:center;padding:0.5rem;}" +      
    		"table.entry-table-default{overflow-x: scroll;border-collapse:collapse;border-spacing:0;margin-bottom:1.5rem;text-align:left;width:100%;background:#666666;}" +
    		"table.entry-table-default caption{text-align:left;}" +
    		
    		"figcaption{font-size: 12px;font-size: 1.2rem;margin:10px 0 10px 0;margin:1rem 0 1rem 0;line-height:1.4;color: #FFF;}" +
    		"figure {margin: 1.8rem 0;text-align: center;width:100%;-webkit-box-sizing:border-box;box-sizing:border-box;padding: 0;border: 0;outline: 0;}" +
    		"img{max-width: 100%;height: auto;}" +
    		
    		"blockquote {font-size: 17px;font-size: 1.7rem;font-weight: 300;line-height: 1.2;background: #000000;border-left: 1px solid #FFF;font-style: italic;margin: 18px 0 18px 0;margin: 1.8rem 0 1.8rem 0;padding: 4px 20px 4px 20px;padding: .4rem 2rem .4rem 2rem;}" +
    		"@media only screen and (max-width: 480px) {table.entry-table-default{font-size:1rem;border-collapse:collapse;border-spacing:0;margin-bottom:1.5rem;text-align:left;width:100%} }" +
    		"@media only screen and (max-width: 360px) {table.entry-table-default{font-size:1rem;border-collapse:collapse;border-spacing:0;margin-bottom:1.5rem;text-align:left;width:100%} }" +
    		/* INSTALL BUTTON */
    		"div.installButton { vertical-align: middle; width: 100%; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box;background: none repeat scroll 0% 0% #000000;padding: .5rem; margin-bottom: 1rem; display: table;}" +
    		"div.installButton {background:#444444;}" +
    		"div.installButton figure.installIcon {  width: 48px;  height: 48px;  vertical-align: middle;  margin-right: 2rem;  display: table-cell;}" +
    		"div.installButton figure.installIcon>img {  width: 100%;  height: 100%;}" +
    		"div.installButton span.installText {  color: #FFF;width: auto;  display: table-cell;vertical-align: middle;  font-size: 14px;  padding-left: .5rem;  font-weight: 300;}" +
    		"span.installText>a {  text-decoration: none;  color: #FFF!important;}" +
    		"div.installButton span.installNowButton {font-size: 9px; display: table-cell; vertical-align: middle; text-align: right;}" +
    		"div.installButton span.installNowButton a { white-space: nowrap; margin-left: 1rem;}" +
    		"" +
    		".btnBig {display: inline-block;padding: 0 8px;height: 34px;line-height: 34px;text-decoration: none;text-align: center;text-transform:uppercase;color: #FFF !important;border: 0;border-radius: 2px;-webkit-box-sizing: border-box;;box-sizing: border-box;}" +
    		".btnBlue {background:#43a8da;}" +
    		"" +
    		//GALLERY
    		"div.ig_placeholder { position: relative; width: 100%; margin-bottom: 13px; background: #666;}" +
    		"div.ig_placeholder a { text-decoration:none;}" +
    		"div.ig_placeholder>img,div.ig_placeholder>a>img { width: 100%; height: auto; opacity: .95;}" +
    		"" +
    		"div.ig_infoBar { position: absolute; width: 100%; bottom: 0; background-color: #666; background-repeat: no-repeat; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; color: white; padding: 10px;}" +
    		"div.ig_infoBar .arrow { position: absolute; right: 12px; top: 50%; font-family: selection_renberel; margin-top: -24px; font-size: 48px; line-height: 1.0; color: white;}" +
    		"div.ig_infoBar_label { color: #43a8da; font-size: 12px; font-size: 1.2rem; text-transform: uppercase;}" +
    		"div.ig_infoBar_title { color: white; margin-top: 10px; font-size: 18px; font-size: 1.8rem;}" +
    		"" +
    		//SURVEY
    		".surveyButton { display:inline-block; width:33%; height:48px; background:#93ba2c; vertical-align:middle; text-align:center; border: 3px solid white; border-radius: 7px; margin:0 auto auto; line-height:48px; }" +
    		".surveyWrapper { text-align:center; width:100%; }" +
    		".surveyWrapper a { text-decoration:none; color:white; }" +
    		"" +
    		/////////////////////////
    		//// appPromoContainer Styles
    		/////////////////////////
    		".appPromoBorder {border: 1px solid #aaa;}" +
    		".appPromoContainer {max-width: 600px; margin: auto; margin-top: 20px;}" +
    		".appPromoContainer .appPromoHeader {font-size: 15px; padding: 5px 12px; border-bottom: 1px solid #aaa; color: #aaa;}" +
    		".appPromoContainer .appPromoLogoContainer { padding-top: 12px;}" +
    		".appPromoContainer .appPromoLogoContainer .appPromoLogo { width: 60px; height: 60px; display: block; float: left; margin: 0 12px 12px 12px; vertical-align: middle; }" +
    		".appPromoContainer .appPromoLogoContainer .appPromoLogoDescription { font-size: 24px; word-wrap: break-word; margin-top: 12px; vertical-align: middle;}" +
    		".appPromoContainer .appPromoLogoContainer .appPromoRating > div { display: block; }" +
    		".appPromoContainer .appPromoDescription { font-size: 15px; clear: both; margin: 12px; word-wrap: break-word;}" +
    		".appPromoContainer .appPromoTeaser { width: 100%; display: block; }" +
    		".appPromoContainer .appPromoCarouselContainer { white-space: nowrap; overflow-x: auto; -webkit-overflow-scrolling: touch;}" +
    		".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry { margin: 0 10px 10px 10px; display: inline-block; width: 75%;}" +
    		".appPromoContainer .appPromoCarouselContainer .appPromoCarouselEntry > img {" +
    		"display: block; width: 100%;}" +
    		".appPromoContainer .appPromoFooter { font-size: 15px; padding: 12px; position: relative; display: table; width: 100%; -webkit-box-sizing: border-box; -moz-box-sizing: border-box; box-sizing: border-box; }" +
    		".appPromoContainer .appPromoFooter .appPromoFooterText { font-size: 12px; word-wrap: break-word; white-space: normal; }" +
    		".appPromoContainer .appPromoFooter .appPromoInstall { margin: 0 0 0 12px; display: table-cell; text-align: right; vertical-align: middle; white-space: nowrap; width: 40%; }" +
    		".appPromoContainer .appPromoRating {padding: 0.5em 0; display: table-cell; font-size: 1.2px; vertical-align: middle; width: 60%;}" +
    		".appPromoContainer .appPromoRating .ratingCount { font-size: 12px;}" +
    		".appPromoContainer .appPromoRating > div { display: inline-block; }" +
    		".appPromoContainer .appPromoRating > div > .svg-rating-stars { position: relative; width: 66px; width: 6.6rem; height: 13px; height: 1.3rem; vertical-align: middle; }" +
    		".appPromoContainer .btn-primary-small { color: #fff; background: #43a8da; position: relative; -webkit-tap-highlight-color: transparent; vertical-align: baseline; box-sizing: border-box; display: inline-block; border: 0; border-radius: 3px; padding: .5em 1em; margin: 3px 0; font-family: Roboto, Helvetica, Arial, sans-serif; font-weight: 300; line-height: 1.5; font-size: 15px; letter-spacing: .01em; text-align: center; text-decoration: none; -webkit-font-smoothing: antialiased;}" +
    		""
    		 ;

}
