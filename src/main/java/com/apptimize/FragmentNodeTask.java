package com.apptimize;

class FragmentNodeTask extends BaseTask {

  private static final String propertyKey = decode("");

  // The string is stored XOR-encoded with a repeating five-value key.
  private static String decode(String encoded) {
    int[] key = { 37, 95, 51, 96, 61 };
    char[] chars = encoded.toCharArray();
    int index = 0;
    do {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  final FragmentHost owner;
  final Object fragment;
  final int pos;
  final RootNode rootNode;

  FragmentNodeTask(FragmentHost owner, Object fragment, int pos, RootNode rootNode) {
    this.owner = owner;
    this.fragment = fragment;
    this.pos = pos;
    this.rootNode = rootNode;
  }

  @Override
  public void run() {
    PropertyMap propertyMap =
        PropertyFactory.create(propertyKey,
            fragment.getClass(),
            null,
            pos);
    rootNode.attach(propertyMap, owner.parent.context);

  }
}
