/*
 * Checks the request builders. For each builder the test chains its fluent setters, calls build()
 * and requires the built request to give back every value set on it. For the shared set, list, map
 * and context it requires the same instances (==). A second test requires ParamsBuilder.build() to
 * keep the entries present at that moment, so later puts leave a built Params unchanged.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class BuildersTest {
    /**
     * Every builder gets this one context, so the first test can require the built request to hold
     * the very same instance.
     */
    private final BuilderContext context = new BuilderContext();
    private final Filter filter = new Filter() {
    };
    private final Set<Long> ids = Collections.singleton(7L);
    private final List<Filter> filters = Collections.singletonList(filter);
    private final Map<String, Object> map = Collections.<String, Object>singletonMap("k", 1);

    /**
     * TimedRequestBuilder is generic in its own subtype, and self() returning this lets its
     * inherited setters return Timed for chaining.
     */
    private class Timed extends TimedRequestBuilder<Timed> {
        Timed() {
            super(context);
        }

        @Override
        protected Timed self() {
            return this;
        }
    }

    @Test
    public void eachBuilderBuildsARequestCarryingWhatWasSetOnIt() {
        EventRequest event = new ConfigBuilder(context).setName("n").setFromTime(1).setToTime(2).setOffset(3).setLimit(4)
                .setMaxCount(5).setParams(map).setTag("t").setSink(EventData.FIRST_GROUP).setAttributes(map).build();
        assertSame(context, event.getContext());
        assertEquals("n 1 2 3 4 5", event.getName() + " " + event.getFromTime() + " " + event.getToTime() + " "
                + event.getOffset() + " " + event.getLimit() + " " + event.getMaxCount());
        // The == comparisons require the request to hold the given map itself, not an equal copy.
        assertTrue(event.getParams() == map && event.getAttributes() == map && "t".equals(event.getTag()));
        assertSame(EventData.FIRST_GROUP, event.getSink());

        TimeRangeRequest range = new CountRequestBuilder(context).withStartTime(10).withEndTime(20).build();
        assertEquals("10 20", range.getStartTime() + " " + range.getEndTime());
        ItemsRequest items = new ListRequestBuilder(context).withCount(2).withIds(ids).withItems(filters).build();
        assertTrue(items.getCount() == 2 && items.getIds() == ids && items.getItems() == filters);
        assertEquals("k", new KeyRequestBuilderImpl(context).setKey("k").build().getKey());
        assertEquals(9, new IndexedRequestBuilderImpl(context).setPriority(9).build().getPriority());
        assertEquals("m", new MetricRequestBuilderImpl(context).setName("m").build().getName());
        List<ReflectedClass> classes = Collections.emptyList();
        assertSame(classes, new PropertiesRequestBuilder(context).withProperties(classes).build().getPropertyList());
        assertEquals("q", new ScopeBuilder(context).withKey("q").build().getKey());
        SegmentRequest segment = new SegmentRequestBuilderImpl(context).setIds(ids).setFilters(filters).build();
        assertTrue(segment.getIds() == ids && segment.getFilters() == filters);
        assertEquals(8, new SimpleBuilder(context).setLimit(8).build().getLimit());
        ValuesRequest values = new SimpleRequestBuilder(context).withName("v").withValues(map).build();
        assertTrue("v".equals(values.getName2()) && values.getValues() == map);
        TimingRequest timing = new TimingRequestBuilderImpl(context).setSince(1).setUntil(2).setCount(3).build();
        assertEquals("1 2 3", timing.getSince() + " " + timing.getUntil() + " " + timing.getCount());
        TimedRequest timed = new Timed().setWindow(6).setFilter(filter).build();
        // No sink was set on this builder, so the built request's sink must be null.
        assertTrue(timed.getWindow() == 6 && timed.getFilter() == filter && timed.getSink() == null);
    }

    @Test
    public void paramsKeepWhatWasPutBeforeBuild() {
        ParamsBuilder builder = new ParamsBuilder().put("a", ValueType.LIST).put("b", ValueType.MAP);
        Params params = builder.build();
        // A put after build, and over an existing key, must not reach the Params already built:
        // "a" still reads LIST.
        builder.put("a", ValueType.SET);
        assertSame(ValueType.LIST, params.get("a"));
        assertSame(ValueType.MAP, params.get("b"));
        // A key that was never put reads as null rather than throwing.
        assertNull(params.get("c"));
    }
}
