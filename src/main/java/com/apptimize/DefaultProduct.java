package com.apptimize;

/** The product {@link Factory#create()} returns. */
class DefaultProduct implements Product {
}
