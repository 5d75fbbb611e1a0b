/*
 * Parses, serializes and evaluates rule trees. Each node compares a value drawn from a source with
 * a constant, list, set or map payload, combines child nodes, or checks a named lookup. fromJson
 * parses the operator, derives a ValueType from it through TYPE_BY_OPERATOR, and reads the
 * matching payload into the value field; toJson writes the same shape back. evaluate dispatches on
 * that ValueType to the evaluateX helpers, which return a three-valued Boolean where null means
 * undecided, and group operators pass that null upward. keys walks group children and turns
 * attribute sources into URLs through substitute and appendQuery; JSON keys and log texts are read
 * by index from the static strings table.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built only through fromJson, because the constructor is private, and no method
 * shown here reassigns a field after construction.
 */
public class Condition {

    static final String TAG = Condition.class.getSimpleName();

    /**
     * Derived from the operator at parse time; it selects both the evaluate branch and the type
     * every consumer casts value to.
     */
    private ValueType valueType;
    private ValueSource source;
    private Operator operator;
    /**
     * Holds List<Condition> for GROUP, List<Object> for LIST, Set<Object> for SET, Map<String,
     * Object> for MATCHES_MAP, a String or Number for VALUE and LOOKUP, or null when the payload
     * was missing or of another type.
     */
    private Object value;
    /**
     * Handed to ContextValueSource and to every child parsed for a group, so a whole tree shares
     * one controller.
     */
    private LifecycleController context;

    /**
     * Operators without an entry, UNRECOGNIZED among them, fall back to ValueType.NONE in
     * valueTypeOf, and evaluate then answers null for them.
     */
    private static final Map<Operator, ValueType> TYPE_BY_OPERATOR;
    static {
        // Filled once during class initialization and only read afterwards.
        TYPE_BY_OPERATOR = new HashMap<Operator, ValueType>();
        TYPE_BY_OPERATOR.put(Operator.EQUALS, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.NOT_EQUALS, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.MATCHES_REGEX, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.NOT_MATCHES_REGEX, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.GREATER_THAN, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.LESS_THAN, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.LESS_THAN_OR_EQUAL, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.IS_TRUE, ValueType.VALUE);
        TYPE_BY_OPERATOR.put(Operator.MATCHES_MAP, ValueType.MAP);

        TYPE_BY_OPERATOR.put(Operator.IN_LIST, ValueType.LIST);
        TYPE_BY_OPERATOR.put(Operator.NOT_IN_LIST, ValueType.LIST);

        TYPE_BY_OPERATOR.put(Operator.INTERSECTS, ValueType.SET);

        TYPE_BY_OPERATOR.put(Operator.AND, ValueType.GROUP);
        TYPE_BY_OPERATOR.put(Operator.OR, ValueType.GROUP);
        TYPE_BY_OPERATOR.put(Operator.NOT, ValueType.GROUP);
        TYPE_BY_OPERATOR.put(Operator.CHILD_UNDEFINED, ValueType.GROUP);
        TYPE_BY_OPERATOR.put(Operator.CHILD_DEFINED, ValueType.GROUP);

        TYPE_BY_OPERATOR.put(Operator.VALUE_IS_NULL, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.VALUE_IS_NOT_NULL, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.KEY_EXISTS, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.KEY_MISSING, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_OPERATOR, ValueType.LOOKUP);
        TYPE_BY_OPERATOR.put(Operator.IS_NOT_OPERATOR, ValueType.LOOKUP);
    }

    private Condition(ValueType valueType, ValueSource source, Operator operator, Object value,
            LifecycleController context) {
        this.valueType = valueType;
        this.source = source;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * Each source key is tested in a fixed order, and a later present key replaces the source
     * already chosen. JSON carrying both a string constant and an attribute name therefore yields
     * an AttributeValueSource. optString with a null default returns null for an absent key, so
     * only present keys create a source.
     */
    public static Condition fromJson(JSONObject json, LifecycleController context) {
        ValueSource source = null;
        String stringConstant = json.optString(strings[26], null);
        if (stringConstant != null) {
            source = new StringValueSource(stringConstant);
        }

        String numericConstant = json.optString(strings[32], null);
        if (numericConstant != null) {
            source = new NumberValueSource(numericConstant);
        }

        String boolParam = json.optString(strings[24], null);
        if (boolParam != null) {
            source = new BooleanValueSource(boolParam);
        }

        String contextName = json.optString(strings[30], null);
        if (contextName != null) {
            source = new ContextValueSource(contextName, context);
        }

        String attributeName = json.optString(strings[33], null);
        if (attributeName != null) {
            source = new AttributeValueSource(attributeName);
        }

        // optString without a default gives an empty string for an absent key, and that text goes
        // to parseOperator like any other name.
        Operator operator = parseOperator(json.optString(strings[25]));

        // The value type decides which payload key is read below; NONE falls through to the final
        // else branch.
        ValueType valueType = valueTypeOf(operator);
        Object value = null;
        if (valueType == ValueType.GROUP) {
            // Each child is parsed recursively. Any exception, including an array entry that is
            // not an object, stores a null child, so positions still match the JSON array and
            // evaluation treats that slot as undecided.
            JSONArray conditionsJson = json.optJSONArray(strings[36]);
            List<Condition> groupConditions = null;
            if (conditionsJson != null) {
                List<Condition> mutableConditions = new ArrayList<Condition>();
                for (int ii=0; ii != conditionsJson.length(); ii++) {
                    try {
                        JSONObject cJson = conditionsJson.getJSONObject(ii);
                        mutableConditions.add(Condition.fromJson(cJson, context));
                    } catch (Exception e) {
                        mutableConditions.add(null);
                    }
                }
                // Wrapping keeps the parsed tree from being altered through the list this object
                // holds.
                groupConditions = Collections.unmodifiableList(mutableConditions);
            }
            value = groupConditions;
        } else if (valueType == ValueType.LIST) {
            // Only String and Number entries are kept. JSON nulls, booleans, arrays and objects
            // become null entries, which evaluateList counts as undecided.
            JSONArray valuesJson = json.optJSONArray(strings[29]);
            List<Object> listValues = null;
            if (valuesJson != null) {
                List<Object> mutableValues = new ArrayList<Object>();
                for (int ii=0; ii != valuesJson.length(); ii++) {
                    if (valuesJson.isNull(ii)) {
                        mutableValues.add(null);
                        continue;
                    }
                    Object valueObject = valuesJson.get(ii);
                    if (valueObject instanceof String) {
                        mutableValues.add(valuesJson.get(ii));
                    } else if (valueObject instanceof Number) {
                        mutableValues.add(valuesJson.get(ii));
                    } else {
                        mutableValues.add(null);
                    }
                }
                listValues = Collections.unmodifiableList(mutableValues);
            }
            value = listValues;
        } else if (valueType == ValueType.SET) {
            // Numbers of any type are stored by their toString, so 5 becomes "5" and 5.0 becomes
            // "5.0". Because evaluateSet compares with equals, such entries match only string
            // entries in the application set. Duplicates collapse, so [5, "5", "a"] gives {"5",
            // "a"}.
            if (operator == Operator.INTERSECTS) {
                JSONArray valuesJson = json.optJSONArray(strings[28]);
                Set<Object> setValues = null;
                if (valuesJson != null) {
                    Set<Object> mutableValues = new HashSet<Object>();
                    for (int ii=0; ii != valuesJson.length(); ii++) {
                        if (valuesJson.isNull(ii)) {
                            mutableValues.add(null);
                        } else {
                            Object valueObject = valuesJson.get(ii);
                            if (valueObject instanceof String) {
                                mutableValues.add(valuesJson.get(ii));
                            } else if ((valueObject instanceof Integer) || (valueObject instanceof Number)) {
                                mutableValues.add(valuesJson.get(ii).toString());
                            } else {
                                mutableValues.add(null);
                            }
                        }
                    }
                    setValues = Collections.unmodifiableSet(mutableValues);
                }
                value = setValues;
            }
        } else if (valueType == ValueType.MAP) {
            if (operator == Operator.MATCHES_MAP) {
                // A missing or non-object entry leaves value null, and evaluateMap then returns
                // null. Otherwise the converted map is filtered by ApptimizeUtils.filterByKeyType
                // with String.class and wrapped unmodifiable.
                JSONObject valueJson = json.optJSONObject(strings[37]);
                Map<String, Object> mapValue;
                if (valueJson == null) {
                    mapValue = null;
                } else {
                    mapValue = (Map<String, Object>) Json.toMap(valueJson);
                    mapValue = Collections.unmodifiableMap(
                            ApptimizeUtils.filterByKeyType(mapValue, String.class));
                }
                value = mapValue;
            }
        } else if (valueType == ValueType.VALUE || valueType == ValueType.LOOKUP) {
            // Only String or Number payloads are kept; anything else leaves value null, which
            // sends LOOKUP conditions to evaluateLookup's fallback answers. json.get throws
            // JSONException for an absent key, so a top-level parse fails, while inside a group
            // the child becomes a null entry.
            if (!json.isNull(strings[27]))
            {
                Object jsonValue = json.get(strings[31]);
                if ((jsonValue instanceof String) || (jsonValue instanceof Number)) {
                    value = jsonValue;
                }
            }
        } else {
            // The operator had no known type, so the raw payload is kept as returned by opt;
            // evaluate answers null for such a condition.
            Logger.info(TAG, strings[34]);
            value = json.opt(strings[35]);
        }

        // Only the string, numeric and context keys are counted. Pairing one of them with a
        // boolean or attribute key passes this check, and the source assigned last above wins. The
        // check runs after all parsing, so a rejected child inside a group is stored as null.
        if (ApptimizeUtils.countNonNull(stringConstant, numericConstant, contextName, null) > 1) {
            throw new JSONException(strings[38]);
        }

        return new Condition(valueType, source, operator, value, context);
    }

    /**
     * The source writes its own key, and the operator is always written. A null value writes
     * nothing more, so a missing payload round-trips as an absent key. VALUE, LOOKUP and NONE
     * payloads all go through the final else branch under one key.
     */
    public JSONObject toJson() {
        JSONObject returnJson = new JSONObject();
        if (source != null) {
            source.writeJson(returnJson);
        }

        returnJson.put(strings[2], operatorName(operator));

        if (value == null) {
            return returnJson;
        }

        // Null children are written as JSON null, so array positions survive a round trip through
        // fromJson, which stores them as null again.
        if (valueType == ValueType.GROUP) {
            List<Condition> values = (List<Condition>) value;
            JSONArray groupJson = new JSONArray();
            for (Condition condition : values) {
                if (condition == null) {
                    groupJson.put(JSONObject.NULL);
                } else {
                    groupJson.put(condition.toJson());
                }
            }
            returnJson.put(strings[6], groupJson);
        }
        else if (valueType == ValueType.LIST) {
            List<Object> listValue = (List<Object>) value;
            JSONArray valuesJson = new JSONArray();
            for (Object item : listValue) {
                valuesJson.put(item);
            }
            returnJson.put(strings[5], valuesJson);
        }
        else if (valueType == ValueType.SET) {
            Set<Object> setValue = (Set<Object>) value;
            JSONArray valuesJson = new JSONArray();
            for (Object item : setValue) {
                valuesJson.put(item);
            }
            returnJson.put(strings[1], valuesJson);
        }
        else if (valueType == ValueType.MAP && operator == Operator.MATCHES_MAP) {
            Map<String, Object> listValue = (Map<String, Object>) value;
            // The map is copied into a new JSONObject rather than wrapped.
            returnJson.put(strings[4], new JSONObject(listValue));
        }
        else {
            returnJson.put(strings[3], value);
        }

        return returnJson;
    }

    /**
     * toJson is called on each element directly, so the list must hold no null entries.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) {
        JSONArray returnJson = new JSONArray();
        for (Condition condition : conditions) {
            returnJson.put(condition.toJson());
        }
        return returnJson;
    }

    /**
     * Produces a JSONObject for value and list conditions, or null for all others.
     * The produced object also contains the value resolved for the given context.
     */
    public JSONObject toJsonFor(EvaluationContext applicationContext) {
        // Besides the operator and payload, the output carries the value resolved from the
        // context. resolveValue also calls source.onMissingValue when that value is null, so
        // serializing has the same side effect as evaluating.
        if (valueType != ValueType.VALUE && valueType != ValueType.LIST) {
            return null;
        }

        JSONObject returnJson = toJson();
        returnJson.put(strings[0], resolveValue(applicationContext));
        return returnJson;
    }

    /**
     * Only conditions that evaluate to TRUE are collected; a null result counts as not matching.
     * Condition defines no equals or hashCode, so the set keys conditions by identity and two
     * conditions parsed from identical JSON stay separate.
     */
    public static Set<Condition> matching(List<Condition> conditions, EvaluationContext applicationContext) {
        Set<Condition> returnSet = new HashSet<Condition>();
        for (Condition condition : conditions) {
            Boolean matches = condition.evaluate(applicationContext);
            if (matches != null && matches) {
                returnSet.add(condition);
            }
        }
        return returnSet;
    }

    public static Set<Condition> notMatching(List<Condition> conditions, EvaluationContext applicationContext) {
        // The complement holds both FALSE and undecided conditions. Each condition is evaluated
        // once, inside matching; a condition listed twice appears once.
        Set<Condition> returnSet = new HashSet<Condition>(conditions);
        returnSet.removeAll(matching(conditions, applicationContext));
        return returnSet;
    }

    /**
     * Conditions that are neither VALUE nor LIST are skipped, and group children are not expanded,
     * so a nested value condition never appears here.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, EvaluationContext applicationContext) {
        JSONArray returnJson = new JSONArray();
        for (Condition condition : conditions) {
            JSONObject conditionJson = condition.toJsonFor(applicationContext);
            if (conditionJson != null) {
                returnJson.put(conditionJson);
            }
        }
        return returnJson;
    }

    /**
     * The three-valued result is null whenever the answer cannot be decided: an unknown operator,
     * a missing source, a source that resolves to null, or a helper that cannot compare.
     */
    public Boolean evaluate(EvaluationContext applicationContext) {
        if (valueType == ValueType.NONE) {
            Logger.info(TAG, strings[85]);
            return null;
        }

        if (valueType == ValueType.VALUE || valueType == ValueType.LIST
                || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (source == null) {
                Logger.error(TAG, strings[86]);
                return null;
            }

            // The source decides whether string operands use version ordering. The flag is read
            // before the value is resolved and only matters for VALUE and LIST.
            boolean compareAsVersions = source.isVersion(applicationContext);
            Object sourceValue = resolveValue(applicationContext);

            if (sourceValue == null) {
                return null;
            }

            if (valueType == ValueType.VALUE) {
                return evaluateValue(sourceValue, compareAsVersions);
            }

            if (valueType == ValueType.LIST) {
                return evaluateList(sourceValue, compareAsVersions);
            }

            if (valueType == ValueType.SET) {
                return evaluateSet(sourceValue);
            }

            // Only MAP remains at this point, since the enclosing test admits four types and three
            // have returned.
            return evaluateMap(sourceValue);

        }

        if (valueType == ValueType.GROUP) {
            return evaluateGroup(applicationContext);
        }

        if (valueType == ValueType.LOOKUP) {
            return evaluateLookup(applicationContext.getLookup());
        }

        Logger.severe(TAG, strings[84] + valueType);
        return null;
    }

    /**
     * Reached from evaluate only after source and sourceValue were checked non-null; the type
     * guard turns a wrong call into an IllegalStateException.
     */
    private Boolean evaluateValue(Object sourceValue, boolean compareAsVersions) {
        if (valueType != ValueType.VALUE) {
            throw new IllegalStateException();
        }
        if (source == null) {
            Logger.info(TAG, strings[41]);
            return null;
        }

        return compare(sourceValue, operator, value, compareAsVersions);
    }

    /**
     * Operands are first coerced toward a common type, then dispatched by the type of first.
     * Example: first 3 and second "3.0" become 3.0 and 3.0, and EQUALS gives true. first "abc"
     * with second 2 cannot be parsed, stays a String, and yields null after a warning. Any other
     * pairing, such as a Boolean with a Number, returns null.
     */
    private static Boolean compare(Object first, Operator op, Object second, boolean compareAsVersions) {
        if (first == null) {
            return null;
        }

        // A failed parse leaves second as a String, and the type-mismatch warning below returns
        // null.
        if (first instanceof Number && second instanceof String) {
            try {
                second = Double.valueOf((String) second);
            }
            catch (NumberFormatException e) {}
        }
        // A failed parse leaves first as a String, so the String branch sees a Number second and
        // returns null.
        if (first instanceof String && second instanceof Number) {
            try {
                first = Double.valueOf((String) first);
            }
            catch (NumberFormatException e) {}
        }

        if (first instanceof String) {
            if (second == null) {
                Logger.warn(TAG, strings[74]);
                return null;
            }
            else if (!(second instanceof String)) {
                Logger.warn(TAG, strings[73] + second + strings[69] + second.getClass() + strings[72]);
                return null;
            }

            return compareString((String) first, op, (String) second, compareAsVersions);

        } else if (first instanceof Number) {
            if (second == null) {
                Logger.warn(TAG, strings[76]);
                return null;
            }
            else if (!(second instanceof Number)) {
                Logger.warn(TAG, strings[68] + second + strings[66] + second.getClass() + strings[67]);
                return null;
            }

            return compareNumber(((Number) first).doubleValue(), op, ((Number) second).doubleValue());

        } else if (first instanceof Boolean && second == null && op == Operator.IS_TRUE) {
            return (Boolean) first;
        } else if (first instanceof Boolean && second instanceof String) {
            if (second.equals(strings[71])) {
                second = true;
            } else if (second.equals(strings[70])) {
                second = false;
            } else {
                Logger.warn(TAG, strings[75] + second);
                return null;
            }
            return compareBoolean((Boolean) first, op, (Boolean) second);
        } else {
            return null;
        }
    }

    /**
     * Only EQUALS is decided for booleans; every other operator, NOT_EQUALS included, yields null.
     */
    private static Boolean compareBoolean(boolean first, Operator op, boolean second) {
        Logger.debug(TAG, strings[44] + operatorName(op) + strings[45] + first + strings[46] + second);
        if (op == Operator.EQUALS) {
            return first == second;
        } else {
            Logger.warn(TAG, strings[43] + op);
        }
        return null;
    }

    /**
     * Differences below 1e-8 count as equality, so 0.1 + 0.2 EQUALS 0.3 is true (delta about
     * 5.6e-17). For the same reason 1.000000001 GREATER_THAN 1 is false (delta 1e-9). Regex and
     * list operators reach the final return and yield null.
     */
    private static Boolean compareNumber(double first, Operator op, double second) {
        Logger.debug(TAG, strings[22] + operatorName(op) + strings[21] + first + strings[23] + second);
        final double epsilon = .00000001;

        final double delta = first - second;
        if (op == Operator.EQUALS) {
            return Math.abs(delta) < epsilon;
        }
        else if (op == Operator.NOT_EQUALS) {
            return Math.abs(delta) > epsilon;
        }
        else if (op == Operator.GREATER_THAN) {
            return delta > epsilon;
        }
        else if (op == Operator.GREATER_THAN_OR_EQUAL) {
            return delta > -epsilon;
        }
        else if (op == Operator.LESS_THAN) {
            return delta < -epsilon;
        }
        else if (op == Operator.LESS_THAN_OR_EQUAL) {
            return delta < epsilon;
        }

        return null;
    }

    /*package*/ static int compareVersions(String first, String second) {
        // Walks the successive pattern matches of both strings in step, parses each as an int, and
        // treats a side with no match left as 0. With matches 1,2 against 1,2,0 the result is 0.
        // With 1,10 against 1,9 it is 1, since comparison is numeric, not lexical. A match beyond
        // int range throws NumberFormatException, which compareString catches.
        Matcher firstNumbers = NUMBER_PATTERN.matcher(first);
        Matcher secondNumbers = NUMBER_PATTERN.matcher(second);
        boolean firstHasNumbers = true, secondHasNumbers = true;
        // The loop stops only once both strings have run out of matches, so trailing zeros never
        // decide the result.
        while (firstHasNumbers || secondHasNumbers) {
            int firstNumber = 0;
            firstHasNumbers = firstNumbers.find();
            if (firstHasNumbers) firstNumber = Integer.parseInt(firstNumbers.group());

            int secondNumber = 0;
            secondHasNumbers = secondNumbers.find();
            if (secondHasNumbers) secondNumber = Integer.parseInt(secondNumbers.group());

            if (firstNumber < secondNumber) {
                return -1;
            }
            if (firstNumber > secondNumber) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Regex operators are handled first and ignore the version flag. Without version mode only
     * EQUALS and NOT_EQUALS are decided, case-insensitively, and ordering operators give null.
     * With version mode all six comparisons go through compareVersions.
     */
    private static Boolean compareString(String first, Operator op, String second, boolean compareAsVersions) {
        Logger.debug(TAG, strings[63] + operatorName(op) + strings[62] + first + strings[64] + second);

        if (op == Operator.MATCHES_REGEX) {
            return regexMatches(first, second);
        }

        if (op == Operator.NOT_MATCHES_REGEX) {
            Boolean matches = regexMatches(first, second);
            if (matches == null) {
                return null;
            }
            return !matches;
        }

        if (!compareAsVersions) {
            if (op == Operator.EQUALS) {
                // Lowercasing both sides makes "ABC" EQUALS "abc" true.
                return first.toLowerCase().equals(second.toLowerCase());
            }
            else if (op == Operator.NOT_EQUALS) {
                return !first.toLowerCase().equals(second.toLowerCase());
            }
            return null;
        }

        try {
            if (op == Operator.EQUALS) {
                return compareVersions(first, second) == 0;
            }
            else if (op == Operator.NOT_EQUALS) {
                return compareVersions(first, second) != 0;
            }
            else if (op == Operator.GREATER_THAN) {
                return compareVersions(first, second) > 0;
            }
            else if (op == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(first, second) >= 0;
            }
            else if (op == Operator.LESS_THAN) {
                return compareVersions(first, second) < 0;
            }
            else if (op == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(first, second) <= 0;
            }
        } catch (NumberFormatException e) {
            Logger.debug(TAG, strings[61], e);
            return null;
        }

        return null;
    }

    /**
     * second is the pattern and first the text. matches() requires the whole text to match,
     * case-insensitively, and the pattern is compiled on every call. An invalid pattern yields
     * null, which NOT_MATCHES_REGEX passes on rather than inverting.
     */
    private static Boolean regexMatches(String first, String second) {
        try {
            return Pattern.compile(second, Pattern.CASE_INSENSITIVE).matcher(first).matches();
        } catch (PatternSyntaxException exception) {
            Logger.notice(TAG, strings[42] + second);
            return null;
        }
    }

    /**
     * Walks groups depth first and adds each leaf's resolved attribute string when it is non-null
     * and non-empty. A group with a null child list goes to the leaf branch, where its
     * non-attribute source yields null. A ConfigException from resolveAttribute propagates out
     * through keys.
     */
    private void collectKeys(Set<String> returnSet, EvaluationContext applicationContext) {
        if (value != null && valueType == ValueType.GROUP) {
            Iterator<Condition> iterator = ((List<Condition>) value).iterator();
            while (iterator.hasNext()) {
                Condition child = iterator.next();
                // Children that failed to parse are stored as null.
                if (child != null) {
                    child.collectKeys(returnSet, applicationContext);
                }
            }
        }
        else {
            String key = resolveAttribute(applicationContext);
            if (key != null && "".compareTo(key) != 0) {
                returnSet.add(key);
            }
        }
    }

    /**
     * Non-attribute sources give null. For an attribute source, the name is looked up in the
     * context attributes and the value is cast to String, so a non-string value throws
     * ClassCastException. A found value is formatted as a URL, and a missing name or value throws
     * ConfigException. The try block lets checked exceptions leave through sneakyThrow undeclared.
     */
    private String resolveAttribute(EvaluationContext applicationContext) {
        try {
            if (!(source instanceof AttributeValueSource)) {
                return null;
            }

            String returnValue = null;
            String key = AttributeValueSource.getAttributeName((AttributeValueSource) source);
            if (key != null) {
                returnValue = (String) applicationContext.getAttributes().get(key);
            }
            if (returnValue != null) {
                return formatUrl(returnValue, applicationContext.getVariables(), applicationContext.getEnvironment());
            }

            throw new ConfigException(strings[56]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A null from substitute means some placeholder had no variable, and the whole URL is then
     * null rather than partly filled. Otherwise the environment number is appended as a query
     * parameter. MalformedURLException from new URL escapes undeclared through sneakyThrow.
     */
    public static String formatUrl(String format,
                                   Map<String, Object> timeMachineVariables,
                                   int environment) {
        try {
            String url = substitute(format, timeMachineVariables);
            if (url == null) {
                return null;
            }
            return appendQuery(new URL(url),
                               strings[65],
                               Integer.toString(environment)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Group 1 of each match names a variable. Each value is URL-encoded with the charset from the
     * table and replaces its placeholder. One missing variable aborts with null. URLEncoder turns
     * $ and \ into percent escapes, so the replacement text carries no group syntax that
     * replaceFirst would interpret.
     */
    static String substitute(String source, Map<String, Object> timeMachineVariables) {
        try {
            Pattern pattern = Pattern.compile(strings[40]);
            String out = source;
            Matcher matcher = pattern.matcher(out);
            while (matcher.find()) {
                Object value = timeMachineVariables.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                String encoded = URLEncoder.encode(value.toString(), strings[39]);
                out = matcher.replaceFirst(encoded);

                // Rebuild the matcher on the new string and continue after the inserted text.
                int start = matcher.start(0);
                int end = start + encoded.length();
                matcher = pattern.matcher(out);
                // Without this region, an encoded value that itself matched the pattern would be
                // expanded again.
                matcher.region(end, out.length());
            }
            return out;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Key and value are URL-encoded separately, with charsets from the table, appended to the full
     * URL text, and reparsed. The result is therefore a URL object or a MalformedURLException
     * rethrown undeclared.
     */
    static URL appendQuery(URL url, String key, String value) {
        try {
            String query = url.getQuery();
            String qs = "";
            if (query == null || query.length() == 0) {
                qs += "";
            } else {
                qs += "";
            }
            qs += URLEncoder.encode(key.toString(), strings[8]);
            qs += "";
            qs += URLEncoder.encode(value.toString(), strings[7]);
            return new URL(url.toString() + qs);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A fresh set is built on each call, so equal URLs from different children collapse into one
     * entry. ConfigException and ClassCastException can also escape from resolveAttribute besides
     * the declared exceptions.
     */
    public Set<String> keys(EvaluationContext applicationContext) throws MalformedURLException, UnsupportedEncodingException {
        Set<String> returnSet = new HashSet<String>();
        collectKeys(returnSet, applicationContext);
        return returnSet;
    }

    /**
     * Returns whether the value equals any entry of this condition's list,
     * inverted for the NOT_IN_LIST operator.
     * @param value the value to match
     * @param compareAsVersions whether strings are compared as versions
     * @return the list match result, or null when it cannot be decided
     */
    private Boolean evaluateList(Object value, boolean compareAsVersions) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }

        List<Object> list = ((List<Object>) this.value);

        if (value == null) {
            Logger.info(TAG, strings[10]);
            return null;
        }

        Logger.debug(TAG, strings[14] + operatorName(operator) + strings[16] + value + strings[15] + list);

        // Scanning stops at the first equal item. A null item or an undecided comparison sets the
        // result to null but scanning continues, so a later match still gives TRUE, while a later
        // mismatch never clears the null. Example: list [null, "b"] with value "B" outside version
        // mode gives TRUE, so IN_LIST is true and NOT_IN_LIST false. With [null, "c"] both answer
        // null.
        Boolean returnBoolean = Boolean.FALSE;
        for (Object item : list) {
            if (item == null) {
                returnBoolean = null;
                Logger.debug(TAG, strings[13] + value + strings[12]);
                continue;
            }

            // Equal objects of the same type, such as Integer 3 and Integer 3, match without going
            // through compare.
            if (value.equals(item)) {
                returnBoolean = Boolean.TRUE;
                Logger.debug(TAG, strings[11] + value + strings[9] + item);
                break;
            }

            // compare applies the numeric coercion and case-insensitive or version rules, so value
            // 3 matches item "3", and "Abc" matches "abc".
            Boolean compareResult = compare(value, Operator.EQUALS, item, compareAsVersions);
            if (compareResult == null) {
                returnBoolean = null;
            }
            else if (compareResult) {
                returnBoolean = Boolean.TRUE;
                break;
            }
        }

        if (returnBoolean == null) {
            return null;
        }

        if (operator == Operator.NOT_IN_LIST) {
            return !returnBoolean;
        }
        else if (operator == Operator.IN_LIST) {
            return returnBoolean;
        }

        return null;

    }

    /**
     * Returns whether the set of values for this condition intersects the values for the application context
     * @param value the value to match
     * @return true if this.value and applicationValue contain any equal values
     */
    private Boolean evaluateSet(Object value) {
        // The source value must be a Set, otherwise the cast throws ClassCastException.
        // Intersecting copies leaves both sets untouched. Example: condition {"5", "a"} against
        // {"a"} gives true and against {} gives false. An empty condition set always gives false.
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }

        Set<Object> condition = (Set<Object>)this.value;

        if (value == null) {
            Logger.info(TAG, strings[54]);
            return null;
        }

        Logger.debug(TAG, strings[53] + operatorName(operator) + strings[55] + value + strings[52] + condition);

        Set<Object> applicationValue = (Set<Object>)value;

        Set<Object> intersection = new HashSet<Object>(condition);
        intersection.retainAll(applicationValue);

        return !intersection.isEmpty();
    }

    /**
     * The source value is cast to a list of maps. Each element is wrapped in a ReflectedClass and
     * compared with the condition map, and the first non-negative matchCount returns true. An
     * empty list gives false.
     */
    private Boolean evaluateMap(Object sourceValue) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }

        if (operator != Operator.MATCHES_MAP) {
            Logger.error(TAG, strings[83] + operator);
            return null;
        }

        if (value == null) {
            return null;
        }

        Map<String, Object> conditionMap = (Map<String, Object>)value;
        List<Map<String, Object>> applicationValues = (List<Map<String, Object>>)sourceValue;

        if (sourceValue == null) {
            Logger.info(TAG, strings[79]);
            return null;
        }

        Logger.debug(TAG, strings[82] + operatorName(operator) + strings[80] + sourceValue + strings[81] + conditionMap);

        ReflectedClass conditionProperties = new ReflectedClass(conditionMap);
        for (Map<String, Object> applicationValue : applicationValues) {
            if (conditionProperties.matchCount(new ReflectedClass(applicationValue), new NullAttributeProvider()) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty child list gives null. AND returns FALSE at the first false child without
     * evaluating the rest, so [TRUE, null, FALSE] gives FALSE, [TRUE, null] gives null and [TRUE,
     * TRUE] gives TRUE. OR mirrors this with TRUE. NOT and the CHILD operators need exactly one
     * child.
     */
    private Boolean evaluateGroup(EvaluationContext applicationContext) {
        if (valueType != ValueType.GROUP) {
            throw new IllegalStateException();
        }
        if (value == null) {
            return null;
        }

        List<Condition> list = ((List<Condition>) value);
        if (list.size() < 1) {
            // Empty list.
            Logger.verbose(TAG, strings[59]);
            return null;
        }

        Boolean returnBoolean;
        if (operator == Operator.AND) {
            returnBoolean = Boolean.TRUE;
            for (Condition condition : list) {
                // If any condition is false, return false
                if (condition == null) {
                    returnBoolean = null;
                    continue;
                }
                Boolean returnForCondition = condition.evaluate(applicationContext);
                if (returnForCondition == null) {
                    returnBoolean = null;
                    continue;
                }
                if (!returnForCondition) {
                    return Boolean.FALSE;
                }
            }
            return returnBoolean;

        }
        else if (operator == Operator.OR) {
            returnBoolean = Boolean.FALSE;
            for (Condition condition : list) {
                // If any condition is true, return true
                if (condition == null) {
                    returnBoolean = null;
                    continue;
                }
                Boolean returnForCondition = condition.evaluate(applicationContext);
                if (returnForCondition == null) {
                    returnBoolean = null;
                    continue;
                }
                if (returnForCondition) {
                    return Boolean.TRUE;
                }
            }
            return returnBoolean;

        }
        else if (operator == Operator.NOT) {
            if (list.size() != 1) {
                Logger.severe(TAG, strings[57]);
                return null;
            }

            Condition condition = list.get(0);
            if (condition == null) {
                return null;
            }

            returnBoolean = condition.evaluate(applicationContext);
            if (returnBoolean == null) {
                return null;
            }
            return !returnBoolean;
        }
        else if (operator == Operator.CHILD_UNDEFINED || operator == Operator.CHILD_DEFINED) {
            if (list.size() != 1) {
                Logger.severe(TAG, strings[58] + operatorName(operator) + strings[60]);
                return null;
            }

            // Defined means the child evaluated to TRUE or FALSE. A FALSE child makes
            // CHILD_DEFINED true and CHILD_UNDEFINED false, while a null child or null result
            // reverses both.
            Condition condition = list.get(0);
            if (condition == null) {
                return operator == Operator.CHILD_UNDEFINED;
            }
            returnBoolean = condition.evaluate(applicationContext);
            if (returnBoolean == null) {
                return operator == Operator.CHILD_UNDEFINED;
            }
            return operator != Operator.CHILD_UNDEFINED;
        }

        // Other operators are not supported.
        return null;
    }

    /**
     * The payload is used as a name only when it is a String; a Number payload takes the same
     * fallback as a missing one. There VALUE_IS_NULL, KEY_MISSING and IS_NOT_OPERATOR are true,
     * and the other three false. VALUE_IS_NULL is true for a missing key, a stored null and a
     * lookup that throws alike. IS_OPERATOR parses through parseOperator, so an unknown name also
     * logs an error.
     */
    private Boolean evaluateLookup(NamedValueLookup lookup) {
        if (value != null && value instanceof String) {
            if (operator == Operator.VALUE_IS_NULL) {
                return lookupValue((String)value, lookup) == null;
            }
            if (operator == Operator.VALUE_IS_NOT_NULL) {
                return lookupValue((String)value, lookup) != null;
            }
            if (operator == Operator.KEY_EXISTS) {
                return hasKey((String)value, lookup);
            }
            if (operator == Operator.KEY_MISSING) {
                return !hasKey((String)value, lookup);
            }
            if (operator == Operator.IS_OPERATOR) {
                return parseOperator((String)value) != Operator.UNRECOGNIZED;
            }
            if (operator == Operator.IS_NOT_OPERATOR) {
                return parseOperator((String)value) == Operator.UNRECOGNIZED;
            }
            Logger.warn(TAG, strings[78] + operatorName(operator));
            return null;
        }
        if (operator == Operator.VALUE_IS_NULL || operator == Operator.KEY_MISSING || operator == Operator.IS_NOT_OPERATOR) {
            return Boolean.TRUE;
        }
        if (operator == Operator.VALUE_IS_NOT_NULL || operator == Operator.KEY_EXISTS || operator == Operator.IS_OPERATOR) {
            return Boolean.FALSE;
        }
        Logger.warn(TAG, strings[77] +  operatorName(operator));
        return null;
    }

    /**
     * The type guard covers the four source-based kinds, and callers must have checked that source
     * is non-null. The source is told through onMissingValue when it produces nothing, and null is
     * still returned so evaluate can answer undecided.
     */
    private Object resolveValue(EvaluationContext applicationContext) {
        if (valueType != ValueType.VALUE && valueType != ValueType.LIST
                && valueType != ValueType.MAP && valueType != ValueType.SET) {
            throw new IllegalStateException(strings[49]);
        }
        Object sourceValue = source.getValue(applicationContext);
        if (sourceValue == null) {
            source.onMissingValue();
        }
        return sourceValue;
    }

    /**
     * Looks up the value for the key on the given lookup.  Returns null when the value is
     * not defined or throws an exception.
     */
    private static Object lookupValue(String key, NamedValueLookup lookup) {
        // containsKey is checked first, so getValue runs only for known keys. A RuntimeException
        // from getValue is logged and answered as null, like a stored null.
        if (!hasKey(key, lookup)) {
            return null;
        }
        try {
            Object value = lookup.getValue(key);
            if (value == null) {
                Logger.verbose(TAG, strings[87] + key);
            }
            return value;
        } catch (RuntimeException exception) {
            Logger.debug(TAG, strings[89] + key, exception);
            Logger.verbose(TAG, strings[88] + key);
        }
        return null;
    }

    private static boolean hasKey(String key, NamedValueLookup lookup) {
        // A missing key is logged only at verbose level, because lookup operators ask for absent
        // keys as a normal case.
        boolean returnBoolean = lookup.containsKey(key);
        if (!returnBoolean) {
            Logger.verbose(TAG, strings[18] + key + strings[17]);
        }
        return returnBoolean;
    }

    static Operator parseOperator(String name) {
        // An unknown name is logged but UNRECOGNIZED is still returned; valueTypeOf maps it to
        // NONE, and evaluate then answers null.
        Operator returnOperator = Operator.fromString(name);
        if (returnOperator == Operator.UNRECOGNIZED) {
            Logger.error(TAG, strings[50] + name + strings[51]);
        }
        return returnOperator;
    }

    static String operatorName(Operator operator) {
        if (operator == Operator.UNRECOGNIZED) {
            Logger.warn(TAG, strings[47] + operator + strings[48]);
        }
        // The same toString text serves both the JSON written by toJson and log messages;
        // UNRECOGNIZED is written too, only with a warning.
        return operator.toString();
    }

    static ValueType valueTypeOf(Operator operator) {
        // Unknown operators get NONE with a warning, so parsing continues and evaluation answers
        // null instead of throwing.
        if (TYPE_BY_OPERATOR.containsKey(operator)) {
            return TYPE_BY_OPERATOR.get(operator);
        }
        Logger.warn(TAG, strings[19] + operator + strings[20]);
        return ValueType.NONE;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown unchanged and unwrapped.
        // The RuntimeException return type lets callers write throw sneakyThrow(thrown) so the
        // compiler sees that branch end.
        throw (T) thrown;
    }

    // Strings are stored masked by XOR with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning lets equal table entries share one instance.
        return new String(chars).intern();
    }

    private static String[] decodeAll(String[] encoded) {
        // The array is changed in place and the same array is returned.
        for (int index = 0; index < encoded.length; index++) {
            encoded[index] = decode(encoded[index]);
        }
        return encoded;
    }

    /**
     * Built once during class initialization; compareVersions parses each match of it with
     * Integer.parseInt.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(decode(""));

    public static int guard;

    /**
     * Every key and message is addressed by its index, so inserting or removing an entry shifts
     * the meaning of all later indices used above. It is assigned last in class initialization,
     * and no static initializer above reads it.
     */
    static final String[] strings = decodeAll(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    });
}
