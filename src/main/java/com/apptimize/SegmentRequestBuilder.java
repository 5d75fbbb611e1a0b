/*
 * Builder base for SegmentRequest that adds a set of ids and a list of filters, both null until
 * set. build() passes the builder to the SegmentRequest constructor.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SegmentRequestBuilder<T extends SegmentRequestBuilder<T>> extends RequestBuilder<T, SegmentRequest> {
  private Set<Long> ids;
  private List<Filter> filters;

  public SegmentRequestBuilder(BuilderContext context) {
    super(context);
  }

  /**
   * The set is kept by reference, not copied.
   */
  public T setIds(Set<Long> ids) {
    this.ids = ids;
    return self();
  }

  public T setFilters(List<Filter> filters) {
    this.filters = filters;
    return self();
  }

  public T applyParams(Map<String, Object> params) {
    return self();
  }

  public SegmentRequest build() {
    return new SegmentRequest(this);
  }

  Set<Long> getIds() {
    return ids;
  }

  List<Filter> getFilters() {
    return filters;
  }
}
