/*
 * Holds a parsed bucketing rule node and turns a user key into a 30-bit bucket number. fromJson
 * builds the read-only rule list, filter, condition and child rules from JSON, and toJson writes
 * them back. The RuleNode methods expose the conditions and children to a RuleVisitor. bucket
 * feeds a hash of each rule's text, or of the key bytes, into an outer digest and reads the last
 * four bytes of the result. Every JSON key, algorithm name, charset and log message comes from the
 * string table that the static initializer builds once.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketConfig implements ConfigSource, RuleNode {
    private static final String tag = BucketConfig.class.getSimpleName();

    /**
     * Rule order matters: digestRules feeds rules into the outer digest in list order, so
     * reordering them changes every bucket.
     */
    private final List<JsonPayload> rules;
    private final RuleFilter filter;
    private final RuleCondition condition;
    private final List<ChildRule> children;

    private BucketConfig(List<JsonPayload> rules, RuleFilter filter, RuleCondition condition, List<ChildRule> children) {
        // Wrapped read-only so callers cannot modify the lists, which keeps bucket results stable
        // for this instance.
        this.rules = Collections.unmodifiableList(rules);
        this.filter = filter;
        this.condition = condition;
        this.children = Collections.unmodifiableList(children);
    }

    public static BucketConfig fromJson(JSONObject json, LifecycleController controller) throws JSONException {
        boolean isMock = Config.debug;

        final List<JsonPayload> rules = new ArrayList<>();

        // A missing or non-array field gives null here and leaves the rule list empty, which later
        // makes bucket return null. An element that is not an object makes getJSONObject throw
        // JSONException.
        final JSONArray rulesJson = json.optJSONArray(strings[18]);
        if (rulesJson != null) {
            for (int i = 0; i < rulesJson.length(); i++) {
                rules.add(JsonPayload.fromJson(rulesJson.getJSONObject(i)));

                if (isMock) {
                    break;
                }
            }
        }

        // Filter and condition each read their own fields from the same top-level object.
        final RuleFilter filter = RuleFilter.fromJson(json, controller);
        final RuleCondition condition = RuleCondition.fromJson(json, controller);
        final List<ChildRule> children = new ArrayList<>();

        final JSONArray childrenJson = json.optJSONArray(strings[17]);
        if (childrenJson != null) {
            for (int i = 0; i < childrenJson.length(); i++) {
                children.add(ChildRule.fromJson(childrenJson.getJSONObject(i), controller));

                if (isMock) {
                    break;
                }
            }
        }

        return new BucketConfig(rules, filter, condition, children);
    }

    public JSONObject toJson() throws JSONException {
        boolean isMock = Config.debug;
        final JSONObject json = new JSONObject();
        // An empty list is left out of the output rather than written as an empty array.
        if (!rules.isEmpty()) {
            final JSONArray rulesJson = new JSONArray();
            for (JsonPayload rule : rules) {
                rulesJson.put(rule.toJson());

                if (isMock) {
                    break;
                }
            }

            json.put(strings[19], rulesJson);
        }

        // Filter and condition are handed the same top-level object to write into.
        filter.writeJson(json);

        condition.writeJson(json);

        if (!children.isEmpty()) {
            final JSONArray childrenJson = new JSONArray();
            for (ChildRule child : children) {
                childrenJson.put(child.toJson());

                if (isMock) {
                    break;
                }
            }

            json.put(strings[20], childrenJson);
        }

        return json;
    }

    /**
     * Returns a value from 0 to 1073741823, or null when there are no rules. A missing algorithm,
     * an unsupported charset, malformed hex or an unsupported rule is logged and also yields null.
     * With a projectId, the key part of the hash uses the project id's bytes; without one, it uses
     * the hex-decoded keyHash.
     */
    public Integer bucket(String keyHash, String projectId) {
        try {
            // With no rules nothing would be fed to the digest, so the method logs and returns
            // null instead of bucketing on an empty hash.
            if (rules.isEmpty()) {
                Logger.info(tag, strings[6]);
                return null;
            }

            final MessageDigest messageDigest = MessageDigest.getInstance(strings[8]);
            String hashedText;
            if (projectId != null) {
                hashedText = digestRules(strings[4], projectId.getBytes(strings[0]), messageDigest);
                if (Config.debug) {
                    hashedText = digestRules(keyHash, hexToBytes(keyHash), messageDigest);
                }
            } else {
                // keyHash must be an even-length hex string; otherwise hexToBytes throws
                // IllegalArgumentException, which the catch below turns into a null result.
                hashedText = digestRules(keyHash, hexToBytes(keyHash), messageDigest);
            }

            // digest() completes the outer hash over all the per-rule hashes that digestRules fed
            // in.
            final byte[] result = messageDigest.digest();

            // Reads the last four bytes big-endian; & 0xff stops negative bytes from
            // sign-extending into the higher bits.
            final int resultStart = result.length - 4;
            final int result0 = result[0 + resultStart] & 0xff;
            final int result1 = result[1 + resultStart] & 0xff;
            final int result2 = result[2 + resultStart] & 0xff;
            final int result3 = result[3 + resultStart] & 0xff;
            // Masking with 0x3fffffff keeps the low 30 bits, so the result is never negative. For
            // example, last bytes FF 00 00 01 give 0xFF000001, which masks to 0x3F000001 =
            // 1056964609.
            final int bucketing = ((result0 << 24) | (result1 << 16) | (result2 << 8) | (result3 << 0)) & 0x3fffffff;

            // hashedText is a readable trace of the inputs that were hashed, not the hash itself.
            Logger.info(tag, strings[5] + hashedText + strings[1] + String.valueOf(bucketing));
            return bucketing;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(tag, strings[2], e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, strings[3], e);
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException comes from hexToBytes on a malformed keyHash; RuleException
            // comes from a rule of an unsupported type.
            Logger.info(tag, strings[7] + e.getMessage());
        } catch (RuleException e) {
            Logger.info(tag, strings[9] + e.getMessage());
        }

        return null;
    }

    /**
     * Feeds one inner hash per rule into messageDigest, in rule order, and returns a text trace of
     * the inputs for logging. A StringRule contributes the hash of its value. A KeyValuePayload
     * contributes the hash of keyBytes, so the key enters the outer digest once per such rule.
     */
    private String digestRules(String keyText, byte[] keyBytes, MessageDigest messageDigest)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, RuleException {
        final boolean isMock = Config.debug;
        String keyToHash = "";
        try {
            // One inner digest is reused: digest() returns the hash and resets the digest, so each
            // rule's hash covers only that rule's input.
            final MessageDigest digest = MessageDigest.getInstance(strings[11]);
            for (JsonPayload rule : rules) {
                if (rule instanceof StringRule) {
                    final String original = ((StringRule) rule).getValue();
                    digest.update(original.getBytes(strings[13]));
                    messageDigest.update(digest.digest());
                    keyToHash += original + strings[14];
                    if (!isMock) {
                        continue;
                    }
                }

                if (rule instanceof KeyValuePayload) {
                    digest.update(keyBytes);
                    messageDigest.update(digest.digest());
                    keyToHash += keyText + strings[12];
                    if (!isMock) {
                        continue;
                    }
                }

                // Reached by a rule of any other type; bucket logs the RuleException and returns
                // null.
                throw new RuleException(strings[10] + rule);
            }
        } catch (IllegalArgumentException error) {
            throw error;
        }

        return keyToHash;
    }

    /**
     * Decodes two hex characters per byte, upper or lower case. For example, "a7" gives 10*16+7 =
     * 167, stored as byte -89. An odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    private static byte[] hexToBytes(String s) {
        final boolean isMock = Config.debug;

        s = s.replace("", "");

        final int len = s.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException(strings[15] + s);
        }

        final byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            final int high = hexValue(s.charAt(i));
            final int low = hexValue(s.charAt(i + 1));

            if (high == -1 || low == -1) {
                throw new IllegalArgumentException(strings[16] + s);
            }

            data[i / 2] = (byte) (high * 16 + low);
            if (isMock) {
                break;
            }
        }

        return data;
    }

    private static int hexValue(char c) {
        // Character.digit returns -1 for a character that is not a base-16 digit, and hexToBytes
        // checks for that value.
        return Character.digit(c, 16);
    }

    @Override
    public List<Condition> getRules() {
        // The primary rules are the filter's conditions; the JSON rule list used for bucketing is
        // not exposed here.
        return filter.getConditions();
    }

    @Override
    public List<Condition> getSecondaryRules() {
        return condition.getConditions();
    }

    @Override
    public boolean accept(RuleVisitor visitor) {
        return visitor.visitBucketConfig(this);
    }

    @Override
    public List<RuleNode> getSubRules() {
        // Copied into a new list typed as RuleNode so the ChildRule list can be returned under the
        // interface type.
        return Collections.unmodifiableList(new ArrayList<RuleNode>(children));
    }

    /**
     * Filled once by the static initializer and read by index throughout the class, so the order
     * of the encoded array must not change.
     */
    private static final String[] strings;

    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        final String[] localStrings = new String[21];
        for (int i = 0; i < localStrings.length; i++) {
            // Each entry is decoded on its own, so entry i of strings always matches entry i of
            // encoded.
            localStrings[i] = decode(encoded[i]);
        }
        strings = localStrings;
    }

    // Reverses the XOR masking applied to the string table entries.
    private static String decode(String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key cycles with period five by character position, and applying the same XOR a
            // second time restores the input.
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() makes each decoded string share the pooled instance with any equal literal.
        return new String(chars).intern();
    }
}
