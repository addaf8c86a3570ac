/*
 * A final class that forwards its five constructor arguments, in the same order, to its
 * superclass.
 */
package com.cynoro.cynoro2.data;

final class AutoValue_CategoriesResponseDto extends $AutoValue_CategoriesResponseDto {
  AutoValue_CategoriesResponseDto(String id, String companyId, String active, String registerApproved, String categories) {
    super(id, companyId, active, registerApproved, categories);
  }
}
