/*
 * Uploads one file as a multipart POST to file/upload on the shared base address. The member's id
 * and token and the other numeric settings travel in the query string, not in the body.
 */
package com.mirafen.angel.network;

import com.mirafen.angel.bean.common.UploadImageRes;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 文件上传：成功时 message 是文件的下载地址
 */
public interface UploadService {

    @Multipart
    @POST("file/upload")
    Observable<UploadImageRes> uploadImage(@Query("platform") int platform,
                                           @Query("memberId") long memberId,
                                           @Query("token") String token,
                                           @Query("project") int project,
                                           @Query("storage") int storage,
                                           @Query("categroy") int categroy,
                                           @Part MultipartBody.Part file);
}
