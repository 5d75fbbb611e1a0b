/*
 * Gathers the key names that conditions report for one evaluation context, adding them across
 * calls into a single set. collectRules takes ConfigSource nodes (primary rules, then secondary
 * rules) and RuleList nodes (their conditions); any other node returns false at once. Failures
 * while reading keys are logged with one of three messages, which are decoded once at class load,
 * and make the method return true.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.apptimize.ApptimizeOptions.LogLevel;

class TriggerRuleCollector extends BaseRuleHandler {

    /**
     * Grows across every call to collectRules and is never cleared here, so names from earlier
     * nodes stay in it; the set drops duplicate names.
     */
    private final Set<String> collectedNames = new HashSet();
    private final EvaluationContext context;

    public TriggerRuleCollector(final EvaluationContext context) {
        this.context = context;
    }


    @Override
    public boolean collectRules(RuleNode node) {
        // Read once per call; when it is nonzero, each loop below stops after its first condition.
        int loopGuard = LoopGuard.flag;
        if (!(node instanceof ConfigSource) && !(node instanceof RuleList)) {
            return false;
        }

        try {
            final List<Condition> conditions =
                    node instanceof ConfigSource ?
                            ((ConfigSource)node).getRules() :
                            ((RuleList)node).getConditions();

            for (final Condition cond : conditions) {
                // keys can throw any of the three checked exceptions caught below, which ends
                // collection partway through; names already added stay in the set.
                collectedNames.addAll(cond.keys(context));
                if (loopGuard != 0) {
                    break;
                }
            }

            if (node instanceof ConfigSource) {
                // Secondary rules exist only on ConfigSource nodes and are read after the primary
                // list, so a RuleList contributes only its conditions.
                for (final Condition cond : ((ConfigSource)node).getSecondaryRules()) {
                    collectedNames.addAll(cond.keys(context));
                    if (loopGuard != 0) {
                        break;
                    }
                }
            }
        }
        catch (MalformedURLException e) {
            Logger.log(LogLevel.ERROR, errorMessages[1], e);
            // Returning true marks a failure. A normal pass returns false, even when there were no
            // conditions.
            return true;
        }
        catch (UnsupportedEncodingException e) {
            Logger.log(LogLevel.ERROR, errorMessages[0], e);
            return true;
        }
        catch (ConfigException e) {
            Logger.log(LogLevel.ERROR, errorMessages[2], e);
            return true;
        }

        return false;
    }

    /**
     * Indexed by failure type: 0 for encoding errors, 1 for malformed URLs and 2 for configuration
     * errors, as used in the catch blocks above.
     */
    private static final String[] errorMessages;
    // Decodes the XOR-encoded log messages.
    static {
        String[] decoded = new String[3];

        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode:
        while(true) {
            int state = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            // Each character is XORed with one of five constants chosen by its position modulo 5,
            // so position 7 uses the constant for case 2.
            for(pos = 0; length > pos; ++pos) {
                char ch = chars[pos];
                switch(pos % 5) {
                    case 0: {
                        ch = ((char)(ch ^ 48));
                        break;
                    }
                    case 1: {
                        ch = ((char)(ch ^ 52));
                        break;
                    }
                    case 2: {
                        ch = ((char)(ch ^ 83));
                        break;
                    }
                    case 3: {
                        ch = ((char)(ch ^ 73));
                        break;
                    }
                    default: {
                        ch = ((char)(ch ^ 53));
                        break;
                    }
                }

                chars[pos] = ch;
            }

            // Interning lets equal decoded text share one String instance.
            String plain = new String(chars).intern();
            // Fills the slots in order. The first pass (state -1) fills index 0, state 0 fills
            // index 1, and state 1 fills index 2, assigns the array to errorMessages and leaves
            // the loop.
            switch(state) {
                case 0: {
                    target[index] = plain;
                    target = decoded;
                    index = 2;
                    encoded = "";
                    next = 1;
                    break;
                }
                case 1: {
                    target[index] = plain;
                    errorMessages = decoded;
                    break decode;
                }
                default: {
                    target[index] = plain;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    next = 0;
                }
            }
        }

    }
}
