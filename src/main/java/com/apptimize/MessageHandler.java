/*
 * Routes commands that arrive over a socket connection and sends outgoing JSON payloads back over
 * the same transport. handleCommand reads a command name from each message and compares it with
 * entries of the static string table. It then hands the message to storage, the connection
 * manager, the registered CommandCallback or the transport, and an unmatched command is logged and
 * causes a reconnect. Three synchronized flags (inBackground, suspended, stopped) must all allow
 * it before connect reaches the transport. Outgoing payloads either go out at once through send or
 * go through enqueue, which holds them until a ready command arrives and drains them.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
   public static boolean debugMode;
   private static final String[] strings;

   /**
    * The handler starts in the background, not ready and not stopped, so nothing connects until
    * setInBackground(false) is called. The transport gets a TransportListener wrapping this
    * handler and storage gets a HostListenerBridge, so both can call back into it. pendingQueue is
    * a RingBuffer created with 10 as its argument.
    */
   public MessageHandler(String appKey, String environmentKey, String instanceId, String endpoint, RequestFactory requestFactory, DataStore storage, ConnectionManager connectionManager, LifecycleController lifecycle, boolean suspended) {
      boolean debug = debugMode;
      this.pendingQueue = new RingBuffer<>(10);
      this.ready = false;
      this.inBackground = true;
      this.stopped = false;
      this.appKey = appKey;
      this.environmentKey = environmentKey;
      this.instanceId = instanceId;
      this.transport = new SocketClient(endpoint, requestFactory, new TransportListener(this), lifecycle);
      this.storage = storage;
      this.connectionManager = connectionManager;
      this.lifecycle = lifecycle;
      this.suspended = suspended;
      storage.addListener(new HostListenerBridge(this));
      if(debug) {
         Counters.instanceCount = 1 + Counters.instanceCount;
      }

   }

   /**
    * All three flags must allow it: not stopped, not suspended, and in the foreground. Because
    * stopped is only ever set to true, after stop() this method never reaches the transport again.
    */
   public synchronized void connect() {
      if(!this.stopped && !this.suspended && !this.inBackground) {
         this.transport.connect();
      }

   }

   /**
    * ready is only read and written through these synchronized accessors, so the ready command in
    * handleCommand and the check in enqueue use it under the handler's lock.
    */
   private synchronized void setReady(boolean ready) {
      this.ready = ready;
   }

   private synchronized boolean isReady() {
      return this.ready;
   }

   public void attach(ExperimentLoader source) {
      source.addListener(new SourceListener(this));
   }

   public void setCallback(CommandCallback callback) {
      this.listener = callback;
   }

   /**
    * With debugMode off, going to the background disconnects and returns. Coming to the foreground
    * calls connect, which still checks the suspended and stopped flags.
    */
   synchronized void setInBackground(boolean inBackground) {
      this.inBackground = inBackground;
      if(inBackground) {
         this.disconnect();
         if(!debugMode) {
            return;
         }
      }

      this.connect();
   }

   /**
    * Only a real change acts, so passing the current value neither disconnects nor reconnects.
    * Resuming calls connect, which still does nothing while stopped or in the background.
    */
   public synchronized void setSuspended(boolean suspended) {
      if(this.suspended != suspended) {
         this.suspended = suspended;
         if(suspended) {
            this.disconnect();
            if(!debugMode) {
               return;
            }
         }

         this.connect();
      }

   }

   /**
    * This is permanent: nothing in this class clears stopped, so later setInBackground or
    * setSuspended calls cannot reconnect.
    */
   public synchronized void stop() {
      this.stopped = true;
      this.disconnect();
   }

   private void disconnect() {
      this.transport.disconnect();
   }

   /**
    * Dispatches on the command field by comparing it with fixed table entries in order. With
    * debugMode off, the first matching branch returns, and a command that matches none reaches the
    * log-and-reconnect at the end.
    */
   public void handleCommand(JSONObject message, LifecycleController lifecycle) {
      boolean debug = debugMode;
      String command = message.optString(strings[17]);
      if(command == null) {
         Logger.warn(logTag, strings[44]);
         this.transport.reconnect();
         if(!debug) {
            return;
         }
      }

      // Clears stored data, then tells the callback that something changed, but only if a callback
      // is set.
      if(command.equals(strings[38])) {
         this.storage.clear();
         if(this.listener == null) {
            return;
         }

         this.listener.notifyChanged();
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[30])) {
         this.logInfo(message);
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[46])) {
         this.rejectMessage(message);
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[43])) {
         this.clearSession();
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[20])) {
         return;
      }

      if(command.equals(strings[34])) {
         this.connectionManager.restart();
         if(!debug) {
            return;
         }
      }

      // This branch and the forwarding branches below share one shape: with no callback set they
      // log a notice and return. Messages that arrive before setCallback are therefore dropped,
      // not queued.
      if(command.equals(strings[26])) {
         if(this.listener == null) {
            Logger.notice(logTag, strings[29]);
            if(!debug) {
               return;
            }
         }

         this.listener.onCommand(message);
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[16])) {
         if(this.listener == null) {
            Logger.notice(logTag, strings[36]);
            if(!debug) {
               return;
            }
         }

         this.listener.onData(message);
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[22])) {
         if(this.listener == null) {
            Logger.notice(logTag, strings[24]);
            if(!debug) {
               return;
            }
         }

         this.listener.onPayload(message);
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[21])) {
         if(this.listener == null) {
            Logger.notice(logTag, strings[31]);
            if(!debug) {
               return;
            }
         }

         this.listener.onMessage(message);
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[49])) {
         if(this.listener == null) {
            Logger.notice(logTag, strings[41]);
            if(!debug) {
               return;
            }
         }

         // Only this branch follows the forwarded update with notifyChanged on the callback.
         this.listener.onUpdate(message);
         this.listener.notifyChanged();
         if(!debug) {
            return;
         }
      }

      // ready is set before the queue is drained, so both the buffered payloads and later enqueue
      // calls go out through send.
      if(command.equals(strings[32])) {
         this.setReady(true);
         ReadyNotifier.notifyReady();
         this.drainQueue();
         if(!debug) {
            return;
         }
      }

      if(command.equals(strings[28])) {
         if(this.listener == null) {
            Logger.notice(logTag, strings[39]);
            if(!debug) {
               return;
            }
         }

         this.listener.onRequest(message);
         if(!debug) {
            return;
         }
      }

      // Parses the nested event object, stores it, then reports its variants. The evaluation
      // context comes from storage's current identifiers, attributes, identities, snapshot and
      // properties plus the default SDK settings. A ConfigException is logged and ends handling; a
      // JSONException is logged and, with debugMode off, also returns.
      if(command.equals(strings[27])) {
         try {
            Event event = Event.fromJson(message.getJSONObject(strings[40]), lifecycle);
            this.storage.store(event);
            List<ReportRecord> variants = event.getVariants();
            EvaluationContext context = new EvaluationContext(this.storage.getPrimaryIdentifier(), this.storage.getSecondaryIdentifier(), this.storage.getAttributes(), this.storage.getIdentities(), this.storage.getSnapshot(), this.storage.getProperties(), SdkSettings.defaults, -1);
            this.sendBatch(variants, context);
            return;
         } catch (ConfigException configError) {
            Logger.errorWithCause(logTag, strings[35], configError);
            return;
         } catch (JSONException jsonError) {
            Logger.errorWithCause(logTag, strings[48], jsonError);
            if(!debug) {
               return;
            }
         }
      }

      if(command.equals(strings[45])) {
         this.sendKeys();
         if(!debug) {
            return;
         }
      }

      // A code of exactly 8 stops the handler for good and logs an error. That error names the
      // endpoint only when it differs from a fixed table entry. Any other code is logged verbosely
      // and causes a reconnect.
      if(command.equals(strings[37])) {
         if(message.optInt(strings[33]) == 8) {
            this.stop();
            String endpointSuffix = "";
            if(!strings[23].equals(this.transport.getEndpoint())) {
               endpointSuffix = strings[25] + this.transport.getEndpoint();
            }

            Logger.error(logTag, strings[19] + endpointSuffix + strings[42]);
            if(!debug) {
               return;
            }
         }

         Logger.verbose(logTag, strings[18] + message);
         this.transport.reconnect();
         if(!debug) {
            return;
         }
      }

      // Fallback for unrecognised commands: the whole message is logged and the transport
      // reconnects.
      Logger.verbose(logTag, strings[47] + message);
      this.transport.reconnect();
   }

   public boolean isConnected() {
      return this.transport.isConnected();
   }

   /**
    * Wraps the payload in an envelope object with a fixed type field and sends the envelope.
    * sendKeys and sendVariables skip this wrapper and give their payload straight to the
    * transport. On a JSON error the payload is dropped after a warning.
    */
   public void send(JSONObject payload) {
      JSONObject envelope = new JSONObject();

      try {
         envelope.put(strings[3], strings[2]);
         envelope.put(strings[4], payload);
         this.transport.send(envelope);
      } catch (JSONException error) {
         Logger.warnWithCause(logTag, strings[1], error);
      }
   }

   /**
    * Once ready, the payload is sent at once. Before that, with debugMode off, it waits in
    * pendingQueue until the ready command drains it through send.
    */
   public void enqueue(JSONObject payload) {
      boolean debug = debugMode;
      if(this.isReady()) {
         this.send(payload);
         if(!debug) {
            return;
         }
      }

      this.pendingQueue.add(payload);
   }

   /**
    * Takes the buffered payloads from pendingQueue through drainAll and sends them in iteration
    * order. Each one goes through send, so each gets the envelope.
    */
   private void drainQueue() {
      boolean debug = debugMode;
      Iterator<JSONObject> pending = this.pendingQueue.drainAll().iterator();

      while(pending.hasNext()) {
         JSONObject payload = pending.next();
         this.send(payload);
         if(debug) {
            break;
         }
      }

   }

   /**
    * Reads a text field, prefixes a fixed entry and logs the result at info level. If the field is
    * missing, getString throws a JSONException and only a warning is logged.
    */
   public void logInfo(JSONObject message) {
      try {
         String text = message.getString(strings[7]);
         text = strings[5] + text;
         Logger.info(logTag, text);
      } catch (JSONException error) {
         Logger.warnWithCause(logTag, strings[6], error);
      }

   }

   private void rejectMessage(JSONObject message) {
      throw new UnsupportedOperationException(strings[0]);
   }

   private void clearSession() {
      this.storage.clear();
   }

   /**
    * The attributes map becomes a nested JSON object. The payload goes through send, not enqueue,
    * so it is not held back before the ready command.
    */
   public void sendEvent(String name, EventData eventData, Map<String, Object> attributes) {
      try {
         JSONObject payload = new JSONObject();
         payload.put(strings[61], strings[64]);
         payload.put(strings[59], name);
         payload.put(strings[60], eventData.getKey());
         JSONObject attributesJson = new JSONObject(attributes);
         payload.put(strings[63], attributesJson);
         this.send(payload);
      } catch (JSONException error) {
         Logger.warn(logTag, strings[62]);
      }

   }

   /**
    * Unlike sendEvent, this uses enqueue, so text sent before the server is ready is buffered.
    */
   public void sendMessage(String text) {
      try {
         JSONObject payload = new JSONObject();
         payload.put(strings[8], strings[10]);
         payload.put(strings[11], text);
         this.enqueue(payload);
      } catch (JSONException error) {
         Logger.warn(logTag, strings[9]);
      }

   }

   /**
    * Also buffered through enqueue. The app log line is written only after the payload is handed
    * to enqueue, and is skipped if building the payload throws.
    */
   public void sendEventTime(long time) {
      try {
         JSONObject payload = new JSONObject();
         payload.put(strings[57], strings[58]);
         payload.put(strings[55], time);
         this.enqueue(payload);
         AppLog.logMessage(strings[54]);
      } catch (JSONException error) {
         Logger.warn(logTag, strings[56]);
      }

   }

   /**
    * Builds one array entry per variant through VariantJson, which receives this handler, the
    * variant id and the shared context. With debugMode off, variants with a null id are skipped:
    * three variants, one without an id, give a two-element array. An empty list still sends a
    * payload with an empty array.
    */
   public void sendBatch(List<ReportRecord> variants, EvaluationContext context) {
      boolean debug = debugMode;

      try {
         JSONObject payload = new JSONObject();
         payload.put(strings[13], strings[12]);
         JSONArray array = new JSONArray();
         Iterator<ReportRecord> iterator = variants.iterator();

         while(iterator.hasNext()) {
            ReportRecord variant = iterator.next();
            Long variantId = variant.getVariantId();
            if(variantId == null && !debug) {
               continue;
            }

            VariantJson json = new VariantJson(this, variantId, variant, context);
            array.put(json);
            if(debug) {
               break;
            }
         }

         payload.put(strings[15], array);
         this.send(payload);
      } catch (JSONException error) {
         Logger.warn(logTag, strings[14]);
      }

   }

   // The user's attributes changed: the dashboard gets the keys that now apply.
   public void notifyChanged() {
      // Sends only while the transport reports a connection; otherwise nothing is reported for
      // this change.
      if(this.isConnected()) {
         this.sendKeys();
      }
   }

   /**
    * Sends the key set of storage entries for the current store scope as a JSON array. It goes
    * directly to the transport, bypassing both the envelope in send and the ready queue.
    */
   public void sendKeys() {
      boolean debug = debugMode;

      try {
         JSONObject payload = new JSONObject();
         payload.put(strings[66], strings[65]);
         JSONArray array = new JSONArray();
         Iterator<String> keys = this.storage.getEntries(StoreScope.current()).keySet().iterator();

         while(keys.hasNext()) {
            String key = keys.next();
            array.put(key);
            if(debug) {
               break;
            }
         }

         payload.put(strings[68], array);
         this.transport.send(payload);
      } catch (JSONException error) {
         Logger.warn(logTag, strings[67]);
      }

   }

   /**
    * Walks every group of registered variables and emits one VariableJson per variable, carrying
    * its type name and default value. The output is one flat array, so the grouping is not kept.
    */
   public void sendVariables() {
      boolean debug = debugMode;

      try {
         JSONObject payload = new JSONObject();
         payload.put(strings[50], strings[52]);
         JSONArray array = new JSONArray();
         Iterator<List<ApptimizeVar>> groups = VariableRegistry.getAll().values().iterator();

         while(groups.hasNext()) {
            List<ApptimizeVar> group = groups.next();
            Iterator<ApptimizeVar> variables = group.iterator();

            while(variables.hasNext()) {
               ApptimizeVar variable = variables.next();
               String type = ApptimizeVars.typeOf(variable);
               Object defaultValue = ApptimizeVars.defaultValueOf(variable);
               VariableJson json = new VariableJson(this, variable, type, defaultValue);
               array.put(json);
               if(debug) {
                  break;
               }
            }

            if(debug) {
               break;
            }
         }

         payload.put(strings[51], array);
         this.transport.send(payload);
      } catch (JSONException error) {
         Logger.warn(logTag, strings[53]);
      }

   }

   static {
      String[] decoded = new String[69];

      // each entry is XOR-decoded with a rolling five-value key
      for(int index = 0; index < 69; ++index) {
         char[] chars = "".toCharArray();
         int length = chars.length;
         int position = 0;

         while(position < length) {
            int key;
            switch(position % 5) {
            case 0:
               key = 83;
               break;
            case 1:
               key = 33;
               break;
            case 2:
               key = 1;
               break;
            case 3:
               key = 127;
               break;
            default:
               key = 90;
            }

            chars[position] = (char)(chars[position] ^ key);
            ++position;
         }

         decoded[index] = new String(chars).intern();
      }

      strings = decoded;
      // logTag is a static final field declared below, so it must be assigned exactly once here
      // during static initialisation.
      logTag = MessageHandler.class.getSimpleName();
   }

   final SocketClient transport;
   final String appKey;
   final String environmentKey;
   final String instanceId;
   LifecycleController lifecycle;
   private final ConnectionManager connectionManager;
   private final DataStore storage;
   /**
    * Receives forwarded commands; while it is null, those commands are only logged with a notice.
    */
   CommandCallback listener;
   static final String logTag;
   private final RingBuffer<JSONObject> pendingQueue;
   private boolean ready;
   private boolean inBackground;
   private boolean suspended;
   private boolean stopped;
}
