/*
 * Declares a member record of five nullable string fields. It also exposes a Gson TypeAdapter for
 * the record, which DtoAdapterFactory returns when Gson meets this type.
 */
package com.cynoro.cynoro2.data;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * The member's record that the sync jobs fetch and keep.
 */
public abstract class CategoriesResponseDto {

    @Nullable
    public abstract String id();

    @Nullable
    public abstract String companyId();

    @Nullable
    public abstract String active();

    @Nullable
    public abstract String registerApproved();

    @Nullable
    public abstract String categories();

    /**
     * Called from DtoAdapterFactory.create with the Gson instance that asked for the adapter.
     */
    public static TypeAdapter<CategoriesResponseDto> typeAdapter(Gson gson) {
        return new AutoValue_CategoriesResponseDto.GsonTypeAdapter(gson);
    }
}
