/*
 * Holds five string fields of a categories response and maps them to and from JSON through a Gson
 * TypeAdapter with snake_case keys. The constructor passes its values unchanged to the superclass.
 * write always emits all five keys in a fixed order. read accepts keys in any order, skips unknown
 * keys and explicit nulls, and leaves any field it does not find as null.
 */
package com.cynoro.cynoro2.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class $AutoValue_CategoriesResponseDto extends $$AutoValue_CategoriesResponseDto {

  $AutoValue_CategoriesResponseDto(
      String id,
      String companyId,
      String active,
      String registerApproved,
      String categories) {
    super(id, companyId, active, registerApproved, categories);
  }

  /**
   * Each field has its own delegate taken from the Gson instance passed in, so any String adapter
   * registered there applies to every field.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<CategoriesResponseDto> {
    private final TypeAdapter<String> idAdapter;
    private final TypeAdapter<String> companyIdAdapter;
    private final TypeAdapter<String> activeAdapter;
    private final TypeAdapter<String> registerApprovedAdapter;
    private final TypeAdapter<String> categoriesAdapter;

    public GsonTypeAdapter(Gson gson) {
      idAdapter = gson.getAdapter(String.class);
      companyIdAdapter = gson.getAdapter(String.class);
      activeAdapter = gson.getAdapter(String.class);
      registerApprovedAdapter = gson.getAdapter(String.class);
      categoriesAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, CategoriesResponseDto object) throws IOException {
      // A null DTO is written as JSON null, not as an empty object.
      if (object == null) {
        jsonWriter.nullValue();
        return;
      }
      jsonWriter.beginObject();
      jsonWriter.name("id");
      // A null field value is handed to the String adapter unchanged.
      idAdapter.write(jsonWriter, object.id());
      jsonWriter.name("company_id");
      companyIdAdapter.write(jsonWriter, object.companyId());
      jsonWriter.name("active");
      activeAdapter.write(jsonWriter, object.active());
      jsonWriter.name("register_approved");
      registerApprovedAdapter.write(jsonWriter, object.registerApproved());
      jsonWriter.name("categories");
      categoriesAdapter.write(jsonWriter, object.categories());
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CategoriesResponseDto read(JsonReader jsonReader) throws IOException {
      // A top-level JSON null is consumed and yields a null DTO instead of an object.
      if (jsonReader.peek() == JsonToken.NULL) {
        jsonReader.nextNull();
        return null;
      }
      jsonReader.beginObject();
      String id = null;
      String companyId = null;
      String active = null;
      String registerApproved = null;
      String categories = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // An explicit null is consumed and skipped, so the field stays null just as if the key
        // were absent.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
          continue;
        }
        // Example: {"id":"7","extra":[1],"active":null} gives id "7", skips "extra", leaves active
        // null, and leaves the other three fields null as well; if a key appears twice, the last
        // value wins.
        switch (_name) {
          case "id": {
            id = idAdapter.read(jsonReader);
            continue;
          }
          case "company_id": {
            companyId = companyIdAdapter.read(jsonReader);
            continue;
          }
          case "active": {
            active = activeAdapter.read(jsonReader);
            continue;
          }
          case "register_approved": {
            registerApproved = registerApprovedAdapter.read(jsonReader);
            continue;
          }
          case "categories": {
            categories = categoriesAdapter.read(jsonReader);
            continue;
          }
          // skipValue consumes the whole value, including nested objects or arrays, so an unknown
          // key does not break the parse of later keys.
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // Missing fields reach the constructor as null; nothing here checks that any field is
      // present.
      return new AutoValue_CategoriesResponseDto(
          id,
          companyId,
          active,
          registerApproved,
          categories);
    }
  }

}
