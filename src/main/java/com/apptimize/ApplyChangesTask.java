/*
 * Applies the TaskRunner's rules through its assigner only when its imageLoader reports them as
 * cached. When applyImmediately is set, it then posts an ApplyTask built from this task through
 * the executor's runOnUi.
 */
package com.apptimize;

/**
 * Applies the current rules if they pass validation.
 */
class ApplyChangesTask extends BaseTask {

  /**
   * Decoded once, when the class is loaded.
   */
  private static final String logMessage = decode("");

  // The string is stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    int[] key = { 6, 67, 112, 78, 12 };
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      // index % 5 cycles through the key, so character 7 is XORed with key[2].
      chars[index] = (char) (chars[index] ^ key[index % 5]);
      index++;
    }
    return new String(chars).intern();
  }

  final TaskRunner taskRunner;
  final boolean applyImmediately;

  ApplyChangesTask(TaskRunner taskRunner, boolean applyImmediately) {
    this.taskRunner = taskRunner;
    this.applyImmediately = applyImmediately;
  }

  @Override
  public void run() {
    // Returns early and logs only at verbose level; in that case nothing is passed to the assigner
    // and no ApplyTask is posted.
    if (!taskRunner.imageLoader.isCached(taskRunner.getRules())) {
      Logger.verbose(TaskRunner.TAG, logMessage);
      return;
    }

    taskRunner.assigner.apply(taskRunner.getRules());

    // When the flag is false, assigner.apply has still run, but no ApplyTask is posted.
    if (applyImmediately) {
      taskRunner.executor.runOnUi(new ApplyTask(this));
    }
  }
}
