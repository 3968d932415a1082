/*
 * Builds the ApiService for backend calls: an OkHttp client adds a bearer token from TokenStore
 * when present, then a logging interceptor, with fixed timeouts and Moshi JSON conversion.
 */
package com.torvavia.finitebase.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {

    /**
     * Used only when the finitebase.api system property is unset; Retrofit needs the trailing
     * slash for the relative endpoint paths.
     */
    private const val BASE_URL = "https://api.example/"

    fun create(tokenStore: TokenStore): ApiService {

        val authInterceptor = Interceptor { chain ->
            val req = chain.request()
            // Read per request, so a token stored or cleared after create() applies to later calls
            // without rebuilding the client.
            val token = tokenStore.token
            val newReq = if (token != null) {
                req.newBuilder()
                    .header("Authorization", "Bearer $token")
                    .build()
            } else {
                req
            }
            chain.proceed(newReq)
        }

        val logging = HttpLoggingInterceptor().apply {
            // Level NONE writes nothing to the log.
            level = HttpLoggingInterceptor.Level.NONE
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("finitebase.api") ?: BASE_URL)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        return retrofit.create(ApiService::class.java)
    }
}
