package com.apptimize;

import java.util.Map;

/** The request a {@link ValuesBuilder} builds; it carries what was set on the builder. */
public class ValuesRequest extends DebugFlags {
    private final String name2;
    private final Map<String, Object> values;

    ValuesRequest(ValuesBuilder<?> builder) {
        super(builder);
        this.name2 = builder.getName2();
        this.values = builder.getValues();
    }

    public String getName2() {
        return name2;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
