/*
 * Retrofit service interface, made into a working object by RetrofitManager.createReq; every path
 * is relative to the configured API host, and every endpoint is a POST. Call methods run through
 * enqueue or execute, while Observable methods rely on the RxJava call adapter that
 * RetrofitManager registers.
 */
package com.zero.point.one.driver.utils;

import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.SearchUserModel;
import com.zero.point.one.driver.model.request.DiscoverActionAndPostsRequest;
import com.zero.point.one.driver.model.request.DiscoverLabelRequest;
import com.zero.point.one.driver.model.request.GetUserRequest;
import com.zero.point.one.driver.model.request.HotSearchLabelsRequest;
import com.zero.point.one.driver.model.request.IndexBannerRequest;
import com.zero.point.one.driver.model.request.IndexHotUserRequest;
import com.zero.point.one.driver.model.request.IndexLabelAndActionRequest;
import com.zero.point.one.driver.model.request.SearchResultRequest;
import com.zero.point.one.driver.model.request.SmsRequest;
import com.zero.point.one.driver.model.response.DiscoverActionAndPostsModel;
import com.zero.point.one.driver.model.response.DiscoverLabelModel;
import com.zero.point.one.driver.model.response.HotSearchLabelModel;
import com.zero.point.one.driver.model.response.IndexBannerModel;
import com.zero.point.one.driver.model.response.IndexHotUserModel;
import com.zero.point.one.driver.model.response.IndexLabelAndActionModel;
import com.zero.point.one.driver.model.response.LabelImageModel;
import com.zero.point.one.driver.model.response.Result;
import com.zero.point.one.driver.model.response.SearchResultModel;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

public interface Api {

    @POST("v1/banner/queryBannerList")
    Call<IndexBannerModel> getIndexBanner(@Body IndexBannerRequest request);

    @POST("v1/userAccount/queryHotUsers")
    Call<IndexHotUserModel> getHotUser(@Body IndexHotUserRequest request);

    @POST("v1/bbs/queryRecommendLabels")
    Call<IndexLabelAndActionModel> getLabelAndAction(@Body IndexLabelAndActionRequest request);

    /**
     * Same path as getHotSearchLabels and getImage; each method chooses which part of the reply it
     * parses through its return type.
     */
    @POST("v1/bbs/queryLabelsList")
    Call<DiscoverLabelModel> getAllLabels(@Body DiscoverLabelRequest request);

    @POST("v1/bbs/queryLabelDetails")
    Call<DiscoverActionAndPostsModel> getActionAndPosts(@Body DiscoverActionAndPostsRequest request);

    @POST("v1/bbs/queryLabelsList")
    Call<HotSearchLabelModel> getHotSearchLabels(@Body HotSearchLabelsRequest request);

    /**
     * search and searchForResult hit the same endpoint: the Observable form suits Rx chains and
     * the Call form suits callbacks.
     */
    @POST("v1/bbs/searchDetails")
    Observable<SearchResultModel> search(@Body SearchResultRequest request);

    @POST("v1/bbs/searchDetails")
    Call<SearchResultModel> searchForResult(@Body SearchResultRequest request);

    /**
     * Sends a SearchResultRequest to the label list path and reads only image addresses from the
     * reply.
     */
    @POST("v1/bbs/queryLabelsList")
    Observable<LabelImageModel> getImage(@Body SearchResultRequest request);

    @POST("v1/userAccount/queryUsersByNickName")
    Observable<SearchUserModel> searchUser(@Body GetUserRequest request);

    /**
     * Same path as searchUser, returned as a Call instead of an Observable.
     */
    @POST("v1/userAccount/queryUsersByNickName")
    Call<SearchUserModel> getAllUser(@Body GetUserRequest request);

    /**
     * Typed with BaseModel, so only the fields BaseModel declares are read from the reply.
     */
    @POST("v1/smsController/sendVerifyCode")
    Call<BaseModel> getSmsCode(@Body SmsRequest request);

    /**
     * Multipart form with a single part; the caller builds the MultipartBody.Part, including its
     * field and file names, and the reply is parsed into Result.
     */
    @Multipart
    @POST("v1/fileupload/imageFileUpload")
    Observable<Result> upLoadFile(@Part MultipartBody.Part file);
}
