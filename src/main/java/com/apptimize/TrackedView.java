/*
 * Builds a tracked root for an activity, a page or an object, keyed by a resolved class path, and
 * keeps the assigner's result narrowed along that path. The constructor evaluates before creating
 * the root view's node, since that node is handed this root as its parent. assign and refresh
 * evaluate again and then pass the new result down to the root node. The view is held weakly, so
 * toJson yields an empty object once it is gone.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The root of the tracked view tree of an activity, a page or an object: it evaluates the
 * assigned changes along its own keys and hands the result to the node of its root view.
 */
class TrackedView implements TrackedNode {
    /**
     * Nothing is looked up while walking the root's keys, so every property lookup here yields
     * null.
     */
    private static final ValueLookup NO_VALUES = new ValueLookup() {
        @Override
        public Object lookup(String name) {
            return null;
        }
    };

    private final List<ReflectedClass> path;
    private final WeakReference<View> rootView;
    private Assigner assigner;
    private Assigner result;
    private final ViewTracker rootNode;

    private TrackedView(List<ReflectedClass> path, View root, Assigner assigner, TrackerContext context) {
        this.path = path;
        this.rootView = new WeakReference<View>(root);
        this.assigner = assigner;
        this.result = evaluate();
        // With a null root view there is no node, and each later call that would reach it is
        // skipped.
        this.rootNode = root == null ? null : context.createChild(root, this, null);
    }

    static TrackedView forActivity(Activity activity, Assigner assigner, TrackerContext context) {
        List<ReflectedClass> path = TargetResolver.resolve(TaskRunner.messages[0], activity.getClass(), null);
        return new TrackedView(path, activity.getWindow().getDecorView(), assigner, context);
    }

    static TrackedView forPage(PageKey page, Activity activity, View root, Assigner assigner, TrackerContext context) {
        // The page's path is the activity class's key followed by the page target's key.
        List<ReflectedClass> path = TargetResolver.resolve(TaskRunner.messages[5], page.getTarget().getClass(), activity.getClass());
        return new TrackedView(path, root, assigner, context);
    }

    static TrackedView forObject(Object key, View root, Integer index, Assigner assigner, TrackerContext context) {
        List<ReflectedClass> path = TargetResolver.resolve(TaskRunner.messages[4], key.getClass(), null, index);
        return new TrackedView(path, root, assigner, context);
    }

    /**
     * Each key narrows the assigner in turn: with path [activityKey, pageKey], the result is the
     * assigner evaluated on activityKey, then that result evaluated on pageKey.
     */
    private Assigner evaluate() {
        Assigner evaluated = this.assigner;
        for (ReflectedClass key : this.path) {
            evaluated = evaluated.evaluate(key, NO_VALUES);
        }
        return evaluated;
    }

    /**
     * Takes the changes of the given assigner and applies them to the views.
     */
    void assign(Assigner assigner) {
        this.assigner = assigner;
        this.result = evaluate();
        if (this.rootNode != null) {
            this.rootNode.update(this, null);
        }
    }

    /**
     * Evaluates the changes again and follows the views' children.
     */
    void refresh() {
        this.result = evaluate();
        if (this.rootNode != null) {
            this.rootNode.refresh();
            this.rootNode.onChildrenChanged();
        }
    }

    @Override
    public Assigner getResult() {
        return this.result;
    }

    @Override
    public List<ReflectedClass> getPath() {
        // A copy, so callers can't change the path this root evaluates along.
        return new ArrayList<ReflectedClass>(this.path);
    }

    @Override
    public JSONObject toJson() {
        if (this.rootNode == null || this.rootView.get() == null) {
            return new JSONObject();
        }
        return this.rootNode.toJson();
    }

    @Override
    public void refreshIfDirty(boolean force, Set<TrackedNode> current) {
        if (this.rootNode != null) {
            this.rootNode.refreshIfDirty(force, current);
        }
    }
}
