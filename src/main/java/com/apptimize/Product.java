package com.apptimize;

/** What {@link Factory#create()} makes. */
public interface Product {
}
