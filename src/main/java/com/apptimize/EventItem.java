package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The results of one variant that the user is in: the variant's record, the metrics tracked while in
 * it, and whether it ran.
 */
class EventItem {
    final Info info;
    final ReportRecord record;
    final Metrics metrics;
    private boolean completed;

    EventItem(ReportRecord record, Metrics metrics) {
        this(record, metrics, false);
    }

    private EventItem(ReportRecord record, Metrics metrics, boolean completed) {
        this.info = new Info(record.getId(), record.getName());
        this.record = record;
        this.metrics = metrics;
        this.completed = completed;
    }

    static EventItem from(ReportRecord record) {
        return new EventItem(record, new Metrics());
    }

    /**
     * The results kept so far, for the variant's new record.
     */
    static EventItem merge(ReportRecord record, EventItem previous) {
        return new EventItem(record, previous.metrics, previous.isCompleted());
    }

    synchronized void complete() {
        this.completed = true;
    }

    synchronized boolean isCompleted() {
        return this.completed;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("record", this.record.toJson());
        json.put("metrics", this.metrics.toJson());
        json.put("completed", isCompleted());
        return json;
    }

    static EventItem fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        return new EventItem(ReportRecord.fromJson(json.getJSONObject("record"), controller),
                Metrics.fromJson(json.optJSONObject("metrics")), json.optBoolean("completed"));
    }

    /**
     * The test that the results are for.
     */
    static final class Info {
        private final long id;
        private final String name;

        Info(long id, String name) {
            this.id = id;
            this.name = name;
        }

        long id() {
            return this.id;
        }

        String name() {
            return this.name;
        }
    }

    /**
     * The metrics tracked, by name: how often each was tracked and the sum of its values.
     */
    static final class Metrics {
        private final Map<String, double[]> values = new HashMap<String, double[]>();

        /**
         * An event with a value: counted once, its value added.
         */
        synchronized void add(String name, double value) {
            double[] metric = metric(name);
            metric[0] += 1;
            metric[1] += value;
        }

        /**
         * A change of a tracked value: added to the sum, not counted as an event.
         */
        synchronized void update(String name, double value) {
            metric(name)[1] += value;
        }

        private double[] metric(String name) {
            double[] metric = this.values.get(name);
            if (metric == null) {
                metric = new double[2];
                this.values.put(name, metric);
            }
            return metric;
        }

        synchronized JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, double[]> metric : this.values.entrySet()) {
                json.put(metric.getKey(), new JSONArray().put(metric.getValue()[0]).put(metric.getValue()[1]));
            }
            return json;
        }

        static Metrics fromJson(JSONObject json) throws JSONException {
            Metrics metrics = new Metrics();
            if (json != null) {
                Iterator<String> names = json.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    JSONArray metric = json.getJSONArray(name);
                    metrics.values.put(name, new double[] {metric.getDouble(0), metric.getDouble(1)});
                }
            }
            return metrics;
        }
    }
}
