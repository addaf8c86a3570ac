/*
 * Holds a download's URL, content disposition and MIME type as an immutable value with value-based
 * equals, hashCode and toString. The URL is required and the other two may be null.
 */
package com.cynoro.cynoro2.data;

abstract class $AutoValue_DownloadRequest extends DownloadRequest {

  private final String url;
  private final String contentDisposition;
  private final String mimetype;

  $AutoValue_DownloadRequest(
      String url,
      String contentDisposition,
      String mimetype) {
    // Only url is checked; a null disposition or MIME type is accepted, and equals and hashCode
    // treat it as a value.
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    this.contentDisposition = contentDisposition;
    this.mimetype = mimetype;
  }

  @Override
  public String url() {
    return url;
  }

  @Override
  public String contentDisposition() {
    return contentDisposition;
  }

  @Override
  public String mimetype() {
    return mimetype;
  }

  @Override
  public String toString() {
    return "DownloadRequest{"
         + "url=" + url + ", "
         + "contentDisposition=" + contentDisposition + ", "
         + "mimetype=" + mimetype
         + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The comparison goes through the accessors of any DownloadRequest, so another implementation
    // with the same three values compares equal.
    if (o instanceof DownloadRequest) {
      DownloadRequest that = (DownloadRequest) o;
      return (this.url.equals(that.url()))
           && ((this.contentDisposition == null) ? (that.contentDisposition() == null) : this.contentDisposition.equals(that.contentDisposition()))
           && ((this.mimetype == null) ? (that.mimetype() == null) : this.mimetype.equals(that.mimetype()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XORing its hash, with null counting as
    // 0, which keeps the result consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= url.hashCode();
    h *= 1000003;
    h ^= (contentDisposition == null) ? 0 : contentDisposition.hashCode();
    h *= 1000003;
    h ^= (mimetype == null) ? 0 : mimetype.hashCode();
    return h;
  }

}
