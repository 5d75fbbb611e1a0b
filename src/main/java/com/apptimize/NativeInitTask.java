/*
 * Calls a reflected static method with the stored long values, class and method name strings, the
 * target SDK, five offsets from UnsafeOffsets and two flags, then stores the Integer result in
 * NativeCore.initResult. Some inputs are read only when the task runs: nativeCore.handle, the
 * offset fields and the rollout state. Access or invocation failures are logged through the
 * NativeCore's logger with the stack trace as text. After such a failure, initResult keeps its
 * previous value.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends BaseTask {

  /**
   * Index 0 is logged for IllegalAccessException and index 1 for InvocationTargetException.
   */
  private static final String[] logMessages = decode(new String[] { "", "" });

  // Strings are stored XOR-encoded with a repeating five-value key.
  private static String[] decode(String[] encoded) {
    int[] key = { 46, 121, 1, 109, 120 };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int index = 0;
      while (index < chars.length) {
        // The key repeats every five characters, so character 8 is XORed with key[3].
        chars[index] = (char) (chars[index] ^ key[index % 5]);
        index++;
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  /**
   * These eight longs are passed unchanged, in this declaration order, as the first eight
   * arguments of the call.
   */
  final long libArtStart;
  final long libArtEnd;
  final long libArtEndX;
  final long libArtCompilerStart;
  final long libArtCompilerEnd;
  final long libArtCompilerEndX;
  final long libCrashReportStart;
  final long libCrashReportEnd;
  /**
   * Two class and method name pairs are passed as plain strings; nothing in this class resolves
   * them.
   */
  final String callbackClassName;
  final String callbackMethodName;
  final String nativeLoggerClassName;
  final String nativeLoggerMethodName;
  final int targetSdkVersion;
  /**
   * Must be static, because invoke gets a null receiver. Its parameters must match the 21
   * arguments below in count, order and type; otherwise invoke throws IllegalArgumentException,
   * which is not among the exceptions caught here.
   */
  final Method initNative;
  final boolean enableQALogs;

  final NativeCore nativeCore;
  final UnsafeOffsets unsafeOffsets;

  NativeInitTask(NativeCore nativeCore, Method initNative,
                 long libArtStart, long libArtEnd, long libArtEndX,
                 long libArtCompilerStart, long libArtCompilerEnd,
                 long libArtCompilerEndX,
                 long libCrashReportStart, long libCrashReportEnd,
                 String callbackClassName, String callbackMethodName,
                 String nativeLoggerClassName, String nativeLoggerMethodName,
                 int targetSdkVersion,
                 UnsafeOffsets unsafeOffsets,
                 boolean enableQALogs) {
    this.nativeCore = nativeCore;
    this.initNative = initNative;
    this.libArtStart = libArtStart;
    this.libArtEnd = libArtEnd;
    this.libArtEndX = libArtEndX;
    this.libArtCompilerStart = libArtCompilerStart;
    this.libArtCompilerEnd = libArtCompilerEnd;
    this.libArtCompilerEndX = libArtCompilerEndX;
    this.libCrashReportStart = libCrashReportStart;
    this.libCrashReportEnd = libCrashReportEnd;
    this.callbackClassName = callbackClassName;
    this.callbackMethodName = callbackMethodName;
    this.nativeLoggerClassName = nativeLoggerClassName;
    this.nativeLoggerMethodName = nativeLoggerMethodName;
    this.targetSdkVersion = targetSdkVersion;
    this.unsafeOffsets = unsafeOffsets;
    this.enableQALogs = enableQALogs;
  }

  @Override
  public void run() {
    try {
      // The primitives are boxed into invoke's argument array, and the result is cast to Integer,
      // so the target must return int or Integer. isInRollout is evaluated at run time, not at
      // construction.
      NativeCore.initResult = (Integer) initNative.invoke(/* (static) */ null, libArtStart, libArtEnd, libArtEndX,
          libArtCompilerStart, libArtCompilerEnd, libArtCompilerEndX,
          libCrashReportStart, libCrashReportEnd,
          callbackClassName, callbackMethodName,
          nativeCore.handle,
          nativeLoggerClassName, nativeLoggerMethodName,
          targetSdkVersion,
          unsafeOffsets.primaryOffset, unsafeOffsets.secondaryOffset,
          unsafeOffsets.tertiaryOffset, unsafeOffsets.baseOffset, unsafeOffsets.extraOffset,
          enableQALogs,
    RolloutController.isInRollout());
    } catch (IllegalAccessException e) {
      // Thrown when the method cannot be accessed from here; the call never happens.
      nativeCore.logger.log(
          NativeCore.TAG,
          logMessages[0],
          ApptimizeUtils.stackTraceToString(e));
    } catch (InvocationTargetException e) {
      // Wraps an exception thrown inside the invoked method; the wrapper itself, not its cause, is
      // what gets converted to text.
      nativeCore.logger.log(
          NativeCore.TAG,
          logMessages[1],
          ApptimizeUtils.stackTraceToString(e));
    }
  }
}
