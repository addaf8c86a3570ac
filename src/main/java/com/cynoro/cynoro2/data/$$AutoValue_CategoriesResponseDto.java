/*
 * Holds the five string fields of a CategoriesResponseDto as final values. Each accessor returns
 * its field, and toString lists all five; subclasses only construct it.
 */
package com.cynoro.cynoro2.data;

abstract class $$AutoValue_CategoriesResponseDto extends CategoriesResponseDto {

  private final String id;
  private final String companyId;
  private final String active;
  private final String registerApproved;
  private final String categories;

  $$AutoValue_CategoriesResponseDto(
      String id,
      String companyId,
      String active,
      String registerApproved,
      String categories) {
    this.id = id;
    this.companyId = companyId;
    this.active = active;
    this.registerApproved = registerApproved;
    this.categories = categories;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String companyId() {
    return companyId;
  }

  @Override
  public String active() {
    return active;
  }

  @Override
  public String registerApproved() {
    return registerApproved;
  }

  @Override
  public String categories() {
    return categories;
  }

  @Override
  public String toString() {
    // A null field prints as the word null, e.g. "CategoriesResponseDto{id=null, companyId=null,
    // ...}", so toString never throws on missing values.
    return "CategoriesResponseDto{"
         + "id=" + id + ", "
         + "companyId=" + companyId + ", "
         + "active=" + active + ", "
         + "registerApproved=" + registerApproved + ", "
         + "categories=" + categories
         + "}";
  }
}
