/*
 * Holds the two string fields of a login response and converts them to and from JSON with a Gson
 * TypeAdapter whose keys are the camelCase names "apiMsg" and "apiNum". The constructor passes
 * both values unchanged to the superclass. write always emits both keys. read accepts either
 * order, skips unknown keys and explicit nulls, and leaves a missing field null.
 */
package com.cynoro.cynoro2.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class $AutoValue_LoginResponseDto extends $$AutoValue_LoginResponseDto {

  $AutoValue_LoginResponseDto(
      String apiMsg,
      String apiNum) {
    super(apiMsg, apiNum);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<LoginResponseDto> {
    private final TypeAdapter<String> apiMsgAdapter;
    private final TypeAdapter<String> apiNumAdapter;

    public GsonTypeAdapter(Gson gson) {
      apiMsgAdapter = gson.getAdapter(String.class);
      apiNumAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, LoginResponseDto object) throws IOException {
      // A null response is written as JSON null.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("apiMsg");
      apiMsgAdapter.write(jsonWriter, object.apiMsg());
      jsonWriter.name("apiNum");
      apiNumAdapter.write(jsonWriter, object.apiNum());
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public LoginResponseDto read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null is consumed and returns a null response.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String apiMsg = null;
      String apiNum = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // An explicit null is consumed and skipped, leaving the field null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        switch (_name) {
          case "apiMsg": {
            apiMsg = apiMsgAdapter.read(jsonReader);
            continue;
          }
          case "apiNum": {
            apiNum = apiNumAdapter.read(jsonReader);
            continue;
          }
          // Unknown keys have their whole value skipped so the loop stays on the next name.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // Example: {"apiNum":"1","x":2} gives apiMsg null and apiNum "1"; neither field is required.
      return new AutoValue_LoginResponseDto(
          apiMsg,
          apiNum);
    }
  }

}
