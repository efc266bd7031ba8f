/*
 * Declares each backend call as a Retrofit method. The path is resolved against the base address
 * ApiClient sets, the request bean is sent as the body, and the reply is parsed into the declared
 * result type. The Observables come from RxJava2CallAdapterFactory.create, which makes them cold
 * and synchronous. Nothing is sent until something subscribes, and the request runs on the
 * subscribing thread unless the caller picks a scheduler.
 */
package com.mirafen.angel.network;

import com.mirafen.angel.bean.BaseRequestBean;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.login.LoginReq;
import com.mirafen.angel.bean.login.LoginRes;
import com.mirafen.angel.bean.login.RegisterReq;
import com.mirafen.angel.bean.login.RegisterRes;
import com.mirafen.angel.bean.login.ResetPasswordReq;
import com.mirafen.angel.bean.login.StationRes;
import com.mirafen.angel.bean.login.VerifyCodeReq;
import com.mirafen.angel.bean.login.VerifyCodeRes;
import com.mirafen.angel.bean.login.VerifyLoginReq;
import com.mirafen.angel.bean.mine.AboutAngelRes;
import com.mirafen.angel.bean.mine.AboutUsRes;
import com.mirafen.angel.bean.mine.ModifyImageReq;
import com.mirafen.angel.bean.mine.SuggestionReq;
import com.mirafen.angel.bean.mine.UserinfoRes;
import com.mirafen.angel.bean.order.OrderDetailReq;
import com.mirafen.angel.bean.order.OrderDetailRes;
import com.mirafen.angel.bean.order.OrderHandleReq;
import com.mirafen.angel.bean.order.OrderListReq;
import com.mirafen.angel.bean.order.OrderListRes;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 后台接口：请求体和返回体都是 JSON
 */
public interface ApiService {

    @POST("member/login")
    Observable<LoginRes> login(@Body LoginReq req);

    /**
     * Overloads the password login by parameter type: a VerifyLoginReq posts to member/verifyLogin
     * and a LoginReq to member/login, and both replies parse into LoginRes.
     */
    @POST("member/verifyLogin")
    Observable<LoginRes> login(@Body VerifyLoginReq req);

    @POST("member/sendVerifyCode")
    Observable<VerifyCodeRes> sendVerifyCode(@Body VerifyCodeReq req);

    @POST("member/register")
    Observable<RegisterRes> register(@Body RegisterReq req);

    /**
     * The only call without a request body, sent as a plain GET.
     */
    @GET("member/stations")
    Observable<StationRes> getStations();

    @POST("member/resetPassword")
    Observable<BaseResultBean> resetPassword(@Body ResetPasswordReq req);

    /**
     * Takes a bare BaseRequestBean, so only the fields of the base class are sent.
     */
    @POST("member/userInfo")
    Observable<UserinfoRes> getUserInfo(@Body BaseRequestBean req);

    @POST("member/modifyImage")
    Observable<BaseResultBean> modifyImage(@Body ModifyImageReq req);

    @POST("common/aboutUs")
    Observable<AboutUsRes> getAboutUs(@Body BaseRequestBean req);

    @POST("common/aboutAngel")
    Observable<AboutAngelRes> getAboutAngel(@Body BaseRequestBean req);

    @POST("common/suggestion")
    Observable<BaseResultBean> submitSuggestion(@Body SuggestionReq req);

    @POST("order/list")
    Observable<OrderListRes> getOrderList(@Body OrderListReq req);

    @POST("order/detail")
    Observable<OrderDetailRes> getOrderDetail(@Body OrderDetailReq req);

    @POST("order/signIn")
    Observable<BaseResultBean> signInOrder(@Body OrderHandleReq req);

    @POST("order/handle")
    Observable<BaseResultBean> handleOrder(@Body OrderHandleReq req);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
