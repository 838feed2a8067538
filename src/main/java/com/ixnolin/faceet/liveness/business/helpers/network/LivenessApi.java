/*
 * Retrofit interface for the liveness endpoint. It POSTs the serialised request DTO to
 * liveness/3d, relative to the base URL, and emits the whole Response so callers can check the
 * status and the body.
 */
package com.ixnolin.faceet.liveness.business.helpers.network;

import com.ixnolin.faceet.liveness.business.models.network.Liveness3DRequestDto;
import com.ixnolin.faceet.liveness.business.models.network.Liveness3DResponseDto;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LivenessApi {
    @POST("liveness/3d")
    Observable<Response<Liveness3DResponseDto>> liveness3D(@Body Liveness3DRequestDto request);
}
