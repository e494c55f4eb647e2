/*
 * Declares the client's HTTP API as a Retrofit 1 interface: a RestAdapter builds an implementation
 * at runtime, and each call turns its annotations into one request. @Query arguments are appended
 * to the URL, and any @Body object is serialized by the adapter's converter. Every method returns
 * void and takes a Callback last, so requests run asynchronously and the parsed response, or a
 * RetrofitError, arrives through that callback. Most calls carry a session_id query value; the
 * login, registration, password-code, logout and one news-feed call send none. Several endpoints
 * are declared more than once with different argument or result types, so the same server reply is
 * parsed into whichever class the chosen method names.
 */
package com.jalridor.wfp;

import com.alipay.restbean.GetPayResult;
import com.alipay.restbean.PayRequest;
import com.jalridor.wfp.entity.AddDocRequest;
import com.jalridor.wfp.entity.AddDocResponse;
import com.jalridor.wfp.entity.AddGroupRequest;
import com.jalridor.wfp.entity.AddGroupResponse;
import com.jalridor.wfp.entity.BlankClass;
import com.jalridor.wfp.entity.DelContactResponse;
import com.jalridor.wfp.entity.DelContactRuquest;
import com.jalridor.wfp.entity.DeleteMembersRequest;
import com.jalridor.wfp.entity.DeleteMembersResponse;
import com.jalridor.wfp.entity.FavouriteDelRequest;
import com.jalridor.wfp.entity.FavouriteDelResponse;
import com.jalridor.wfp.entity.FavouriteRequest;
import com.jalridor.wfp.entity.FavouriteResponse;
import com.jalridor.wfp.entity.FriendCountResponse;
import com.jalridor.wfp.entity.FriendVerifyRequest;
import com.jalridor.wfp.entity.FriendVerifyResponse;
import com.jalridor.wfp.entity.HistoryRequest;
import com.jalridor.wfp.entity.HistoryResult;
import com.jalridor.wfp.entity.LeftMainMenuPanelResponse;
import com.jalridor.wfp.entity.MembersFromChatGroupRequest;
import com.jalridor.wfp.entity.MembersFromChatGroupResponse;
import com.jalridor.wfp.entity.RecommendFriendResponse;
import com.jalridor.wfp.entity.RegisterUserRequest;
import com.jalridor.wfp.entity.RegisterUserResponse;
import com.jalridor.wfp.entity.SearchUserRequest;
import com.jalridor.wfp.entity.SearchUserResponse;
import com.jalridor.wfp.entity.UnreadCountResponse;
import com.jalridor.wfp.entity.UnreadMsgCountResponse;
import com.jalridor.wfp.entity.UpdateGroupNameRequest;
import com.jalridor.wfp.entity.UploadPictureRequest;
import com.jalridor.wfp.entity.UploadPictureResponse;
import com.jalridor.wfp.entity.UrlRequest;
import com.jalridor.wfp.entity.UrlResponse;
import com.jalridor.wfp.entity.UserAccountRequest;
import com.jalridor.wfp.entity.UserAccountResponse;
import com.jalridor.wfp.entity.UserRegisterCodeRequest;
import com.jalridor.wfp.entity.UserRegisterCodeResponse;
import com.jalridor.wfp.entity.UsersByContactsNewResponse;
import com.jalridor.wfp.entity.UsersByContactsRequest;
import com.jalridor.wfp.entity.UsersByContactsResponse;
import com.jalridor.wfp.entity.UsersGroupResponse;
import com.jalridor.wfp.model.AddCollectionResult;
import com.jalridor.wfp.model.AddDocResult;
import com.jalridor.wfp.model.BaseResult;
import com.jalridor.wfp.model.ChangePasswordRequest;
import com.jalridor.wfp.model.ConfirmTaskResult;
import com.jalridor.wfp.model.GetBaiduPositionListResult;
import com.jalridor.wfp.model.GetChatForumCommentRequest;
import com.jalridor.wfp.model.GetChatForumCommentResult;
import com.jalridor.wfp.model.GetDianpingPostionListResult;
import com.jalridor.wfp.model.GetNewsFeedListRequest;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.GetNewsFeedRequest;
import com.jalridor.wfp.model.GetNewsFeedResult;
import com.jalridor.wfp.model.GetTaskRequest;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.GetUnseenCountRequest;
import com.jalridor.wfp.model.GetUnseenCountResult;
import com.jalridor.wfp.model.GetUserAccountResult;
import com.jalridor.wfp.model.GetUserProfileResult;
import com.jalridor.wfp.model.ListTaskRequest;
import com.jalridor.wfp.model.ListTaskResult;
import com.jalridor.wfp.model.LogInfoRequest;
import com.jalridor.wfp.model.LogInfoResult;
import com.jalridor.wfp.model.LogInformationRequest;
import com.jalridor.wfp.model.LoginRequest;
import com.jalridor.wfp.model.LoginResult;
import com.jalridor.wfp.model.NewsFeedFavouriteAddRequest;
import com.jalridor.wfp.model.NewsFeedFavouriteAddResult;
import com.jalridor.wfp.model.NewsFeedSetLikeRequest;
import com.jalridor.wfp.model.NewsFeedSetRepostRequest;
import com.jalridor.wfp.model.NewsFeedSetRepostResult;
import com.jalridor.wfp.model.NotifyNewsFeedToUsersRequest;
import com.jalridor.wfp.model.NotifyNewsFeedToUsersResult;
import com.jalridor.wfp.model.SaveTaskRequest;
import com.jalridor.wfp.model.SaveTaskResult;
import com.jalridor.wfp.model.SetRSVPGuestjoinRequest;
import com.jalridor.wfp.model.SetRSVPGuestjoinResult;
import com.jalridor.wfp.model.SetUserAccountProfileRequest;
import com.jalridor.wfp.model.SubmitTaskRequest;
import com.jalridor.wfp.model.TagsGetRequest;
import com.jalridor.wfp.model.TagsGetResult;
import com.jalridor.wfp.model.TagsSetObjectRequest;
import com.jalridor.wfp.model.UserRegularUpdateRequest;
import com.jalridor.wfp.model.UserRegularUpdateResult;
import com.jalridor.wfp.model.searchAvailableEventResult;
import com.jalridor.wfp.myaddress.AdCodeRequest;
import com.jalridor.wfp.myaddress.AdCodeResult;
import com.jalridor.wfp.myaddress.AddressRequest;
import com.jalridor.wfp.myaddress.GetAddressResult;
import com.jalridor.wfp.myaddress.RegionRequest;
import com.jalridor.wfp.myaddress.RegionResult;
import com.jalridor.wfp.myaddress.RegionResult2;
import com.jalridor.wfp.myaddress.UpdateLocationEntity;
import com.jalridor.wfp.myaddress.UpdateLocationEntityResult;
import com.jalridor.wfp.rest.ChatForumRequest;
import com.jalridor.wfp.rest.ChatForumResponse;
import com.jalridor.wfp.rest.ChatListNewRequest;
import com.jalridor.wfp.rest.ChatListNewResponse;
import com.jalridor.wfp.rest.ChatMinRequest;
import com.jalridor.wfp.rest.ChatRequest;
import com.jalridor.wfp.rest.ChatResponse;
import com.jalridor.wfp.rest.ChatUserGroupResponse;
import com.jalridor.wfp.rest.ChatUserResponse;
import com.jalridor.wfp.rest.CommentMinResponse;
import com.jalridor.wfp.rest.CommentRequest;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfp.rest.ContactListNewResponse;
import com.jalridor.wfp.rest.MenuResponse;
import com.jalridor.wfp.rest.PictureRequest;
import com.jalridor.wfp.rest.PictureResponse;
import com.jalridor.wfp.rest.TabResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Paths beginning with a slash are resolved against the endpoint set on the RestAdapter, so this
 * one interface reaches whatever host that adapter was built for; the two GETs outside /rest_api
 * depend on that choice as well.
 */
public abstract interface WPService
{
  /**
   * Seven int codes from 300 to 306, no two equal; like every interface field they are implicitly
   * public, static and final, so each is a compile-time constant copied into the classes that read
   * it, and changing a value means recompiling those classes.
   */
  public static final int GETCHATFORUM = 301;
  public static final int GETDOCSCHATLIST = 300;
  public static final int GETNEWSFEEDLIST = 302;
  public static final int LOGINFORMATION = 305;
  public static final int SEARCHAVAILABLEEVENT = 303;
  public static final int SETRSVPGUESTJOIN = 304;
  public static final int GETNEWSFEED = 306;
  
  @POST("/rest_api/addCollection.php")
  public abstract void addCollection(@Query("session_id") String sessionId, Callback<AddCollectionResult> callback);
  
  /**
   * Comment text and document id travel as URL query values rather than a body, so Retrofit
   * URL-encodes them; a null argument is left out of the query string instead of being sent as the
   * text "null".
   */
  @POST("/rest_api/addComment.php")
  public abstract void addComment(@Query("session_id") String sessionId, @Query("comment") String comment, @Query("docId") String docId, Callback<CommentResponse> callback);
  
  /**
   * Same endpoint as the overload above plus a maxId query value; because null query values are
   * dropped, passing null maxId produces the same request as the three-argument form.
   */
  @POST("/rest_api/addComment.php")
  public abstract void addComment(@Query("session_id") String sessionId, @Query("comment") String comment, @Query("docId") String docId, @Query("maxId") String maxId, Callback<CommentResponse> callback);
  
  /**
   * Two methods post to addDoc.php: this one serializes the entity-package AddDocRequest and
   * parses into AddDocResponse, while addDoc1 uses the model-package AddDocRequest, written fully
   * qualified because the simple name is already imported, and parses into AddDocResult.
   */
  @POST("/rest_api/addDoc.php")
  public abstract void addDoc(@Query("session_id") String sessionId, @Body AddDocRequest request, Callback<AddDocResponse> callback);
  
  @POST("/rest_api/addDoc.php")
  public abstract void addDoc1(@Query("session_id") String sessionId, @Body com.jalridor.wfp.model.AddDocRequest request, Callback<AddDocResult> callback);
  
  @POST("/rest_api/addFriendRequest.php")
  public abstract void addFriendRequest(@Query("session_id") String sessionId, @Body FriendVerifyRequest request, Callback<FriendVerifyResponse> callback);
  
  @POST("/rest_api/addMembersToChatGroup.php")
  public abstract void addMembersToChatGroup(@Query("session_id") String sessionId, @Body AddGroupRequest request, Callback<AddGroupResponse> callback);
  
  /**
   * Like newsFeedSetLike, setUserAccountProfile, tagsSetObject and logInformation, reads the reply
   * only as BaseResult, so any fields beyond that class are not available to the callback.
   */
  @POST("/rest_api/changePassword.php")
  public abstract void changePassword(@Query("session_id") String sessionId, @Body ChangePasswordRequest request, Callback<BaseResult> callback);
  
  @POST("/rest_api/docGetConfirm.php")
  public abstract void confirmTask(@Body GetTaskRequest request, @Query("session_id") String sessionId, Callback<ConfirmTaskResult> callback);
  
  @POST("/rest_api/favourites_delete.php")
  public abstract void delFavouriteById(@Query("session_id") String sessionId, @Body FavouriteDelRequest request, Callback<FavouriteDelResponse> callback);
  
  /**
   * Posts to deleteGroupMemberFromUsers.php with DelContactRuquest, a different script and request
   * class from deleteMembersFromChatGroup below, which targets deleteMemberFromChatGroup.php.
   */
  @POST("/rest_api/deleteGroupMemberFromUsers.php")
  public abstract void deleteContact(@Query("session_id") String sessionId, @Body DelContactRuquest request, Callback<DelContactResponse> callback);
  
  @POST("/rest_api/deleteMemberFromChatGroup.php")
  public abstract void deleteMembersFromChatGroup(@Query("session_id") String sessionId, @Body DeleteMembersRequest request, Callback<DeleteMembersResponse> callback);
  
  @POST("/rest_api/favourite_add.php")
  public abstract void favouriteAdd(@Query("session_id") String sessionId, @Body NewsFeedFavouriteAddRequest request, Callback<NewsFeedFavouriteAddResult> callback);
  
  /**
   * The location calls carry their input in a body object and session_id in the URL; getArea and
   * getCountry send one RegionRequest to the same get_next_region.php and differ only in reading
   * the reply as RegionResult or RegionResult2.
   */
  @POST("/rest_api/get_location.php")
  public abstract void getAddress(@Query("session_id") String sessionId, @Body AddressRequest request, Callback<GetAddressResult> callback);
  
  @POST("/rest_api/get_next_region.php")
  public abstract void getArea(@Query("session_id") String sessionId, @Body RegionRequest request, Callback<RegionResult> callback);
  
  @POST("/rest_api/get_inverse_geo.php")
  public abstract void getAreaByAdcode(@Query("session_id") String sessionId, @Body AdCodeRequest request, Callback<AdCodeResult> callback);
  
  /**
   * Sends no session_id: all nine values, including ak and mcode, go into the GET query string,
   * and each is a String, so numbers such as page_size and radius must already be formatted by the
   * caller.
   */
  @GET("/place/v2")
  public abstract void getBaiduBussiness(@Query("ak") String ak, @Query("mcode") String mcode, @Query("location") String location, @Query("page_size") String pageSize, @Query("page_num") String pageNum, @Query("radius") String radius, @Query("scope") String scope, @Query("output") String output, @Query("query") String query, Callback<GetBaiduPositionListResult> callback);
  
  /**
   * getChatForum and getStoresCustomChatForum share ChatForumRequest and ChatForumResponse but
   * post to different scripts, so callers choose the source by method alone.
   */
  @POST("/rest_api/getChatForum.php")
  public abstract void getChatForum(@Query("session_id") String sessionId, @Body ChatForumRequest request, Callback<ChatForumResponse> callback);
  
  /**
   * getChatForumComment and loadMoreComment both post to getChatForumComment.php, one with
   * GetChatForumCommentRequest into GetChatForumCommentResult, the other with ChatMinRequest into
   * CommentMinResponse; the body class chosen decides which fields are serialized.
   */
  @POST("/rest_api/getChatForumComment.php")
  public abstract void getChatForumComment(@Query("session_id") String sessionId, @Body GetChatForumCommentRequest request, Callback<GetChatForumCommentResult> callback);
  
  /**
   * getChatGroups and getContactList call the same getUsersChatListV2.php with only session_id, so
   * one reply is read either as ChatUserGroupResponse or as ContactListNewResponse.
   */
  @POST("/rest_api/getUsersChatListV2.php")
  public abstract void getChatGroups(@Query("session_id") String sessionId, Callback<ChatUserGroupResponse> callback);
  
  /**
   * getChatNewList and getChats both post to getDocsChatList.php, each with its own request and
   * response pair.
   */
  @POST("/rest_api/getDocsChatList.php")
  public abstract void getChatNewList(@Query("session_id") String sessionId, @Body ChatListNewRequest request, Callback<ChatListNewResponse> callback);
  
  /**
   * Posts to getUsersChatList.php, a different script from the V2 one used by getChatGroups and
   * getContactList.
   */
  @POST("/rest_api/getUsersChatList.php")
  public abstract void getChatUsers(@Query("session_id") String sessionId, Callback<ChatUserResponse> callback);
  
  @POST("/rest_api/getDocsChatList.php")
  public abstract void getChats(@Query("session_id") String sessionId, @Body ChatRequest request, Callback<ChatResponse> callback);
  
  @POST("/rest_api/getUsersChatListV2.php")
  public abstract void getContactList(@Query("session_id") String sessionId, Callback<ContactListNewResponse> callback);
  
  /**
   * getContactNew and getRecommendFriend send the same UsersByContactsRequest to
   * searchNonFdUsersByContacts.php and differ only in result class; searchUsersByContacts uses
   * that body with another script.
   */
  @POST("/rest_api/searchNonFdUsersByContacts.php")
  public abstract void getContactNew(@Query("session_id") String sessionId, @Body UsersByContactsRequest request, Callback<UsersByContactsNewResponse> callback);
  
  @POST("/rest_api/get_next_region.php")
  public abstract void getCountry(@Query("session_id") String sessionId, @Body RegionRequest request, Callback<RegionResult2> callback);
  
  /**
   * Takes no session_id; all ten values, appkey and sign among them, are Strings placed in the
   * query string exactly as the caller supplies them.
   */
  @GET("/v1/business/find_businesses")
  public abstract void getDianpingBussiness(@Query("appkey") String appKey, @Query("sign") String sign, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("sort") String sort, @Query("limit") String limit, @Query("offset_type") String offsetType, @Query("out_offset_type") String outOffsetType, @Query("platform") String platform, @Query("page") String page, Callback<GetDianpingPostionListResult> callback);
  
  @POST("/rest_api/favourites_get.php")
  public abstract void getFavourites(@Query("session_id") String sessionId, @Body FavouriteRequest request, Callback<FavouriteResponse> callback);
  
  /**
   * Like getUnreadMsgCount and searchAvailableEvent, posts a BlankClass instance as the body, with
   * session_id as the only other input.
   */
  @POST("/rest_api/friend_requests_getCount.php")
  public abstract void getFriendRequestsGetCount(@Query("session_id") String sessionId, @Body BlankClass request, Callback<FriendCountResponse> callback);
  
  /**
   * Same endpoint, request type and result type as listTask, so the two methods issue identical
   * requests and differ only in name.
   */
  @POST("/rest_api/searchDocsByParam.php")
  public abstract void getFriendsRequest(@Body ListTaskRequest request, @Query("session_id") String sessionId, Callback<ListTaskResult> callback);
  
  /**
   * getLeftMenus and getMainMenuPanel send no body, only session_id, and parse into different menu
   * response classes.
   */
  @POST("/rest_api/getLeftPanel.php")
  public abstract void getLeftMenus(@Query("session_id") String sessionId, Callback<MenuResponse> callback);
  
  @POST("/rest_api/getMainMenuPanel.php")
  public abstract void getMainMenuPanel(@Query("session_id") String sessionId, Callback<LeftMainMenuPanelResponse> callback);
  
  @POST("/rest_api/getMembersFromChatGroup.php")
  public abstract void getMembersFromChatGroup(@Query("session_id") String sessionId, @Body MembersFromChatGroupRequest request, Callback<MembersFromChatGroupResponse> callback);
  
  /**
   * getMobileLoginCode and getUserRegisterCode take the same UserRegisterCodeRequest and result
   * type but post to user_forgetPassword.php and user_register.php respectively; neither sends a
   * session_id.
   */
  @POST("/rest_api/user_forgetPassword.php")
  public abstract void getMobileLoginCode(@Body UserRegisterCodeRequest request, Callback<UserRegisterCodeResponse> callback);
  
  @POST("/rest_api/getNewsFeed.php")
  public abstract void getNewsFeed(@Query("session_id") String sessionId, @Body GetNewsFeedRequest request, Callback<GetNewsFeedResult> callback);
  
  @POST("/rest_api/getNewsFeedList.php")
  public abstract void getNewsFeedList(@Query("session_id") String sessionId, @Body GetNewsFeedListRequest request, Callback<GetNewsFeedListResult> callback);
  
  /**
   * Same endpoint and types as getNewsFeedList but with no session_id parameter, so the server
   * receives no session_id query value at all.
   */
  @POST("/rest_api/getNewsFeedList.php")
  public abstract void getNewsFeedList1(@Body GetNewsFeedListRequest request, Callback<GetNewsFeedListResult> callback);
  
  @POST("/rest_api/getOtherUserAccountProfile.php")
  public abstract void getOtherUserAccount(@Query("session_id") String sessionId, @Body UserAccountRequest request, Callback<UserAccountResponse> callback);
  
  /**
   * Sends a PayRequest from the com.alipay.restbean package to setUserOrderPayStatus.php and
   * parses the reply into GetPayResult from the same package.
   */
  @POST("/rest_api/setUserOrderPayStatus.php")
  public abstract void getPayResponseResult(@Query("session_id") String sessionId, @Body PayRequest request, Callback<GetPayResult> callback);
  
  @POST("/rest_api/getPhotosFromDoc.php")
  public abstract void getPhotosFrom(@Query("session_id") String sessionId, @Body PictureRequest request, Callback<PictureResponse> callback);
  
  @POST("/rest_api/searchNonFdUsersByContacts.php")
  public abstract void getRecommendFriend(@Query("session_id") String sessionId, @Body UsersByContactsRequest request, Callback<RecommendFriendResponse> callback);
  
  @POST("/rest_api/getStoresChatForum.php")
  public abstract void getStoresCustomChatForum(@Query("session_id") String sessionId, @Body ChatForumRequest request, Callback<ChatForumResponse> callback);
  
  @POST("/rest_api/get_ec_mall_strtourl.php")
  public abstract void getStrtourl(@Query("session_id") String sessionId, @Body UrlRequest request, Callback<UrlResponse> callback);
  
  @POST("/rest_api/getTab.php")
  public abstract void getTabs(@Query("session_id") String sessionId, Callback<TabResponse> callback);
  
  /**
   * Body is declared before session_id here as in listTask, saveTask, submitTask, confirmTask and
   * getUnseenCount; the order of parameters does not change the request.
   */
  @POST("/rest_api/getDocV2.php")
  public abstract void getTask(@Body GetTaskRequest request, @Query("session_id") String sessionId, Callback<GetTaskResult> callback);
  
  @POST("/rest_api/get_all_unread_unseen_count.php")
  public abstract void getUnRead_all_count(@Query("session_id") String sessionId, Callback<UnreadCountResponse> callback);
  
  /**
   * Unlike getUnRead_all_count, which sends session_id with no body, this call also posts a
   * BlankClass body.
   */
  @POST("/rest_api/getUnreadMsgCount.php")
  public abstract void getUnreadMsgCount(@Query("session_id") String sessionId, @Body BlankClass request, Callback<UnreadMsgCountResponse> callback);
  
  @POST("/rest_api/newsFeeds_getUnseenCount.php")
  public abstract void getUnseenCount(@Body GetUnseenCountRequest request, @Query("session_id") String sessionId, Callback<GetUnseenCountResult> callback);
  
  @POST("/rest_api/getUserAccountProfile.php")
  public abstract void getUserAccountProfile(@Query("session_id") String sessionId, Callback<GetUserAccountResult> callback);
  
  @POST("/rest_api/getUserProfile.php")
  public abstract void getUserProfile(@Query("session_id") String sessionId, Callback<GetUserProfileResult> callback);
  
  @POST("/rest_api/user_register.php")
  public abstract void getUserRegisterCode(@Body UserRegisterCodeRequest request, Callback<UserRegisterCodeResponse> callback);
  
  @POST("/rest_api/getUsersGroupChatList.php")
  public abstract void getUsersGroupChatList(@Query("session_id") String sessionId, Callback<UsersGroupResponse> callback);
  
  @POST("/rest_api/history_get.php")
  public abstract void historyGet(@Query("session_id") String sessionId, @Body HistoryRequest request, Callback<HistoryResult> callback);
  
  @POST("/rest_api/searchDocsByParam.php")
  public abstract void listTask(@Body ListTaskRequest request, @Query("session_id") String sessionId, Callback<ListTaskResult> callback);
  
  @POST("/rest_api/getChatForumComment.php")
  public abstract void loadMoreComment(@Query("session_id") String sessionId, @Body ChatMinRequest request, Callback<CommentMinResponse> callback);
  
  /**
   * logInfo and logInformation post to the same logInfo.php with different body classes;
   * logInformation reads the reply only as BaseResult.
   */
  @POST("/rest_api/logInfo.php")
  public abstract void logInfo(@Query("session_id") String sessionId, @Body LogInfoRequest request, Callback<LogInfoResult> callback);
  
  @POST("/rest_api/logInfo.php")
  public abstract void logInformation(@Query("session_id") String sessionId, @Body LogInformationRequest request, Callback<BaseResult> callback);
  
  /**
   * Takes no session_id; the LoginRequest body is the only input.
   */
  @POST("/rest_api/login.php")
  public abstract void login(@Body LoginRequest request, Callback<LoginResult> callback);
  
  /**
   * A GET with no parameters whose Callback takes the raw retrofit.client.Response, so no
   * converter runs on the reply and the caller receives status, headers and body unparsed.
   */
  @GET("/rest_api/logout.php")
  public abstract void logout(Callback<Response> callback);
  
  /**
   * mobileLogin and registerUser share RegisterUserRequest and RegisterUserResponse but post to
   * user_forgetPassword_verify.php and user_verify.php, mirroring how getMobileLoginCode and
   * getUserRegisterCode split the code request.
   */
  @POST("/rest_api/user_forgetPassword_verify.php")
  public abstract void mobileLogin(@Body RegisterUserRequest request, Callback<RegisterUserResponse> callback);
  
  @POST("/rest_api/newsFeed_setLike.php")
  public abstract void newsFeedSetLike(@Query("session_id") String sessionId, @Body NewsFeedSetLikeRequest request, Callback<BaseResult> callback);
  
  @POST("/rest_api/newsFeed_setRepost.php")
  public abstract void newsFeedSetRepost(@Query("session_id") String sessionId, @Body NewsFeedSetRepostRequest request, Callback<NewsFeedSetRepostResult> callback);
  
  @POST("/rest_api/notifyNewsFeedToUsers.php")
  public abstract void notifyNewsFeedToUsersResult(@Query("session_id") String sessionId, @Body NotifyNewsFeedToUsersRequest request, Callback<NotifyNewsFeedToUsersResult> callback);
  
  @POST("/rest_api/user_verify.php")
  public abstract void registerUser(@Body RegisterUserRequest request, Callback<RegisterUserResponse> callback);
  
  @POST("/rest_api/docSaveV2.php")
  public abstract void saveTask(@Body SaveTaskRequest request, @Query("session_id") String sessionId, Callback<SaveTaskResult> callback);
  
  @POST("/rest_api/searchAvailableEvent.php")
  public abstract void searchAvailableEvent(@Query("session_id") String sessionId, @Body BlankClass request, Callback<searchAvailableEventResult> callback);
  
  @POST("/rest_api/searchUserByParam.php")
  public abstract void searchUserByParam(@Query("session_id") String sessionId, @Body SearchUserRequest request, Callback<SearchUserResponse> callback);
  
  @POST("/rest_api/searchUsersByContacts.php")
  public abstract void searchUsersByContacts(@Query("session_id") String sessionId, @Body UsersByContactsRequest request, Callback<UsersByContactsResponse> callback);
  
  @POST("/rest_api/setPollGuestJoin.php")
  public abstract void setRSVPGuestjoin(@Query("session_id") String sessionId, @Body SetRSVPGuestjoinRequest request, Callback<SetRSVPGuestjoinResult> callback);
  
  /**
   * Posts UpdateGroupNameRequest but parses the reply as MembersFromChatGroupResponse, the same
   * class getMembersFromChatGroup returns.
   */
  @POST("/rest_api/setToChatGroup.php")
  public abstract void setToChatGroup(@Query("session_id") String sessionId, @Body UpdateGroupNameRequest request, Callback<MembersFromChatGroupResponse> callback);
  
  @POST("/rest_api/setUserAccountProfile.php")
  public abstract void setUserAccountProfile(@Query("session_id") String sessionId, @Body SetUserAccountProfileRequest request, Callback<BaseResult> callback);
  
  /**
   * fileName and setType travel in the query string while the UploadPictureRequest is the body;
   * uploadPictureBase64 sends the same kinds of values plus a docId to
   * setChatGroupPicture_base64.php.
   */
  @POST("/rest_api/setUserProfilePicture_base64.php")
  public abstract void setUserProfilePictureBase64(@Query("session_id") String sessionId, @Query("fileName") String fileName, @Query("setType") String setType, @Body UploadPictureRequest request, Callback<UploadPictureResponse> callback);
  
  /**
   * The reply is parsed into GetTaskResult, the same class getTask uses, rather than a
   * submit-specific type.
   */
  @POST("/rest_api/docSubmit.php")
  public abstract void submitTask(@Body SubmitTaskRequest request, @Query("session_id") String sessionId, Callback<GetTaskResult> callback);
  
  @POST("/rest_api/tags_get.php")
  public abstract void tagsGet(@Query("session_id") String sessionId, @Body TagsGetRequest request, Callback<TagsGetResult> callback);
  
  @POST("/rest_api/tags_setObject.php")
  public abstract void tagsSetObject(@Query("session_id") String sessionId, @Body TagsSetObjectRequest request, Callback<BaseResult> callback);
  
  @POST("/rest_api/set_std_loc.php")
  public abstract void updateMyAddress(@Query("session_id") String sessionId, @Body UpdateLocationEntity request, Callback<UpdateLocationEntityResult> callback);
  
  /**
   * Three methods post to addComment_base64.php: two overloads keyed by docId, the second adding
   * maxId, and uploadCommentBase64, keyed by type, collectId and sortorder instead; each sends a
   * CommentRequest body and reads CommentResponse.
   */
  @POST("/rest_api/addComment_base64.php")
  public abstract void uploadComment(@Query("session_id") String sessionId, @Query("docId") String docId, @Query("fileName") String fileName, @Body CommentRequest request, Callback<CommentResponse> callback);
  
  @POST("/rest_api/addComment_base64.php")
  public abstract void uploadComment(@Query("session_id") String sessionId, @Query("docId") String docId, @Query("fileName") String fileName, @Query("maxId") String maxId, @Body CommentRequest request, Callback<CommentResponse> callback);
  
  /**
   * sortOrder is sent under the query name sortorder as the annotation spells it; renaming the
   * Java parameter does not change the request, only editing the annotation does.
   */
  @POST("/rest_api/addComment_base64.php")
  public abstract void uploadCommentBase64(@Query("session_id") String sessionId, @Query("type") String type, @Query("fileName") String fileName, @Query("collectId") String collectId, @Query("sortorder") String sortOrder, @Body CommentRequest request, Callback<CommentResponse> callback);
  
  @POST("/rest_api/setChatGroupPicture_base64.php")
  public abstract void uploadPictureBase64(@Query("session_id") String sessionId, @Query("fileName") String fileName, @Query("setType") String setType, @Query("docId") String docId, @Body UploadPictureRequest request, Callback<UploadPictureResponse> callback);
  
  @POST("/rest_api/user_regular_update.php")
  public abstract void userRegularUpdate(@Query("session_id") String sessionId, @Body UserRegularUpdateRequest request, Callback<UserRegularUpdateResult> callback);
}
