/*
 * Final concrete class whose constructor passes the API message and number to its parent's
 * constructor.
 */
package com.cynoro.cynoro2.data;

final class AutoValue_LoginResponseDto extends $AutoValue_LoginResponseDto {
  AutoValue_LoginResponseDto(String apiMsg, String apiNum) {
    super(apiMsg, apiNum);
  }
}
