/*
 * Retrofit interface with two form-encoded POSTs that send the card and security numbers. Each
 * emits one parsed DTO as an RxJava Observable. Creator wires together OkHttp, a Gson with
 * DtoAdapterFactory, and the Rx call adapter.
 */
package com.cynoro.cynoro2.remote;

import com.cynoro.cynoro2.data.CategoriesResponseDto;
import com.cynoro.cynoro2.data.DtoAdapterFactory;
import com.cynoro.cynoro2.data.LoginResponseDto;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The club backend's JSON calls; each takes its full URL from LogicUtil.
 */
public interface CynoroService {

    String ENDPOINT = "https://club-portal.example/";

    /**
     * Posts member_id and sn as form fields to the given URL and parses the body as a
     * LoginResponseDto.
     */
    @FormUrlEncoded
    @POST
    Observable<LoginResponseDto> login(@Url String url, @Field("member_id") String cardNumber,
                                       @Field("sn") String securityNumber);

    @FormUrlEncoded
    @POST
    Observable<CategoriesResponseDto> categories(@Url String url, @Field("member_id") String cardNumber,
                                                 @Field("sn") String securityNumber);

    class Creator {
        public static CynoroService newCynoroService() {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ENDPOINT)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(
                            new GsonBuilder().registerTypeAdapterFactory(new DtoAdapterFactory()).create()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            return retrofit.create(CynoroService.class);
        }
    }
}
