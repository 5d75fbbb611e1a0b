package com.apptimize;

class RequestBuilder2 extends KeyRequestBuilder<RequestBuilder2> {
    protected RequestBuilder2(BuilderContext args) {
        super(args);
    }

    @Override
    protected RequestBuilder2 self() {
        return this;
    }
}
