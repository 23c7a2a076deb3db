package com.yw.blaupunkt;

public final class R$xml {
    private R$xml() {}

    /**
     * This value is copied into readers at compile time, so recompile them after any change.
     */
    public static final int network_security_config = 2131689472;
}
