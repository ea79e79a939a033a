package com.galmeto.meshow.main;

public class StubHolder {

    public void execute() {
        // throw null always throws a NullPointerException.
        throw null;
    }

    public void release() {
        // This also always throws a NullPointerException.
        throw null;
    }

    public void dismiss() {
        // Like release, this always throws a NullPointerException.
        throw null;
    }
}
