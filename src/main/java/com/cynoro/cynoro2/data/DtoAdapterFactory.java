/*
 * Routes Gson's adapter lookups. For LoginResponseDto or CategoriesResponseDto, or a subtype of
 * either, it returns that class's own typeAdapter. For any other type it returns null, so Gson
 * tries its other factories.
 */
package com.cynoro.cynoro2.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Hands Gson the DTOs' own GsonTypeAdapters.
 */
public final class DtoAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getRawType drops generic parameters, so the isAssignableFrom checks compare plain
        // classes.
        Class<? super T> raw = type.getRawType();
        if (LoginResponseDto.class.isAssignableFrom(raw)) {
            return (TypeAdapter<T>) LoginResponseDto.typeAdapter(gson);
        }
        if (CategoriesResponseDto.class.isAssignableFrom(raw)) {
            return (TypeAdapter<T>) CategoriesResponseDto.typeAdapter(gson);
        }
        // Returning null is the TypeAdapterFactory way of saying this type is not handled here.
        return null;
    }
}
