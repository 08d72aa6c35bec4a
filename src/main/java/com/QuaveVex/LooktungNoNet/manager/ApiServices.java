package com.QuaveVex.LooktungNoNet.manager;

import com.QuaveVex.LooktungNoNet.models.SongResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiServices {

    /** One page of the tracks of a type ("latest", "topweek"), starting at skip. */
    @GET("tracks")
    Call<SongResponse> getTracks(@Query("type") String type, @Query("skip") int skip);
}
