/*
 * Holds the login answer's message and number as final fields behind the accessors
 * LoginResponseDto declares, with a toString that names both.
 */
package com.cynoro.cynoro2.data;

abstract class $$AutoValue_LoginResponseDto extends LoginResponseDto {

  private final String apiMsg;
  private final String apiNum;

  /**
   * Either argument may be null; LoginResponseDto.status() reads apiNum and maps a null to ERROR.
   */
  $$AutoValue_LoginResponseDto(
      String apiMsg,
      String apiNum) {
    this.apiMsg = apiMsg;
    this.apiNum = apiNum;
  }

  @Override
  public String apiMsg() {
    return apiMsg;
  }

  @Override
  public String apiNum() {
    return apiNum;
  }

  @Override
  public String toString() {
    return "LoginResponseDto{"
         + "apiMsg=" + apiMsg + ", "
         + "apiNum=" + apiNum
         + "}";
  }
}
