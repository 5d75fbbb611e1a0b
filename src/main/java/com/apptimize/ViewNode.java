/*
 * Tracks one Android view through a weak reference and mirrors it as a node in a tree of trackers.
 * attach and update call refresh, which evaluates the source node's result for this view's key and
 * stored property values; if the old or new result has content, it refreshes children, reports
 * change names to the event sink, keeps the result's actions and posts a layout callback. Children
 * are rebuilt from the view group's tracked child views, and refreshIfDirty walks the tree,
 * re-posting stored property values on nodes missing from a collected set. toJson serializes the
 * view's geometry, path, flags, properties and children. Property hooks enter through
 * onMethodCalled, which guards against reentry with the applying flag and an in-progress set.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements ViewTracker {
   static final String TAG = ViewNode.class.getSimpleName();
   private final ControllerBridge eventSink;
   /**
    * Held weakly so the tracker does not keep the view alive; each method that needs the view
    * checks for null and falls back to an empty result, list or object.
    */
   private final WeakReference<View> viewRef;
   private final TrackerContext trackerContext;
   /**
    * Node whose result and path this node builds on; update replaces it only while this node is
    * not destroyed.
    */
   private TrackedNode source;
   private boolean destroyed;
   private final UiDispatcher dispatcher;
   /**
    * Position among the parent group's children, fed into the reflection key built by createKey.
    */
   private Integer index;
   private Integer lastVersion;
   private List<ActionEntry> actions;
   final ViewPropertyReader propertyReader;
   /**
    * Stored property values by descriptor: passed to the reader when evaluating results, shown in
    * place of live values in JSON, and re-posted to the view by cleanup when the view's current
    * value differs.
    */
   Map<PropertyDescriptor<?, ?, ?>, Object> valueMap;
   private List<ViewTracker> childNodes;
   Assigner currentResult;
   /**
    * Set for the duration of cleanup; onMethodCalled returns early while it is true.
    */
   boolean applying;
   /**
    * Descriptors whose hook handling is under way, so a nested hook call for the same property
    * during notifyChange or refresh is dropped.
    */
   private Set<PropertyDescriptor<?, ?, ?>> inProgress;

   public ViewNode(View view, TrackedNode source, Integer index, TrackerContext trackerContext) {
      boolean shortCircuit = TrackerContext.shortCircuit;
      this.destroyed = false;
      this.lastVersion = null;
      this.actions = new ArrayList<>();
      this.applying = false;
      this.inProgress = new HashSet<>();
      this.viewRef = new WeakReference<>(view);
      this.source = source;
      this.index = index;
      this.valueMap = new HashMap<>();
      this.trackerContext = trackerContext;
      this.propertyReader = trackerContext.getPropertyReader();
      this.dispatcher = trackerContext.getDispatcher();
      this.eventSink = trackerContext.getEventSink();
      this.childNodes = new ArrayList<>();
      this.currentResult = Assigner.empty();
      if (shortCircuit) {
         Callback.count++;
      }
   }

   @Override
   public void attach() {
      // Refresh runs before children are collected, so this first refresh walks the still-empty
      // child list and the new children are created afterwards.
      this.refresh();
      this.childNodes = this.collectChildren();
   }

   @Override
   public void update(TrackedNode source, Integer index) {
      try {
         if (!this.destroyed) {
            this.source = source;
            this.index = index;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      // Runs even for a destroyed node, which keeps its old source and index.
      this.refresh();
   }

   @Override
   public void markDestroyed() {
      // Only sets the flag: refreshIfDirty then skips this node unless forced, and update stops
      // taking new sources.
      this.destroyed = true;
   }

   private Assigner buildResult() {
      View view = this.viewRef.get();

      try {
         if (view == null) {
            return Assigner.empty();
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      // The source's result is evaluated against this view's key plus the values the reader looks
      // up for the view from valueMap.
      return this.source.getResult().evaluate(this.createKey(view), this.propertyReader.lookup(view, this.valueMap));
   }

   @Override
   public void refresh() {
      Assigner result = this.buildResult();
      this.applyResult(result);
   }

   private void applyResult(Assigner result) {
      boolean shortCircuit = TrackerContext.shortCircuit;
      try {
         // Nothing happens when both the held and the new result are empty, including leaving
         // lastVersion untouched.
         if (!this.currentResult.isEmpty() || !result.isEmpty()) {
            // Logs the change count of the old result, since the replacement happens on the next
            // line.
            AppLog.logTraced(lookupStrings[9] + this.index + lookupStrings[8] + this.currentResult.getChanges().size(), this.viewRef.get());

            // Assigned before the children refresh, so any child reading this node's result
            // through getResult sees the new one.
            this.currentResult = result;

            for (ViewTracker child : this.childNodes) {
               child.refresh();
               if (shortCircuit) {
                  break;
               }
            }

            for (ChangeEntry change : this.currentResult.getChanges()) {
               AppLog.log(lookupStrings[10], change);
               this.eventSink.reportName(change.getName());
               if (shortCircuit) {
                  break;
               }
            }

            // Kept for onStart and onStop, which report names from these actions.
            this.actions = this.currentResult.getActions();
            this.notifyLayout();
            this.lastVersion = result.getVersion();
         }
      } catch (IllegalStateException e) {
         throw e;
      }
   }

   @Override
   public JSONObject toJson() {
      try {
         return this.buildJson();
      } catch (JSONException e) {
         // The JSONException leaves unchanged but undeclared, so callers need no checked handling.
         throw rethrowUnchecked(e);
      }
   }

   protected List<ViewTracker> collectChildren() {
      boolean shortCircuit = TrackerContext.shortCircuit;
      List<ViewTracker> list = new ArrayList<>();
      View view = this.viewRef.get();

      try {
         if (view == null) {
            return list;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      // A view that is not a group yields an empty list.
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         int childCount = group.getChildCount();
         int position = 0;

         do {
            // The bound is checked at the top of each pass, so a group with zero children returns
            // an empty list at once.
            if (position >= childCount) {
               return list;
            }

            try {
               if (this.trackerContext.isTracked(group.getChildAt(position)) || shortCircuit) {
                  // The child's position becomes its index; for example, children at 0, 1 and 2
                  // with only 1 tracked yield one tracker with index 1.
                  list.add(this.trackerContext.createChild(group.getChildAt(position), this, Integer.valueOf(position)));
               }
            } catch (IllegalStateException e) {
               throw e;
            }

            position++;
         } while (!shortCircuit);
      }

      return list;
   }

   @Override
   public void onChildrenChanged() {
      boolean shortCircuit = TrackerContext.shortCircuit;
      List<ViewTracker> previousChildren = this.childNodes;
      // The new children must be in place before collectInto, because the set is built from
      // childNodes.
      this.childNodes = this.collectChildren();
      HashSet<TrackedNode> current = new HashSet<>();
      this.collectInto(current);

      for (ViewTracker child : previousChildren) {
         // Force is false, so destroyed previous children are skipped; others are cleaned if
         // absent from the new set.
         child.refreshIfDirty(false, current);
         if (shortCircuit) {
            break;
         }
      }
   }

   @Override
   public void collectInto(Set<TrackedNode> nodes) {
      boolean shortCircuit = TrackerContext.shortCircuit;
      for (ViewTracker child : this.childNodes) {
         // Depth-first; adds every descendant but not this node itself.
         nodes.add(child);
         child.collectInto(nodes);
         if (shortCircuit) {
            break;
         }
      }
   }

   private JSONObject buildJson() throws JSONException {
      boolean shortCircuit = TrackerContext.shortCircuit;
      // Checked before anything is read from the view.
      this.dispatcher.checkState();
      View view = this.viewRef.get();

      try {
         if (view == null) {
            return new JSONObject();
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      JSONObject object = this.describeView(view);
      JSONArray childArray = new JSONArray();
      JSONArray properties = this.propertyReader.readAll(view);

      try {
         // Runs before the empty check so substitution sees the full array; a view whose reader
         // returns no properties only logs a warning.
         this.applyValues(view, properties);
         if (properties.length() == 0) {
            Logger.warn(TAG, lookupStrings[7] + view.getClass().getName());
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      for (TrackedNode child : this.childNodes) {
         childArray.put(child.toJson());
         if (shortCircuit) {
            break;
         }
      }

      object.put(lookupStrings[6], childArray);
      object.put(lookupStrings[5], properties);
      return object;
   }

   private void applyValues(View view, JSONArray properties) throws JSONException {
      boolean shortCircuit = TrackerContext.shortCircuit;
      int position = 0;

      // For each property object the descriptor is resolved by the object's name field, and an
      // output field is set to the stored valueMap value when one exists, else to the property's
      // own reported value; so a stored override shows in place of the live value.
      while (position < properties.length()) {
         JSONObject property = properties.getJSONObject(position);
         PropertyDescriptor descriptor = this.propertyReader.resolve(view, property.getString(lookupStrings[2]));
         Object value;
         if (this.valueMap.containsKey(descriptor)) {
            value = this.valueMap.get(descriptor);
            if (shortCircuit) {
               value = property.get(lookupStrings[3]);
            }
         } else {
            value = property.get(lookupStrings[3]);
         }

         property.put(lookupStrings[4], value);
         position++;
         if (shortCircuit) {
            break;
         }
      }
   }

   @Override
   public Assigner getResult() {
      return this.currentResult;
   }

   @Override
   public List<ReflectedClass> getPath() {
      View view = this.viewRef.get();

      try {
         if (view == null) {
            return new ArrayList<>();
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      // Appends this view's key to the list the source returns; a collected view gives an empty
      // path.
      List<ReflectedClass> path = this.source.getPath();
      path.add(this.createKey(view));
      return path;
   }

   protected ReflectedClass createKey(View view) {
      // Key combines the view's class, a fixed name and this node's index, so siblings of one
      // class differ only by position.
      return ReflectionCache.lookup(view.getClass(), lookupStrings[11], this.index);
   }

   private JSONObject describeView(View view) throws JSONException {
      // Left and top are shifted by this offset, while width and height are raw view sizes.
      Point offset = ViewGeometry.getOffset(view);
      JSONObject object = new JSONObject();

      try {
         if (AppFlags.verboseViews) {
            // The view's text form is added only when the verbose flag is set.
            object.put(lookupStrings[15], JSONObject.quote(view.toString()));
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      try {
         object.put(lookupStrings[17], view.getLeft() + offset.x);
         object.put(lookupStrings[14], view.getClass().getName());
         object.put(lookupStrings[13], ReflectedClass.listToJson(this.getPath()));
         object.put(lookupStrings[12], this.collectFlags(view));
         object.put(lookupStrings[16], this.createExtras(view));
         object.put(lookupStrings[18], view.getWidth());
         object.put(lookupStrings[19], view.getTop() + offset.y);
         object.put(lookupStrings[22], view.getHeight());
         object.put(lookupStrings[20], ViewGeometry.getDimensions(view));
         // Clip-children is reported only for view groups.
         if (view instanceof ViewGroup) {
            object.put(lookupStrings[21], ViewGroupUtils.isClipChildren((ViewGroup) view));
         }

         return object;
      } catch (IllegalStateException e) {
         throw e;
      }
   }

   private JSONObject createExtras(View view) {
      return new ViewJson(this, view);
   }

   protected JSONArray collectFlags(View view) {
      JSONArray flags = new JSONArray();

      try {
         // A clickable view gets one flag; any other view gets an empty array.
         if (view.isClickable()) {
            flags.put(lookupStrings[24]);
         }

         return flags;
      } catch (IllegalStateException e) {
         throw e;
      }
   }

   @Override
   public void refreshIfDirty(boolean force, Set<TrackedNode> current) {
      boolean shortCircuit = TrackerContext.shortCircuit;
      try {
         // A destroyed node is skipped unless forced, and the force flag is never passed on to
         // children.
         if (this.destroyed && !force) {
            return;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      try {
         // A node missing from the current set re-posts all its stored values, with nothing
         // excluded.
         if (!current.contains(this)) {
            this.clearAll();
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      for (TrackedNode child : this.childNodes) {
         // Children are visited whether or not this node was cleaned.
         child.refreshIfDirty(false, current);
         if (shortCircuit) {
            break;
         }
      }
   }

   private void clearAll() {
      // An empty exclusion set means every stored value is checked.
      this.cleanup(Collections.emptySet());
   }

   void cleanup(Collection<PropertyDescriptor> excluded) {
      try {
         boolean shortCircuit = TrackerContext.shortCircuit;
         // Must run on the dispatcher's thread; the flag save and restore below are not
         // synchronized.
         this.dispatcher.assertOnThread();
         View view = this.viewRef.get();

         if (view == null) {
            return;
         }

         // The previous flag is restored in finally rather than cleared, so a nested cleanup
         // leaves an outer one still marked as applying.
         boolean wasApplying = this.applying;
         this.applying = true;

         try {
            if (!this.valueMap.isEmpty()) {
               for (Map.Entry<PropertyDescriptor<?, ?, ?>, Object> entry : this.valueMap.entrySet()) {
                  PropertyDescriptor property = entry.getKey();

                  // Excluded descriptors keep their current view value.
                  if (excluded.contains(property) && !shortCircuit) {
                     continue;
                  }

                  boolean needsApply = true;

                  try {
                     // An apply is posted only when the view's current value does not match the
                     // stored one; a failed read leaves needsApply true, so the stored value is
                     // still posted.
                     if (Json.matches(property.read(view), entry.getValue())) {
                        needsApply = false;
                     }
                  } catch (StaleViewException e) {
                     Logger.error(TAG, lookupStrings[0] + property.getName(), e);
                  } catch (JSONException e) {
                     Logger.error(TAG, lookupStrings[1] + property.getName(), e);
                  }

                  if (needsApply) {
                     this.dispatcher.post(view, new PropertyApplyTask(this, property, view, entry.getValue()));
                  }

                  if (shortCircuit) {
                     return;
                  }
               }
               return;
            }
         } finally {
            this.applying = wasApplying;
         }
      } catch (Throwable thrown) {
         // Any throwable, checked or not, escapes unchanged.
         throw rethrowUnchecked(thrown);
      }
   }

   private void notifyChange(PropertyDescriptor property) {
      try {
         // Must be called on the main thread; any other thread gets an IllegalStateException.
         if (!AndroidUtils.isMainThread()) {
            throw new IllegalStateException(lookupStrings[26]);
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      try {
         // Only properties with a stored value trigger work, and only while the view is still
         // alive.
         if (!this.valueMap.containsKey(property)) {
            return;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      View view = this.viewRef.get();

      try {
         if (view == null) {
            return;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      this.dispatcher.runTracked(new PropertyValueTask(this, property, view));
   }

   private void notifyLayout() {
      View view = this.viewRef.get();

      try {
         if (view == null) {
            return;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      // Skipped when the view has been collected.
      this.dispatcher.postSafely(view, new LayoutCallback(this, view));
   }

   @Override
   public void onMethodCalled(PropertyDescriptor property, Method method) {
      try {
         // Hook calls during cleanup, or for a property already being handled, are ignored to
         // avoid recursion.
         if (this.applying || this.inProgress.contains(property)) {
            return;
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      try {
         try {
            this.inProgress.add(property);
            // Recording happens only when method hooks are enabled, but notification and refresh
            // run regardless.
            if (AppFlags.methodHooks) {
               MethodRecorder.record(property, method);
            }
         } catch (IllegalStateException e) {
            throw e;
         }

         this.notifyChange(property);
         this.refresh();
      } finally {
         // Removal sits in finally so a failure in notifyChange or refresh does not leave the
         // property blocked for later calls.
         this.inProgress.remove(property);
      }
   }

   protected WeakReference<View> getViewRef() {
      return this.viewRef;
   }

   @Override
   public void onStart() {
      boolean shortCircuit = TrackerContext.shortCircuit;
      for (ActionEntry action : this.actions) {
         try {
            // Only actions whose type equals one fixed string are reported here; onStop uses a
            // different string.
            if (action.getType().equals(lookupStrings[23])) {
               this.eventSink.reportName(action.getName());
            }
         } catch (IllegalStateException e) {
            throw e;
         }

         if (shortCircuit) {
            break;
         }
      }
   }

   @Override
   public void onStop() {
      boolean shortCircuit = TrackerContext.shortCircuit;
      for (ActionEntry action : this.actions) {
         try {
            if (action.getType().equals(lookupStrings[25])) {
               this.eventSink.reportName(action.getName());
            }
         } catch (IllegalStateException e) {
            throw e;
         }

         if (shortCircuit) {
            break;
         }
      }
   }

   // Rethrows any throwable unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the same object is thrown; the RuntimeException
      // return type only lets call sites write throw rethrowUnchecked(e).
      throw (T) thrown;
   }

   /**
    * Built once in the static initializer and indexed by position across the class for log
    * messages, JSON keys and action types; all 27 indices are used.
    */
   static final String[] lookupStrings;

   static {
      String[] encoded = {
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", ""
      };
      int[] xorKey = {104, 69, 93, 127, 65};
      String[] decoded = new String[encoded.length];

      // Each character is XORed with a repeating five-value key.
      for (int entry = 0; entry < encoded.length; entry++) {
         char[] chars = encoded[entry].toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char) (chars[pos] ^ xorKey[pos % 5]);
         }
         // Interned so each decoded string is the canonical pooled instance.
         decoded[entry] = new String(chars).intern();
      }

      lookupStrings = decoded;
   }
}
