package com.apptimize;

import java.io.Serializable;

/** The context a {@link RequestBuilder} is created in; builders and their requests hand it on. */
public class BuilderContext implements Serializable {
    private static final long serialVersionUID = 0;
}
