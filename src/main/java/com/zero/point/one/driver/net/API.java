/*
 * Holds the app's request endpoints as string constants in one place. Most are server paths with
 * no host, each starting with a v1/ or v2/ version segment. Two are absolute URLs built from the
 * configured API host, and the H5_ ones are full page addresses under H5_BASIC_URL. Entries
 * containing %s or %d are templates that must be filled with String.format before use. The class
 * has no methods or state beyond these constants, so callers just read them.
 */
package com.zero.point.one.driver.net;

import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;

public class API {

    /**
     * Holds only the version segment. The paths below write v1/ or v2/ out themselves instead of
     * joining this value, so changing it alters none of them.
     */
    public static final String BASIC_URL = "v1/";

    /**
     * Ends with a slash, so each H5_ page path appended to it starts without one. It and the
     * constants concatenated from it are compile-time constants, so Java copies their values into
     * the code that reads them, and a change here needs those callers rebuilt.
     */
    public static final String H5_BASIC_URL = "https://m.driver-app.example/";

    /**
     * Unlike the relative paths, this is absolute. The host is read through Latte.getConfiguration
     * once, when the API class is first initialized, so API_HOST must already be configured by
     * then, and later changes to it are not picked up. The %s takes the token:
     * String.format(GET_IMAGE_CODE_DRAWBLE, "abc") ends in ?Token=abc.
     */
    public static final String GET_IMAGE_CODE_DRAWBLE = Latte.getConfiguration(ConfigKeys.API_HOST) + "v2/imagescode/getimage?Token=%s";

    /**
     * Path only: whoever issues the request has to supply the host, as with the other
     * version-prefixed constants here.
     */
    public static final String GET_TOKEN = "v2/imagescode/gettokennum";

    public static final String SEND_VERIFY_CODE = "v1/smsController/sendVerifyCode";

    public static final String USER_SIGN_IN = "v1/userAccount/login";

    public static final String USER_SIGN_OUT = "v1/userAccount/loginOut";

    public static final String GET_USERINFO_FROM_WX = "v1/userAccount/getWeiXinLoginInfo";

    public static final String REBIND_WX = "v1/weiXinController/weiXinChangeTiePhone";

    public static final String BIND_WX = "v1/weiXinController/bindWeChat";

    public static final String UNBIND_WX = "v1/weiXinController/unBindWeiXin";

    public static final String QUERY_USER_INFO = "v1/userAccount/queryCurrentUserInfo";

    public static final String POST_OR_ACTIVITY_DETAILS = "v1/bbs/queryDetails";

    /**
     * String.format needs an integral argument for %d. With 42 the result is H5_BASIC_URL followed
     * by othersHome/42, while a String argument makes format throw
     * IllegalFormatConversionException.
     */
    public static final String H5_SHARE_HOMEPAGE = H5_BASIC_URL + "othersHome/%d";

    public static final String UPDATE_DETAILS = "v1/bbs/updateDetails";

    public static final String QUERY_LABEL_LIST_ = "v1/bbs/queryLabelsList";

    public static final String ADD_POST_OR_ACTION = "v1/bbs/addDetails";

    public static final String UPDATE_COVER = "v1/bbs/updateCoverImage";

    /**
     * Same path as POST_OR_ACTIVITY_DETAILS, so both names reach one endpoint.
     */
    public static final String GET_DETAIL = "v1/bbs/queryDetails";

    public static final String GET_ALBUM = "v1/bbs/queryAtlasList";

    public static final String GET_COMMENT = "v1/bbs/queryCommentsList";

    public static final String IS_REPORTED = "v1/bbs/isReported";

    public static final String ADD_COMMENT = "v1/bbs/addComment";

    public static final String ADD_SUB_COMMENT = "v1/forum/addChildComment";

    public static final String ADD_PRAISE = "v1/bbs/addPraise"; //点赞

    public static final String ADD_SCORE = "v1/bbs/addScore"; //评分

    public static final String REPORT = "v1/bbs/report"; //举报帖子

    public static final String COMPLAINT_COMMENT = "v1/bbs/addCommentBlock"; //投诉评论

    public static final String DELETE_COMMENT = "v1/bbs/deleteComment"; //删除评论

    public static final String CANCEL_PRAISE = "v1/bbs/updatePraise"; //取消点赞

    /**
     * The id query parameter is filled through %d, so format(H5_POST_DETAIL, 7) ends in
     * postingDetail?id=7. H5_ACTIVITY_DETAIL below works the same way.
     */
    public static final String H5_POST_DETAIL = H5_BASIC_URL+"postingDetail?id=%d";

    public static final String H5_ACTIVITY_DETAIL = H5_BASIC_URL+"activityDetail?id=%d";

    public static final String QUERY_CHILD_COMMENT_LIST = "v1/bbs/queryChildCommentsList";

    public static final String GET_ALL_MEMBER = "v1/bbs/queryCollectionsUsers"; //查询专辑全部成员

    public static final String ADD_COLLECTION = "v1/bbs/addCollection"; //专辑添加人员

    public static final String UPDATE_COLLECTION = "v1/bbs/updateCollection";//专辑删除人员

    public static final String QUERY_COLLECTION_DETAILS = "v1/bbs/queryCollectionDetails";//查看树洞

    public static final String QUERY_TIME_AXIS = "v1/bbs/queryTimeAxis"; //查看时间轴

    /**
     * Same path as COMPLAINT_COMMENT.
     */
    public static final String ADD_COMMENT_BLOCK = "v1/bbs/addCommentBlock";//添加评论块

    public static final String ADD_POST = "v1/forum/addOrUpdatePort"; //添加旅行帖

    public static final String GET_ROUTE_LIST = "v1/forum/queryRouteList"; //查询游记列表

    public static final String UPDATE_USER_INFO_BY_ID = "v1/userAccount/updateUserInfoById";

    public static final String UPDATE_AVATAR = "v1//userAccount/updateUserHeadPortrait";

    public static final String GET_ROUTE_DETAIL = "v1/forum/queryRouteDetail";

    public static final String ADD_REPLY = "v1/forum/addReply"; //跟帖

    public static final String ADD_ROUTE_COLLECTION = "v1/forum/addDetailCollection";

    public static final String GET_FANS_MESSAGE = "v1/userMessage/queryAttentionMessage";

    public static final String GET_PARISE_MESSAGE = "v1/userMessage/queryLikeMessage";

    public static final String GET_COMMENT_ON_ME = "v1/userMessage/queryCommentOnMeMessage";

    public static final String GET_COMMENTS_ON_POSTS = "v1/forum/queryCommentPage";

    public static final String GET_COMMENT_DETAIL_ON_POST = "v1/forum/queryCommentDetailPage";

    public static final String GET_SYSTEM_MESSAGE = "v1/systemMessage/querySystemMessage";

    public static final String getAllMessages = "v1/userMessage/queryUserMessage";

    public static final String GET_ROUTE_COLLECTION_LIST = "v1/forum/queryRouteCollectionPage";

    public static final String GET_MY_COLLECTION_ROUTE = "v1/forum/queryMyCollectionRoutePage";

    public static final String GET_UNREAD_MESSAGES = "v1/userMessage/queryUserNotReadMessageCount";

    public static final String GET_PHOTO_LIST = "v1/bbs/queryPicturesList";

    /**
     * Absolute like GET_IMAGE_CODE_DRAWBLE, with its host fixed from the API_HOST setting when the
     * class initializes. It has no placeholders.
     */
    public static final String GET_NEW_VERSION_INFO = Latte.getConfiguration(ConfigKeys.API_HOST) + "v1/appVersion/getLastVersion";

    public static final String SET_ALL_MESSAGE_READ = "v1/userMessage/readAllUserMessage";

    public static final String SET_MESSAGE_READ = "v1/userMessage/readUserMessage";

    public static final String ATTENTION_USER = "v1/userAccount/attentionUser";

    public static final String CANCEL_ATTENTION_USER = "v1/userAccount/cancelAttentionUser";

    public static final String QUERY_ATTENTION_LIST = "v1/userAccount/queryUserAttentionList";

    public static final String QUERY_USER_FANS_LIST = "v1/userAccount/queryFansList";

    public static final String QUERY_ATTENTION_LIST_BY_ID = "v1/userAccount/queryAttentionList";

    public static final String  ADD_USER_FEEDBACK = "v1/feedBack/addFeedBack";

    public static final String DELETE_TIME_AXIS = "v1/bbs/updateTimeAxis";

    public static final String ADD_COMMENTS_POSTS = "v1/forum/addComment";

    public static final String UPDATE_USER_PHONE_NUM = "v1/userAccount/updateUserMobilePhone";

    public static final String QUERY_OTHER_INFO = "v1/userAccount/queryOtherUsersInfo";

    public static final String ADD_ALBUM = "v1/bbs/buildAtlas";

    public static final String UPDATE_ALBUM = "v1/bbs/updateAtlas";

    public static final String CHANGE_ALBUM_LOCATION = "v1/bbs/changeLocation";

    public static final String CHANGE_IMAGE_LOCATION = "v1/bbs/changePicLocation";

    public static final String QUERY_POST_OR_ACTIVITY_LIST_BY_USER = "v1/bbs/queryDetailsByUser";

    public static final String ALBUM_ADD_IMAGE = "v1/bbs/addPictures";

    public static final String ALBUM_DELETE_IMAGE = "v1/bbs/updatePictures";

    public static final String ALBUM_UPLOAD = "v1/fileupload/imageFileUpload";

    public static final String UPDATE_USER_HOBBY = "v1/userAccount/updateUserHobby";

    public static final String AUTHENTICATION = "v1/userAccount/userAuthentication";

    public static final String QUERY_DATA_DICTIONARY = "v1/dataDictionary/queryDataDictionaryByType";

    public static final String CANCEL_ROUTE_COLLECTION = "v1/forum/deleteDetailCollection";

    public static final String DELETE_POST = "v1/forum/deleteById";

    public static final String CHECK_OLD_PHONE_NUM = "v1/userAccount/oldPhoneNumberCheck";

    public static final String HAS_REWARDING = "v1/activityTask/hasRewarding";

    /**
     * Page URLs with no placeholders, usable as they are.
     */
    public static final String H5_TASK = H5_BASIC_URL+"task";

    public static final String H5_TOURISM = H5_BASIC_URL+"tourism";

    public static final String H5_AGREEMENT = H5_BASIC_URL+"serviceArgement";

    public static final String SHARE_SUCCESS = "v1/activityTask/shareActivity";

    /**
     * Takes two %d slots in order, the player id and then the purchase count. format(PAY_SUCCESS,
     * 5, 2) yields a URL ending in worldBoy/userDetail?playerId=5&purchaseNum=2, and fewer than
     * two arguments makes String.format throw MissingFormatArgumentException.
     */
    public static final String PAY_SUCCESS = H5_BASIC_URL+"worldBoy/userDetail?playerId=%d&purchaseNum=%d";

    public static final String H5_ABOUT_US = H5_BASIC_URL+"aboutNsj";

    /**
     * These three share the userInteraction sub-path under userAccount, one level deeper than the
     * other userAccount endpoints.
     */
    public static final String IS_BLACK_LIST = "v1/userAccount/userInteraction/isBlacklist";

    public static final String BLOCK_OTHERS = "v1/userAccount/userInteraction/defriend";

    public static final String CANCEL_BLOCK_OTHERS = "v1/userAccount/userInteraction/cancelDefriend";

    public static final String WX_BIND_PHONE = "v1/userAccount/weiXinModifyUserInfo";

    public static final String PURCHASE_GOODS = "v1/missWorld/payCommodity";

    public static final String QUEERY_ORDER_INFOR = "v1/userPay/queryPayOrderInfo";




}
