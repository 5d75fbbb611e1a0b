/*
 * Looks up a ReflectedClass by the fragment's runtime class, a decoded key string and a position.
 * It then attaches the result to the root node together with the owner's trackerContext.
 */
package com.apptimize;

class FragmentNodeTask extends BaseTask {

  private static final String propertyKey = decode("");

  // The string is stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    int[] key = { 37, 95, 51, 96, 61 };
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      // The key repeats every five characters, so character 5 uses key[0] again.
      chars[index] = (char) (chars[index] ^ key[index % 5]);
      index++;
    }
    return new String(chars).intern();
  }

  final TaskRunner owner;
  final Object fragment;
  final int pos;
  final RootNode rootNode;

  FragmentNodeTask(TaskRunner owner, Object fragment, int pos, RootNode rootNode) {
    this.owner = owner;
    this.fragment = fragment;
    this.pos = pos;
    this.rootNode = rootNode;
  }

  @Override
  public void run() {
    // getClass follows the fragment's runtime subclass, not its declared type; a null fragment
    // throws NullPointerException here.
    ReflectedClass propertyMap =
        ReflectionCache.lookup(fragment.getClass(),
            propertyKey,
            pos);
    rootNode.attach(propertyMap, owner.trackerContext);

  }
}
